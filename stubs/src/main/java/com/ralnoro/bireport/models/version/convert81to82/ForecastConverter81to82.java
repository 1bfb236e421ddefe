// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.convert81to82;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.Item;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.definition.SyntheticItems;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ListArgument;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.names.UniqueNameFactory;

/**
 * Brings a forecast data definition from 8.1 to 8.2 once its synthetic items are grouped (see
 * SyntheticItemsConverter81to82): every dependent variable gets a SyntheticItems rooted at it with
 * an "actual" item, the result definitions name the SyntheticItems they deliver (the primary one
 * the per-variable groups, an output result the SyntheticItems of the argument group of the same
 * name), and the graph is then converted through the callback.
 */
public class ForecastConverter81to82 {

   static final String PRIMARY = "primary";
   static final String ACTUAL = "actual";
   static final String DEPENDENT_VARIABLES = "dependentVariables";
   static final String INDEPENDENT_VARIABLES = "independentVariables";

   private final SASReport report;
   private final UniqueNameFactory factory;

   public ForecastConverter81to82(SASReport report, UniqueNameFactory factory) {
      this.report = report;
      this.factory = factory;
   }

   /** Converts each forecast query among the child data definitions of parentDataDef. */
   public void convert(ParentDataDefinition parentDataDef, GTMLProcessingI gtml) {
      for (DataDefinition dataDef : new ArrayList<DataDefinition>(parentDataDef.getDataDefinitionList())) {
         ProceduralQuery query = dataDef.getProceduralQuery();
         if (query != null && SyntheticItemsConverter81to82.FORECAST.equals(query.getType())) {
            convertQuery(dataDef, query);
            if (gtml != null) {
               gtml.convertGraphAndGTML(query);
            }
         }
      }
   }

   private void convertQuery(DataDefinition dataDef, ProceduralQuery query) {
      List<BusinessItems> holders = SyntheticItemsConverter81to82.businessItemsOf(query);
      List<SyntheticItems> primary = new ArrayList<SyntheticItems>();
      Map<String, SyntheticItems> byGroup = new HashMap<String, SyntheticItems>();

      Arguments arguments = query.getArguments();
      if (arguments != null) {
         for (ArgumentsChildInterface child : arguments.getArgumentList()) {
            if (child instanceof ArgumentGroup) {
               ArgumentGroup group = (ArgumentGroup) child;
               SyntheticItems items = syntheticItemsOf(group, holders);
               if (items != null && group.getGroup() != null) {
                  byGroup.put(group.getGroup(), items);
               }
            } else if (child instanceof ListArgument) {
               ListArgument list = (ListArgument) child;
               boolean dependent = DEPENDENT_VARIABLES.equals(list.getPurpose());
               if (!dependent && !INDEPENDENT_VARIABLES.equals(list.getPurpose())) {
                  continue;
               }
               for (ArgumentValueInterface value : list.getArgumentValueList()) {
                  if (!(value instanceof ArgumentGroup)) {
                     continue;
                  }
                  ArgumentGroup group = (ArgumentGroup) value;
                  SyntheticItems items = syntheticItemsOf(group, holders);
                  if (dependent) {
                     items = withActual(group, items, holders);
                  }
                  if (items != null && !primary.contains(items)) {
                     primary.add(items);
                  }
               }
            }
         }
      }

      ResultDefinitions resultDefinitions = dataDef.getResultDefinitions();
      if (resultDefinitions == null) {
         return;
      }
      for (ResultDefinition resultDef : resultDefinitions.getResultDefinitionList()) {
         List<SyntheticItems> delivered = new ArrayList<SyntheticItems>();
         if (PRIMARY.equals(resultDef.getPurpose())) {
            delivered.addAll(primary);
         } else if (byGroup.containsKey(resultDef.getPurpose())) {
            delivered.add(byGroup.get(resultDef.getPurpose()));
         }
         if (delivered.isEmpty()) {
            continue;
         }
         List<String> names = new ArrayList<String>();
         for (SyntheticItems items : delivered) {
            names.add(items.getName());
         }
         resultDef.setSyntheticItemsNameList(names);
      }
   }

   /** The SyntheticItems holding the items one of the group's arguments refers to, or null. */
   private static SyntheticItems syntheticItemsOf(ArgumentGroup group, List<BusinessItems> holders) {
      for (ArgumentGroupChildInterface child : group.getArgumentsGroupChildInterfaceList()) {
         String reference = SyntheticItemsConverter81to82.referenceOf(child);
         if (reference != null) {
            SyntheticItems items = SyntheticItemsConverter81to82.findSyntheticItems(holders, reference);
            if (items != null) {
               return items;
            }
         }
      }
      return null;
   }

   /**
    * Makes sure the dependent variable of the group has a SyntheticItems with an "actual" item;
    * a variable without one gets a new SyntheticItems rooted at it.
    */
   private SyntheticItems withActual(ArgumentGroup group, SyntheticItems items, List<BusinessItems> holders) {
      if (items == null) {
         String variable = null;
         for (ArgumentGroupChildInterface child : group.getArgumentsGroupChildInterfaceList()) {
            variable = SyntheticItemsConverter81to82.referenceOf(child);
            if (variable != null) {
               break;
            }
         }
         if (variable == null || holders.isEmpty()) {
            return null;
         }
         items = new SyntheticItems();
         items.setName(factory.makeName(SyntheticItems.class));
         items.setRoot(variable);
         holders.get(0).add(items);
      }
      for (Item item : items.getItemList()) {
         if (ACTUAL.equals(item.getPurpose())) {
            return items;
         }
      }
      Item actual = new Item();
      actual.setName(factory.makeName(Item.class));
      actual.setPurpose(ACTUAL);
      items.getItemList().add(0, actual);
      return items;
   }
}
