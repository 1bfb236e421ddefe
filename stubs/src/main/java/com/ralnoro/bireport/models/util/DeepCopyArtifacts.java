// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.names.UniqueNameUtils;
import com.ralnoro.bireport.models.xml.ModelClass;
import com.ralnoro.bireport.models.xml.ModelClass.Property;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one deep copy (ReportElement#deepCopy): which copy belongs to which original. A
 * reference ({@code fooObject}) to an element inside the copied subtree points to that element's
 * copy; one to an element outside stays as it is, or, with a target report, points to the element
 * of that name in the target report.
 */
public class DeepCopyArtifacts {

   private final SASReport targetReport;
   private final Map<ReportElement, ReportElement> copies = new IdentityHashMap<>();

   /** @param targetReport the report the copies are meant for, or null for the original's report */
   public DeepCopyArtifacts(SASReport targetReport) {
      this.targetReport = targetReport;
   }

   /** Copies an element and its subtree (see the class comment for references); the copy has no parent. */
   public ReportElement copy(ReportElement original) throws ReportDeepCopyException {
      try {
         ReportElement copy = copyTree(original);
         for (Map.Entry<ReportElement, ReportElement> pair : copies.entrySet()) {
            redirectReferences(pair.getKey(), pair.getValue());
         }
         return copy;
      } catch (ReflectiveOperationException | RuntimeException e) {
         throw new ReportDeepCopyException("cannot copy " + original.getClass().getSimpleName() + " "
            + original.getName() + ": " + e);
      }
   }

   private ReportElement copyTree(ReportElement original) throws ReflectiveOperationException {
      ReportElement copy = original.getClass().getConstructor().newInstance();
      copies.put(original, copy);
      for (Property property : ModelClass.of(original.getClass()).getProperties()) {
         Object value = property.get(original);
         switch (property.getKind()) {
            case CHILD:
               if (value instanceof ReportElement) {
                  property.set(copy, copyTree((ReportElement) value));
               }
               break;
            case CHILD_LIST:
               if (value != null) {
                  List<Object> target = property.list(copy);
                  for (Object entry : (List<?>) value) {
                     target.add(entry instanceof ReportElement ? copyTree((ReportElement) entry) : entry);
                  }
               }
               break;
            case ATTRIBUTE_LIST:
               if (value != null) {
                  List<Object> target = property.list(copy);
                  target.clear();
                  target.addAll((List<?>) value);
               }
               break;
            default:
               property.set(copy, value);
         }
      }
      return copy;
   }

   private void redirectReferences(ReportElement original, ReportElement copy) {
      for (Property property : ModelClass.of(original.getClass()).getAttributes().values()) {
         if (!property.isReference()) {
            continue;
         }
         Object referenced = property.getObject(original);
         if (referenced == null) {
            continue;
         }
         Object target = copies.get(referenced);
         if (target == null && targetReport != null) {
            ReportElement named = UniqueNameUtils.findElementByName(targetReport, (String) property.get(original));
            target = property.getObjectType().isInstance(named) ? named : null;
         } else if (target == null) {
            target = referenced;
         }
         if (target != null) {
            property.setObject(copy, target);
         }
      }
   }
}
