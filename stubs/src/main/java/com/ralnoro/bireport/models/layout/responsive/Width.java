// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.layout.LengthOrInteger;
import com.ralnoro.bireport.models.media.MediaTarget;

/**
 * The width of an element for one media target (`mediaTarget`, resolved to `mediaTargetObject`).
 */
public class Width extends ReportElement {

   private String mediaTarget;
   private MediaTarget mediaTargetObject;
   private String key;
   private LengthOrInteger value;

   public Width() {
   }

   public String getMediaTarget() {
      return mediaTargetObject != null ? mediaTargetObject.getName() : mediaTarget;
   }

   public void setMediaTarget(String mediaTarget) {
      this.mediaTarget = mediaTarget;
   }

   public MediaTarget getMediaTargetObject() {
      return mediaTargetObject;
   }

   public void setMediaTargetObject(MediaTarget mediaTargetObject) {
      this.mediaTargetObject = mediaTargetObject;
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public LengthOrInteger getValue() {
      return value;
   }

   public void setValue(LengthOrInteger value) {
      this.value = value;
   }
}
