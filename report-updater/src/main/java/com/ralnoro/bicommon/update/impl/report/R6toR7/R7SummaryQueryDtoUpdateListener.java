/*
 * Rewrites a summary query bean into a ForecastQueryDto and drops countRowsInQuery. It maps each
 * dependent variable name to its aggregate, then replaces depVarNames with bounded-variable beans
 * that carry upper and lower confidence output parameters. When what-if future values are present,
 * it also adds one baseline output parameter for the dependent side and one for each independent
 * what-if variable. Every output parameter comes from one builder, which prefixes the name and
 * alias and adds a suffix to the label. Column aliases come from the container stack and fall back
 * to the raw name.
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
import java.util.List;
import java.util.Map;

/**
  *  Summary query changes:
  *	-- query type becomes ForecastQueryDto, countRowsInQuery removed
  * -- depVarNames: replaced by bounded var names with upper and lower confidence output parameters
  * -- what-if: baseline output parameters for the dependent and independent variables
  */
public class R7SummaryQueryDtoUpdateListener implements IReportQueryUpdateListener{
	/**
	 * Marks the frequency aggregate by its incoming alias, and also becomes the name and alias of
	 * the columns created for it.
	 */
	private static final String FREQUENCYAGGR = "frequencyAggr";
	private R6toR7ReportQueryUpdater updater;

