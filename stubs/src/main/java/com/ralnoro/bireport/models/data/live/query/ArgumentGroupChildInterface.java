// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * What an ArgumentGroup can contain: Argument, ListArgument, ArgumentGroup.
 */
public interface ArgumentGroupChildInterface extends ReportElementInterface {
}
