// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version;

import com.ralnoro.bireport.models.SASReport;

/**
 * Records transforms in a report's version history (SASReport#getVersionHistory), which is written
 * and read with the report.
 */
public class VersionHistoryUtils {

   private VersionHistoryUtils() {
   }

   /**
    * Appends a transform to the report's history, creating the history when the report has none.
    * A null report records nothing.
    *
    * @param fromVersion version the change started from
    * @param toVersion   version the change leads to
    * @param before      what was there before (may be empty)
    * @param after       what is there now, or a description of the change
    * @param source      the step that made the change
    */
   public static void addTransform(SASReport report, String fromVersion, String toVersion, String before,
                                   String after, String source) {
      if (report == null) {
         return;
      }
      VersionHistory history = report.getVersionHistory();
      if (history == null) {
         history = new VersionHistory();
         report.setVersionHistory(history);
      }
      VersionTransform transform = new VersionTransform();
      transform.setFromVersion(fromVersion);
      transform.setToVersion(toVersion);
      transform.setBefore(before);
      transform.setAfter(after);
      transform.setSource(source);
      history.getTransformList().add(transform);
   }
}
