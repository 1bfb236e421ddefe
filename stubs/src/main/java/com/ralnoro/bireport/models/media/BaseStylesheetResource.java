// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The base theme of a media scheme: a theme name, or a theme file.
 */
public class BaseStylesheetResource extends ReportElement {

   private String theme;
   private String file;

   public BaseStylesheetResource() {
   }

   public String getTheme() {
      return theme;
   }

   public void setTheme(String theme) {
      this.theme = theme;
   }

   public String getFile() {
      return file;
   }

   public void setFile(String file) {
      this.file = file;
   }
}
