// Stand-in for the maker's model support: scalar values as attribute text (see README: stubs).
package com.ralnoro.bireport.models.xml;

import org.apache.commons.lang3.ClassUtils;

/**
 * Converts scalar property values (String, primitives and boxes, enums, value types with
 * valueOf(String)/toString()) to and from attribute text.
 */
final class Scalars {

   private Scalars() {
   }

   static String format(Object value) {
      if (value instanceof Enum) {
         return ((Enum<?>) value).name();
      }
      return String.valueOf(value);
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   static Object parse(String text, Class<?> type) {
      Class<?> t = type.isPrimitive() ? ClassUtils.primitiveToWrapper(type) : type;
      if (t == String.class) {
         return text;
      }
      String s = text.trim();
      if (t.isEnum()) {
         try {
            return Enum.valueOf((Class<? extends Enum>) t, s);
         } catch (IllegalArgumentException e) {
            for (Object constant : t.getEnumConstants()) {
               if (((Enum<?>) constant).name().equalsIgnoreCase(s) || constant.toString().equals(s)) {
                  return constant;
               }
            }
            throw e;
         }
      }
      if (t == Boolean.class) {
         if (!s.equals("true") && !s.equals("false") && !s.equals("1") && !s.equals("0")) {
            throw new IllegalArgumentException("not a boolean: " + s);
         }
         return s.equals("true") || s.equals("1");
      }
      if (t == Integer.class) {
         return Integer.valueOf(s);
      }
      if (t == Long.class) {
         return Long.valueOf(s);
      }
      if (t == Double.class) {
         return Double.valueOf(s);
      }
      if (t == Float.class) {
         return Float.valueOf(s);
      }
      if (t == Short.class) {
         return Short.valueOf(s);
      }
      if (t == Byte.class) {
         return Byte.valueOf(s);
      }
      if (t == Character.class) {
         if (text.length() != 1) {
            throw new IllegalArgumentException("not one character: " + text);
         }
         return text.charAt(0);
      }
      java.lang.reflect.Method valueOf = ModelClass.valueOf(t);
      if (valueOf != null) {
         try {
            return valueOf.invoke(null, s);
         } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalArgumentException(e.getCause());
         } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
         }
      }
      throw new IllegalArgumentException("not a scalar type: " + type.getName());
   }

   /** One entry of a blank-separated list: '%', blanks and control characters as %XX, an empty entry as %00. */
   static String encodeEntry(String entry) {
      if (entry.isEmpty()) {
         return "%00";
      }
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < entry.length(); i++) {
         char c = entry.charAt(i);
         if (c == '%' || c <= ' ' || c == 0x7f) {
            out.append('%').append(String.format("%02X", (int) c));
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }

   static String decodeEntry(String entry) {
      if (entry.equals("%00")) {
         return "";
      }
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < entry.length(); i++) {
         char c = entry.charAt(i);
         if (c == '%' && i + 2 < entry.length()) {
            out.append((char) Integer.parseInt(entry.substring(i + 1, i + 3), 16));
            i += 2;
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }
}
