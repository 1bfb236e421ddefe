// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.convert81to82;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.conditions.ConditionParameter;
import com.ralnoro.bireport.models.conditions.ConditionParameters;
import com.ralnoro.bireport.models.conditions.VisualElementCondition;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

/**
 * Removes the condition parameters that stand for "any measure" (parameter "*"), which 8.2 no
 * longer has: a condition without parameters applies to every measure anyway.
 */
public class ConditionParameterRemover81to82 {

   public static final String ANY_MEASURE = "*";

   private final SASReport report;

   public ConditionParameterRemover81to82(SASReport report) {
      this.report = report;
   }

   /**
    * Takes every "*" parameter out of its ConditionParameters; a ConditionParameters left empty is
    * taken off its condition.
    */
   public void removeAnyMeasureConditionParameter() {
      List<ReportElement> parameters = ReportElementVisitorUtils.getElementsByType(report, ConditionParameter.class);
      if (parameters == null) {
         return;
      }
      for (ReportElement element : parameters) {
         ConditionParameter parameter = (ConditionParameter) element;
         if (!ANY_MEASURE.equals(parameter.getParameter())) {
            continue;
         }
         ReportElement holder = parameter.getParent();
         if (holder instanceof ConditionParameters) {
            ConditionParameters conditionParameters = (ConditionParameters) holder;
            conditionParameters.getConditionParameterList().remove(parameter);
            if (conditionParameters.getConditionParameterList().isEmpty()
                  && conditionParameters.getParent() instanceof VisualElementCondition) {
               VisualElementCondition condition = (VisualElementCondition) conditionParameters.getParent();
               if (condition.getConditionParameters() == conditionParameters) {
                  condition.setConditionParameters(null);
               }
            }
         }
      }
   }
}
