// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The filters that a query applies.
 */
public class AppliedFilters extends ReportElement {

   private DetailFilters detailFilters;
   private AggregateFilters aggregateFilters;

   public DetailFilters getDetailFilters() {
      return detailFilters;
   }

   public void setDetailFilters(DetailFilters detailFilters) {
      this.detailFilters = adopt(detailFilters);
   }

   public AggregateFilters getAggregateFilters() {
      return aggregateFilters;
   }

   public void setAggregateFilters(AggregateFilters aggregateFilters) {
      this.aggregateFilters = adopt(aggregateFilters);
   }
}
