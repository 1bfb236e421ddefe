package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.Item;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.definition.SyntheticItems;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts 7.4 BoxPlot reports to the R11 format.  Conversion steps
 * applied to 7.4 BoxPlot reports are:
 *   Convert gtml definition to graph and EditorDefinition objects.
 *   Convert query definitions to birdseye query definitions.
 *   Convert data definitions to live data definitions.
 */
public class R11BoxPlotQueryDtoUpdateListener  extends PQIReportConverter implements IReportQueryUpdateListener
{
    private ReportLogger logger = new ReportLogger(getClass().getName());
    private V74toR11ReportQueryUpdater updater = null;
    /**
     * Per-report state, overwritten on each doQuerySpecificConversion call.
     */
    private String primaryDataBirdName = null;

    public static final String INPUT_VAR_REFS = "inputVarRefs";
    public static final String LATTICE_COL_REF = "latticeColRef";
    public static final String LATTICE_ROW_REF = "latticeRowRef";
    public static final String CATEGORY_REF = "categoryRef";

    public static final String OUTLIERS = "outliers";

    public static final String MEASURE_REF = "measureRef";
    public static final String MIN_REF = "minRef";
    public static final String LOWER_WHISKER_REF = "lowerWhiskerRef";
    public static final String FIRST_QUARTILE_REF = "firstQuartileRef";
    public static final String AVERAGE_REF = "averageRef";
    public static final String MEDIAN_REF = "medianRef";
    public static final String THIRD_QUARTILE_REF = "thirdQuartileRef";
    public static final String UPPER_WHISKER_REF = "upperWhiskerRef";
    public static final String MAX_REF = "maxRef";
    public static final String STANDARD_DEVIATION_REF = "standardDeviationRef";
    public static final String COUNT_REF = "countRef";
    public static final String MEASURE_FORMAT_REF = "measureFormatRef";

    public static final String PRIMARY_SYNTHETIC_ITEMS_REF = "syntheticRef" ;
    public static final String SHOW_AVERAGES_REF = "showAveragesRef";
    public static final String ORIENTATION_REF = "orientationRef";

    public static final String STATISTICS_COL_NAME = "VAE####Stats";
    /**
     * One Item is created per entry in the single summaryStatistics SyntheticItems, 11 in all.
     * Each item id is stored in queryArgs under purpose + "_summaryStatistics". List order fixes
     * the order in which bi ids are drawn.
     */
    public static final List<String> SYNTHETIC_SUMMARY_ITEM_PURPOSES = new ArrayList(Arrays.asList("average", 
                                                                                                   "count", 
                                                                                                   "lowerWhisker",
                                                                                                   "max",
                                                                                                   "measureLabel",
                                                                                                   "median",
                                                                                                   "min",
                                                                                                   "firstQuartile",
                                                                                                   "thirdQuartile",
                                                                                                   "standardDeviation",
                                                                                                   "upperWhisker"));
    /**
     * One Item is created per entry for every input variable, 31 in all. Each item id is stored in
     * queryArgs under purpose + "_primary_" + input bird id. The first 11 entries match
     * SYNTHETIC_SUMMARY_ITEM_PURPOSES in the same order. The single-measure sort looks up the
     * "median" entry by purpose.
     */
    public static final List<String> SYNTHETIC_DATA_ITEM_PURPOSES = new ArrayList(Arrays.asList("average", 
                                                                                                  "count",
                                                                                                  "lowerWhisker",
                                                                                                  "max",
                                                                                                  "measureLabel",
                                                                                                  "median",
                                                                                                  "min",
                                                                                                  "firstQuartile",
                                                                                                  "thirdQuartile",
                                                                                                  "standardDeviation",
                                                                                                  "upperWhisker",
                                                                                                  "displayMin",
                                                                                                  "lowBinExists",
                                                                                                  "lowBinStart",
                                                                                                  "lowBinWidth",
                                                                                                  "lowOutlier0",
                                                                                                  "lowOutlier1",
                                                                                                  "lowOutlier2",
                                                                                                  "lowOutlier3",
                                                                                                  "lowOutlier4",
                                                                                                  "lowOutlier5",
                                                                                                  "displayMax",
                                                                                                  "highBinExists",
                                                                                                  "highBinStart",
                                                                                                  "highBinWidth",
                                                                                                  "highOutlier0",
                                                                                                  "highOutlier1",
                                                                                                  "highOutlier2",
                                                                                                  "highOutlier3",
                                                                                                  "highOutlier4",
                                                                                                  "highOutlier5"));


