/*
 * Rewrites one query wrapper bean, and the report that holds it, while a report is being updated.
 * When the source and shipping versions differ and an R4toR5 updater is present, update stamps the
 * wrapper's version and optional table identifier, then updateQueryDto reshapes the nested
 * queryDto. It then moves local filters into each parent data definition and, for a geomap,
 * rebuilds the geomap query. In every other case it only changes fullTableIdentifier through the
 * R5toR5 updater. All bean reads, writes and creations go through the single updater field the
 * constructor set, so each instance serves just one of the two paths.
 */
package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.R5toR5.R5toR5ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.RelationalFilterItem;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Updates the query wrapper DTOs of a report.
 * 
 * 1. If the source version differs from the shipping version, the R4 to R5 transformation is applied. 
 * 
 * 2. Otherwise, when an R5toR5ReportQueryUpdater is set, only the fullTableIdentifier is updated.
 *
 */

public class R5BirdQueryWrapperDtoUpdateListener implements IReportQueryUpdateListener {
	
	/**
	 * Sets only the R4toR5 updater and leaves updaterSameVersion null, so on this instance the
	 * same-version branch of update does nothing.
	 */
	public R5BirdQueryWrapperDtoUpdateListener(R4toR5ReportQueryUpdater updater) {
		this.updater = updater;
	}
	
	/**
	 * Sets only the R5toR5 updater and leaves updater null, so update always takes the
	 * same-version branch on this instance, even when the versions differ.
	 */
	public R5BirdQueryWrapperDtoUpdateListener(R5toR5ReportQueryUpdater updater) {
		this.updaterSameVersion = updater;
	}
	
	
	/**
	 * A nonzero conversionType means the table is being replaced; zero leaves the wrapper
	 * untouched, and oldTableName is not read here.
	 */
	public void updateSameVersion(int conversionType, QueryDynaBean bean, String oldTableName,String newTableName){
        // if the table identifier has changed we must update it.
        if(0 != conversionType){
            // Requires updaterSameVersion to be set; update checks this before calling, but a
            // direct caller must check it too.
            updaterSameVersion.setStringProperty(bean, "fullTableIdentifier", newTableName);

        }
    }
	
