// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

import java.util.Collections;
import java.util.List;

/**
 * The filter expression of a navigation step: an operator (e.g. drill) on a variable.
 */
public class NavigationExpression extends AbstractExpression {

   private ExpressionOperators.FilterOperator operator;
   private Variable variable;

   public ExpressionOperators.FilterOperator getOperator() {
      return operator;
   }

   public void setOperator(ExpressionOperators.FilterOperator operator) {
      this.operator = operator;
   }

   public Variable getVariable() {
      return variable;
   }

   public void setVariable(Variable variable) {
      this.variable = adopt(variable);
   }

   @Override
   protected List<? extends AbstractExpression> subexpressions() {
      return variable == null ? Collections.<AbstractExpression>emptyList() : Collections.singletonList(variable);
   }
}
