// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.text;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The title of a visual: rich text entries directly, or paragraphs of them; `auto` says whether
 * the title is generated.
 */
public class Title extends ReportElement {

   private String styleClass;
   private Boolean auto;
   private final List<RichTextChildInterface> richTextElementList = children();
   private final List<Paragraph> paragraphList = children();

   public Title() {
   }

   public String getStyleClass() {
      return styleClass;
   }

   public void setStyleClass(String styleClass) {
      this.styleClass = styleClass;
   }

   public Boolean getAuto() {
      return auto;
   }

   public void setAuto(Boolean auto) {
      this.auto = auto;
   }

   public List<RichTextChildInterface> getRichTextElementList() {
      return richTextElementList;
   }

   /** A live view of getRichTextElementList(). */
   public List<RichTextChildInterface> getRichTextElements() {
      return java.util.Collections.checkedList(richTextElementList, RichTextChildInterface.class);
   }

   /**
    * Replaces the direct entries; null removes them all.
    */
   public void setRichTextElementList(List<RichTextChildInterface> elements) {
      Paragraph.replace(richTextElementList, elements);
   }

   public List<Paragraph> getParagraphList() {
      return paragraphList;
   }

   /**
    * Replaces the paragraphs; null removes them all.
    */
   public void setParagraphList(List<Paragraph> paragraphs) {
      Paragraph.replace(paragraphList, paragraphs);
   }
}
