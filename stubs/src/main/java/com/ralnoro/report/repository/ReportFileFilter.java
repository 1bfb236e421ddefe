// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import java.io.FileFilter;

/** Chooses the files that may be added as content of one report type. */
public interface ReportFileFilter extends FileFilter {

   /** Text for a file chooser, e.g. "Graph template, (*.*)". */
   String getDescription();

   String getPublicType();
}
