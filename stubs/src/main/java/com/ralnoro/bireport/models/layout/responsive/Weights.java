// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.media.MediaTarget;

import java.util.List;

/**
 * The column weights of a responsive layout for one media target (`mediaTarget`, resolved to
 * `mediaTargetObject`).
 */
public class Weights extends ReportElement {

   private String mediaTarget;
   private MediaTarget mediaTargetObject;
   private String unit;
   private final List<Weight> weightList = children();

   public Weights() {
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

   public String getUnit() {
      return unit;
   }

   public void setUnit(String unit) {
      this.unit = unit;
   }

   public List<Weight> getWeightList() {
      return weightList;
   }

   public void add(Weight weight) {
      weightList.add(weight);
   }
}
