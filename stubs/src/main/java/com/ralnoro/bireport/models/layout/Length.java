// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;

/**
 * A length value of the layout: a magnitude and a unit, written as in CSS ("10px", "50%",
 * "2.5in"). The unit name is the long form ("percent", "pixel", …); "%" and the other CSS symbols
 * are accepted wherever a unit is given. A value without unit is in pixels.
 */
public final class Length {

   private static final String[][] UNITS = {
      // name, symbol
      {"percent", "%"},
      {"pixel", "px"},
      {"point", "pt"},
      {"pica", "pc"},
      {"inch", "in"},
      {"centimeter", "cm"},
      {"millimeter", "mm"},
      {"em", "em"},
      {"ex", "ex"},
   };

   private final double magnitude;
   private final String unitName;

   public Length(double magnitude, String unit) {
      this.magnitude = magnitude;
      this.unitName = unitNameOf(unit);
   }

   public double getMagnitude() {
      return magnitude;
   }

   public String getUnitName() {
      return unitName;
   }

   /**
    * The CSS symbol of the unit ("%", "px", …).
    */
   public String getUnitSymbol() {
      for (String[] unit : UNITS) {
         if (unit[0].equals(unitName)) {
            return unit[1];
         }
      }
      return unitName;
   }

   /**
    * Parses "10px", "50%", "2.5 in", "12" (pixels).
    *
    * @throws IllegalArgumentException when the text is not a length
    */
   public static Length valueOf(String text) {
      if (text == null) {
         return null;
      }
      String trimmed = text.trim();
      int end = 0;
      while (end < trimmed.length()
         && (Character.isDigit(trimmed.charAt(end)) || "+-.eE".indexOf(trimmed.charAt(end)) >= 0)) {
         // 'e' may start "em"/"ex": stop before it unless digits follow
         char c = trimmed.charAt(end);
         if ((c == 'e' || c == 'E')
            && !(end + 1 < trimmed.length() && (Character.isDigit(trimmed.charAt(end + 1)) || "+-".indexOf(trimmed.charAt(end + 1)) >= 0))) {
            break;
         }
         end++;
      }
      if (end == 0) {
         throw new IllegalArgumentException("not a length: " + text);
      }
      double magnitude;
      try {
         magnitude = Double.parseDouble(trimmed.substring(0, end));
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException("not a length: " + text, e);
      }
      String unit = trimmed.substring(end).trim();
      return new Length(magnitude, unit.isEmpty() ? "px" : unit);
   }

   private static String unitNameOf(String unit) {
      if (unit == null || unit.isEmpty()) {
         return "pixel";
      }
      String lower = unit.toLowerCase(Locale.ROOT);
      for (String[] known : UNITS) {
         if (known[0].equals(lower) || known[1].equals(lower) || (known[0] + "s").equals(lower)) {
            return known[0];
         }
      }
      return lower;
   }

   /**
    * The CSS form, e.g. "50%", "12.5px".
    */
   @Override
   public String toString() {
      return new BigDecimal(Double.toString(magnitude)).stripTrailingZeros().toPlainString() + getUnitSymbol();
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Length
         && Double.compare(((Length) other).magnitude, magnitude) == 0
         && ((Length) other).unitName.equals(unitName);
   }

   @Override
   public int hashCode() {
      return Objects.hash(magnitude, unitName);
   }
}
