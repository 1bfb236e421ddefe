// Stand-in for the maker's report model: the version history kept in a report (see README: stubs).
package com.ralnoro.bireport.models.version;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The transforms applied to a report, oldest first; written with the report as
 * {@code <VersionHistory><VersionTransform …/>…</VersionHistory>}.
 */
public class VersionHistory extends ReportElement {

   private final List<VersionTransform> transformList = children();

   public List<VersionTransform> getTransformList() {
      return transformList;
   }
}