    /**
     * Constructor
     * @param r_updater
     */
    public R11BoxPlotQueryDtoUpdateListener(V74toR11ReportQueryUpdater r_updater)
    {
      // Used for bird id generation and for reading properties from query beans.
      updater = r_updater;
    }


    /**
     * Convert the data definition to the live version. 
     * 
     * @param conversionType
     * @param report
     * @param containerStack
     * @param parent
     * @param oldName
     * @param newName
     * @param sourceVersion
     * @param destVersion
     */
    public void update(int conversionType, SASReport report,
                       List<QueryDynaBean> containerStack, QueryDynaBean parent, String oldName,
                       String newName, UsageVersion sourceVersion,
                       UsageVersion destVersion)
    {
      // When source and destination versions are equal, the report is left as is and no transform
      // is recorded.
      if (!sourceVersion.equals(destVersion))
      {
        convertDataDefinitionToLive(parent,  report, updater, containerStack);
        VersionHistoryUtils.addTransform(report, sourceVersion.toString(),
                                         destVersion.toString(), "",
                                         " convert boxplot report from PQI to live",
                                         "R11BoxPlotQueryDtoUpdateListener");
      }
    }

    /**
     * Do query specific conversions not done by the updater.
     * 
     * @param repObj  SASReport  The report object being upgraded
     * @param queryBean The query bean we are updating
     * @param updater The current query updater
     * @param containerStack  The stack of parent containers for this query. The first (0 index) element is the root container obj.   
     * @param boxPlotParentDataDef      The parent data definition.
     * @param primaryDatadef The primary data definition object
     */
    protected void doQuerySpecificConversion(SASReport repObj, QueryDynaBean queryBean,
                                             V74toR11ReportQueryUpdater updater,
                                             List<QueryDynaBean> containerStack,
                                             ParentDataDefinition boxPlotParentDataDef,
                                             DataDefinition primaryDatadef)
    {
      // Keep track of birdIds we've used in this file
      this.updater.initBirdIdGenerator(repObj);
      
      BusinessItems businessItems = boxPlotParentDataDef.getBusinessItems();

      ResultDefinitions resultDefs = primaryDatadef.getResultDefinitions();
      List<ResultDefinition> resultDefsList = resultDefs.getResultDefinitionList();
      // Three result definitions are required before any change is made. On mismatch, the error is
      // recorded on the data definition and the query is left unconverted; no exception is thrown.
      if ( resultDefsList.size() != 3 )
      {
        String msg = "wrong number of ResultDefinitions in boxplot data definition";
        this.logger.debug(MessageHolder.getLogPrefix() + msg);
        MessageHolder.error(boxPlotParentDataDef, msg);
        return;
      }

      // Index 0 of containerStack is the root container. The stack must therefore hold at least
      // one bean, or get(0) throws.
      birdQueryWrapperBean = containerStack.get(0);
      // This name selects the result definition kept as primary, and it is passed to the stat
      // graph update.
      this.primaryDataBirdName = this.updater.getStringProperty(birdQueryWrapperBean, "dataDefinitionBirdId");
     
      // Do some pre-processing to get some useful data from the editor definition
      Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(boxPlotParentDataDef);
      // The HEATBOX section matches the "heatBox" procedural query and the graph type returned by
      // getGraphType.
      GTMLProcessor gtmlProcessor = new GTMLProcessor(graph, EnumSectionType.HEATBOX);
      // Besides the argument lookups, this draws 12 ids from the bird id generator. The generator
      // is then drawn on again by generateBoxPlotProceduralQuery and updateResultDefinitions, in
      // that order. Reordering these calls changes which si, bi and dd names each element gets.
      Map<String, Object> queryArgs = getProcQueryArgs(queryBean, boxPlotParentDataDef, gtmlProcessor);
      // No input variables: the error is already recorded, so the query is left unconverted.
      if ( queryArgs.get(INPUT_VAR_REFS) == null )
        return;
      
      // Must run before generateBoxPlotProceduralQuery, which reads boxMeasureLayout to set
      // useGenericMeasureColumnLabels. boxOrientation is also read a few lines further on, when
      // the orientation is passed to the stat graph update.
      String seedPropertiesMsg = seedEditorProperties(queryArgs, gtmlProcessor);
      if ( seedPropertiesMsg != null )
      {
        this.logger.debug(MessageHolder.getLogPrefix() + seedPropertiesMsg);
        MessageHolder.error(boxPlotParentDataDef, seedPropertiesMsg);
        return;
      }

      // generate procedural query
      // replace/synthesize datamodel elements as needed to support boxplot
      ProceduralQuery procQuery = generateBoxPlotProceduralQuery(queryArgs, boxPlotParentDataDef);
      primaryDatadef.setProceduralQuery(procQuery);

      // remove businessItem that is not needed anymore
      removeRelationalDataItem(businessItems);
      
      // Must follow generateBoxPlotProceduralQuery, which stores the PRIMARY_SYNTHETIC_ITEMS_REF
      // list this step attaches to the primary result definition. Afterwards the result definition
      // list no longer has three entries, so a second call here would log the wrong-count error.
      updateResultDefinitions(queryArgs, primaryDatadef, businessItems);

      // Pass the orientation along and update the box plot statistics graph
      queryArgs.put(ORIENTATION_REF, this.boxOrientation);
      // Runs last because it needs every key added to queryArgs above: the measure refs, the
      // "_primary_" and "_summaryStatistics" item ids, the synthetic item list and
      // ORIENTATION_REF.
      gtmlProcessor.updateBoxplotStatGraph(queryArgs, this.primaryDataBirdName);

      // Retrieve boxShowAverages for use in createEditorPropertiesMap
      this.boxShowAverages = (String) queryArgs.get(SHOW_AVERAGES_REF);
      
      // Turn off dynamic brushes on the graph
      graph.setApplyDynamicBrushes("no");

      // The sourceInteractionVariables needs to be set if category referenced in boxplot
      String category = (String) queryArgs.get(CATEGORY_REF);
      if( category != null)
      {
        // The category becomes the only source interaction variable on the graph.
        List<String> refList = new ArrayList<String>(Arrays.asList(category));
        graph.setSourceInteractionVariablesList(refList);
      }

      // Navigation steps are copied from the pluggable query onto the parent data definition.
      boxPlotParentDataDef.setNavigationSteps(boxPlotParentDataDef.getPluggableQuery().getNavigationSteps());
    }

