// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

/**
 * A query of detail rows or groups, with its items on axes.
 */
public class RelationalQuery extends BaseAbstractQuery {

   /** The axis at the given position; null when there is no such axis. */
   public Axis getAxis(int index) {
      Axes axes = getAxes();
      if (axes == null) {
         return null;
      }
      List<Axis> axisList = axes.getAxisList();
      return index >= 0 && index < axisList.size() ? axisList.get(index) : null;
   }
}
