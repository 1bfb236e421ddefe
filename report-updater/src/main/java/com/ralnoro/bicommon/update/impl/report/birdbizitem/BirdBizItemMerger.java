package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bicommon.update.impl.report.V74toR11.PQIConversionHelper;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.BusinessItemFolder;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.CalculatedItem;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.Expression;
import com.ralnoro.bireport.models.data.live.RelationalFilterItem;
import com.ralnoro.bireport.models.data.live.Timeframe;
import com.ralnoro.bireport.models.data.live.Timeframes;
import com.ralnoro.bireport.models.data.live.geomap.AssociatedColumn;
import com.ralnoro.bireport.models.data.live.geomap.AssociatedColumns;
import com.ralnoro.bireport.models.data.live.geomap.AssociatedRegion;
import com.ralnoro.bireport.models.data.live.geomap.AssociatedRegions;
import com.ralnoro.bireport.models.data.live.geomap.GeoDataItem;
import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.live.geomap.Lookup;
import com.ralnoro.bireport.models.data.live.source.AggregateCalculatedItem;
import com.ralnoro.bireport.models.data.live.source.GroupedItem;
import com.ralnoro.bireport.models.data.live.source.GroupingParameter;
import com.ralnoro.bireport.models.data.live.source.GroupingParameters;
import com.ralnoro.bireport.models.data.live.source.Hierarchy;
import com.ralnoro.bireport.models.data.sorting.CustomSort;
import com.ralnoro.bireport.models.data.sorting.SortValue;
import com.ralnoro.bireport.models.names.ReferenceByName;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;

import java.util.ArrayList;
import java.util.List;

/**
 * Matching and merging helpers shared by all Business Item mergers. findOrMergeReferencedBizItem
 * can call merge on another item's merger, and compareReferences can call matches. Both can
 * therefore recurse through chains of referencing items.
 */
public interface BirdBizItemMerger {

	/**
	 * Given a BusinessItem object from either a live or passed-in DataSource, instantiate
	 * the object's corresponding BirdBizItemMerger implementation.
	 * @param bizItem - the BusinessItem object from which to instantiate a
	 *                  BirdBizItemMerger.
	 * @return - the newly instantiated BirdBizItemMerger object, or null if the
	 *           item type has no merger.
	 */
	public static BirdBizItemMerger createBBIC(BusinessItemFolderContentInterface bizItem) {

		BirdBizItemMerger retval = null;
		
		// Keep this test order. AggregateCalculatedItem is tested before CalculatedItem and
		// GeoDataItem before DataItem. If a type extends one tested later, moving it below that
		// test would send it to the more general merger.
		if (bizItem instanceof AggregateCalculatedItem)
		{
			retval = new BirdAggregateCalculatedItemMerger((AggregateCalculatedItem)bizItem);
		}
		else if (bizItem instanceof CalculatedItem)
		{
			retval = new BirdCalculatedItemMerger((CalculatedItem)bizItem);
		}
		else if (bizItem instanceof GeoDataItem)
		{
			retval = new BirdGeoDataItemMerger((GeoDataItem)bizItem);
		}
		else if (bizItem instanceof DataItem)
		{
			retval = new BirdDataItemMerger((DataItem)bizItem);
		}
		else if (bizItem instanceof GroupedItem)
		{
			retval = new BirdGroupedItemMerger((GroupedItem)bizItem);
		}
		else if (bizItem instanceof Hierarchy)
		{
			retval = new BirdHierarchyMerger((Hierarchy)bizItem);
		}
		else if (bizItem instanceof RelationalFilterItem)
		{
			// RelationalFilterItems get no merger and are not reported.
		}
		else
		{
			// Unknown types are logged and reported, and null is returned. Callers that use the
			// result must allow for null, which RelationalFilterItem also yields. A null bizItem
			// reaches this branch and getClass throws NullPointerException.
			ReportLogger logger = new ReportLogger(BirdBizItemMerger.class.getName());
			String msg = "encountered unknown type \"" + bizItem.getClass().getName() +
				"\" of passed-in BusinessItem";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			if (bizItem instanceof ReportElement)
			{
				MessageHolder.error(null, msg, (ReportElement)bizItem);
			}
			else
			{
				MessageHolder.error(null, msg);
			}
		}

		return retval;
	}