    /**
     * Creates the ProceduralQuery for boxplot. 
     * @param queryArgs
     * @param parentDataDef
     * @return
     */
    protected ProceduralQuery generateBoxPlotProceduralQuery(Map<String, Object> queryArgs,
                                                             ParentDataDefinition parentDataDef)
    {
      ProceduralQuery retval = null;

      BusinessItems businessItems = parentDataDef.getBusinessItems();
      List<BusinessItemsContentInterface> bizItems = businessItems.getBusinessItemsContentList();

      BirdIdGenerator birdIdGenerator = this.updater.getBirdIdGenerator();
      List<String>inputVarRefs = (List<String>) queryArgs.get(INPUT_VAR_REFS);
      String latticeColRef = (String) queryArgs.get(LATTICE_COL_REF);
      String latticeRowRef = (String) queryArgs.get(LATTICE_ROW_REF);
      String categoryRef = (String) queryArgs.get(CATEGORY_REF);
      String outliers = (String) queryArgs.get(OUTLIERS);

      BirdArgumentGroup argGroup = null;
      BirdProceduralQuery boxPlotProcQuery = new BirdProceduralQuery("heatBox");
      BirdArguments arguments = new BirdArguments(parentDataDef);
      boxPlotProcQuery.setArguments(arguments);

      // "primary" argument group holds a boolean telling whether generic measure column labels are used
      // true = shared axis layout with multiple measures
      // false = any other layout, or a single measure
      argGroup = new BirdArgumentGroup( parentDataDef, "primary");
      // Generic labels are used only for a sharedAxis layout with more than one measure. With a
      // single measure, false is passed even in sharedAxis layout.
      boolean genericLabels = "sharedAxis".equals(this.boxMeasureLayout) && (inputVarRefs.size() > 1);
      argGroup.addArgument(BirdSingleArgument.createBooleanArgument(genericLabels,"useGenericMeasureColumnLabels"));
      arguments.addArgument(argGroup);

      // 'outliers' show|hide|ignore argument specifying how outliers are handled
      arguments.addArgument(BirdSingleArgument.createStringArgument(outliers,"outliers"));

      // auto-group needs PQI synthetic items to group expanded columns
      List<String> inputSynethticItems = new ArrayList<String>();

      for (String inputVarBirdId : inputVarRefs)
      {
        // The si name is drawn before its items, so its ids run consecutively. For example, if the
        // next index is 5, this input gets si5 and its 31 items get bi6 through bi36. A second
        // input would then get si37.
        String id = "si" + birdIdGenerator.getNextUniqueNameIndex();
        inputSynethticItems.add(id);

        SyntheticItems si = new SyntheticItems();
        si.setName(id);
        si.setRoot(inputVarBirdId);

        List<Item>itemList = new ArrayList<Item>();
        for (String purpose : SYNTHETIC_DATA_ITEM_PURPOSES )
        {
          Item item = new Item();
          String itemId = "bi" + birdIdGenerator.getNextUniqueNameIndex();
          item.setName(itemId);
          item.setPurpose(purpose);

          itemList.add(item);

          // For example, the median item of input bird id X is stored under "median_primary_X".
          String key = purpose + "_primary_" + inputVarBirdId;
          queryArgs.put(key, itemId);
        }

        si.setItemList(itemList);
        ((List) bizItems).add(si);
      }

      // si names appear in input variable order. getSyntheticItemsList reads this list for the
      // primary result definition.
      queryArgs.put(PRIMARY_SYNTHETIC_ITEMS_REF, inputSynethticItems);

      // Add BirdArguments for synthetic items.  For boxplot, the arguments are named
      // "inputVariables" and "category"
      arguments.addArgument(BirdListArgument.createRefsListArgument(inputSynethticItems, "inputVariables", parentDataDef));

      if (categoryRef != null)
        arguments.addArgument(BirdSingleArgument.createRefArgument(categoryRef,"category"));

      if (latticeColRef != null)
        arguments.addArgument(BirdSingleArgument.createRefArgument(latticeColRef,"latticeColumns"));
      
      if (latticeRowRef != null)
        arguments.addArgument(BirdSingleArgument.createRefArgument(latticeRowRef,"latticeRows"));

      // The sort items below are added after generate(). When the generated query already has sort
      // items, the new ones are appended after them.
      retval = boxPlotProcQuery.generate();
      
      boolean hasLattice = false;
      
      // We expect the center box to be sorted ascending by lattice row,column items, then category if they all exist.
      // For the single pqi input var case, we sort desc by the medianItem to get it to look like 7.4
      SortItems sortItems = retval.getSortItems();
      if ( sortItems == null )
      {
        sortItems = new SortItems();
        retval.setSortItems(sortItems);
      }

      // Sort order is lattice row, then lattice column, then category, each ascending. Only the
      // refs present are added.
      if (latticeRowRef != null)
      {
        hasLattice = true;
        SortItem latticeRowSortItem = new SortItem();
        latticeRowSortItem.setReference(latticeRowRef);
        latticeRowSortItem.setSortDirection("ascending");
        sortItems.add(latticeRowSortItem);
      }
      
      if (latticeColRef != null)
      {
        hasLattice = true;
        SortItem latticeColSortItem = new SortItem();
        latticeColSortItem.setReference(latticeColRef);
        latticeColSortItem.setSortDirection("ascending");
        sortItems.add(latticeColSortItem);
      }
      
      if (categoryRef != null)
      {
        SortItem categorySortItem = new SortItem();
        categorySortItem.setReference(categoryRef);
        categorySortItem.setSortDirection("ascending");
        sortItems.add(categorySortItem);
      }
      
      // The descending median sort is added only for one measure with no lattice. A category may
      // still be present, and its ascending sort stays ahead of the median sort.
      if ( !hasLattice && inputVarRefs != null && inputVarRefs.size() == 1 )
      {
        // Look for the median item in the synthetic items list so we can sort desc on it
        String singleInputVar = inputSynethticItems.get(0);
        for(BusinessItemsContentInterface bizItemContainer : bizItems)
        {
          if ( bizItemContainer instanceof SyntheticItems )
          {
            SyntheticItems si = (SyntheticItems)bizItemContainer;
            if ( si.getName().equals(singleInputVar))
            {
              for (Item item : si.getItemList())
              {
                if ( item.getPurpose().equals( "median"))
                {
                  SortItem inputVarRefSortItem = new SortItem();
                  inputVarRefSortItem.setReference(item.getName());
                  inputVarRefSortItem.setSortDirection("descending");
                  sortItems.add(inputVarRefSortItem);
                  // Only the first median item is used, and the method returns right after adding
                  // its sort.
                  return retval;
                }
              }
            }
          }
        }
      }
      
      return retval;
    }

