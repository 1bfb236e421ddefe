// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.definition.RankItem;
import com.ralnoro.bireport.models.data.live.definition.RankItems;
import com.ralnoro.bireport.models.data.live.navigation.NavigationSteps;

/**
 * What the queries of a data definition share: axes, filters, ranks, sorting and navigation.
 */
public class BaseAbstractQuery extends ReportElement {

   private boolean detail;
   private Axes axes;
   private AppliedFilters appliedFilters;
   private RankItem rankItem;
   private RankItems rankItems;
   private SortItems sortItems;
   private NavigationSteps navigationSteps;

   public boolean isDetail() {
      return detail;
   }

   public void setDetail(boolean detail) {
      this.detail = detail;
   }

   public Axes getAxes() {
      return axes;
   }

   public void setAxes(Axes axes) {
      this.axes = adopt(axes);
   }

   public AppliedFilters getAppliedFilters() {
      return appliedFilters;
   }

   public void setAppliedFilters(AppliedFilters appliedFilters) {
      this.appliedFilters = adopt(appliedFilters);
   }

   public RankItem getRankItem() {
      return rankItem;
   }

   public void setRankItem(RankItem rankItem) {
      this.rankItem = adopt(rankItem);
   }

   public RankItems getRankItems() {
      return rankItems;
   }

   public void setRankItems(RankItems rankItems) {
      this.rankItems = adopt(rankItems);
   }

   public SortItems getSortItems() {
      return sortItems;
   }

   public void setSortItems(SortItems sortItems) {
      this.sortItems = adopt(sortItems);
   }

   public NavigationSteps getNavigationSteps() {
      return navigationSteps;
   }

   public void setNavigationSteps(NavigationSteps navigationSteps) {
      this.navigationSteps = adopt(navigationSteps);
   }
}
