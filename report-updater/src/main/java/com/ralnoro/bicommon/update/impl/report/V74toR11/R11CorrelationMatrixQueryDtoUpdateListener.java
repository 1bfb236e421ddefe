/*
 * Converts a correlation-matrix report query from its PQI form into a live data definition that
 * carries a procedural query. update runs the inherited data-definition conversion only when the
 * source and shipping versions differ, and then records the transform in the report's version
 * history. doQuerySpecificConversion, the base converter's hook, first reads the x/y variable
 * pairs from the query bean. It then swaps base-less relational items for synthetic ones, caching
 * their ids by role in a seven-slot array indexed by the *_REF constants, and adds one relational
 * item per distinct input variable. The procedural query is built from those cached ids and new
 * references, while the remaining overrides supply the graph type, visual type and editor
 * properties to the base converter.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to convert a PQI correlation matrix report to live. It removes the
 * extra data items from the data definition and creates a proper procedural
 * query for the correlation matrix procedure.
 */
public class R11CorrelationMatrixQueryDtoUpdateListener extends PQIReportConverter implements IReportQueryUpdateListener {

    /**
     * Every bean property read in this class goes through this updater; doQuerySpecificConversion
     * also receives it as a parameter.
     */
    private V74toR11ReportQueryUpdater updater;
    private ReportLogger log = new ReportLogger(getClass().getName());
    /**
     * Slot indexes into the seven-element id array that doQuerySpecificConversion fills and
     * generateCorrelationMatrixProceduralQuery reads; slots 0 to 3 come from existing items, slots
     * 4 to 6 are newly generated.
     */
    public static final int CORRELATION_REF = 0;
    public static final int ABS_CORRELATION_REF = 1;
    public static final int COLUMN_REF = 2;
    public static final int ROW_REF = 3;
    public static final int RELATIONSHIP_REF = 4;
    public static final int PROPERTY_REF = 5;
    public static final int VALUE_REF = 6;