    /**
     * In order to convert the 7.4 query definition to the equivalent  live definition,
     * we need to replace the PQI synthetic bird variableRefs with their
     * corresponding bird id.  This method retrieves those values so that they can be set on the new live Dto.
     * 
     * @param queryBean - the query wrapper Dto
     * @param boxPlotDataDef - the new data definition portion of the live report
     * @param gtmlProcessor
     * 
     * @return a map representing the text content of query bean arguments.
     */
    protected Map<String, Object> getProcQueryArgs(QueryDynaBean queryBean, ParentDataDefinition boxPlotDataDef,
                                                   GTMLProcessor gtmlProcessor)
    {
      Map<String, Object> retval = new HashMap<String, Object>();

      VaeDynaBean vaeQueryBean = (VaeDynaBean) queryBean;

      List<String> inputVarBirdIds = getQueryAliases("parameters", vaeQueryBean);

      // With no input variables, only an error is recorded and an empty map is returned; nothing
      // is thrown.
      if ( inputVarBirdIds.isEmpty() )
      {
        String msg = "Unable to find input variables during boxplot migration.";
        this.logger.debug(MessageHolder.getLogPrefix() + msg);
        MessageHolder.error(boxPlotDataDef, msg);
        return retval;
      }
      
      retval.put(INPUT_VAR_REFS, inputVarBirdIds);
 
      // Add info on any lattice rows/columns that we can find.
      String latticeColsBirdId = gtmlProcessor.findLatticeColumnsBirdId();
      if (latticeColsBirdId != null)
        retval.put(LATTICE_COL_REF, latticeColsBirdId);
      
      String latticeRowsBirdId = gtmlProcessor.findLatticeRowsBirdId();
      if (latticeRowsBirdId != null)
        retval.put(LATTICE_ROW_REF, latticeRowsBirdId);

      // The grouping list also holds the lattice variables. They are removed so that at most one
      // category is left. List.remove(Object) drops only the first occurrence of each lattice id.
      List<String> groupingBirdIds = getQueryAliases("grouping", vaeQueryBean);
      if (latticeColsBirdId != null)
        groupingBirdIds.remove(latticeColsBirdId);
      if (latticeRowsBirdId != null)
        groupingBirdIds.remove(latticeRowsBirdId);
      
      if (!groupingBirdIds.isEmpty())
      {
        // More than one leftover grouping variable stops the lookup. The map is then returned
        // without CATEGORY_REF, OUTLIERS or the summary stat refs, and no stat ids are drawn.
        if (groupingBirdIds.size() != 1)
        {
          String msg = "Cannot identify category and/or lattice variables for boxplot";
          this.logger.debug(MessageHolder.getLogPrefix() + msg);
          MessageHolder.error(boxPlotDataDef, msg);
          return retval;
        }
        
        // We only found the category column
        retval.put(CATEGORY_REF, groupingBirdIds.get(0));
      }

      // Now, find the outliers arg.
      // PQI expects outliers=show,hide,ignore.  Look for returnOutliers and then keepWhiskerValueWhenNoOutliers
      // to determine the value of 'outliers' PQI argument
      Boolean returnOutliers = this.updater.getBooleanProperty(queryBean, "returnOutliers");
      // An absent returnOutliers property is treated as false.
      if ( returnOutliers == null )
        returnOutliers = new Boolean(false);

      // Mapping: returnOutliers true gives "show". When it is false,
      // keepWhiskerValueWhenNoOutliers true gives "ignore", and false or absent gives "hide".
      String outliers = "show";
      if ( !returnOutliers )
      {
        Boolean keepWhisker =  this.updater.getBooleanProperty(queryBean, "keepWhiskerValueWhenNoOutliers");
        if ( keepWhisker != null && keepWhisker )
          outliers = "ignore";
        else
          outliers = "hide";
      }

      retval.put(OUTLIERS, outliers);

      // Now that we've collected all the other query arguments, add a bunch of stat references which will
      // be used to add the aggregated items the synthetic items
      addSummaryStatsReferences(retval);

      return retval;
    }


