// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import java.util.ArrayList;
import java.util.List;

/** The outcome of ReportXmlUtil#validateXml: how far the document got, and the findings. */
public class ValidationResult {

   /** How far a document got, lowest first. */
   public enum LEVEL {
      /** not well-formed XML */
      NOT_WELL_FORMED,
      /** well-formed, but the root is no SASReport in a known report namespace */
      WELL_FORMED,
      /** a report in a known namespace, with elements or attributes the model does not know */
      NAMESPACE_VALID,
      /** every element and attribute is known to the model */
      SCHEMA_VALID
   }

   private final LEVEL level;
   private final List<ValidationMessage> messages;

   public ValidationResult(LEVEL level, List<ValidationMessage> messages) {
      this.level = level;
      this.messages = new ArrayList<>(messages);
   }

   public LEVEL getLevel() {
      return level;
   }

   public List<ValidationMessage> getMessages() {
      return messages;
   }
}
