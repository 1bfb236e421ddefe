package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.CalculatedItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.Expression;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

/**
 * Merger for a CalculatedItem. Matching compares the scalar attributes, then the timeframe, custom
 * sort, geo info and expression objects. Merging moves the item into the live data source and
 * repoints its references there.
 */
public class BirdCalculatedItemMerger implements BirdBizItemMerger {

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	private CalculatedItem item;

	public BirdCalculatedItemMerger(CalculatedItem item) {
		this.item = item;
	}

	@Override
	public boolean matches(BirdBizItemMerger otherComparator) {
		// Stays false when the other item is not a CalculatedItem, so items of different kinds
		// never match.
		boolean retval = false;
		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		if (otherBIFCI instanceof CalculatedItem) {
			CalculatedItem other = (CalculatedItem) otherBIFCI;
			// Compare "scalar" attributes first.  If they are not equal, then
			// there is no match.
			retval = compareStrings(item.getLabel(), other.getLabel()) &&
					 compareStrings(item.getUsage(), other.getUsage()) &&
					 compareStrings(item.getFormat(), other.getFormat()) &&
					 compareStrings(item.getAggregation(), other.getAggregation()) &&
					 item.isHidden() == other.isHidden() &&
					 compareStrings(item.getDataType(), other.getDataType()) &&
					 compareStrings(item.getSortOn(), other.getSortOn()) &&
					 compareStrings(item.getTimeframe(), other.getTimeframe()) &&
					 compareStrings(item.getInnerInterval(), other.getInnerInterval()) &&
					 compareStrings(item.getOuterInterval(), other.getOuterInterval());
			// Compare objects
			retval = retval &&
					 timeframesMatch(item.getTimeframeObject(), other.getTimeframeObject());
			// Each step is joined with &&, so the later object comparisons are skipped once an
			// earlier one has failed.
			retval = retval &&
					 customSortsMatch(item.getCustomSortObject(), other.getCustomSortObject());
			retval = retval &&
					 geoInfosMatch(item.getGeoInfo(), other.getGeoInfo());
			// Compare the expressions of the items. If they don't match, then there is no match.
			retval = retval &&
					 expressionsMatch(item.getExpression(), other.getExpression());
		}
		return retval;
	}

	@Override
	public BusinessItemFolderContentInterface getItem() {
		return this.item;
	}

	@Override
	public String getName() { return this.item.getName(); }

	@Override
	public String merge(DataSource liveDataSource) {
		// Obtain the pluggable data source from the item.
		DataSource pluggableDataSource =
			(DataSource)this.item.getParent().getParent();

		// Move this item into the live DataSource.
		boolean success = moveItemToLiveDataSource(this.item, liveDataSource);
		// The pluggable data source was read from the item's grandparent before the move, so
		// references can still be resolved from it afterwards.
		if (success) {
			// Update the label with a "p" suffix to indicate that this item
			// came from a pluggable data source.
			this.item.setLabel(this.item.getLabel() + " (p)");

			// Fix up the object references that this item has.

			GeoInfo geoInfo = this.item.getGeoInfo();
			if (geoInfo != null) {
				fixupGeoInfoRefs(geoInfo, pluggableDataSource, liveDataSource);
			}

			String timeframeBirdId = this.item.getTimeframe();
			if (timeframeBirdId != null) {
				String newTimeframeBirdId = findOrMergeTimeframe(timeframeBirdId, pluggableDataSource, liveDataSource);
				// A null result leaves the old timeframe id in place.
				if (newTimeframeBirdId != null) {
					this.item.setTimeframe(newTimeframeBirdId);
				}
			}

			Expression expression = this.item.getExpression();
			if (expression != null) {
				// Fix up the references within the expression.
				fixupExpressionRefs(expression, pluggableDataSource, liveDataSource);
			}

		} else {
			// Unable to move this item into the live data source.
			String msg = "unable to move pluggable CalculatedDataItem \"" + this.getName() + "\" from pluggable DataSource to live DataSource";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			// On failure the label and references are left unchanged, and the error is recorded
			// against the live data source.
			MessageHolder.error(null, msg, liveDataSource);
		}
		// The name is returned whether or not the move succeeded.
		return this.getName();
	}
}
