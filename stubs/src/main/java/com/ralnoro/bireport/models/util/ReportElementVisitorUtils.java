// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;
import com.ralnoro.bireport.models.xml.ModelClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds elements by type in a subtree (the start element included), in document order, by walking
 * the child properties and child lists of the model classes.
 */
public class ReportElementVisitorUtils {

   private ReportElementVisitorUtils() {
   }

   /** Elements that are instances of type; empty for a null root. */
   public static List<ReportElement> getElementsByType(ReportElementInterface root, Class<?> type) {
      return getElementsByType(root, new Class<?>[] { type }, false);
   }

   /**
    * Elements of any of the types: with exactClass, only elements whose class is one of them,
    * otherwise instances of them (subclasses and implementations too).
    */
   public static List<ReportElement> getElementsByType(ReportElementInterface root, Class<?>[] types, boolean exactClass) {
      List<ReportElement> result = new ArrayList<>();
      if (!(root instanceof ReportElement)) {
         return result;
      }
      for (ReportElement element : ModelClass.subtree((ReportElement) root)) {
         for (Class<?> type : types) {
            if (exactClass ? element.getClass() == type : type.isInstance(element)) {
               result.add(element);
               break;
            }
         }
      }
      return result;
   }

   /** As getElementsByType, typed. */
   public static <T> List<T> getTypedElements(ReportElementInterface root, Class<T> type) {
      List<T> result = new ArrayList<>();
      for (ReportElement element : getElementsByType(root, type)) {
         result.add(type.cast(element));
      }
      return result;
   }
}
