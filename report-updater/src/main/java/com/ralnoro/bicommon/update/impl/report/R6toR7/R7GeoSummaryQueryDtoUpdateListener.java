/*
 * Upgrades one geo query bean from the R6 layout to the R7 layout, and only when the source and
 * shipping versions differ. update builds a single GeoSummaryDataDto from the query and from the
 * wrapper bean at the top of containerStack. It stores that object as the query's geoSummaryList
 * and replaces the wrapper's geoMapOptionsDto with a rebuilt one. It then drops groupings that
 * repeat the geo, latitude or longitude variable, removes the old flat geo and forecast
 * properties, and records a transform in the report's version history. The order of steps matters:
 * getGeoSummaryData reads the wrapper's old options and the query's geo properties before update
 * overwrites or removes them.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class updates report queries from R6 to R7
 */
public class R7GeoSummaryQueryDtoUpdateListener implements IReportQueryUpdateListener {
    /**
     * Bean accessor and factory that every helper uses to read, write and create dynamic beans; it
     * is set once by the constructor.
     */
    private R6toR7ReportQueryUpdater updater = null;

    public R7GeoSummaryQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName,
            UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // Equal versions mean the query is left untouched and no history entry is written.
        if (!sourceVersion.equals(shippingVersion)) {
            // change geoSummaryData
            List<VaeDynaBean> geoSummaryDataList = new ArrayList<VaeDynaBean>();
            VaeDynaBean geoSummaryData = getGeoSummaryData(bean, containerStack);
            // set
            geoSummaryDataList.add(geoSummaryData);
            // The new geoSummaryList always holds exactly one entry.
            updater.setBeanListProperty(bean, "geoSummaryList", geoSummaryDataList);
            // update geoMapOptionsDto
            QueryDynaBean geoMapQueryWrapperBean = containerStack.get(containerStack.size() - 1);
            // The options are rebuilt from the wrapper's old geoMapOptionsDto, so this call has to
            // run before the set on the next line replaces them.
            QueryDynaBean newGeoMapOptions = updateGeoMapOptionsDto(containerStack);
            updater.setBeanProperty(geoMapQueryWrapperBean, "geoMapOptionsDto", newGeoMapOptions);
            // remove duplicating geoParameter grouping Parameter
            VaeDynaBean geoParam = updater.getBeanProperty(geoSummaryData, "geoParameter");
            VaeDynaBean geoParamVar = updater.getBeanProperty(geoParam, "variable");
            String name = updater.getStringProperty(geoParamVar, "name");
            List<VaeDynaBean> newGroupings = new ArrayList<VaeDynaBean>();
            List<VaeDynaBean> groupings = updater.getBeanListProperty(bean, "grouping");
            String lonName = null;
            String latName = null;
            // The summary data has latitude and longitude only when getGeoSummaryData took its
            // custom branch; otherwise both names stay null.
            VaeDynaBean customLon = updater.getBeanProperty(geoSummaryData, "longitude");
            if (customLon != null) {
                VaeDynaBean lonVar = updater.getBeanProperty(customLon, "variable");
                lonName = updater.getStringProperty(lonVar, "name");
            }
            VaeDynaBean customLat = updater.getBeanProperty(geoSummaryData, "latitude");
            if (customLat != null) {
                VaeDynaBean latVar = updater.getBeanProperty(customLat, "variable");
                latName = updater.getStringProperty(latVar, "name");
            }
            // A grouping is kept unless its variable name matches the geo, latitude or longitude
            // name, and equals(null) is false, so null names match nothing. Example: geo variable
            // "State", no custom lat/lon, groupings [State, Region] leaves [Region].
            for (VaeDynaBean group : groupings) {
                VaeDynaBean paramVar = updater.getBeanProperty(group, "variable");
                String groupName = updater.getStringProperty(paramVar, "name");
                if (!(groupName.equals(name) || groupName.equals(latName) || groupName.equals(lonName))) {
                    newGroupings.add(group);
                }
            }
            updater.setBeanListProperty(bean, "grouping", newGroupings);
            // The geo values were already copied into geoSummaryData above, so these R6 keys can
            // go; the forecast-related keys are dropped with them.
            bean.remove("countRowsInQuery");
            bean.remove("addMapNameAsGroupResult");
            bean.remove("depVarNames");
            bean.remove("indepVarNames");
            bean.remove("indepWhatIfVarNames");
            bean.remove("indepWhatIfFutureVals");
            bean.remove("confidenceInterval");
            bean.remove("horizon");
            bean.remove("forecastTimeSeriesColName");
            bean.remove("mapType");
            bean.remove("geoMapKey");
            bean.remove("geoParameter");
            bean.remove("latitude");
            bean.remove("longitude");
            bean.remove("latitudeResponse");
            bean.remove("longitudeResponse");
            bean.remove("mapNameResponse");
            bean.remove("idResponse");
            // The "was" text of this history entry is empty.
            VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "",
                    "Update geoSummaryData and other beans", "R7GeoSummaryQueryDtoUpdateListener");
        }
    }

    /**
     * Returns null for a null input, so callers can pass an absent response straight through. The
     * alias falls back to the variable name and the label falls back to the alias. Example: name
     * "LAT" with no columnAlias and no columnLabel gives alias "LAT" and label "LAT", while a
     * columnLabel "Latitude" gives label "Latitude".
     */
    private QueryDynaBean createSimpleOutputParameterDto(QueryDynaBean simpleParameterDto, QueryDynaBean geoMapQueryWrapperBean) {
        if (simpleParameterDto == null) {
            return null;
        }
        QueryDynaBean variable = (QueryDynaBean) updater.getObjectProperty(simpleParameterDto, "variable");
        variable = UpdateHelper.createVariableDto(updater, variable);
        String name = updater.getStringProperty(variable, "name");
        // Column properties are looked up by variable name on the wrapper bean.
        String alias = UpdateHelper.getColumnProperty("columnAlias", updater, name, geoMapQueryWrapperBean); //$NON-NLS-1$
        if (alias == null) {
            alias = name;
        }
        String label = UpdateHelper.getColumnProperty("columnLabel", updater, name, geoMapQueryWrapperBean); //$NON-NLS-1$
        if (label == null) {
            label = alias;
        }
        updater.setStringProperty(variable, "alias", alias); //$NON-NLS-1$
        updater.setStringProperty(variable, "label", label); //$NON-NLS-1$
        // The converted variable is wrapped in a fresh SimpleOutputParameterDto, and that wrapper
        // is what goes into the summary data.
        QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.SimpleOutputParameterDto");
        updater.setObjectProperty(retval, "variable", variable); //$NON-NLS-1$
        return retval;
    }

    /**
     * Builds the R7 summary object out of the R6 query's geo fields: mapType, geoMapKey, a
     * relabelled geoParameter, either custom latitude/longitude or response parameters, and the
     * map name and id responses. The query's aggregates, groupings and sorts are relabelled along
     * the way. All labels come from column properties held on the wrapper bean.
     */
    private QueryDynaBean getGeoSummaryData(QueryDynaBean geoQueryBean, List<QueryDynaBean> containerStack) {
        // init
        QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.query.GeoSummaryDataDto");
        QueryDynaBean geoMapQueryWrapperBean = containerStack.get(containerStack.size() - 1);
        // mapType
        updater.setStringProperty(retval, "mapType", updater.getStringProperty(geoQueryBean, "mapType"));
        VaeDynaBean geoMapOptionsDto = updater.getBeanProperty(geoMapQueryWrapperBean, "geoMapOptionsDto");
        // The old options' latitudeColumnName is compared with the query's latitude variable to
        // decide whether the coordinates are custom.
        String latitudeColumnName = updater.getStringProperty(geoMapOptionsDto, "latitudeColumnName");
        updater.getStringProperty(geoMapOptionsDto, "longitudeColumnName");
        // geoMapKey
        updater.setObjectProperty(retval, "geoMapKey", updater.getObjectProperty(geoQueryBean, "geoMapKey"));
        // clean up aggregate and group parameters and adding pretty names
        List<QueryDynaBean> aggregates = updater.getBeanListProperty(geoQueryBean, "aggregates");
        List<QueryDynaBean> groupings = updater.getBeanListProperty(geoQueryBean, "grouping");
        List<QueryDynaBean> sorts = updater.getBeanListProperty(geoQueryBean, "sorts");
        // These helpers change the query's own lists in place and write labels onto their
        // variables; the grouping filter in update then works on these same relabelled groupings.
        updateAggregateQueryParemeters(aggregates, geoMapQueryWrapperBean);
        updateSummaryQueryParemeters(groupings, geoMapQueryWrapperBean);
        updateSummaryQueryParemeters(sorts, geoMapQueryWrapperBean);
        // geoParameter
        VaeDynaBean geoParam = updater.getBeanProperty(geoQueryBean, "geoParameter");
        VaeDynaBean geoParamVar = updater.getBeanProperty(geoParam, "variable");
        String name = updater.getStringProperty(geoParamVar, "name");
        // If the column has no columnLabel, the label is stored as whatever the lookup returned.
        String label = UpdateHelper.getColumnProperty("columnLabel", updater, name, geoMapQueryWrapperBean); //$NON-NLS-1$
        updater.setStringProperty(geoParamVar, "label", label);
        updater.setBeanProperty(retval, "geoParameter", geoParam);
        // get the latitude and longitude
        VaeDynaBean lat = updater.getBeanProperty(geoQueryBean, "latitude");
        String latName = null;
        if (lat != null) {
            VaeDynaBean latVaraible = updater.getBeanProperty(lat, "variable");
            latName = updater.getStringProperty(latVaraible, "name");

        }
        updater.getBeanProperty(geoQueryBean, "latitudeResponse");
        VaeDynaBean lon = updater.getBeanProperty(geoQueryBean, "longitude");
        String lonName = null;
        if (lon != null) {
            VaeDynaBean lonVaraible = updater.getBeanProperty(lon, "variable");
            lonName = updater.getStringProperty(lonVaraible, "name");

        }
        // Custom only when the query has a latitude parameter whose variable name equals the old
        // options' latitudeColumnName. Example: latitudeColumnName "LAT" with latitude variable
        // "LAT" is custom; variable "Y" or no latitude at all takes the response path.
        boolean isCustom = (lat != null) && (latName != null) && (latName.equals(latitudeColumnName));

        // In the non-custom case, latitude and longitude are left unset on the summary data and
        // the R6 response parameters are converted instead.
        if (!isCustom) {
            QueryDynaBean latResp = (QueryDynaBean) updater.getBeanProperty(geoQueryBean, "latitudeResponse"); //$NON-NLS-1$
            updater.setBeanProperty(retval, "latitudeResponse", createSimpleOutputParameterDto(latResp, geoMapQueryWrapperBean)); //$NON-NLS-1$
            QueryDynaBean longResp = (QueryDynaBean) updater.getBeanProperty(geoQueryBean, "longitudeResponse"); //$NON-NLS-1$
            updater.setBeanProperty(retval, "longitudeResponse", createSimpleOutputParameterDto(longResp, geoMapQueryWrapperBean)); //$NON-NLS-1$
        }
        else {
            // In the custom case, the latitude and longitude parameters are kept and the responses
            // are set to null explicitly.
            updater.setBeanProperty(retval, "latitude", lat); //$NON-NLS-1$
            updater.setBeanProperty(retval, "longitude", lon); //$NON-NLS-1$
            updater.setBeanProperty(retval, "latitudeResponse", null);
            updater.setBeanProperty(retval, "longitudeResponse", null);
            // also fill up birdname
            VaeDynaBean longVar = updater.getBeanProperty(lon, "variable");
            String longAlias = updater.getStringProperty(longVar, "name");
            VaeDynaBean latVar = updater.getBeanProperty(lat, "variable");
            String latAlias = updater.getStringProperty(latVar, "name");
            String latBird = null;
            String longBird = null;
            // birdNameMap entries are keyed by variable name. They are filled here only when
            // neither the latitude nor the longitude name has an entry yet.
            Map<String, String> birdMap = (Map<String, String>) updater.getObjectProperty(geoMapQueryWrapperBean, "birdNameMap");
            if ((birdMap.get(longAlias) == null) && (birdMap.get(latAlias) == null)) {
                boolean removeLatResp = false;
                boolean removeLongResp = false;
                // Takes the non-null values stored under the two reserved geo map keys. Example: a
                // map holding only the latitude key with value "A" ends with latAlias mapped to
                // "A" and longAlias mapped to null.
                for (Iterator<Map.Entry<String, String>> it = birdMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, String> entry = it.next();
                    if (entry.getKey().equals("###VAE_GeoMap_Latitude")) {
                        if (entry.getValue() != null) {
                            latBird = entry.getValue();
                            removeLatResp = true;
                        }
                    }
                    if (entry.getKey().equals("###VAE_GeoMap_Longitude")) {
                        if (entry.getValue() != null) {
                            longBird = entry.getValue();
                            removeLongResp = true;
                        }
                    }
                }
                birdMap.put(latAlias, latBird);
                birdMap.put(longAlias, longBird);
                // make sure this is updated for the report as well
                updater.setObjectProperty(geoMapQueryWrapperBean, "birdNameMap", birdMap);
            }
        }
        // Map name and id responses are converted in both branches; a missing one is stored as
        // null.
        QueryDynaBean mapName = (QueryDynaBean) updater.getBeanProperty(geoQueryBean, "mapNameResponse"); //$NON-NLS-1$
        updater.setBeanProperty(retval, "mapNameResponse", createSimpleOutputParameterDto(mapName, geoMapQueryWrapperBean)); //$NON-NLS-1$
        QueryDynaBean idResp = (QueryDynaBean) updater.getBeanProperty(geoQueryBean, "idResponse"); //$NON-NLS-1$
        updater.setBeanProperty(retval, "idResponse", createSimpleOutputParameterDto(idResp, geoMapQueryWrapperBean)); //$NON-NLS-1$
        return retval;
    }

    /**
     * Builds a GeoMapOptionsDto out of the wrapper's old options. It copies geoRole and
     * spatialReference, converts each parent region, and moves latitudeColumnName and
     * longitudeColumnName to the properties latitude and longitude. The new bean is created only
     * when old options exist.
     */
    private QueryDynaBean updateGeoMapOptionsDto(List<QueryDynaBean> containerStack) {
        QueryDynaBean retval = null;
        QueryDynaBean geoMapQueryWrapperBean = containerStack.get(containerStack.size() - 1);
        QueryDynaBean oldGeoMapOptions = (QueryDynaBean) updater.getBeanProperty(geoMapQueryWrapperBean, "geoMapOptionsDto");
        if (oldGeoMapOptions != null) {
            retval = updater.createBean("com.ralnoro.va.data.dto.interop.GeoMapOptionsDto");
        }
        // Copy geoRole
        String geoRole = updater.getStringProperty(oldGeoMapOptions, "geoRole");
        updater.setStringProperty(retval, "geoRole", geoRole);
        // handle parentRegions
        List<QueryDynaBean> parentRegions = updater.getBeanListProperty(oldGeoMapOptions, "parentRegions");
        // Without parentRegions the property is not set. Otherwise regions are converted one by
        // one in their original order, and a null region becomes a null entry.
        if (parentRegions != null) {
            List<VaeDynaBean> vaParentRegions = new ArrayList<VaeDynaBean>();
            for (QueryDynaBean parentRegion : parentRegions) {
                QueryDynaBean vaParentRegion = convertGeoMapRegion(parentRegion);
                vaParentRegions.add(vaParentRegion);
            }
            updater.setBeanListProperty(retval, "parentRegions", vaParentRegions);
        }
        // Copy longitudeColumnName
        String longitudeColumnName = updater.getStringProperty(oldGeoMapOptions, "longitudeColumnName");
        // The R7 bean renames the key: longitudeColumnName becomes longitude, and latitude is
        // handled the same way below.
        updater.setStringProperty(retval, "longitude", longitudeColumnName);
        // Copy latitudeColumnName
        String latitudeColumnName = updater.getStringProperty(oldGeoMapOptions, "latitudeColumnName");
        updater.setStringProperty(retval, "latitude", latitudeColumnName);
        // Copy spatialReference
        String spatialReference = updater.getStringProperty(oldGeoMapOptions, "spatialReference");
        updater.setStringProperty(retval, "spatialReference", spatialReference);
        return retval;
    }

    /**
     * Copies only type and regionId into a new GeoMapRegionDto; a null input gives null.
     */
    private QueryDynaBean convertGeoMapRegion(QueryDynaBean oldRegion) {
        QueryDynaBean result = null;
        if (oldRegion != null) {
            result = updater.createBean("com.ralnoro.va.data.dto.query.GeoMapRegionDto");
            String type = updater.getStringProperty(oldRegion, "type");
            updater.setStringProperty(result, "type", type);
            String regionId = updater.getStringProperty(oldRegion, "regionId");
            updater.setStringProperty(result, "regionId", regionId);
        }
        return result;
    }

    /**
     * Relabels aggregate parameters in place and does nothing for a null list. The frequency
     * aggregate gets the fixed label "Frequency", its own alias and a format that depends on the
     * wrapper query's scale. Every other aggregate gets the columnLabel of its variable.
     */
    private void updateAggregateQueryParemeters(List<QueryDynaBean> paramList, QueryDynaBean geoMapQueryWrapperBean) {
        if (paramList == null) {
            return;
        }
        String labelProp = "columnLabel"; //$NON-NLS-1$
        QueryDynaBean geoQuery = (QueryDynaBean) updater.getBeanProperty(geoMapQueryWrapperBean, "queryDto");
        String scale = updater.getStringProperty(geoQuery, "scale");
        for (QueryDynaBean param : paramList) {
            VaeDynaBean paramVar = updater.getBeanProperty(param, "variable");
            String alias = updater.getStringProperty(param, "alias");
            // The frequency aggregate is recognised by the alias on the parameter, not by the
            // variable's name.
            if ((alias != null) && alias.equals("frequencyAggr")) {
                updater.setStringProperty(paramVar, "alias", alias);
                updater.setStringProperty(paramVar, "label", "Frequency");
                // add format
                QueryDynaBean format = (QueryDynaBean) updater.getBeanProperty(paramVar, "format");
                // The scale is compared case-insensitively. Example: "COUNT" gives COMMA with
                // length 20 and precision 0; any other scale gives PERCENT with length 10 and
                // precision 2.
                if (scale.equalsIgnoreCase("count")) {
                    updater.setStringProperty(format, "name", "COMMA");
                    updater.setIntegerProperty(format, "length", 20);
                    updater.setIntegerProperty(format, "precision", 0);
                }
                else {
                    updater.setStringProperty(format, "name", "PERCENT");
                    updater.setIntegerProperty(format, "length", 10);
                    updater.setIntegerProperty(format, "precision", 2);
                }
            }
            else {
                String name = updater.getStringProperty(paramVar, "name");
                String label = UpdateHelper.getColumnProperty(labelProp, updater, name, geoMapQueryWrapperBean); //$NON-NLS-1$
                updater.setStringProperty(paramVar, "label", label);
            }
        }
    }

    /**
     * Sets each parameter's variable label from the wrapper's columnLabel for that variable name;
     * a null list is a no-op.
     */
    private void updateSummaryQueryParemeters(List<QueryDynaBean> paramList, QueryDynaBean geoMapQueryWrapperBean) {
        if (paramList == null) {
            return;
        }
        String labelProp = "columnLabel"; //$NON-NLS-1$
        for (QueryDynaBean param : paramList) {
            VaeDynaBean paramVar = updater.getBeanProperty(param, "variable");
            String name = updater.getStringProperty(paramVar, "name");
            String label = UpdateHelper.getColumnProperty(labelProp, updater, name, geoMapQueryWrapperBean); //$NON-NLS-1$
            updater.setStringProperty(paramVar, "label", label);
        }
    }

}
