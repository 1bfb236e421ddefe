/*
 * Converts a geo map report's query from its pluggable-query form into a live multidimensional
 * query, but only when the report's source version differs from the shipping version. update hands
 * the bean to the inherited convertDataDefinitionToLive, and doQuerySpecificConversion overrides
 * the base class hook for the geo-specific work. That work first rewrites the data source's
 * GeoDataItem entries as plain DataItems carrying GeoInfo. It then sorts the parent definition's
 * business items into geo, coordinate, polygon and measure roles, builds one query from them and
 * sets the graph subtype. The fields isHier and geoVisualSubType carry state between these steps,
 * so their order matters.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItems;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.geomap.GeoDataItem;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.live.geomap.LookupDataItem;
import com.ralnoro.bireport.models.data.live.source.GroupedItem;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance keeps isHier and geoVisualSubType across calls, so a value from an earlier
 * conversion stays until the next call overwrites it.
 */
public class R11GeoSummaryQueryDtoUpdateListener extends PQIReportConverter implements IReportQueryUpdateListener {
    private V74toR11ReportQueryUpdater updater;
    private ReportLogger logger = new ReportLogger(this.getClass().getName());
    /**
     * These strings are the keys of the map built by extractBirdItems. Measures are stored under
     * MEASURE_ITEM plus a running counter, such as Measure0 and Measure1, so there can be many of
     * them.
     */
    public static final String MEASURE_ITEM = "Measure";
    public static final String GEO_ITEM = "Geo";
    public static final String LATITUDE_ITEM = "Latitude";
    public static final String LONGITUDE_ITEM = "Longitude";
    public static final String MAPID_ITEM = "MapId";
    public static final String POLYGONID_ITEM = "PolygonId";
    /**
     * Set to true when the parent definition's pluggable query has navigation steps. It decides
     * whether a relational item whose data source column has GeoInfo becomes the geo item or a
     * measure.
     */
    private boolean isHier = false;
    /**
     * Only editGraphGTML assigns this, and createEditorPropertiesMap reads it; until editGraphGTML
     * has run it holds null.
     */
    private String geoVisualSubType = null;

