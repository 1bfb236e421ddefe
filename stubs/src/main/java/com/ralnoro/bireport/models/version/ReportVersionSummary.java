// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version;

/**
 * The release a report was written in, read from its root namespace
 * (see com.ralnoro.bireport.models.util.ReportXmlUtil#getReportVersionSummary).
 */
public class ReportVersionSummary {

   private final ApplicationReleaseVersion release;

   public ReportVersionSummary(ApplicationReleaseVersion release) {
      this.release = release;
   }

   /** True for a report of the current release (8.2). */
   public boolean isUpToDate() {
      return ApplicationReleaseVersion.V82.equals(release);
   }

   /** True for a report of release 7.5. */
   public boolean isOld75() {
      return ApplicationReleaseVersion.V75.equals(release);
   }
}
