// Stand-in for the maker's model support: what the reflective XML binder knows of a model class (see README: stubs).
package com.ralnoro.bireport.models.xml;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang3.ClassUtils;

/**
 * The bean properties of one model class as the binder sees them:
 * <ul>
 * <li>ATTRIBUTE: scalar property (String, primitive or box, enum) with getter and setter; written as an
 * attribute. A String property {@code foo} (or {@code fooReference}, {@code fooName}) with a companion
 * {@code fooObject} (a model type) is a reference: the companion is resolved by name after a parse.</li>
 * <li>ATTRIBUTE_LIST: a list of scalars (e.g. names of other elements); written as one attribute, entries
 * separated by blanks.</li>
 * <li>CHILD / CHILD_LIST: a model element or a live list of them (backed by a field); nested elements.</li>
 * <li>CONTENT: a String property named {@code text} or {@code content}; element content (escaped text, or
 * markup when the value is well-formed markup).</li>
 * <li>VERBATIM: a String property named after the class plus "XML" (StatGraph's {@code statGraphXML})
 * holds the element's whole subtree; the element is written as that string.</li>
 * </ul>
 * A scalar may also be a value type: a class with a public static {@code valueOf(String)} giving
 * the type and its own {@code toString()} (e.g. layout Length); it is written as that string.
 * Properties come in field declaration order (base classes first), then the rest by name.
 */
public final class ModelClass {

   public enum Kind { ATTRIBUTE, ATTRIBUTE_LIST, CHILD, CHILD_LIST, CONTENT, VERBATIM }

   /**
    * Binder attribute on a nested element: the child property it belongs to, written when the
    * reader would otherwise place it in another property (e.g. one of several SortItems).
    */
   public static final String PROPERTY_MARK = "as";
   /**
    * Binder attribute on a list entry that is another element's child (e.g. a data item listed on an
    * axis): the entry is written as {@code <Tag ref="name"/>} and read back as that element.
    */
   public static final String REFERENCE_MARK = "ref";

   /** One bound property. */
   public static final class Property {
      private final String name;
      private final Kind kind;
      private final Method getter;
      private final Method setter;
      /** scalar type, list entry type or child type */
      private final Class<?> type;
      private Method objectGetter;
      private Method objectSetter;
      private Class<?> objectType;

      Property(String name, Kind kind, Method getter, Method setter, Class<?> type) {
         this.name = name;
         this.kind = kind;
         this.getter = getter;
         this.setter = setter;
         this.type = type;
      }

      public String getName() {
         return name;
      }

      public Kind getKind() {
         return kind;
      }

      public Class<?> getType() {
         return type;
      }

      /** True for a reference by name: a scalar with a companion {@code nameObject}. */
      public boolean isReference() {
         return objectGetter != null;
      }

      public Class<?> getObjectType() {
         return objectType;
      }

      public Object get(Object bean) {
         return invoke(getter, bean);
      }

      public void set(Object bean, Object value) {
         if (setter == null) {
            throw new IllegalStateException("no setter for " + name + " in " + bean.getClass().getName());
         }
         invoke(setter, bean, value);
      }

      public Object getObject(Object bean) {
         return invoke(objectGetter, bean);
      }

      public void setObject(Object bean, Object value) {
         if (objectSetter != null) {
            invoke(objectSetter, bean, value);
         }
      }

      /** The live list of a list property; for a list with a setter and no live list a new one is set. */
      @SuppressWarnings("unchecked")
      public List<Object> list(Object bean) {
         Object list = get(bean);
         if (list == null && setter != null) {
            list = new ArrayList<>();
            set(bean, list);
            list = get(bean);
         }
         return (List<Object>) list;
      }

