// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.expression.AbstractExpression;
import com.ralnoro.bireport.models.expression.ValueExpression;
import com.ralnoro.bireport.models.expression.Variable;
import com.ralnoro.bireport.models.names.ReferenceByName;
import com.ralnoro.bireport.models.xml.XML;

/**
 * An expression of a calculated item or a filter: the tree of expression nodes under either
 * a value expression or a filter expression.
 */
public class Expression extends ReportElement {

   private ValueExpression valueExpression;
   private AbstractExpression filterExpression;

   public ValueExpression getValueExpression() {
      return valueExpression;
   }

   public void setValueExpression(ValueExpression valueExpression) {
      this.valueExpression = adopt(valueExpression);
   }

   public AbstractExpression getFilterExpression() {
      return filterExpression;
   }

   public void setFilterExpression(AbstractExpression filterExpression) {
      this.filterExpression = adopt(filterExpression);
   }

   /**
    * Every expression node in pre-order: a node comes before its operands, so the first entry
    * is the whole (top) expression. Empty when there is no expression.
    */
   public List<AbstractExpression> traverse() {
      AbstractExpression top = valueExpression != null ? valueExpression : filterExpression;
      return top != null ? top.traverse() : new ArrayList<AbstractExpression>();
   }

   /**
    * Adds, in pre-order, one reference by name for each data item this expression uses (its
    * variables) to the given list.
    */
   public void collectReferences(List<ReferenceByName> references) {
      for (Variable variable : variables()) {
         ReferenceByName reference = new ReferenceByName();
         reference.setReference(variable.getReference());
         references.add(reference);
      }
   }

   /**
    * Makes every variable of this expression that names {@code from} name {@code to} instead.
    * The stand-in changes every such variable in the expression, whatever the scope the caller
    * gives.
    */
   public void changeReferences(ReportElement from, ReportElement to, int scope) {
      if (from == null || to == null || from.getName() == null) {
         return;
      }
      for (Variable variable : variables()) {
         if (from.getName().equals(variable.getReference())) {
            variable.setReference(to.getName());
         }
      }
   }

   private List<Variable> variables() {
      List<Variable> variables = new ArrayList<Variable>();
      for (AbstractExpression node : traverse()) {
         if (node instanceof Variable) {
            variables.add((Variable) node);
         }
      }
      return variables;
   }

   /** The expression as report XML, which names the items it refers to. */
   @Override
   public String toString() {
      return XML.getXMLAsString(this);
   }
}
