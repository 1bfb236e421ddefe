package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.grouping.Grouping;
import com.ralnoro.bireport.models.data.grouping.Groupings;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.live.source.GroupedItem;
import com.ralnoro.bireport.models.data.live.source.GroupingParameter;
import com.ralnoro.bireport.models.data.live.source.GroupingParameters;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Merger for a GroupedItem. Matching compares the scalar attributes, the referenced grouping,
 * custom sort, geo info and grouping parameters. Merging repoints geo info and the grouping
 * parameter references.
 */
public class BirdGroupedItemMerger implements BirdBizItemMerger {

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	private GroupedItem item;

	public BirdGroupedItemMerger(GroupedItem item) {
		this.item = item;
	}

	@Override
	public boolean matches(BirdBizItemMerger otherComparator) {
		boolean retval = false;
		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		// Any other kind of item never matches.
		if (otherBIFCI instanceof GroupedItem) {
			GroupedItem other = (GroupedItem) otherBIFCI;
			// Compare "scalar" attributes first.  If they are not equal, then
			// there is no match.
			retval = compareStrings(this.item.getLabel(), other.getLabel()) &&
					 compareStrings(this.item.getFormat(), other.getFormat()) &&
					 this.item.isHidden() == other.isHidden() &&
					 compareStrings(this.item.getDataType(), other.getDataType()) &&
					 compareStrings(this.item.getSortOn(), other.getSortOn());
			// Compare objects next.
			retval = retval &&
					 groupingsMatch(this.item, other);
			retval = retval &&
					 customSortsMatch(this.item.getCustomSortObject(), other.getCustomSortObject());
			retval = retval &&
					 geoInfosMatch(this.item.getGeoInfo(), other.getGeoInfo());
			// Compare the grouping parameters.
			retval = retval &&
					 groupingParameterListsMatch(this.item.getGroupingParameters(), other.getGroupingParameters());
		}
		return retval;
	}

	@Override
	public BusinessItemFolderContentInterface getItem() {
		return this.item;
	}

	@Override
	public String getName() { return this.item.getName(); }

	/**
	 * Both groupings are looked up in gi1's report, and the result is false unless both are found.
	 * Each ID list holds the parameter and the variable of every grouping parameter, followed by
	 * the grouping name. Two parameters give [p1, v1, p2, v2, grouping]. Without grouping
	 * parameters the list stays null.
	 */
	private boolean groupingsMatch(GroupedItem gi1, GroupedItem gi2) {
		boolean retval = false;
		// Look up each item's grouping ID in the report's Groupings list.
		Groupings groupings = gi1.getSASReport().getGroupings();

		Grouping grouping1 = findGrouping(groupings, gi1.getGrouping());
		List<String> birdIdList1 = null;
		if (grouping1 != null) {
			GroupingParameters grParams1 = gi1.getGroupingParameters();
			if (grParams1 != null) {
				List<GroupingParameter> grParamList1 = grParams1.getGroupingParameterList();
				birdIdList1 = extractGroupingParameterBirdIds(grParamList1);
				// The grouping name goes last, after the parameter IDs.
				birdIdList1.add(grouping1.getName());
			}
		}

		Grouping grouping2 = findGrouping(groupings, gi2.getGrouping());
		List<String> birdIdList2 = null;
		if (grouping2 != null) {
			GroupingParameters grParams2 = gi2.getGroupingParameters();
			if (grParams2 != null) {
				List<GroupingParameter> grParamList2 = grParams2.getGroupingParameterList();
				birdIdList2 = extractGroupingParameterBirdIds(grParamList2);
				birdIdList2.add(grouping2.getName());
			}
		}

		// A missing grouping on either side means no match, even when both are missing.
		if (grouping1 != null && grouping2 != null) {
			retval = compareReportElements(grouping1, birdIdList1, grouping2, birdIdList2);
		}
		return retval;
	}

