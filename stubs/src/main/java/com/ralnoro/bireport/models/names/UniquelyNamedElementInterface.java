// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.names;

import com.ralnoro.bireport.models.ReportElementInterface;

/** An element whose name is unique in its report, so that others can refer to it by that name. */
public interface UniquelyNamedElementInterface extends ReportElementInterface {

   @Override
   String getName();
}
