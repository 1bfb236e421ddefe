// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;

/**
 * A data item that a procedural query produces (no base in the data source).
 */
public class SyntheticDataItem extends QueryDataItem {
}
