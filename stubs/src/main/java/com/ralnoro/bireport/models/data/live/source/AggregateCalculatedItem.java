// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import com.ralnoro.bireport.models.data.live.CalculatedItem;

/**
 * A calculated item whose expression aggregates.
 */
public class AggregateCalculatedItem extends CalculatedItem {
}
