package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.geomap.AssociatedColumns;
import com.ralnoro.bireport.models.data.live.geomap.GeoDataItem;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.live.geomap.Lookup;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.List;

/**
 * Merger for a GeoDataItem. Matching compares the scalar attributes, the geo type and
 * coordinate-space tags, custom sort, lookups, associated columns and associated regions. Merging
 * repoints geo info, lookups and associated columns.
 */
public class BirdGeoDataItemMerger implements BirdBizItemMerger {

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	private GeoDataItem item;

	public BirdGeoDataItemMerger(GeoDataItem item) {
		this.item = item;
	}

	@Override
	public boolean matches(BirdBizItemMerger otherComparator) {
		boolean retval = false;
		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		// Any other kind of item never matches.
		if (otherBIFCI instanceof GeoDataItem) {
			GeoDataItem other = (GeoDataItem) otherBIFCI;
			// Compare "scalar" attributes first.  If they are not equal, then
			// there is no match.
			retval = compareStrings(this.item.getLabel(), other.getLabel()) &&
					 compareStrings(this.item.getExternalReference(), other.getExternalReference()) &&
					 compareStrings(this.item.getUsage(), other.getUsage()) &&
					 compareStrings(this.item.getFormat(), other.getFormat()) &&
					 compareStrings(this.item.getGeoType().getTag(), other.getGeoType().getTag()) &&
					 compareStrings(this.item.getCoordinateSpace().getTag(), other.getCoordinateSpace().getTag()) &&
					 this.item.isHidden() == other.isHidden() &&
					 compareStrings(this.item.getSortOn(), other.getSortOn());
			// Compare objects next.
			retval = retval &&
					 customSortsMatch(this.item.getCustomSortObject(), other.getCustomSortObject());
			// The lookup, column and region lists are compared only after all the scalar checks
			// have passed.
			retval = retval &&
					 lookupListsMatch(this.item.getLookupList(), other.getLookupList());
			retval = retval &&
					 associatedColumnListsMatch(this.item.getAssociatedColumns(), other.getAssociatedColumns());
			retval = retval &&
					 associatedRegionListsMatch(this.item.getAssociatedRegions(), other.getAssociatedRegions());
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
		boolean success = moveItemToLiveDataSource(this.getItem(), liveDataSource);
		if (success) {
			// Update the label with a "p" suffix to indicate that this item
			// came from a pluggable data source.
			String newLabel = this.item.getLabel();
			// With no label the external reference is used instead, so external reference "Region"
			// gives the label "Region (p)".
			if (newLabel == null) {
				newLabel = this.item.getExternalReference();
			}
			this.item.setLabel(newLabel + " (p)");

			// Fix up the object references that this item has.

			// See if we have a geoInfo element that needs fixing up.
			GeoInfo geoInfo = this.item.getGeoInfo();
			if (geoInfo != null) {
				fixupGeoInfoRefs(geoInfo, pluggableDataSource, liveDataSource);
			}

			// Handle lookup objects, if any.
			List<Lookup> lookupList = this.item.getLookupList();
			if (lookupList != null) {
				// Each lookup is repointed on its own, and a null list is skipped.
				for (Lookup lookup : lookupList) {
					fixupLookupRef(lookup, pluggableDataSource, liveDataSource);
				}
			}

			// Handle associatedColumns elements
			AssociatedColumns associatedColumns = this.item.getAssociatedColumns();
			// Geo info, lookups and associated columns are each optional. Only those present are
			// repointed.
			if (associatedColumns != null) {
				fixupAssociatedColumnRefs(associatedColumns, pluggableDataSource, liveDataSource);
			}

		} else {
			// Unable to move this item into the live data source.
			String msg = "unable to move pluggable GeoDataItem \"" + this.getName() + "\" from pluggable DataSource to live DataSource";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, liveDataSource);
		}
		// The name is returned whether or not the move succeeded.
		return this.getName();
	}
}
