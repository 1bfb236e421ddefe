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
      StringBuilder out = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
            case '&':
               out.append("&amp;");
               break;
            case '<':
               out.append("&lt;");
               break;
            case '>':
               out.append("&gt;");
               break;
            case '\r':
               out.append("&#13;");
               break;
            default:
               out.append(c);
         }
      }
      return out.toString();
   }

   static String escapeAttribute(String value) {
      StringBuilder out = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
            case '&':
               out.append("&amp;");
               break;
            case '<':
               out.append("&lt;");
               break;
            case '>':
               out.append("&gt;");
               break;
            case '"':
               out.append("&quot;");
               break;
            case '\n':
               out.append("&#10;");
               break;
            case '\r':
               out.append("&#13;");
               break;
            case '\t':
               out.append("&#9;");
               break;
            default:
               out.append(c);
         }
      }
      return out.toString();
   }
}
