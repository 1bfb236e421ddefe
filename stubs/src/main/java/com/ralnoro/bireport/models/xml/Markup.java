// Stand-in for the maker's model support: XML text helpers of the binder (see README: stubs).
package com.ralnoro.bireport.models.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Escaping, the markup test for content values, and writing DOM nodes back as text. */
final class Markup {

   private Markup() {
   }

   /** True when the value holds elements and is well-formed as element content. */
   static boolean isMarkup(String value) {
      if (value.indexOf('<') < 0) {
         return false;
      }
      try {
         XML.parse("<m>" + value + "</m>");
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

   static void serialize(Node node, StringBuilder out) {
      switch (node.getNodeType()) {
         case Node.ELEMENT_NODE:
            out.append('<').append(node.getNodeName());
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
               Attr attribute = (Attr) attributes.item(i);
               out.append(' ').append(attribute.getName()).append("=\"")
                  .append(escapeAttribute(attribute.getValue())).append('"');
            }
            if (node.getFirstChild() == null) {
               out.append("/>");
            } else {
               out.append('>');
               for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                  serialize(child, out);
               }
               out.append("</").append(node.getNodeName()).append('>');
            }
            break;
         case Node.TEXT_NODE:
            out.append(escapeText(node.getNodeValue()));
            break;
         case Node.CDATA_SECTION_NODE:
            out.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
            break;
         case Node.COMMENT_NODE:
            out.append("<!--").append(node.getNodeValue()).append("-->");
            break;
         case Node.PROCESSING_INSTRUCTION_NODE:
            out.append("<?").append(node.getNodeName()).append(' ').append(node.getNodeValue()).append("?>");
            break;
         default:
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
               serialize(child, out);
            }
      }
   }
}
