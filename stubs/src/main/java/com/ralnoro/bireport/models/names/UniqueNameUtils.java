// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.names;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;
import com.ralnoro.bireport.models.xml.ModelClass;

/** Looks elements up by their unique name. */
public class UniqueNameUtils {

   private UniqueNameUtils() {
   }

   /** The first element (in document order) named {@code name} in the subtree of root, root included; null if none. */
   public static ReportElement findElementByName(ReportElementInterface root, String name) {
      if (!(root instanceof ReportElement) || name == null) {
         return null;
      }
      for (ReportElement element : ModelClass.subtree((ReportElement) root)) {
         if (name.equals(element.getName())) {
            return element;
         }
      }
      return null;
   }
}
