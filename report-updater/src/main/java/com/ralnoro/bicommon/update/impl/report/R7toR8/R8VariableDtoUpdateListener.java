package com.ralnoro.bicommon.update.impl.report.R7toR8;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

/**
 * Renames the field aliases that have not been manually modified. It also
 * updates the bridged column name map to reflect the changes.
 */
public class R8VariableDtoUpdateListener implements
		IReportQueryUpdateListener {
	private static final String FREQUENCYAGGR = "frequencyAggr";

	private R7toR8ReportQueryUpdater updater;

	public R8VariableDtoUpdateListener(R7toR8ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report,
			List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {

		// Runs only when the report changes version. A same-version pass leaves every alias as it
		// is.
		if (!sourceVersion.equals(shippingVersion)) {
			String name = updater.getStringProperty(bean, "name");
			String alias = updater.getStringProperty(bean, "alias");
			String label = updater.getStringProperty(bean, "label");
			// With a null label, a non-null alias can never equal it, so only a null alias is
			// renamed.
			if(label!=null){
				//the maximum length of a column label is 60
				label = label.substring(0, Math.min(label.length(), 60));
			}
			if (aliasNeedsToBeChanged(name, alias, label)) {
				updater.setStringProperty(bean, "alias", name);

				// Update the bridged column mapping, but only if there is
				// something in it. If the value is null, there is no
				// bridged column with that key to be changed.
				String birdName = UpdateHelper.getColumnProperty("birdName", updater, 
						"columnLabel",alias, containerStack, 60);
				// The bridged name is looked up under the old alias but stored under the new key,
				// name. The put is skipped when the map already holds that value.
				if (birdName != null) {
					String existingVal = UpdateHelper.getFromBirdNameMap(updater, name, 
							containerStack);
					if(!birdName.equals(existingVal)) {
						UpdateHelper.putInBirdNameMap(updater, name, birdName, containerStack);
					}
				}

				VersionHistoryUtils.addTransform(report, sourceVersion
						.toString(), shippingVersion.toString(), "",
						"Change VariableDto alias from [" + alias + "] to ["
								+ name + "]", "R8VariableDtoUpdateListener");
			}
		}
	}

	/**
	 * True when the alias is null, or when it still equals the truncated label, is not
	 * "frequencyAggr" and differs from name. Example: name "SALES", label "Sales", alias "Sales"
	 * gives true; alias "SALES" gives false.
	 */
	private boolean aliasNeedsToBeChanged(String name, String alias, String label) {
		boolean retval = false;
		
		if(alias==null){
			retval =  true;
		}
		else {
			if(!alias.equals(FREQUENCYAGGR) && 
					alias.equals(label) &&
					!alias.equals(name)) {
				retval = true;
			}
		}
		return retval;
	}
}
