/*
 * Repairs multidimensional rank items in reports whose recorded application name starts with one
 * of two fixed prefixes. It walks every data definition, then every multidimensional query, then
 * each rank item. On each item it resets outer-hierarchy settings to defaults and redirects a
 * first group-by reference that does not name a multidimensional data item. A version-history
 * transform is added for each query in which anything changed.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.definition.AbstractRankItem;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalDataItem;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItem;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItems;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItemsChildInterface;
import com.ralnoro.bireport.models.data.live.definition.RankLevel;
import com.ralnoro.bireport.models.data.live.source.Hierarchy;
import com.ralnoro.bireport.models.data.live.source.Level;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class FixBadlyFormedRankItems {
	/**
	 * The two prefixes are matched with startsWith, so longer application names beginning with
	 * either of them also qualify.
	 */
	public static final String APPLICATION_STRING_VAE5 = "Visual Analytics Explorer 5";  //$NON-NLS-1$
	public static final String APPLICATION_STRING_VAE6 = "Visual Analytics Explorer 6";  //$NON-NLS-1$

	/**
	 * Uses the last-modified application name and falls back to the created name. When both are
	 * null, or neither prefix matches, the report is left unchanged.
	 */
	public static void fixBadlyFormedRankItems(SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		String application = sasReport.getLastModifiedApplicationName();
		if (application == null) {
			application = sasReport.getCreatedApplicationName();
		}
		if (application == null) {
			return;
		}
		//safety check, we only do this transform for rankItems that come from reports previously built in VA E
		if (application.startsWith(APPLICATION_STRING_VAE5) || application.startsWith(APPLICATION_STRING_VAE6)) {
			cleanAllDataDefinitionsForRankItems(sasReport, sourceVersion, targetVersion);
		} else {
			return;
		}
	}
	
	
	private static void cleanAllDataDefinitionsForRankItems(SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		DataDefinitions dataDefinitions = sasReport.getDataDefinitions();
		List <DataDefinition> dataDefinitionList =  dataDefinitions.getDataDefinitionList();
		for (DataDefinition dataDefinition : dataDefinitionList) {
			cleanRankItemsOnDataDefinition(dataDefinition, sasReport, sourceVersion, targetVersion);
		}
	}

	private static void cleanRankItemsOnDataDefinition(DataDefinition dataDefinition, SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		List <MultidimensionalQuery> multidimensionalQueryList = dataDefinition.getMultidimensionalQueryList();
		for (MultidimensionalQuery multidimensionalQuery : multidimensionalQueryList) {
			cleanRankItemsOnMultidimensionalQuery(multidimensionalQuery, dataDefinition, sasReport, sourceVersion, targetVersion);
		}		
	}

	private static void cleanRankItemsOnMultidimensionalQuery(MultidimensionalQuery multidimensionalQuery, DataDefinition dataDefinition,
			SASReport sasReport, UsageVersion sourceVersion, UsageVersion targetVersion) {
		
		MultidimensionalRankItems multidimensionalRankItems = multidimensionalQuery.getMultidimensionalRankItems();
		if (multidimensionalRankItems == null) {
			return;
		}
		List <MultidimensionalRankItemsChildInterface> rankItems = multidimensionalRankItems.getRankItemList();
		boolean modified = false;
		
		// Entries that are not MultidimensionalRankItem are skipped.
		for (MultidimensionalRankItemsChildInterface item : rankItems) {
			if (item instanceof MultidimensionalRankItem) {
				MultidimensionalRankItem multidimensionalRankItem = (MultidimensionalRankItem) item;
				// Both fixes run before their results are combined. Writing modified || fix(...)
				// would short-circuit and skip the later fixes once modified became true.
				boolean status1 = cleanOuterHierarchyInformation(multidimensionalRankItem);
				boolean status2 = correctBadReferenceToDataItem(multidimensionalRankItem, dataDefinition);
				modified = modified || status1 || status2;
			}
		}
		// The transform is recorded per query, so a report with two modified queries gets two
		// history entries.
		if (modified) {
			VersionHistoryUtils.addTransform(sasReport, sourceVersion.toString(), targetVersion.toString(), "", "Fix for rankItems", "fixBadlyFormedRankItems");	
		}
	}

	/**
	 * Resets the item to defaults: subset "all", type and n null, and other and includeTies false.
	 * It returns true if at least one of these fields actually changed.
	 */
	private static boolean cleanOuterHierarchyInformation(
			MultidimensionalRankItem rankItem) {
		boolean retval = false;
		String subset = rankItem.getSubset();
		// The comparison ignores case, so a subset of "ALL" counts as already correct and is not
		// rewritten.
		if (!subset.equalsIgnoreCase("all")) {
			rankItem.setSubset("all");
			retval = true;
		}
		String type = rankItem.getType();
		if (type != null) {
			rankItem.setType(null);
			retval = true;
		}
		String n = rankItem.getN();
		if (n != null) {
			rankItem.setN(null);
			retval = true;
		}
		boolean other = rankItem.isOther();
		if (other) {
			rankItem.setOther(false);
			retval = true;
		}
		boolean includeTies = rankItem.isIncludeTies();
		if (includeTies) {
			rankItem.setIncludeTies(false);
			retval = true;
		}
		
		return retval;
	}

	/**
	 * Only the first group-by reference is examined. Example: the rank item groups by "Region",
	 * and "Region" is a business item that is not multidimensional. The item's first rank level
	 * names "L1", and the multidimensional data item "Geo" has a hierarchy with a level
	 * referencing "L1". The reference at index 0 is then replaced with one pointing to "Geo" under
	 * its own name.
	 */
	private static boolean correctBadReferenceToDataItem(MultidimensionalRankItem multidimensionalRankItem, DataDefinition dataDefinition) {
		boolean retval = false;
		List<AbstractRankItem.GroupByReference> references = multidimensionalRankItem.getGroupByReferenceList();
		if (references == null || references.size() < 1) {
			return false;
		}
		AbstractRankItem.GroupByReference reference = references.get(0);
		String rankByGroupIdentifier = reference.getGroupByName();
		//if the referenced dataItem is null, there is nothing to fix
		if (rankByGroupIdentifier == null) {
			return false;
		}
		
		//look up this dataItem
		BusinessItemsContentInterface businessItem = getBusinessItemMatchingName(rankByGroupIdentifier, dataDefinition);

		
		//don't fix things that are fine
		if (businessItem instanceof MultidimensionalDataItem) {
			return false;
		}
		
		String levelName = getFirstLevelNameReferredToByRankItem(multidimensionalRankItem);
		if (levelName == null) {
			return false;
		}
		MultidimensionalDataItem multidimensionalDataItem = findMultidimensionalDataItemThatCouldHaveLevelWithIdentifier(levelName, dataDefinition);
		// When no data item owns the level, the old reference stays and the method reports no
		// change.
		if (multidimensionalDataItem != null) {
			//replace the old reference to the busines item (not a multi data item) with the reference to the this multi data item
			references.set(0, new AbstractRankItem.GroupByReference(multidimensionalDataItem, multidimensionalDataItem.getName()));
			retval = true;
		}
		
		return retval;
	}

	/**
	 * Linear scan that returns the first item implementing UniquelyNamedElementInterface whose
	 * name equals the identifier, or null when none matches.
	 */
	private static BusinessItemsContentInterface getBusinessItemMatchingName(String dataItemIdentifier, DataDefinition dataDefinition) {
		
		BusinessItems businessItems = dataDefinition.getBusinessItems();

		List<BusinessItemsContentInterface> businessItemList = businessItems.getBusinessItemsContentList();
		for (BusinessItemsContentInterface businessItem : businessItemList) {
			if (businessItem instanceof UniquelyNamedElementInterface) {
				UniquelyNamedElementInterface item = (UniquelyNamedElementInterface)businessItem;
				if (dataItemIdentifier.equals(item.getName())) {
					return businessItem;
				}
			}
		}
		return null;		
	}

	
	/**
	 * Only the first rank level counts. It returns null for a missing or empty level list, which
	 * makes the caller leave the reference alone.
	 */
	private static String getFirstLevelNameReferredToByRankItem(MultidimensionalRankItem rankItem) {
		

		List<RankLevel> rankLevelList = rankItem.getRankLevelList();
		if (rankLevelList == null || rankLevelList.size() < 1) {
			return null;
		}
		RankLevel firstRankLevel = rankLevelList.get(0);
		String result = firstRankLevel.getUniqueLevelName();
		return result;
	}

	/**
	 * Returns the first multidimensional data item, in business-item order, whose base object is a
	 * Hierarchy that has a level referencing levelName. A null BusinessItems yields null.
	 */
	private static MultidimensionalDataItem findMultidimensionalDataItemThatCouldHaveLevelWithIdentifier(String levelName, DataDefinition dataDefinition) {
	
		BusinessItems businessItems = dataDefinition.getBusinessItems();
		if (businessItems == null) {
			return null;
		}
		
		List<BusinessItemsContentInterface> businessItemList = businessItems.getBusinessItemsContentList();
		for (BusinessItemsContentInterface businessItem : businessItemList) {
			if (businessItem instanceof MultidimensionalDataItem) {
				MultidimensionalDataItem multidimensionalDataItem = (MultidimensionalDataItem)businessItem;
				BusinessItem bi = multidimensionalDataItem.getBaseObject();
				if (bi instanceof Hierarchy) {
					Hierarchy hierarchy = (Hierarchy)bi;
					List<Level>levelList = hierarchy.getLevelList();
					for (Level level : levelList) {
						String referenceName = level.getReference();
						if (levelName.equals(referenceName)) {
							return multidimensionalDataItem;
						}
					}
				}
			}
		}
		return null;
	}
}
