package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * Convenience enumeration used to map to different graph types (analytical or visual analytics based)
 */
public enum EnumGraphType
{
   /**
    * Constant names are spelled like the graph type strings, e.g. heatMap and "heatMap".
    */
   boxPlot,
   heatBox,
   correlation,
   geo,
   heatMap,
   histogram,
   regression,
   scatter,
   timeSeries,
   forecast
}