    public R11CorrelationMatrixQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // Equal versions mean the report needs no conversion, so nothing is changed or recorded.
        if (!sourceVersion.equals(shippingVersion)) {



            // Now convert the PQI data definition to live
            convertDataDefinitionToLive(bean, report, updater, containerStack);
            // Runs only after the conversion returns, so an UpdateException thrown during
            // conversion leaves no history entry.
            VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " convert correlation matrix report from PQI to live", "R11CorrelationMatrixQueryDtoUpdateListener");

        }
    }

    @Override
    protected void doQuerySpecificConversion(SASReport report, QueryDynaBean bean, V74toR11ReportQueryUpdater updater, List<QueryDynaBean> containerStack, ParentDataDefinition correlationMatrixDataDef, DataDefinition primaryDataDef) {
        // Every new item and result definition below is named with a prefix plus the next index
        // from this generator.
        BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
        DataSource liveDataSource = PQIConversionHelper.getDataSourceWithId(report, correlationMatrixDataDef.getDataSourceReference());
        Set<String> xNames = new LinkedHashSet<String>();
        Set<String> xRefs = new LinkedHashSet<String>();
        Set<String> yNames = new LinkedHashSet<String>();
        Set<String> yRefs = new LinkedHashSet<String>();
        Map<String, String> aliasesToLabels = new HashMap<String, String>();
        // Filled by role through the *_REF constants; a slot stays null if no item carries the
        // matching label.
        String[] cachedBirdIds = new String[7];


        List<QueryDynaBean> blockList = updater.getBeanListProperty(bean, "pairs");
        int numBlocks = blockList.size();

        // Must run before the rectangularity test, which depends on the distinct x and y counts
        // collected here.
        collectRowAndColumnInputsFromQuery(xNames, yNames, aliasesToLabels, blockList);
        boolean rectangular = isCorrelationMatrixRectangular(xNames, yNames, numBlocks);
        BusinessItems bizItems = correlationMatrixDataDef.getBusinessItems();
        List<BusinessItemsContentInterface> bizItemList = bizItems.getBusinessItemsContentList();
        List<SyntheticDataItem> syntheticItemsToAdd = new ArrayList<SyntheticDataItem>();
        List<RelationalDataItem> relationalItemToRemove = new ArrayList<RelationalDataItem>();
        List<QueryDynaBean> outputList = updater.getBeanListProperty(bean, "outputParameters");
        QueryDynaBean correlationVar = null;
        QueryDynaBean signedCorrelationVar = null;

        for (QueryDynaBean output : outputList) {
            QueryDynaBean var = (QueryDynaBean) updater.getBeanProperty(output, "variable");

            String alias = updater.getStringProperty(var, "alias");
            if ( alias.equals("correlation")) {
                correlationVar = var;
            } else if ( alias.equals("signedCorrelation")) {
                signedCorrelationVar = var;
            }
        }

        // Replace the relational items without a base by synthetic items, remembering their ids by role
        for (BusinessItemsContentInterface bizItem : bizItemList) {
            if ( bizItem instanceof RelationalDataItem ) {
                RelationalDataItem dataItem = (RelationalDataItem) bizItem;
                // Only items without a base are replaced; items that already have a base stay in
                // the list unchanged.
                if ( dataItem.getBase() == null ) {
                    String oldBirdId = dataItem.getName();
                    String dataItemLabel = "";
                    // birdNameMap maps labels to ids, so the label is found by a reverse scan for
                    // the entry whose value is this item's name, and the first match wins.
                    for (Map.Entry<String,String> entry : birdNameMap.entrySet()) {
                        if ( oldBirdId.equals(entry.getValue()) ) {
                            dataItemLabel = entry.getKey();
                            break;
                        }
                    }
                    if ( dataItemLabel.equals("") ) {
                        throw new UpdateException("Cannot find birdId in name map.");
                    } else if ( dataItemLabel.equals("xColumn") || dataItemLabel.equals("yColumn") ) {
                        relationalItemToRemove.add(dataItem);
                        continue;
                    }

                    SyntheticDataItem syntheticDataItem = new SyntheticDataItem();
                    // The signed correlation fills the correlation slot and the plain correlation
                    // fills the absolute-correlation slot; any other label still gets a synthetic
                    // item but no cached slot.
                    if ( dataItemLabel.equals("signedCorrelation") ) {
                        cachedBirdIds[CORRELATION_REF] = oldBirdId;
                    } else if ( dataItemLabel.equals("correlation") ) {
                        cachedBirdIds[ABS_CORRELATION_REF] = oldBirdId;
                    } else if ( dataItemLabel.equals("measureListX") ) {
                        cachedBirdIds[COLUMN_REF] = oldBirdId;
                    } else if ( dataItemLabel.equals("measureListY") ) {
                        cachedBirdIds[ROW_REF] = oldBirdId;
                    }
                    // The synthetic item reuses the old id, so the id cached for its role is the
                    // name that ends up in the business item list.
                    syntheticDataItem.setName(oldBirdId);
                    syntheticItemsToAdd.add(syntheticDataItem);
                    relationalItemToRemove.add(dataItem);
                }
            }
        }

        // Three new synthetic items for relationship, property and value
        SyntheticDataItem relationshipSyntheticDataItem = new SyntheticDataItem();
        // These three roles are never taken from existing items, so they always receive generated
        // ids.
        cachedBirdIds[RELATIONSHIP_REF] = "bi" + birdIdGenerator.getNextUniqueNameIndex();
        relationshipSyntheticDataItem.setName(cachedBirdIds[RELATIONSHIP_REF]);
        syntheticItemsToAdd.add(relationshipSyntheticDataItem);

        SyntheticDataItem propertySyntheticDataItem = new SyntheticDataItem();
        cachedBirdIds[PROPERTY_REF] = "bi" + birdIdGenerator.getNextUniqueNameIndex();
        propertySyntheticDataItem.setName(cachedBirdIds[PROPERTY_REF]);
        syntheticItemsToAdd.add(propertySyntheticDataItem);

        SyntheticDataItem valueSyntheticDataItem = new SyntheticDataItem();
        cachedBirdIds[VALUE_REF] = "bi" + birdIdGenerator.getNextUniqueNameIndex();
        valueSyntheticDataItem.setName(cachedBirdIds[VALUE_REF]);
        syntheticItemsToAdd.add(valueSyntheticDataItem);

        // Removal and addition wait until after the loop because modifying bizItemList during its
        // for-each iteration could throw ConcurrentModificationException.
        bizItemList.removeAll(relationalItemToRemove);
        bizItemList.addAll(syntheticItemsToAdd);

        // Lets create the relational items now
        Map<String, String> liveMap = PQIConversionHelper.createReferenceMap(liveDataSource);
        Map<String, String> nameToRelationalIdMap = new HashMap<String, String>();
        // The union keeps x names first, then y names not already seen, so a variable used on both
        // axes gets a single relational item.
        Set<String> allNames = new LinkedHashSet<String>(xNames);
        allNames.addAll(yNames);
        for (String dataItemXRef : allNames) {
            // Lookup is by alias first, then by that alias's label; if both miss, the item is
            // still added with a null base.
            String newItemBase = liveMap.get(dataItemXRef);
            if (newItemBase == null) {
                // otherwise look it up by its label
                newItemBase = liveMap.get(aliasesToLabels.get(dataItemXRef));
            }
            // Each distinct variable name maps to its new id here, and the x and y ref sets below
            // are resolved through this map.
            String newItemName = "bi" + birdIdGenerator.getNextUniqueNameIndex();
            nameToRelationalIdMap.put(dataItemXRef, newItemName);
            RelationalDataItem newDataItem = new RelationalDataItem();
            newDataItem.setName(newItemName);
            newDataItem.setBase(newItemBase);
            bizItems.add(newDataItem);
        }

        /*
         * Add an analysis result definition, but only if there is exactly
         * one result definition already
         */
        ResultDefinitions resultDefinitions = primaryDataDef.getResultDefinitions();
        // Exactly one existing result definition is required; a null list, an empty list or a list
        // with several entries throws.
        if (resultDefinitions != null && resultDefinitions.size() == 1) {
            ResultDefinition analysisResultDef = new ResultDefinition();
            analysisResultDef.setName("dd" + birdIdGenerator.getNextUniqueNameIndex());
            analysisResultDef.setPurpose("analysis");
            resultDefinitions.add(analysisResultDef);

            // Grab the correct new ref, and add it to the appropriate output list
            for (String measureName : xNames) {
                String ref = nameToRelationalIdMap.get(measureName);
                xRefs.add(ref);
            }
            for (String measureName : yNames) {
                String ref = nameToRelationalIdMap.get(measureName);
                yRefs.add(ref);
            }

            ProceduralQuery procQuery = this.generateCorrelationMatrixProceduralQuery(bean, correlationMatrixDataDef, cachedBirdIds, xRefs, yRefs, rectangular);
            primaryDataDef.setProceduralQuery(procQuery);
        } else {
            throw new UpdateException("Result definition list is empty or has unexpected.");
        }
    }

    /**
     * The matrix counts as rectangular when every x pairs with every y: 2 x and 3 y variables with
     * 6 pairs give 2*3 = 6, so true; the triangle pairs (a,b), (a,c), (b,c) give x = {a,b} and y =
     * {b,c}, and 2*2 = 4 differs from 3, so false.
     */
    protected boolean isCorrelationMatrixRectangular(Set<String> xNames, Set<String> yNames, int numBlocks) {
        boolean retval = false;


        if (numBlocks == 0) {
            throw new UpdateException("Degenerate correlation matrix, no measures specified");
        } else if (numBlocks == 1) {
            retval = false;
        } else {
            // The question is are the outputs of this graph rectangular or triangular
            int xCount = xNames.size();
            int yCount = yNames.size();
            retval = (xCount * yCount) == numBlocks;
        }

        return retval;
    }

    /**
     * Each pair adds its x and y aliases to the sets, which drop repeats and keep first-seen
     * order; aliasesToLabels keeps the label from the last pair that uses a given alias.
     */
    protected void collectRowAndColumnInputsFromQuery(Set<String> xNames, Set<String> yNames, Map<String, String> aliasesToLabels, List<QueryDynaBean> blockList) {
        if (blockList.size() != 0) {
            for (QueryDynaBean block : blockList) {
                QueryDynaBean xItem = (QueryDynaBean) updater.getBeanProperty(block, "x");
                QueryDynaBean xVar = (QueryDynaBean) updater.getBeanProperty(xItem, "variable");
                String xName = updater.getStringProperty(xVar, "alias");
                String xLabel = updater.getStringProperty(xVar, "label");
                xNames.add(xName);
                aliasesToLabels.put(xName, xLabel);

                QueryDynaBean yItem = (QueryDynaBean) updater.getBeanProperty(block, "y");
                QueryDynaBean yVar = (QueryDynaBean) updater.getBeanProperty(yItem, "variable");
                String yName = updater.getStringProperty(yVar, "alias");
                String yLabel = updater.getStringProperty(yVar, "label");
                yNames.add(yName);
                aliasesToLabels.put(yName, yLabel);

            }
        }
    }

    /**
     * Appends name, length, a dot and precision in that order, so name "F", length 8 and precision
     * 2 give "F8.2".
     */
    String getFormatFromVariableDto(QueryDynaBean variable) {
        StringBuilder buf = new StringBuilder();
        QueryDynaBean formatBean = (QueryDynaBean) updater.getBeanProperty(variable, "format");
        buf.append(updater.getStringProperty(formatBean, "name"));
        buf.append(updater.getIntegerProperty(formatBean, "length"));
        buf.append(".");
        buf.append(updater.getIntegerProperty(formatBean, "precision"));
        String retval = buf.toString();
        return retval;
    }

    /**
     * refIds is read by the *_REF constants, so slots 0 to 6 must already be filled by role; xRefs
     * and yRefs hold the ids of the new relational items.
     */
    protected ProceduralQuery generateCorrelationMatrixProceduralQuery(QueryDynaBean bean, ParentDataDefinition parentDataDef, String[] refIds, Set<String> xRefs, Set<String> yRefs, boolean rectangular) {
        BirdProceduralQuery correlationMatrixProcQuery = new BirdProceduralQuery("correlationMatrix");

        BirdArguments arguments = new BirdArguments(parentDataDef);

        arguments.addArgument(BirdSingleArgument.createRefArgument(refIds[CORRELATION_REF], "correlation"));

        arguments.addArgument(BirdSingleArgument.createRefArgument(refIds[ABS_CORRELATION_REF], "absoluteCorrelation"));


        // The column and row groups each get their label ref now; in the rectangular case their
        // input lists are added to them below.
        BirdArgumentGroup columnArgGroup = new BirdArgumentGroup(parentDataDef, "column");
        BirdSingleArgument columnRefArg = BirdSingleArgument.createRefArgument(refIds[COLUMN_REF], "label");
        columnArgGroup.addArgument(columnRefArg);

        BirdArgumentGroup rowArgGroup = new BirdArgumentGroup(parentDataDef, "row");
        BirdSingleArgument rowRefArg = BirdSingleArgument.createRefArgument(refIds[ROW_REF], "label");
        rowArgGroup.addArgument(rowRefArg);

        arguments.addArgument(columnArgGroup);
        arguments.addArgument(rowArgGroup);

        // In a rectangular matrix the column group takes the x refs and the row group takes the y
        // refs as separate input lists.
        if (rectangular) {
            List<String> colInputsArgList = new ArrayList<String>(xRefs);
            columnArgGroup.addArgument(BirdListArgument.createRefsListArgument(colInputsArgList, "inputVariables", parentDataDef));

            List<String> rowInputsArgList = new ArrayList<String>(yRefs);
            rowArgGroup.addArgument(BirdListArgument.createRefsListArgument(rowInputsArgList, "inputVariables", parentDataDef));

        } else {
            // Otherwise one flat list holds all x refs plus only the last y ref; for the triangle
            // pairs a-b, a-c, b-c this gives a, b, c. When called from doQuerySpecificConversion,
            // yRefs has at least one entry because zero pairs already threw, so reading the last
            // index is valid.
            List<String> allInputsList = new ArrayList<String>(xRefs);
            List<String> yRefsAsList = new ArrayList<String>(yRefs);
            String lastYRef = yRefsAsList.get(yRefsAsList.size() - 1);
            allInputsList.add(lastYRef);

            arguments.addArgument(BirdListArgument.createRefsListArgument(allInputsList, "inputVariables", parentDataDef));
        }


        // The relationship, property and value refs are the three ids generated in
        // doQuerySpecificConversion.
        arguments.addArgument(BirdSingleArgument.createRefArgument(refIds[RELATIONSHIP_REF], "relationship"));

        BirdArgumentGroup analysisArgGroup = new BirdArgumentGroup(parentDataDef, "analysis");

        BirdSingleArgument propertyRefArg = BirdSingleArgument.createRefArgument(refIds[PROPERTY_REF], "property");
        BirdSingleArgument valueRefArg = BirdSingleArgument.createRefArgument(refIds[VALUE_REF], "value");
        analysisArgGroup.addArgument(propertyRefArg);
        analysisArgGroup.addArgument(valueRefArg);

        arguments.addArgument(analysisArgGroup);
        correlationMatrixProcQuery.setArguments(arguments);

        // Only the generated ProceduralQuery is returned; the caller attaches it to the primary
        // data definition.
        ProceduralQuery retval = correlationMatrixProcQuery.generate();
        return retval;
    }

    @Override
    protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition unused, GTMLProcessor gtmlProcessor) {
        // Starts from the base defaults and adds the axis tick policy only when the x axis
        // supplies one; the data definition parameter is not read.
        Map<String, String> retval = defaultEditorPropertiesMap();
        String tickValueFitPolicy = gtmlProcessor.findXAxisTickValueFitPolicy();
        if ( tickValueFitPolicy != null ) {
            retval.put("axisTickValueFitPolicy", tickValueFitPolicy);
        }
        return retval;
    }


    /**
     * Together with getVisualType, this identifies the chart to the base converter as a
     * correlation matrix.
     */
    @Override
    protected EnumGraphType getGraphType() {
        return EnumGraphType.correlation;
    }

    @Override
    protected String getVisualType() {
        return "CORRELATION_MATRIX";
    }
}