    /**
     * For report graphs with summary statistics, we need to add in synthetic items to aggregate measure
     * values.  Generate references for those values and add them to the query arguments map.
     * 
     * @param queryArgs
     */
    private void addSummaryStatsReferences(Map<String, Object> queryArgs)
    {
      // One bi id per reference, in list order. For example, if the next index is 1, measureRef is
      // bi1 and measureFormatRef is bi12.
      BirdIdGenerator birdIdGenerator = this.updater.getBirdIdGenerator();

      List<String>purposes = new ArrayList(Arrays.asList( MEASURE_REF,
                                                          MIN_REF,
                                                          LOWER_WHISKER_REF,
                                                          FIRST_QUARTILE_REF,
                                                          AVERAGE_REF,
                                                          MEDIAN_REF,
                                                          THIRD_QUARTILE_REF,
                                                          UPPER_WHISKER_REF,
                                                          MAX_REF,
                                                          STANDARD_DEVIATION_REF,
                                                          COUNT_REF,
                                                          MEASURE_FORMAT_REF ));

      for (String purpose : purposes)
      {
        String id = "bi" + birdIdGenerator.getNextUniqueNameIndex();
        queryArgs.put(purpose, id);
      }
    }


    /**
     * @param listType - either "parameters" or "grouping"
     * @param vaeQueryBean - the query wrapper bean
     * @return the list of bird ids found for the variables in the list.
     */
    private List<String> getQueryAliases(String listType, VaeDynaBean vaeQueryBean)
    {
      // Returns bird ids in parameter order, and duplicates are kept. A null list gives an empty
      // result, and parameters without a variable bean are skipped.
      List<String>inputVarBirdIds = new ArrayList<String>();

      // retrieve the list of named parameters on the query
      List<VaeDynaBean> parameterBeans = this.updater.getBeanListProperty(vaeQueryBean, listType);
      if ( parameterBeans != null )
      {
        for (VaeDynaBean parameterBean : parameterBeans )
        {
          QueryDynaBean variableBean = (QueryDynaBean) this.updater.getBeanProperty(parameterBean, "variable");
          if ( variableBean != null )
          {
            String statVariableAlias = this.updater.getStringProperty(variableBean, "alias");
            String statBirdId = this.birdNameMap.get(statVariableAlias);
            if(statBirdId != null)
            {
              inputVarBirdIds.add(statBirdId);
            }
            else
            {
              // Probably a hierarchy column
              String hierName = PQIConversionHelper.findHierarchyContainingColumn(updater, vaeQueryBean, statVariableAlias) ;
              // If the alias has no direct bird id, the id of the hierarchy that contains the
              // column is used. If neither exists, UpdateException is thrown, which ends the whole
              // migration rather than recording a message.
              statBirdId = this.birdNameMap.get(hierName);
              if ( statBirdId != null )
                inputVarBirdIds.add(statBirdId);
              else
                throw new UpdateException("unable to find bird id for boxplot input variable \"" + statVariableAlias + "\"");
            }
          }
        }
      }
      return inputVarBirdIds;
    }

