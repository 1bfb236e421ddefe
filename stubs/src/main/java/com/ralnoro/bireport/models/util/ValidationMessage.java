// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

/** One finding of ReportXmlUtil#validateXml, with the line it was found at in its text. */
public class ValidationMessage {

   private final String message;

   public ValidationMessage(int line, String message) {
      this.message = line > 0 ? "line " + line + ": " + message : message;
   }

   public String getMessage() {
      return message;
   }

   @Override
   public String toString() {
      return message;
   }
}
