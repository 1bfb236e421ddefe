package com.ralnoro.bicommon.update.impl.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Pairs a value with the type name it was serialized under. A null type name means the value
 * carried no type.
 */
public class TypedValue {

  private final String typeName;
  private final Object value;

  public static TypedValue fromObject(Object object) {
    if (object instanceof List<?>) {
      return fromList((List<Object>)object);
    }

    return new TypedValue(null, object);
  }

  public static TypedValue fromList(List<Object> list) {
    String  typeName = null;
    Object  value = list; // Be default, just use the value as given.

    // Only a two-item list whose first item is a String is read as [typeName, value]. Any other
    // list is kept whole with a null type name.
    if (list.size() == 2) {
      // Ok, it may be a Anobject list, do the next check
      // QUERY_BEAN_ITEM_LIST == ["@@ANOBJECT",@BEAN]
      Object o1 = list.get(0);
      Object o2 = list.get(1);

      if (o1 instanceof String) {
        String possibleTypeName = (String) o1;
        if (o2 instanceof Map<?,?>) {
          // We have a bean object
          typeName = possibleTypeName;
          value = o2;
        } else if (o2 instanceof Collection<?>) {
          typeName = possibleTypeName;

          @SuppressWarnings("unchecked")
          Collection<Object> originalCollection = (Collection<Object>) o2;

          // For example, a name of "java.util.LinkedList" over an ArrayList payload is copied into
          // a new LinkedList.
          if (originalCollection.getClass().getName().equals(possibleTypeName)) {

            // Class name matches, just use it
            value = originalCollection;
          } else {
            // Could be some of the collection types were renamed.  Try to create a re-typed copy of the collection.
            Collection<Object> newCollection = createNewCollection(possibleTypeName, originalCollection);

            // On failure the declared type name is kept, though the value's own class then differs
            // from it.
            if (newCollection == null) {
              // Couldn't convert the Collection somehow, just use the original
              value = originalCollection;
            } else {
              // We could convert it, so use the converted value
              value = newCollection;
            }
          }
        }
      }
    }

    return new TypedValue(typeName, value);
  }

  public static TypedValue fromMap(Map<Object, Object> map) {
    String  typeName = null;
    Object  value = null;

    // A map without a String "class" entry yields both a null type name and a null value.
    Object classValue = map.get("class"); //$NON-NLS-1$

    if (classValue != null && classValue instanceof String) {
      // The map names its own type in the "class" entry
      typeName = (String) classValue;
      value = map;
    }

    return new TypedValue(typeName, value);
  }


  private static Collection<Object> createNewCollection(String className, Collection<Object> originalCollection) {
    Collection<Object> newCollection = null;

    try {
      // The named class needs an accessible no-argument constructor. Only the three caught
      // exceptions turn into a null result.
      Class<?> newCollectionClass = Class.forName(className);

      // Only instantiate classes that really are collections
      if (newCollectionClass != null && Collection.class.isAssignableFrom(newCollectionClass)) {
        @SuppressWarnings("unchecked")
        Collection<Object> converterCollection = (Collection<Object>) newCollectionClass.newInstance();
        newCollection = converterCollection;
        converterCollection.addAll(originalCollection);
      }

    } catch (InstantiationException e) {
      // Failed to instantiate, just return null
      //
    } catch (IllegalAccessException e) {
      // Failed to instantiate, just return null
      //
    } catch (ClassNotFoundException e) {
      // Failed to find the desired collection, return null
      //
    }

    return newCollection;
  }

  public TypedValue(String typeName, Object value) {
    this.typeName = typeName;
    this.value = value;
  }

  public String getTypeName() {
    return typeName;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Produces the [typeName, value] form read by fromList. The type name may be null.
   */
  public List<Object> toList() {
    List<Object> list = new ArrayList<Object>();
    list.add(typeName);
    list.add(value);

    return list;
  }
}
