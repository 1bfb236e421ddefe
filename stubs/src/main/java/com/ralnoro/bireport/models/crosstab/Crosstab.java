// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.crosstab;

import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;

public class Crosstab extends VisualElementWithResultDefinitions {

   private Axes axes;

   public Crosstab() {
   }

   public Axes getAxes() {
      return axes;
   }

   public void setAxes(Axes axes) {
      this.axes = adopt(axes);
   }
}
