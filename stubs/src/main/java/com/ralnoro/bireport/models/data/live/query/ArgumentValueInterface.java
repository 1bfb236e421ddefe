// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * The value of an argument: a typed value, a reference, a coordinate or a group of arguments.
 */
public interface ArgumentValueInterface extends ReportElementInterface {
}
