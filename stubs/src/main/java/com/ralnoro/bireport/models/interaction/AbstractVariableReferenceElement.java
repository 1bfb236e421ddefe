// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.interaction;

import com.ralnoro.bireport.models.ReportElement;

public class AbstractVariableReferenceElement extends ReportElement {
}
