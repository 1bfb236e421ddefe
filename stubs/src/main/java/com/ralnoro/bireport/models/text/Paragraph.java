// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.text;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * A paragraph of rich text: its entries (spans …) and a style class.
 */
public class Paragraph extends ReportElement {

   private String styleClass;
   private final List<RichTextChildInterface> richTextElementList = children();

   public Paragraph() {
   }

   public String getStyleClass() {
      return styleClass;
   }

   public void setStyleClass(String styleClass) {
      this.styleClass = styleClass;
   }

   public List<RichTextChildInterface> getRichTextElementList() {
      return richTextElementList;
   }

   /**
    * Replaces the entries; null removes them all.
    */
   public void setRichTextElementList(List<RichTextChildInterface> elements) {
      replace(richTextElementList, elements);
   }

   static <T> void replace(List<T> live, List<T> elements) {
      if (elements == live) {
         return;
      }
      live.clear();
      if (elements != null) {
         live.addAll(elements);
      }
   }
}
