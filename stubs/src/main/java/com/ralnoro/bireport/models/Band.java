// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.layout.MediaContainer;

import java.util.List;

/**
 * A band of the view (Header, Body): one media container per media target.
 */
public class Band extends ReportElement {

   private final List<MediaContainer> mediaContainerList = children();

   public Band() {
   }

   public List<MediaContainer> getMediaContainerList() {
      return mediaContainerList;
   }

   public void addMediaContainer(MediaContainer mediaContainer) {
      mediaContainerList.add(mediaContainer);
   }

   public MediaContainer getMediaContainer(int index) {
      return mediaContainerList.get(index);
   }
}
