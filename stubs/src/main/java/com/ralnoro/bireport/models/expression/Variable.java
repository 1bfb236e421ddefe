// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

/**
 * A data item used in an expression (by name in reference), optionally qualified (e.g. binned).
 */
public class Variable extends ValueExpression {

   /**
    * How the variable's values are taken.
    */
   public enum Qualifier {
      binned
   }

   private String reference;
   private Qualifier qualifier;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }

   public Qualifier getQualifier() {
      return qualifier;
   }

   public void setQualifier(Qualifier qualifier) {
      this.qualifier = qualifier;
   }
}
