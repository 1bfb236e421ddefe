// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.navigation;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.expression.AbstractExpression;

/**
 * A navigation step (such as a drill) of a query, given by its filter expression.
 */
public class Step extends ReportElement {

   private AbstractExpression filterExpression;

   public AbstractExpression getFilterExpression() {
      return filterExpression;
   }

   public void setFilterExpression(AbstractExpression filterExpression) {
      this.filterExpression = adopt(filterExpression);
   }
}
