package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience class used to represent the DefaultValues sub-element for DynVar within the ReportContent section of GTML
 * In Report Version 11, DynVars is a sub-element under ReportContent within a GraphSpec element
 * <GraphSpec>
 *    <ReportContent>
 *       <DynVars>
 *          <DynVar name="TIME" description="TIME_VAR" required="false" type="ANY" multiplesAllowed="true"/>
 *             <DefaultValues>
 *                <Value>Chain_202_00001.FooDate</Value>
 *             </DefaultValues>
 *          </DynVar>
 *          <DynVar name="RESPONSE" description="RESPONSE_VAR" required="true" type="NUMERIC"/>
 *             <DefaultValues>
 *                <Value>Chain_202_00001.ViewList_1113.BullishIndex</Value>
 *             </DefaultValues>
 *          </DynVar>
 *          <DynVar name="GROUP" description="SUBGROUP_VAR" required="false" type="CHARACTER"/>
 *             <DefaultValues>
 *                <Value>Chain_202_00001.FourIndex.Index</Value>
 *             </DefaultValues>
 *          </DynVar>
 *       </DynVars>
 *       <Template class="SAS.StatGraph" refnum="referenceNumber" label="Text label for this graph"/>
 *    </ReportContent>
 * </GraphSpec>
 */
public class DynVarValue
{
   private String dataDefName;
   private String bizItemName;

   public DynVarValue()
   {
   }

   public DynVarValue(String dataDefName, String bizItemName)
   {
      this.dataDefName = dataDefName;
      this.bizItemName = bizItemName;
   }

   /**
    * Splits at the first '#', or at the first '.' when there is no '#'. For example,
    * "Chain_202_00001.ViewList_1113.BullishIndex" gives data definition "Chain_202_00001" and
    * business item "ViewList_1113.BullishIndex".
    */
   public DynVarValue(String fullName)
   {
      int hashIndex = fullName.indexOf("#");
      if (hashIndex == -1)
      {
         hashIndex = fullName.indexOf(".");
         if (hashIndex == -1)
         {
            // A name with neither separator is rejected. A null name throws NullPointerException
            // at the indexOf call above.
            throw new IllegalArgumentException("malformed full name: \"" + fullName + "\"");
         }
      }
      this.dataDefName = fullName.substring(0, hashIndex);
      this.bizItemName = fullName.substring(hashIndex + 1);
   }

   public void setDataDefName(String name)
   {
      this.dataDefName = name;
   }

   public String getDataDefName()
   {
      return this.dataDefName;
   }

   public void setBizItemName(String name)
   {
      this.bizItemName = name;
   }

   public String getBizItemName()
   {
      return this.bizItemName;
   }

   /**
    * Always joins the parts with '.', so a value parsed from "dd#item" is written as "dd.item". A
    * null part is written as "null".
    */
   public String getXML()
   {
      String retval = "";
      retval += "<Value>";
      retval += this.dataDefName + "." + this.bizItemName;
      retval += "</Value>\n";
      return retval;
   }

   @Override
   public String toString()
   {
      String retval = "";
      retval += this.dataDefName + "." + this.bizItemName;
      return retval;
   }

}
