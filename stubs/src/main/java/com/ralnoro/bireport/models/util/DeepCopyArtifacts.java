// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.names.UniqueNameUtils;
import com.ralnoro.bireport.models.xml.ModelClass;
import com.ralnoro.bireport.models.xml.ModelClass.Property;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one deep copy (ReportElement#deepCopy): which copy belongs to which original. A
 * reference ({@code fooObject}) to an element inside the copied subtree points to that element's
 * copy; one to an element outside stays as it is, or, with a target report, points to the element
 * of that name in the target report. A list entry that is another element's child (a data item
 * listed on an axis) is not copied there: the list's copy gets that element's copy, or, when it is
 * outside the copied subtree, the element of its name in the target report or else the element itself.
 */
public class DeepCopyArtifacts {

   private final SASReport targetReport;
   private final Map<ReportElement, ReportElement> copies = new IdentityHashMap<>();
   /** the copied lists and positions of entries listed from elsewhere, still the originals (see listedCopies) */
   private final List<Map.Entry<List<Object>, Integer>> listed = new ArrayList<>();

   /** @param targetReport the report the copies are meant for, or null for the original's report */
   public DeepCopyArtifacts(SASReport targetReport) {
      this.targetReport = targetReport;
   }

   /** Copies an element and its subtree (see the class comment for references); the copy has no parent. */
   public ReportElement copy(ReportElement original) throws ReportDeepCopyException {
      try {
         ReportElement copy = copyTree(original);
         listedCopies();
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
      copy.unknownAttributes().addAll(original.unknownAttributes());
      copy.unknownElements().addAll(original.unknownElements());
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
                     ReportElement parent = entry instanceof ReportElement ? ((ReportElement) entry).getParent() : null;
                     if (parent != null && parent != original) {
                        listed.add(Map.entry(target, target.size()));
                        target.add(entry);
                        ((ReportElement) entry).setParent(parent);
                     } else {
                        target.add(entry instanceof ReportElement ? copyTree((ReportElement) entry) : entry);
                     }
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

   /** Puts the copies (or the target report's elements) of entries listed from elsewhere into the copied lists. */
   private void listedCopies() {
      for (Map.Entry<List<Object>, Integer> position : listed) {
         List<Object> list = position.getKey();
         ReportElement entry = (ReportElement) list.get(position.getValue());
         ReportElement target = copies.get(entry);
         if (target == null && targetReport != null) {
            ReportElement named = UniqueNameUtils.findElementByName(targetReport, entry.getName());
            target = named != null && named.getClass() == entry.getClass() ? named : null;
         }
         if (target != null) {
            ReportElement parent = target.getParent();
            list.set(position.getValue(), target);
            target.setParent(parent);
         }
      }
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