    public R11GeoSummaryQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) {
        this.updater = updater;

    }

    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean currentBean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // When the two versions are equal the report is left untouched and no version history
        // entry is added.
        if (!sourceVersion.equals(shippingVersion)) {
            convertDataDefinitionToLive(currentBean, report, updater, containerStack);
            VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " convert geo report from PQI to live", "R11GeoSummaryQueryDtoUpdateListener");
        }
    }

    @Override
    protected void doQuerySpecificConversion(SASReport theReport, QueryDynaBean theBean, V74toR11ReportQueryUpdater updater, List<QueryDynaBean> containerStack, ParentDataDefinition theParentDataDef, DataDefinition thePrimaryDataDef) {
        // Extract geo bird items from multi dim query for use in bird query
        DataSource liveDataSource = PQIConversionHelper.getDataSourceWithId(theReport, theParentDataDef.getDataSourceReference());
        // This must run before extractBirdItems, which looks up GeoInfo on DataItem and
        // GroupedItem entries of the data source. After this rewrite, the former geo columns are
        // DataItem entries that carry that GeoInfo.
        convertGeoDataItems(liveDataSource);
        // Reset on every call because the field may still hold the previous conversion's value.
        isHier = false;
        PluggableQuery pluggableQuery = theParentDataDef.getPluggableQuery();
        if (pluggableQuery != null && pluggableQuery.getNavigationSteps() != null) {
            isHier = true;
        }

        Map<String, BusinessItemsContentInterface> birdItems = extractBirdItems(theBean, updater, containerStack, theParentDataDef.getBusinessItems(), liveDataSource, theParentDataDef.getRankItems());


        // Create the mdQuery so that the measure items are placed on the rows axis
        BusinessItemsContentInterface geoItem = birdItems.get(GEO_ITEM);
        BusinessItemsContentInterface latitudeItem = birdItems.get(LATITUDE_ITEM);
        BusinessItemsContentInterface longitudeItem = birdItems.get(LONGITUDE_ITEM);
        BusinessItemsContentInterface mapIdItem = birdItems.get(MAPID_ITEM);
        BusinessItemsContentInterface polygonIdItem = birdItems.get(POLYGONID_ITEM);

        List<BusinessItemsContentInterface> measureItems = new ArrayList<BusinessItemsContentInterface>();
        // Any key containing "Measure" is taken. Because the map is a HashMap, the order of
        // measures on the row axis follows hash iteration order, not the counter order Measure0,
        // Measure1 and so on.
        Set<String> keySet = birdItems.keySet();
        for (String key : keySet) {
            if (key.contains(MEASURE_ITEM)) {
                measureItems.add(birdItems.get(key));
            }
        }

        MultidimensionalQuery mdQuery = generateGeoQuery(measureItems, geoItem, latitudeItem, longitudeItem, mapIdItem, polygonIdItem, theParentDataDef);
        // This must precede any use of geoVisualSubType, since it is where that field gets its
        // value.
        editGraphGTML(theParentDataDef, theReport);
        List<MultidimensionalQuery> mdQueryList = new ArrayList<MultidimensionalQuery>();
        mdQueryList.add(mdQuery);
        // The primary definition's query list is replaced by a list holding only the new geo
        // query.
        thePrimaryDataDef.setMultidimensionalQueryList(mdQueryList);

        // if the geoItem is multidim, mark columns to be carried for hierarchy edit information
        if (geoItem != null && geoItem instanceof MultidimensionalDataItem) {
            MultidimensionalDataItem mdDataItem = (MultidimensionalDataItem) geoItem;
            String hierBaseBirdId = mdDataItem.getBase();
            mdDataItem.setIncludeAssociatedColumns(true);

            if (latitudeItem != null && latitudeItem instanceof LookupDataItem) {
                LookupDataItem latLookup = (LookupDataItem) latitudeItem;
                latLookup.setLookup(hierBaseBirdId);
            }
            if (longitudeItem != null && longitudeItem instanceof LookupDataItem) {
                LookupDataItem longLookup = (LookupDataItem) longitudeItem;
                longLookup.setLookup(hierBaseBirdId);
            }
            if (mapIdItem != null && mapIdItem instanceof LookupDataItem) {
                LookupDataItem mapLookup = (LookupDataItem) mapIdItem;
                mapLookup.setLookup(hierBaseBirdId);
            }
            if (polygonIdItem != null && polygonIdItem instanceof LookupDataItem) {
                LookupDataItem polygonLookup = (LookupDataItem) polygonIdItem;
                polygonLookup.setLookup(hierBaseBirdId);
            }
        }

    }

    /**
     * Puts columns on the column axis in a fixed order: geo, then latitude and longitude, then map
     * id and polygon id; measures go on the row axis. Each coordinate or polygon pair is added
     * only when both halves exist, so a latitude without a longitude is dropped. The casts match
     * what extractBirdItems stores under each key.
     */
    protected MultidimensionalQuery generateGeoQuery(List<BusinessItemsContentInterface> measureItems, BusinessItemsContentInterface geoItem, BusinessItemsContentInterface latitudeItem, BusinessItemsContentInterface longitudeItem, BusinessItemsContentInterface mapIdItem, BusinessItemsContentInterface polygonIdItem, ParentDataDefinition theParentDataDef) {
        MultidimensionalQuery retval = null;

        boolean barChartOrientationIsHorizontal = false;
        boolean showDetails = false;
        BirdMultidimensionalQuery birdQuery = new BirdMultidimensionalQuery(showDetails);

        //geo item goes on the column axis first
        if (geoItem != null) {
            birdQuery.addItemToColumnAxis((BusinessItem) geoItem);
        } else {
            // A missing geo item is logged and recorded as an error on the parent definition, but
            // the query is still built from whatever else was found.
            String msg = "null GeoItem found when creating geo query";
            logger.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(theParentDataDef, msg);
        }


        // if any lat lons, add to the query
        if (latitudeItem != null && longitudeItem != null) {
            birdQuery.addItemToColumnAxis((LookupDataItem) latitudeItem); //note they are lookups
            birdQuery.addItemToColumnAxis((LookupDataItem) longitudeItem);
        }

        //if any polygons , add to the query
        if (mapIdItem != null && polygonIdItem != null) {
            birdQuery.addItemToColumnAxis((LookupDataItem) mapIdItem);
            birdQuery.addItemToColumnAxis((LookupDataItem) polygonIdItem);
        }

        for (BusinessItemsContentInterface measureItem : measureItems) {
            birdQuery.addItemToRowAxis((RelationalDataItem) measureItem);
        }


        //generate query
        retval = birdQuery.generate(barChartOrientationIsHorizontal);

        // keep the navigation steps of the pluggable query on the parent data definition
        PluggableQuery pluggableQuery = theParentDataDef.getPluggableQuery();
        // The navigation steps are copied whenever a pluggable query exists, including when its
        // steps are null.
        if (pluggableQuery != null) {
            theParentDataDef.setNavigationSteps(pluggableQuery.getNavigationSteps());
        }

        //remove sorting info from the query
        retval.setRowSortItems(null);
        retval.setColumnSortItems(null);

        return retval;
    }

    /**
     * Classifies the parent definition's business items by name against birdNameMap. For example,
     * in a non-hierarchical report with relational items Region (whose data source column has
     * GeoInfo), Sales and Profit, the result is Geo to Region, Measure0 to Sales and Measure1 to
     * Profit.
     */
    protected Map<String, BusinessItemsContentInterface> extractBirdItems(QueryDynaBean theQueryBean, V74toR11ReportQueryUpdater updater, List<QueryDynaBean> containerStack, BusinessItems theBusinessItems, DataSource liveDataSource, ParentRankItems rankItems) {
        Map<String, BusinessItemsContentInterface> retval = new HashMap<String, BusinessItemsContentInterface>();

        List<BusinessItemsContentInterface> businessItems = theBusinessItems.getBusinessItemsContentList();
        // If birdNameMap has no entry for one of these keys, the name is null, equals never
        // matches, and that role stays absent from the result.
        String latitudeName = birdNameMap.get("###VAE_GeoMap_Latitude");
        String longitudeName = birdNameMap.get("###VAE_GeoMap_Longitude");
        String mapNameName = birdNameMap.get("###VAE_GeoMap_MAP_NAME");
        String mapIdName = birdNameMap.get("###VAE_GeoMap_Id");


        int measureIndex = 0;
        for (BusinessItemsContentInterface businessItem : businessItems) {
            if (businessItem instanceof LookupDataItem) {
                LookupDataItem dataItem = (LookupDataItem) businessItem;
                if (dataItem.getName().equals(latitudeName)) {
                    retval.put(LATITUDE_ITEM, dataItem);
                } else if (dataItem.getName().equals(longitudeName)) {
                    retval.put(LONGITUDE_ITEM, dataItem);
                } else if (dataItem.getName().equals(mapNameName)) {
                    retval.put(POLYGONID_ITEM, dataItem);
                } else if (dataItem.getName().equals(mapIdName)) {
                    retval.put(MAPID_ITEM, dataItem);
                }
            } else if (businessItem instanceof RelationalDataItem) {
                RelationalDataItem dataItem = (RelationalDataItem) businessItem;
                // Only relational items whose name is a value in birdNameMap are considered; the
                // rest are ignored.
                if (birdNameMap.containsValue(dataItem.getName())) {
                    Object matchedItem = null; // matching DataItem or GroupedItem of the data source
                    GeoInfo geoInfo = null;

                    //here we are cruising the businessItems of the ds and finding the item involved, if it has geo info,
                    // we'll assume it is non numeric
                    //if no hier and we find geoInfo, assume is a geo thing
                    //else it is a measure
                    for (BusinessItemFolderContentInterface dsBusinessItemInterface : liveDataSource.getBusinessItemFolder().getBusinessItemFolderContentList()) {
                        if (dsBusinessItemInterface instanceof DataItem) {
                            DataItem dsDataItem = (DataItem) dsBusinessItemInterface;
                            if (dsDataItem.getName().equals(dataItem.getBase())) {
                                matchedItem = dsDataItem;
                                geoInfo = dsDataItem.getGeoInfo();
                                break;
                            }
                        } else if (dsBusinessItemInterface instanceof GroupedItem) {
                            GroupedItem groupedItem = (GroupedItem) dsBusinessItemInterface;
                            if (groupedItem.getName().equals(dataItem.getBase())) {
                                matchedItem = groupedItem;
                                geoInfo = groupedItem.getGeoInfo();
                                break;
                            }
                        }
                    }

                    // A relational item becomes the geo item only in the non-hierarchical case,
                    // when its source column exists and has GeoInfo. Otherwise it is numbered as
                    // the next measure. If several items qualify as geo, put overwrites, so the
                    // last one wins.
                    if (matchedItem != null && geoInfo != null && !isHier) {
                        retval.put(GEO_ITEM, dataItem);
                    } else {
                        retval.put(MEASURE_ITEM + measureIndex, dataItem);
                        measureIndex++;
                    }

                }
            } else if (businessItem instanceof MultidimensionalDataItem) {
                MultidimensionalDataItem mdItem = (MultidimensionalDataItem) businessItem;
                // Multidimensional items claim the geo role in this first pass only when the query
                // is hierarchical.
                if (birdNameMap.containsValue(mdItem.getName()) && isHier) {
                    retval.put(GEO_ITEM, mdItem);
                }
            }
        }

        //if no geo item was found, fall back to a matching multidimensional item
        if (retval.get(GEO_ITEM) == null) {
            for (BusinessItemsContentInterface businessItem : businessItems) {
                if (businessItem instanceof MultidimensionalDataItem) {
                    MultidimensionalDataItem mdItem = (MultidimensionalDataItem) businessItem;
                    if (birdNameMap.containsValue(mdItem.getName()))
                        retval.put(GEO_ITEM, mdItem);
                }
            }
        }

        return retval;
    }

    /**
     * Replaces each GeoDataItem in the data source's folder with a DataItem that copies its basic
     * properties, plus a new GeoInfo built from its geo-specific ones. If a GeoDataItem has no
     * coordinate space or geo type, the getTag or name call throws NullPointerException.
     */
    public void convertGeoDataItems(DataSource liveDataSource) {
        Map<Integer, DataItem> itemsToChange = new HashMap<Integer, DataItem>();
        for (BusinessItemFolderContentInterface businessItemInterface : liveDataSource.getBusinessItemFolder().getBusinessItemFolderContentList()) {
            if (businessItemInterface instanceof GeoDataItem) {
                GeoDataItem geoDataItem = (GeoDataItem) businessItemInterface;
                DataItem dataItem = new DataItem();
                dataItem.setName(geoDataItem.getName());
                dataItem.setUsage(geoDataItem.getUsage());
                dataItem.setReference(geoDataItem.getReference());
                dataItem.setAggregation(geoDataItem.getAggregation());
                dataItem.setCustomSort(geoDataItem.getCustomSort());
                // Hidden is set only when true, so a visible item keeps the DataItem's default.
                if (geoDataItem.isHidden()) {
                    dataItem.setHidden(true);
                } //else hidden is false, do not set it
                dataItem.setLabel(geoDataItem.getLabel());
                dataItem.setExternalReference(geoDataItem.getExternalReference());
                dataItem.setFormat(geoDataItem.getFormat());
                dataItem.setCustomSort(geoDataItem.getCustomSort());

                GeoInfo geoInfo = new GeoInfo();
                geoInfo.setAssociatedColumns(geoDataItem.getAssociatedColumns());
                geoInfo.setAssociatedRegions(geoDataItem.getAssociatedRegions());
                geoInfo.setCoordinateSpace(geoDataItem.getCoordinateSpace().getTag());
                geoInfo.setGeoType(geoDataItem.getGeoType().name());
                geoInfo.setLookupList(geoDataItem.getLookupList());
                dataItem.setGeoInfo(geoInfo);

                // indexOf finds the first entry equal to this one, and that position is where the
                // replacement goes.
                int index = liveDataSource.getBusinessItemFolder().getBusinessItemFolderContentList().indexOf(businessItemInterface);
                itemsToChange.put(index, dataItem);
            }
        }

        // Replacements are gathered by position and applied after the scan, so the loop never
        // changes the list it walks. set keeps every other entry at its index.
        Set<Integer> keys = itemsToChange.keySet();
        for (Integer integer : keys) {
            int i = integer;
            liveDataSource.getBusinessItemFolder().getBusinessItemFolderContentList().set(i, itemsToChange.get(i));
        }
    }

    /**
     * doQuerySpecificConversion overwrites this value on each call, so a preset value lasts only
     * until that method runs.
     */
    protected void setIsHier(boolean isHier) {
        this.isHier = isHier;
    }

    @Override
    protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition theParentDataDef, GTMLProcessor unused) {
        Map<String, String> retval = defaultEditorPropertiesMap();
        Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(theParentDataDef);
        List<String> geomapDataNameList = graph.getGeomapDataNameList();
        String geoDataDef = geomapDataNameList.get(0); // only the first geo data name is used
        String geoMapProviderOption = PQIConversionHelper.getGeoMapProviderOption(theParentDataDef.getSASReport(), geoDataDef);
        if (geoMapProviderOption != null) {
            retval.put("geoMapProviderOption", geoMapProviderOption);
            // The subtype is the value left by the most recent editGraphGTML call, or null if none
            // ran.
            retval.put("visualSubType", this.geoVisualSubType);
        } else {
            throw new UpdateException("unable to determine geoMapProviderOption editor property");
        }

        return retval;
    }


    /**
     * Analyzes the graph's GTML as a geo section, keeps the resulting subtype for
     * createEditorPropertiesMap and applies it to the graph.
     */
    public void editGraphGTML(ParentDataDefinition parentDataDef, SASReport report) {
        Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(parentDataDef);
        GTMLProcessor gtmlProcessor = new GTMLProcessor(graph, EnumSectionType.GEO);
        gtmlProcessor.analyzeGeoGTML();
        this.geoVisualSubType = gtmlProcessor.getGeoVisualSubType();
        gtmlProcessor.getGraph().setGraphSubType(this.geoVisualSubType, true);
    }


    @Override
    protected EnumGraphType getGraphType() {
        return EnumGraphType.geo;
    }


    @Override
    protected String getVisualType() {
        return "GEO_MAP";
    }
}
