// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.data.live.SortItem;

/**
 * A sort item that sorts by a measure's values.
 */
public class MeasureSortItem extends SortItem {
}