	public R7SummaryQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,  	
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if (!sourceVersion.equals(shippingVersion)){
			bean.setFinalTypeName("com.ralnoro.va.data.dto.query.ForecastQueryDto");
			bean.remove("countRowsInQuery");

			// This must run before depVarNames is removed below, because the lookup reads that
			// string list; the result follows its order and skips names with no matching
			// aggregate.
			List<QueryDynaBean> depVarParameters = getDepVarParameters(bean);//From aggregates
			
			List<VaeDynaBean> boundedVarNameList = new ArrayList<VaeDynaBean>();//depVarNames
			// These keep the values of the last loop pass, and the dependent baseline reuses them;
			// they stay null when no aggregate matched.
			String createdColBaseName = null;
			String createdColBaseAlias = null;
			
			for (QueryDynaBean depVarParameter : depVarParameters){
				String depVarParameterAlias = this.updater.getStringProperty(depVarParameter, "alias");	
				QueryDynaBean boundedVarName = updater.createBean("com.ralnoro.va.data.dto.query.ForecastBoundedVarNameDto");
				QueryDynaBean depVarVariable = (QueryDynaBean) this.updater.getObjectProperty(depVarParameter, "variable");
				// The frequency aggregate's variable is renamed and its existing format is
				// rewritten in place. A count scale gives COMMA width 20 with 0 decimals, and any
				// other scale gives PERCENT width 10 with 2 decimals; scale must be non-null.
				if (depVarParameterAlias != null && depVarParameterAlias.equals(FREQUENCYAGGR)){ //Frequency Aggregate
					updater.setStringProperty(depVarVariable, "alias", FREQUENCYAGGR);
					updater.setStringProperty(depVarVariable, "label", "Frequency");
					QueryDynaBean aggregatesFormat = (QueryDynaBean) this.updater.getBeanProperty(depVarVariable, "format");
					String scale = this.updater.getStringProperty(bean, "scale");
					if (scale.equalsIgnoreCase("count")){
						updater.setStringProperty(aggregatesFormat, "name", "COMMA");
						updater.setIntegerProperty(aggregatesFormat, "length", 20);
						updater.setIntegerProperty(aggregatesFormat, "precision", 0);
					}else{
						updater.setStringProperty(aggregatesFormat, "name", "PERCENT");
						updater.setIntegerProperty(aggregatesFormat, "length", 10);
						updater.setIntegerProperty(aggregatesFormat, "precision", 2);
					}	
					createdColBaseName = FREQUENCYAGGR;	
					createdColBaseAlias = FREQUENCYAGGR;					
				}else{
					// Any other aggregate uses its variable name, and its alias comes from the
					// container stack or falls back to that name.
					createdColBaseName = this.updater.getStringProperty(depVarVariable, "name");
					createdColBaseAlias = UpdateHelper.getColumnProperty("columnAlias", this.updater, createdColBaseName, containerStack);
					if (createdColBaseAlias == null){
						createdColBaseAlias = createdColBaseName;
					}
				}	
				this.updater.setStringProperty(boundedVarName, "varName", createdColBaseName);
				//add ConfHi_ Output Parameter
				QueryDynaBean confHiParam = createSimpleOutputParameterDto("ConfHi_", " (Upper Confidence Interval)", createdColBaseName, createdColBaseAlias);
				this.updater.setBeanProperty(boundedVarName, "upperBoundOutputParameter", confHiParam);
				//add ConfLo_ Output Parameter
				QueryDynaBean confLoParam = createSimpleOutputParameterDto("ConfLo_", " (Lower Confidence Interval)", createdColBaseName, createdColBaseAlias);
				this.updater.setBeanProperty(boundedVarName, "lowerBoundOutputParameter", confLoParam);

				boundedVarNameList.add(boundedVarName);
			}
			// The old string list has already been consumed above, so the key is cleared before it
			// receives the bounded-variable beans.
			bean.remove("depVarNames");
			// add dependent Variable Bounds
			this.updater.setBeanListProperty(bean, "depVarNames", boundedVarNameList);

			//Independent Future Values
			Map<String, List<QueryDynaBean>> indepWhatIfFutureVals = (Map<String, List<QueryDynaBean>>) updater.getObjectProperty(bean, "indepWhatIfFutureVals");
			// Only the presence of future values matters here; the map's contents are never read.
			if (indepWhatIfFutureVals != null && !indepWhatIfFutureVals.isEmpty()){
				// Baseline output parameter DTO for the last dependent variable
				QueryDynaBean baselineOutputParameterDto = createSimpleOutputParameterDto("Baseline_", " (Baseline)", createdColBaseName, createdColBaseAlias);
				updater.setBeanProperty(bean, "depBaselineOutputParameter", baselineOutputParameterDto);

				//independent What-If Baseline DTOs
				List<VaeDynaBean> indepWhatIfOutputParameters = new ArrayList<VaeDynaBean>();
				List<String> indepWhatIfVarNames = updater.getStringListProperty(bean, "indepWhatIfVarNames");
				// When indepWhatIfVarNames is null, an empty list is still stored as
				// indepBaselineOutputParameters.
				if (indepWhatIfVarNames != null){
					for(String indepWhatIfVarName : indepWhatIfVarNames){
						String indepWhatIfVarAlias = UpdateHelper.getColumnProperty("columnAlias", this.updater, indepWhatIfVarName, containerStack);
						if (indepWhatIfVarAlias == null){
							indepWhatIfVarAlias = indepWhatIfVarName;
						}
						baselineOutputParameterDto = createSimpleOutputParameterDto("Baseline_", " (Baseline)", indepWhatIfVarName, indepWhatIfVarAlias);
						indepWhatIfOutputParameters.add(baselineOutputParameterDto);
					}
				}
				updater.setBeanListProperty(bean, "indepBaselineOutputParameters", indepWhatIfOutputParameters);
			}
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", "Update ForecastQueryDto package, dependent variable names, independent future vals, independent what-if baseline output parameters", "R7SummaryQueryDtoUpdateListener");
		}
	}

	/**
	 * Every output parameter gets a COMMA format of width 20 with 0 decimals. The label is the
	 * unprefixed alias, or the name when the alias is null, plus the suffix. The name always gets
	 * the prefix, and the alias gets it only when non-null; a null alias stays null.
	 */
	private QueryDynaBean createSimpleOutputParameterDto(String prefix, String labelSuffix, String name, String alias){
		QueryDynaBean format = UpdateHelper.createFormatDto(updater, "COMMA", 20, 0, false);
		String label;
		if (alias != null){
			label = alias;
			alias = prefix+alias;
		}else{
			label = name;
		}
		name = prefix+name;
		label = label + labelSuffix;
		QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.SimpleOutputParameterDto");
		QueryDynaBean baselineVar = UpdateHelper.createVariableDto(updater, alias, null, "Number", format, label, name, false, "Measure");
		updater.setObjectProperty(retval, "variable", baselineVar);
		return retval;
	}
	
	/**
	 * For each depVarName, this picks the first aggregate whose variable name matches; failing
	 * that, it picks the first whose alias matches. Names with no match add nothing, and a
	 * repeated name adds the aggregate again. A null depVarNames gives an empty list; otherwise
	 * the aggregates list must be non-null.
	 */
	private List<QueryDynaBean> getDepVarParameters(QueryDynaBean bean) {
		List<QueryDynaBean> retval = new ArrayList<QueryDynaBean>();
		List<QueryDynaBean> aggregates = this.updater.getBeanListProperty(bean, "aggregates");
		boolean found = false;
		//Find selected depVar on aggregates, by variable name first, then by alias
		List<String> depVarNames = updater.getStringListProperty(bean, "depVarNames");
		if (depVarNames != null){
			for(String depVarName : depVarNames){
				found = false;
				for(QueryDynaBean aggregate : aggregates){
					QueryDynaBean variable = (QueryDynaBean) this.updater.getBeanProperty(aggregate, "variable");
					String agVarName = this.updater.getStringProperty(variable, "name");

					if (depVarName.equals(agVarName)){
						retval.add(aggregate);
						found = true;
						break;
					}	
				}
				if (!found){
					for(QueryDynaBean aggregate : aggregates){
						String agParamAlias = this.updater.getStringProperty(aggregate, "alias");
						if (depVarName.equals(agParamAlias)){
							retval.add(aggregate);
							break;
						}
					}
				}
			}
		}
		return retval;
	}

}
