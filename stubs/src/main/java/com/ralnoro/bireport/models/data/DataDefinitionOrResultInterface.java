// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data;

import com.ralnoro.bireport.models.ReportElementInterface;

public interface DataDefinitionOrResultInterface extends ReportElementInterface {
}