      private static Object invoke(Method method, Object bean, Object... args) {
         try {
            return method.invoke(bean, args);
         } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
               throw (RuntimeException) cause;
            }
            throw new IllegalStateException(method + ": " + cause, cause);
         }
      }
   }

   private static final String MODEL_PACKAGE = "com.ralnoro.bireport.models";
   private static final Map<Class<?>, ModelClass> CACHE = new ConcurrentHashMap<>();
   private static volatile Map<String, List<Class<? extends ReportElement>>> modelClassesByTag;

   private final Class<?> type;
   private final List<Property> properties;
   private final Map<String, Property> attributes = new LinkedHashMap<>();
   private final List<Property> childProperties = new ArrayList<>();
   private Property content;
   private Property verbatim;
   private final Object defaults;

   private ModelClass(Class<?> type) {
      this.type = type;
      this.defaults = newInstanceOrNull(type);
      this.properties = Collections.unmodifiableList(findProperties(type, defaults));
      for (Property property : properties) {
         switch (property.kind) {
            case ATTRIBUTE:
            case ATTRIBUTE_LIST:
               attributes.put(property.name, property);
               break;
            case CHILD:
            case CHILD_LIST:
               childProperties.add(property);
               break;
            case CONTENT:
               content = property;
               break;
            case VERBATIM:
               verbatim = property;
               break;
            default:
               break;
         }
      }
   }

   public static ModelClass of(Class<?> type) {
      ModelClass model = CACHE.get(type);
      if (model == null) {
         // not computeIfAbsent: building one may need another (a sample instance's constructor)
         model = new ModelClass(type);
         ModelClass earlier = CACHE.putIfAbsent(type, model);
         if (earlier != null) {
            model = earlier;
         }
      }
      return model;
   }

   public Class<?> getType() {
      return type;
   }

   public List<Property> getProperties() {
      return properties;
   }

   /** Attribute properties by attribute name, in order. */
   public Map<String, Property> getAttributes() {
      return attributes;
   }

   public List<Property> getChildProperties() {
      return childProperties;
   }

   public Property getContent() {
      return content;
   }

   public Property getVerbatim() {
      return verbatim;
   }

   /** The value a fresh instance has for a property (null when the class cannot be instantiated). */
   public Object getDefault(Property property) {
      return defaults == null ? null : property.get(defaults);
   }

   /** The model elements directly below an element: single children and list entries, in order. */
   public static List<ReportElement> childrenOf(Object element) {
      List<ReportElement> result = new ArrayList<>();
      for (Property property : of(element.getClass()).childProperties) {
         if (property.kind == Kind.CHILD) {
            Object child = property.get(element);
            if (child instanceof ReportElement) {
               result.add((ReportElement) child);
            }
         } else {
            Object list = property.get(element);
            if (list instanceof List) {
               for (Object child : (List<?>) list) {
                  if (child instanceof ReportElement) {
                     result.add((ReportElement) child);
                  }
               }
            }
         }
      }
      return result;
   }

   /** The element and everything below it, in document order. */
   public static List<ReportElement> subtree(ReportElement root) {
      List<ReportElement> result = new ArrayList<>();
      if (root != null) {
         collect(root, result, Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
      }
      return result;
   }

   private static void collect(ReportElement element, List<ReportElement> result, java.util.Set<Object> seen) {
      if (!seen.add(element)) {
         return;
      }
      result.add(element);
      for (ReportElement child : childrenOf(element)) {
         collect(child, result, seen);
      }
   }

   /**
    * The child property (and the class) for a nested element named {@code tag}: the first property, in
    * order, whose type accepts a model class of that simple name; properties typed with a plain
    * ReportElement/ReportElementInterface come last, and a single child already set yields to a later
    * property. Null when none fits.
    */
   public Match findChild(String tag, Object bean) {
      return findChild(tag, bean, null);
   }

   /** As findChild(tag, bean), but only in the child property of that name when one is given. */
   public Match findChild(String tag, Object bean, String propertyName) {
      List<Class<? extends ReportElement>> candidates = modelClasses().get(tag);
      if (candidates == null) {
         return null;
      }
      Match fallback = null;
      for (int pass = 0; pass < 2; pass++) {
         for (Property property : childProperties) {
            boolean generic = property.type == ReportElement.class || property.type == ReportElementInterface.class
               || property.type == Object.class;
            if (generic != (pass == 1) || propertyName != null && !propertyName.equals(property.name)) {
               continue;
            }
            for (Class<? extends ReportElement> candidate : candidates) {
               if (property.type.isAssignableFrom(candidate)) {
                  Match match = new Match(property, candidate);
                  if (property.kind == Kind.CHILD && bean != null && property.get(bean) != null) {
                     if (fallback == null) {
                        fallback = match;
                     }
                     continue;
                  }
                  return match;
               }
            }
         }
      }
      return fallback;
   }

   /** A child property with the model class to instantiate. */
   public static final class Match {
      public final Property property;
      public final Class<? extends ReportElement> modelClass;

      Match(Property property, Class<? extends ReportElement> modelClass) {
         this.property = property;
         this.modelClass = modelClass;
      }
   }

   /** Model classes (concrete subclasses of ReportElement under com.ralnoro.bireport.models) by simple name. */
   public static Map<String, List<Class<? extends ReportElement>>> modelClasses() {
      Map<String, List<Class<? extends ReportElement>>> result = modelClassesByTag;
      if (result == null) {
         synchronized (ModelClass.class) {
            if (modelClassesByTag == null) {
               modelClassesByTag = scanModelClasses();
            }
            result = modelClassesByTag;
         }
      }
      return result;
   }

   // ---------------------------------------------------------------------------------------------

   private static Map<String, List<Class<? extends ReportElement>>> scanModelClasses() {
      ClassLoader loader = ReportElement.class.getClassLoader();
      TreeSet<String> names = new TreeSet<>();
      String path = MODEL_PACKAGE.replace('.', '/');
      try {
         Enumeration<URL> roots = loader.getResources(path);
         while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
               scanDirectory(new File(url.toURI()), MODEL_PACKAGE, names);
            } else if ("jar".equals(url.getProtocol())) {
               JarURLConnection connection = (JarURLConnection) url.openConnection();
               connection.setUseCaches(false);
               try (JarFile jar = connection.getJarFile()) {
                  Enumeration<JarEntry> entries = jar.entries();
                  while (entries.hasMoreElements()) {
                     String entry = entries.nextElement().getName();
                     if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
                        names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                     }
                  }
               }
            }
         }
      } catch (IOException | URISyntaxException e) {
         throw new IllegalStateException("cannot list the report model classes: " + e, e);
      }
      Map<String, List<Class<? extends ReportElement>>> byName = new HashMap<>();
      for (String name : names) {
         if (name.matches(".*\\$\\d.*")) {
            continue; // anonymous and local classes
         }
         Class<?> cls;
         try {
            cls = Class.forName(name, false, loader);
         } catch (ClassNotFoundException | LinkageError e) {
            continue;
         }
         if (ReportElement.class.isAssignableFrom(cls) && !cls.isInterface()
            && !Modifier.isAbstract(cls.getModifiers()) && Modifier.isPublic(cls.getModifiers())) {
            byName.computeIfAbsent(cls.getSimpleName(), k -> new ArrayList<>()).add(cls.asSubclass(ReportElement.class));
         }
      }
      return byName;
   }

   private static void scanDirectory(File dir, String pkg, Collection<String> names) {
      File[] files = dir.listFiles();
      if (files == null) {
         return;
      }
      for (File file : files) {
         if (file.isDirectory()) {
            scanDirectory(file, pkg + "." + file.getName(), names);
         } else if (file.getName().endsWith(".class")) {
            names.add(pkg + "." + file.getName().substring(0, file.getName().length() - 6));
         }
      }
   }

   private static Object newInstanceOrNull(Class<?> type) {
      if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
         return null;
      }
      try {
         return type.getConstructor().newInstance();
      } catch (ReflectiveOperationException | RuntimeException e) {
         return null;
      }
   }

   static boolean isScalar(Class<?> type) {
      return type == String.class || type.isPrimitive() || ClassUtils.isPrimitiveWrapper(type) || type.isEnum()
         || valueOf(type) != null;
   }

   /** The public static valueOf(String) of a value type that has its own toString(), else null. */
   static Method valueOf(Class<?> type) {
      if (type.isInterface() || type.isArray() || isModel(type) || !Modifier.isPublic(type.getModifiers())) {
         return null;
      }
      try {
         Method valueOf = type.getMethod("valueOf", String.class);
         if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType())
            && type.getMethod("toString").getDeclaringClass() != Object.class) {
            return valueOf;
         }
      } catch (NoSuchMethodException e) {
         // no value type
      }
      return null;
   }

   static boolean isModel(Class<?> type) {
      return ReportElementInterface.class.isAssignableFrom(type) || ReportElement.class.isAssignableFrom(type);
   }

   private static List<Property> findProperties(Class<?> type, Object sample) {
      // field order, base classes first
      List<Class<?>> chain = new ArrayList<>();
      for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
         chain.add(0, c);
      }
      Map<String, Integer> fieldOrder = new HashMap<>();
      List<Field> listFields = new ArrayList<>();
      for (Class<?> c : chain) {
         for (Field field : c.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
               continue;
            }
            fieldOrder.putIfAbsent(field.getName(), fieldOrder.size());
            if (List.class.isAssignableFrom(field.getType())) {
               listFields.add(field);
            }
         }
      }
      // getters and setters
      Map<String, Method> getters = new HashMap<>();
      Map<String, List<Method>> setters = new HashMap<>();
      for (Method method : type.getMethods()) {
         if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.getDeclaringClass() == Object.class) {
            continue;
         }
         String name = method.getName();
         if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
               property = decapitalize(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
               && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
               property = decapitalize(name.substring(2));
            }
            if (property != null && (!getters.containsKey(property) || name.startsWith("get"))) {
               getters.put(property, method);
            }
         } else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
            setters.computeIfAbsent(decapitalize(name.substring(3)), k -> new ArrayList<>()).add(method);
         }
      }
      getters.remove("parent");
      getters.remove("SASReport");
      getters.remove("sASReport");

      List<String> names = new ArrayList<>(getters.keySet());
      names.sort((a, b) -> {
         Integer ia = fieldOrder.get(a);
         Integer ib = fieldOrder.get(b);
         if (ia != null && ib != null) {
            return ia - ib;
         }
         if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
         }
         return a.compareTo(b);
      });

      String verbatimName = decapitalize(type.getSimpleName()) + "XML";
      Map<String, Property> byName = new LinkedHashMap<>();
      List<String> companions = new ArrayList<>();
      for (String name : names) {
         Method getter = getters.get(name);
         Class<?> returnType = getter.getReturnType();
         Method setter = findSetter(setters.get(name), returnType);
         if (isScalar(returnType)) {
            if (setter == null) {
               continue;
            }
            Kind kind = Kind.ATTRIBUTE;
            if (returnType == String.class && name.equals(verbatimName)) {
               kind = Kind.VERBATIM;
            } else if (returnType == String.class && (name.equals("text") || name.equals("content"))) {
               kind = Kind.CONTENT;
            }
            byName.put(name, new Property(name, kind, getter, setter, returnType));
         } else if (List.class.isAssignableFrom(returnType)) {
            Class<?> entry = listEntryType(getter.getGenericReturnType());
            if (entry == null) {
               continue;
            }
            if (isScalar(entry)) {
               if (setter != null || isBacked(name, getter, sample, listFields)) {
                  byName.put(name, new Property(name, Kind.ATTRIBUTE_LIST, getter, setter, entry));
               }
            } else if (isModel(entry) && isBacked(name, getter, sample, listFields)) {
               byName.put(name, new Property(name, Kind.CHILD_LIST, getter, setter, entry));
            }
         } else if (isModel(returnType) && setter != null) {
            if (name.endsWith("Object") && name.length() > 6) {
               companions.add(name);
            } else {
               byName.put(name, new Property(name, Kind.CHILD, getter, setter, returnType));
            }
         }
      }
      // reference companions: fooObject next to a String foo
      for (String companion : companions) {
         String base = companion.substring(0, companion.length() - 6);
         Property reference = byName.get(base);
         if (reference == null || reference.kind != Kind.ATTRIBUTE || reference.type != String.class) {
            reference = byName.get(base + "Reference");
         }
         if (reference == null || reference.kind != Kind.ATTRIBUTE || reference.type != String.class) {
            reference = byName.get(base + "Name");
         }
         Method getter = getters.get(companion);
         if (reference != null && reference.kind == Kind.ATTRIBUTE && reference.type == String.class) {
            reference.objectGetter = getter;
            reference.objectSetter = findSetter(setters.get(companion), getter.getReturnType());
            reference.objectType = getter.getReturnType();
         } else {
            // a model-typed property that only happens to end in "Object" is a child
            byName.put(companion, new Property(companion, Kind.CHILD, getter,
               findSetter(setters.get(companion), getter.getReturnType()), getter.getReturnType()));
         }
      }
      removeAliases(type, sample, byName, fieldOrder);
      List<Property> result = new ArrayList<>(byName.values());
      result.sort((a, b) -> names.indexOf(a.name) - names.indexOf(b.name));
      return result;
   }

   /**
    * Drops properties that only give another view of a property kept already: a second getter of the
    * same live list, or a String property without a field of its name whose setter shows up in a
    * property that has one (e.g. dataName for data).
    */
   private static void removeAliases(Class<?> type, Object sample, Map<String, Property> byName, Map<String, Integer> fieldOrder) {
      if (sample == null) {
         return;
      }
      List<Property> lists = new ArrayList<>();
      for (Property property : byName.values()) {
         if (property.kind == Kind.CHILD_LIST || property.kind == Kind.ATTRIBUTE_LIST) {
            lists.add(property);
         }
      }
      lists.sort((a, b) -> (fieldOrder.containsKey(a.name) ? 0 : 1) - (fieldOrder.containsKey(b.name) ? 0 : 1));
      List<Object> seen = new ArrayList<>();
      for (Property property : lists) {
         Object list;
         try {
            list = property.get(sample);
         } catch (RuntimeException e) {
            continue;
         }
         if (list == null) {
            continue;
         }
         boolean alias = false;
         for (Object other : seen) {
            alias |= other == list;
         }
         if (alias) {
            byName.remove(property.name);
         } else {
            seen.add(list);
         }
      }
      for (Property property : new ArrayList<>(byName.values())) {
         if (property.kind != Kind.ATTRIBUTE || property.type != String.class || fieldOrder.containsKey(property.name)) {
            continue;
         }
         Object probe = newInstanceOrNull(type);
         if (probe == null) {
            return;
         }
         String value = "\u0001probe";
         try {
            property.set(probe, value);
         } catch (RuntimeException e) {
            continue;
         }
         for (Property other : byName.values()) {
            if (other != property && other.kind == Kind.ATTRIBUTE && other.type == String.class
               && fieldOrder.containsKey(other.name) && value.equals(safeGet(other, probe))) {
               byName.remove(property.name);
               break;
            }
         }
      }
   }

   private static Object safeGet(Property property, Object bean) {
      try {
         return property.get(bean);
      } catch (RuntimeException e) {
         return null;
      }
   }

   /** A list property counts when it is a field's list (name match or, on a fresh instance, the same list). */
   private static boolean isBacked(String name, Method getter, Object sample, List<Field> listFields) {
      for (Field field : listFields) {
         if (field.getName().equals(name)) {
            return true;
         }
      }
      if (sample == null) {
         return false;
      }
      try {
         Object list = getter.invoke(sample);
         if (list == null) {
            return false;
         }
         for (Field field : listFields) {
            field.setAccessible(true);
            if (field.get(sample) == list) {
               return true;
            }
         }
      } catch (ReflectiveOperationException | RuntimeException e) {
         return false;
      }
      return false;
   }

   private static Method findSetter(List<Method> candidates, Class<?> type) {
      if (candidates == null) {
         return null;
      }
      for (Method method : candidates) {
         if (method.getParameterTypes()[0] == type) {
            return method;
         }
      }
      for (Method method : candidates) {
         if (method.getParameterTypes()[0].isAssignableFrom(type)) {
            return method;
         }
      }
      return null;
   }

   private static Class<?> listEntryType(Type type) {
      if (!(type instanceof ParameterizedType)) {
         return null;
      }
      Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
      if (arg instanceof WildcardType) {
         arg = ((WildcardType) arg).getUpperBounds()[0];
      }
      if (arg instanceof Class) {
         return (Class<?>) arg;
      }
      if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
         return (Class<?>) ((ParameterizedType) arg).getRawType();
      }
      return null;
   }

   static String decapitalize(String name) {
      if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
         return name;
      }
      return Character.toLowerCase(name.charAt(0)) + name.substring(1);
   }
}
