// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.util;

import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a graph's GTML into a DOM, answers XPath such as
 * {@code StatGraph/Meta/DynVars/DynVar[@name='TIP']} on it, and writes the changed DOM back to the
 * graph on {@link #updateStatGraphXML()}. Elements handed out are live: changes to them are part of
 * what is written back. A graph without GTML gives an empty {@code <StatGraph/>}.
 */
public class StatGraphProcessor {

   private final Graph graph;
   private final Document document;

   public StatGraphProcessor(Graph graph) {
      this.graph = graph;
      StatGraph statGraph = graph.getStatGraph();
      String xml = statGraph != null ? statGraph.getStatGraphXML() : null;
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         if (xml == null || xml.trim().isEmpty()) {
            document = factory.newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("StatGraph"));
         } else {
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
         }
      } catch (Exception e) {
         throw new IllegalArgumentException("unable to parse the GTML of graph " + graph.getName(), e);
      }
   }

   /** The first element the path selects, or null. */
   public Element getElement(String xpath) {
      NodeList nodes = select(xpath);
      for (int i = 0; i < nodes.getLength(); i++) {
         if (nodes.item(i) instanceof Element) {
            return (Element) nodes.item(i);
         }
      }
      return null;
   }

   /** The text of every node the path selects, in document order (empty when none). */
   public List<String> getElementValues(String xpath) {
      NodeList nodes = select(xpath);
      List<String> values = new ArrayList<String>();
      for (int i = 0; i < nodes.getLength(); i++) {
         values.add(nodes.item(i).getTextContent());
      }
      return values;
   }

   /** A new element of this document, not yet placed: the caller appends it where it belongs. */
   public Element createElement(String name) {
      return document.createElement(name);
   }

   /** Removes every element the path selects. */
   public void removeElement(String xpath) {
      NodeList nodes = select(xpath);
      for (int i = 0; i < nodes.getLength(); i++) {
         Node node = nodes.item(i);
         if (node.getParentNode() != null) {
            node.getParentNode().removeChild(node);
         }
      }
   }

   /** Writes the DOM, with every change made to it, back to the graph's StatGraph. */
   public void updateStatGraphXML() {
      StatGraph statGraph = graph.getStatGraph();
      if (statGraph == null) {
         return;
      }
      try {
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter writer = new StringWriter();
         transformer.transform(new DOMSource(document), new StreamResult(writer));
         statGraph.setStatGraphXML(writer.toString());
      } catch (Exception e) {
         throw new IllegalStateException("unable to write the GTML of graph " + graph.getName(), e);
      }
   }

   private NodeList select(String xpath) {
      try {
         return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
      } catch (XPathExpressionException e) {
         throw new IllegalArgumentException("bad XPath \"" + xpath + "\"", e);
      }
   }
}
