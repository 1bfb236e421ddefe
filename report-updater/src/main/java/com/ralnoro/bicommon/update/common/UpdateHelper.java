/*
 * Static helpers that build and adjust QueryDynaBean values through a ReportQueryUpdater, which
 * performs every property read, property write, bean creation and copy. VariableDto, FormatDto and
 * BinningOptionsDto beans are either created from arguments or copied from an existing bean and
 * given a new type name, and a copied variable gets defaults for label, modelType and raw. Column
 * lookups take the last element of a container stack as the query wrapper and scan its
 * visibleColumnInfoList for BirdVisibleColumnInfo entries. updateVariableAliasAndLabel chains
 * these lookups to fill in a variable's alias and label, and may record a birdName in the
 * wrapper's birdNameMap.
 */
package com.ralnoro.bicommon.update.common;

import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;

import java.util.List;
import java.util.Map;

public class UpdateHelper {

	/**
	 * The visibleColumnInfoList property name
	 */
	public static final String VISIBLECOLUMNINFOLIST_NAME = "visibleColumnInfoList";


	
	/**
	 * Construct a VariableDto
	 * @param updater ReportQueryUpdater
	 * @param alias String
	 * @param binningOptions QueryDynaBean
	 * @param dataType String
	 * @param format QueryDynaBean
	 * @param label String
	 * @param name String
	 * @param raw boolean
	 * @param role String
	 * @return QueryDynaBean
	 */
	public static QueryDynaBean createVariableDto(ReportQueryUpdater updater,
			String alias, QueryDynaBean binningOptions, String dataType,
			QueryDynaBean format, String label, String name, boolean raw, String role){
		
				// The nested binningOptions and format are copied and retyped rather than attached
				// as given, and a null argument leaves that property null. The modelType is then
				// derived from role and binningOptions; for example, role "Measure" with no
				// binning options gives "Continuous".
				QueryDynaBean retval =
					updater.createBean("com.ralnoro.va.data.dto.parameter.VariableDto");
					
				updater.setStringProperty(retval, "name", name);
				updater.setStringProperty(retval, "alias", alias);
				updater.setStringProperty(retval, "dataType", dataType);
				updater.setStringProperty(retval, "label", label);
				updater.setStringProperty(retval, "name", name);
				updater.setBooleanProperty(retval, "raw", raw);
				updater.setStringProperty(retval, "role", role) ;
				updater.setBeanProperty(retval, "binningOptions", createBinningOptionsDto(updater, binningOptions));
				updater.setBeanProperty(retval, "format", createFormatDto(updater, format));
				setModelType(updater, retval, role, binningOptions);
		return retval;
	}

	public static QueryDynaBean createVariableDto(
			ReportQueryUpdater updater, QueryDynaBean var) {
		// Returns null when var is null. Otherwise only the nested beans are rebuilt and missing
		// values are filled in, while label, modelType and raw values already on the copy are
		// kept.
		QueryDynaBean retval =
			shallowCopyBean(updater, var, "com.ralnoro.va.data.dto.parameter.VariableDto");
		
		if (retval != null) {
		
			QueryDynaBean binningOptions =
				(QueryDynaBean) updater.getBeanProperty(var, "binningOptions");
			
			QueryDynaBean format = (QueryDynaBean) updater.getBeanProperty(var, "format");
			
			updater.setBeanProperty(retval, "binningOptions", createBinningOptionsDto(updater, binningOptions));
			updater.setBeanProperty(retval, "format", createFormatDto(updater, format));
			String label = updater.getStringProperty(retval, "label");
			if (label == null) {
				// a missing label defaults to the alias property
				String alias = updater.getStringProperty(retval, "alias");
				updater.setStringProperty(retval, "label", alias);
			}
			
			String modelType = updater.getStringProperty(retval, "modelType");
			
			// The original var's binningOptions is passed in, and setModelType only checks whether
			// it is null.
			if (modelType == null) {
				String role = updater.getStringProperty(retval, "role");
				setModelType(updater, retval, role, binningOptions);
			}
			
			Boolean raw = updater.getBooleanProperty(retval, "raw");
		
			// Unlike setRawFlag, a missing raw flag defaults to true whatever the binning options
			// are.
			if (raw == null) {
				updater.setBooleanProperty(retval, "raw", true);
			}
		}
		
		
		return retval;
	}

