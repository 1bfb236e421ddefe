// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

public class Section extends ReportElement implements ViewElement {

   private Header header;
   private Body body;

   public Section() {
   }

   public Header getHeader() {
      return header;
   }

   public void setHeader(Header header) {
      this.header = adopt(header);
   }

   public Body getBody() {
      return body;
   }

   public void setBody(Body body) {
      this.body = adopt(body);
   }
}
