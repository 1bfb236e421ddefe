package com.ralnoro.bicommon.update.impl.report.R7toR8;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.R8toR8.R8toR8ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.DataSources;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bird query DTO updater
 *
 * <pre>
 * Three things need to happen here:
 * 
 * 1) fullTableIdentifer needs a (Table) suffix.
 * 
 * 2) Update the "birdNameMap"
 *    The birdNameMap gets entries keyed by the DataItem externalReference (or label) with a "###PluggableDataSource" suffix,
 *    whose values are the "name" attribute of the DataItem in the data source business items. Entries for the query data items
 *    of the matching data definition are added as well.
 *    
 * 3) Bird Query DTO "version" attribute
 *    When the source and target versions differ, the version attribute is set to "7.2" and missing grouping variables are added.
 * </pre>
 */
public class R8BirdQueryWrapperDtoUpdateListener implements IReportQueryUpdateListener {

    public static final String BIRDNAMEMAP_NAME = "birdNameMap";
    /**
     * query DTO property name
     */
    private static final String QUERYDTO_PROPERTY_NAME = "queryDto";
    private static final String TABLE_SUFFIX = "(Table)";
    /**
     * Marks keys built from data source items. The data definition step maps the same key without
     * this suffix, so both entries can sit side by side.
     */
    private static final String DATA_SOURCE_SUFFIX = "###PluggableDataSource";
    
    /**
     * Exactly one of updater and updaterSameVersion is set, depending on the constructor used;
     * update chooses its path by which one is non-null.
     */
    private R7toR8ReportQueryUpdater updater;
    
    private R8toR8ReportQueryUpdater updaterSameVersion;
    
    public R8BirdQueryWrapperDtoUpdateListener(R7toR8ReportQueryUpdater updater) {
        this.updater = updater; 
    }

    public R8BirdQueryWrapperDtoUpdateListener(R8toR8ReportQueryUpdater updater) {
        this.updaterSameVersion = updater; 
    }

    /**
     * Does nothing when conversionType is 0. Otherwise it records a history entry when the stored
     * identifier differs from newTableName, then stores newTableName with the "(Table)" suffix. A
     * null newTableName stays null.
     */
    public void updateSameVersion(SASReport report, UsageVersion sourceVersion, UsageVersion shippingVersion, int conversionType, QueryDynaBean bean, String oldTableName, String newTableName) {
        
        if (0 != conversionType) {
            // check whether the stored fullTableIdentifier differs from the new table name
            String prevTableName = updaterSameVersion.getStringProperty(bean, "fullTableIdentifier");
            if ((prevTableName != null) && (newTableName != null) && !(prevTableName.equals(newTableName))) { 
                VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), 
                        "was [fullTableIdentifier: " + oldTableName + ", stored as " + prevTableName + "] " ,
                        "now [fulTableIdentifier: " + newTableName + "] " , 
                        "R8BirdQueryWrapperDtoUpdateListener");
             }
            
