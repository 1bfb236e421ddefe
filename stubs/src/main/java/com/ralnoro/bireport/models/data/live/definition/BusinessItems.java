// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

public class BusinessItems extends ReportElement {
}
