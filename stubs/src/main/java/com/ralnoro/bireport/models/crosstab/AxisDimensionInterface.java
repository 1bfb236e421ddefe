// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.crosstab;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * An entry of a crosstab axis (a Hierarchy …).
 */
public interface AxisDimensionInterface extends ReportElementInterface {
}
