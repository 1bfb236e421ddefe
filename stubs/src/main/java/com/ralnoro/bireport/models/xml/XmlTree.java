// Stand-in for the maker's model support: the binder's parsed XML (see README: stubs).
package com.ralnoro.bireport.models.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * XML read into a plain tree that keeps what a DOM would lose for text kept verbatim: attributes in
 * document order, CDATA sections, comments and processing instructions. Names are taken as written
 * (no namespace processing); {@code xmlns} declarations are ordinary attributes.
 */
final class XmlTree {

   static final int ELEMENT = 1;
   static final int TEXT = 2;
   static final int CDATA = 3;
   static final int COMMENT = 4;
   static final int PI = 5;

   static final class Node {
      final int type;
      /** element name, or PI target */
      final String name;
      /** text, comment, CDATA or PI data */
      final String text;
      final List<String[]> attributes = new ArrayList<>();
      final List<Node> children = new ArrayList<>();

      Node(int type, String name, String text) {
         this.type = type;
         this.name = name;
         this.text = text;
      }

      String attribute(String attributeName) {
         for (String[] attribute : attributes) {
            if (attribute[0].equals(attributeName)) {
               return attribute[1];
            }
         }
         return null;
      }

      /** The name without a prefix. */
      String localName() {
         int colon = name.indexOf(':');
         return colon >= 0 ? name.substring(colon + 1) : name;
      }
   }

   private XmlTree() {
   }

   /** The root element; throws for text that is not well-formed XML. */
   static Node parse(String xml) throws XMLStreamException {
      XMLInputFactory factory = XMLInputFactory.newFactory();
      factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
      factory.setProperty(XMLInputFactory.IS_COALESCING, false);
      try {
         factory.setProperty("http://java.sun.com/xml/stream/properties/report-cdata-event", Boolean.TRUE);
      } catch (IllegalArgumentException e) {
         // CDATA then comes as text
      }
      XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
      try {
         List<Node> open = new ArrayList<>();
         Node root = null;
         while (reader.hasNext()) {
            int event = reader.next();
            Node parent = open.isEmpty() ? null : open.get(open.size() - 1);
            switch (event) {
               case XMLStreamConstants.START_ELEMENT:
                  Node element = new Node(ELEMENT, reader.getLocalName(), null);
                  for (int i = 0; i < reader.getAttributeCount(); i++) {
                     String prefix = reader.getAttributePrefix(i);
                     String name = reader.getAttributeLocalName(i);
                     element.attributes.add(new String[] {
                        prefix == null || prefix.isEmpty() ? name : prefix + ":" + name, reader.getAttributeValue(i) });
                  }
                  if (parent != null) {
                     parent.children.add(element);
                  } else {
                     root = element;
                  }
                  open.add(element);
                  break;
               case XMLStreamConstants.END_ELEMENT:
                  open.remove(open.size() - 1);
                  break;
               case XMLStreamConstants.CHARACTERS:
               case XMLStreamConstants.SPACE:
                  if (parent != null) {
                     List<Node> siblings = parent.children;
                     Node last = siblings.isEmpty() ? null : siblings.get(siblings.size() - 1);
                     if (last != null && last.type == TEXT) {
                        siblings.set(siblings.size() - 1, new Node(TEXT, null, last.text + reader.getText()));
                     } else {
                        siblings.add(new Node(TEXT, null, reader.getText()));
                     }
                  }
                  break;
               case XMLStreamConstants.CDATA:
                  if (parent != null) {
                     parent.children.add(new Node(CDATA, null, reader.getText()));
                  }
                  break;
               case XMLStreamConstants.COMMENT:
                  if (parent != null) {
                     parent.children.add(new Node(COMMENT, null, reader.getText()));
                  }
                  break;
               case XMLStreamConstants.PROCESSING_INSTRUCTION:
                  if (parent != null) {
                     parent.children.add(new Node(PI, reader.getPITarget(), reader.getPIData()));
                  }
                  break;
               default:
                  break;
            }
         }
         if (root == null) {
            throw new XMLStreamException("no root element");
         }
         return root;
      } finally {
         reader.close();
      }
   }

   /** A node written back as XML text. */
   static void serialize(Node node, StringBuilder out) {
      switch (node.type) {
         case ELEMENT:
            out.append('<').append(node.name);
            for (String[] attribute : node.attributes) {
               out.append(' ').append(attribute[0]).append("=\"").append(Markup.escapeAttribute(attribute[1])).append('"');
            }
            if (node.children.isEmpty()) {
               out.append("/>");
            } else {
               out.append('>');
               for (Node child : node.children) {
                  serialize(child, out);
               }
               out.append("</").append(node.name).append('>');
            }
            break;
         case TEXT:
            out.append(Markup.escapeText(node.text));
            break;
         case CDATA:
            out.append("<![CDATA[").append(node.text).append("]]>");
            break;
         case COMMENT:
            out.append("<!--").append(node.text).append("-->");
            break;
         case PI:
            out.append("<?").append(node.name);
            if (node.text != null && !node.text.isEmpty()) {
               out.append(' ').append(node.text);
            }
            out.append("?>");
            break;
         default:
            break;
      }
   }

   static String serialize(Node node) {
      StringBuilder out = new StringBuilder();
      serialize(node, out);
      return out.toString();
   }
}
