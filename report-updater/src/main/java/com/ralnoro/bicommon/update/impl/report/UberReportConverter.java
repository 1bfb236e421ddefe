package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.L10nMessages;
import com.ralnoro.bicommon.update.LogMessages;
import com.ralnoro.bicommon.update.MessageUtils;
import com.ralnoro.bicommon.update.impl.report.V74toR11.BirdIdGenerator;
import com.ralnoro.bicommon.update.impl.report.V74toR11.GaugeConverter;
import com.ralnoro.bicommon.update.impl.report.V74toR11.GraphFixer;
import com.ralnoro.bicommon.update.impl.report.V74toR11.PQIConversionHelper;
import com.ralnoro.bicommon.update.impl.report.V74toR11.PortableLibraryInitializer;
import com.ralnoro.bicommon.update.impl.report.V74toR11.ScatterQueryFixer;
import com.ralnoro.bicommon.update.impl.report.V74toR11.ThemeNameExtractor;
import com.ralnoro.bireport.models.Body;
import com.ralnoro.bireport.models.CompositeContainer;
import com.ralnoro.bireport.models.Header;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;
import com.ralnoro.bireport.models.SASProcessContainer;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Section;
import com.ralnoro.bireport.models.Style;
import com.ralnoro.bireport.models.View;
import com.ralnoro.bireport.models.VisualContainer;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.VisualPromptContainer;
import com.ralnoro.bireport.models.crosstab.Crosstab;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;
import com.ralnoro.bireport.models.data.live.AggregateFilters;
import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.BusinessItemFolder;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.DataSources;
import com.ralnoro.bireport.models.data.live.DetailFilters;
import com.ralnoro.bireport.models.data.live.InMemoryResource;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalFilterItem;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.definition.AbstractRankItem;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItem;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItems;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItemsChildInterface;
import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;
import com.ralnoro.bireport.models.data.live.definition.RankItem;
import com.ralnoro.bireport.models.data.live.definition.RankLevel;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.mapping.ExternalDataSourceMapping;
import com.ralnoro.bireport.models.data.live.mapping.Target;
import com.ralnoro.bireport.models.data.live.navigation.NavigationSteps;
import com.ralnoro.bireport.models.data.live.navigation.Step;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.editor.EditorProperties;
import com.ralnoro.bireport.models.editor.EditorProperty;
import com.ralnoro.bireport.models.expression.ExpressionOperators;
import com.ralnoro.bireport.models.expression.NavigationExpression;
import com.ralnoro.bireport.models.expression.Variable;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.graph.KPI;
import com.ralnoro.bireport.models.interaction.AbstractVariableReferenceElement;
import com.ralnoro.bireport.models.interaction.InteractionElementReference;
import com.ralnoro.bireport.models.layout.ContainedElement;
import com.ralnoro.bireport.models.layout.Container;
import com.ralnoro.bireport.models.layout.MediaContainer;
import com.ralnoro.bireport.models.media.BaseStylesheetResource;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.MediaTarget;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.names.UniqueNameUtils;
import com.ralnoro.bireport.models.prompts.PromptDefinition;
import com.ralnoro.bireport.models.prompts.PromptDefinitions;
import com.ralnoro.bireport.models.prompts.constraints.AbstractPromptConstraint;
import com.ralnoro.bireport.models.prompts.constraints.DateConstraint;
import com.ralnoro.bireport.models.prompts.constraints.NumericConstraint;
import com.ralnoro.bireport.models.prompts.values.DefaultValue;
import com.ralnoro.bireport.models.prompts.values.DefaultValueCollection;
import com.ralnoro.bireport.models.prompts.values.DefaultValueCollectionMemberInterface;
import com.ralnoro.bireport.models.prompts.values.DefaultValueDateValue;
import com.ralnoro.bireport.models.prompts.values.DefaultValuePromptInterface;
import com.ralnoro.bireport.models.prompts.values.MissingValue;
import com.ralnoro.bireport.models.prompts.values.NumberValue;
import com.ralnoro.bireport.models.prompts.values.StringValue;
import com.ralnoro.bireport.models.prompts.visual.CheckBoxList;
import com.ralnoro.bireport.models.prompts.visual.ComboBox;
import com.ralnoro.bireport.models.prompts.visual.LinkBar;
import com.ralnoro.bireport.models.prompts.visual.Prompt;
import com.ralnoro.bireport.models.prompts.visual.PromptVisualEntryInterface;
import com.ralnoro.bireport.models.prompts.visual.RadioBoxList;
import com.ralnoro.bireport.models.prompts.visual.SingleSlider;
import com.ralnoro.bireport.models.prompts.visual.TextField;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.text.Text;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
import com.ralnoro.bireport.models.util.ReportXmlUtil;
import com.ralnoro.bireport.models.util.ValidationMessage;
import com.ralnoro.bireport.models.util.ValidationResult;
import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.convert81to82.ConditionParameterRemover81to82;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.version.util.UberReportWrapper;
import com.ralnoro.bireport.models.web.WebContent;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.bireport.models.xml.XMLParseEnvironment;
import com.ralnoro.fromarchives.ApplicationConverterException;
import com.ralnoro.fromarchives.ApplicationConverterInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member shown here is static, so callers go straight through the convert methods and the
 * two public serialization helpers; MAX_SUPPORTED_REPORT_VERSION is public and is the upper bound
 * checked in the main conversion.
 */
public class UberReportConverter extends PortableLibraryInitializer {

   // highest report model version that this converter will upgrade
   final public static int MAX_SUPPORTED_REPORT_VERSION = 332;

   protected final static Logger logger = LoggerFactory.getLogger(UberReportConverter.class);

   /**
    * Convenience method for exposing ReportCaches as CDATA blocks
    * 
    * @param reportXML
    * 
    * @param reportLabel
    * 
    * @param cdataBlocks
    *           : Map where keys are CDATA block names and values are CDATA block contents
    * 
    * @return UberReportWrapper object
    */
   public static UberReportWrapper convertWithCdataBlocks(
      final String reportXML, final String reportLabel, final Map<String, String> cdataBlocks, final String suppliedThemeName) {

      // Delegates with dataLocaleStr, sbipMap and storedProcessUrl left null, so the caches are
      // built only from the CDATA map and the theme name is passed through unchanged.
      return convertWithCdataBlocks(
         reportXML, reportLabel, null, cdataBlocks, null, null, suppliedThemeName);
   }


   /**
    * Convenience method for exposing ReportCaches as CDATA blocks
    * 
    * @param reportXML
    * 
    * @param reportLabel
    * 
    * @param dataLocaleStr
    *           (unused)
    * 
    * @param cdataBlocks
    *           : Map where keys are CDATA block names and values are CDATA block contents
    * 
    * @param sbipMap
    *           (unused)
    * 
    * @param storedProcessUrl
    *           (unused)
    * 
    * @return UberReportWrapper object
    */
   public static UberReportWrapper convertWithCdataBlocks(
                                                          final String reportXML, final String reportLabel,
                                                          final String dataLocaleStr, final Map<String, String> cdataBlocks,
                                                          final Map<String, ?> sbipMap, final String storedProcessUrl,
                                                          final String suppliedThemeName) {

      // Starts from an empty wrapper so that a Throwable raised before the delegate returns still
      // yields a result, marked with status "error" rather than the "failure" used by the main
      // method.
      UberReportWrapper retval = new UberReportWrapper();
      // The linked map keeps the CDATA blocks in the caller's iteration order when they are handed
      // to the plug-in converters. A null cdataBlocks map simply leaves the caches empty, and
      // conversion still runs.
      final Map<String, byte[]> reportCaches = new LinkedHashMap<String, byte[]>();

      try {
         if (cdataBlocks != null) {
            for (final String key : cdataBlocks.keySet()) {
               final String cdataBlock = cdataBlocks.get(key);
               // Each block is re-keyed into the cache naming scheme and stored as UTF-8 bytes; a
               // block named dd7 becomes the key "vae-context,dd7|", which the main method later
               // recognises by its "vae-context,dd" prefix and reports back through
               // addCdataBlockKey. A null block value makes getBytes throw, and the catch below
               // turns that into an error status.
               reportCaches.put("vae-context," + key + "|", cdataBlock.getBytes("UTF-8"));
            }
         }

         // The main overload does its own catching and status handling, so this catch mainly sees
         // failures from building the cache map.
         retval = UberReportConverter.convertWithReportCaches(
            reportXML, reportLabel, dataLocaleStr, reportCaches, null, (Locale)null, sbipMap, storedProcessUrl, suppliedThemeName);
            
      } catch (Throwable t) {
         // The throwable's message goes both to the debug log, prefixed with the report label, and
         // into the wrapper's error messages.
         final String msg = "unexpected throwable thrown: " + t.getMessage();
         logger.debug(reportLabel + ": " + msg, t );
         retval.setStatus("error");
         retval.addErrMsg(msg);
      }

      return retval;
   }


   /**
    * Method for converting report XML to CAS versions
    * 
    * @param reportXML
    * 
    * @param reportLabel
    *           String containing report label
    * 
    * @param casServer
    *           Name of CAS server (unused)
    * 
    * @param casLibrary
    *           Name of CAS library (unused)
    * 
    * @param dataLocaleStr
    *           (unused)
    * 
    * @param reportCaches
    *           report caches keyed by cache name
    * 
    * @param locationMap
    *           (unused)
    * 
    * @param browserLocale
    *           browserLocale for locale-aware messages
    * 
    * @param sbipMap
    *           (unused)
    * 
    * @return wrapper holding the converted report XML and messages
    */
   public static synchronized UberReportWrapper convertWithReportCaches(
                                                                        final String reportXML, final String reportLabel,
                                                                        final String casServer, final String casLibrary,
                                                                        final String dataLocaleStr, final Map<String, byte[]> reportCaches,
                                                                        final Map<String, String> locationMap, final Locale browserLocale,
                                                                        final Map<String, ?> sbipMap) {

      // casServer and casLibrary are not forwarded; storedProcessUrl and the theme name are passed
      // as null, so addStylesheetTheme relies on the theme packed in the report or on its "marine"
      // default.
      return UberReportConverter.convertWithReportCaches(
         reportXML, reportLabel, dataLocaleStr, reportCaches, locationMap, browserLocale, sbipMap, null, null);
   }


   /**
    * Method for converting report XML to CAS versions
    * 
    * @param reportXML
    * 
    * @param reportLabel
    *           String containing report label
    * 
    * @param dataLocaleStr
    *           (unused)
    * 
    * @param reportCaches
    *           report caches keyed by cache name
    * 
    * @param locationMap
    *           (unused)
    * 
    * @param browserLocale
    *           browserLocale for locale-aware messages
    * 
    * @param sbipMap
    *           (unused)
    * 
    * @return wrapper holding the converted report XML and messages
    */
   public static synchronized UberReportWrapper convertWithReportCaches(
                                                                        final String reportXML, final String reportLabel,
                                                                        final String dataLocaleStr, final Map<String, byte[]> reportCaches,
                                                                        final Map<String, String> locationMap, final Locale browserLocale,
                                                                        final Map<String, ?> sbipMap) {

      // Same as the overload above without the CAS names: storedProcessUrl and suppliedThemeName
      // are passed as null.
      return UberReportConverter.convertWithReportCaches(
         reportXML, reportLabel, dataLocaleStr, reportCaches, locationMap, browserLocale, sbipMap, null, null);
   }


   /**
    * Method for converting report XML to CAS versions
    * 
    * @param reportXML
    * 
    * @param reportLabel
    *           String containing report label
    * 
    * @param dataLocaleStr
    *           (unused)
    * 
    * @param reportCaches
    *           report caches keyed by cache name
    * 
    * @param locationMap
    *           (unused)
    * 
    * @param browserLocale
    *           browserLocale for locale-aware messages
    * 
    * @param sbipMap
    *           (unused)
    * 
    * @param storedProcessUrl
    *           (unused)
    * 
    * @return wrapper holding the converted report XML and messages
    */
   public static synchronized UberReportWrapper convertWithReportCaches(
                                                                        final String reportXML, final String reportLabel,
                                                                        final String dataLocaleStr, final Map<String, byte[]> reportCaches,
                                                                        final Map<String, String> locationMap, final Locale browserLocale,
                                                                        final Map<String, ?> sbipMap, final String storedProcessUrl) {

      // Forwards everything except the theme name, which is null, so the theme comes from the
      // report itself or falls back to "marine".
      return UberReportConverter.convertWithReportCaches(
         reportXML, reportLabel, dataLocaleStr, reportCaches, locationMap, browserLocale, sbipMap, storedProcessUrl, null);
   }


