package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience enumeration used to represent the Arguments element within a rule
 * In Report Version 11, Arguments are parameters to the Rule elements within Rules in GTML
 * <Rule category="layout" method="setLocation" class="Graph" type="void">
 *     <Parameter class="SAS.StatGraph" label="TimeSeries" index="0"/>
 * <Arguments>
 *     <Argument type="double" index="0">0.0</Argument>
 *     <Argument type="double" index="1">0.0</Argument>
 * </Arguments>
 * </Rule>
 */
public enum EnumArgumentType
{
   TYPE_REF,
   TYPE_STRING,
   TYPE_BOOLEAN,
   TYPE_DOUBLE,
   TYPE_INT,
   TYPE_COORDINATE,
   TYPE_GROUP;

   /**
    * Gives the type attribute text of an Argument. TYPE_GROUP maps to an empty string. The default
    * branch is reached only by a constant added without a case here.
    */
   public String toString()
   {
      switch (this)
      {
         case TYPE_REF:
            return "reference";
         case TYPE_STRING:
            return "string";
         case TYPE_BOOLEAN:
            return "boolean";
         case TYPE_DOUBLE:
            return "double";
         case TYPE_INT:
            return "int";
         case TYPE_COORDINATE:
            return "coordinate";
         case TYPE_GROUP:
            return "";
         default:
            throw new IllegalArgumentException("unknown value");
      }
   }
}
