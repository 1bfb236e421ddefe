// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.xml;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;
import com.ralnoro.bireport.models.xml.ModelClass.Kind;
import com.ralnoro.bireport.models.xml.ModelClass.Property;
import com.ralnoro.bireport.models.xml.XmlTree.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes every report model class by reflection (see {@link ModelClass} for which bean
 * properties become what):
 * <ul>
 * <li>the tag is the class's simple name; a nested element is matched to the parent's child
 * properties by the types they accept;</li>
 * <li>scalars are attributes; lists of scalars are one attribute with the entries separated by
 * blanks (in an entry '%' and white space are written as %XX);</li>
 * <li>single children and list entries are nested elements, in property order, lists without a
 * wrapper;</li>
 * <li>a {@code text}/{@code content} property is element content: its value is written as markup when
 * it is well-formed markup, otherwise as escaped text; on reading, content with elements that are no
 * child of the class is kept as markup, plain text as text;</li>
 * <li>a class with a {@code <className>XML} property (StatGraph's statGraphXML) is written as that
 * string, and reading keeps the element's whole subtree in it;</li>
 * <li>references: {@code foo} is written as the getter gives it (the referenced element's name when
 * {@code fooObject} is set); after a parse each name is resolved to the element of that name and
 * type ({@code fooObject});</li>
 * <li>a list entry that is the child of another element in the document (a data item listed on an
 * axis or in a filter list) is written as {@code <Tag ref="name"/>} and read back as that element;</li>
 * <li>a child element the reader would place in another property (one of several properties that
 * take its class) carries {@code as="property"}.</li>
 * <li>attributes and child elements that the class has no property for are kept on the element as
 * read and written back after the known attributes and children, in the order read.</li>
 * <li>a primitive attribute that holds its type's default is left out, except on a query argument
 * value (BooleanValue, IntValue, …), whose value is always written.</li>
 * </ul>
 * A report root gets {@code xmlns} of the desired release (bird-4.1.0 unless told otherwise).
 */
public class XML {

   private static final Logger LOG = LoggerFactory.getLogger(XML.class);

   private XML() {
   }

   // ---------------------------------------------------------------------------------- reading

   /** Reads a report, or any single model element, from XML; null when the text cannot be read. */
   public static ReportElement readReportFromString(String xml) {
      return readReportFromString(xml, null, null);
   }

   /**
    * Reads a report or element. A {@code <SASReport>} root must be in a BIRD namespace unless the
    * environment suppresses the version check. Null when the text is not well-formed, its root is no
    * model class, or the check fails. Reading does not convert: the desired release is the one the
    * caller will write (see getXMLAsString).
    */
   public static ReportElement readReportFromString(String xml, XMLParseEnvironment env,
                                                    ApplicationReleaseVersion desiredVersion) {
      if (xml == null) {
         return null;
      }
      Node root;
      try {
         root = XmlTree.parse(xml);
      } catch (Exception e) {
         LOG.debug("report XML is not well-formed: {}", e.getMessage());
         return null;
      }
      String tag = root.localName();
      if ("SASReport".equals(tag) && (env == null || !env.isSuppressVersionCheck())) {
         String namespace = root.attribute("xmlns");
         if (ApplicationReleaseVersion.lookupRelease(namespace) == null) {
            LOG.debug("not a report namespace: \"{}\"", namespace);
            return null;
         }
      }
      List<Class<? extends ReportElement>> candidates = ModelClass.modelClasses().get(tag);
      if (candidates == null || candidates.isEmpty()) {
         LOG.debug("root element <{}> is no model class", tag);
         return null;
      }
      List<ReportElement> listed = new ArrayList<>();
      ReportElement element = readElement(root, candidates.get(0), listed);
      resolveListed(element, listed);
      resolveReferences(element);
      return element;
   }

   /** listed collects the stand-ins of entries written as references (see resolveListed). */
   private static ReportElement readElement(Node element, Class<? extends ReportElement> type, List<ReportElement> listed) {
      ReportElement bean = newInstance(type);
      ModelClass model = ModelClass.of(type);
      readAttributes(element, bean, model);
      Property verbatim = model.getVerbatim();
      if (verbatim != null) {
         verbatim.set(bean, serialize(element));
         return bean;
      }
      Property content = model.getContent();
      StringBuilder markup = new StringBuilder();
      StringBuilder text = new StringBuilder();
      boolean hasMarkup = false;
      boolean hasChildren = false;
      for (Node node : element.children) {
         if (node.type == XmlTree.ELEMENT) {
            Node childElement = node;
            String as = childElement.attribute(ModelClass.PROPERTY_MARK);
            ModelClass.Match match = as == null ? null : model.findChild(childElement.localName(), bean, as);
            if (match == null) {
               match = model.findChild(childElement.localName(), bean);
            }
            String reference = childElement.attribute(ModelClass.REFERENCE_MARK);
            if (match != null && reference != null && match.property.getKind() == Kind.CHILD_LIST) {
               // stands in for the element of that name until resolveListed; it has no parent
               ReportElement standIn = newInstance(match.modelClass);
               standIn.setName(reference);
               match.property.list(bean).add(standIn);
               standIn.setParent(null);
               listed.add(standIn);
               hasChildren = true;
            } else if (match != null) {
               ReportElement child = readElement(childElement, match.modelClass, listed);
               if (match.property.getKind() == Kind.CHILD) {
                  match.property.set(bean, child);
               } else {
                  match.property.list(bean).add(child);
               }
               child.setParent(bean);
               hasChildren = true;
            } else if (content != null) {
               markup.append(serialize(node));
               hasMarkup = true;
            } else {
               bean.unknownElements().add(serialize(node));
            }
         } else if (content != null) {
            if (node.type == XmlTree.TEXT || node.type == XmlTree.CDATA) {
               text.append(node.text);
            }
            markup.append(serialize(node));
         }
      }
      if (content != null) {
         String value = hasMarkup ? markup.toString() : text.toString();
         if (!value.trim().isEmpty()) {
            content.set(bean, hasChildren ? value.trim() : value);
         }
      }
      return bean;
   }

   private static ReportElement newInstance(Class<? extends ReportElement> type) {
      try {
         return type.getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("cannot create " + type.getName() + ": " + e, e);
      }
   }

   private static void readAttributes(Node element, ReportElement bean, ModelClass model) {
      for (String[] attribute : element.attributes) {
         String name = attribute[0];
         String attributeValue = attribute[1];
         if (name.equals("xmlns") || name.equals(ModelClass.PROPERTY_MARK) || name.equals(ModelClass.REFERENCE_MARK)) {
            continue;
         }
         Property property = model.getAttributes().get(name);
         if (property == null) {
            bean.unknownAttributes().add(attribute);
            continue;
         }
         try {
            if (property.getKind() == Kind.ATTRIBUTE_LIST) {
               List<Object> values = new ArrayList<>();
               for (String entry : attributeValue.trim().split("\\s+")) {
                  if (!entry.isEmpty()) {
                     values.add(Scalars.parse(Scalars.decodeEntry(entry), property.getType()));
                  }
               }
               List<Object> list = property.list(bean);
               if (list != null) {
                  list.clear();
                  list.addAll(values);
               } else {
                  property.set(bean, values);
               }
            } else {
               property.set(bean, Scalars.parse(attributeValue, property.getType()));
            }
         } catch (RuntimeException e) {
            LOG.debug("attribute {}=\"{}\" of <{}> cannot be read: {}", name, attributeValue, element.name, e.toString());
         }
      }
   }

   /**
    * Replaces each stand-in of a list entry written as a reference by the element of its name and
    * class below root; that element keeps its own parent. A stand-in without one stays (name only).
    */
   private static void resolveListed(ReportElement root, List<ReportElement> listed) {
      if (listed.isEmpty()) {
         return;
      }
      Set<ReportElement> standIns = Collections.newSetFromMap(new IdentityHashMap<>());
      standIns.addAll(listed);
      Map<String, ReportElement> byName = new HashMap<>();
      for (ReportElement element : ModelClass.subtree(root)) {
         if (element.getName() != null && !standIns.contains(element)) {
            byName.putIfAbsent(element.getClass().getName() + ' ' + element.getName(), element);
         }
      }
      for (ReportElement element : ModelClass.subtree(root)) {
         if (standIns.contains(element)) {
            continue;
         }
         for (Property property : ModelClass.of(element.getClass()).getChildProperties()) {
            if (property.getKind() != Kind.CHILD_LIST || property.get(element) == null) {
               continue;
            }
            List<Object> list = property.list(element);
            for (int i = 0; i < list.size(); i++) {
               Object entry = list.get(i);
               ReportElement target = standIns.contains(entry)
                  ? byName.get(entry.getClass().getName() + ' ' + ((ReportElement) entry).getName()) : null;
               if (target != null) {
                  ReportElement parent = target.getParent();
                  list.set(i, target);
                  target.setParent(parent);
               }
            }
         }
      }
   }

   /**
    * Sets every {@code fooObject} whose {@code foo} names an element of the companion's type below
    * root (UniqueNameUtils#findElementByName, done here over one index of the tree).
    */
   static void resolveReferences(ReportElement root) {
      if (root == null) {
         return;
      }
      List<ReportElement> all = ModelClass.subtree(root);
      Map<String, List<ReportElement>> byName = new HashMap<>();
      for (ReportElement element : all) {
         if (element.getName() != null) {
            byName.computeIfAbsent(element.getName(), k -> new ArrayList<>()).add(element);
         }
      }
      for (ReportElement element : all) {
         for (Property property : ModelClass.of(element.getClass()).getAttributes().values()) {
            if (!property.isReference() || property.getObject(element) != null) {
               continue;
            }
            Object name = property.get(element);
            List<ReportElement> named = name == null ? null : byName.get(name.toString());
            if (named != null) {
               for (ReportElement candidate : named) {
                  if (property.getObjectType().isInstance(candidate)) {
                     property.setObject(element, candidate);
                     break;
                  }
               }
            }
         }
      }
   }

   // ---------------------------------------------------------------------------------- writing

   /** Writes an element (a report or any model element) with the default settings. */
   public static String getXMLAsString(ReportElementInterface element) {
      return getXMLAsString(element, null);
   }

   /** Writes an element; a report gets the namespace of the environment's desired release (default 8.2). */
   public static String getXMLAsString(ReportElementInterface element, XMLParseEnvironment env) {
      if (element == null) {
         return null;
      }
      ApplicationReleaseVersion version = env == null ? null : env.getDesiredVersion();
      if (version == null || version.getNamespace() == null) {
         version = ApplicationReleaseVersion.V82;
      }
      StringBuilder out = new StringBuilder();
      if (element instanceof SASReport) {
         out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      }
      Set<Object> inDocument = Collections.newSetFromMap(new IdentityHashMap<>());
      if (element instanceof ReportElement) {
         inDocument.addAll(ModelClass.subtree((ReportElement) element));
      }
      writeElement(out, element, null, 0, version.getNamespace(), Collections.newSetFromMap(new IdentityHashMap<>()), inDocument);
      if (element instanceof SASReport) {
         out.append('\n');
      }
      return out.toString();
   }

   /** as: the child property to name on the element (see ModelClass.PROPERTY_MARK), or null. */
   private static void writeElement(StringBuilder out, Object element, String as, int depth, String namespace,
                                    Set<Object> written, Set<Object> inDocument) {
      written.add(element);
      ModelClass model = ModelClass.of(element.getClass());
      Property verbatim = model.getVerbatim();
      if (verbatim != null && verbatim.get(element) != null) {
         out.append(stripDeclaration((String) verbatim.get(element)));
         return;
      }
      String tag = element.getClass().getSimpleName();
      out.append('<').append(tag);
      if (depth == 0 && element instanceof SASReport) {
         attribute(out, "xmlns", namespace);
      }
      if (as != null) {
         attribute(out, ModelClass.PROPERTY_MARK, as);
      }
      for (Property property : model.getAttributes().values()) {
         Object value = property.get(element);
         if (value == null) {
            continue;
         }
         if (property.getKind() == Kind.ATTRIBUTE_LIST) {
            List<?> list = (List<?>) value;
            if (list.isEmpty()) {
               continue;
            }
            StringBuilder joined = new StringBuilder();
            for (Object entry : list) {
               if (entry != null) {
                  joined.append(joined.length() > 0 ? " " : "").append(Scalars.encodeEntry(Scalars.format(entry)));
               }
            }
            attribute(out, property.getName(), joined.toString());
         } else {
            if (property.getType().isPrimitive() && !(element instanceof ArgumentValueInterface)
               && value.equals(model.getDefault(property))) {
               continue;
            }
            attribute(out, property.getName(), Scalars.format(value));
         }
      }
      ReportElement bean = (ReportElement) element;
      for (String[] unknown : bean.unknownAttributes()) {
         attribute(out, unknown[0], unknown[1]);
      }
      // entries and whether each is written as a reference (it is another element's child)
      List<ReportElement> children = new ArrayList<>();
      List<Property> childProperties = new ArrayList<>();
      List<Boolean> references = new ArrayList<>();
      for (Property property : model.getChildProperties()) {
         Object value = property.get(element);
         for (Object child : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
            boolean reference = child instanceof ReportElement && property.getKind() == Kind.CHILD_LIST
               && (isListedElsewhere((ReportElement) child, element, inDocument) || isDetachedAndWritten((ReportElement) child, written));
            if (child instanceof ReportElement && (reference || !written.contains(child))) {
               children.add((ReportElement) child);
               childProperties.add(property);
               references.add(reference);
            }
         }
      }
      Property contentProperty = model.getContent();
      String content = contentProperty == null ? null : (String) contentProperty.get(element);
      if (children.isEmpty() && content == null && bean.unknownElements().isEmpty()) {
         out.append("/>");
         return;
      }
      out.append('>');
      if (content != null) {
         out.append(Markup.isMarkup(content) ? content : Markup.escapeText(content));
      }
      for (int i = 0; i < children.size(); i++) {
         ReportElement child = children.get(i);
         Property property = childProperties.get(i);
         if (content == null) {
            newline(out, depth + 1);
         }
         String childTag = child.getClass().getSimpleName();
         ModelClass.Match first = model.findChild(childTag, null);
         String childAs = first != null && first.property != property ? property.getName() : null;
         if (references.get(i)) {
            out.append('<').append(childTag);
            if (childAs != null) {
               attribute(out, ModelClass.PROPERTY_MARK, childAs);
            }
            attribute(out, ModelClass.REFERENCE_MARK, child.getName());
            out.append("/>");
         } else {
            writeElement(out, child, childAs, depth + 1, namespace, written, inDocument);
         }
      }
      for (String unknown : bean.unknownElements()) {
         if (content == null) {
            newline(out, depth + 1);
         }
         out.append(unknown);
      }
      if (content == null) {
         newline(out, depth);
      }
      out.append("</").append(tag).append('>');
   }

   /** True for a named list entry whose parent is another element of the document that holds it as a child. */
   private static boolean isListedElsewhere(ReportElement entry, Object owner, Set<Object> inDocument) {
      ReportElement parent = entry.getParent();
      if (parent == null || parent == owner || entry.getName() == null || !inDocument.contains(parent)) {
         return false;
      }
      for (ReportElement child : ModelClass.childrenOf(parent)) {
         if (child == entry) {
            return true;
         }
      }
      return false;
   }

   /**
    * True for a named list entry that a caller detached (parent cleared, as when items are moved to
    * another query's axis) and that is already written where it is defined.
    */
   private static boolean isDetachedAndWritten(ReportElement entry, Set<Object> written) {
      return entry.getParent() == null && entry.getName() != null && written.contains(entry);
   }

   private static void newline(StringBuilder out, int depth) {
      out.append('\n');
      for (int i = 0; i < depth; i++) {
         out.append("   ");
      }
   }

   private static void attribute(StringBuilder out, String name, String value) {
      out.append(' ').append(name).append("=\"").append(Markup.escapeAttribute(value)).append('"');
   }

   private static String stripDeclaration(String xml) {
      String s = xml.trim();
      if (s.startsWith("<?xml")) {
         int end = s.indexOf("?>");
         if (end > 0) {
            s = s.substring(end + 2).trim();
         }
      }
      return s;
   }

   /** A parsed node written back as XML text. */
   static String serialize(Node node) {
      return XmlTree.serialize(node);
   }
}
