// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;

/**
 * A data definition item that looks a geographic property up for the item named by
 * {@code lookup}.
 */
public class LookupDataItem extends BusinessItem
      implements BusinessItemsContentInterface, UniquelyNamedElementInterface {

   private String lookup;

   /** Name of the item whose property is looked up. */
   public String getLookup() {
      return lookup;
   }

   public void setLookup(String lookup) {
      this.lookup = lookup;
   }
}
