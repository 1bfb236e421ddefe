// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

import com.ralnoro.bireport.models.ReportElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of an expression tree. Subclasses with operands give them through subexpressions().
 */
public abstract class AbstractExpression extends ReportElement {

   /**
    * The direct operands of this node, in order (none for a leaf).
    */
   protected List<? extends AbstractExpression> subexpressions() {
      return Collections.emptyList();
   }

   /**
    * This node and all nodes below it in pre-order: index 0 is this node, and every node comes
    * before its operands.
    */
   public List<AbstractExpression> traverse() {
      List<AbstractExpression> nodes = new ArrayList<AbstractExpression>();
      collect(this, nodes);
      return nodes;
   }

   private static void collect(AbstractExpression node, List<AbstractExpression> nodes) {
      nodes.add(node);
      for (AbstractExpression operand : node.subexpressions()) {
         if (operand != null) {
            collect(operand, nodes);
         }
      }
   }

   /**
    * Puts replacement in place of the direct operand old (compared by identity).
    *
    * @return true when this node had old as an operand and took the replacement
    */
   public boolean abstractReplaceArgument(AbstractExpression replacement, AbstractExpression old) {
      return false;
   }

   /**
    * Replaces old (by identity) in an operand list of value expressions, when replacement is one.
    */
   protected static boolean replaceIn(List<ValueExpression> operands, AbstractExpression replacement, AbstractExpression old) {
      if (!(replacement instanceof ValueExpression)) {
         return false;
      }
      for (int i = 0; i < operands.size(); i++) {
         if (operands.get(i) == old) {
            operands.set(i, (ValueExpression) replacement);
            return true;
         }
      }
      return false;
   }
}
