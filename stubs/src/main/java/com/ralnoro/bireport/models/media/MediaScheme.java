// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;

public class MediaScheme extends ReportElement {

   private BaseStylesheetResource baseStylesheetResource;
   private Stylesheet stylesheet;

   public MediaScheme() {
   }

   public BaseStylesheetResource getBaseStylesheetResource() {
      return baseStylesheetResource;
   }

   public void setBaseStylesheetResource(BaseStylesheetResource baseStylesheetResource) {
      this.baseStylesheetResource = adopt(baseStylesheetResource);
   }

   public Stylesheet getStylesheet() {
      return stylesheet;
   }

   public void setStylesheet(Stylesheet stylesheet) {
      this.stylesheet = adopt(stylesheet);
   }
}
