// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.extracted.text;

import java.text.MessageFormat;

/**
 * Message formatting with {@link MessageFormat} patterns ({0}, {1}, … placeholders).
 */
public final class Message {

   private Message() {
   }

   /** Fills the pattern's placeholders with the arguments; a null pattern gives null. */
   public static String format(String pattern, Object... args) {
      if (pattern == null) {
         return null;
      }
      return MessageFormat.format(pattern, args);
   }
}