   /**
    * Convenience method for converting with report caches and a theme name
    * 
    * @param reportXML
    * 
    * @param reportLabel
    * 
    * @param reportCaches
    * 
    * @return UberReportWrapper object
    */
   public static synchronized UberReportWrapper convertWithReportCaches(
      final String reportXML, final String reportLabel, final Map<String, byte[]> reportCaches, final String suppliedThemeName) {

      // Only the XML, label, caches and theme reach the main overload; with browserLocale null,
      // localized messages are built by MessageUtils with a null locale.
      return UberReportConverter.convertWithReportCaches(
         reportXML, reportLabel, null, reportCaches, null, null, null, null, suppliedThemeName);
   }


   /**
    * Method for converting report XML to CAS versions
    * 
    * @param reportXML
    * 
    * @param reportLabel
    * 
    * @param dataLocaleStr
    *           (unused)
    * 
    * @param reportCaches
    *           report caches keyed by cache name
    * 
    * @param locationMap
    *           (unused)
    * 
    * @param browserLocale
    *           browserLocale for locale-aware messages
    * 
    * @param sbipMap
    *           (unused)
    * 
    * @param storedProcessUrl
    *           (unused)
    * 
    * @return wrapper holding the converted report XML and messages
    */
   public static synchronized UberReportWrapper convertWithReportCaches(
                                                                        final String reportXML, final String reportLabel,
                                                                        final String dataLocaleStr, final Map<String, byte[]> reportCaches,
                                                                        final Map<String, String> locationMap,
                                                                        final Locale browserLocale, final Map<String, ?> sbipMap,
                                                                        final String storedProcessUrl, final String suppliedThemeName) {

      // The wrapper starts as ok; its final status is later overwritten from MessageHolder, except
      // on the early returns below, which set "failure" directly.
      final UberReportWrapper retval = new UberReportWrapper();
      retval.setStatus("ok");

      // The outer try catches anything thrown during serialization, validation or message
      // collection; the inner try around the conversion steps catches failures there so that
      // serialization can still be attempted on whatever casReport holds.
      try {
         // Holds the re-read report that every fixup below mutates; it stays null when the version
         // check fails or the conversion stops before the round trips, which later produces the
         // "no converted report XML generated" failure.
         SASReport casReport = null;
         try {
            // MessageHolder gathers status and messages for the whole call; it is reset here and
            // removed in the finally block, and because the converting overloads are static
            // synchronized, calls through them do not overlap.
            MessageHolder.init();
            MessageHolder.setLocale(browserLocale);
            MessageHolder.setReportLabel(reportLabel);

            // load the main report
            ReportElement reportElement = convertReportToSASReport(reportXML, ApplicationReleaseVersion.V82);
            if (!(reportElement instanceof SASReport)) {
               final String msg = "reportXML was not read in as a SASReport";
               logger.debug(MessageHolder.getLogPrefix() + msg);
               retval.setStatus("failure");
               retval.addErrMsg(msg);
               // The finally block below still runs on this early return, so MessageHolder is
               // cleaned up and the wrapper carries only this one error message.
               return retval;
            }
            final SASReport report = (SASReport)reportElement;

            // add label if missing
            if (report.getLabel() == null) {
               report.setLabel(reportLabel);
            }
            // rewrite ParentDataDefinition properties
            MessageHolder.errors(null,
               R10_ParentDataDefinition_Transformations.performParentDataDefinitionTransformations(report));

            // verify that we know about this version
            final String xmlns = getVersionfromReportXML(reportXML);
            final ApplicationReleaseVersion reportVersion = ApplicationReleaseVersion.lookupRelease(xmlns);
            // An unrecognised namespace records a fail status and skips every conversion step, so
            // casReport stays null and nothing is serialized.
            if (reportVersion == null) { // unknown version - does not appear to be report XML after
               // all

               final String msg = "Error reading version and history information of report. "
                  + "Application specific conversion is not performed.";
               logger.debug(MessageHolder.getLogPrefix() + msg);
               MessageHolder.fail(null, msg);

            } else if (reportVersion.equals(ApplicationReleaseVersion.INVALID)
               || MAX_SUPPORTED_REPORT_VERSION < convertVersionToNumber(xmlns)) {

               logger.error(LogMessages.UNSUPPORTED_REPORT_VERSION.toString(), reportLabel);
               final String l10Msg = MessageUtils.makeMessage(
                  L10nMessages.UNSUPPORTED_REPORT_VERSION_TXT, browserLocale, reportLabel);
               MessageHolder.userFail(null, l10Msg);

            } else { // version is known and we support it

               // iterate over each plug in conversion
               ApplicationConverterInterface.getImplementation().forEach(converter -> {
                  try {
                     converter.convert(reportVersion.toString(), report, reportCaches);
                  } catch (ApplicationConverterException e) {
                     final String msg = "converter threw uncaught exception: " + e.getMessage();
                     logger.debug(MessageHolder.getLogPrefix() + msg, e);
                     MessageHolder.error(null, msg);
                  }
               });

               // reserialize and re-parse to fixup callback keys and fixup other objects
               // that are not effectively reachable via their Java classes
               String reportStr = convertSASReportToReport(report);
               reportElement = convertReportToSASReport(reportStr, ApplicationReleaseVersion.V82);
               // A null parse means the converters produced XML the reader cannot load; the call
               // ends with failure and carries every internal message collected so far plus this
               // one.
               if (reportElement == null) {
                  final String msg = "report was corrupted during conversion";
                  logger.debug(MessageHolder.getLogPrefix() + msg);
                  retval.setStatus("failure");
                  retval.addErrMsgs(MessageHolder.getAllInternalMessages());
                  retval.addErrMsg(msg);
                  return retval;
               }

               // reserialize and re-parse the report that has had LASR InMemoryResources
               // converted to CAS
               try {
                  String lasr2casReportStr = convertSASReportToReport(report);
                  reportElement = convertReportToSASReport(lasr2casReportStr, ApplicationReleaseVersion.V82);
                  casReport = (SASReport)reportElement;
               } catch (Exception e) {
                  final String msg = "unable to convert InMemoryResource to CASResource: " + e.getMessage();
                  logger.debug(MessageHolder.getLogPrefix() + msg, e);
                  MessageHolder.error(null, msg);
               }

               // if that failed, fall back to re-reading the serialized report
               if (casReport == null) {
                  reportElement = convertReportToSASReport(reportStr, ApplicationReleaseVersion.V82);
                  casReport = (SASReport)reportElement;
               }

               // remove pluggable data sources from the DataSources section, and
               // only keep non-pluggable data sources, such as CAS
               final DataSources dataSources = casReport.getDataSources();
               if (dataSources != null) {
                  final List<DataSource> dataSourceList = dataSources.getDataSourceList();
                  for (final Iterator<DataSource> it = dataSourceList.iterator(); it.hasNext();) {
                     final DataSource dataSource = it.next();
                     if (dataSource.getType().equals("pluggable")) {
                        it.remove();
                     }
                  }
               }

               // clear primaryData information on all graphs
               final VisualElements vizElements = casReport.getVisualElements();
               // Both the primary data name and its resolved object are cleared on every Graph in
               // the visual element list, so neither form survives the next serialization.
               for (final VisualElement vizElement : vizElements.getVisualElementList()) {
                  if (vizElement instanceof Graph) {
                     final Graph graph = (Graph)vizElement;

                     graph.setPrimaryData(null);
                     graph.setPrimaryDataObject(null);
                  }
               }

               // fix up currency formats
               if (dataSources != null) {
                  for (final DataSource dataSource : dataSources.getDataSourceList()) {
                     PQIConversionHelper.migrateCurrencyFormats(dataSource);
                  }
               }

               // set the label
               casReport.setLabel(reportLabel);

               // fix up tip labels and formats
               PQIConversionHelper.removeTipLabelsAndTipFormats(casReport);

               // fix up time formats
               PQIConversionHelper.migrateTimeFormats(casReport);

               // remove trim
               R10_Remove_Trim.removeTrim(casReport);

               // supply Calculated Item data types
               R10_Supply_CalculatedItem_DataTypes.supplyDataTypes(casReport);

               // migrate layout
               R10LayoutConverter.migrateLayout(casReport);

               // delete reference to pluggable query
               final List<DataDefinition> allDataDefinitionList = getAllDataDefinitionList(casReport);
               for (final DataDefinition dataDef : allDataDefinitionList) {
                  if (dataDef.getPluggableQuery() != null) {
                     dataDef.setPluggableQuery(null);
                  }
               }

               // create the display data source property
               PQIConversionHelper.createDisplayDataSourceProperty(casReport);

               GraphFixer.fixupAllGraphs(casReport);

               // Only top-level data definitions are visited here; each call gets a fresh empty
               // map, so nothing collected for one data definition carries over to the next.
               final List<DataDefinition> ddList = casReport.getDataDefinitions().getDataDefinitionList();
               if (ddList != null) {

                  for (final DataDefinition dataDef : ddList) {
                     PQIConversionHelper.movePredefinedDataItemsToDataSource(casReport, dataDef, new HashMap<>());
                     // Predefined items are created on the data definition's resolved data source
                     // object after the move, one top-level definition at a time.
                     PQIConversionHelper.createPredefinedItemsIfNecessary(
                        casReport, dataDef.getDataSourceObject());

                  }
               }

               // default rank item types and repair rank items with a bad group by
               fixupRankItems(casReport);

               // Navigation steps are lifted to the parent here; addNavStepsBinnedIfNecessary near
               // the end searches the whole report for Step elements, so it finds them in their
               // new place.
               fixupNavigationSteps(casReport);

               // The theme is set and media schemes are merged before the three-color-ramp fixup,
               // which only looks at the first media scheme's stylesheet; running it earlier would
               // miss styles copied in from the other schemes.
               addStylesheetTheme(casReport, suppliedThemeName);
               
               fixupThreeColorRampCssStyles(casReport);

               addContainerEditorProperties(casReport);

               fixupPromptDefinitions(casReport);

               changeScatterQueries(casReport);

               fixupInteractionElementReferences(casReport);

               fixupAppliedFiltersEntries(casReport);

               fixupMediaTargets(casReport);

               fixupCrosstabSubtotals(casReport);
               
               fixupResultDefinitions(casReport);
               
               fixupSingleSliders(casReport);

               // The gauge converter is bound to casReport at construction and rewrites the gauges
               // it finds in one call.
               final GaugeConverter gaugeConv = new GaugeConverter(casReport);
               gaugeConv.convertAllGauges();
               
               // Measure condition parameters are removed by a helper bound to casReport, in the
               // same way as the gauge conversion above.
               ConditionParameterRemover81to82 cpr = new ConditionParameterRemover81to82(casReport);
               cpr.removeAnyMeasureConditionParameter();
               
               updateDynamicTextBlocks(casReport);
               
               // Runs after addStylesheetTheme, so the other media schemes are already gone and
               // only the surviving scheme and any other stylesheets still in the report are
               // scaled.
               fixupNonGraphFontSizes(casReport);
               
               fixupDataDefinitionAttrs(casReport);
               
               addNavStepsBinnedIfNecessary(casReport);
               
               fixupExternalDataSourceMapping(casReport);

               // record the CDATA block keys that belong to data definitions
               if (reportCaches != null) {
                  for (final String key : reportCaches.keySet()) {
                     if (key.startsWith("vae-context,dd")) {
                        retval.addCdataBlockKey(key);
                     }
                  }
               }
            }
         } catch (Throwable t) {
            // Any Throwable from the conversion steps becomes a localized user error naming the
            // exception class and message; execution then falls through to serialization with
            // whatever casReport holds at that point, which may be only partly fixed up.
            final String msg = MessageUtils.makeMessage(
               L10nMessages.UNEXPECTED_SPECIFIC_EXCEPTION_THROWN_TXT, browserLocale,
               t.getClass().getName().toString(), t.getMessage());
            logger.error(MessageHolder.getLogPrefix() + msg, t);
            MessageHolder.userError(null, msg);
         }

         // Add transform information
         VersionHistoryUtils.addTransform(casReport, "3.2.6", "4.1.0", "3.2.6", "4.1.0",
            "Report to Report Fixup");

         // serialize and validate
         String returnedReportXML = "";

         if (casReport != null) {

            // The fixed-up model is written out, read back for release V75 and written out again;
            // the returned XML is the second serialization, so it holds only what the reader kept
            // when loading the converted text.
            final String newReportXML = convertSASReportToReport(casReport);

            final SASReport newReport = (SASReport)convertReportToSASReport(
               newReportXML, ApplicationReleaseVersion.V75);

            // serialize the re-read report again
            returnedReportXML = convertSASReportToReport(newReport);

            // A null or empty result is treated as a failure even though casReport existed.
            if (returnedReportXML == null || returnedReportXML.equals("")) {
               final String msg = "no converted report XML generated";
               logger.debug(MessageHolder.getLogPrefix() + msg);
               MessageHolder.fail(null, msg);
            } else {
               // verify that we can validate the schema for the user
               if (MessageHolder.getStatus() == "ok") {
                  try {
                     ValidationResult validationResult = null;

                     // The XML is validated from its UTF-8 bytes; any Throwable from encoding or
                     // from validation lands in the catch below and is recorded as an error.
                     final ByteArrayInputStream bois = new ByteArrayInputStream(
                        returnedReportXML.getBytes("UTF-8"));
                     validationResult = ReportXmlUtil.validateXml(bois);

                     ValidationResult.LEVEL level = validationResult.getLevel();
                     // Any level other than SCHEMA_VALID adds one general warning plus one warning
                     // per validation message, each also written to the debug log.
                     if (level != ValidationResult.LEVEL.SCHEMA_VALID) {
                        final String msg = "the converted report does not conform to the "
                           + "BIRD schema, probably because of problems in the "
                           + "original report. This does not necessarily mean "
                           + "that the report will not open or display "
                           + "correctly.";
                        logger.debug(MessageHolder.getLogPrefix() + msg);
                        MessageHolder.warn(null, msg);

                        final List<ValidationMessage> validationMessages = validationResult
                           .getMessages();
                        for (final ValidationMessage validationMsg : validationMessages) {
                           logger.debug(MessageHolder.getLogPrefix() + validationMsg.getMessage());
                           MessageHolder.warn(null, validationMsg.getMessage());
                        }
                     }
                  } catch (Throwable t) {
                     final String msg = "the report XML could not be read as UTF-8";
                     logger.debug(MessageHolder.getLogPrefix() + msg);
                     MessageHolder.error(null, msg);
                  }
               }
            }
         } else {
            // casReport is null here when the version was rejected or the conversion stopped
            // before the round trips produced a model.
            final String msg = "no converted report XML generated";
            logger.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.fail(null, msg);
         }

         // set attributes on reportReference
         retval.setReportXML(returnedReportXML);
         // The wrapper's status and messages are taken from MessageHolder here, replacing the ok
         // set at the start; user-facing messages are gathered with casReport, which may be null.
         retval.setStatus(MessageHolder.getStatus());
         retval.addErrMsgs(MessageHolder.getAllInternalMessages());
         retval.addUserExposedMsgs(MessageHolder.getUserMessages(casReport));

      } catch (Throwable t) {
         // Failures in serialization, validation or message collection end here with status
         // failure and a message carrying the exception class and text; whatever had not yet been
         // copied into the wrapper is left out.
         retval.setStatus("failure");
         final String msg = "unexpected " + t.getClass().getName().toString() + " thrown. " + "Message = \"" + t.getMessage() + "\"";
         logger.debug(msg);
         retval.addErrMsg(msg);
      } finally {
         // Removing the holder on every path, including the early returns, keeps this run's
         // messages out of the next conversion.
         MessageHolder.remove();
      }

      return retval;
   }

