// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.navigation;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The navigation steps of a query, in order.
 */
public class NavigationSteps extends ReportElement {

   private final List<Step> stepList = children();

   public List<Step> getStepList() {
      return stepList;
   }
}
