// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.names;

/**
 * Makes unique names from a running index (a report's nextUniqueNameIndex): a prefix from the
 * capitals of the class name, lower case, and the index, e.g. "t12" for a Table or "dd13" for a
 * DataDefinition. Each name uses up one index.
 */
public class UniqueNameFactory {

   private long nextIndex;

   private UniqueNameFactory(long nextIndex) {
      this.nextIndex = nextIndex;
   }

   /** A factory whose first name uses nextIndex. */
   public static UniqueNameFactory getInstance(long nextIndex) {
      return new UniqueNameFactory(nextIndex);
   }

   public synchronized String makeName(Class<?> type) {
      return prefix(type) + nextIndex++;
   }

   /** The index the next name will use. */
   public synchronized long peekNextIndex() {
      return nextIndex;
   }

   private static String prefix(Class<?> type) {
      StringBuilder prefix = new StringBuilder();
      for (char c : type.getSimpleName().toCharArray()) {
         if (Character.isUpperCase(c)) {
            prefix.append(Character.toLowerCase(c));
         }
      }
      return prefix.length() == 0 ? "e" : prefix.toString();
   }
}
