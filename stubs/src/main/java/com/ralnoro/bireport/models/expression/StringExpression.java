// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A string-valued expression: a string constant, or an operator applied to its arguments.
 */
public class StringExpression extends ValueExpression {

   /**
    * The string operators.
    */
   public enum StringOperator {
      trim
   }

   private StringOperator operator;
   private String stringConstant;
   private final List<ValueExpression> argList = children();

   public StringOperator getOperator() {
      return operator;
   }

   public void setOperator(StringOperator operator) {
      this.operator = operator;
   }

   public String getStringConstant() {
      return stringConstant;
   }

   public void setStringConstant(String stringConstant) {
      this.stringConstant = stringConstant;
   }

   public List<ValueExpression> getArgList() {
      return argList;
   }

   public void setArgList(List<ValueExpression> args) {
      if (args == argList) {
         return;
      }
      List<ValueExpression> copy = args == null ? new ArrayList<ValueExpression>() : new ArrayList<ValueExpression>(args);
      argList.clear();
      argList.addAll(copy);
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
