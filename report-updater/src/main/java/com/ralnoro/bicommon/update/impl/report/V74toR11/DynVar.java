package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class used to represent the DynVar element within the ReportContent section of GTML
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
public class DynVar
{
   private EnumDynVarName name;
   private EnumDynVarDesc desc;
   // description is optional
   private boolean required = false;
   /**
    * assignedType and type are written as separate attributes, with assignedType first.
    */
   private EnumDynVarType assignedType;
   private EnumDynVarType type;
   private boolean multiAllowed = false;
   // multiple allowed is optional
   private List<DynVarValue> defaultValueList = new ArrayList<DynVarValue>();

   public DynVar()
   {
   }

   public void addValue(DynVarValue value)
   {
      this.defaultValueList.add(value);
   }

   /**
    * Returns the live list, so items a caller adds show up in the output of getXML.
    */
   public List<DynVarValue> getValueList()
   {
      return this.defaultValueList;
   }

   public void setName(EnumDynVarName name)
   {
      this.name = name;
   }

   public EnumDynVarName getName()
   {
      return this.name;
   }

   public void setDesc(EnumDynVarDesc desc)
   {
      this.desc = desc;
   }

   public EnumDynVarDesc getDesc()
   {
      return this.desc;
   }

   public void setRequired(boolean req)
   {
      this.required = req;
   }

   public boolean isRequired()
   {
      return this.required;
   }

   public void setAssignedType(EnumDynVarType aType)
   {
      this.assignedType = aType;
   }

   public EnumDynVarType getAssignedType()
   {
      return this.assignedType;
   }

   public void setType(EnumDynVarType type)
   {
      this.type = type;
   }

   public EnumDynVarType getType()
   {
      return this.type;
   }

   public void setMultipleAllowed(boolean multiAllowed)
   {
      this.multiAllowed = multiAllowed;
   }

   public boolean isMultipleAllowed()
   {
      return this.multiAllowed;
   }

   /**
    * Builds the DynVar element as text, indented eight spaces to nest under DynVars. A null name,
    * description, assignedType or type is left out. Attribute values are written without escaping.
    */
   public String getXML()
   {
      String retval = "";
      retval += "        <DynVar";
      if (this.name != null)
      {
         retval += " name=\"" + this.name.toString() + "\"";
      }
      if (this.desc != null)
      {
         retval += " description=\"" + this.desc.toString() + "\"";
      }
      // required is always written, e.g. required="false", while multiplesAllowed appears only
      // when true.
      retval += " required=\"" + this.required + "\"";
      if (this.assignedType != null)
      {
         retval += " assignedType=\"" + this.assignedType.toString() + "\"";
      }
      if (this.type != null)
      {
         retval += " type=\"" + this.type.toString() + "\"";
      }
      if (this.multiAllowed)
      {
         retval += " multiplesAllowed=\"true\"";
      }
      // With default values the element is opened and closed around a DefaultValues block. With
      // none it is self-closing, e.g. <DynVar name="TIP" required="false"/>.
      if (!this.defaultValueList.isEmpty())
      {
         retval += ">\n";
         retval += "            <DefaultValues>\n";
         for (DynVarValue value : this.defaultValueList)
         {
            retval += "                " + value.getXML();
         }
         retval += "            </DefaultValues>\n";
         retval += "        </DynVar>\n";
      }
      else
      {
         retval += "/>\n";
      }
      return retval;
   }
}
