/*
 * Runs text commands from standard input against graph-template beans taken from a Spring context,
 * and against metadata objects backed by an in-memory repository. main builds the context, pulls
 * out the three service beans and passes each stdin line to run. run splits the line with split,
 * picks the command in execute, and prints either the formatted result from a show overload or the
 * exception. State carries over between commands: factories, lastType and repository persist, so
 * the outcome of a "type", "smartobject" or "entry" command depends on the commands run before it.
 */
package com.ralnoro.example.graph;

import com.ralnoro.graph.content.client.GraphTemplate;
import com.ralnoro.graph.content.client.GraphTemplateService;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.graph.GraphTemplateType;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.publicobjects.graph.GraphTemplateReportTypeDescriptor;
import com.ralnoro.publicobjects.graph.GraphTemplateSmartObject;
import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.report.repository.ReportFileFilter;
import com.ralnoro.report.repository.ReportTypeDescriptor;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;
import com.ralnoro.svcs.content.lifecycle.spi.CopyResult;
import com.ralnoro.svcs.content.lifecycle.spi.CopySupportService;
import com.ralnoro.svcs.content.lifecycle.spi.LifecycleSupportService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The content server's part for the graph templates: a Spring context scanning the project's
 * graph packages (so Spring wires GraphTemplateServiceImpl with omrGraphTemplateDao and
 * omrGraphTemplateCopyDao), then one command a line from stdin, printing what came back or the
 * exception. Also drives the metadata layer (GraphTemplateType, GraphTemplateSmartObject,
 * GraphTemplateReportTypeDescriptor) over an in-memory metadata repository (commands: see README).
 * '#' starts a comment; "double quotes" group words.
 */
public class GraphTemplateHost {

   /** The packages of the project's graph templates that Spring scans. */
   public static final String[] SCANNED_PACKAGES = { "com.ralnoro.svcs.content.graph", "com.ralnoro.graph" };

   private final GraphTemplateService service;
   private final LifecycleSupportService lifecycle;
   private final CopySupportService copySupport;
   private final PrintStream out;
   /**
    * One Factory per name given to the "type" command, so repeating a name passes the very same
    * Factory object to getInstance.
    */
   private final Map<String, Factory> factories = new HashMap<>();
   /**
    * Lives as long as the host, so paths created by "smartobject" and "entry" accumulate and a
    * repeated folder/name pair fails.
    */
   private final InMemoryRepository repository = new InMemoryRepository();
   /**
    * One descriptor shared by the "entry" and "filter" commands.
    */
   private final ReportTypeDescriptor typeDescriptor = new GraphTemplateReportTypeDescriptor();
   /**
    * Type returned by the previous "type" command, null before the first one; it is only used for
    * the identity comparison that reports whether getInstance handed back the same object.
    */
   private TypeInterface lastType;

   public GraphTemplateHost(GraphTemplateService service, LifecycleSupportService lifecycle,
                            CopySupportService copySupport, PrintStream out) {
      this.service = service;
      this.lifecycle = lifecycle;
      this.copySupport = copySupport;
      this.out = out;
   }

