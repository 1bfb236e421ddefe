package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience enumeration used to represent the Type element within a DynVar
 * in Report Version 11, DynVar is a sub-element under DynVars within ReportContent in GTML
 * <GraphSpec>
 *    <ReportContent>
 *       <DynVars>
 *         <DynVar name="TIME" description="TIME_VAR" required="false" type="ANY" multiplesAllowed="true"/>
 *         <DynVar name="RESPONSE" description="RESPONSE_VAR" required="true" type="NUMERIC"/>
 *         <DynVar name="GROUP" description="SUBGROUP_VAR" required="false" type="CHARACTER"/>
 *            <DefaultValues>
 *               <Value>Chain_202_00001.ViewList_1113.BullishIndex</Value>
 *            </DefaultValues>
 *         </DynVar>
 *       </DynVars>
 *     </ReportContent>
 * </GraphSpec>
 */
public enum EnumDynVarType
{
   ANY,
   TIME,
   CHARACTER,
   NUMERIC;

   /**
    * Text written to both the type and assignedType attributes of a DynVar. It is the same as the
    * constant name, e.g. NUMERIC gives "NUMERIC".
    */
   public String toString()
   {
      switch (this)
      {
         case ANY:
            return "ANY";
         case TIME:
            return "TIME";
         case CHARACTER:
            return "CHARACTER";
         case NUMERIC:
            return "NUMERIC";
         default:
            throw new IllegalArgumentException("unknown value");
       }
   }
}