             // Store the fixed-up new table name on the BirdQueryWrapper
             updaterSameVersion.setStringProperty(bean, "fullTableIdentifier", fixupFullTableIdentifier(newTableName));

        }
    }

    
    /**
     * update the bean with the given properties.
     *
     */
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) 
    {
        // The cross-version path needs the 7.1 to 7.2 updater. When versions differ but only
        // updaterSameVersion is set, the else branch runs. When versions match and only updater is
        // set, nothing happens.
        if (!sourceVersion.equals(shippingVersion)&& (updater != null))
        {
            // first thing get the original version value
            // if it is not set, use the source version
            String prevVer = updater.getStringProperty(bean, "versionNumber");
            // An empty versionNumber counts as unset, so the history shows the source version
            // instead.
            if (prevVer == null || prevVer.equals("")) {
                prevVer = sourceVersion.toString();
            }
            
            // Record the versionNumber change in the version history.
            VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), 
                    "was [versionNumber: " + prevVer + "] ",
                    "now [versionNumber: " + "7.2" + "] " , 
                    "R8BirdQueryWrapperDtoUpdateListener");
                    
            // Update fullTableIdentifier
            String tableName = updater.getStringProperty(bean, "fullTableIdentifier");
            // Applies the suffix to the identifier already stored on the bean, not to
            // newTableName.
            updater.setStringProperty(bean, "fullTableIdentifier", fixupFullTableIdentifier(tableName));
            
            updateBirdNameMap(bean, report);
            updateQueryDto(bean, sourceVersion, shippingVersion);
        }
        else if (updaterSameVersion != null)
        {
            updateSameVersion(report, sourceVersion, shippingVersion, conversionType, bean, oldTableName, newTableName);
        }
    }

    private void updateQueryDto(QueryDynaBean bean, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        
        QueryDynaBean queryDto = (QueryDynaBean) updater.getBeanProperty(bean, QUERYDTO_PROPERTY_NAME);
        // Update version to constant "7.2"
        if (!sourceVersion.equals(shippingVersion)) {
            updater.setStringProperty(queryDto, "version", "7.2");
        }
        // Look for needed missing grouping variables in the queryDto.
        fixupGroupingList(queryDto);
    }

    /**
     * Only the last parenthesized group is replaced: "A(View)" becomes "A(Table)", "A" becomes
     * "A(Table)", "A(b)(c)" becomes "A(b)(Table)". Names already ending in "(Table)" and null are
     * returned unchanged.
     */
    public static String fixupFullTableIdentifier(String tableName) {
        String retval = tableName;
        if ((retval != null) && (!retval.endsWith(TABLE_SUFFIX))) {
            // replace an existing "(...)" suffix with the table suffix
            if (retval.endsWith(")")) {
                int lastOpenParenIndex = retval.lastIndexOf("(");
                retval = retval.substring(0, lastOpenParenIndex);
            }
            retval += TABLE_SUFFIX;
        }
        return retval;
    }

    
    /**
     * Update the birdNameMap property for 7.2+
     * 
     * The birdNameMap is updated in place and then stored back onto the bean.
     * 
     * @param bean
     * @param sasReport
     */
    private void updateBirdNameMap(QueryDynaBean bean, SASReport sasReport) 
    {
        // The map must already exist on the bean. Entries are added to it in place and none are
        // removed.
        @SuppressWarnings("unchecked")
        Map<String,String> birdNameMap = (Map<String,String>) updater.getObjectProperty(bean, BIRDNAMEMAP_NAME);
        String birdDataDefinitionName = updater.getStringProperty(bean, "dataDefinitionBirdId");
        
        // Data source entries must go in first. The data definition step finds items by matching
        // their base against values already in the map.
        updateBirdNameMapFromDataSource(bean, sasReport, birdDataDefinitionName, birdNameMap);
        updateBirdNameMapFromDataDefinition(bean, sasReport, sasReport.getDataDefinitions().getDataDefinitionList(), birdDataDefinitionName, birdNameMap);
        updater.setObjectProperty(bean, BIRDNAMEMAP_NAME, birdNameMap);
    }
    
    
    /**
     * Depth-first search that stops at the first definition with the name. A matching parent adds
     * only its own items. A matching child adds its own items and then its parent's. Returns
     * whether a match was found.
     */
    private boolean updateBirdNameMapFromDataDefinition(QueryDynaBean bean, SASReport sasReport, List<DataDefinition> ddList, String ddName,  Map<String,String> birdNameMap) {
        boolean retval = false;
        for (DataDefinition aDataDefinition : ddList) {
            if (aDataDefinition instanceof ParentDataDefinition) {
                ParentDataDefinition parentDD = (ParentDataDefinition) aDataDefinition;
                if (parentDD.getName().equals(ddName))
                {
                    updateFromThisDataDefinition(birdNameMap, parentDD);
                    retval = true;
                    break;
                }
                // otherwise search its child data definitions
                List<DataDefinition> childDDs = parentDD.getDataDefinitionList();
                boolean found = updateBirdNameMapFromDataDefinition(bean, sasReport, childDDs, ddName, birdNameMap);
                if (found) {
                    retval = true;
                    break;
                }               
            } else {
                // If not a Parent data definition, check to see if this is the one we are going to use
                if (aDataDefinition.getName().equals(ddName)) {
                    updateFromThisDataDefinition(birdNameMap, aDataDefinition);
                    ReportElement potentialParentOfDD = aDataDefinition.getParent();
                    if (potentialParentOfDD instanceof ParentDataDefinition) {
                        // if there is a parent DD above ourselves, we must also include its mappings.
                        updateFromThisDataDefinition(birdNameMap, (ParentDataDefinition) potentialParentOfDD);
                    }
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }   

    /**
     * Adds birdNameMap entries for the query data items of the given data definition.
     * @param birdNameMap
     * @param foundDataDef
     */
    private void updateFromThisDataDefinition(Map<String, String> birdNameMap, DataDefinition foundDataDef) {
        BusinessItems bizItems = foundDataDef.getBusinessItems();
        List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
        // For each query data item, the first map entry whose value equals the item's base
        // supplies a key. For example, "Sales###PluggableDataSource" -> "bi12" plus an item named
        // "bi40" with base "bi12" adds "Sales" -> "bi40".
        for (BusinessItemsContentInterface bizItem : bizItemsList) {
            if (bizItem instanceof QueryDataItem) {
                QueryDataItem queryDataItem = (QueryDataItem)bizItem;
                String nameId = queryDataItem.getName();
                String baseId = queryDataItem.getBase();
                if (nameId != null && baseId != null) {
                    // Look for this value in our birdNameMap so we can get the DataItemName
                    for (String key : birdNameMap.keySet()) {
                        String birdNameMapVal = birdNameMap.get(key);
                        if (birdNameMapVal != null && birdNameMapVal.equals(baseId)) {
                            String ddKey = key;
                            if (ddKey.endsWith(DATA_SOURCE_SUFFIX)) {
                                ddKey = ddKey.substring(0, ddKey.length() - DATA_SOURCE_SUFFIX.length());
                            }
                            // An existing non-null mapping is kept. Because a child is processed
                            // before its parent, the child's mappings win over the parent's.
                            if (!(birdNameMap.keySet().contains(ddKey)) || (birdNameMap.keySet().contains(ddKey) && (birdNameMap.get(ddKey) == null))) {
                                // Iteration of the key set must stop right after put. Standard map
                                // classes fail fast when iterated after a structural change.
                                birdNameMap.put(ddKey, nameId);
                                break;
                            }
                            break;
                        }                       
                    }
                }
            }
        }       
    }


    /**
     * Adds birdNameMap entries for the data items of the data source referenced by the bird data definition.
     * 
     * @param bean
     */
    private void updateBirdNameMapFromDataSource(QueryDynaBean bean, SASReport sasReport, String birdDataDefinitionName, Map<String,String> birdNameMap) 
    {
        // 1) We need to find this DataSource using the bean's "dataDefinitionBirdId" reference.
        String dataSourceBirdName = getBirdDataSourceNameFromDataDefinition(sasReport.getDataDefinitions().getDataDefinitionList(), birdDataDefinitionName);
        
        // 2) Then find the DataSource with that name
        DataSources sources = sasReport.getDataSources();
        
        // loop through the list of data sources looking for the matching name
        List<DataSource> dataSourceList = sources.getDataSourceList();
        for (DataSource currentSource : dataSourceList)
        {
            // A null data source name matches no source, so no data source entries are added.
            if (currentSource.getName().equals(dataSourceBirdName))
            {
                // We have found the matching DataSource, let's build the birdNameMap using the externalReference (or label)
                // and the name attribute, appending ###PluggableDataSource to the key
                List<BusinessItemFolderContentInterface> bizItems = currentSource.getBusinessItemFolder().getBusinessItemFolderContentList();
                for (BusinessItemFolderContentInterface aBusinessItem : bizItems) 
                {
                    if (aBusinessItem instanceof DataItem) {
                        DataItem aDataItem = (DataItem)aBusinessItem;
                        // The external reference is preferred over the label. If both are null,
                        // string concatenation produces the key "null###PluggableDataSource".
                        String key = aDataItem.getExternalReference();
                        if (key == null) {
                            key = aDataItem.getLabel();
                        }
                        birdNameMap.put(key + DATA_SOURCE_SUFFIX, aDataItem.getName());                                                
                    }
                }
                // Only the first data source with the matching name is used.
                break;
            }
        }
   
    }
    
    /**
     * Finds the data source reference of the named data definition, searching child data definitions as well.
     * @param ddList
     * @param ddName
     * @return the data source reference, or null if none was found
     */
    private String getBirdDataSourceNameFromDataDefinition(List<DataDefinition> ddList, String ddName) {
        // A child of a parent definition reports the parent's data source. A matching child with
        // no reference does not end the search. A matching parent ends it even when its reference
        // is null.
        String retval = null;
        for (DataDefinition aDataDefinition : ddList) {
            if (aDataDefinition instanceof ParentDataDefinition) {
                ParentDataDefinition parentDD = (ParentDataDefinition) aDataDefinition;
                if (parentDD.getName().equals(ddName))
                {
                    retval = parentDD.getDataSourceReference();
                    break;
                }
                // otherwise search its child data definitions
                retval = getBirdDataSourceNameFromDataDefinition(parentDD.getDataDefinitionList(), ddName);
                if (retval != null) {
                    break;
                }               
            } else {
                if (aDataDefinition.getName().equals(ddName)) {
                    retval = aDataDefinition.getDataSourceReference();
                    ReportElement potentialParentOfDD = aDataDefinition.getParent();
                    if (potentialParentOfDD instanceof ParentDataDefinition) {
                        // if there is a parent DD above ourselves we must reference its DataSource for BIRD queries.
                        retval = ((ParentDataDefinition) potentialParentOfDD).getDataSourceReference();
                    }
                    if (retval != null) {
                        break;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Runs only when both drillStates and hierarchies are present. The grouping list is edited in
     * place for each hierarchy, and a new list copy is stored after every change.
     */
    private void fixupGroupingList(QueryDynaBean queryDto) {
        
        List<QueryDynaBean> drillStates = updater.getBeanListProperty(queryDto, "drillStates");
        List<QueryDynaBean> hierarchies = updater.getBeanListProperty(queryDto, "hierarchies");
        List<QueryDynaBean> groupings = updater.getBeanListProperty(queryDto, "grouping");
        
        if ((drillStates != null) && (hierarchies != null)) {
            // For each hierarchy associated with this Query Dto, adjust the grouping property for this dto
            for (QueryDynaBean hierarchy : hierarchies) {
                // A null drill level, meaning every level is drilled or there are no levels,
                // leaves the groupings unchanged.
                QueryDynaBean drillLevelParam = findDrillLevelParamForHierarchy(hierarchy, drillStates);
                boolean groupingListModified = fixupGroupingListForHierarchy(hierarchy, drillLevelParam, groupings);
                if (groupingListModified) {
                    // If we have modified the "grouping" property, store a copy of the list onto the queryDto bean
                    List<VaeDynaBean> newGroupings = new ArrayList<VaeDynaBean>();
                    newGroupings.addAll(groupings);
                    updater.setBeanListProperty(queryDto, "grouping", newGroupings);
                }
            }
        }
    }
    
    /**
     * Returns the first level whose variable alias matches no drill state, or null if there is
     * none.
     */
    private QueryDynaBean findDrillLevelParamForHierarchy(QueryDynaBean hierarchy, List<QueryDynaBean> drillStates) {
        QueryDynaBean retval = null;
        if (hierarchy != null ) {
            List<QueryDynaBean> levelParams = updater.getBeanListProperty(hierarchy, "levels");
            if (levelParams != null) {
                for (QueryDynaBean levelParam : levelParams) {
                    // the first level that is not in the drillStates list is the drill level
                    if (!isLevelInDrillStates(levelParam, drillStates)) {
                        // We have found the drill level parameter entry we are looking for
                        retval = levelParam;
                        break;
                    }
                }
            }
        }
        return retval;
    }
        
    private boolean isLevelInDrillStates(QueryDynaBean levelParam, List<QueryDynaBean> drillStates) {
        boolean retval = false;
        if ((levelParam != null) && (drillStates != null)) {
            for (QueryDynaBean drillStateParam : drillStates) {
                if (drillStateParam != null && varAliasesMatch(drillStateParam, levelParam)) {
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }
    
    
    /**
     * Example: levels Year, Quarter, Month with Year drilled give drill level Quarter. Groupings
     * [Year, Region] become [Region, Quarter]. Returns true if anything was added or removed.
     */
    private boolean fixupGroupingListForHierarchy(QueryDynaBean hierarchy, QueryDynaBean drillLevelParam, List<QueryDynaBean> groupings) {
        boolean retval = false;
        if ((drillLevelParam != null) && (groupings != null)) {
            // 1st - make sure that it is in the grouping List (add if not already there)
            boolean found = false;
            for (QueryDynaBean groupingParam : groupings) {
                if (varAliasesMatch(drillLevelParam, groupingParam)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Add a new parameter dto holding a copy of the drill level variable to the grouping
                QueryDynaBean newParam = updater.createBean("com.ralnoro.va.data.dto.parameter.SimpleParameterDto");
                QueryDynaBean drillLevelVar = (QueryDynaBean) updater.getBeanProperty(drillLevelParam, "variable");
                QueryDynaBean newVar = UpdateHelper.createVariableDto(updater, drillLevelVar);
                updater.setObjectProperty(newParam, "variable", newVar);
                groupings.add(newParam);
                retval = true;
            }
            
            // 2nd - Remove any other levels of this hierarchy from the grouping list.
            List<QueryDynaBean> levelParams = updater.getBeanListProperty(hierarchy, "levels");
            // Matches are collected first and removed after the loops, since removing from
            // groupings while iterating it would break the iteration.
            List<QueryDynaBean> itemsToRemove = new ArrayList<QueryDynaBean>();
            for (QueryDynaBean levelParam : levelParams) {
                // Check each grouping param to see if its variable alias equals the levelParam's variable alias
                for (QueryDynaBean groupingParam : groupings) {
                    if (varAliasesMatch(levelParam, groupingParam) && !(varAliasesMatch(drillLevelParam, groupingParam))) {
                        // Found a matching entry that is not the drill level, we need to remove this entry
                        itemsToRemove.add(groupingParam);
                    }
                }
            }
            if (!(itemsToRemove.isEmpty())) {
                groupings.removeAll(itemsToRemove);
                retval = true;
            }
        }
        return retval;
    }
    
    
    /**
     * Compares variable aliases only. The result is false if either param, either variable, or the
     * first alias is null, so two null aliases never match.
     */
    private boolean varAliasesMatch(QueryDynaBean param1, QueryDynaBean param2) {
        boolean retval = false;
        if (param1 != null && param2 != null) {
            QueryDynaBean variable1 = (QueryDynaBean) updater.getBeanProperty(param1, "variable");
            QueryDynaBean variable2 = (QueryDynaBean) updater.getBeanProperty(param2, "variable");
            if (variable1 != null && variable2 != null) {
                String variable1Alias = updater.getStringProperty(variable1, "alias");
                String variable2Alias = updater.getStringProperty(variable2, "alias");
                if ((variable1Alias != null) && (variable1Alias.equals(variable2Alias))) {
                    retval = true;
                }
            }
        }
        return retval;
    }
}
