// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;
import com.ralnoro.bireport.models.version.ReportVersionSummary;
import com.ralnoro.bireport.models.xml.ModelClass;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the version of report XML and checks written report XML against the model. */
public class ReportXmlUtil {

   private static final ReportXmlUtil INSTANCE = new ReportXmlUtil();

   /** Holds the bytes of a stream so that it can be read more than once. */
   public static class CopyInputStream {

      private final byte[] bytes;

      /** Reads the stream to its end (it is not closed). */
      public CopyInputStream(InputStream in) throws IOException {
         this.bytes = in.readAllBytes();
      }

      /** A new stream over the same bytes, each time. */
      public InputStream getCopy() {
         return new ByteArrayInputStream(bytes);
      }
   }

   public static ReportXmlUtil getInstance() {
      return INSTANCE;
   }

   /**
    * The release of report XML, from the namespace of its {@code <SASReport>} root; null when the
    * text is not report XML (not XML, another root, or a namespace that is not a BIRD one). A BIRD
    * version not in the table gives a summary of ApplicationReleaseVersion.INVALID.
    */
   public ReportVersionSummary getReportVersionSummary(InputStream in) {
      XMLInputFactory factory = XMLInputFactory.newFactory();
      factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
      try {
         XMLStreamReader reader = factory.createXMLStreamReader(in);
         try {
            reader.nextTag();
            if (!"SASReport".equals(reader.getLocalName())) {
               return null;
            }
            ApplicationReleaseVersion release = ApplicationReleaseVersion.lookupRelease(reader.getNamespaceURI());
            return release == null ? null : new ReportVersionSummary(release);
         } finally {
            reader.close();
         }
      } catch (XMLStreamException | RuntimeException e) {
         return null;
      }
   }

   /**
    * Checks report XML: well-formed, root {@code <SASReport>} in a known report namespace, and every
    * element and attribute known to the model (as the XML binder would place it). Content of free
    * text or markup properties and a StatGraph's GTML are not checked. Each finding is a message;
    * the level says how far the document got (SCHEMA_VALID when there are none).
    */
   public static ValidationResult validateXml(InputStream in) {
      List<ValidationMessage> messages = new ArrayList<>();
      Checker checker = new Checker(messages);
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setNamespaceAware(false);
         SAXParser parser = factory.newSAXParser();
         parser.parse(in, checker);
      } catch (SAXParseException e) {
         messages.add(new ValidationMessage(e.getLineNumber(), "not well-formed: " + e.getMessage()));
         return new ValidationResult(ValidationResult.LEVEL.NOT_WELL_FORMED, messages);
      } catch (Exception e) {
         messages.add(new ValidationMessage(0, "cannot be read: " + e));
         return new ValidationResult(ValidationResult.LEVEL.NOT_WELL_FORMED, messages);
      }
      if (!checker.reportRoot) {
         return new ValidationResult(ValidationResult.LEVEL.WELL_FORMED, messages);
      }
      return new ValidationResult(messages.isEmpty() ? ValidationResult.LEVEL.SCHEMA_VALID
         : ValidationResult.LEVEL.NAMESPACE_VALID, messages);
   }

   /** Walks the document; each open element has a context: a model class, free markup, or unknown. */
   private static final class Checker extends DefaultHandler {

      private static final Object FREE = new Object();
      private static final Object UNKNOWN = new Object();

      private final List<ValidationMessage> messages;
      private final Deque<Object> open = new ArrayDeque<>();
      private Locator locator;
      private boolean reportRoot;
      private boolean rootSeen;

      Checker(List<ValidationMessage> messages) {
         this.messages = messages;
      }

      @Override
      public void setDocumentLocator(Locator locator) {
         this.locator = locator;
      }

      private void report(String message) {
         messages.add(new ValidationMessage(locator == null ? 0 : locator.getLineNumber(), message));
      }

      @Override
      public void startElement(String uri, String localName, String qName, Attributes attributes) {
         String tag = qName.indexOf(':') >= 0 ? qName.substring(qName.indexOf(':') + 1) : qName;
         if (!rootSeen) {
            rootSeen = true;
            if (!"SASReport".equals(tag)) {
               report("the root element is <" + qName + ">, not <SASReport>");
               open.push(UNKNOWN);
               return;
            }
            String namespace = attributes.getValue("xmlns");
            ApplicationReleaseVersion release = ApplicationReleaseVersion.lookupRelease(namespace);
            if (release == null || release.equals(ApplicationReleaseVersion.INVALID)) {
               report("the namespace \"" + namespace + "\" is not a known report namespace");
               open.push(UNKNOWN);
               return;
            }
            reportRoot = true;
            List<Class<? extends com.ralnoro.bireport.models.ReportElement>> roots = ModelClass.modelClasses().get(tag);
            enter(roots == null ? null : ModelClass.of(roots.get(0)), qName, attributes);
            return;
         }
         Object parent = open.peek();
         if (parent == FREE || parent == UNKNOWN) {
            open.push(parent);
            return;
         }
         ModelClass model = (ModelClass) parent;
         ModelClass.Match match = model.findChild(tag, null);
         if (match != null) {
            enter(ModelClass.of(match.modelClass), qName, attributes);
         } else if (model.getContent() != null) {
            open.push(FREE);
         } else {
            report("unknown element <" + qName + "> in <" + model.getType().getSimpleName() + ">");
            open.push(UNKNOWN);
         }
      }

      private void enter(ModelClass model, String qName, Attributes attributes) {
         if (model == null) {
            report("unknown element <" + qName + ">");
            open.push(UNKNOWN);
            return;
         }
         if (model.getVerbatim() != null) {
            open.push(FREE);
            return;
         }
         for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            if (name.startsWith("xmlns") || name.indexOf(':') >= 0 || name.equals(ModelClass.PROPERTY_MARK)
               || name.equals(ModelClass.REFERENCE_MARK)) {
               continue;
            }
            if (!model.getAttributes().containsKey(name)) {
               report("unknown attribute " + name + " on <" + qName + ">");
            }
         }
         open.push(model);
      }

      @Override
      public void characters(char[] ch, int start, int length) {
         Object context = open.peek();
         if (context instanceof ModelClass && ((ModelClass) context).getContent() == null
            && !new String(ch, start, length).trim().isEmpty()) {
            report("text is not allowed in <" + ((ModelClass) context).getType().getSimpleName() + ">");
         }
      }

      @Override
      public void endElement(String uri, String localName, String qName) throws SAXException {
         open.pop();
      }
   }
}