	public static QueryDynaBean createFormatDto(
			ReportQueryUpdater updater, String name, int length, int precision, boolean udf) {
		
		// Builds a fresh FormatDto from scalar values, unlike the overload below, which copies an
		// existing format bean.
		QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.FormatDto");
		updater.setIntegerProperty(retval, "precision", precision);
		updater.setBooleanProperty(retval, "udf", udf);
		updater.setIntegerProperty(retval, "length", length);

		updater.setStringProperty(retval, "name", name);

		return retval;
	}
	
	
	public static QueryDynaBean createFormatDto(
			ReportQueryUpdater updater, QueryDynaBean format) {
		return shallowCopyBean(updater, format, "com.ralnoro.va.data.dto.parameter.FormatDto");
	}
	
	public static QueryDynaBean createBinningOptionsDto(
			ReportQueryUpdater updater, QueryDynaBean binningOptions) {
		return shallowCopyBean(updater, binningOptions, "com.ralnoro.va.data.dto.parameter.BinningOptionsDto");
	}
	

	
	public static QueryDynaBean shallowCopyBean(ReportQueryUpdater updater,
			QueryDynaBean bean, String typeName) {
		
			QueryDynaBean retval = null;
			
			// A null bean yields null, which the createXxxDto callers pass on as a null nested
			// property.
			if (bean != null) {
				retval = updater.copyBean(bean);			
				retval.setTypeName(typeName);
			}
		
		return retval;
	}

	public static String extractClass(String type) {
		
				String retval = type;
				
				// Keeps the text after the last dot, so "a.b.FormatDto" gives "FormatDto". A name
				// with no dot is returned unchanged, a trailing dot gives an empty string, and a
				// null type throws NullPointerException.
				int lastDotIndex = type.lastIndexOf('.');
				
				if (lastDotIndex > -1) {
					retval = type.substring(lastDotIndex+1);
				}
			
		return retval;
	}
	
	public static String getColumnProperty(String outPropKey,  ReportQueryUpdater updater, String inPropVal, List<QueryDynaBean> containerStack) {
		String retval = null;
		// The query wrapper is the last element of the stack, so an empty stack throws
		// IndexOutOfBoundsException. This overload matches inPropVal against columnInfoName.
		QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
		retval = getColumnProperty(outPropKey, updater, "columnInfoName", inPropVal, birdQueryWrapperBean);
		return retval;
	}
	
	public static String getColumnProperty(String outPropKey, ReportQueryUpdater updater, String inPropVal, QueryDynaBean birdQueryWrapperBean) {
		return getColumnProperty(outPropKey, updater, "columnInfoName",inPropVal, birdQueryWrapperBean);
	}

	public static String getColumnPropertyFromAlias(String outPropKey,
			ReportQueryUpdater updater, String inPropVal,
			List<QueryDynaBean> containerStack) {
		String retval = null;
		// The same lookup, keyed on columnAlias instead of columnInfoName.
		QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
		retval = getColumnProperty(outPropKey, updater, "columnAlias", inPropVal, birdQueryWrapperBean);
		return retval;
	}
	
	public static String getColumnPropertyFromAlias(String outPropKey, ReportQueryUpdater updater, String inPropVal, QueryDynaBean birdQueryWrapperBean) {
		return getColumnProperty(outPropKey, updater, "columnAlias",inPropVal, birdQueryWrapperBean);
	}

	public static String getColumnProperty(String outPropKey, ReportQueryUpdater updater, String inPropKey, String inPropVal,
			List<QueryDynaBean> containerStack) {
			QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
			// A trunc of -1 turns off truncation of the compared values.
			return getColumnProperty(outPropKey,  updater, inPropKey, inPropVal, birdQueryWrapperBean, -1);
	}
	
	public static String getColumnProperty(String outPropKey, ReportQueryUpdater updater, String inPropKey, String inPropVal,
			List<QueryDynaBean> containerStack, int trunc) {
			QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
			return getColumnProperty(outPropKey,  updater, inPropKey, inPropVal, birdQueryWrapperBean, trunc);
	}
	
