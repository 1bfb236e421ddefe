// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.statgraph;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A graph's GTML: the whole {@code <StatGraph>} subtree kept as one string, which the XML binder
 * writes back as it is.
 */
public class StatGraph extends ReportElement {

   private String statGraphXML;

   public String getStatGraphXML() {
      return statGraphXML;
   }

   public void setStatGraphXML(String statGraphXML) {
      this.statGraphXML = statGraphXML;
   }
}