	/**
	 * Determines if this object "matches" the passed-in object closely enough 
	 * for them to be considered the same BusinessItem.
	 * @param otherComparator - the BirdBizItemMerger object being compared against.
	 * @return - true if the two BirdBizItemMergers are similar enough, false otherwise.
	 */
	public boolean matches(BirdBizItemMerger otherComparator);

	/**
	 * Merges the referenced BusinessItem with the live DataSource.
	 * @param liveDataSource - the live DataSource.
	 * @return final birdID of the merged BI.
	 */
	public String merge(DataSource liveDataSource);

	/**
	 * Get the Business Item object.
	 * @return the Business Item.
	 */
	public BusinessItemFolderContentInterface getItem();

	/**
	 * Get the Business Item name (birdId).
	 * @return the item name (birdId).
	 */
	public String getName();

	/**
	 * Compares two geoInfo objects to see if they are "similar enough" to be considered 
	 * from the same geoInfo object.
	 * @param gi1 - the first geoInfo object.
	 * @param gi2 - the second geoInfo object.
	 * @return - true of the two GeoInfo objects match, false otherwise.
	 */
	public default boolean geoInfosMatch(GeoInfo gi1, GeoInfo gi2) {
		boolean retval = false;

		if ((gi1 == null) && (gi2 == null))
		{
			retval = true;
		}
		else if ((gi1 != null) && (gi2 != null)) 
		{
			retval = (compareStrings(gi1.getGeoType(), gi2.getGeoType())
					&& compareStrings(gi1.getCoordinateSpace(), gi2.getCoordinateSpace())
					&& compareStrings(gi1.getCustomCoordinateSpace(), gi2.getCustomCoordinateSpace()));

			retval = retval && lookupListsMatch(gi1.getLookupList(), gi2.getLookupList());
			retval = retval && associatedColumnListsMatch(gi1.getAssociatedColumns(), gi2.getAssociatedColumns());
			retval = retval && associatedRegionListsMatch(gi1.getAssociatedRegions(), gi2.getAssociatedRegions());
		}

		return retval;
	}

	/**
	 * Compares two CustomSort objects to see if they are "similar enough" to be considered 
	 * from the same CustomSort object.
	 * @param cso1 - the first CustomSort object.
	 * @param cso2 - the second CustomSort object.
	 * @return - true of the two CustomSort objects match, false otherwise.
	 */
	public default boolean customSortsMatch(CustomSort cso1, CustomSort cso2) {
		boolean retval = false;

		if ((cso1 == null) && (cso2 == null))
		{
			retval = true;
		}
		else if ((cso1 != null) && (cso2 != null))
		{
			retval = (compareStrings(cso1.getType(), cso2.getType())
				&& compareStrings(cso1.getBinUnit(), cso2.getBinUnit()));

			if (retval == true)
			{
				List <SortValue> valList1 = cso1.getValueList();
				List <SortValue> valList2 = cso2.getValueList();
				// Sort values are compared by position and by exact string, so reordered values do
				// not match. Both value lists must be non-null.
				if (valList1.size() == valList2.size())
				{
					for (int i = 0; i < valList1.size(); i++)
					{
						SortValue sv1 = valList1.get(i);
						String value1 = sv1.getValue();
						SortValue sv2 = valList2.get(i);
						String value2 = sv2.getValue();
						if (value1.equals(value2) == false)
						{
							retval = false;
							break;
						}
					}
				}
				else
				{
					retval = false;
				}
			}
		}
				
		return retval;
	}

