// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.delegates.resultDefinitionDelegates;

import com.ralnoro.bireport.models.ReportElementInterface;

public interface ResultDefinitionDelegateInterface extends ReportElementInterface {
}