   public static void main(String[] args) throws Exception {
      // try-with-resources closes the context once stdin reaches end of input.
      try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SCANNED_PACKAGES)) {
         GraphTemplateHost host = new GraphTemplateHost(context.getBean(GraphTemplateService.class),
                                                        context.getBean(LifecycleSupportService.class),
                                                        context.getBean(CopySupportService.class), System.out);
         BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
         // readLine returns null at end of input, which ends the loop; a failing command does not
         // stop it because run catches every exception.
         for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
         }
      }
   }

   /** Runs one command line and prints the command and its outcome. */
   public void run(String line) {
      List<String> words = split(line);
      // Blank lines and comment-only lines produce no words, so nothing is printed, not even the
      // echo.
      if (words.isEmpty()) {
         return;
      }
      out.println("> " + line.strip());
      try {
         // Only the command word is lowercased, with Locale.ROOT so matching does not depend on
         // the default locale; arguments keep their case. The whole word list is passed on, so
         // arguments start at index 1.
         out.println(execute(words.get(0).toLowerCase(Locale.ROOT), words));
      } catch (Exception e) {
         // Catches missing-argument and unknown-command IllegalArgumentExceptions,
         // NumberFormatException from parseLong and service failures alike; a null message prints
         // as "null".
         out.println("  ! " + e.getClass().getSimpleName() + ": " + e.getMessage());
      }
   }

   private String execute(String command, List<String> w) throws Exception {
      switch (command) {
         // create folder name [description] [createdBy], e.g. "create /Shared Sales" creates a
         // template named Sales under /Shared; the optional fields stay null when omitted.
         case "create": {
            GraphTemplate template = new GraphTemplate();
            template.setName(arg(w, 2));
            template.setDescription(opt(w, 3, null));
            template.setCreatedBy(opt(w, 4, null));
            return show(service.createReport(new ObjectIdentity(arg(w, 1)), template));
         }
         case "get":
            return show(service.getReportById(new ObjectIdentity(arg(w, 1))));
         case "path":
            return show(service.getReportByPath(arg(w, 1)));
         case "update": {
            // update first reads the current template and changes only its description before
            // writing it back.
            GraphTemplate template = service.getReportById(new ObjectIdentity(arg(w, 1)));
            if (template == null) {
               // The cast selects show(GraphTemplate); a bare null would be ambiguous among the
               // three show overloads.
               return show((GraphTemplate) null);
            }
            template.setDescription(arg(w, 2));
            return show(service.updateReport(template));
         }
         case "copy":
            return show(lifecycle.copyObject(new ObjectIdentity(arg(w, 1)), new Folder(arg(w, 2))));
         case "move":
            return "  moved: " + lifecycle.moveObject(new ObjectIdentity(arg(w, 1)), new Folder(arg(w, 2)));
         case "rename":
            return "  renamed: " + lifecycle.renameObject(new ObjectIdentity(arg(w, 1)), arg(w, 2));
         case "delete":
            return "  deleted: " + lifecycle.deleteObject(new ObjectIdentity(arg(w, 1)));
         case "operations":
            // 3599 is the object type that the service tests expect for graph templates; a
            // non-numeric argument throws NumberFormatException.
            return "  " + lifecycle.getSupportedOperations(Long.parseLong(opt(w, 1, "3599")));
         case "nodecopy": {
            // nodecopy id folder [type]: the object type is the third argument, not the second,
            // with the same 3599 default.
            CopyNode node = new CopyNode(arg(w, 1), Long.parseLong(opt(w, 3, "3599")));
            CopyOperation operation = new CopyOperation(new Folder(arg(w, 2)));
            // Asks permission first; on refusal copyObject is never called.
            if (!copySupport.isCopyAllowed(node, operation)) {
               return "  copy not allowed";
            }
            CopyResult result = copySupport.copyObject(node, operation);
            return "  copied " + result.getSourceId() + " to " + result.getCopyId() + " at " + result.getCopyPath();
         }
         case "type": {
            String name = arg(w, 1);
            // The literal word "null" passes a null factory, which lets the command exercise
            // getInstance's rejection of null.
            Factory factory = "null".equals(name) ? null : factories.computeIfAbsent(name, n -> new Factory());
            String publicType = opt(w, 2, GraphTemplateSmartObject.PUBLIC_TYPE_NAME);
            TypeDescriptorInterface descriptor = () -> publicType;
            TypeInterface type = GraphTemplateType.getInstance(factory, descriptor);
            // Reference comparison, e.g. "type a" then "type a" reports the same instance. If
            // getInstance throws, lastType keeps its old value.
            boolean same = type == lastType;
            lastType = type;
            return "  " + type.getClass().getSimpleName() + " publicType=" + type.getPublicType() + " factory=" + name
                   + (same ? " (the same instance as before)" : " (a new instance)");
         }
         case "smartobject":
            // smartobject folder name: the folder must be absolute, and creating the object
            // registers a Transformation, so running the same pair twice fails with
            // RemoteException.
            return show(new GraphTemplateSmartObject(repository, arg(w, 2), repository.folder(arg(w, 1))));
         case "entry":
            // Builds the entry through the descriptor's entry creator rather than directly; the
            // same duplicate-path rule applies.
            return show(typeDescriptor.getEntryCreator().createEntry(repository, arg(w, 2),
                                                                     repository.folder(arg(w, 1))));
         case "filter": {
            // The filter's description is requested for the default locale; the file need not
            // exist for the command to run.
            ReportFileFilter filter = typeDescriptor.getAddContentFileFilter(Locale.getDefault());
            File file = new File(arg(w, 1));
            return "  " + filter.getDescription() + " [" + filter.getPublicType() + "] accepts " + file + ": "
                   + filter.accept(file);
         }
         default:
            throw new IllegalArgumentException("Unknown command '" + command + "'");
      }
   }

   private static String show(GraphTemplate t) {
      if (t == null) {
         return "  (none)";
      }
      // The runtime class name is printed so that a subclass returned by the service is visible.
      return "  " + t.getClass().getSimpleName() + " id=" + t.getId() + " path=" + t.getPath() + " name=" + t.getName()
             + " description=" + quote(t.getDescription()) + " createdBy=" + t.getCreatedBy() + " revision="
             + t.getRevision();
   }

   private static String show(ContentObjectDescriptor d) {
      // A descriptor only wraps a ContentNode; the type is printed as its numeric code, then its
      // name.
      ContentNode n = d.getContentObject();
      return "  descriptor id=" + n.getId() + " path=" + n.getPath() + " name=" + n.getName() + " description="
             + quote(n.getDescription()) + " createdBy=" + n.getCreatedBy() + " type=" + n.getObjectType() + "/"
             + n.getObjectTypeName();
   }

   private static String show(GeneralEntryInterface e) {
      return "  " + e.getClass().getSimpleName() + " path=" + e.getPath() + " name=" + e.getName() + " type="
             + e.getType() + " version=" + e.getVersion();
   }

   private static String quote(String s) {
      // Keeps a null description apart from the text "null", which is printed in quotes.
      return s == null ? "null" : '"' + s + '"';
   }

   private static String arg(List<String> w, int i) {
      // Indexes count the command word, so "argument 1" means the first word after it; the message
      // quotes the command as typed, before lowercasing.
      if (i >= w.size()) {
         throw new IllegalArgumentException(w.get(0) + ": argument " + i + " missing");
      }
      return w.get(i);
   }

   private static String opt(List<String> w, int i, String fallback) {
      // The fallback may itself be null, as create uses it for its optional fields.
      return i < w.size() ? w.get(i) : fallback;
   }

   /** Splits a line into words; "double quotes" group words; '#' outside quotes starts a comment. */
   static List<String> split(String line) {
      // Example: create /Shared "Sales report" # note gives [create, /Shared, Sales report].
      List<String> words = new ArrayList<>();
      StringBuilder word = null;
      // While true, whitespace and '#' are kept as ordinary characters; an unclosed quote runs to
      // the end of the line.
      boolean quoted = false;
      for (int i = 0; i < line.length(); i++) {
         char c = line.charAt(i);
         if (quoted) {
            if (c == '"') {
               // A closing quote does not end the word, so a"b c"d yields the single word ab cd.
               quoted = false;
            } else {
               word.append(c);
            }
         } else if (c == '"') {
            quoted = true;
            // Starting a word here lets "" produce an empty word instead of nothing.
            word = word == null ? new StringBuilder() : word;
         } else if (c == '#') {
            // Whatever word is in progress is still added after the loop, so abc#x yields abc.
            break;
         } else if (Character.isWhitespace(c)) {
            // Runs of whitespace add no empty words because word is null after the first.
            if (word != null) {
               words.add(word.toString());
               word = null;
            }
         } else {
            word = word == null ? new StringBuilder() : word;
            word.append(c);
         }
      }
      if (word != null) {
         words.add(word.toString());
      }
      return words;
   }

   /**
    * The metadata repository the host hands to the metadata layer: keeps the Transformations in
    * memory, one name per folder; callers get them through a stub, as over RMI.
    */
   static final class InMemoryRepository implements RepositoryInterface {

      /**
       * Keyed by full path; nothing is ever removed, so size()+1 is unique and numbers objects in
       * creation order.
       */
      private final Map<String, TransformationImpl> byPath = new LinkedHashMap<>();

      FolderInterface folder(String path) {
         // Only the leading slash is checked; the returned FolderInterface is a lambda that just
         // reports the path.
         if (!path.startsWith("/")) {
            throw new IllegalArgumentException("Not an absolute folder path: " + path);
         }
         return () -> path;
      }

      @Override
      public Transformation newTransformation(String name, String publicType, int version, FolderInterface parent)
         throws RemoteException {
         String folder = parent.getPath();
         // The root needs its own case to avoid a double slash: "/" with Sales gives /Sales,
         // "/Shared" with Sales gives /Shared/Sales.
         String path = "/".equals(folder) ? "/" + name : folder + "/" + name;
         if (byPath.containsKey(path)) {
            throw new RemoteException("An object already exists at " + path);
         }
         // Ids run TR000001, TR000002 and so on, zero-padded to six digits.
         TransformationImpl t = new TransformationImpl(String.format("TR%06d", byPath.size() + 1), name, path,
                                                       publicType, version);
         byPath.put(path, t);
         // Callers receive the stub wrapping the object, not the TransformationImpl stored in the
         // map.
         return new TransformationImpl_Stub(t);
      }
   }
}
