// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.mapping;

import com.ralnoro.bireport.models.ReportElement;

public class ExternalDataSourceMapping extends ReportElement {
}