    /*
     * The 7.4 PQI definition contains a 'VAE####Stats' relational data item that is created for each
     * report.  This data item is used to convert a flat table to an aggregated one.  This relational data item is
     * part of the PQI businessItems definition, but we no longer use relational data items.  Since it is no longer used,
     * we remove it from the biz items list.
     */
    protected void removeRelationalDataItem(BusinessItems businessItems)
    {
      RelationalDataItem itemToRemove = null;

      String statVariableAlias = STATISTICS_COL_NAME;
      // Nothing is removed if the stats alias has no bird id. Only the first RelationalDataItem
      // with that name is removed.
      String statBirdId = this.birdNameMap.get(statVariableAlias);
      if (statBirdId != null)
      {
        List<BusinessItemsContentInterface> bizItems = businessItems.getBusinessItemsContentList();

        for (BusinessItemsContentInterface bizItemContainer : bizItems)
        {
          if ( ! (bizItemContainer instanceof RelationalDataItem))
            continue;

          RelationalDataItem rdi = (RelationalDataItem) bizItemContainer;
          if (rdi.getName().equals(statBirdId))
          {
            itemToRemove = rdi;
            break;
          }
        }

        // The item is removed after the loop ends, because removing it inside the for-each loop
        // would invalidate the iterator.
        if (itemToRemove != null)
          bizItems.remove(itemToRemove);
      }
    }


