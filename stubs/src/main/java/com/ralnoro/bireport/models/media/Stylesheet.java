// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CSS of a media scheme: its styles by selector, in order. In the report it is CSS text
 * (element content: "selector {name: value; …}" rules).
 */
public class Stylesheet extends ReportElement {

   private final Map<String, Style> styles = new StyleMap();

   public Stylesheet() {
   }

   /**
    * The live map of styles by selector; styles put into it become children of this sheet.
    */
   public Map<String, Style> getStyles() {
      return styles;
   }

   public List<String> getStyleNames() {
      return new ArrayList<>(styles.keySet());
   }

   public Style getStyle(String styleName) {
      return styles.get(styleName);
   }

   /**
    * Adds (or replaces) the style under its own selector.
    */
   public void addStyle(Style style) {
      styles.put(style.getStyleName(), style);
   }

   /**
    * Puts the style under the given selector, which becomes its name.
    */
   public void setStyle(String styleName, Style style) {
      style.setStyleName(styleName);
      styles.put(styleName, style);
   }

   public void removeStyle(String styleName) {
      styles.remove(styleName);
   }

   /**
    * The styles as CSS text, one rule a line.
    */
   public String getContent() {
      StringBuilder css = new StringBuilder();
      for (Map.Entry<String, Style> entry : styles.entrySet()) {
         css.append(entry.getKey()).append(" {").append(entry.getValue().getDeclarations()).append("}\n");
      }
      return css.toString();
   }

   /**
    * Replaces the styles with the rules of a CSS text (comments are dropped).
    */
   public void setContent(String css) {
      styles.clear();
      if (css == null) {
         return;
      }
      String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
      int pos = 0;
      while (pos < text.length()) {
         int open = text.indexOf('{', pos);
         if (open < 0) {
            break;
         }
         int close = text.indexOf('}', open);
         if (close < 0) {
            close = text.length();
         }
         String selector = text.substring(pos, open).trim();
         if (!selector.isEmpty()) {
            Style style = new Style();
            style.setStyleName(selector);
            style.setDeclarations(text.substring(open + 1, close));
            styles.put(selector, style);
         }
         pos = close + 1;
      }
   }

   private class StyleMap extends LinkedHashMap<String, Style> {
      @Override
      public Style put(String key, Style style) {
         return super.put(key, adopt(style));
      }
   }
}
