// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * What a ParentRankItems holder can contain.
 */
public interface ParentRankItemsChildInterface extends ReportElementInterface {
}
