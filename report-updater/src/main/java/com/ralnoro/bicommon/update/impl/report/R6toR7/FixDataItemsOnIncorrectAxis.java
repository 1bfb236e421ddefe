package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.crosstab.AxisDimensionInterface;
import com.ralnoro.bireport.models.crosstab.Crosstab;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;
import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

//For reports last modified (or else created) by VAE5 or VAE6: business items that a crosstab shows in a hierarchy
//on its row axis, but that the crosstab's query has on its column axis, are moved to the query's row axis.
public class FixDataItemsOnIncorrectAxis {
	
	public static final String APPLICATION_STRING_VAE5 = "Visual Analytics Explorer 5"; //$NON-NLS-1$
	public static final String APPLICATION_STRING_VAE6 = "Visual Analytics Explorer 6"; //$NON-NLS-1$
	
	public static final String AXIS_ROW = "row"; //$NON-NLS-1$
	public static final String AXIS_COLUMN = "column"; //$NON-NLS-1$
	
	
	/**
	 * The last-modified name wins over the created name. Reports with neither name, or from other
	 * applications, are untouched.
	 */
	public static void fixDataItemsOnIncorrectAxis(SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		String application = sasReport.getLastModifiedApplicationName();
		if (application == null) {
			application = sasReport.getCreatedApplicationName();
		}
		if (application == null) {
			return;
		}
		//safety check, we only do this transform for reports that were previously built in VA E
		if (application.startsWith(APPLICATION_STRING_VAE5) || application.startsWith(APPLICATION_STRING_VAE6)) {
			cleanAllCrosstabs(sasReport, sourceVersion, targetVersion);
		} else {
			return;
		}
	}
	
	
	private static void cleanAllCrosstabs(SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		VisualElements visualElements = sasReport.getVisualElements();
		List <VisualElement> visualElementList = visualElements.getVisualElementList();
		for (VisualElement visualElement : visualElementList) {
			if (visualElement instanceof Crosstab) {
				cleanCrosstab(sasReport, (Crosstab)visualElement, sourceVersion, targetVersion);
			}
		}
	}

	/**
	 * At most one transform is recorded per changed crosstab. A missing data definition, query,
	 * query axes, row or column query axis, or crosstab axes ends the repair for this crosstab
	 * with no changes.
	 */
	private static void cleanCrosstab(SASReport sasReport, Crosstab crosstab, UsageVersion sourceVersion, UsageVersion targetVersion) {
		//boolean used to say whether we need to report a version-transform or not
		boolean modified = false;
		
		DataDefinition dataDefinition = crosstab.getDataDefinition();
		if (dataDefinition == null) {
			return;
		}
		//only the first Multi-Query of the Data Definition is looked at
		MultidimensionalQuery query = dataDefinition.getMultidimensionalQuery(0);
		if (query == null) {
			return;
		}
		
		Axes queryAxes = query.getAxes();
		if (queryAxes == null) {
			return;
		}
		
		List <Axis> queryAxisList  = queryAxes.getAxisList();
		Axis queryRowAxis = null;
		Axis queryColumnAxis = null;
		
		// If several axes share a type, the last one wins.
		for (Axis axis : queryAxisList) {
			String type = axis.getType();
			if (AXIS_ROW.equals(type)) {
				queryRowAxis = axis;
			}
			if (AXIS_COLUMN.equals(type)) {
				queryColumnAxis = axis;
			}
		}
				
		if (queryRowAxis == null || queryColumnAxis == null) {
			return;
		}
		
		List<BusinessItem> columnItems = queryColumnAxis.getBusinessItemList();
		
		com.ralnoro.bireport.models.crosstab.Axes axes = crosstab.getAxes();
		if (axes == null) {
			return;
		}
		List<com.ralnoro.bireport.models.crosstab.Axis> axisList = axes.getAxisList();
		for (com.ralnoro.bireport.models.crosstab.Axis axis : axisList) {
			// Only the crosstab's row axis is scanned. Hierarchies on its column axis do not cause
			// a move.
			if (AXIS_ROW.equals(axis.getType())) {
				List <AxisDimensionInterface> dimensionList = axis.getDimensionList();
				for (AxisDimensionInterface dimension : dimensionList) {
					if (dimension instanceof com.ralnoro.bireport.models.crosstab.Hierarchy) {
						com.ralnoro.bireport.models.crosstab.Hierarchy hierarchy = (com.ralnoro.bireport.models.crosstab.Hierarchy) dimension;
						//this is the object on the hierarchy
						BusinessItemOrResultItemInterface variableObject = hierarchy.getVariableObject();
						//if this is a business item...
						if (variableObject instanceof BusinessItem) {
							// An item moves at most once: after its removal, contains fails for
							// any later hierarchy showing the same item.
							if (columnItems.contains(variableObject)) {
								columnItems.remove(variableObject);
								queryRowAxis.add((BusinessItem)variableObject);
								modified = true;
								
							} 
						} 
					}
				}
			}
		}
		//if the above process changed something then add a version-transform to record this
		if (modified) {
			VersionHistoryUtils.addTransform(sasReport, sourceVersion.toString(), targetVersion.toString(), "", "Fix for crosstab", "FixDataItemsOnIncorrectAxis"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
	}

}
