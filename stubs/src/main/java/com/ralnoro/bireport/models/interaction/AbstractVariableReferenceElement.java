// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.interaction;

import java.io.IOException;

import com.ralnoro.bireport.models.ReportElement;

/**
 * An element that refers to a variable (a data item) by its name.
 */
public class AbstractVariableReferenceElement extends ReportElement {

   /** A variable name as read from the variable attribute. */
   public static class VariableName {

      private final String name;

      private VariableName(String name) {
         this.name = name;
      }

      /**
       * Reads a variable name: it must not be empty and must not hold white space.
       */
      public static VariableName valueOf(String text) throws IOException {
         if (text == null || text.isEmpty()) {
            throw new IOException("empty variable name");
         }
         for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
               throw new IOException("invalid variable name \"" + text + "\"");
            }
         }
         return new VariableName(text);
      }

      public String getName() {
         return name;
      }

      @Override
      public String toString() {
         return name;
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof VariableName && name.equals(((VariableName) o).name);
      }

      @Override
      public int hashCode() {
         return name.hashCode();
      }
   }

   private VariableName variable;

   public VariableName getVariable() {
      return variable;
   }

   public void setVariable(VariableName variable) {
      this.variable = variable;
   }

   /** Sets the variable by name; null clears it. Throws IOException for a name that cannot be read. */
   public void setVariable(String variable) throws IOException {
      this.variable = variable == null ? null : VariableName.valueOf(variable);
   }
}