   private static String getVersionfromReportXML(final String reportXML) {
      // Finds the SASReport start tag and captures its xmlns value up to and including bird-
      // followed by three single digits, so a value ending in bird-3.2.6 is captured through 3.2.6
      // and anything after is dropped. Without DOTALL the tag name and the xmlns attribute must
      // sit on one line; no match yields null.
      final Pattern pattern = Pattern.compile("<SASReport .*?xmlns=\"(.*?bird-\\d\\.\\d\\.\\d).*?\"");
      return findFirstMatch(pattern, reportXML);
   }


   private static String findFirstMatch(final Pattern pattern, final String reportXML) {
      // Returns the first captured value, or null when findMatches found nothing and returned null
      // instead of an empty list.
      String retval = null;
      final List<String> matches = findMatches(pattern, reportXML);
      if (matches != null && !matches.isEmpty()) {
         retval = matches.get(0);
      }
      return retval;
   }


   private static List<String> findMatches(final Pattern pattern, final String reportXML) {
      // Collects, per match, either the whole match when the pattern has no groups or its captured
      // groups; the list is created lazily, so a pattern with no matches returns null. With the
      // single-group version pattern, each match contributes its group 1.
      List<String> retval = null;
      final Matcher matcher = pattern.matcher(reportXML);
      while (matcher.find()) {
         if (retval == null) {
            retval = new ArrayList<String>();
         }
         final int groupCount = matcher.groupCount();
         if (groupCount == 0) {
            retval.add(matcher.group());
         } else {
            for (int i = 1; i <= groupCount; i++) {
               if (retval == null) {
                  retval = new ArrayList<String>();
               }
               retval.add(matcher.group(i++));
            }
         }
      }

      return retval;
   }


   // collect all data definitions, including nested child data definitions
   private static List<DataDefinition> getAllDataDefinitionList(final SASReport report) {
      // Builds a pre-order list in which each top-level definition precedes its descendants, so a
      // parent P with children C1 and C2 gives P, C1, C2. Expects report.getDataDefinitions() to
      // be set.
      final List<DataDefinition> retval = new ArrayList<DataDefinition>();
      final List<DataDefinition> dataDefinitionList = report.getDataDefinitions().getDataDefinitionList();
      for (final DataDefinition dataDef : dataDefinitionList) {
         retval.add(dataDef); // this is a child or a parent
         if (dataDef instanceof ParentDataDefinition) {
            retval.addAll(getChildDataDefinitions((ParentDataDefinition)dataDef));
         }
      }
      return retval;
   }


   private static List<DataDefinition> getChildDataDefinitions(final ParentDataDefinition parentDataDef) {
      // Recurses into nested ParentDataDefinitions, so grandchildren follow their own parent
      // directly in the result.
      final List<DataDefinition> retval = new ArrayList<DataDefinition>();
      for (final DataDefinition dataDef : parentDataDef.getDataDefinitionList()) {
         retval.add(dataDef); // this is a child or a parent
         if (dataDef instanceof ParentDataDefinition) {
            retval.addAll(getChildDataDefinitions((ParentDataDefinition)dataDef));
         }
      }
      return retval;
   }


