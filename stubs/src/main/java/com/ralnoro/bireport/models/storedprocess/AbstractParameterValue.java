// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.storedprocess;

import com.ralnoro.bireport.models.ReportElement;

/** An entry of a stored process's ParameterValues. */
public class AbstractParameterValue extends ReportElement {
}
