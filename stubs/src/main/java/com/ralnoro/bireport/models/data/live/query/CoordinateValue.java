// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

/**
 * An argument value: a point (x, y).
 */
public class CoordinateValue extends ReportElement implements ArgumentValueInterface {

   private double x;
   private double y;

   public double getX() {
      return x;
   }

   public void setX(double x) {
      this.x = x;
   }

   public double getY() {
      return y;
   }

   public void setY(double y) {
      this.y = y;
   }
}
