// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import java.util.List;

/**
 * The report's view: an optional header over the report's sections.
 */
public class View extends ReportElement {

   private Header header;
   private final List<Section> sections = children();

   public View() {
   }

   public Header getHeader() {
      return header;
   }

   public void setHeader(Header header) {
      this.header = adopt(header);
   }

   public List<Section> getSections() {
      return sections;
   }
}
