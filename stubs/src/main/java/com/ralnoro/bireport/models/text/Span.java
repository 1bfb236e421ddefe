// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.text;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A run of text with a style class; its text is the element's content.
 */
public class Span extends ReportElement implements RichTextChildInterface {

   private String styleClass;
   private String text;

   public Span() {
   }

   public String getStyleClass() {
      return styleClass;
   }

   public void setStyleClass(String styleClass) {
      this.styleClass = styleClass;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }
}