    /*
     * Keep the primary result definition, pointing its syntheticItems list at the input variable
     * synthetic items, and add a new 'summaryStatistics' result definition whose syntheticItems
     * list holds the birdId of the summary stats synthetic items that are inserted.
     * 
     *  <result-definition name="SASHELP_CLASS_ABCEWIFPLT_012rl6eb" summaryStatistics="true">
     *      <synthetic-item>si1</synthetic-item>
     *   </result-definition>
     *   <result-definition name="SASHELP_CLASS_ABCEWIFPLT_012rl6eb_34dd" newVersion="true">
     *      <dependent-data-definition>SASHELP_CLASS_ABCEWIFPLT_012rl6eb</dependent-data-definition>
     *      <synthetic-item>si1</synthetic-item>
     *  </result-definition>
     */
    protected void updateResultDefinitions(Map<String, Object> queryArgs, DataDefinition dataDef, BusinessItems bizItems)
    {
    
      // Result: the original definition named primaryDataBirdName, if one matches, followed by a
      // new summaryStatistics definition. The other original definitions are dropped.
      ResultDefinitions resultDefinitions = dataDef.getResultDefinitions();
      List<ResultDefinition> resultDefinitionList = resultDefinitions.getResultDefinitionList();
      List<ResultDefinition> newResultsList = new ArrayList<ResultDefinition>();
      
      List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
    
      String msg = null;
      // PQI box plot expects three ResultDefinitions in the data model.
      if ( resultDefinitionList.size() != 3 )
      {
        msg = "Wrong number of ResultDefinitions in boxplot data definition";
        this.logger.debug(MessageHolder.getLogPrefix() + msg);
        MessageHolder.error(null, msg, dataDef);
        return;
      }

      // Keep the primary result definition.
      for (ResultDefinition resDef : resultDefinitionList)
      {
        String resDefName = resDef.getName();
        // If no name matches primaryDataBirdName, no primary definition is kept and only the
        // summary definition remains.
        if (resDefName.equals(this.primaryDataBirdName))
        {
          List<String>syntheticItems = getSyntheticItemsList(queryArgs);
          resDef.setPurpose("primary");
          resDef.setSyntheticItemsNameList(syntheticItems);
          newResultsList.add(resDef);
          break;
        }
      }


      // To support the box call stats, we need a separate result definition with a single
      // 'SyntheticItems' element representing the aggregated statistical values. 
      // Create a new 'summaryStatistics'  ResultDefinition as well.
      BirdIdGenerator birdIdGenerator = this.updater.getBirdIdGenerator();
      // ids are drawn in this order: dd for the result definition, then si for its synthetic
      // items, then one bi per summary purpose below.
      String resultDefName = "dd" + birdIdGenerator.getNextUniqueNameIndex();
      String syntheticName = "si" + birdIdGenerator.getNextUniqueNameIndex();
      ResultDefinition resultDef = new ResultDefinition();
      resultDef.setPurpose("summaryStatistics");
      resultDef.setName(resultDefName);
      // The syntheticItems list holds exactly one name, the summary stats SyntheticItems added at
      // the end of this method.
      resultDef.setSyntheticItemsNameList(Arrays.asList(syntheticName));
      newResultsList.add(resultDef);

      // Reset the result definitions with the correct list
      resultDefinitions.setResultDefinitionList(newResultsList);

      // Now build the syntheticItems list for the aggregated summary stats
      List<Item>itemList = new ArrayList<Item>();
      for (String purpose : SYNTHETIC_SUMMARY_ITEM_PURPOSES )
      {
        Item item = new Item();
        String itemId = "bi" + birdIdGenerator.getNextUniqueNameIndex();
        item.setName(itemId);
        item.setPurpose(purpose);

        itemList.add(item);

        // For example, the median summary item is stored under "median_summaryStatistics".
        String key = purpose + "_summaryStatistics";
        queryArgs.put(key, itemId);
      }

      SyntheticItems si = new SyntheticItems();
      si.setName(syntheticName);
      si.setItemList(itemList);
      ((List) bizItemsList).add(si);
    }
    
