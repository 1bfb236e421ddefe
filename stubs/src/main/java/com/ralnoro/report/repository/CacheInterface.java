// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import java.io.IOException;
import java.util.List;

/**
 * One named cache of a repository entry, holding named items.
 */
public interface CacheInterface {

   String getName();

   /**
    * The items whose names match the filter.
    *
    * @param nameFilter an item name to list only that item, or null for all items
    */
   List<CacheItemInterface> list(String nameFilter) throws IOException;
}
