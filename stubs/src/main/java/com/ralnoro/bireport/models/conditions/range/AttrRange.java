// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions.range;

import com.ralnoro.bireport.models.ReportElement;

public class AttrRange extends ReportElement {
}
