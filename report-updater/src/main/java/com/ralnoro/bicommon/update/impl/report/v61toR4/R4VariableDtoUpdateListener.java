/*
 * Update listener that gives a variable bean a new FormatDto bean when the source and shipping
 * versions differ. It looks for the column's earlier extra-info bean in the queryDto of the
 * container taken from containerStack, first by the variable's name and then by its original
 * binned name. If none is found, it derives defaults from the variable's numeric flag and
 * maxLength, and finally drops maxLength.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.HashMap;
import java.util.List;

public class R4VariableDtoUpdateListener implements IReportQueryUpdateListener {

	private V61toR4ReportQueryUpdater updater;

	public R4VariableDtoUpdateListener(V61toR4ReportQueryUpdater updater) {
		this.updater = updater;
	}

    /**
     * Implementation of IReportQueryUpdateListener#update
     */
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        if (!sourceVersion.equals(shippingVersion)) {
            QueryDynaBean prevInfo = null;
            // A null anywhere along the chain from this container to queryDto and its maps leaves
            // prevInfo null, which selects the default formats below.
            QueryDynaBean birdQueryWrapperBean = updater.getTopLevelObject(containerStack);
            if (birdQueryWrapperBean!=null) {
                QueryDynaBean queryDto =(QueryDynaBean)updater.getBeanProperty(birdQueryWrapperBean, "queryDto");
                if (queryDto!=null) {

                    HashMap columnNameToExtraMap = (HashMap)updater.getObjectProperty(queryDto, "columnNameToExtraMap");
                    if (columnNameToExtraMap!=null) {

                        // try to find info by the name of the variable
                        String colName = updater.getStringProperty(bean, "name");
                        // Example: if "AGE_BIN" has no entry of its own but
                        // binnedNameToOriginalNameMap maps it to "AGE", the entry for "AGE" is
                        // used.
                        prevInfo =  (QueryDynaBean)columnNameToExtraMap.get(colName);
                        
                        // if no info was found, treat the name as a binned name and try its original name
                        if (prevInfo==null) {
                            
                            HashMap binnedNameToOriginalNameMap = (HashMap)updater.getObjectProperty(queryDto, "binnedNameToOriginalNameMap");
                            if (binnedNameToOriginalNameMap!=null) {
                                
                                String alternateName = (String)binnedNameToOriginalNameMap.get(colName);
                                if (alternateName!=null) {
                                    prevInfo =  (QueryDynaBean)columnNameToExtraMap.get(alternateName);
                                }
                            }
                            
                        }
                    }
                }
            }            

            // These values are read only when an info bean was found. A found bean with no
            // sasFormat still falls into the default branches.
            String prevFormatName = (prevInfo!=null)?updater.getStringProperty(prevInfo, "sasFormat"):null;
            Integer prevFormatLength = (prevInfo!=null)?updater.getIntegerProperty(prevInfo, "maxLength"):null;
            Integer prevFormatPrecision = (prevInfo!=null)?updater.getIntegerProperty(prevInfo, "maxPrecision"):null;
            
            QueryDynaBean formatBean = updater.createBean("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto");
            updater.setBeanProperty(bean, "format", formatBean);
            
            // The variable's own maxLength is the default format length. It has to be read before
            // maxLength is removed from the property map.
            int length = updater.getIntegerProperty(bean, "maxLength");
            updater.setIntegerProperty(formatBean, "length", length);
            updater.setBooleanProperty(formatBean, "udf", false);

            Boolean numeric = updater.getBooleanProperty(bean, "numeric");
            // Numeric with no earlier format gives F with precision 0. Non-numeric with none gives
            // $CHAR with precision -1. An earlier format is copied along with its length and
            // precision, replacing the length set above.
            if (numeric && prevFormatName==null) {
                updater.setStringProperty(formatBean, "name", "F");
                updater.setIntegerProperty(formatBean, "precision", 0);
            } else if (prevFormatName==null) {
                updater.setStringProperty(formatBean, "name", "$CHAR");
                updater.setIntegerProperty(formatBean, "precision", -1);
            }else {
                updater.setStringProperty(formatBean, "name", prevFormatName);
                updater.setIntegerProperty(formatBean, "length", prevFormatLength);
                updater.setIntegerProperty(formatBean, "precision", prevFormatPrecision);
            }
            
            bean.getPropertyMap().remove("maxLength");
        }
    }
		
}
