// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

/**
 * Operator sets shared by several expression kinds.
 */
public final class ExpressionOperators {

   /**
    * Operators of filter expressions.
    */
   public enum FilterOperator {
      drill
   }

   private ExpressionOperators() {
   }
}
