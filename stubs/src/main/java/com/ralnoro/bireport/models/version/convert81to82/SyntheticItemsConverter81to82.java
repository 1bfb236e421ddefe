// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.convert81to82;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.Item;
import com.ralnoro.bireport.models.data.live.definition.SyntheticItems;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ListArgument;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.names.UniqueNameFactory;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

/**
 * 8.1 kept the outputs of a forecast as single SyntheticDataItems among the business items,
 * referred to by the arguments of the procedural query; 8.2 groups them. For each argument group
 * of a forecast query, the synthetic data items its arguments refer to become the Items of one
 * SyntheticItems (each Item keeps the item's name and takes the purpose of its argument); the
 * group's first reference to a real item becomes the root (none for output-only groups). The
 * SyntheticItems takes the place of the first of those items.
 */
public class SyntheticItemsConverter81to82 {

   static final String FORECAST = "forecast";

   private final SASReport report;
   private final UniqueNameFactory factory;

   public SyntheticItemsConverter81to82(SASReport report, UniqueNameFactory factory) {
      this.report = report;
      this.factory = factory;
   }

   /** Converts the synthetic data items of every forecast query of the report. */
   public void convertToSyntheticItems() {
      List<ReportElement> queries = ReportElementVisitorUtils.getElementsByType(report, ProceduralQuery.class);
      if (queries == null) {
         return;
      }
      for (ReportElement element : queries) {
         ProceduralQuery query = (ProceduralQuery) element;
         if (FORECAST.equals(query.getType())) {
            convert(query);
         }
      }
   }

   private void convert(ProceduralQuery query) {
      List<BusinessItems> holders = businessItemsOf(query);
      for (ArgumentGroup group : argumentGroups(query)) {
         List<Item> items = new ArrayList<Item>();
         String root = null;
         BusinessItems target = null;
         int targetIndex = -1;
         for (ArgumentGroupChildInterface child : group.getArgumentsGroupChildInterfaceList()) {
            String reference = referenceOf(child);
            if (reference == null) {
               continue;
            }
            SyntheticDataItem synthetic = null;
            BusinessItems holder = null;
            for (BusinessItems candidate : holders) {
               synthetic = findSyntheticDataItem(candidate, reference);
               if (synthetic != null) {
                  holder = candidate;
                  break;
               }
            }
            if (synthetic == null) {
               if (root == null && !isSyntheticItem(holders, reference)) {
                  root = reference;
               }
               continue;
            }
            List<BusinessItemsContentInterface> content = holder.getBusinessItemsContentList();
            if (target == null) {
               target = holder;
               targetIndex = content.indexOf(synthetic);
            }
            content.remove(synthetic);
            Item item = new Item();
            item.setName(synthetic.getName());
            item.setPurpose(((Argument) child).getPurpose());
            items.add(item);
         }
         if (items.isEmpty()) {
            continue;
         }
         SyntheticItems syntheticItems = new SyntheticItems();
         syntheticItems.setName(factory.makeName(SyntheticItems.class));
         syntheticItems.setRoot(root);
         syntheticItems.setItemList(items);
         List<BusinessItemsContentInterface> content = target.getBusinessItemsContentList();
         content.add(Math.min(targetIndex, content.size()), syntheticItems);
      }
   }

   /**
    * The business items that the query's items live in: those of its data definition and of the
    * data definitions above it, nearest first.
    */
   static List<BusinessItems> businessItemsOf(ProceduralQuery query) {
      List<BusinessItems> holders = new ArrayList<BusinessItems>();
      for (ReportElement element = query.getParent(); element != null; element = element.getParent()) {
         if (element instanceof DataDefinition) {
            BusinessItems businessItems = ((DataDefinition) element).getBusinessItems();
            if (businessItems != null) {
               holders.add(businessItems);
            }
         }
      }
      return holders;
   }

   /** The argument groups of a query: in its argument list or inside its list arguments, in order. */
   static List<ArgumentGroup> argumentGroups(ProceduralQuery query) {
      List<ArgumentGroup> groups = new ArrayList<ArgumentGroup>();
      Arguments arguments = query.getArguments();
      if (arguments == null) {
         return groups;
      }
      for (ArgumentsChildInterface child : arguments.getArgumentList()) {
         if (child instanceof ArgumentGroup) {
            groups.add((ArgumentGroup) child);
         } else if (child instanceof ListArgument) {
            for (ArgumentValueInterface value : ((ListArgument) child).getArgumentValueList()) {
               if (value instanceof ArgumentGroup) {
                  groups.add((ArgumentGroup) value);
               }
            }
         }
      }
      return groups;
   }

   /** The item name a group member refers to, or null when it is not a reference argument. */
   static String referenceOf(ArgumentGroupChildInterface child) {
      if (child instanceof Argument) {
         ArgumentValueInterface value = ((Argument) child).getArgumentValue();
         if (value instanceof ReferenceValue) {
            return ((ReferenceValue) value).getValue();
         }
      }
      return null;
   }

   /** The SyntheticItems (among the holders) that has an Item of that name, or null. */
   static SyntheticItems findSyntheticItems(List<BusinessItems> holders, String itemName) {
      for (BusinessItems holder : holders) {
         for (BusinessItemsContentInterface content : holder.getBusinessItemsContentList()) {
            if (content instanceof SyntheticItems) {
               for (Item item : ((SyntheticItems) content).getItemList()) {
                  if (itemName.equals(item.getName())) {
                     return (SyntheticItems) content;
                  }
               }
            }
         }
      }
      return null;
   }

   private static boolean isSyntheticItem(List<BusinessItems> holders, String name) {
      return findSyntheticItems(holders, name) != null;
   }

   private static SyntheticDataItem findSyntheticDataItem(BusinessItems holder, String name) {
      for (BusinessItemsContentInterface content : holder.getBusinessItemsContentList()) {
         if (content instanceof SyntheticDataItem && name.equals(((SyntheticDataItem) content).getName())) {
            return (SyntheticDataItem) content;
         }
      }
      return null;
   }
}
