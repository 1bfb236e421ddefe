// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class Timeframes extends ReportElement {

   private final List<Timeframe> timeframes = children();

   public List<Timeframe> getTimeframes() {
      return timeframes;
   }

   public void add(Timeframe timeframe) {
      timeframes.add(timeframe);
   }
}
