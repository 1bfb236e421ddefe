// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.files;

import com.ralnoro.bireport.models.ReportElement;

/** A named part of the report's files. */
public class ReportPart extends ReportElement {
}
