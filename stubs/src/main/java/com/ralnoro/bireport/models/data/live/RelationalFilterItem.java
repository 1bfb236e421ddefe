// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

/**
 * A filter on detail rows, given as the text of its filter expression.
 */
public class RelationalFilterItem extends FilterItem {

   private String filterExpression;

   public String getFilterExpression() {
      return filterExpression;
   }

   public void setFilterExpression(String filterExpression) {
      this.filterExpression = filterExpression;
   }
}
