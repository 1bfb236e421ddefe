// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A data source's table in CAS: server, library, table and data locale.
 */
public class CasResource extends ReportElement {

   private String server;
   private String library;
   private String table;
   private String locale;

   public String getServer() {
      return server;
   }

   public void setServer(String server) {
      this.server = server;
   }

   public String getLibrary() {
      return library;
   }

   public void setLibrary(String library) {
      this.library = library;
   }

   public String getTable() {
      return table;
   }

   public void setTable(String table) {
      this.table = table;
   }

   public String getLocale() {
      return locale;
   }

   public void setLocale(String locale) {
      this.locale = locale;
   }
}
