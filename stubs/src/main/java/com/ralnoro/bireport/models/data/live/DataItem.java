// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

/**
 * A column of a data source.
 */
public class DataItem extends AbstractDataItem {
}
