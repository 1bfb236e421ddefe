// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.crosstab;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

public class Axes extends ReportElement {

   private final List<Axis> axisList = children();

   public Axes() {
   }

   public List<Axis> getAxisList() {
      return axisList;
   }
}
