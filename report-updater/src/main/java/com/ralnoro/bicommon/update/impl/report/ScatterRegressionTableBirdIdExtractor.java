/*
 * Builds a map from result definition names to the business-item references each result reads, for
 * a scatter graph's parent data definition with regression data. The constructor hands the parent
 * data definition and graph to the superclass, and extractTableBirdIds reads that definition
 * through the inherited parentDataDef field. Relational and multidimensional data definitions
 * contribute their primary result definitions, listing the references on every axis of their first
 * query. Procedural data definitions contribute their analysis result definitions as a two-entry
 * list, property reference then value reference.
 */
package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScatterRegressionTableBirdIdExtractor extends TableBirdIdExtractor {

  // Data Definition Types
  private final String TYPE_RELATIONAL = "relational";
  private final String TYPE_PROCEDURAL = "procedural";
  private final String TYPE_MULTIDIMENSIONAL = "multidimensional";

  // Data Definition Purposes
  private final String PURPOSE_PRIMARY = "primary";
  private final String PURPOSE_ANALYSIS = "analysis";

  // Argument purposes (for procedural type)
  private final String PURPOSE_PROPERTY = "property";
  private final String PURPOSE_VALUE = "value";

  public ScatterRegressionTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
    super(parentDataDef, graph);
  }


  @Override
  public Map<String, List<String>> extractTableBirdIds() {
    // A LinkedHashMap keeps result definitions in the order they are found. If two result
    // definitions share a name, the later list replaces the earlier one but keeps the first one's
    // position.
    Map<String, List<String>> retval = new LinkedHashMap<>();

    List<DataDefinition> dataDefList = parentDataDef.getDataDefinitionList();
    for (DataDefinition internalDataDef : dataDefList) {
      // Replaced for each matching result definition, so every result definition gets its own
      // list object.
      List<String> birdIdList;

      // get query definition
      if (internalDataDef.getType().equals(TYPE_RELATIONAL)) {
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
          if (resultDef.getPurpose().equals(PURPOSE_PRIMARY)) {
            birdIdList = new ArrayList<>();
            // Only the first relational query is read, so the list must hold at least one query.
            // References are added axis by axis, in business-item order within each axis.
            Axes axes = internalDataDef.getRelationalQueryList().get(0).getAxes();
            for (Axis axis : axes.getAxisList()) {
              for (BusinessItem bizItem : axis.getBusinessItemList()) {
                birdIdList.add(bizItem.getReference());
              }
            }

            retval.put(resultDef.getName(), birdIdList);
          }
        }
      }

      // get query definition
      if (internalDataDef.getType().equals(TYPE_MULTIDIMENSIONAL)) {
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
          if (resultDef.getPurpose().equals(PURPOSE_PRIMARY)) {
            birdIdList = new ArrayList<>();
            // Same walk as the relational case, over the first multidimensional query.
            Axes axes = internalDataDef.getMultidimensionalQueryList().get(0).getAxes();
            for (Axis axis : axes.getAxisList()) {
              for (BusinessItem bizItem : axis.getBusinessItemList()) {
                birdIdList.add(bizItem.getReference());
              }
            }

            retval.put(resultDef.getName(), birdIdList);
          }
        }
      }

      // collect the property and value references of the analysis argument group
      if (internalDataDef.getType().equals(TYPE_PROCEDURAL)) {
        // This map is created once per data definition, not once per result definition. A second
        // analysis result definition in the same data definition therefore still sees entries from
        // the first, and a repeated purpose keeps the last argument's value.
        Map<String, String> birdIdMap = new HashMap<>();
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
          if (resultDef.getPurpose().equals(PURPOSE_ANALYSIS)) {
            birdIdList = new ArrayList<>();
            Arguments arguments = internalDataDef.getProceduralQuery().getArguments();
            for (ArgumentsChildInterface argChild : arguments.getArgumentList()) {
              if (argChild instanceof ArgumentGroup) {
                ArgumentGroup argGroup = (ArgumentGroup)argChild;
                if (argGroup.getGroup().equals(PURPOSE_ANALYSIS)) {
                  for (ArgumentGroupChildInterface argGroupChild : argGroup.getArgumentsGroupChildInterfaceList()) {
                    if (argGroupChild instanceof Argument) {
                      Argument internalArg = (Argument)argGroupChild;
                      // Every Argument in the analysis group must hold a ReferenceValue, or this
                      // cast throws ClassCastException.
                      ReferenceValue value = (ReferenceValue)internalArg.getArgumentValue();
                      birdIdMap.put(internalArg.getPurpose(), value.getValue());
                    }
                  }
                }
              }
            }

            // The order is fixed regardless of argument order: property first, value second. For
            // example, arguments with purposes value→B and property→A give [A, B]. A missing
            // purpose adds null in its slot.
            birdIdList.add(birdIdMap.get(PURPOSE_PROPERTY));
            birdIdList.add(birdIdMap.get(PURPOSE_VALUE));

            retval.put(resultDef.getName(), birdIdList);
          }
        }
      }
    }

    // This is empty when no data definition has a matching type and purpose.
    return retval;
  }
}
