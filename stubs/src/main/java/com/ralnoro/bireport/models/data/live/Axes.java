// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class Axes extends ReportElement {

   private final List<Axis> axisList = children();

   public List<Axis> getAxisList() {
      return axisList;
   }

   /** Replaces the axes by the given ones (which this element adopts). */
   public void setAxisList(List<Axis> axes) {
      if (axes != axisList) {
         axisList.clear();
         if (axes != null) {
            axisList.addAll(axes);
         }
      }
   }

   public void add(Axis axis) {
      axisList.add(axis);
   }
}
