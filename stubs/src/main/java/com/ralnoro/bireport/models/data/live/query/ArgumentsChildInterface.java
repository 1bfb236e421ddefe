// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * What an Arguments holder can contain: Argument, ListArgument, ArgumentGroup.
 */
public interface ArgumentsChildInterface extends ReportElementInterface {
}
