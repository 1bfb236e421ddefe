// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;

/**
 * A business item that filters rather than gives values.
 */
public class FilterItem extends BusinessItem
      implements BusinessItemsContentInterface, BusinessItemFolderContentInterface,
      UniquelyNamedElementInterface {
}
