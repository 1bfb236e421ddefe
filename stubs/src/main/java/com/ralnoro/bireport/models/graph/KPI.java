// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.graph;

import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;

/**
 * A key performance indicator (gauge): drawn by its Graph, showing at most maxVisuals values.
 */
public class KPI extends VisualElementWithResultDefinitions {

   private Graph graph;
   private String maxVisuals;

   public Graph getGraph() {
      return graph;
   }

   public void setGraph(Graph graph) {
      this.graph = adopt(graph);
   }

   /** maxVisuals as written (null when unset). */
   public String getMaxVisuals() {
      return maxVisuals;
   }

   public void setMaxVisuals(String maxVisuals) {
      this.maxVisuals = maxVisuals;
   }

   /** maxVisuals as a number; null when unset or not a whole number. */
   public Integer getMaxVisualsAsInteger() {
      if (maxVisuals == null) {
         return null;
      }
      try {
         return Integer.valueOf(maxVisuals.trim());
      } catch (NumberFormatException e) {
         return null;
      }
   }
}
