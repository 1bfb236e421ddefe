// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

/**
 * A prompt's value used in an expression (the prompt by name in reference).
 */
public class PromptReference extends ValueExpression {

   private String reference;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
