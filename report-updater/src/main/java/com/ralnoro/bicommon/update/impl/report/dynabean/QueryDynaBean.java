package com.ralnoro.bicommon.update.impl.report.dynabean;

import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.TypedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map-backed dynamic bean. Nested maps, lists and beans are stored encoded as TypedValue lists and
 * decoded again on every read.
 */
public class QueryDynaBean extends VaeDynaBean {

    private final Map<String, Object> propertyMap;

    private String typeName;

    public QueryDynaBean(ConversionHelper conversionHelper, String typeName, Map<String, Object> map) {
        super(conversionHelper);
        this.typeName = typeName;
        this.propertyMap = map;
    }

    /**
     * Returns true if the property is mapped and false otherwise.
     */
    public boolean contains(String name, String key) {
        // A key that is present but holds null also reports false.
        return get(name, key) != null;
    }

    /**
     * Returns the value of the mapped property, or null.
     */
    @Override
    public Object get(String name) {
        Object obj = getPropertyMap().get(name);
        // Each read decodes again. Nested maps and lists come back as new LinkedHashMap and
        // ArrayList instances whose contents are decoded recursively.
        return decodeObject(obj);
    }
    
    /**
     * Returns the value of the indexed property, or null. 
     */
    public Object get(String name, int index) {
        Object decodedObj = get(name);
        if (decodedObj instanceof List<?>) {
            List<Object> list = (List<Object>) decodedObj;
            // An out-of-range index throws IndexOutOfBoundsException. An absent or non-list
            // property yields null.
            return list.get(index);
        } 
        return null;
    }

    /**
     * Returns the value of the mapped property, or null. 
     */
    public Object get(String name, String key) {
        Object decodedObj = get(name);
        if (decodedObj instanceof QueryDynaBean) {
            // A value decoded into a bean is looked up by key in that bean's own property map.
            return ((QueryDynaBean) decodedObj).get(key);
        }
        if (decodedObj instanceof Map<?,?>) {
            Map<Object, Object> map = (Map<Object, Object>) decodedObj;
            return map.get(key);
        }
        return null;
    }

    /**
     * Sets the value of the named property
     */
    public void set(String name, Object value) {
        // Maps, lists and beans are stored in encoded form. All other values are stored as given.
        Object obj = encodeObject(value);
        getPropertyMap().put(name, obj);
    }
    
    /**
     * Sets the value of the indexed property. 
     */
    public void set(String name, int index, Object value) {
        Object containerList = decodeProperty(getPropertyMap().get(name));
        if (containerList instanceof List<?>) {
            List<Object> list = (List<Object>) containerList;
            Object obj = encodeObject(value);
            list.set(index, obj);
        }
    }

    /**
     * Sets the value of the mapped property.
     */ 
    public void set(String name, String key, Object value) {
        Object decodedObj = decodeProperty(getPropertyMap().get(name));
        if (decodedObj instanceof QueryDynaBean) {
            ((QueryDynaBean) decodedObj).set(key, value);
        } else if (decodedObj instanceof Map<?,?>) {
            Map<Object, Object> map = (Map<Object, Object>) decodedObj;
            Object obj = encodeObject(value);
            map.put(key, obj);
        }
    }

    /**
     * Removes the property with the specified name, if any.
     */
    @Override
    public void remove(String name) {
        getPropertyMap().remove(name);
    }

    /** 
     * Removes the specified mapped property.
     */
    public void remove(String name, String key) {
        Object decodedObj = decodeProperty(getPropertyMap().get(name));
        if (decodedObj instanceof QueryDynaBean) {
            ((QueryDynaBean) decodedObj).remove(key);
        } else if (decodedObj instanceof Map<?,?>) {
            Map<Object, Object> map = (Map<Object, Object>) decodedObj;
            map.remove(key);
        }
    }

    /**
     * Returns the name of the type of this bean.
     */
    @Override
    public String getTypeName() {
        return this.typeName;
    }

    /**
     * Sets the name of the type of this bean. Note that this is not to be confused with setFinalTypeName().
     */
    public void setTypeName(String newTypeName) {
        this.typeName = newTypeName;
    }
    
    /*
     * Returns the final DTO class name that replaced this class, or null if none was set.
     */
    public String getFinalTypeName() {
        // The final type name is kept in the property map under a reserved key, so it shows up in
        // getPropertyNames and travels with the map.
        return (String) this.propertyMap.get("FINAL_TYPENAME_PROPERTY_NAME_DO_NOT_USE");
    }
    
    /*
     * Sets the final DTO class name that replaced this class.
     */
    public void setFinalTypeName(String newTypeName) {
        this.propertyMap.put("FINAL_TYPENAME_PROPERTY_NAME_DO_NOT_USE", newTypeName);
    }
    
    
    
    @Override
    public Set<String> getPropertyNames() {
        // This is a read-only view, so properties must be removed through remove(name).
        return Collections.unmodifiableSet(getPropertyMap().keySet());
    }