    /**
     * Get the list of synthetic items that hold the measure values.
     * @param queryArgs
     * @return
     */
    private List<String> getSyntheticItemsList(Map<String, Object> queryArgs)
    {
      // Returns null until generateBoxPlotProceduralQuery has stored the list.
      return (List<String>)queryArgs.get(PRIMARY_SYNTHETIC_ITEMS_REF);
    }

  /**
   * Extract the correct editor properties for this report from the GTMLProcessing result and
   * store them in the box plot editor property fields.
   * 
   * @param queryArgs
   * @param gtmlProcessor - the results from processing the gtml file.
   * @return - a message if an error occured, otherwise null.
   */
  private String seedEditorProperties(Map<String, Object>queryArgs, GTMLProcessor gtmlProcessor)
  {
    // Checks run in order, and the first missing value returns its message. Fields assigned before
    // that point keep their new values.
    String noError = null;

    this.boxTickValueFitPolicy = gtmlProcessor.findBoxPlotTickValueFitPolicy();
    if ( this.boxTickValueFitPolicy == null )
      return "Error: unable to determine tickValueFitPolicy editor property";

    this.boxShowGridLines = gtmlProcessor.findBoxPlotShowGridLines();
    this.boxOrientation = gtmlProcessor.findBoxPlotBoxDirection();
    if (this.boxOrientation == null)
      return "Error: unable to determine boxDirection editor property";

    this.boxMeasureLayout = gtmlProcessor.findMeasureLayout();
    if (this.boxMeasureLayout == null)
      return "Error: Unable to determine measureLayout editor property";

    return noError;
  }

    /**
     * Returns a map of editor properties for this report.  The returned map will contain the
     * properties that are specific  to the R11BoxPlotQueryDtoUpdateListener
     * By default the map is initialized with common default values.
     * @param boxPlotParentDataDef
     * @param gtmlProcessor
     * @return
     */
    @Override
    protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition boxPlotParentDataDef,
                                                            GTMLProcessor gtmlProcessor)
    {
      // Reads fields set by seedEditorProperties and boxShowAverages, which is set in
      // doQuerySpecificConversion. It gives the intended values only after that conversion has
      // run.
      Map<String, String> retval = defaultEditorPropertiesMap();
      retval.put("axisTickValueFitPolicy", this.boxTickValueFitPolicy);
      
      // We should only need to set this if boxShowGridLines is false, since the default value is true.
      if ( this.boxShowGridLines == false)
        retval.put("showGridLines", String.valueOf(this.boxShowGridLines));

      // Stores whatever value doQuerySpecificConversion read from queryArgs under
      // SHOW_AVERAGES_REF.
      retval.put("showAverages", this.boxShowAverages); 
      retval.put("boxDirection", this.boxOrientation);
      
      retval.put("measureLayout", this.boxMeasureLayout);

      return retval;
    }

    /**
     * Return the given graphType.  This should be an EnumGraphType string value. 
     */
    protected EnumGraphType getGraphType()
    {
      // Matches the "heatBox" name given to the BirdProceduralQuery.
      return EnumGraphType.heatBox;
    }

    /**
     * Are there any visual types present in this report?
     */
    protected String getVisualType()
    {
      // null means this report has no visual type.
      return null;
    }

}
