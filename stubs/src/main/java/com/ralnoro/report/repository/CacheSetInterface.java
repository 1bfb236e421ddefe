// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import java.io.IOException;
import java.util.List;

/**
 * The named caches stored with a repository entry.
 */
public interface CacheSetInterface {

   /**
    * The caches whose names match the filter.
    *
    * @param nameFilter a cache name to list only that cache, or null for all caches
    */
   List<CacheInterface> list(String nameFilter) throws IOException;
}
