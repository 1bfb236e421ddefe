// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.delegates.resultDefinitionDelegates;

import com.ralnoro.bireport.models.ReportElementInterface;

import java.util.List;

/**
 * An element that shows the results of a data definition: it names the result definitions it
 * uses.
 */
public interface ResultDefinitionDelegateInterface extends ReportElementInterface {

   void setResultDefinitionList(List<String> resultDefinitionList);
}
