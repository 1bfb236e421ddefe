// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import java.util.List;

import com.ralnoro.bireport.models.data.live.AbstractDataItem;

/**
 * A hierarchy of a data source: its levels, top first.
 */
public class Hierarchy extends AbstractDataItem {

   private final List<Level> levelList = children();

   public List<Level> getLevelList() {
      return levelList;
   }
}