   private static void fixupResultDefinitions(final SASReport report) {

      // Sets maxRows limits on the primary result definitions of child data definitions. It first
      // indexes visual elements and prompt definitions by the result names they consume, then, for
      // each primary result, picks a lookup name and an overflow behaviour from the consuming
      // element's kind and, for graphs, from the graph type.
      final List<DataDefinition> parents = report.getDataDefinitions().getDataDefinitionList();
      // Each map is keyed by result definition name, except prompts, which are keyed by the prompt
      // definition they reference; when two elements claim the same name, the later one in the
      // list wins because put overwrites.
      final Map<String, Graph> graphs = new HashMap<String, Graph>();
      Map<String, Prompt> prompts = new HashMap<String, Prompt>();
      final Map<String, PromptDefinition> promptDefs = new HashMap<String, PromptDefinition>();
      final Map<String, KPI> kpis = new HashMap<String, KPI>();
      final Map<String, WebContent> webContents = new HashMap<String, WebContent>();
      Map<String, Crosstab> crosstabs = new HashMap<String, Crosstab>();
      Map<String, Table> tables = new HashMap<String, Table>();
      
      final VisualElements vizElements = report.getVisualElements();
      if (vizElements != null) {
         final List<VisualElement> vizElementList = vizElements.getVisualElementList();
         for (final VisualElement vizElement : vizElementList) {
            if (vizElement instanceof Graph) {
               final Graph graph = (Graph)vizElement;
               final List<String> graphResultNames = graph.getResultDefinitionList();
               for (String id : graphResultNames) {
                  graphs.put(id, graph);
               }
            } else if (vizElement instanceof Prompt) {
               Prompt prompt = (Prompt) vizElement;
               prompts.put(prompt.getDefinitionReference(), prompt);
            } else if (vizElement instanceof KPI) {
               final KPI kpi = (KPI) vizElement;
               final List<String> kpiResultNames = kpi.getResultDefinitionList();
               for (String id : kpiResultNames) {
                  kpis.put(id, kpi);
               }
            } else if (vizElement instanceof WebContent) {
               final WebContent webContent = (WebContent) vizElement;
               // Only web content of type webDataContent is indexed, so other web content never
               // receives maxRows settings.
               if ("webDataContent".equals(webContent.getWebContentType())) {
                  final List<String> webContentResultNames = webContent.getResultDefinitionList();
                  for (String id : webContentResultNames) {
                     webContents.put(id, webContent);
                  }
               }
            } else if (vizElement instanceof Crosstab) {
               final Crosstab crosstab = (Crosstab) vizElement;
               final List<String> crosstabResultNames = crosstab.getResultDefinitionList();
               for (String id : crosstabResultNames) {
                  crosstabs.put(id, crosstab);
               }
            } else if (vizElement instanceof Table) {
               final Table table = (Table) vizElement;
               final List<String> tableResultNames = table.getResultDefinitionList();
               for (String id : tableResultNames) {
                  tables.put(id, table);
               }
            }
         }
      }
      
      // Prompt definitions are indexed by their own result names; the prompt visual is found later
      // by going from the prompt definition's name to the Prompt that references it.
      PromptDefinitions promptDefinitions = report.getPromptDefinitions();
      if (promptDefinitions != null) {
         
         List<PromptDefinition> promptDefList = promptDefinitions.getPromptDefinitionList();
         for (PromptDefinition promptDef : promptDefList) {
            final List<String> promptDefNames = promptDef.getResultDefinitionList();
            for (String id : promptDefNames) {
               promptDefs.put(id,promptDef);
            }
         }
      }

      // Loop through the ResultDefinitions of all child DataDefinitions
      long max = 0;
      String maxLookup = null;
      String maxBehavior = null;
      // Only children of top-level ParentDataDefinitions are examined; a top-level definition that
      // is not a parent, and any deeper nesting, is left untouched.
      for (DataDefinition dd : parents) {
         if (dd instanceof ParentDataDefinition) {
            ParentDataDefinition parent = (ParentDataDefinition) dd;
            List<DataDefinition> children = parent.getDataDefinitionList();
            for (final DataDefinition child : children) {
               final ResultDefinitions resultDefs = child.getResultDefinitions();
               if (resultDefs != null) {
                  for (ResultDefinition resDef : resultDefs.getResultDefinitionList()) {
                     max = 0;
                     maxLookup = null;
                     maxBehavior = null;
                     // See if the result of the result definition is linked to a primary element
                     if (resDef.getPurpose().equals("primary")) {
                        // If it is linked to a primary element, then define the maxRows values
                        // based on the primary element's type
                        String primaryResultName = resDef.getName();
                        String graphType = null;
                        // Lookup order is graph, prompt definition, KPI, web content, crosstab,
                        // table; the first map that holds the result name decides the element
                        // kind. A graph only yields its type here, and the switch below then maps
                        // that type.
                        Graph graph = graphs.get(primaryResultName);
                        if (graph != null) {
                           graphType = graph.getGraphType();
                        } else { // it could also be a promptDef                       
                           PromptDefinition pd = promptDefs.get(primaryResultName);
                           if (pd != null) {
                              // A prompt definition with no Prompt referencing it, or whose visual
                              // is none of the five kinds tested, leaves all three values unset,
                              // so its result definition is not changed.
                              Prompt p = prompts.get(pd.getName());
                              if (p != null) {
                                 PromptVisualEntryInterface promptVisual = p.getPromptVisual();
                                 if (promptVisual instanceof ComboBox) {
                                    maxLookup = "dropdown";
                                    maxBehavior = "truncate";
                                 } else if (promptVisual instanceof LinkBar) {
                                    maxLookup = "buttonBar";
                                    maxBehavior = "truncate";
                                 } else if (promptVisual instanceof TextField) {
                                    maxLookup = "textInput";
                                    maxBehavior = "truncate";
                                 } else if (promptVisual instanceof CheckBoxList) {
                                    maxLookup = "list";
                                    maxBehavior = "truncate";
                                 } else if (promptVisual instanceof RadioBoxList) {
                                    maxLookup = "list";
                                    maxBehavior = "truncate";
                                 }
                              }
                           } else {
                              //else, the result is neither a prompt nor a graph...maybe its for a kpi
                              KPI kpi = kpis.get(primaryResultName);
                              if (kpi != null) {
                                 maxLookup = "kpi";
                                 maxBehavior = "truncate";
                              } else {
                                 //else, the result is not a kpi, maybe its for webcontent...
                                 WebContent webContent = webContents.get(primaryResultName);
                                 if (webContent != null) {
                                    maxLookup = "customContent";
                                    maxBehavior = "truncate";
                                 } else {
                                    //else not a webcontent, maybe its something that was in the visualElements list
                                    Crosstab crosstab = crosstabs.get(primaryResultName);
                                    // Crosstabs are the only non-graph element that gets noData
                                    // instead of truncate as the overflow behaviour.
                                    if (crosstab != null) {
                                       maxLookup = "crosstab";
                                       maxBehavior = "noData";
                                    } else {
                                       //else, not a crosstab, maybe its for a table
                                       Table table = tables.get(primaryResultName);
                                       if (table != null) {
                                          maxLookup = "listTable";
                                          maxBehavior = "truncate";
                                       }
                                    }
                                 }
                              }
                           }
                        }

                        // The switch only runs when a graph was found, because the graph branch
                        // sets graphType but never maxLookup; an unknown graph type leaves all
                        // three values unset.
                        if (maxLookup == null && graphType != null) {
                           switch (graphType) {
                              case "bar":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "truncate";
                                 break;
                              case "boxPlot":
                              case "heatBox":
                                 maxLookup = "heatbox";
                                 maxBehavior = "noData";
                                 break;
                              case "bubble":
                                 maxLookup = "bubble";
                                 maxBehavior = "noData";
                                 break;
                              case "bubbleChange":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "butterfly":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "comparativeTimeSeries":
                                 // Several types also set an explicit row count: 50000 for
                                 // comparativeTimeSeries, custom, the two stock types and
                                 // forecast, 25000 for network and 2001 for the three residual
                                 // plots; network and the residual plots choose no lookup name.
                                 max = 50000;
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "custom":
                                 max = 50000;
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "dot":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "dualAxisBar":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "dualAxisBarLine":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "dualAxisLine":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "dualAxisTimeSeries":
                                 maxLookup = "dualAxisTimeSeries";
                                 maxBehavior = "noData";
                                 break;
                              case "geo":
                                 // Geo graphs are mapped by subtype; a null or unrecognised
                                 // subtype leaves everything unset. graph is not null here because
                                 // graphType is only ever set from it.
                                 String graphSubType = graph.getGraphSubType();
                                 if (graphSubType != null) {
                                    switch (graphSubType) {
                                       case "geoBubble":
                                          maxLookup = "geoBubble";
                                          maxBehavior = "truncate";
                                          break;
                                       case "geoHeatmap":
                                          maxLookup = "geoHeatmap";
                                          maxBehavior = "truncate";
                                          break;
                                       case "geoRegion":
                                          maxLookup = "geoRegion";
                                          maxBehavior = "truncate";
                                          break;
                                       case "geoScatter":
                                          maxLookup = "geoScatter";
                                          maxBehavior = "truncate";
                                          break;
                                    }
                                 }
                                 break;
                              case "glmResidual":
                                 // Residual plots get a fixed 2001 rows with truncate and no
                                 // lookup name; the apply step below still writes maxRows and
                                 // behaviour for them.
                                 max = 2001;
                                 maxBehavior = "truncate";
                                 break;
                              case "heatMap":
                                 maxLookup = "heatmap";
                                 maxBehavior = "noData";
                                 break;
                              case "line":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "truncate";
                                 break;
                              case "linearResidual":
                                 max = 2001;
                                 maxBehavior = "truncate";
                                 break;
                              case "logisticResidual":
                                 max = 2001;
                                 maxBehavior = "truncate";
                                 break;
                              case "needle":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "network":
                                 // Network graphs are limited by row count alone, 25000 with
                                 // noData, and have no lookup name.
                                 max = 25000;
                                 maxBehavior = "noData";
                                 break;
                              case "numericSeries":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "pie":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "scatter":
                                 maxLookup = "scatter";
                                 maxBehavior = "noData";
                                 break;
                              case "schedule":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "step":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "stockHighLow":
                                 max = 50000;
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "stockVolumeVolatility":
                                 max = 50000;
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "targetedBar":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "truncate";
                                 break;
                              case "timeSeries":
                                 maxLookup = "timeSeries";
                                 maxBehavior = "noData";
                                 break;
                              case "treeMap":
                                 maxLookup = "treeMap";
                                 maxBehavior = "truncate";
                                 break;
                              case "vector":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "waterfall":
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                              case "wordCloud":
                                 maxLookup = "wordCloud";
                                 maxBehavior = "truncate";
                                 break;
                              case "forecast":
                                 max = 50000;
                                 maxLookup = "graphDefault";
                                 maxBehavior = "noData";
                                 break;
                           }
                        }

                        // Now that we know the expected maxRows and behavior for the primary data item, go apply it
                        if (max != 0) {
                           resDef.setMaxRows(max);
                           if (maxLookup != null) {
                              resDef.setMaxRowsLookup(maxLookup);
                           }
                           resDef.setMaxRowsBehavior(maxBehavior);
                        } else if (maxLookup != null) {
                           resDef.setMaxRowsLookup(maxLookup);
                           resDef.setMaxRowsBehavior(maxBehavior);
                        }
                     }
                  }
               }
            }
         }
      }
   }


   private static void fixupRankItems(final SASReport report) {
      // Walks the rank items of top-level ParentDataDefinitions only; items without a type default
      // to count, and parent rank items are then handed to the group-by repair.
      final List<DataDefinition> dataDefs = report.getDataDefinitions().getDataDefinitionList();

      for (final DataDefinition dataDef : dataDefs) {
         if (dataDef instanceof ParentDataDefinition) {
            final ParentDataDefinition parentDataDef = (ParentDataDefinition)dataDef;
            final ParentRankItems rankItems = parentDataDef.getRankItems();
            if (rankItems != null) {
               for (final ParentRankItemsChildInterface rankItemChildInterface : rankItems.getList()) {
                  if (rankItemChildInterface instanceof RankItem) {
                     final RankItem rankItem = (RankItem)rankItemChildInterface;
                     // The type default is set before the group-by repair, so a repaired item also
                     // ends up with a type.
                     if (rankItem.getType() == null) {
                        rankItem.setType("count");
                     }
                     if (rankItem instanceof ParentRankItem) {
                        fixupRankItemWithBadGroupBy(parentDataDef, (ParentRankItem)rankItem);
                     }
                  }
               }
            }
         }
      }
   }


   // move the settings of a single rank level onto the rank item and repair its group by
   private static void fixupRankItemWithBadGroupBy(final ParentDataDefinition parentDataDef, final ParentRankItem rankItem) {
      final List<RankLevel> rankLevels = rankItem.getRankLevelList();
      // Acts only on the exact shape of one rank level and one group-by reference; any other count
      // leaves the rank item alone.
      if (rankLevels != null && rankLevels.size() == 1) {
         final List<AbstractRankItem.GroupByReference> groupByRefs = rankItem.getGroupByReferenceList();
         if (groupByRefs != null && groupByRefs.size() == 1) {
            final String orgGroupByName = groupByRefs.get(0).getGroupByName();

            final BusinessItems bizItems = parentDataDef.getBusinessItems();
            if (bizItems != null) {
               final List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
               RelationalDataItem foundBizItem = null;
               // The existing group-by must name a RelationalDataItem among the parent's business
               // items; if none matches, nothing changes, not even the rank level.
               for (final BusinessItemsContentInterface bizItem : bizItemsList) {
                  if (bizItem instanceof RelationalDataItem && orgGroupByName.equals(((RelationalDataItem)bizItem).getName())) {
                     foundBizItem = (RelationalDataItem)bizItem;
                     break;
                  }
               }

               // if we found a valid business item, do the following, otherwise ignore
               if (foundBizItem != null) {
                  // set ParentRankItem@n, ParentRankItem@includeTies, ParentRankItem@includeMissing,
                  // ParentRankItem@subset, ParentRankItem@other set values on the parent
                  final RankLevel rankLevel = rankLevels.get(0);
                  // n, ties, missing and subset are copied as they are, while other is only
                  // switched on and never off, so an item already marked other keeps it.
                  rankItem.setN(rankLevel.getN());
                  rankItem.setIncludeTies(rankLevel.isIncludeTies());
                  rankItem.setIncludeMissing((rankLevel.isIncludeMissing()));
                  rankItem.setSubset(rankLevel.getSubset());

                  if (rankLevel.isOther()) {
                     rankItem.setOther(true);
                  }

                  // get the real group by, and delete the rank level
                  final String realGroupByBase = rankLevel.getUniqueLevelName();
                  rankLevels.remove(rankLevel);

                  // Reuses an existing business item with that base if there is one and otherwise
                  // adds a new one, so repeated repairs on the same base share one item.
                  final RelationalDataItem realGroupBy = findOrCreateRelationalDataItemWithBase(
                     bizItems, realGroupByBase);

                  // change the group-by reference to the real group by
                  groupByRefs.clear();
                  final AbstractRankItem.GroupByReference groupbyRef
                     = new AbstractRankItem.GroupByReference(realGroupBy, realGroupBy.getName());
                  groupByRefs.add(groupbyRef);

                  // remove the business item which had the orgGroupByName if the serialized
                  // parent data definition references that name only once
                  final RelationalDataItem orgGroupBy = findRelationalDataItem(bizItems, orgGroupByName);
                  if (orgGroupBy != null) {
                     final String parentDataDefXML = convertSASReportToReport(parentDataDef);
                     final int numMatches = StringUtils.countMatches(parentDataDefXML,
                        "\"" + orgGroupByName + "\"");
                     if (numMatches == 1) {
                        bizItemsList.remove(orgGroupBy);
                     }
                  }
               }
            }
         }
      }
   }


   private static RelationalDataItem findRelationalDataItem(final BusinessItems bizItems, final String name) {
      // Returns the first RelationalDataItem with the given name, or null; business items of other
      // kinds are skipped.
      RelationalDataItem retval = null;

      final List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
      for (final BusinessItemsContentInterface bizItem : bizItemsList) {
         if (bizItem instanceof RelationalDataItem && name.equals(((RelationalDataItem)bizItem).getName())) {
            retval = (RelationalDataItem)bizItem;
            break;
         }
      }

      return retval;
   }


   private static RelationalDataItem findOrCreateRelationalDataItemWithBase(final BusinessItems bizItems, final String baseName) {
      // Matches on base rather than name. When none exists, a new item gets the base and a name
      // made of "bi" plus the next unique index that BirdIdGenerator computes for the whole
      // report, and it is appended to the business items.
      RelationalDataItem retval = null;

      final List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
      for (final BusinessItemsContentInterface bizItem : bizItemsList) {
         if (bizItem instanceof RelationalDataItem && baseName.equals(((RelationalDataItem)bizItem).getBase())) {
            retval = (RelationalDataItem)bizItem;
            break;
         }
      }

      if (retval == null) {
         final BirdIdGenerator birdIdGenerator = new BirdIdGenerator(bizItems.getSASReport());
         retval = new RelationalDataItem();
         retval.setBase(baseName);

         retval.setName(
            ("bi" + birdIdGenerator.getNextUniqueNameIndex()));

         bizItems.add(retval);
      }

      return retval;
   }