	public static String getColumnProperty(String outPropKey, ReportQueryUpdater updater, String inPropKey, String inPropVal, QueryDynaBean birdQueryWrapperBean) {
		return getColumnProperty(outPropKey, updater, inPropKey,inPropVal, birdQueryWrapperBean, -1);
	}

	public static String getColumnProperty(String outPropKey, ReportQueryUpdater updater, String inPropKey, String inPropVal,
		QueryDynaBean birdQueryWrapperBean, int trunc) {
			String retval = null;
			 
			// Scans the wrapper's visible column infos in list order and returns outPropKey from
			// the first BirdVisibleColumnInfo whose inPropKey value matches, or null if none does.
			List<QueryDynaBean> birdVisibleColumnInfos =  updater.getBeanListProperty(birdQueryWrapperBean, VISIBLECOLUMNINFOLIST_NAME);
			
			for (QueryDynaBean curBean : birdVisibleColumnInfos) {
				
				// Entries with any other type name are ignored.
				if (!curBean.getTypeName().equals("com.ralnoro.biv.dataprovider.bird.BirdVisibleColumnInfo")) {
					continue;
				}
				String curBeanPropVal = updater.getStringProperty(curBean, inPropKey);
				
				// When trunc is positive, only the candidate's value is cut. For example, trunc 3
				// turns "Region" into "Reg", which then matches an inPropVal of "Reg"; inPropVal
				// itself is never truncated.
				if (trunc > 0 && curBeanPropVal != null) {
					curBeanPropVal = curBeanPropVal.substring(0, Math.min(curBeanPropVal.length(), trunc));
				}
				
				// A null inPropVal or a null candidate value never matches, so the result stays
				// null.
				if (curBeanPropVal != null && inPropVal != null && inPropVal.equals(curBeanPropVal)) {
					// The result can still be null if the matched entry has no value for
					// outPropKey.
					retval = updater.getStringProperty(curBean, outPropKey);
					break;
				}
			}
		return retval;
	}
	