	// Update happens when the backup version is different
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,
        String oldTableName,String newTableName,UsageVersion sourceVersion,UsageVersion shippingVersion) {
        
        // is this is R4->R5 Conversion
        if(!sourceVersion.equals(shippingVersion) && updater != null){

            // The wrapper's version is stamped before any other change, and the geomap step later
            // writes the same value to queryDto's "version".
            updater.setStringProperty(bean, "versionNumber", "6.3");
            // Same rule as updateSameVersion: the identifier is rewritten only for a nonzero
            // conversion type.
            if(0 != conversionType){
                updater.setStringProperty(bean, "fullTableIdentifier", newTableName);
            }
            
            // The queryDto is reshaped first, and updateGeoMapQueryDto later reads and extends
            // that same queryDto.
            updateQueryDto(bean);

            // Runs once for every wrapper bean passed in, so the same report's filters may be
            // moved again on later calls for other wrappers.
            updateReport(report);

            // The updates below only happen for a geomap. 
            if ( updater.getBeanProperty(bean, "geoMapOptionsDto") != null ){
                // The geomap rewrite runs only when the wrapper carries a geoMapOptionsDto,
                // because it reads that bean and writes its changes back to it.
                updateGeoMapQueryDto(bean);
            }
        }else{
            // if the table identifier has changed we must update it.
            if(updaterSameVersion != null){
                // Reached when the versions match, or when they differ but this instance was built
                // without an R4toR5 updater.
                updateSameVersion(conversionType, bean, oldTableName, newTableName);
            }
        }
    }
   
    /**
     * Converts the old forecast fields of queryDto into the depVarNames, indepWhatIfFutureVals,
     * indepWhatIfVarNames and indepVarNames fields, drops the old fields, and moves paramPairToIds
     * up onto the wrapper.
     */
    private void updateQueryDto(QueryDynaBean bean) {

        QueryDynaBean queryDto = (QueryDynaBean) updater.getBeanProperty(bean, "queryDto");

        // Remove a few things from the object.
        queryDto.remove("serverLimit");
        // These removals happen whether or not the query is a forecast.
        queryDto.remove("timeInterval");
        // Removed before any later step reads queryDto, so none of the new fields are built from
        // it.
        queryDto.remove("xcolDataType");
        // Dropped with no replacement field written.
        queryDto.remove("indepMultivariateExtendTypes");

        // Combine a few things into depVarNames
        boolean isThisAForecast = updater.getStringProperty(queryDto,"forecastTimeSeriesColName") != null;
        // Read before the remove on the next line, because afterwards the value is gone.
        String depMultivariateColName = updater.getStringProperty(queryDto, "depMultivariateColName");
        queryDto.remove("depMultivariateColName");
        // A query counts as a forecast only when forecastTimeSeriesColName is set; non-forecast
        // queries get none of the new fields.
        if (isThisAForecast) {
            List<String> values = new ArrayList<String>();
            // A single multivariate dependent column wins outright; the aggregates are only
            // consulted when it is absent.
            if (depMultivariateColName != null) {
                values.add(depMultivariateColName);
            } else {
                // Each aggregate adds one entry, in list order: its variable's name, or the alias
                // when the alias is "frequencyAggr". Example: aggregates on Sales and a frequency
                // aggregate give ["Sales", "frequencyAggr"].
                List<VaeDynaBean> aggregates = updater.getBeanListProperty(queryDto, "aggregates");
                for (VaeDynaBean aggregate : aggregates) {
                    VaeDynaBean variable = updater.getBeanProperty(aggregate, "variable");
                    String name = updater.getStringProperty(variable, "name");
                    
                    // The alias is checked for null first, so an aggregate with no alias falls
                    // back to its variable name.
                    String alias = updater.getStringProperty(aggregate, "alias");
                    if (alias != null && alias.equals("frequencyAggr")) {
                        values.add(alias);
                    } else {
                        values.add(name);
                    }
                }
            }
            // Written even when the list is empty, so every forecast query gets a depVarNames
            // field.
            updater.setStringListProperty(queryDto, "depVarNames", values);
        }

        // Augment indepWhatIfFutureVals (using indepWhatIfVals). If indepWhatIfVals is null, set indepWhatIfFutureVals to an empty HashMap.
        if (isThisAForecast) {
            // Each map value is taken to be a list of beans holding timeSeriesVal and whatIfVal,
            // keyed by the independent variable name.
            @SuppressWarnings("unchecked")
            Map<String, QueryDynaBean> mapOfIndepWhatIfVals = (Map<String, QueryDynaBean>) updater.getObjectProperty(queryDto, "indepWhatIfVals");
            // Stays empty when indepWhatIfVals is absent, so both indepWhatIfVarNames and the
            // subtraction below are empty.
            List<String> whatIfValsList = new ArrayList<String>();
            if (mapOfIndepWhatIfVals != null) {
                Map<String, List<QueryDynaBean>> mapWhatIfFutureVals = new HashMap<String, List<QueryDynaBean>>();
                // The variable names take the map's key iteration order, which the map type
                // decides.
                whatIfValsList = new ArrayList<String>(mapOfIndepWhatIfVals.keySet());
                Iterator<String> keys = mapOfIndepWhatIfVals.keySet().iterator();
                while (keys.hasNext()) {
                    String aKey = keys.next();
                    @SuppressWarnings("unchecked")
                    List<QueryDynaBean> prevWhatIfValList = (List<QueryDynaBean>) mapOfIndepWhatIfVals.get(aKey);
                    List<QueryDynaBean> listOfWhatIfValues = new ArrayList<QueryDynaBean>();
                    // Each old pair becomes one ForecastFutureVal: timeSeriesVal goes to timeVal
                    // and whatIfVal goes to varVal, with the list order kept. Example:
                    // {timeSeriesVal 3.0, whatIfVal 12.5} becomes {timeVal 3.0, varVal 12.5}.
                    for (QueryDynaBean aWhatIfBean : prevWhatIfValList) {
                        Double timeSeriesVal = updater.getDoubleProperty(aWhatIfBean, "timeSeriesVal");
                        Double whatIfVal = updater.getDoubleProperty(aWhatIfBean, "whatIfVal");
                        QueryDynaBean forecastFutureVal = updater.createBean("com.ralnoro.va.query.ForecastFutureVal");
                        updater.setDoubleProperty(forecastFutureVal, "timeVal", timeSeriesVal);
                        updater.setDoubleProperty(forecastFutureVal, "varVal", whatIfVal);
                        listOfWhatIfValues.add(forecastFutureVal);
                    }
                    mapWhatIfFutureVals.put(aKey, listOfWhatIfValues);
                }
                // Every key of the old map appears in the new map, each with a list of the same
                // length.
                updater.setObjectProperty(queryDto, "indepWhatIfFutureVals", mapWhatIfFutureVals);
            } else {
                // A missing indepWhatIfVals still yields an empty map, so forecast queries always
                // carry indepWhatIfFutureVals.
                updater.setObjectProperty(queryDto, "indepWhatIfFutureVals", new HashMap<String, List<QueryDynaBean>>());
            }
            // Written after the map so the names match its keys.
            updater.setStringListProperty(queryDto, "indepWhatIfVarNames", whatIfValsList);

            // augment indepVarNames with entries from indepMultivariateColNames MINUS indepWhatIfVarNames.
            List<String> indepMultivariateColNames = updater.getStringListProperty(queryDto,"indepMultivariateColNames");
            // The independent variables are the multivariate columns minus the what-if variables.
            // Example: columns [Price, Ads, Promo] with what-if key Ads give [Price, Promo].
            List<String> values = new ArrayList<String>();
            if (indepMultivariateColNames != null) {
                values.addAll(indepMultivariateColNames);
                // removeAll drops every occurrence of each what-if name, including duplicates.
                values.removeAll(whatIfValsList);
                updater.setStringListProperty(queryDto, "indepVarNames",values);
            }else{
               // Absent column names still produce an empty indepVarNames list.
               updater.setStringListProperty(queryDto, "indepVarNames",new ArrayList<String>());
            }
        }

        // Removed only after the forecast block above has read both fields.
        queryDto.remove("indepMultivariateColNames");
        queryDto.remove("indepWhatIfVals");

        //  move paramPairToIds to wrapper.paramPairToIdDtos
        Object paramPairToIdsPropertyValue = updater.getObjectProperty(queryDto, PARAM_PAIR_TO_IDS_PROPERTY_NAME);
        // The value is taken off queryDto and set unchanged on the wrapper under the new name,
        // including when it was absent.
        queryDto.remove(PARAM_PAIR_TO_IDS_PROPERTY_NAME);
        updater.setObjectProperty(bean, PARAM_PAIR_TO_ID_DTOS_PROPERTY_NAME, paramPairToIdsPropertyValue);

    }

    /**
     * Turns the queryDto into a geo summary query: it resets parts of geoMapOptionsDto, sets the
     * geo fields, adds the parameter beans, and chooses between region and coordinate responses.
     */
    private void updateGeoMapQueryDto(QueryDynaBean bean) {

        // Both beans are the ones updateQueryDto already changed in this same update call.
        QueryDynaBean geoMapOptionsDto = (QueryDynaBean) updater.getBeanProperty(bean, "geoMapOptionsDto");
        QueryDynaBean queryDto = (QueryDynaBean) updater.getBeanProperty(bean, "queryDto");
    
        // Empty out the "parentRegions" in the geoMapOptionsDto ie parentRegionsList.
        updater.setStringListProperty(geoMapOptionsDto,"parentRegions", new ArrayList<String>());

        // Remove "operands" from the geoMapOptionsDto.
        geoMapOptionsDto.remove("operands");    
        // The changed options bean is set back on the wrapper before the queryDto is retyped.
        updater.setBeanProperty(bean, "geoMapOptionsDto", geoMapOptionsDto);    

        // Changing the type name converts the same bean in place, so every property already on it
        // is kept.
        queryDto.setTypeName("com.ralnoro.biv.dataprovider.dto.query.GeoSummaryQueryDto");
        
        updater.setStringProperty(queryDto, "version","6.3");
        
        //  addMapNameAsGroupResult is always set to true.
        updater.setBooleanProperty(queryDto, "addMapNameAsGroupResult", Boolean.TRUE);


       //  Create a GeoParameter... using the 'geoColumnName' column and the columnNameToExtra map which is found  in queryDto
        createGeoParameter(bean);

        // Create a GeoMapKeyDto. The role comes from the geoRole in geoMapOptionsDto cascade down to geoMapKey.role.
        String geoRole = updater.getStringProperty(geoMapOptionsDto, "geoRole");
        // geoRole may be null here; it is copied as is and also decides the coordinate mode below.
        QueryDynaBean geoMapKeyDto = updater.createBean("com.ralnoro.biv.dataprovider.dto.query.GeoMapKeyDto");
        updater.setStringProperty(geoMapKeyDto, "geoRole",geoRole);
        // the regions list is set to an empty list.
        updater.setStringListProperty(geoMapKeyDto,"regions",new ArrayList<String>());
        
        // Set before the response parameters, which are added to the same queryDto.
        updater.setBeanProperty(queryDto, "geoMapKey",geoMapKeyDto);
        
        // mapNameResponseColName: null, idResponseColName: null : Is the widget set to auto
        //TODO Check for null and empty string.
        String mapNameResponse = updater.getStringProperty(bean,"mapNameResponseColName");

        // This is 'AUTO' when we generate latResponse and longResponse automatically.
        if( mapNameResponse != null ){
            // A region-name response column means region and ID responses; with none, latitude and
            // longitude parameters are built from geoMapOptionsDto.
            createChoroplethMapAndId(queryDto,bean);
        }else{
           // A non-null geoRole puts the coordinate columns straight into the response fields; a
           // null one puts them into latitude and longitude and adds fixed response variables.
           createLatAndLong(queryDto,geoMapOptionsDto,geoRole != null); 
        }
        
        // Store the updated queryDto back on the wrapper.
        updater.setBeanProperty(bean, "queryDto", queryDto);

        // Make sure the mapType is prettified. Ensure the first letter is capitalized.
        String mapType = updater.getStringProperty(bean, "mapType"); 
        // Only the first character is upper-cased. Example: "bubble" becomes "Bubble". A null
        // value or a one-character value becomes "Centroid".
        if( mapType != null && mapType.length() > 1){
           mapType =  mapType.substring(0,1).toUpperCase() +  mapType.substring(1); 
        }else{
            mapType = "Centroid";
        }
        
        // Read from the wrapper but written to queryDto.
        updater.setStringProperty(queryDto, "mapType", mapType );
    }

    /**
     * Builds the geoParameter from the wrapper's geoColumnName, using that column's entry in
     * columnNameToExtraMap for type and format and the grouping list for the udf flag.
     */
    private void createGeoParameter(QueryDynaBean bean) {
        
        // Get the queryDto from the toplevel bean
        QueryDynaBean queryDto = (QueryDynaBean) updater.getBeanProperty(bean, "queryDto");
        String mapColumnName = updater.getStringProperty(bean, "geoColumnName");
        
        // Stays false unless a grouping variable has the same name as the map column.
        boolean udf = false;
        
        // retrieve the map
        @SuppressWarnings("unchecked")
        Map<String, QueryDynaBean> columnNameToExtraMap = (Map<String, QueryDynaBean>) updater.getObjectProperty(queryDto, "columnNameToExtraMap");
        
        // Requires an entry for the map column, because every format field below is read from this
        // bean.
        QueryDynaBean specificBean = columnNameToExtraMap.get(mapColumnName);
        
        List<QueryDynaBean> groupingList = updater.getBeanListProperty(queryDto, "grouping");
        if( groupingList != null ){
            // The loop does not stop at a match, so if several grouping variables share the name,
            // the last one's udf flag wins.
            for( QueryDynaBean groupingCol : groupingList ){
                QueryDynaBean var = (QueryDynaBean) updater.getBeanProperty(groupingCol, "variable");
                String varName = updater.getStringProperty(var, "name");
               
                // take the udf flag from the grouping variable matching the map column
                if( varName.equals(mapColumnName)){
                    QueryDynaBean format = (QueryDynaBean) updater.getBeanProperty(var, "format");
                    udf = updater.getBooleanProperty(format, "udf");
                }
            }
        }
        
        // Unlike createLatAndLong, there are no defaults here when the entry is missing.
        Double precision = updater.getDoubleProperty(specificBean, "maxPrecision");
        Double thisLength = updater.getDoubleProperty(specificBean, "maxLength");
        Boolean isMeasure = updater.getBooleanProperty(specificBean, "measure");
        String dataType = updater.getStringProperty(specificBean, "dataType");
        String sasFormat = updater.getStringProperty(specificBean, "sasFormat");
        
        QueryDynaBean geoParameter = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
        
        QueryDynaBean variableLat = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        updater.setStringProperty(variableLat,"name", mapColumnName);
        updater.setStringProperty(variableLat,"dataType", dataType);
        // Only an explicit TRUE gives Measure; both false and null give Category.
        updater.setStringProperty(variableLat,"role", Boolean.TRUE.equals(isMeasure) ? "Measure":"Category");
        
        // length, precision and the format name come from the column's extra entry; udf comes from
        // the grouping scan above.
        QueryDynaBean format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
        updater.setDoubleProperty(format,"length", thisLength);
        updater.setDoubleProperty(format,"precision", precision);
        updater.setBooleanProperty(format,"udf", udf);
        updater.setStringProperty(format,"name", sasFormat);
        
        updater.setBeanProperty(variableLat,"format", format);
        updater.setBeanProperty(geoParameter, "variable", variableLat);
        
        // The new parameter goes onto the queryDto taken from the wrapper, the same bean
        // updateGeoMapQueryDto goes on to change.
        updater.setBeanProperty(queryDto, "geoParameter",geoParameter);
        
        
    }

    //Create a latitudeResponse and LongitudeReponse
    private void createLatAndLong(QueryDynaBean queryDto, QueryDynaBean geoMapOptionsDto, boolean isAuto) {

        //Create latResponse object
        QueryDynaBean simpleParamLat = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
         //Create longResponse object
        QueryDynaBean simpleParamLong= updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

        //Get the precision and length from queryDto columnNameToExtraMap for the latitudeColumnName 
        String colName = updater.getStringProperty(geoMapOptionsDto, "latitudeColumnName");
        Map<String, QueryDynaBean> columnNameToExtraMap = (Map<String, QueryDynaBean>) updater
                .getObjectProperty(queryDto, "columnNameToExtraMap");

        QueryDynaBean specificBean = columnNameToExtraMap.get(colName);
        // These defaults apply when the latitude column has no entry in the map, leaving length
        // and precision at zero.
        Double precision = 0.0;
        Double thisLength = 0.0;
        String sasFormat = "";

        if( specificBean != null ){
            precision = updater.getDoubleProperty(specificBean, "maxPrecision");
            thisLength = updater.getDoubleProperty(specificBean, "maxLength");
            sasFormat = updater.getStringProperty(specificBean, "sasFormat");
        }

        // Keep it all separate even though they might be the same
        
        QueryDynaBean variableLat = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        // Coordinates are always typed as numeric measures, whatever their columns hold.
        updater.setStringProperty(variableLat, "name",colName);
        updater.setStringProperty(variableLat, "dataType", "Number");
        updater.setStringProperty(variableLat, "role", "Measure");
        
        QueryDynaBean format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
        updater.setDoubleProperty(format, "length", thisLength);
        updater.setDoubleProperty(format, "precision", precision);
        updater.setBooleanProperty(format, "udf", false);
        updater.setStringProperty(format, "name", sasFormat);

        updater.setBeanProperty(variableLat, "format", format);
        updater.setBeanProperty(simpleParamLat, "variable", variableLat);

        
        // Separate variable and format beans are built for longitude, so changing one parameter
        // later does not change the other.
        QueryDynaBean variableLong = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        updater.setStringProperty(variableLong, "name",updater.getStringProperty(geoMapOptionsDto, "longitudeColumnName"));
        updater.setStringProperty(variableLong, "dataType", "Number");
        updater.setStringProperty(variableLong, "role", "Measure");

        format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");

        updater.setDoubleProperty(format, "length", thisLength);
        updater.setDoubleProperty(format, "precision",precision);
        updater.setBooleanProperty(format, "udf", false);
        updater.setStringProperty(format, "name", sasFormat);

        updater.setBeanProperty(variableLong, "format", format);
        updater.setBeanProperty(simpleParamLong, "variable", variableLong);
    
        // With a geoRole the real columns are the responses; without one they are the inputs, and
        // the responses become fixed synthetic variables.
        if(isAuto){
            updater.setBeanProperty(queryDto, "latitudeResponse",simpleParamLat);
            updater.setBeanProperty(queryDto, "longitudeResponse",simpleParamLong);
        }else{
            updater.setBeanProperty(queryDto, "latitude",simpleParamLat);
            updater.setBeanProperty(queryDto, "longitude",simpleParamLong);
            
            // Both response variables use the fixed format of createSimpleParameterBean rather
            // than the column formats.
            QueryDynaBean latParamResponse = createSimpleParameterBean("###VAE_GeoMap_Latitude");
            updater.setBeanProperty(queryDto, "latitudeResponse", latParamResponse);
            
            QueryDynaBean longParamResponse  = createSimpleParameterBean("###VAE_GeoMap_Longitude");
            updater.setBeanProperty(queryDto, "longitudeResponse", longParamResponse);
            
        }
    }

    /**
     * Builds a stand-alone numeric measure parameter for the given variable name, with format
     * BEST, length 12, precision 0 and no udf.
     */
    private QueryDynaBean createSimpleParameterBean(String varName) {
        QueryDynaBean retval = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
        QueryDynaBean var = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        
        updater.setStringProperty(var, "name", varName);
        updater.setStringProperty(var, "dataType", "Number");
        updater.setStringProperty(var, "role", "Measure");
        
        QueryDynaBean format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
        updater.setDoubleProperty(format, "length", 12.0);
        updater.setDoubleProperty(format, "precision",0.0);
        updater.setBooleanProperty(format, "udf", false);
        updater.setStringProperty(format, "name", "BEST");
        
        updater.setBeanProperty(var, "format", format);
        
        updater.setBeanProperty(retval, "variable", var);
        
        return retval;
    }

    /**
     * Builds the region-name and ID response parameters from the wrapper's mapNameResponseColName
     * and idResponseColName, both as string categories with format "$" and length 50.
     */
    private void createChoroplethMapAndId(QueryDynaBean queryDto, QueryDynaBean bean) {
      //Create simpleParameterDto: for mapNameResponse
        QueryDynaBean simpleParamMapName = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
        //Create simpleParameterDto: for ID
        QueryDynaBean simpleParamMapID = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
        
        
        QueryDynaBean variableMapName = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        updater.setStringProperty(variableMapName, "name",updater.getStringProperty(bean, "mapNameResponseColName"));
        updater.setStringProperty(variableMapName, "dataType", "String");
        updater.setStringProperty(variableMapName, "role", "Category");
        
        QueryDynaBean format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
        updater.setDoubleProperty(format, "length", 50.0);
        updater.setDoubleProperty(format, "precision", 0.0);
        updater.setBooleanProperty(format, "udf", false);
        updater.setStringProperty(format, "name", "$");
        
        updater.setBeanProperty(variableMapName, "format", format);
        
        updater.setBeanProperty(simpleParamMapName, "variable", variableMapName);
        
        
        // Unlike the map-name column, this one is not checked for null before use; it is copied as
        // is.
        String idColName = updater.getStringProperty(bean, "idResponseColName");
        
        QueryDynaBean variableMapID = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
        updater.setStringProperty(variableMapID, "name",idColName);
        updater.setStringProperty(variableMapID, "dataType", "String");
        updater.setStringProperty(variableMapID, "role", "Category");
        
        format = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
        updater.setDoubleProperty(format, "length", 50.0);
        updater.setDoubleProperty(format, "precision",0.0);
        updater.setBooleanProperty(format, "udf", false);
        updater.setStringProperty(format, "name", "$");
        
        updater.setBeanProperty(variableMapID, "format", format);
        
        updater.setBeanProperty(simpleParamMapID, "variable", variableMapID);
        
        
        // Both responses are set together, and neither latitude nor longitude is set on this path.
        updater.setBeanProperty(queryDto, "mapNameResponse",simpleParamMapName);
        updater.setBeanProperty(queryDto, "idResponse",simpleParamMapID);
        
        
    }
    
    /**
     * The only report-level change made by the R4 to R5 path.
     */
    private void updateReport(SASReport report) {
        moveAllLocalFiltersToParentDataDefinition(report);
    }

    /**
     * Within each top-level parent data definition, the first child that has relational filters
     * has those filters, and the data items they reference, moved into the parent's business
     * items. The filters of every later child are just deleted.
     */
    private void moveAllLocalFiltersToParentDataDefinition(SASReport report){
        
        for(DataDefinition toplevelDD : report.getDataDefinitions().getDataDefinitionList()){
            if(toplevelDD instanceof ParentDataDefinition){
                ParentDataDefinition parentDD = (ParentDataDefinition) toplevelDD;
                
                // Items are appended to this list, so moved items end up after those already in
                // the parent.
                List<BusinessItemsContentInterface> parentBizItemList = parentDD.getBusinessItems().getBusinessItemsContentList();
                // Shared across all children of one parent, so once a child has shown a filter,
                // later children take the delete path even if they have no filters.
                boolean found = false;
                boolean first = true;
                for(DataDefinition dd : parentDD.getDataDefinitionList()){
                    // The three lists are collected first and the child's list is changed only
                    // after the scan, so its iteration never sees its own list being changed.
                    List<BusinessItemsContentInterface> relDataItemsToMove = new ArrayList<BusinessItemsContentInterface>();
                    List<BusinessItemsContentInterface> filtersToMove = new ArrayList<BusinessItemsContentInterface>();
                    List<BusinessItemsContentInterface> filtersToDelete = new ArrayList<BusinessItemsContentInterface>();
                    
                    List<BusinessItemsContentInterface> bizItemList = dd.getBusinessItems().getBusinessItemsContentList();
                    for(BusinessItemsContentInterface bizItem : bizItemList){
                        if((Object) bizItem instanceof RelationalFilterItem){
                            found = true;
                            
                            RelationalFilterItem curFilter = (RelationalFilterItem) (Object) bizItem;
                            if(first){
                                ((List) filtersToMove).add(curFilter);
                                // Each referenced data item is added once, even when several
                                // filters in the same child reference it.
                                for(BusinessItemsContentInterface relItem : getRelDataItemsToMove(curFilter,bizItemList)){
                                    if(!relDataItemsToMove.contains(relItem)){
                                        relDataItemsToMove.add(relItem);
                                    }
                                }
                            }else{
                                ((List) filtersToDelete).add(curFilter);
                            }
                        }
                    }
                    
                    if(found){
                        if(first){
                            // Data items are moved before filters, so the parent's list holds the
                            // referenced items ahead of the filters that use them.
                            for(BusinessItemsContentInterface item : relDataItemsToMove){
                                parentBizItemList.add(item);
                                bizItemList.remove(item);
                            }
                            for(BusinessItemsContentInterface filter : filtersToMove){
                                parentBizItemList.add(filter);
                                bizItemList.remove(filter);
                            }
                            // Cleared only after a child that really had filters, so children
                            // without filters before it do not use up the move.
                            first = false;
                        }else{ // just remove all the filters
                            for(BusinessItemsContentInterface curFilter : filtersToDelete){
                                bizItemList.remove(curFilter);
                            }
                        }
                    }
                        
                }
            }
        }
    }

    /**
     * Returns the relational data items of the same list whose names appear as whole tokens in the
     * filter expression.
     */
    private List<BusinessItemsContentInterface> getRelDataItemsToMove(RelationalFilterItem filter,List<BusinessItemsContentInterface> bizItemList){
        List<BusinessItemsContentInterface> retval = new ArrayList<BusinessItemsContentInterface>();
        String filterStr = filter.getFilterExpression();
        
        
        for(BusinessItemsContentInterface bizItem : bizItemList){

            if( bizItem instanceof RelationalDataItem){
                RelationalDataItem relDataItem = (RelationalDataItem) bizItem;
                String relName = relDataItem.getName();
                // Pattern.quote makes every character of the name literal, and a non-word
                // character is needed on each side. Example: "Region" matches in "('Region' =
                // 'East')" but not in "SubRegion", and also not at the very start or end of the
                // expression.
                Pattern pattern = Pattern.compile("\\W" + Pattern.quote(String.valueOf(relName)) +"\\W");

                Matcher matcher = pattern.matcher(filterStr);
                // One match is enough to select the item; how many times it appears does not
                // matter.
                if(matcher.find()){
                    retval.add(bizItem);
                }
            }
        }
        
        return retval;
    }
    
	private static final String PARAM_PAIR_TO_IDS_PROPERTY_NAME = "paramPairToIds";
    private static final String PARAM_PAIR_TO_ID_DTOS_PROPERTY_NAME = "paramPairToIdDtos";
    /**
     * Set only by the R4toR5 constructor and used by every private helper, so those helpers are
     * reached only through the version-change branch of update.
     */
    private R4toR5ReportQueryUpdater updater;
    /**
     * Set only by the R5toR5 constructor and used only by updateSameVersion.
     */
    private R5toR5ReportQueryUpdater updaterSameVersion;
    

    

    

}