   // move navigation steps from the child queries up to their parent data definition

   private static void fixupNavigationSteps(final SASReport report) {
      final List<DataDefinition> dataDefs = report.getDataDefinitions().getDataDefinitionList();

      for (final DataDefinition dataDef : dataDefs) {
         if (dataDef instanceof ParentDataDefinition) {
            ParentDataDefinition parentDataDef = (ParentDataDefinition) dataDef;
            fixupNavigationStepsInParentDataDef(parentDataDef);
         }
      }
   }


   /**
    * Searches children in order and moves only the first NavigationSteps found; within each child,
    * relational queries are checked before multidimensional ones. The steps replace any the parent
    * had, and steps on later queries stay where they are.
    */
   private static void fixupNavigationStepsInParentDataDef(final ParentDataDefinition parentDataDef) {

      boolean found = false;
      List<DataDefinition> childDataDefs = parentDataDef.getDataDefinitionList();
      if (childDataDefs != null) {
         for (final DataDefinition childDataDef : childDataDefs) {
            if (found) {
               break;
            }
            List<RelationalQuery> relationalQueries = childDataDef.getRelationalQueryList();
            if (relationalQueries != null) {
               for (RelationalQuery relationalQuery : relationalQueries) {
                  NavigationSteps navSteps = relationalQuery.getNavigationSteps();
                  if (navSteps != null) {
                     // Clearing the query's steps before setting them on the parent keeps the same
                     // NavigationSteps in one place only.
                     relationalQuery.setNavigationSteps(null);
                     parentDataDef.setNavigationSteps(navSteps);
                     // The flag stops the multidimensional search for this child and, through the
                     // check at the top of the loop, every later child too.
                     found = true;
                     break;
                  }
               }
            }
            if (!found) {
               List<MultidimensionalQuery> mdQueries = childDataDef.getMultidimensionalQueryList();
               if (mdQueries != null) {
                  for (MultidimensionalQuery mdQuery : mdQueries) {
                     NavigationSteps navSteps = mdQuery.getNavigationSteps();
                     if (navSteps != null) {
                        mdQuery.setNavigationSteps(null);
                        parentDataDef.setNavigationSteps(navSteps);
                        found = true;
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Sets the theme of the first stylesheet resource from its packed theme name: the standard
    * SAS_Report_ themes get their short names, Custom_Report_ themes keep their names, and any
    * other name falls back to the supplied theme name or "marine". Afterwards the styles of all
    * media schemes are merged and only the first media scheme is kept.
    *
    * @param report
    *           report to update
    *
    * @param suppliedThemeName
    *           theme to use when the packed theme name is not recognized
    */
   
   private static void addStylesheetTheme(final SASReport report, final String suppliedThemeName) {
      final String SAS_PREFIX = "SAS_Report_";
      final String CUSTOM_PREFIX = "Custom_Report_";

      // The first media scheme is fetched before the schemes are replaced, and it is the only one
      // kept at the end.
      final MediaScheme firstMediaScheme = report.getMediaScheme(0);

      BaseStylesheetResource firstStyleSheetResource = ThemeNameExtractor.getFirstStyleSheetResource(report);

      if (firstStyleSheetResource != null) {
         final String themeName = ThemeNameExtractor.getThemeName(report);
         switch (themeName) {
            case SAS_PREFIX + "Dove":
               firstStyleSheetResource.setTheme("light");
               break;
            case SAS_PREFIX + "Raven":
               firstStyleSheetResource.setTheme("dark");
               break;
            case SAS_PREFIX + "HighContrast":
               firstStyleSheetResource.setTheme("highcontrast");
               break;
            case SAS_PREFIX + "Snow":
               firstStyleSheetResource.setTheme("snow");
               break;
            default:
               if (themeName.startsWith(SAS_PREFIX)) {
                  // Any other SAS_Report_ name keeps the text after the prefix in lower case, so
                  // SAS_Report_Ocean becomes ocean.
                  firstStyleSheetResource.setTheme(themeName.substring(SAS_PREFIX.length()).toLowerCase());
               } else if (themeName.startsWith(CUSTOM_PREFIX)) {
                  firstStyleSheetResource.setTheme(themeName);
               } else if (suppliedThemeName != null && !suppliedThemeName.isEmpty()) {
                  firstStyleSheetResource.setTheme(suppliedThemeName);
               } else {
                  firstStyleSheetResource.setTheme("marine"); // default if all else fails
               }
               break;
         }         
         // The file reference is cleared once the theme is set, so the resource is described by
         // its theme alone.
         firstStyleSheetResource.setFile(null);
      }

      // copy all stylesheet entries from all media schemes into the first stylesheet.
      Stylesheet firstStylesheet = firstMediaScheme.getStylesheet();
      // A first media scheme without a stylesheet gets an empty one, so the styles from the other
      // schemes still have somewhere to go.
      if (firstStylesheet == null) {
         firstStylesheet = new Stylesheet();
         firstMediaScheme.setStylesheet(firstStylesheet);
      }
      final List<MediaScheme> mediaSchemeList = report.getMediaSchemes().getMediaSchemeList();
      // Starts at index 1 because the first scheme is the target; a style that a stylesheet lists
      // by name but cannot return is skipped.
      for (int i = 1; i < mediaSchemeList.size(); i++) {
         final MediaScheme mediaScheme = mediaSchemeList.get(i);
         final Stylesheet stylesheet = mediaScheme.getStylesheet();
         if (stylesheet != null) {
            final List<String> styleNames = stylesheet.getStyleNames();
            for (final String styleName : styleNames) {
               final Style style = stylesheet.getStyle(styleName);
               if (style != null) {
                  firstStylesheet.addStyle(style);
               }
            }
         }
      }

      // delete other mediaSchemes
      final MediaSchemes mediaSchemes = new MediaSchemes();
      mediaSchemes.add(firstMediaScheme);
      report.setMediaSchemes(mediaSchemes);
   }


   private static void addContainerEditorProperties(final SASReport report) {
      // Labels or marks plain visual containers that have no label attribute; process, composite
      // and prompt containers are excluded. Precision containers are numbered in visual element
      // order with one counter for the whole report, so two unlabelled ones become Precision
      // Container 1 and Precision Container 2; other containers get a visualType editor property
      // instead.
      int seqNum = 1;
      final VisualElements vizElements = report.getVisualElements();
      if (vizElements != null) {
         final List<VisualElement> vizElementList = vizElements.getVisualElementList();
         for (final VisualElement vizElement : vizElementList) {
            if (vizElement instanceof VisualContainer &&
               !(vizElement instanceof SASProcessContainer) &&
               !(vizElement instanceof CompositeContainer) && 
               !(vizElement instanceof VisualPromptContainer)) 
            {
               final VisualContainer vizContainer = (VisualContainer)vizElement;
               if (vizContainer.getLabelAttribute() == null) {
                  if (isPrecisionVisualContainer(vizContainer)) {
                     vizContainer.setLabel("Precision Container " + seqNum++);
                  } else {
                     addVizContainerEditorProperty(vizContainer, "visualType", "LAYOUT_CONTAINER");
                  }
               }
            }
         }
      }
   }


   private static boolean isPrecisionVisualContainer(final VisualContainer vizContainer) {
      // True if any isPrecision property holds the string true; later properties cannot turn a
      // match back to false.
      boolean retval = false;
      final EditorProperties editorProps = vizContainer.getEditorProperties();
      if (editorProps != null) {
         for (final EditorProperty editorProp : editorProps.getEditorPropertyList()) {
            if ("isPrecision".equals(editorProp.getPropertyKey())) {
               if ("true".equals(editorProp.getValue())) {
                  retval = true;
               }
            }
         }
      }
      return retval;
   }


   private static void addVizContainerEditorProperty(final VisualContainer vizContainer, final String propName, final String propVal) {
      // Creates the editor property list when it is missing and appends the new key and value;
      // existing properties with the same key are not looked for, so a second call adds a second
      // entry.
      EditorProperties editorProps = vizContainer.getEditorProperties();

      if (editorProps == null) {
         editorProps = new EditorProperties();
         vizContainer.setEditorProperties(editorProps);
      }

      final EditorProperty prop = new EditorProperty();
      prop.setPropertyKey(propName);
      prop.setValue(propVal);
      editorProps.add(prop);
   }


   @SuppressWarnings("unused")
   private static Container findViewContainerforReference(
      final SASReport report,
      String vizContainerName) {

      Container retval = null;

      final View view = report.getView();
      if (view != null) {
         final Header viewHeader = view.getHeader();
         if (viewHeader != null) {
            final List<MediaContainer> mediaContainers = viewHeader.getMediaContainerList();
            final Container foundContainer = findContainer(report, mediaContainers, vizContainerName);
            if (foundContainer != null) {
               retval = foundContainer;
            }
         }

         if (retval == null) {
            final List<Section> sections = view.getSections();
            for (final Section section : sections) {
               final Header header = section.getHeader();
               if (header != null) {
                  final List<MediaContainer> mediaContainers = header.getMediaContainerList();
                  final Container foundContainer = findContainer(report, mediaContainers, vizContainerName);
                  if (foundContainer != null) {
                     retval = foundContainer;
                     break;
                  }
               }

               final Body body = section.getBody();
               if (body != null) {
                  final List<MediaContainer> mediaContainers = body.getMediaContainerList();
                  final Container foundContainer = findContainer(report, mediaContainers, vizContainerName);
                  if (foundContainer != null) {
                     retval = foundContainer;
                     break;
                  }
               }
            }
         }
      }

      return retval;
   }


   private static Container findContainer(
                                          final SASReport report, final List<MediaContainer> mediaContainers,
                                          final String vizContainerName) {
      // Searches each media container's visuals for nested Containers and returns the first match
      // found depth-first; visuals that are not Containers are skipped, and the media containers
      // themselves are not compared with the name.
      Container retval = null;

      for (final MediaContainer mediaContainer : mediaContainers) {
         final List<ContainedElement> visualsInContainer = ReportBll.getVisualsInContainer(report, mediaContainer);
         for (final ContainedElement visual : visualsInContainer) {
            if (visual instanceof Container) {
               final Container foundContainer = findContainer(report, (Container)visual, vizContainerName);
               if (foundContainer != null) {
                  retval = foundContainer;
                  return retval;
               }
            }
         }
      }

      return retval;
   }


   private static Container findContainer(final SASReport report, final Container container, final String vizContainerName) {
      // Matches on the container's reference; if it differs, recurses into the containers it holds
      // and returns the first match, or null when none matches.
      Container retval = null;

      if (container.getReference().equals(vizContainerName)) {
         retval = container;
      } else {
         final List<ContainedElement> visualsInContainer = ReportBll.getVisualsInContainer(report, container);
         for (final ContainedElement visual : visualsInContainer) {
            if (visual instanceof Container) {
               final Container foundContainer = findContainer(report, (Container)visual, vizContainerName);
               if (foundContainer != null) {
                  retval = foundContainer;
                  break;
               }
            }
         }
      }
      return retval;
   }


   private static void fixupPromptDefinitions(final SASReport report) {
      // For each prompt definition, fills a missing measureVariable from the frequency item of its
      // data definition, replaces currency formats with locale-updated ones, and then cleans up
      // the default values.
      final PromptDefinitions promptDefs = report.getPromptDefinitions();
      if (promptDefs != null) {
         final List<PromptDefinition> promptDefList = promptDefs.getPromptDefinitionList();
         for (PromptDefinition promptDef : promptDefList) {
            // if measureVariable is missing, locate the frequency item of the prompt definition's
            // data definition and assign it to the measureVariable attribute.
            final String measureVariable = promptDef.getMeasureVariable();
            if (measureVariable == null) {
               String measureVariableBirdId;
               // The data definition is looked up by name among top-level data definitions only; a
               // prompt definition without a data reference is skipped silently, while one whose
               // reference matches nothing is reported as an error against that prompt definition.
               final String promptDefDataDefBirdId = promptDef.getData();
               if (promptDefDataDefBirdId != null) {
                  DataDefinition promptDefDataDef = null;
                  final DataDefinitions dataDefs = report.getDataDefinitions();
                  if (dataDefs != null) {
                     final List<DataDefinition> dataDefList = dataDefs.getDataDefinitionList();
                     for (final DataDefinition dataDef : dataDefList) {
                        if (promptDefDataDefBirdId.equals(dataDef.getName())) {
                           promptDefDataDef = dataDef;
                           break;
                        }
                     }
                     if (promptDefDataDef != null) {
                        // If no frequency item is found, measureVariable simply stays unset and no
                        // message is recorded.
                        measureVariableBirdId = findReferencedFrequencyBirdId(report, promptDefDataDef);
                        if (measureVariableBirdId != null) {
                           promptDef.setMeasureVariable(measureVariableBirdId);
                        }
                     } else {
                        final String msg = "unable to find associated DataDefinition for "
                           + "PromptDefinition \"" + promptDef.getName() + "\"";
                        logger.debug(MessageHolder.getLogPrefix() + msg);
                        MessageHolder.error(null, msg, promptDef);
                     }
                  }
               }
            }

            final String format = promptDef.getFormat();
            if (format != null) {
               // The prefix test ignores case, so a format such as currency12.2 is replaced just
               // like CURRENCY12.2; other formats are left alone.
               if (format.toUpperCase().startsWith("CURRENCY")) {
                  String replacementFormat = null;
                  replacementFormat = PQIConversionHelper.updateCurrencyFormatByLocale(format);
                  promptDef.setFormat(replacementFormat);
               }
            }

            fixupPromptDefDefaultValues(report, promptDef);
         }
      }
   }


   private static void fixupPromptDefDefaultValues(final SASReport report, final PromptDefinition promptDef) {
      // fix up invalid default values
      final DefaultValue defVal = promptDef.getDefaultValue();
      if (defVal != null) {
         DefaultValuePromptInterface value = defVal.getValue();
         if (value == null) {
            promptDef.setDefaultValue(null);
         } else if (value instanceof DefaultValueDateValue) {
            final DefaultValueDateValue dateValue = (DefaultValueDateValue)value;
            final Double doubleVal = dateValue.getValueAsDouble();
            if (doubleVal != null && doubleVal.isNaN()) {
               dateValue.setValue(null);
            }
         } else {
            if (value instanceof DefaultValueCollection) {
               final DefaultValueCollection collection = (DefaultValueCollection)value;
               final List<DefaultValueCollectionMemberInterface> members = collection.getMemberList();
               // Collection members are rebuilt into a new list, dropping those that
               // fixupDefaultValue turns into null; members "A", "" and " " become "A" followed by
               // a MissingValue holding a space.
               final List<DefaultValueCollectionMemberInterface> newMembers = new ArrayList<DefaultValueCollectionMemberInterface>();
               for (final DefaultValueCollectionMemberInterface member : members) {
                  final DefaultValueCollectionMemberInterface newMember = (DefaultValueCollectionMemberInterface)fixupDefaultValue(member);
                  if (newMember != null) {
                     newMembers.add(newMember);
                  }
               }
               collection.setMemberList(newMembers);
            } else {
               defVal.setValue((DefaultValuePromptInterface)fixupDefaultValue(value));
               // value is re-read so the check below sees the replacement; for a collection it
               // still refers to the collection itself.
               value = defVal.getValue();
            }
            if (value == null) {
               promptDef.setDefaultValue(null);
            } else {
               if (value instanceof DefaultValueCollection) {
                  final DefaultValueCollection collection = (DefaultValueCollection)value;
                  final List<DefaultValueCollectionMemberInterface> members
                     = collection.getMemberList();
                  // A collection left with no members removes the whole default value, the same as
                  // a single value that became null.
                  if (members.isEmpty()) {
                     promptDef.setDefaultValue(null);
                  }
               }
            }
         }
      }
   }


   private static ReportElementInterface fixupDefaultValue(final ReportElementInterface value) {
      // Maps one default value: a null or empty StringValue becomes null so the caller drops it, a
      // single-space StringValue becomes a MissingValue holding a space, any MissingValue is
      // replaced by a new one holding a period, and every other kind is returned unchanged.
      ReportElementInterface retval = value;
      if (value instanceof StringValue) {
         final StringValue stringValue = (StringValue)value;
         if (stringValue.getValue() == null || stringValue.getValue().isEmpty()) {
            retval = null;
         } else {
            if (stringValue.getValue().equals(" ")) {
               final MissingValue missingValue = new MissingValue();
               missingValue.setValue(" ");
               retval = missingValue;
            }
         }
      } else {
         if (value instanceof MissingValue) {
            final MissingValue missingValue = new MissingValue();
            missingValue.setValue(".");
            retval = missingValue;
         }
      }
      return retval;
   }


   private static String findReferencedFrequencyBirdId(final SASReport report, final DataDefinition dataDef) {
      // Finds the query data item a data definition uses for frequency: it records the names of
      // the data source's predefined totalCount and totalCountPercent items that have no total,
      // then returns the name of the first query data item based on either one, or null.
      String retval = null;
      final String dataSourceBirdId = dataDef.getDataSourceReference();
      if (dataSourceBirdId != null) {
         final Map<String, String> predefItemBirdIdMap = new HashMap<String, String>();

         final DataSource dataSource = PQIConversionHelper.getDataSourceWithId(report, dataSourceBirdId);
         if (dataSource != null) {
            final BusinessItemFolder bizItemFolder = dataSource.getBusinessItemFolder();
            final List<BusinessItemFolderContentInterface> bizItemList
               = bizItemFolder.getBusinessItemFolderContentList();
            if (bizItemList != null) {
               for (final BusinessItemFolderContentInterface bizItem : bizItemList) {
                  if (bizItem instanceof SourcePredefinedDataItem) {
                     final SourcePredefinedDataItem predefItem = (SourcePredefinedDataItem)bizItem;
                     final String calculation = predefItem.getCalculation();
                     final String total = predefItem.getTotal();
                     // Predefined items with a total set are ignored; if several qualify for the
                     // same calculation, the last one listed is kept because put overwrites.
                     if (total == null) {
                        if (calculation.equals("totalCount")) {
                           predefItemBirdIdMap.put("totalCount", predefItem.getName());
                        } else if (calculation.equals("totalCountPercent")) {
                           predefItemBirdIdMap.put("totalCountPercent", predefItem.getName());
                        }
                     }
                  }
               }
            }
         }

         final BusinessItems bizItems = dataDef.getBusinessItems();
         if (bizItems != null) {
            final List<BusinessItemsContentInterface> bizItemList = bizItems.getBusinessItemsContentList();
            for (final BusinessItemsContentInterface bizItem : bizItemList) {
               if (bizItem instanceof QueryDataItem) {
                  final QueryDataItem queryDataItem = (QueryDataItem)bizItem;
                  final String baseBirdId = queryDataItem.getBase();
                  // the first item based on either frequency item wins
                  if (baseBirdId != null && baseBirdId.equals(predefItemBirdIdMap.get("totalCountPercent"))) {
                     retval = queryDataItem.getName();
                     break;
                  } else if (baseBirdId != null && baseBirdId.equals(predefItemBirdIdMap.get("totalCount"))) {
                     retval = queryDataItem.getName();
                     break;
                  }
               }
            }
         }
      }

      return retval;
   }


   private static void changeScatterQueries(final SASReport report) {
      // Only scatter graphs bound to a ParentDataDefinition are passed to ScatterQueryFixer; other
      // graph types and non-parent data definitions are untouched.
      final VisualElements vizElements = report.getVisualElements();
      if (vizElements != null) {
         final List<VisualElement> vizElementList
            = vizElements.getVisualElementList();
         for (final VisualElement vizElement : vizElementList) {
            if (vizElement instanceof Graph) {
               final Graph graph = (Graph)vizElement;
               final String graphType = graph.getGraphType();
               if (graphType != null) {
                  if (graphType.equals("scatter")) {
                     final DataDefinition dataDef = graph.getDataDefinition();
                     if (dataDef instanceof ParentDataDefinition) {
                        final ScatterQueryFixer scatterQueryFixer
                           = new ScatterQueryFixer((ParentDataDefinition)dataDef);
                        scatterQueryFixer.fixupScatterQuery();
                     }
                  }
               }
            }
         }
      }
   }


   private static int convertVersionToNumber(final String xmlns) {
      // Turns a namespace ending in bird-major.minor.patch into major times 100 plus minor times
      // 10 plus patch, so bird-3.2.6 gives 326 and bird-3.3.2 gives 332. A namespace that does not
      // match the full pattern keeps 999999, which is above MAX_SUPPORTED_REPORT_VERSION and so
      // counts as unsupported.
      int retval = 999999;

      final Pattern p = Pattern.compile("http://www.ralnoro.com/sasreportmodel/bird-(\\d+?).(\\d+?).(\\d+?).*");
      final Matcher m = p.matcher(xmlns);
      if (m.matches() && (m.groupCount() == 3)) {
         retval = Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2)) * 10 + Integer.parseInt(m.group(3));
      }

      return retval;
   }


   private static void fixupInteractionElementReferences(SASReport report) {
      // For every InteractionElementReference with purpose source that has a variable and points
      // at a Prompt, the variable is replaced by the prompt definition's minVariable when one is
      // set; an IOException from setVariable is recorded as an error and the reference keeps its
      // old variable.
      List<ReportElement> iers = ReportElementVisitorUtils.getElementsByType(report, InteractionElementReference.class);

      if (iers != null) {
         for (ReportElement ier : iers) {
            InteractionElementReference elementRef = (InteractionElementReference) ier;
            if ("source".equals(elementRef.getPurpose())) {
               AbstractVariableReferenceElement.VariableName ierVariable = elementRef.getVariable();
               if (ierVariable != null) {
                  VisualElement visElem = elementRef.getElementObject();
                  if (visElem instanceof Prompt) {
                     Prompt prompt = (Prompt) visElem;
                     if (prompt != null) {
                        PromptDefinition promptDef = prompt.getDefinitionObject();
                        if (promptDef != null) {
                           String minVariable = promptDef.getMinVariable();
                           if (minVariable != null) {
                              try {
                                 elementRef.setVariable(minVariable);
                              } catch (IOException e) {
                                 final String msg = "unable to change variable attribute for "
                                    + "InteractionElementReference " + elementRef.getElementName();

                                 logger.debug(MessageHolder.getLogPrefix() + msg);
                                 MessageHolder.error(null, msg);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }


   private static void fixupAppliedFiltersEntries(SASReport report) {
      // Makes sure each RelationalFilterItem whose grandparent is a ParentDataDefinition is
      // referenced by a business item in that parent's applied filters, searching detail filters
      // first and aggregate filters second.
      List<ReportElement> relFilterItems = ReportElementVisitorUtils.getElementsByType(report, RelationalFilterItem.class);

      if (relFilterItems != null) {
         for (ReportElement relFilterItem : relFilterItems) {
            String relFilterItemName = ((RelationalFilterItem) relFilterItem).getName();
            ReportElement grandParent = relFilterItem.getParent().getParent();
            if (grandParent instanceof ParentDataDefinition) {
               ParentDataDefinition parentDataDef = (ParentDataDefinition) grandParent;
               AppliedFilters appliedFilters = parentDataDef.getAppliedFilters();

               // Missing containers are created on demand: AppliedFilters if absent, and
               // DetailFilters when neither filter list exists, so there is always a list to add
               // to.
               if (appliedFilters == null) {
                  appliedFilters = new AppliedFilters();
                  parentDataDef.setAppliedFilters(appliedFilters);
               }

               DetailFilters detailFilters = appliedFilters.getDetailFilters();
               AggregateFilters aggregateFilters = appliedFilters.getAggregateFilters();
               if (detailFilters == null && aggregateFilters == null) {
                  detailFilters = new DetailFilters();
                  appliedFilters.setDetailFilters(detailFilters);
               }

               boolean found = false;
               List<BusinessItem> bizItems = null;
               if (detailFilters != null) {
                  bizItems = detailFilters.getBusinessItemList();
                  for (BusinessItem bizItem : bizItems) {
                     if (relFilterItemName.equals(bizItem.getReference())) {
                        found = true;
                        break;
                     }
                  }
               }

               if (!found) {
                  if (aggregateFilters != null) {
                     bizItems = aggregateFilters.getBusinessItemList();
                     for (BusinessItem bizItem : bizItems) {
                        if (relFilterItemName.equals(bizItem.getReference())) {
                           found = true;
                           break;
                        }
                     }
                  }
               }

               // An unreferenced name gets a new BusinessItem, placed in detail filters when they
               // exist and otherwise in aggregate filters; a filter item named bi5 with only
               // aggregate filters present and no match adds a reference to bi5 there.
               if (!found) {
                  BusinessItem newBizItem = new BusinessItem();
                  newBizItem.setReference(relFilterItemName);
                  if (detailFilters != null) {
                     detailFilters.add(newBizItem);
                  } else if (aggregateFilters != null) {
                     aggregateFilters.add(newBizItem);
                  }
               }
            }
         }
      }

   }


   private static void fixupMediaTargets(SASReport report) {
      // Clears the definition on every MediaTarget anywhere in the report; the targets themselves
      // stay in place.
      List<ReportElement> mediaTargets = ReportElementVisitorUtils.getElementsByType(report, MediaTarget.class);

      if (mediaTargets != null) {
         for (ReportElement mediaTarget : mediaTargets) {
            ((MediaTarget) mediaTarget).setDefinition(null);
         }
      }

   }


   private static void fixupCrosstabSubtotals(SASReport report) {
      // Turns on column subtotals for crosstabs whose row axis holds at least two relational items
      // or any multidimensional item. Only the first multidimensional query of each child data
      // definition is checked, queries that already have column subtotals are skipped, and the
      // relational count restarts for each row axis.
      List<VisualElement> vizElementList = report.getVisualElements().getVisualElementList();
      // once subtotals are switched on for a crosstab, go on with the next visual element
      nextVisual:
      for (VisualElement visualElement : vizElementList) {
         if (visualElement instanceof Crosstab) {
            Crosstab crosstab = (Crosstab) visualElement;
            DataDefinition pdd = crosstab.getDataDefinition();
            if (pdd != null && pdd instanceof ParentDataDefinition) {
               List<DataDefinition> dataDefs = ((ParentDataDefinition) pdd).getDataDefinitionList();
               if (dataDefs != null) {
                  for (DataDefinition dd : dataDefs) {
                     MultidimensionalQuery mq = dd.getMultidimensionalQuery(0);
                     if (mq != null) {
                        if (mq.isColumnSubtotals() == false) {
                           List<Axis> axes = mq.getAxes().getAxisList();
                           for (Axis axis : axes) {
                              if (axis.getType().equals("row")) {
                                 List<BusinessItem> bizItems = axis.getBusinessItemList();
                                 int numRelationalDataItems = 0;
                                 for (BusinessItem bizItem : bizItems) {
                                    if (bizItem instanceof RelationalDataItem) {
                                       // The pre-increment means the second relational item on the
                                       // same axis triggers the switch, so items rel, rel count 1
                                       // then 2; the labelled continue then skips the rest of this
                                       // crosstab, so at most one query per crosstab is changed.
                                       if (++numRelationalDataItems >= 2) {
                                          mq.setColumnSubtotals(true);
                                          continue nextVisual;
                                       }
                                    } else if (bizItem instanceof MultidimensionalDataItem) {
                                       mq.setColumnSubtotals(true);
                                       continue nextVisual;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * By default, three color ramp styles should now be redirected 
    * to two color ramp styles.
    * 
    * @param report
    */
   private static void fixupThreeColorRampCssStyles(final SASReport report) {

      // Only the first media scheme's stylesheet is examined, which after addStylesheetTheme holds
      // the merged styles of all schemes.
      final MediaScheme firstMediaScheme = report.getMediaScheme(0);
      if ( firstMediaScheme != null ) {
         final Stylesheet firstStyleSheet = firstMediaScheme.getStylesheet();
         if ( firstStyleSheet != null ) {
            final Map<String,Style> firstStyleSheetStyles = firstStyleSheet.getStyles();
            if ( firstStyleSheetStyles != null ) {
               // Matching entries are gathered first and changed in a second loop, so the style
               // map is not modified while it is being iterated.
               final Map<String,Style> stylesToReplace = new HashMap<String,Style>();
               for ( Map.Entry<String,Style> entry : firstStyleSheetStyles.entrySet() ) {
                  String key = entry.getKey();
                  Style style = entry.getValue();
                  if ( entry.getKey().contains(".ThreeColorRamp") ) {
                     stylesToReplace.put(key, style);
                  }
               }
               
               for ( Map.Entry<String,Style> entry : stylesToReplace.entrySet() ) {
                  String key = entry.getKey();
                  Style style = entry.getValue();
                  // Each match is removed and stored again under a key with ThreeColorRamp
                  // replaced by TwoColorRamp and without its neutral fill color, so a key ending
                  // in .ThreeColorRamp becomes .TwoColorRamp.
                  firstStyleSheet.removeStyle(key);
                  
                  style.removeProperty("fill-gradient-neutral-color");
                  firstStyleSheet.setStyle(key.replaceAll("ThreeColorRamp","TwoColorRamp"), style);
               }
               
            }
         }
      }
   }
   
   private static void fixupSingleSliders(SASReport report) {
      // For prompts shown as a SingleSlider, replaces the value item with min- and max-aggregated
      // siblings when both exist, then converts a date default value into a numeric one.
      final DataDefinitions dataDefinitions = report.getDataDefinitions();
      final PromptDefinitions promptDefinitions = report.getPromptDefinitions();
      List<VisualElement> visualElements = report.getVisualElements().getVisualElementList();
      
      for ( VisualElement visualElement : visualElements ) {
         if (visualElement instanceof Prompt) {
            Prompt prompt = (Prompt) visualElement;
            PromptVisualEntryInterface promptVisual = prompt.getPromptVisual();
            if (promptVisual instanceof SingleSlider) {
               String ref = prompt.getDefinitionReference();
               // The prompt definition is found by unique name; a name that resolves to some other
               // element type skips the prompt.
               ReportElement pseudoPromptDefinition = UniqueNameUtils.findElementByName(promptDefinitions, ref);
               if (pseudoPromptDefinition instanceof PromptDefinition) {
                 PromptDefinition promptDefinition = (PromptDefinition) pseudoPromptDefinition;
                 QueryDataItem item = null;
                 QueryDataItem item1 = null;
                 String valueVariable = promptDefinition.getValueItem();
                 // The value item is resolved by name among all data definitions and must be a
                 // QueryDataItem inside BusinessItems; siblings with the same base are scanned,
                 // and the last min and the last max aggregation found win.
                 ReportElement pseudoQueryDataItem = UniqueNameUtils.findElementByName(dataDefinitions, valueVariable);
                 if (pseudoQueryDataItem instanceof QueryDataItem) {
                   QueryDataItem queryDataItem = (QueryDataItem) pseudoQueryDataItem;
                   ReportElement pseudoBusinessItems = queryDataItem.findClosestParent(BusinessItems.class);
                   if (pseudoBusinessItems instanceof BusinessItems) { 
                     String base = queryDataItem.getBase();
                     BusinessItems businessItems = (BusinessItems) pseudoBusinessItems;
                     List<BusinessItemsContentInterface> items = businessItems.getBusinessItemsContentList();
                     for (BusinessItemsContentInterface item2 : items) {
                       if (item2 instanceof QueryDataItem) {
                         QueryDataItem candidate = (QueryDataItem) item2;
                         if (base.equals(candidate.getBase())) {
                           if ("min".equals(candidate.getAggregation())) {
                             item = candidate;
                           } else if  ("max".equals(candidate.getAggregation())) {
                             item1 = candidate;
                           }
                         }
                       }
                     }

                   }
                 }
                 
                 // Both min and max must be present; the definition then switches to a min/max
                 // pair and loses its value item. With only one of them the definition keeps its
                 // value item.
                 if (item != null && item1 != null) {
                   promptDefinition.setMinVariableObject((BusinessItemOrResultItemInterface) item);
                   promptDefinition.setMaxVariableObject((BusinessItemOrResultItemInterface) item1);

                   promptDefinition.setValueItem(null);
                   promptDefinition.setValueItemObject(null);
                 }
                 
                 // The date conversion runs whether or not the min/max swap happened.
                 DefaultValue defaultValue = promptDefinition.getDefaultValue();
                 if (defaultValue != null) {    
                   DefaultValuePromptInterface value = defaultValue.getValue();
                   if (value instanceof DefaultValueDateValue) {
                     fixupPromptDefDate(promptDefinition, (DefaultValueDateValue) value);
                   }
                 }
               }
            }
         }
      }
   }
   
   
   private static void fixupPromptDefDate(final PromptDefinition promptDef, final DefaultValueDateValue date) {

     // Replaces a date default with a double NumberValue carrying the same numeric and dynamic
     // value, and turns a numeric constraint into a date constraint with the same flags. Relies on
     // the date's parent being the DefaultValue it came from.
     DefaultValue defaultValue = (DefaultValue) date.getParent();
     NumberValue number = new NumberValue();
     defaultValue.setValue(number);
     
     number.setType("double");
     number.setDoubleValue(date.getValueAsDouble());
     number.setDynamicValue(date.getDynamicValue());
     
     AbstractPromptConstraint constraint = promptDef.getConstraint();

     if ( constraint instanceof NumericConstraint ) {
         NumericConstraint numericConstraint = (NumericConstraint) constraint;
         DateConstraint dateConstraint = new DateConstraint();
         promptDef.setConstraint(dateConstraint);
         dateConstraint.setRequired(numericConstraint.isRequired());
         dateConstraint.setMissingAllowed(numericConstraint.isMissingAllowed());
         dateConstraint.setAllAllowed(numericConstraint.isAllAllowed());
         dateConstraint.setUserValuesAllowed(numericConstraint.isUserValuesAllowed());
         dateConstraint.setSelectionOrdered(numericConstraint.isSelectionOrdered());
         dateConstraint.setMinInclusive(numericConstraint.isMinInclusive());
         dateConstraint.setMaxInclusive(numericConstraint.isMaxInclusive());
         // Null or NaN bounds are not copied, so the date constraint leaves those bounds unset.
         Double min =  numericConstraint.getDoubleMinAsDouble();
         if (min != null && !Double.isNaN(min)) {
           dateConstraint.setMin(min);
         }

         Double max =  numericConstraint.getDoubleMaxAsDouble();
         if (max != null && !Double.isNaN(max)) {
           dateConstraint.setMax(max);
         }
     }
  }
   
   public static ReportElement convertReportToSASReport(final String reportXML, final ApplicationReleaseVersion appReleaseVersion) {
      // Parses XML in the initial-load phase for the given release; callers cast or test the
      // result, which can be null or an element other than SASReport.
      XMLParseEnvironment env = new XMLParseEnvironment(XMLParseEnvironment.Phase.initialLoad);
      env.setDesiredVersion(appReleaseVersion);
      return XML.readReportFromString(reportXML, env, appReleaseVersion);
   }

   
   public static String convertSASReportToReport(final ReportElement reportElement) {
      // Serializes any report element, not only whole reports, with both initial and desired
      // versions set to V82 and the version check suppressed; fixupRankItemWithBadGroupBy uses it
      // on a single data definition.
      XMLParseEnvironment env = new XMLParseEnvironment(XMLParseEnvironment.Phase.initialLoad);
      env.setInitialVersion(ApplicationReleaseVersion.V82);
      env.setDesiredVersion(ApplicationReleaseVersion.V82);
      env.setSuppressVersionCheck(true);
      return XML.getXMLAsString(reportElement, env);
   }

   
   private static void updateDynamicTextBlocks(SASReport report) {
      // For each Text whose XML holds a DynamicSpan for interactive filters or for the table
      // modification date, looks up the frequency item of the text's parent data definition and
      // records its name as an editor property, unless the text already mentions that name.
      List<ReportElement> texts = ReportElementVisitorUtils.getElementsByType(report, Text.class);

      if (texts != null) {
         for (ReportElement elem : texts) {
            Text text = (Text) elem;
            // The whole Text element is serialized, so the checks below see its nested spans and
            // any editor properties it already has.
            String textVal = XML.getXMLAsString(text);
            if (hasDynamicText(textVal)) {
               // A text without a matching parent data definition yields a null data source; the
               // helpers below then return null and the text is skipped.
               ParentDataDefinition pdd = PQIConversionHelper.getParentDataDefinition(report, text.getDataName());
               DataSource ds = pdd == null ? null : PQIConversionHelper.getDataSourceWithId(report, pdd.getDataSourceReference());

               String baseFreqBirdId = getBaseFrequencyBirdId(ds);
               String freqBirdId = getFrequencyBirdId(pdd, baseFreqBirdId);
               // The contains test on the serialized text avoids adding the property when the
               // frequency name already appears anywhere in the text XML, including in an earlier
               // autoFrequencyQueryDataItemName property.
               if (freqBirdId != null && !textVal.contains(freqBirdId)) {
                  addTextEditorProperty(text, freqBirdId);
               }
            }
         }
      }
   }


   private static String getBaseFrequencyBirdId(DataSource ds) {
      // Returns the name of the first predefined item with calculation totalCount in the data
      // source's folder, or null; unlike findReferencedFrequencyBirdId it does not look at the
      // total attribute.
      String retval = null;
      if (ds != null) {
         BusinessItemFolder bizItemsFolder = ds.getBusinessItemFolder();
         if (bizItemsFolder != null) {
            List<BusinessItemFolderContentInterface> bizItems = bizItemsFolder.getBusinessItemFolderContentList();

            for (BusinessItemFolderContentInterface bizItem : bizItems) {
               if (bizItem instanceof SourcePredefinedDataItem) {
                  SourcePredefinedDataItem predefItem = (SourcePredefinedDataItem) bizItem;
                  if (predefItem.getCalculation().equals("totalCount")) {
                     retval = predefItem.getName();
                     break;
                  }
               }
            }

         }
      }
      return retval;
   }


   private static String getFrequencyBirdId(ParentDataDefinition pdd, String baseFreqBirdId) {
      // Returns the name of the first relational item in the parent data definition whose base is
      // the given predefined item, or null when either input is null or nothing matches.
      String retval = null;

      if (pdd != null && baseFreqBirdId != null) {
         BusinessItems bizItems = pdd.getBusinessItems();
         if (bizItems != null) {
            for (BusinessItemsContentInterface bizItem : bizItems.getBusinessItemsContentList()) {
               if (bizItem instanceof RelationalDataItem) {
                  RelationalDataItem relDataItem = (RelationalDataItem) bizItem;
                  if (relDataItem.getBase().equals(baseFreqBirdId)) {
                     retval = relDataItem.getName();
                     break;
                  }
               }
            }
         }
      }
      return retval;
   }


   private static boolean hasDynamicText(String textVal) {
      // A plain substring test on the serialized XML, so the metadataSource attribute must
      // directly follow the element name in exactly this form to count.
      boolean retval = false;
      if (textVal != null) {
         retval = textVal.contains("<DynamicSpan metadataSource=\"interactiveFilters\"") || textVal.contains("<DynamicSpan metadataSource=\"tableDateModified\"");
      }
      return retval;
   }


   private static void addTextEditorProperty(Text text, String freqBirdId) {
      // Creates the property list when missing and appends one entry; the key and value are set
      // after the entry is added to the list.
      EditorProperties editorProperties = text.getEditorProperties();
      if (editorProperties == null) {
         editorProperties = new EditorProperties();
         text.setEditorProperties(editorProperties);
      }
      EditorProperty editorProp = new EditorProperty();
      editorProperties.add(editorProp);
      editorProp.setPropertyKey("autoFrequencyQueryDataItemName");
      editorProp.setValue(freqBirdId);
   }

  /**
   * Scales the pt font sizes of non-graph styles by 0.72.
   * 
   * @param report
   */
   private static void fixupNonGraphFontSizes(SASReport report) {
      // Visits every Stylesheet element in the report and scales the font size of each style whose
      // last key segment names a non-graph style.
      List<ReportElement> stylesheets = ReportElementVisitorUtils.getElementsByType(report, Stylesheet.class);
      if (stylesheets != null) {
        for (ReportElement element : stylesheets) {
          Stylesheet stylesheet = (Stylesheet) element;
          Map<String,Style> styleMap = stylesheet.getStyles();
          if (styleMap != null) {
             for (String key : styleMap.keySet()) {
               if (isNonGraphStyle(key)) {
                 fixupFontSize(styleMap.get(key));
               }
             }
          }
        }
      }
   }


   private static boolean isNonGraphStyle(String styleKey) {
      // Judged only by the text after the last dot, ignoring case: report.Table ends in Table and
      // matches TABLE, and any last segment starting with span matches too. A key made only of
      // dots splits to an empty array and returns false.
      String[] styleKeyArray = styleKey.split("\\.");
      
      if (styleKeyArray.length != 0) {
         final String styleName = styleKeyArray[styleKeyArray.length - 1];
         
         return  styleName.equalsIgnoreCase("REPORT") ||
                 styleName.equalsIgnoreCase("TITLESTYLE") ||
                 
                 styleName.equalsIgnoreCase("PROMPTBAR") ||
                 styleName.equalsIgnoreCase("COMBOBOX") ||
                 styleName.equalsIgnoreCase("CHECKBOXLIST") ||
                 styleName.equalsIgnoreCase("SLIDER") ||
                 styleName.equalsIgnoreCase("BUTTONBAR") ||
                 styleName.equalsIgnoreCase("RADIOBUTTON") ||
                 styleName.equalsIgnoreCase("TEXTINPUT") ||
                 styleName.equalsIgnoreCase("HYPERLINK") ||
                 styleName.equalsIgnoreCase("HYPERLINKVISITED") ||
                 styleName.equalsIgnoreCase("DROPZONE") ||
                 styleName.equalsIgnoreCase("HOVER") ||
                 styleName.equalsIgnoreCase("SELECTED") ||
                 
                 styleName.equalsIgnoreCase("TABLE") ||
                 styleName.equalsIgnoreCase("HEADER") ||
                 styleName.equalsIgnoreCase("DATA") ||
                 styleName.equalsIgnoreCase("BRUSH") ||
                 styleName.equalsIgnoreCase("ROWHEADER") ||
                 styleName.equalsIgnoreCase("COLUMNHEADER") ||
                 styleName.equalsIgnoreCase("ROWHEADERLABEL") ||
                 styleName.equalsIgnoreCase("COLUMNHEADERLABEL") ||
                 styleName.equalsIgnoreCase("MEASUREHEADER") ||
                 styleName.equalsIgnoreCase("TOTALS") ||
                 styleName.equalsIgnoreCase("SUBTOTALS") ||
                 styleName.equalsIgnoreCase("TABLEHEADER") ||
                 styleName.equalsIgnoreCase("TABLETOTALS") ||
                 styleName.equalsIgnoreCase("TABLETABLE") ||
                 styleName.equalsIgnoreCase("TABLEDATA") ||
                 styleName.equalsIgnoreCase("TABLESELECTED") ||
                 styleName.equalsIgnoreCase("TABLEBRUSH") ||
                 
                 styleName.equalsIgnoreCase("CROSSTABTABLE") ||
                 styleName.equalsIgnoreCase("CROSSTABDATA") ||
                 styleName.equalsIgnoreCase("CROSSTABHEADER") ||
                 styleName.equalsIgnoreCase("CROSSTABTOTALS") ||
                 styleName.equalsIgnoreCase("CROSSTABSUBTOTALS") ||
                 styleName.equalsIgnoreCase("CROSSTABSELECTED") ||
                 styleName.equalsIgnoreCase("CROSSTABBRUSH") ||
                 
                 styleName.equalsIgnoreCase("ZOOMSCROLLBAR") ||
                 styleName.equalsIgnoreCase("STACKNAVIGATIONCONTROL") ||
                 styleName.equalsIgnoreCase("REPORTELEMENTCONTAINER") ||
                 styleName.equalsIgnoreCase("REPORTPAGEPADDING") ||
                 styleName.equalsIgnoreCase("CONTAINER") ||
                 styleName.equalsIgnoreCase("SCROLLBAR") ||
                 styleName.equalsIgnoreCase("TABLESCROLLBAR") ||
                 styleName.equalsIgnoreCase("CROSSTABSCROLLBAR") ||
                 styleName.equalsIgnoreCase("TEXTSCROLLBAR") ||
                 styleName.toLowerCase().startsWith("span");
      } else {
         return false;
      }
   }
   
   private static void fixupFontSize(Style style) {
      // Only pt sizes change: the number is multiplied by 0.72 and rounded to two decimals, so
      // 12pt becomes 8.64pt and 10.5pt becomes 7.56pt. Other units and missing sizes stay as they
      // are.
      String fontSize = style.getProperty("font-size");
      if (fontSize != null && fontSize.endsWith("pt")) {
         Double fontSizeNum = Double.parseDouble(fontSize.substring(0, fontSize.length() - 2));
         style.putProperty("font-size", ((Math.round(fontSizeNum * 72)) / 100.0) + "pt");
      }
   }

   private static void fixupDataDefinitionAttrs(SASReport report) {
      // Child data definitions without a data source reference inherit their direct parent's
      // reference; top-level definitions and those whose parent is not a ParentDataDefinition are
      // left alone.
      List<ReportElement> elements = ReportElementVisitorUtils.getElementsByType(report, DataDefinition.class);
      
      if (elements != null) {
      
         for (ReportElement element : elements) {
            
            DataDefinition dataDef = (DataDefinition) element;
            String dataSourceReference = dataDef.getDataSourceReference();
            if (dataSourceReference == null) {
               ReportElement parent = dataDef.getParent();
               if (parent != null && parent instanceof ParentDataDefinition) {
                  ParentDataDefinition parentDataDef = (ParentDataDefinition) parent;
                  dataDef.setDataSourceReference(parentDataDef.getDataSourceReference());
               }
            }
         }
      }
   }
   
   private static void addNavStepsBinnedIfNecessary(SASReport report) {
      // For every navigation Step whose filter expression is a drill, a variable without a
      // qualifier gets the binned qualifier, and variables that already have one keep it. Each
      // step's filter expression must be a NavigationExpression for the cast to succeed.
      List<ReportElement> elements = ReportElementVisitorUtils.getElementsByType(report, Step.class);
      if (elements != null) {
         for (ReportElement element : elements) {
            Step step = (Step) element;
            if (step != null) {
               NavigationExpression navExpr = (NavigationExpression) step.getFilterExpression();
               if (navExpr != null && navExpr.getOperator() == ExpressionOperators.FilterOperator.drill) {
                  
                  Variable variable = navExpr.getVariable();
                  if (variable != null) {
                     Variable.Qualifier qualifier = variable.getQualifier();
                     if (qualifier == null) {
                        variable.setQualifier(Variable.Qualifier.binned);
                     }
                  }
               }
            }
         }
      }
   }
   
   // move ExternalDataSourceMapping@targetResource into an InMemoryResource of the mapping's target
   private static void fixupExternalDataSourceMapping(SASReport report) {
      List<ReportElement> elements = ReportElementVisitorUtils.getElementsByType(
         report, ExternalDataSourceMapping.class);

      // A non-empty targetResource is moved into a new InMemoryResource on the target, creating
      // the target if needed and replacing any resource already there; the attribute is then
      // cleared so the name is stored in one place.
      if (elements != null && !elements.isEmpty()) {
         for (ReportElement element : elements) {
            ExternalDataSourceMapping edsm = (ExternalDataSourceMapping) element;
            String targetResource = edsm.getTargetResource();
            if (targetResource != null && !targetResource.isEmpty()) {
               Target target = edsm.getTarget();
               if (target == null) {
                  target = new Target();
                  edsm.setTarget(target);
               }
               InMemoryResource inMemoryResource = new InMemoryResource();
               target.setInMemoryResource(inMemoryResource);
               inMemoryResource.setResourceName(targetResource);
               edsm.setTargetResource(null);
            }
         }   
      }   
   } 
}
