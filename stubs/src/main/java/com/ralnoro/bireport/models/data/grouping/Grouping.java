// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.grouping;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A grouping of the report, known by its name.
 */
public class Grouping extends ReportElement {
}
