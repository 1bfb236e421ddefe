// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

public class MediaTargets extends ReportElement {

   private final List<MediaTarget> mediaTargetList = children();

   public MediaTargets() {
   }

   public List<MediaTarget> getMediaTargetList() {
      return mediaTargetList;
   }

   /** A live view of getMediaTargetList(). */
   public List<MediaTarget> getList() {
      return java.util.Collections.checkedList(mediaTargetList, MediaTarget.class);
   }

   public void add(MediaTarget mediaTarget) {
      mediaTargetList.add(mediaTarget);
   }
}
