package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Updates VariableDto beans: sets data type, role and alias from the R4 extra mapping info
 * or the calculations, and converts formatOnServer into binning options.
 */
public class R5VariableDtoUpdateListener implements IReportQueryUpdateListener {

	private R4toR5ReportQueryUpdater updater = null;

	public R5VariableDtoUpdateListener(R4toR5ReportQueryUpdater updater) {
		this.updater = updater;
	}

	public void update(int conversionType, SASReport report,
			List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {

		// When the versions match, dataType, role, alias, formatOnServer and numeric are all left
		// untouched.
		if (sourceVersion.equals(shippingVersion)) {
			// nothing to do, the versions match
			return;
		}

		// get r4 extra mapping info
		// if variable not in extra mapping, 
			// check if in a calculations list and use type from there for numeric fix
			// otherwise (not found case), dataType, role and alias stay unchanged
		// else update
		
		QueryDynaBean wrapperDto = updater.getTopLevelObject(containerStack);
		Map<String, QueryDynaBean> extraNameMap = updater.getColumnNameToExtraMap(containerStack);
		String nameOfVariable = (String) bean.getPropertyMap().get("name");
		// Lookup is by the variable's name. A binned name falls back to its original name below.
		QueryDynaBean extraInfoBean = extraNameMap.get(nameOfVariable);

		QueryDynaBean queryDtoBean = (QueryDynaBean) updater.getObjectProperty(wrapperDto, "queryDto");
		//search for binned* too... in case binned name is the name used above
		if (extraInfoBean == null) {
			@SuppressWarnings("unchecked")
			Map<String, String> binnedMap = (Map<String, String>) updater.getObjectProperty(queryDtoBean, "binnedNameToOriginalNameMap");
			// This assumes queryDto always carries binnedNameToOriginalNameMap.
			String originalName = binnedMap.get(nameOfVariable);
			if (originalName != null) {
				extraInfoBean = extraNameMap.get(originalName);
			}
		}
		
		String dataType = null;
		Boolean measure = new Boolean(false);
		String alias = null;
		if (extraInfoBean == null) {
			
			@SuppressWarnings("unchecked")
			List<VaeDynaBean> calculations = (List<VaeDynaBean>) updater.getObjectProperty(queryDtoBean, "calculations");
			// The first calculation whose variable has the same name is used.
			for (VaeDynaBean aVariable : calculations) {
				QueryDynaBean variable = (QueryDynaBean) updater.getObjectProperty(aVariable, "variable");
				if (variable.get("name").equals(nameOfVariable)) {
					extraInfoBean = variable;
					break;
				}
			}
			if (extraInfoBean != null) {
				// we only fix up numeric variables; all non-numeric remain unchanged!
				measure = updater.getBooleanProperty(extraInfoBean, "numeric");
				if (measure != null && measure) {
					dataType = "numeric";
				} else if (measure == null && "Number".equals(updater.getStringProperty(extraInfoBean, "dataType"))) {
					// the null check is to handle older sample var calcs that don't have "numeric" property anymore
					dataType = "numeric";
				}
			}
		} else {
			// Entries from the extra mapping supply dataType, measure and label. Calculations
			// supply none of them, so alias is set to null below.
			dataType = (String) extraInfoBean.get("dataType");
			measure = (Boolean) extraInfoBean.get("measure"); // notice that I didn't use the textual role property...might be better to use it
			alias = (String) extraInfoBean.get("label");
		}

		if (extraInfoBean != null) {
			// Any case of "numeric" or "Number" makes the bean a Number and a Measure, whatever
			// the source's measure flag says.
			if ("numeric".equalsIgnoreCase(dataType) || "Number".equalsIgnoreCase(dataType)) {
				updater.setStringProperty(bean, "dataType", "Number");
				measure = new Boolean(true); // still needed
			} else {
				// This applies, for example, to a calculation whose numeric flag is false but
				// whose dataType is "Number". The role becomes Measure while the bean's dataType
				// is left unchanged.
				if ("Number".equals(updater.getStringProperty(extraInfoBean, "dataType"))) {
					measure = new Boolean(true);
				} else if ("date".equalsIgnoreCase(dataType)) {
					updater.setStringProperty(bean, "dataType", "Date");
					measure = new Boolean(false);
				} else if ("time".equalsIgnoreCase(dataType)) {
					updater.setStringProperty(bean, "dataType", "Time");
					measure = new Boolean(false);
				} else {
					// This includes a matched calculation with no numeric type, where dataType is
					// still null here. It becomes String with the role Category.
					updater.setStringProperty(bean, "dataType", "String");
					measure = new Boolean(false);
				}
			}
			// Every branch above assigns measure, so this unboxing never sees null.
			if (measure) {
				updater.setStringProperty(bean, "role", "Measure");
			} else {
				updater.setStringProperty(bean, "role", "Category");
			}
			updater.setStringProperty(bean, "alias", alias);
		}

		// now the in place items
		
		// determine if binning options need to be created

		Boolean formatOnServer = updater.getBooleanProperty(bean, "formatOnServer");

		// Binning options are created only when formatOnServer is true. Otherwise binningOptions
		// is set to null explicitly.
		if (formatOnServer != null && formatOnServer) {
			// create binning options
			QueryDynaBean binningOptionsDto = updater.createBean("com.ralnoro.biv.dataprovider.dto.query.BinningOptionsDto");
			updater.setDoubleProperty(binningOptionsDto, "binningFormat", new Double(4096));
			updater.setDoubleProperty(binningOptionsDto, "numberPrecision", new Double(0));

			// set this binning options property on the bean
			updater.setBeanProperty(bean, "binningOptions", binningOptionsDto);
		} else {
			// clear the binning options
			updater.setStringProperty(bean, "binningOptions", (String) null);
		}

		// remove formatOnServer and numeric properties
		bean.remove("formatOnServer");
		// formatOnServer and numeric are removed only after they have been read above.
		bean.remove("numeric");
	}
}
