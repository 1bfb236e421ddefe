package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.BooleanValue;
import com.ralnoro.bireport.models.data.live.query.DoubleValue;
import com.ralnoro.bireport.models.data.live.query.IntValue;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.data.live.query.StringValue;

/**
 * The rules of PQIConversionHelper that the listener tests (V74toR11ReportQueryUpdaterTest) do not
 * show a fault of.
 */
class PQIConversionHelperTest {

   /** An argument's value read through the typed getters, as text. */
   static String value(Argument argument) {
      ArgumentValueInterface value = argument.getArgumentValue();
      if (value instanceof ReferenceValue) {
         return PQIConversionHelper.getReferenceValue(argument);
      } else if (value instanceof IntValue) {
         return String.valueOf(PQIConversionHelper.getIntValue(argument));
      } else if (value instanceof DoubleValue) {
         return String.valueOf(PQIConversionHelper.getDoubleValue(argument));
      } else if (value instanceof BooleanValue) {
         return String.valueOf(PQIConversionHelper.getBooleanValue(argument));
      } else if (value instanceof StringValue) {
         return PQIConversionHelper.getStringValue(argument);
      }
      return String.valueOf(value);
   }
}