	/**
	 * The check runs only from list 1 to list 2, and one item in list 2 may match several items in
	 * list 1. So with equal sizes, [a, a] matches [a, b].
	 */
	private boolean groupingParameterListsMatch(GroupingParameters gps1, GroupingParameters gps2) {
		// Returns false if only one of the objects is null.
		// Returns true if both are null, OR they are the same size and
		// each object in list 1 matches any object in list 2.
		boolean retval = false;
		if (gps1 == null) {
			if (gps2 == null) {
				// Both are null objects.
				retval = true;
			}
			// ELSE return false
		} else {
			if (gps2 == null) {
				// Return false.
			} else {
				// Both exist – compare their items.
				List<GroupingParameter> gpList1 = gps1.getGroupingParameterList();
				List<GroupingParameter> gpList2 = gps2.getGroupingParameterList();
				if (gpList1.size() != gpList2.size()) {
					retval = false;
				} else {
					retval = true;
					for (GroupingParameter gp1 : gpList1) {
						// Look through the second list, trying to match with each item in list 1.
						// If none found in list 2 that match, then this function returns false.
						boolean foundAMatch = false;
						for (GroupingParameter gp2 : gpList2) {
							if (groupingParametersMatch(gp1, gp2)) {
								foundAMatch = true;
								break;
							}
						}
						if (!foundAMatch) {
							retval = false;
							break;
						}
					}
				}
			}
		}
		return retval;
	}

	private boolean groupingParametersMatch(GroupingParameter gp1, GroupingParameter gp2) {
		boolean retval = false;
		if (gp1 == null) {
			if (gp2 == null) {
				// Both are null objects.
				retval = true;
			}
			// ELSE return false
		} else {
			if (gp2 == null) {
				retval = false;
			} else {
				// Only the parameter references are compared, resolved through gp1's report. The
				// variables are not compared.
				retval = compareReferences(gp1.getSASReport(), gp1.getParameter(), gp2.getParameter());
			}
		}
		return retval;
	}

	private Grouping findGrouping(Groupings groupings, String groupingId) {
		Grouping retval = null;
		if (groupings != null && groupingId != null) {
			List<Grouping> groupingList = groupings.getGroupingList();
			// Returns the first grouping whose name equals the ID. Returns null when none does or
			// when either argument is null.
			retval = groupingList.stream().filter(
					grouping -> grouping.getName().equals(groupingId)
			).findFirst().orElse(null);
		}
		return retval;
	}

	/**
	 * Adds two entries per parameter, parameter before variable, so n parameters give 2n IDs.
	 */
	private List<String> extractGroupingParameterBirdIds(List<GroupingParameter> gpList) {
		List<String> retval = new ArrayList<String>();
		for (GroupingParameter gp: gpList) {
			retval.add(gp.getParameter());
			retval.add(gp.getVariable());
		}
		return retval;
	}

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
			this.item.setLabel((this.item.getLabel() != null ? this.item.getLabel() : this.getName()) + " (p)");

			// Fix up the object references that this item has.

			// Fix up the pointer to the geoInfo object, if it exists.
			GeoInfo geoInfo = this.item.getGeoInfo();
			if (geoInfo != null) {
				fixupGeoInfoRefs(geoInfo, pluggableDataSource, liveDataSource);
			}

			// Fix up the pointers in the list of GroupingParameter objects, if it exists.
			GroupingParameters groupingParameters = this.item.getGroupingParameters();
			// Grouping parameters are optional. When they are absent only the geo info is
			// repointed.
			if (groupingParameters != null) {
				fixupGroupingParametersRefs(groupingParameters, pluggableDataSource, liveDataSource);
			}

		} else {
			// Unable to move this item into the live data source.
			String msg = "unable to move pluggable GroupedItem \"" + this.getName() + "\" from pluggable DataSource to live DataSource";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, liveDataSource);
		}
		return this.getName();
	}
}
