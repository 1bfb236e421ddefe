package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience enumeration used to represent the Description element within a DynVar
 * in Report Version 11, DynVar is a sub-element under DynVars within ReportContent in GTML
 * <GraphSpec>
 *    <ReportContent>
 *       <DynVars>
 *          <DynVar name="TIME" description="TIME_VAR" required="false" type="ANY" multiplesAllowed="true"/>
 *          <DynVar name="RESPONSE" description="RESPONSE_VAR" required="true" type="NUMERIC"/>
 *          <DynVar name="GROUP" description="SUBGROUP_VAR" required="false" type="CHARACTER"/>
 *          <DynVar name="TIP" description="TIP_VAR" required="false" type="ANY" multiplesAllowed="true"/>
 *       </DynVars>
 *       <Template class="SAS.StatGraph" refnum="referenceNumber" label="Text label for this graph"/>
 *    </ReportContent>
 * </GraphSpec>
 */
public enum EnumDynVarDesc
{
   /**
    * Time variable for use in calculation
    */
   TIME_VAR,

   /**
    * Y axis variable for use in calculation
    */
   RESPONSE_VAR,

   /**
    * Grouping variable for use in calculation
    */
   SUBGROUP_VAR,

   /**
    * Story or drill variable for a data tip
    */
   TIP_VAR,

   /**
    * X variable in graph axis
    */
   X_VAR,

   /**
    * Y variable in graph axis
    */
   Y_VAR,

   /**
    * Category variable
    */
   CATEGORY_VAR,

   /**
    * Measure variable
    */
   MEASURE_VAR,

   /**
    * Horizontal series variable
    */
   HORIZONTAL_SERIES_VAR,

   /**
    * Vertical series variable
    */
   VERTICAL_SERIES_VAR,

   /**
    * Animation variable
    */
   ANIMATION,

   /**
    * Tile id variable
    */
   TILE_VAR,

   /**
    * Size variable
    */
   SIZE_VAR,

   /**
    * Color variable
    */
   COLOR_VAR,

   /**
    * Hidden variable
    */
   HIDDEN_VAR;

   /**
    * Returns the description attribute text, which is the same as the constant name, e.g. TIP_VAR
    * gives "TIP_VAR".
    */
   public String toString()
   {
      switch (this)
      {
         case TIME_VAR:
            return "TIME_VAR";
         case RESPONSE_VAR:
            return "RESPONSE_VAR";
         case SUBGROUP_VAR:
            return "SUBGROUP_VAR";
         case TIP_VAR:
            return "TIP_VAR";
         case X_VAR:
            return "X_VAR";
         case Y_VAR:
            return "Y_VAR";
         case CATEGORY_VAR:
            return "CATEGORY_VAR";
         case MEASURE_VAR:
            return "MEASURE_VAR";
         case HORIZONTAL_SERIES_VAR:
            return "HORIZONTAL_SERIES_VAR";
         case VERTICAL_SERIES_VAR:
            return "VERTICAL_SERIES_VAR";
         case ANIMATION:
            return "ANIMATION";
         case TILE_VAR:
            return "TILE_VAR";
         case SIZE_VAR:
            return "SIZE_VAR";
         case COLOR_VAR:
            return "COLOR_VAR";
         case HIDDEN_VAR:
            return "HIDDEN_VAR";
         // Reached only by a constant added to the enum without a matching case. Every new
         // description therefore needs its own case here, or toString throws.
         default:
            throw new IllegalArgumentException("unknown value");
       }
   }
}
