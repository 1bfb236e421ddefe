// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

/**
 * A data source item computed by an expression.
 */
public class CalculatedItem extends AbstractDataItem {

   private Expression expression;
   private String timeframe;
   private Timeframe timeframeObject;

   public Expression getExpression() {
      return expression;
   }

   public void setExpression(Expression expression) {
      this.expression = adopt(expression);
   }

   /** Name of the timeframe of this item. */
   public String getTimeframe() {
      return timeframeObject != null ? timeframeObject.getName() : timeframe;
   }

   public void setTimeframe(String timeframe) {
      this.timeframe = timeframe;
   }

   public Timeframe getTimeframeObject() {
      return timeframeObject;
   }

   public void setTimeframeObject(Timeframe timeframeObject) {
      this.timeframeObject = timeframeObject;
   }
}