    public Map<String, Object> getPropertyMap() {
        return this.propertyMap;
    }

    /* for get(String name) */
    @SuppressWarnings("unchecked")
    private Object decodeObject(final Object object) {
        
        // The TypedValue wrapper is unwrapped first, so only the payload container is copied.
        Object result = decodeProperty(object);

        if (result instanceof Map<?,?>) { // for Map
            // The copy keeps the insertion order of the source map.
            Map<Object, Object> map = new LinkedHashMap<Object, Object>((Map<Object, Object>) result);
            result = map;
            decodeMapEntries(map);
        } else if (result instanceof List<?>) { // for List
            List<Object> list = new ArrayList<Object>((List<Object>) result);
            result = list;
            decodeListElements(list);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private void decodeMapEntries(Map<Object, Object> map) {
        Map<Object, Object> decodedMap = new LinkedHashMap<Object, Object>();
        for (Map.Entry<Object,Object> entry : map.entrySet()) {
            Object decodedObject = decodeObject(entry.getValue());
            decodedMap.put(entry.getKey(), decodedObject);
        }
        // Decoded values go into a separate map first and are written back after the loop, so the
        // map is not changed while its entries are iterated.
        map.clear();
        map.putAll(decodedMap);
    }

    @SuppressWarnings("unchecked")
    private void decodeListElements(List<Object> list) {
        List<Object> decodedList = new ArrayList<Object>();
        for (Object object : list) {
            Object decodedObject = decodeObject(object);
            decodedList.add(decodedObject);
        }
        list.clear();
        list.addAll(decodedList);
    }

    /* for set(String name, Object value) */
    @SuppressWarnings("unchecked")
    private Object encodeObject(final Object object) {
        // Values that are not containers or beans pass through unchanged.
        Object result = object;

        // encode Map / List / QueryDynaBean object
        if (object instanceof Map<?,?>) {
            Map<Object, Object> map = (Map<Object, Object>) object;
            result = encodeMap(map);
        } else if (object instanceof List<?>) {
            List<Object> list = (List<Object>) object;
            result = encodeList(list);
        } else if (object instanceof QueryDynaBean) {
            QueryDynaBean dynaBean = (QueryDynaBean) object;
            result = encodeDynaBean(dynaBean);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private Object encodeMap(Map<Object, Object> map) {
        Map<Object, Object> encodedMap = new LinkedHashMap<Object, Object>();
        for (Map.Entry<Object,Object> entry : map.entrySet()) {
            Object encodedObject = encodeObject(entry.getValue());
            encodedMap.put(entry.getKey(), encodedObject);
        }
        // The caller's map is left as given. The concrete class name of the caller's map is
        // recorded with the encoded copy, for example java.util.HashMap.
        Object result = new TypedValue(map.getClass().getName(), encodedMap).toList();
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object encodeList(List<Object> list) {
        List<Object> encodedList = new ArrayList<Object>();
        for (Object object : list) {
            Object encodedObject = encodeObject(object);
            encodedList.add(encodedObject);
        }
        // The caller's list is left as given, and the encoded copy is wrapped under its class name.
        Object result = new TypedValue(list.getClass().getName(), encodedList).toList();
        return result;
    }

    /*
     * Decodes an object, creating a QueryDynaBean as the wrapper of the
     * object if possible.
     */
    @SuppressWarnings("unchecked")
    private Object decodeProperty(final Object object) {
        Object result = object;
        TypedValue typedProperty = null;
        if (object instanceof List<?>) {
            List<Object> list = (List<Object>) object;
            typedProperty = TypedValue.fromList(list);
        } else if (object instanceof Map<?,?>) {
            Map<Object, Object> map = (Map<Object, Object>) object;
            typedProperty = TypedValue.fromMap(map);
        }
        if (typedProperty != null) {
            String typeName = typedProperty.getTypeName();
            Object value = typedProperty.getValue();
            // Only a VAE type name with a map payload becomes a bean. Any other typed value is
            // unwrapped to its raw payload.
            if (isVaeType(typeName) && value instanceof Map<?,?>) {
                result = new QueryDynaBean(this.conversionHelper, typeName, (Map<String, Object>) value);
            } else {
                result = value;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object encodeDynaBean(QueryDynaBean dynaBean) {
        // The nested bean's map is wrapped as it stands and is not encoded again.
        Object result = new TypedValue(dynaBean.typeName, dynaBean.getPropertyMap()).toList(); 
        return result;
    }

    private boolean isVaeType(String typeName) {
        // Null never matches. For example, "com.ralnoro.biv.dataprovider.dto.parameter.FormatDto"
        // matches, and so does any name starting with "com.ralnoro.va".
        return (typeName != null) && (typeName.startsWith("com.ralnoro.biv") || typeName.startsWith("com.ralnoro.va"));
    }

}