	/**
	 * Compares two Expression objects to see if they are "similar enough" to be considered 
	 * from the same Expression object.
	 * <p>
	 * The birdIds used in two otherwise identical Expressions may differ, so the
	 * string representations of the two Expression objects can NOT simply be
	 * compared directly.
	 * @param e1 - the first Expression object.
	 * @param e2 - the second Expression object.
	 * @return - true of the two Expression objects match, false otherwise.
	 */
	public default boolean expressionsMatch(Expression e1, Expression e2) {
		boolean retval = false;

		if ((e1 == null) && (e2 == null))
		{
			retval = true;
		}
		else if ((e1 != null) && (e2 != null))
		{
			String e1Str = e1.toString();
			String e2Str = e2.toString();
			
			// To account for potentially mismatching birdIds between the two Expression objects,
			// replace any references in the form of "bi<digits>" (preceded by a non-word
			// character and followed by a non-digit) with the string "DUMMY", retaining the
			// characters before and after the matched pattern.  The two "DUMMY" versions of
			// the Expression strings are then compared.
			// This may render the comparison "too permissive"; for example "bi1==bi2" and
			// "bi2==bi1" yield the same string.
			String patternStr = "([^\\w])bi\\d+?(?=[^\\d])";
			String e1DummyStr = e1Str.replaceAll(patternStr, "$1DUMMY");
			String e2DummyStr = e2Str.replaceAll(patternStr, "$1DUMMY");
			
			// Equal masked strings only gate the check. The real decision is the
			// reference-by-reference comparison below.
			if (e1DummyStr.equals(e2DummyStr))
			{
				// Find all of the references in each Expression object and compare each one
				// in turn, by calling "compareReferences".  Only the Reference of each
				// ReferenceByName is considered.  Both objects must have the same number of
				// references, and they must match in order.
				List <ReferenceByName> e1RefList = new ArrayList <ReferenceByName>();
				e1.collectReferences(e1RefList);
				List <ReferenceByName> e2RefList = new ArrayList <ReferenceByName>();
				e2.collectReferences(e2RefList);
				// References are matched by position, so the same references in a different order
				// do not match. Two expressions with no references and equal masked strings match.
				if (e1RefList.size() == e2RefList.size())
				{
					retval = true;
					// Both reference lists are resolved in e1's report, so both expressions are
					// expected to belong to the same report.
					SASReport report = e1.getSASReport();
					for (int i = 0; i < e1RefList.size(); i++)
					{
						ReferenceByName e1Ref = e1RefList.get(i);
						ReferenceByName e2Ref = e2RefList.get(i);

						if (compareReferences(report, e1Ref.getReference(), e2Ref.getReference()) == false)
						{
							retval = false;
							break;
						}
					}
				}
			}
		}
				
		return retval;		
	}

