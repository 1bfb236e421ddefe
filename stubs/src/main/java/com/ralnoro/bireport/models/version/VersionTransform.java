// Stand-in for the maker's report model: one entry of a report's version history (see README: stubs).
package com.ralnoro.bireport.models.version;

import com.ralnoro.bireport.models.ReportElement;

/**
 * One recorded transform: the versions it went from and to, what it changed (before/after) and
 * which step made it.
 */
public class VersionTransform extends ReportElement {

   private String fromVersion;
   private String toVersion;
   private String before;
   private String after;
   private String source;

   public String getFromVersion() {
      return fromVersion;
   }

   public void setFromVersion(String fromVersion) {
      this.fromVersion = fromVersion;
   }

   public String getToVersion() {
      return toVersion;
   }

   public void setToVersion(String toVersion) {
      this.toVersion = toVersion;
   }

   public String getBefore() {
      return before;
   }

   public void setBefore(String before) {
      this.before = before;
   }

   public String getAfter() {
      return after;
   }

   public void setAfter(String after) {
      this.after = after;
   }

   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }
}
