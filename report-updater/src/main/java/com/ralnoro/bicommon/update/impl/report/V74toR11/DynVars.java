package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class used to represent the DynVars element within the ReportContent section of GTML
 * In Report Version 11, DynVars is a sub-element under ReportContent within a GraphSpec element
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
public class DynVars
{
   /**
    * Package-visible and returned live by getDynVarList. Entries are written in insertion order.
    */
   List<DynVar> dynVarList = new ArrayList<DynVar>();

   public DynVars()
   {
   }

   public void addDynVar(DynVar dynVar)
   {
      this.dynVarList.add(dynVar);
   }

   public List<DynVar> getDynVarList()
   {
      return this.dynVarList;
   }

   /**
    * Wraps each DynVar's XML in a DynVars element indented four spaces. An empty list still yields
    * the opening and closing tags.
    */
   public String getXML()
   {
      String retval = "";
      retval += "    <DynVars>\n";
      for (DynVar dynVar : this.dynVarList)
      {
         retval += dynVar.getXML();
      }
      retval += "    </DynVars>\n";
      return retval;
   }

}