	public static QueryDynaBean getVisualColumnBeanByProperty(String propKey, String value, ReportQueryUpdater updater, List<QueryDynaBean> containerStack) {
			QueryDynaBean retval = null;
			 
			QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
			
			List<QueryDynaBean> birdVisibleColumnInfos =  updater.getBeanListProperty(birdQueryWrapperBean, VISIBLECOLUMNINFOLIST_NAME);
			
			for (QueryDynaBean curBean : birdVisibleColumnInfos) {
				
				if (!curBean.getTypeName().equals("com.ralnoro.biv.dataprovider.bird.BirdVisibleColumnInfo")) {
					continue;
				}
				String propertyValue = updater.getStringProperty(curBean, propKey);
				
				// value must be non-null, and unlike getColumnProperty this returns the whole
				// matching column bean.
				if (value.equals(propertyValue)) {
					retval = curBean;
					break;
				}
			}
		return retval;
	}

	
	/**
	 * If an ExportGraph does not contain the information to map to the columnInfoName which is the name of the queryable entity, but it does have alias specified 
	 * We attempt to backwards map from column alias to column info name. If we can't backwards map to an entity, and the name of the variable
	 * begins with _vae_, we try to map to the birdName
	 * 
	 * 
	 * @param updater
	 * @param variableName
	 * @param variable
	 * @param containerStack
	 */
	public static void updateVariableAliasAndLabel(
			ReportQueryUpdater updater, String variableName, QueryDynaBean variable, List<QueryDynaBean> containerStack) {
		
		
		String variableLabel = updater.getStringProperty(variable, "label");
		String variableAlias = updater.getStringProperty(variable,  "alias");
		
		String columnAlias = null;
		String columnLabel = null;
		// First attempt: treat variableName as a columnInfoName and, if a column is found, read
		// that column's alias and label.
		String columnInfoName = getColumnProperty("columnInfoName", updater, variableName, containerStack);
		
		if (columnInfoName != null) {
			columnAlias = getColumnProperty("columnAlias", updater, variableName, containerStack);
			columnLabel = getColumnProperty("columnLabel", updater, variableName, containerStack);
		} else {
			// before assuming it's a variable, we do a backwards look, looking in all columns for an alias that matches our variableAlias
			columnInfoName = getColumnPropertyFromAlias("columnInfoName", updater, variableAlias, containerStack); 
			
			if (columnInfoName != null) {
				columnAlias = getColumnPropertyFromAlias("columnAlias", updater, variableAlias, containerStack);
				columnLabel = getColumnPropertyFromAlias("columnLabel", updater, variableAlias, containerStack);
			}
			// if we can't map to a variable, let's try mapping to a statistic
			else if (variableName.startsWith("_vae_")) {
				// For statistics, the variable alias is compared with each column's label, and the
				// birdName comes from the first match.
				String birdName = getColumnProperty("birdName", updater, "columnLabel", variableAlias, containerStack);

				if (birdName != null) {
					// record the statistic's birdName in the birdNameMap unless a mapping already exists
					String existingVal = getFromBirdNameMap(updater, variableName, containerStack);
					
					// An existing mapping for variableName wins, so repeated calls keep the first
					// birdName recorded.
					if (existingVal == null) {
						putInBirdNameMap(updater, variableName, birdName, containerStack);
					}
				}
			}
		}
		
		// When no column matched, including the statistic case, the alias becomes variableName and
		// the label becomes the previous alias. For example, name "_vae_1" with alias "Average"
		// ends with alias "_vae_1" and label "Average".
		if (columnInfoName != null) {
			// A variable that already has a label keeps both its alias and its label; only
			// unlabeled variables are rewritten from the column. For example, name "sales" mapping
			// to a column with alias "Sales Total" and no label gives alias "Sales Total" and
			// label "sales".
			if (variableLabel == null) {
				if (columnAlias == null) {
					// variable alias is the name of the query data, aka columnInfoName
					updater.setStringProperty(variable, "alias", columnInfoName);
				} else {
					
					// variable alias is the column alias
					updater.setStringProperty(variable, "alias", columnAlias);
				}
				if (columnLabel == null) {
					// default label to variableName
					columnLabel = variableName;
				}
				// variable label is the vae field label used in VAE
				updater.setStringProperty(variable, "label", columnLabel);
			}
		} else {
			
			// variable alias is the variable name
			updater.setStringProperty(variable, "alias", variableName);
			
			// variable label is the previous alias
			updater.setStringProperty(variable, "label", variableAlias);
		}
	}

	public static String getFromBirdNameMap(ReportQueryUpdater updater, String key, 
			List<QueryDynaBean> containerStack) {
		QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
		// The wrapper's birdNameMap must already exist, because a null map makes this throw
		// NullPointerException.
		Map<String, String> birdNameMap = (Map<String,String>) updater.getObjectProperty(birdQueryWrapperBean, "birdNameMap");
		return birdNameMap.get(key);
	}
	
	public static void putInBirdNameMap(ReportQueryUpdater updater, String key, String value, 
			List<QueryDynaBean> containerStack) {
		QueryDynaBean birdQueryWrapperBean = containerStack.get(containerStack.size() -1);
		Map<String, String> birdNameMap = (Map<String,String>) updater.getObjectProperty(birdQueryWrapperBean, "birdNameMap");
		birdNameMap.put(key, value);
		// The map is written back through the updater after the put, so the change is stored on
		// the wrapper even if getObjectProperty did not return the stored instance.
		updater.setObjectProperty(birdQueryWrapperBean, "birdNameMap", birdNameMap);
	}
	
	public static void setModelType(ReportQueryUpdater updater, QueryDynaBean targetBean, String role, VaeDynaBean binningOptions) {
		String modelType;
		// Only a Measure without binning options is Continuous; a binned Measure, and any other
		// role including null, is Discrete.
		if ("Measure".equals(role)) {
			modelType = binningOptions == null ? "Continuous" : "Discrete";
		} else {
			modelType = "Discrete";
		}
		updater.setStringProperty(targetBean, "modelType", modelType);
	}

	public static void setRawFlag(ReportQueryUpdater updater, QueryDynaBean bean, VaeDynaBean binningOptions) {
		// raw is true exactly when there are no binning options.
		updater.setBooleanProperty(bean,"raw", binningOptions == null);
	}

}
