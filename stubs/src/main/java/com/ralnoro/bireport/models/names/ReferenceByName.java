// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.names;

import com.ralnoro.bireport.models.ReportElement;

/** An element that refers to another one by its unique name ({@code reference}). */
public class ReferenceByName extends ReportElement {

   private String reference;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
