// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.table.cellvisual.CellVisualsContentInterface;

import java.util.List;

/**
 * The visuals drawn in a table cell (spark lines, spark KPIs …).
 */
public class CellVisuals extends ReportElement {

   private final List<CellVisualsContentInterface> contentList = children();

   public CellVisuals() {
   }

   public List<CellVisualsContentInterface> getContentList() {
      return contentList;
   }
}
