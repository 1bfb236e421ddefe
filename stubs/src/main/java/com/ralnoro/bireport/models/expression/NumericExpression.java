// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

import java.util.List;

/**
 * A numeric (or date/time) valued expression: an operator applied to its arguments.
 */
public class NumericExpression extends ValueExpression {

   /**
    * The numeric operators that the updaters tell apart (date, time and datetime results).
    */
   public enum Operator {
      datepart, mdy, yyq, timepart, hms, dhms, tmdy, now
   }

   private Operator operator;
   private final List<ValueExpression> argList = children();

   public Operator getOperator() {
      return operator;
   }

   public void setOperator(Operator operator) {
      this.operator = operator;
   }

   public List<ValueExpression> getArgList() {
      return argList;
   }

   @Override
   protected List<? extends AbstractExpression> subexpressions() {
      return argList;
   }

   @Override
   public boolean abstractReplaceArgument(AbstractExpression replacement, AbstractExpression old) {
      return replaceIn(argList, replacement, old);
   }
}
