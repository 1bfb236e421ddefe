// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A target device class ("small", "medium", "large", "default") and the media scheme used for it.
 */
public class MediaTarget extends ReportElement {

   private String definition;
   private String windowSize;
   private String scheme;
   private MediaScheme schemeObject;

   public MediaTarget() {
   }

   public String getDefinition() {
      return definition;
   }

   public void setDefinition(String definition) {
      this.definition = definition;
   }

   public String getWindowSize() {
      return windowSize;
   }

   public void setWindowSize(String windowSize) {
      this.windowSize = windowSize;
   }

   public String getScheme() {
      return schemeObject != null ? schemeObject.getName() : scheme;
   }

   public void setScheme(String scheme) {
      this.scheme = scheme;
   }

   public MediaScheme getSchemeObject() {
      return schemeObject;
   }

   public void setSchemeObject(MediaScheme schemeObject) {
      this.schemeObject = schemeObject;
   }
}
