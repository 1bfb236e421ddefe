// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.web;

import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;

/** Web content shown in the report: a page at url, of the kind webContentType names. */
public class WebContent extends VisualElementWithResultDefinitions {

   /** The kinds of web content, with the tag written in webContentType. */
   public enum WebContentType {
      STORED_PROCESS("storedProcess");

      private final String tag;

      WebContentType(String tag) {
         this.tag = tag;
      }

      public String getTag() {
         return tag;
      }
   }

   private String webContentType;
   private String url;

   public String getWebContentType() {
      return webContentType;
   }

   public void setWebContentType(String webContentType) {
      this.webContentType = webContentType;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
