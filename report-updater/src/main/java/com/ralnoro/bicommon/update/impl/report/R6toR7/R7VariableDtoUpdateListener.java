/*
 * Converts a variable bean by retyping it to VariableDto and refreshing its alias and label from
 * the container stack by name. It then sets its model type from its role and binning options, sets
 * its raw flag from the same binning options, and logs the change with the variable's name. Equal
 * source and shipping versions leave the bean untouched.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R7VariableDtoUpdateListener implements IReportQueryUpdateListener{
  
  private R6toR7ReportQueryUpdater updater;

  public R7VariableDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
    this.updater = updater;
  }

  /*SUPPRESS CHECKSTYLE ParameterNumber*/
  @Override
  public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, 
      String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
    if (!sourceVersion.equals(shippingVersion)){
      bean.setFinalTypeName("com.ralnoro.va.data.dto.parameter.VariableDto");
      // The name is read before the alias and label update and serves both as the container-stack
      // lookup key and in the history message.
      String name = this.updater.getStringProperty(bean, "name");
      UpdateHelper.updateVariableAliasAndLabel(updater, name, bean, containerStack);

      String role = this.updater.getStringProperty(bean, "role"); 
      // The binning options are read once and passed to both the model-type and raw-flag helpers,
      // which run in that order.
      VaeDynaBean binningOptions = updater.getBeanProperty(bean, "binningOptions");
      UpdateHelper.setModelType(updater, bean, role, binningOptions);
      UpdateHelper.setRawFlag(updater, bean, binningOptions);
      
      VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", "Adjust VariableDTo package, update [" + name + "] alias and label", "R7VariableDtoUpdateListener");
    }
  }
  
}
