/*
 * Updates report query data from version 6.2 to 6.3 by registering update listeners in the
 * constructor, each keyed by a fully qualified DTO class name. Most query DTO types get the
 * generic R5QueryDtoUpdateListener. Raw data queries, variables, the two BIRD query wrappers and
 * operation expressions get their own listener types. Every listener is handed this updater. Two
 * lookup methods read from a container stack whose last entry is the outermost bean, then follow
 * that bean's queryDto property to its columnNameToExtraMap. The versions are parsed once in a
 * static initializer.
 */
package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61PropertyTypeHelper;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class R4toR5ReportQueryUpdater extends ReportQueryUpdater {
  private static final UsageVersion SOURCE_VERSION;
  private static final UsageVersion TARGET_VERSION;
  private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();
  static {
    try {
      // Both strings are fixed, so a ParseException would come only from the parser; it is wrapped
      // in UpdateException and breaks class loading.
      SOURCE_VERSION = UsageVersion.parseVersion("6.2");
      TARGET_VERSION = UsageVersion.parseVersion("6.3");
    } catch (ParseException pe) {
      throw new UpdateException(pe);
    }
  }

  public R4toR5ReportQueryUpdater(ConversionHelper conversionHelper) {
    super(conversionHelper);

    //  Set up DTO specific update listeners.
    String dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto";
    // A separate listener instance is created for each class name, even when the type repeats. The
    // single dtoClassName variable is reassigned before every addListener call, so each name must
    // be set immediately before the listener it belongs to.
    R5QueryDtoUpdateListener distinctValuesQueryDtoUpdateListener =
      new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, distinctValuesQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto";
    R5QueryDtoUpdateListener boxPlotQueryDtoListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, boxPlotQueryDtoListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto";
    R5QueryDtoUpdateListener heatMapQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, heatMapQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto";
    R5QueryDtoUpdateListener summaryQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, summaryQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto";
    R5QueryDtoUpdateListener histogramQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, histogramQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.NumRowsQueryDto";
    R5QueryDtoUpdateListener numRowsQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, numRowsQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto";
    R5QueryDtoUpdateListener regressionQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, regressionQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto";
    R5QueryDtoUpdateListener distinctCountQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, distinctCountQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto";
    // Raw data queries use their own listener type instead of the generic one used by the other
    // query DTOs.
    R5RawDataQueryDtoUpdateListener rawDataQueryDtoUpdateListener = new R5RawDataQueryDtoUpdateListener(this);
    addListener(dtoClassName, rawDataQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto";
    R5QueryDtoUpdateListener summaryStatsQueryDtoUpdateListener = new R5QueryDtoUpdateListener(this);
    addListener(dtoClassName, summaryStatsQueryDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto";
    R5VariableDtoUpdateListener variableDtoUpdateListener = new R5VariableDtoUpdateListener(this);
    addListener(dtoClassName, variableDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto";
    // The plain and box-plot BIRD wrappers share one listener type but get two separate instances.
    R5BirdQueryWrapperDtoUpdateListener birdQueryWrapperDtoUpdateListener = new R5BirdQueryWrapperDtoUpdateListener(this);
    addListener(dtoClassName, birdQueryWrapperDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto";
    R5BirdQueryWrapperDtoUpdateListener boxPlotBirdQueryWrapperDtoUpdateListener = new R5BirdQueryWrapperDtoUpdateListener(this);
    addListener(dtoClassName, boxPlotBirdQueryWrapperDtoUpdateListener);

    dtoClassName = "com.ralnoro.biv.dataprovider.dto.expression.OperationExpressionDto";
    R5OperationExpressionDtoUpdateListener operationExpressionDtoListener = new R5OperationExpressionDtoUpdateListener(this);
    addListener(dtoClassName, operationExpressionDtoListener);
  	}


  public UsageVersion getTargetVersion() {
    return TARGET_VERSION;
  }

  public UsageVersion getSourceVersion() {
    return SOURCE_VERSION;
  }

  public QueryDynaBean getTopLevelObject(List<QueryDynaBean> containerStack) {
    //  The top level object is the last entry on the container stack.
    QueryDynaBean queryDto = containerStack.get(containerStack.size()-1);
    return queryDto;
  }

  public Map<String, QueryDynaBean> getColumnNameToExtraMap(List<QueryDynaBean> containerStack) {
    // The top-level bean is the wrapper, not the query itself; the query sits one level down under
    // the "queryDto" property.
    QueryDynaBean topLevelObject = getTopLevelObject(containerStack);

    //  Get the queryDto from the topLevelObject.
    QueryDynaBean queryDto = (QueryDynaBean) getBeanProperty(topLevelObject, "queryDto");

    //  Get the columnNameToExtraMap from the queryDto.
    Map<String, QueryDynaBean> columnNameToExtraMap = (Map<String, QueryDynaBean>) getObjectProperty(queryDto, "columnNameToExtraMap");
    return columnNameToExtraMap;
  }
}
