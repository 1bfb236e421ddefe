package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience enumeration used to represent the Name element within a DynVar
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
public enum EnumDynVarName
{
   /**
    * Time dynamic variable name (used for DynVar)
    */
   TIME,

   /**
    * Response dynamic variable name (used for DynVar)
    */
   RESPONSE,

   /**
    * Group dynamic variable name (used for DynVar)
    */
   GROUP,

   /**
    * Tip dynamic variable name (used for DynVars)
    */
   TIP,

   /**
    * X axis dynamic variable name (used for DynVars)
    */
   X,

   /**
    * Y axis dynamic variable name (used for DynVars)
    */
   Y,

   /**
    * Category dynamic variable name (used for DynVars)
    */
   CATEGORY,

   /**
    * Column dynamic variable name (used for DynVars)
    */
   COLUMN,

   /**
    * Row dynamic variable name (used for DynVars)
    */
   ROW,

   /**
    * Key frame dynamic variable name (used for DynVars)
    */
   KEY_FRAME,

   /**
    * Tile dynamic variable name (used for DynVars)
    */
   TILE,

   /**
    * Size dynamic variable name (used for DynVars)
    */
   SIZE,

   /**
    * Color dynamic variable name (used for DynVars)
    */
   COLOR,

   /**
    * Geo tip dynamic variable name (used for DynVars)
    */
   GEO_TIP,

   /**
    * Hidden dynamic variable name (used for DynVars)
    */
   HIDDEN;

   /**
    * Returns the DynVar name attribute text, the same as the constant name. Underscores are kept,
    * so KEY_FRAME gives "KEY_FRAME" and GEO_TIP gives "GEO_TIP".
    */
   public String toString()
   {
      switch (this)
      {
         case TIME:
            return "TIME";
         case RESPONSE:
            return "RESPONSE";
         case GROUP:
            return "GROUP";
         case TIP:
            return "TIP";
         case X:
            return "X";
         case Y:
            return "Y";
         case CATEGORY:
            return "CATEGORY";
         case COLUMN:
            return "COLUMN";
         case ROW:
            return "ROW";
         case KEY_FRAME:
            return "KEY_FRAME";
         case TILE:
            return "TILE";
         case SIZE:
            return "SIZE";
         case COLOR:
            return "COLOR";
         case GEO_TIP:
            return "GEO_TIP";
         case HIDDEN:
            return "HIDDEN";
         // Reached only by a constant added without a case here. A new name that is not added to
         // this switch makes toString throw IllegalArgumentException.
         default:
            throw new IllegalArgumentException("unknown value");
       }
   }
}
