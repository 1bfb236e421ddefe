// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.storedprocess;

import com.ralnoro.bireport.models.ReportElement;

public class CurrentValue extends ReportElement {
}
