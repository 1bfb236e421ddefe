// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * What a BusinessItems holder of a data definition can contain.
 */
public interface BusinessItemsContentInterface extends ReportElementInterface {
}
