package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

/**
 * Merger for a DataItem. A SourcePredefinedDataItem also has its base reference compared and
 * repointed.
 */
public class BirdDataItemMerger implements BirdBizItemMerger {

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	private DataItem item;

	public BirdDataItemMerger(DataItem item) {
		this.item = item;
	}

	@Override
	public boolean matches(BirdBizItemMerger otherComparator) {
		boolean retval = false;
		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		// Any other kind of item never matches.
		if (otherBIFCI instanceof DataItem) {
			DataItem other = (DataItem) otherBIFCI;
			// Compare "scalar" attributes first.  If they are not equal, then
			// there is no match.
			retval = compareStrings(this.item.getLabel(), other.getLabel()) &&
					 compareStrings(this.item.getExternalReference(), other.getExternalReference()) &&
					 compareStrings(this.item.getUsage(), other.getUsage()) &&
					 compareStrings(this.item.getFormat(), other.getFormat()) &&
					 compareStrings(this.item.getAggregation(), other.getAggregation()) &&
					 this.item.isHidden() == other.isHidden() &&
					 compareStrings(this.item.getSortOn(), other.getSortOn()) &&
					 compareStrings(this.item.getInnerInterval(), other.getInnerInterval()) &&
					 compareStrings(this.item.getOuterInterval(), other.getOuterInterval());
			// Compare objects next.
			retval = retval &&
					 customSortsMatch(this.item.getCustomSortObject(), other.getCustomSortObject());
			retval = retval &&
					 geoInfosMatch(this.item.getGeoInfo(), other.getGeoInfo());
			// Compare the attributes of SourcePredefinedDataItem (if both objects are of that type.)
			if ((Object)this.item instanceof SourcePredefinedDataItem &&
				(Object)other instanceof SourcePredefinedDataItem) {
				// Bases are compared only when both items are SourcePredefinedDataItem. If just
				// one is, the result rests on the earlier checks. References are resolved through
				// this item's report.
				retval = retval &&
					compareReferences(this.item.getSASReport(), ((SourcePredefinedDataItem)(Object)this.item).getBase(), ((SourcePredefinedDataItem)(Object)other).getBase());
			}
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
		if (success) {
			// Update the label with a "p" suffix to indicate that this item
			// came from a pluggable data source.
			String newLabel = this.item.getLabel();
			// With no label the external reference is used, so an unlabelled item with external
			// reference "Sales" becomes "Sales (p)".
			if (newLabel == null) {
				newLabel = this.item.getExternalReference();
			}
			this.item.setLabel(newLabel + " (p)");

			// Fix up the object references that this item has.

			// For DataItem, see if we have a geoInfo element that needs fixing up.
			GeoInfo geoInfo = this.item.getGeoInfo();
			if (geoInfo != null) {
				fixupGeoInfoRefs(geoInfo, pluggableDataSource, liveDataSource);
			}
			// IF this is a SourcePredefinedDataItem, see if we have a base element that needs fixing up.
			if ((Object)this.item instanceof SourcePredefinedDataItem) {
				SourcePredefinedDataItem predefItem = (SourcePredefinedDataItem)(Object)this.item;
				String base = predefItem.getBase();
				if (base != null) {
					// The base object is cleared along with replacing the base id, so the two
					// cannot disagree.
					predefItem.setBaseObject(null);
					// Unlike the timeframe and level fixups, the result is stored even when it is
					// null.
					predefItem.setBase(findOrMergeReferencedBizItem(base, pluggableDataSource, liveDataSource));
				}
			}
		} else {
			// Unable to move this item into the live data source.
			String msg = "unable to move pluggable DataItem \"" + this.getName() + "\" from pluggable DataSource to live DataSource";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, liveDataSource);
		}
		// The name is returned whether or not the move succeeded.
		return this.getName();
	}
}
