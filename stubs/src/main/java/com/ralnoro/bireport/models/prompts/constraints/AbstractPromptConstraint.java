// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.constraints;

import com.ralnoro.bireport.models.ReportElement;

/**
 * What a prompt accepts; the flags are common to every kind of constraint.
 */
public class AbstractPromptConstraint extends ReportElement {

   private boolean required;
   private boolean missingAllowed;
   private boolean allAllowed;
   private boolean userValuesAllowed;
   private boolean selectionOrdered;
   private boolean minInclusive;
   private boolean maxInclusive;

   public boolean isRequired() {
      return required;
   }

   public void setRequired(boolean required) {
      this.required = required;
   }

   public boolean isMissingAllowed() {
      return missingAllowed;
   }

   public void setMissingAllowed(boolean missingAllowed) {
      this.missingAllowed = missingAllowed;
   }

   public boolean isAllAllowed() {
      return allAllowed;
   }

   public void setAllAllowed(boolean allAllowed) {
      this.allAllowed = allAllowed;
   }

   public boolean isUserValuesAllowed() {
      return userValuesAllowed;
   }

   public void setUserValuesAllowed(boolean userValuesAllowed) {
      this.userValuesAllowed = userValuesAllowed;
   }

   public boolean isSelectionOrdered() {
      return selectionOrdered;
   }

   public void setSelectionOrdered(boolean selectionOrdered) {
      this.selectionOrdered = selectionOrdered;
   }

   public boolean isMinInclusive() {
      return minInclusive;
   }

   public void setMinInclusive(boolean minInclusive) {
      this.minInclusive = minInclusive;
   }

   public boolean isMaxInclusive() {
      return maxInclusive;
   }

   public void setMaxInclusive(boolean maxInclusive) {
      this.maxInclusive = maxInclusive;
   }
}
