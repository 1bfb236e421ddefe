/*
 * Names the kinds of analysis section, each with a text label from toString, and maps a query bean
 * to one of them by the class name the bean reports. getTypeFromQuery prefers the final type name
 * and falls back to the plain type name. It then tests fixed substrings in a set order, and the
 * first match wins.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;

/**
 * Convenience enumeration used to map to the SectionType
 */
public enum EnumSectionType
{
   HISTOGRAM,
   BOXPLOT,
   HEATBOX,
   HEATMAP,
   UNKNOWN_REGRESSION,
   HEATMAP_REGRESSION,
   SCATTER_REGRESSION,
   FORECASTING,
   CORRELATION_MATRIX,
   GEO,
   RAW;

   /**
    * Most labels are the constant name in lower case, but HEATBOX gives "heatBox".
    */
   @Override
   public String toString()
   {
      switch (this)
      {
         case HISTOGRAM:
            return "histogram";
         case BOXPLOT:
            return "boxplot";
         case HEATBOX:
            return "heatBox";
         case HEATMAP:
            return "heatmap";
         case UNKNOWN_REGRESSION:
            return "unknown_regression";
         case HEATMAP_REGRESSION:
            return "heatmap_regression";
         case SCATTER_REGRESSION:
            return "scatter_regression";
         case FORECASTING:
            return "forecasting";
         case CORRELATION_MATRIX:
            return "correlation_matrix";
         case GEO:
            return "geo";
         case RAW:
            return "raw";
         default:
            throw new IllegalArgumentException("unknown value");
      }
   }

   public static EnumSectionType getTypeFromQuery(QueryDynaBean bean)
   {
      // The final type name is tried first; getTypeName is used only when it is null.
      String typeName = bean.getFinalTypeName();
      if (typeName == null)
      {
         typeName = bean.getTypeName();
      }

      // A name such as "x.HeatMapQueryDto" returns HEATMAP. A name that matches none of the listed
      // substrings throws IllegalArgumentException instead of returning a default.
      if (typeName != null)
      {
         if (typeName.contains("HistogramQueryDto"))
         {
            return HISTOGRAM;
         }
         else if (typeName.contains("BoxPlotQueryDto"))
         {
            return HEATBOX;
         }
         else if (typeName.contains("HeatMapQueryDto"))
         {
            return HEATMAP;
         }
         else if (typeName.contains("RegressionQueryDto"))
         {
            return UNKNOWN_REGRESSION;
         }
         else if (typeName.contains("ForecastQueryDto"))
         {
            return FORECASTING;
         }
         else if (typeName.contains("CorrelationMatrixQueryDto"))
         {
            return CORRELATION_MATRIX;
         }
         else if (typeName.contains("GeoSummaryQueryDto"))
         {
            return GEO;
         }
         else if (typeName.contains("RawDataQueryDto"))
         {
            return RAW;
         }
         else
         {
            throw new IllegalArgumentException("unknown query bean type name \"" + typeName + "\"");
         }
      }
      else
      {
         // Reached when both names are null, so callers never receive a null type and must be
         // ready for the exception.
         throw new IllegalArgumentException("unable to get type name from QueryDynaBean");
      }
   }
}