	/**
	 * Compares two lists of Lookups to see if they are "similar enough" to be considered 
	 * from the same Lookups list.
	 * @param l1 - the first list of lookups.
	 * @param l2 - the second list of lookups.
	 * @return - true if the two lists of Lookup objects match, false otherwise.
	 */
	public default boolean lookupListsMatch(List<Lookup> l1, List<Lookup> l2) {
		boolean retval = false;

		if ((l1 == null) && (l2 == null))
		{
			retval = true;
		}
		else if ((l1 != null) && (l2 != null)) 
		{
			// Order is ignored. Each lookup in l1 needs some match in l2, and one lookup in l2 may
			// satisfy several in l1. Two empty lists match.
			if (l1.size() == l2.size())
			{
				retval = true;
				for (Lookup lookup1 : l1)
				{
					boolean foundAMatch = false;
					for (Lookup lookup2 : l2)
					{
						if (lookupsMatch(lookup1, lookup2))
						{
							foundAMatch = true;
							break;
						}
					}
					if (! foundAMatch)
					{
						retval = false;
						break;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Compares two Lookup objects to see if they are "similar enough" to be considered 
	 * from the same Lookup object.
	 * @param l1 - the first Lookup object.
	 * @param l2 - the second Lookup object.
	 * @return - true of the two Lookup objects match, false otherwise.
	 */
	public default boolean lookupsMatch(Lookup l1, Lookup l2) {
		boolean retval = false;

		if ((l1 == null) && (l2 == null))
		{
			retval = true;
		}
		else if ((l1 != null) && (l2 != null)) 
		{
			// Lookups must carry a non-null property. Its tag and the external source must agree
			// before the reference is resolved.
			retval = (compareStrings(l1.getProperty().getTag(), l2.getProperty().getTag())
					&& compareStrings(l1.getExternalSource(), l2.getExternalSource()));

			if (retval == true)
			{
				// The reference is resolved in l1's report only. Two unresolvable references count
				// as equal.
				retval = compareReferences(l1.getSASReport(), l1.getReference(), l2.getReference());
			}
		}

		return retval;
	}

	/**
	 * Compares two lists of AssociatedColumns to see if they are "similar enough" to be considered 
	 * from the same AssociatedColumns list.
	 * @param acs1 - the first list of AssociatedColumns.
	 * @param acs2 - the second list of AssociatedColumns.
	 * @return - true if the two lists of AssociatedColumn objects match, false otherwise.
	 */
	public default boolean associatedColumnListsMatch(AssociatedColumns acs1, AssociatedColumns acs2) {
		boolean retval = false;

		if ((acs1 == null) && (acs2 == null))
		{
			retval = true;
		}
		else if ((acs1 != null) && (acs2 != null)) 
		{
			List<AssociatedColumn> acList1 = acs1.getAssociatedColumnList();
			List<AssociatedColumn> acList2 = acs2.getAssociatedColumnList();
			// The list getters must return non-null lists here. The same order-free rule as
			// lookupListsMatch applies.
			if (acList1.size() == acList2.size())
			{
				retval = true;
				for (AssociatedColumn ac1 : acList1)
				{
					boolean foundAMatch = false;
					for (AssociatedColumn ac2 : acList2)
					{
						if (associatedColumnsMatch(ac1, ac2))
						{
							foundAMatch = true;
							break;
						}
					}
					if (foundAMatch == false)
					{
						retval = false;
						break;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Compares two AssociatedColumn objects to see if they are "similar enough" to be considered 
	 * from the same AssociatedColumn object.
	 * @param ac1 - the first AssociatedColumn object.
	 * @param ac2 - the second AssociatedColumn object.
	 * @return - true of the two AssociatedColumn objects match, false otherwise.
	 */
	public default boolean associatedColumnsMatch(AssociatedColumn ac1, AssociatedColumn ac2) {
		boolean retval = false;

		if ((ac1 == null) && (ac2 == null))
		{
			retval = true;
		}
		else if ((ac1 != null) && (ac2 != null)) 
		{
			// A non-null region type is required on both columns. The reference is checked only
			// when the tags agree.
			retval = compareStrings(ac1.getRegionType().getTag(), ac2.getRegionType().getTag());

			if (retval == true)
			{
				retval = compareReferences(ac1.getSASReport(), ac1.getReference(), ac2.getReference());
			}
		}

		return retval;
	}

	/**
	 * Compares two lists of AssociatedRegions to see if they are "similar enough" to be considered 
	 * from the same AssociatedRegions list.
	 * @param ars1 - the first list of AssociatedRegions.
	 * @param ars2 - the second list of AssociatedRegions.
	 * @return - true if the two lists of AssociatedRegion objects match, false otherwise.
	 */
	public default boolean associatedRegionListsMatch(AssociatedRegions ars1, AssociatedRegions ars2) {
		boolean retval = false;

		if ((ars1 == null) && (ars2 == null))
		{
			retval = true;
		}
		else if ((ars1 != null) && (ars2 != null)) 
		{
			List<AssociatedRegion> arList1 = ars1.getAssociatedRegionList();
			List<AssociatedRegion> arList2 = ars2.getAssociatedRegionList();
			if (arList1.size() == arList2.size())
			{
				retval = true;
				for (AssociatedRegion ar1 : arList1)
				{
					boolean foundAMatch = false;
					for (AssociatedRegion ar2 : arList2)
					{
						if (associatedRegionsMatch(ar1, ar2))
						{
							foundAMatch = true;
							break;
						}
					}
					if (foundAMatch == false)
					{
						retval = false;
						break;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Compares two AssociatedRegion objects to see if they are "similar enough" to be considered 
	 * from the same AssociatedRegion object.
	 * @param ar1 - the first AssociatedRegion object.
	 * @param ar2 - the second AssociatedRegion object.
	 * @return - true of the two AssociatedRegion objects match, false otherwise.
	 */
	public default boolean associatedRegionsMatch(AssociatedRegion ar1, AssociatedRegion ar2) {
		boolean retval = false;

		if ((ar1 == null) && (ar2 == null))
		{
			retval = true;
		}
		else if ((ar1 != null) && (ar2 != null)) 
		{
			// All four region fields must agree. Unlike columns, regions are compared without
			// resolving any reference.
			retval = (compareStrings(ar1.getRegionId(), ar2.getRegionId())
					&& compareStrings(ar1.getRegionType().getTag(), ar2.getRegionType().getTag())
					&& compareStrings(ar1.getRegionDisplay(), ar2.getRegionDisplay())
					&& compareStrings(ar1.getRegionTypeLabel(), ar2.getRegionTypeLabel()));
		}

		return retval;
	}

	/**
	 * Check to see if two timeframes match.
	 * @param tf1 - one timeframe object.
	 * @param tf2 - the other timeframe object.
	 * @return - true if the timeframes match, false otherwise.
	 */
	public default boolean timeframesMatch(Timeframe tf1, Timeframe tf2) {
		boolean retval = false;

		if ((tf1 == null) && (tf2 == null))
		{
			retval = true;
		}
		else if ((tf1 != null) && (tf2 != null)) 
		{
			// Only the label and the temporal data item are compared. Timeframe names (birdIds)
			// are ignored because they differ between sources.
			retval = compareStrings(tf1.getLabel(), tf2.getLabel());
			
			if (retval == true)
			{
				retval = compareReferences(tf1.getSASReport(), tf1.getTemporalDataItem(), tf2.getTemporalDataItem());
			}
		}
		
		return retval;
	}

	
	/**
	 * Given a GeoInfo object which is (or was) hanging off of one of the child DataItems
	 * of a single DataSource, fix up the references of its Lookups and AssociatedColumns
	 * so that they refer to the Business Items of the live DataSource.
	 *  
	 * @param geoInfo - the GeoInfo object to be fixed up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupGeoInfoRefs(GeoInfo geoInfo, DataSource pluggableDS, DataSource liveDS) {
		
		// geoInfo must be non-null. Each lookup and associated column whose reference resolves is
		// rewritten in place. Unresolved ones keep their old birdId.
		List <Lookup> lookupList = geoInfo.getLookupList();
		if (lookupList != null)
		{
			for (Lookup lookup : lookupList)
			{
				fixupLookupRef(lookup, pluggableDS, liveDS);
			}
		}

		AssociatedColumns acs = geoInfo.getAssociatedColumns();
		fixupAssociatedColumnRefs(acs, pluggableDS, liveDS);
	}


	/**
	 * Given a Lookup object, determine if it has a reference attribute, and if so
	 * make sure that the reference matches the object within the live DataSource.
	 * 
	 * @param lookup - the Lookup object to fix up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupLookupRef(Lookup lookup, DataSource pluggableDS, DataSource liveDS) {
		
		if (lookup != null)
		{
			String refBirdId = lookup.getReference();
			if (refBirdId != null)
			{
				String newRefBirdId = findOrMergeReferencedBizItem(refBirdId, pluggableDS, liveDS);
				if (newRefBirdId != null)
				{
					// Good, we have something to override the original referenced value with.
					lookup.setReference(newRefBirdId);
				}
			}
		}
	}


	/**
	 * Given a AssociatedColumns object, iterate through its AssociatedColumn list
	 * fixing up any references.
	 * 
	 * @param acs - the AssociatedColumns object to fix up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupAssociatedColumnRefs(AssociatedColumns acs, DataSource pluggableDS, DataSource liveDS) {

		if (acs != null)
		{
			List<AssociatedColumn> acList = acs.getAssociatedColumnList();
			if (acList != null)
			{
				for (AssociatedColumn ac : acList)
				{
					String refBirdId = ac.getReference();
					if (refBirdId != null)
					{
						String newRefBirdId = findOrMergeReferencedBizItem(refBirdId, pluggableDS, liveDS);
						if (newRefBirdId != null)
						{
							// Good, we have something to override the original referenced value with.
							ac.setReference(newRefBirdId);
						}
					}
				}
			}
		}
	}


	/**
	 * Given an Expression object which is (or was) hanging off of one of the child DataItems
	 * of a single DataSource, iterate through its embedded List of ReferenceByName
	 * references and change each one to refer to the corresponding item of the
	 * live DataSource.
	 *  
	 * @param expression - the Expression object whose references are to be fixed up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupExpressionRefs(Expression expression, DataSource pluggableDS, DataSource liveDS) {

		List <ReferenceByName> refList = new ArrayList <ReferenceByName>();
		expression.collectReferences(refList);
		
		for (ReferenceByName ref : refList)
		{
			// Resolve the pluggable element first. findOrMergeReferencedBizItem on the next line
			// may move that item into liveDS.
			ReportElement pluggableRefElem = PQIConversionHelper.getDataItemFromDataSource(pluggableDS, ref.getReference());
			String liveRefElemName = findOrMergeReferencedBizItem(ref.getReference(), pluggableDS, liveDS);
			ReportElement liveRefElem = PQIConversionHelper.getDataItemFromDataSource(liveDS, liveRefElemName);
			
			// Point the expression at the live element instead of the pluggable one.
			expression.changeReferences(pluggableRefElem, liveRefElem, 5);
		}
	}


	/**
	 * Given a Timeframe object which is about to be added to the Timeframes of the
	 * live DataSource, make its temporal data item reference match the corresponding
	 * Business Item of the live DataSource.
	 *  
	 * @param tf - the Timeframe object whose references are to be fixed up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupTimeframeRefs(Timeframe tf, DataSource pluggableDS, DataSource liveDS) {
		
		// tf must be non-null. Call this after the timeframe has been added to the live
		// Timeframes, as findOrMergeTimeframe does.
		String refBirdId = tf.getTemporalDataItem();
		if (refBirdId != null)
		{
			String newRefBirdId = findOrMergeReferencedBizItem(refBirdId, pluggableDS, liveDS);
			if (newRefBirdId != null)
			{
				// Good, we have something (a matching Business Item object) to override
				// the original referenced (pluggable) Business Item object with.
				tf.setTemporalDataItem(newRefBirdId);
			}
		}
	}

	/**
	 * Given a GroupingParameters object, make the parameter of each of its
	 * GroupingParameters match the corresponding Business Item of the live DataSource.
	 *  
	 * @param gps - the GroupingParameters object whose references are to be fixed up.
	 * @param pluggableDS - the DataSource which should be used if we are referencing
	 *                      a BusinessItem from the pluggable DataSource.
	 * @param liveDS - the live DataSource which should be used if we are referencing
	 *                 a BusinessItem from the live DataSource.
	 */
	public default void fixupGroupingParametersRefs(GroupingParameters gps, DataSource pluggableDS, DataSource liveDS) {

		// Unlike fixupAssociatedColumnRefs, neither gps nor its list may be null here.
		List <GroupingParameter> gpList = gps.getGroupingParameterList();
		for (GroupingParameter gp : gpList)
		{
			String refBirdId = gp.getParameter();
			if (refBirdId != null)
			{
				String newRefBirdId = findOrMergeReferencedBizItem(refBirdId, pluggableDS, liveDS);
				if (newRefBirdId != null)
				{
					// Good, we have something (a matching Business Item object) to override
					// the original referenced (pluggable) Business Item object with.
					gp.setParameter(newRefBirdId);
				}
			}
		}
	}


	/**
	 * Determines if the passed-in references are the same.
	 * Both birdIds are looked up as Business Items within the report, and the two
	 * items are then compared via their BirdBizItemMergers.  Since a Business Item
	 * may itself reference other Business Items, this method may be called recursively.
	 * @param report - the containing Report for the two References.
	 * @param refId1 - the first Reference ID.
	 * @param refId2 - the second Reference ID.
	 * @return - true if the two References are equivalent (or neither can be found),
	 *           false otherwise.
	 */
	public default boolean compareReferences(SASReport report, String refId1, String refId2) {
		boolean retval = false;

		// Both ids are resolved in the same report. Two ids that both fail to resolve count as
		// equal. If only one resolves, they differ.
		BusinessItemFolderContentInterface bizItem1 = PQIConversionHelper.getBizItem(report, refId1);
		BusinessItemFolderContentInterface bizItem2 = PQIConversionHelper.getBizItem(report, refId2);
		if ((bizItem1 != null) && (bizItem2 != null))
		{
			// If here, then we found both BI items within the report object.
			// Now compare them via their mergers.
			BirdBizItemMerger bizItem1BBIC = BirdBizItemMerger.createBBIC(bizItem1);
			BirdBizItemMerger bizItem2BBIC = BirdBizItemMerger.createBBIC(bizItem2);
			// Type-specific matches decides equality. This can recurse into expressionsMatch and
			// back here. Items without a merger match only themselves.
			if ((bizItem1BBIC != null) && (bizItem2BBIC != null))
			{
				retval = bizItem1BBIC.matches(bizItem2BBIC);
			}
			else
			{
				retval = (bizItem1 == bizItem2);
			}
		}
		else if ((bizItem1 == null) && (bizItem2 == null))
		{
			retval = true;
		}

		return retval;
	}

	/**
	 * Compares two Strings, handling null Strings properly.
	 * @param str1 - one String.
	 * @param str2 - the other String.
	 * @return - true if the two Strings match, false otherwise.
	 */
	public default boolean compareStrings(String str1, String str2) {
		// Case-sensitive. Null equals only null.
		boolean retval = false;

		if ((str1 == null) && (str2 == null))
		{
			retval = true;
		}
		else if ((str1 != null) && (str2 != null))
		{
			retval = str1.equals(str2);
		}

		return retval;
	}


	/**
	 * Given a reference to two DataItem objects, and a List of birdIds to replace with
	 * a generic string, compare the two DataItem objects.
	 * @param elem1 - the first DataItem object.
	 * @param birdIds1 - the List of birdIds used by the first DataItem object.
	 * @param elem2 - the second DataItem object.
	 * @param birdIds2 - the List of birdIds used by the second DataItem object.
	 * @return - true if the two DataItems "match", false otherwise.
	 */
	public default boolean compareReportElements(ReportElement elem1, List<String> birdIds1,
												 ReportElement elem2, List<String> birdIds2) {
		boolean retval = false;
		
		String elem1Str = XML.getXMLAsString(elem1);
		String elem2Str = XML.getXMLAsString(elem2);
		// If either element gives no XML, the result is false, even when both give none.
		if ((elem1Str != null) && (elem2Str != null))
		{
			if (birdIds1 != null)
			{
				elem1Str = replaceBirdIdsWithDummy(elem1Str, birdIds1);
			}
			if (birdIds2 != null)
			{
				elem2Str = replaceBirdIdsWithDummy(elem2Str, birdIds2);
			}
			
			retval = elem1Str.equals(elem2Str);
		}
		
		return retval;
	}


	/**
	 * Replace all of the birdIds found in the passed in String with a generic
	 * replacement ("DUMMY" followed by the birdId's index in the list).
	 * <p>
	 * Such a generic replacement could yield some inaccurate results.
	 * @param str - the string to search for birdIDs.
	 * @param birdIds - the list of birdIds to remove.
	 * @return - a String representing the input Business Item with all birdIds
	 *           replaced by a generic String.
	 */
	public default String replaceBirdIdsWithDummy(String str, List<String> birdIds) {

		String retval = str;
		
		for (int i = 0; i < birdIds.size(); i++)
		{
			// Each birdId becomes placeholder DUMMY plus its list index, so the lists must put
			// corresponding ids at the same index. Example: with birdIds ["bi5","bi7"], ref="bi7"
			// becomes ref="DUMMY1". The [^\d] guard keeps "bi5" from matching inside "bi55". The
			// id is inserted as regex text.
			String patternStr = "([^\\w])" + birdIds.get(i) + "([^\\d])";
			retval = retval.replaceAll(patternStr, "$1DUMMY" + i + "$2");
		}
		
		return retval;
	}


	/**
	 * Given a BusinessItem object, move the object to the live DataSource object.
	 * @param item - the BusinessItem object to move to the live DataSource.
	 * @param liveDataSource - the live DataSource.
	 * @return - true if the item was moved to the live DataSource, false otherwise.
	 */
	public default boolean moveItemToLiveDataSource(BusinessItemFolderContentInterface item, DataSource liveDataSource) {
		boolean retval = false;

		ReportElement parent = item.getParent();
		// Only items held directly in a BusinessItemFolder are moved. Anything else is left in
		// place and false is returned.
		if (parent instanceof BusinessItemFolder)
		{
			BusinessItemFolder bif = (BusinessItemFolder)parent;
			List <BusinessItemFolderContentInterface> bifList = bif.getBusinessItemFolderContentList();
			if (bifList.contains(item))
			{
				bifList.remove(item);
				// Detach the item from its old parent before adding it below.
				item.setParent(null);
			}
			
			// The live DataSource must already have a Business Item folder. The item is added even
			// if it was not listed in its old folder.
			BusinessItemFolder liveBif = liveDataSource.getBusinessItemFolder();
			liveBif.add(item);
			
			retval = true;
		}

		return retval;
	}
	

	/**
	 * Given a Business Item birdId and a DataSource, either find the corresponding
	 * Business Item within the live DataSource which matches, or if from the pluggable
	 * DataSource, then merge the Business Item into the live DataSource.
	 * @param refBirdId - the Business Item to find/merge.
	 * @param pluggableDS - the pluggable DataSource.
	 * @param liveDS - the live DataSource.
	 * @return String - the final birdId for this Business Item.
	 */
	public default String findOrMergeReferencedBizItem(String refBirdId, DataSource pluggableDS, DataSource liveDS) {
		String retval = null;

		BusinessItemFolderContentInterface refItem =
				PQIConversionHelper.getBizItemFromDataSource(pluggableDS, refBirdId);
		// A pluggable item is first matched against existing live items so that no duplicate is
		// created. It is merged only when nothing matches.
		if (refItem != null)
		{
			// If here, then we found a reference within the pluggable DataSource
			// object.  Now we need to stuff this BI object into the live DataSource.
			BirdBizItemMerger refItemBBIC = BirdBizItemMerger.createBBIC(refItem);
			String liveRefBirdId = PQIConversionHelper.findMatchingLiveBizItem(refItemBBIC, liveDS);
			if (liveRefBirdId != null)
			{
				// Good, we have something to override the original referenced value with.
				retval = liveRefBirdId;
			}
			else if (refItemBBIC != null)
			{
				// No match in the live DataSource, so merge.
				refItemBBIC.merge(liveDS);
				// The merged item keeps its own birdId, which merge also returns.
				retval = refItemBBIC.getName();
			}
		}
		else
		{
			// The referenced BI item is not in the pluggable DataSource,
			// so check the live DataSource.
			refItem = PQIConversionHelper.getBizItemFromDataSource(liveDS, refBirdId);
			if (refItem != null)
			{
				// Great, we found the live BI object of which the pluggable DataItem made reference.
				// Nothing for us to do.
				retval = refBirdId;
			}
		}

		// Null means the birdId is in neither DataSource. The error is reported here, and callers
		// then leave the old reference in place.
		if (retval == null)
		{
			String msg = "unable to merge reference \"" + refBirdId + "\" with live DataSource";
			ReportLogger logger = new ReportLogger(getClass().getName());
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, liveDS);				
		}

		return retval;
	}
	

	/**
	 * Given a Timeframe birdId and a DataSource, find the corresponding Timeframe object
	 * within the passed-in DataSource.  Then either find the corresponding timeframe object
	 * from within the live DataSource (which matches the pluggable one),
	 * or if from the pluggable DataSource, then merge the timeframe object into the
	 * live DataSource.
	 * @param timeframeBirdId - the birdId of the Timeframe object to find/merge.
	 * @param pluggableDS - the pluggable DataSource.
	 * @param liveDS - the live DataSource.
	 * @return String - the final birdId for the matched/merged Timeframe object.
	 */
	public default String findOrMergeTimeframe(String timeframeBirdId, DataSource pluggableDS, DataSource liveDS) {
		String retval = null;

		Timeframe pluggableTimeframe = null;
		Timeframes timeframes = pluggableDS.getTimeframes();
		if (timeframes != null)
		{
			List <Timeframe> timeframeList = timeframes.getTimeframes();
			for (Timeframe timeframe : timeframeList)
			{
				// Every pluggable timeframe must have a non-null name. The first one with a
				// matching name is used.
				if (timeframe.getName().equals(timeframeBirdId))
				{
					pluggableTimeframe = timeframe;
					break;
				}
			}
		}
		
		if (pluggableTimeframe != null)
		{
			// If here, then we found the Timeframe object within the pluggable DataSource
			// object.  Now we need to compare this against the Timeframe objects within
			// the live DataSource.
			Timeframes liveTimeframes = liveDS.getTimeframes();
			// With no live Timeframes container, nothing is matched or merged and null is
			// returned.
			if (liveTimeframes != null)
			{
				List <Timeframe> liveTimeframeList = liveTimeframes.getTimeframes();
				for (Timeframe liveTimeframe : liveTimeframeList)
				{
					// The first matching live timeframe wins, and its name replaces the pluggable
					// birdId.
					if (timeframesMatch(pluggableTimeframe, liveTimeframe))
					{
						retval = liveTimeframe.getName();
						break;
					}
				}
				
				if (retval == null)
				{
					// The pluggable Timeframe doesn't match anything within
					// the live DataSource object, so merge it with the live DataSource.
					pluggableTimeframe.setParent(null);
					liveTimeframes.add(pluggableTimeframe);
					
					// Now fix up any references by the pluggable Timeframe, since
					// at this point they may still refer to the pluggable DataSource.
					fixupTimeframeRefs(pluggableTimeframe, pluggableDS, liveDS);

					retval = pluggableTimeframe.getName();
				}
			}
		}
		
		return retval;
	}


}
