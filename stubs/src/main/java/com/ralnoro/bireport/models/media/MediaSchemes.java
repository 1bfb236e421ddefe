// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.media;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

public class MediaSchemes extends ReportElement {

   private final List<MediaScheme> mediaSchemeList = children();

   public MediaSchemes() {
   }

   public List<MediaScheme> getMediaSchemeList() {
      return mediaSchemeList;
   }

   public void add(MediaScheme mediaScheme) {
      mediaSchemeList.add(mediaScheme);
   }

   public MediaScheme get(int index) {
      return mediaSchemeList.get(index);
   }

   public int size() {
      return mediaSchemeList.size();
   }
}
