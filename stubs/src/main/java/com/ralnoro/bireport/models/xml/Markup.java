// Stand-in for the maker's model support: XML text helpers of the binder (see README: stubs).
package com.ralnoro.bireport.models.xml;

/** Escaping, and the markup test for content values. */
final class Markup {

   private Markup() {
   }

   /** True when the value holds elements and is well-formed as element content. */
   static boolean isMarkup(String value) {
      if (value.indexOf('<') < 0) {
         return false;
      }
      try {
         XmlTree.parse("<m>" + value + "</m>");
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   static String escapeText(String value) {
      return escape(value, false);
   }

   static String escapeAttribute(String value) {
      return escape(value, true);
   }

   /** Attribute values also escape quotes and the white space that parsers would normalise. */
   private static String escape(String value, boolean attribute) {
      StringBuilder out = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c == '&') {
            out.append("&amp;");
         } else if (c == '<') {
            out.append("&lt;");
         } else if (c == '>') {
            out.append("&gt;");
         } else if (c == '\r') {
            out.append("&#13;");
         } else if (attribute && c == '"') {
            out.append("&quot;");
         } else if (attribute && (c == '\n' || c == '\t')) {
            out.append("&#").append((int) c).append(';');
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }
}
