// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.expression.AbstractExpression;
import com.ralnoro.bireport.models.expression.ValueExpression;
import com.ralnoro.bireport.models.names.ReferenceByName;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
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
    * Every expression node of this expression in document order: a node comes before the
    * nodes inside it, so the first entry is the whole (top) expression.
    */
   public List<AbstractExpression> traverse() {
      List<AbstractExpression> nodes = new ArrayList<AbstractExpression>();
      for (ReportElement element : ReportElementVisitorUtils.getElementsByType(this, AbstractExpression.class)) {
         nodes.add((AbstractExpression) element);
      }
      return nodes;
   }

   /**
    * Adds every reference by name of this expression (the variables it uses), in document
    * order, to the given list.
    */
   public void collectReferences(List<ReferenceByName> references) {
      for (ReportElement element : ReportElementVisitorUtils.getElementsByType(this, ReferenceByName.class)) {
         references.add((ReferenceByName) element);
      }
   }

   /**
    * Makes every reference of this expression that names {@code from} name {@code to}
    * instead. The stand-in changes every such reference in the expression, whatever the
    * scope the caller gives.
    */
   public void changeReferences(ReportElement from, ReportElement to, int scope) {
      if (from == null || to == null || from.getName() == null) {
         return;
      }
      List<ReferenceByName> references = new ArrayList<ReferenceByName>();
      collectReferences(references);
      for (ReferenceByName reference : references) {
         if (Objects.equals(from.getName(), reference.getReference())) {
            reference.setReference(to.getName());
         }
      }
   }

   /** The expression as report XML, which names the items it refers to. */
   @Override
   public String toString() {
      return XML.getXMLAsString(this);
   }
}
