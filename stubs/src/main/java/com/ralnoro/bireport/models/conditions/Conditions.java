// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.conditions.range.Range;

/**
 * Holder of conditions: a visual keeps its VisualElementConditions here, the report its Ranges.
 */
public class Conditions extends ReportElement {

   private final List<VisualElementCondition> conditionList = children();
   private final List<Range> rangeList = children();

   public List<VisualElementCondition> getConditionList() {
      return conditionList;
   }

   public List<Range> getRangeList() {
      return rangeList;
   }
}
