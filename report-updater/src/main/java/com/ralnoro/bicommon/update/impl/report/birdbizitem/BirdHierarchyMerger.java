package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.source.Hierarchy;
import com.ralnoro.bireport.models.data.live.source.Level;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.List;

/**
 * Merger for a Hierarchy. Items match on label, hidden flag and the ordered list of level
 * references. Merging repoints each level's reference into the live data source.
 */
public class BirdHierarchyMerger implements BirdBizItemMerger {

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	private Hierarchy item;

	public BirdHierarchyMerger(Hierarchy item) {
		this.item = item;
	}

	@Override
	public boolean matches(BirdBizItemMerger otherComparator) {
		boolean retval = false;
		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		// Any other kind of item never matches.
		if (otherBIFCI instanceof Hierarchy) {
			Hierarchy other = (Hierarchy) otherBIFCI;
			// Compare "scalar" attributes first.  If they are not equal, then
			// there is no match.
			retval = compareStrings(this.item.getLabel(), other.getLabel()) &&
					 this.item.isHidden() == other.isHidden();
			// Compare objects next.
			retval = retval &&
					 levelsMatch(this.item, other);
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
			this.item.setLabel(this.item.getLabel() + " (p)");

			// Fix up the object references that this item has.

			List<Level> levelList = this.item.getLevelList();
			// A null level list is skipped, and each level is repointed in place.
			if (levelList != null) {
				for (Level level : levelList) {
					fixupLevelRefs(level, pluggableDataSource, liveDataSource);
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

	/**
	 * Unlike the grouping parameter check, this one depends on order: levels [A, B] do not match
	 * [B, A].
	 */
	private boolean levelsMatch(Hierarchy h1, Hierarchy h2) {
		boolean retval = false;
		if (h1 == null) {
			if (h2 == null) {
				// Both are null objects.
				retval = true;
			}
			// ELSE return false
		} else {
			if (h2 == null) {
				retval = false;
			} else {
				// Both exist – compare their levels.
				// Levels must match in the order they appear in the list.
				retval = true;
				List<Level> h1LevelList = h1.getLevelList();
				List<Level> h2LevelList = h2.getLevelList();
				if (h1LevelList == null || h2LevelList == null) {
					retval = h1LevelList == h2LevelList;
				} else if (h1LevelList.size() != h2LevelList.size()) {
					retval = false;
				} else {
					for (int i = 0; i < h1LevelList.size(); i++) {
						Level l1 = h1LevelList.get(i);
						Level l2 = h2LevelList.get(i);
						// References are resolved through l1's report.
						if (!compareReferences(l1.getSASReport(), l1.getReference(), l2.getReference())) {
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
	 * Repoints a level's reference. A null reference is left alone, and the old reference is kept
	 * when nothing is found or merged.
	 */
	private void fixupLevelRefs(Level level, DataSource pluggableDS, DataSource liveDS) {
		String refBirdId = level.getReference();
		if (refBirdId != null) {
			String newRefBirdId = findOrMergeReferencedBizItem(refBirdId, pluggableDS, liveDS);
			if (newRefBirdId != null) {
				level.setReference(newRefBirdId);
			}
		}
	}

}
