// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.text;

import com.ralnoro.bireport.models.VisualElement;

/**
 * A text visual. Its rich text (paragraphs, spans, dynamic spans) is kept as the markup it was
 * read with (`content`).
 */
public class Text extends VisualElement {

   private String content;

   public Text() {
   }

   public String getContent() {
      return content;
   }

   public void setContent(String content) {
      this.content = content;
   }
}
