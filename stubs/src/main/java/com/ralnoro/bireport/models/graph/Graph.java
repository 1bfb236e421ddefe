// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.graph;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.PrimaryDataConsumerInterface;
import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.statgraph.StatGraph;

/**
 * A graph: its GTML (the StatGraph child), its type and subtype, and the names of the visuals,
 * geo map data and interaction variables that go with it.
 */
public class Graph extends VisualElementWithResultDefinitions implements PrimaryDataConsumerInterface {

   private String graphType;
   private String graphSubType;
   private String applyDynamicBrushes;
   private String geoViewports;
   private String primaryData;
   private ResultDefinition primaryDataObject;
   private StatGraph statGraph;
   private final List<String> supplementalVisualList = new ArrayList<String>();
   private final List<String> geomapDataNameList = new ArrayList<String>();
   private final List<String> sourceInteractionVariablesList = new ArrayList<String>();

   public String getGraphType() {
      return graphType;
   }

   public void setGraphType(String graphType) {
      this.graphType = graphType;
   }

   public String getGraphSubType() {
      return graphSubType;
   }

   public void setGraphSubType(String graphSubType) {
      this.graphSubType = graphSubType;
   }

   /**
    * Sets the subtype; with overwrite false a subtype the graph already has is kept.
    */
   public void setGraphSubType(String graphSubType, boolean overwrite) {
      if (overwrite || this.graphSubType == null) {
         this.graphSubType = graphSubType;
      }
   }

   public String getApplyDynamicBrushes() {
      return applyDynamicBrushes;
   }

   public void setApplyDynamicBrushes(String applyDynamicBrushes) {
      this.applyDynamicBrushes = applyDynamicBrushes;
   }

   public String getGeoViewports() {
      return geoViewports;
   }

   public void setGeoViewports(String geoViewports) {
      this.geoViewports = geoViewports;
   }

   public String getPrimaryData() {
      return primaryDataObject != null ? primaryDataObject.getName() : primaryData;
   }

   @Override
   public void setPrimaryData(String primaryData) {
      this.primaryData = primaryData;
   }

   public ResultDefinition getPrimaryDataObject() {
      return primaryDataObject;
   }

   @Override
   public void setPrimaryDataObject(ResultDefinition primaryDataObject) {
      this.primaryDataObject = primaryDataObject;
   }

   /** The GTML of the graph. */
   public StatGraph getStatGraph() {
      return statGraph;
   }

   public void setStatGraph(StatGraph statGraph) {
      this.statGraph = adopt(statGraph);
   }

   /** Names of the visuals (tables) shown with the graph. */
   public List<String> getSupplementalVisualList() {
      return supplementalVisualList;
   }

   public void setSupplementalVisualList(List<String> names) {
      replace(supplementalVisualList, names);
   }

   /** Names of the geo map data the graph uses. */
   public List<String> getGeomapDataNameList() {
      return geomapDataNameList;
   }

   /** Names of the variables the graph passes on in interactions. */
   public List<String> getSourceInteractionVariablesList() {
      return sourceInteractionVariablesList;
   }

   public void setSourceInteractionVariablesList(List<String> names) {
      replace(sourceInteractionVariablesList, names);
   }

   private static void replace(List<String> list, List<String> names) {
      if (names == list) {
         return;
      }
      List<String> copy = names != null ? new ArrayList<String>(names) : new ArrayList<String>();
      list.clear();
      list.addAll(copy);
   }
}
