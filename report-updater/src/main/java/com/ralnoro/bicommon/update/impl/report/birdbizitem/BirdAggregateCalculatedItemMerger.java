/*
 * Wraps an AggregateCalculatedItem so it can be compared with another business item and moved from
 * a pluggable DataSource into a live one. matches checks label, format, hidden flag, data type and
 * expression; merge moves the item, marks its label, and repoints its expression references using
 * the default helpers of BirdBizItemMerger.
 */
package com.ralnoro.bicommon.update.impl.report.birdbizitem;

import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.Expression;
import com.ralnoro.bireport.models.data.live.source.AggregateCalculatedItem;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

public class BirdAggregateCalculatedItemMerger
	implements BirdBizItemMerger {
	private AggregateCalculatedItem item;
	private ReportLogger logger = new ReportLogger(getClass().getName());

	public BirdAggregateCalculatedItemMerger(AggregateCalculatedItem item) {
		this.item = item;
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.bicommon.update.impl.report.birdbizitem.BirdBizItemMerger#matches(com.ralnoro.bicommon.update.impl.report.birdbizitem.BirdBizItemMerger)
	 */
	public boolean matches(BirdBizItemMerger otherComparator) {
		boolean retval = false;

		BusinessItemFolderContentInterface otherBIFCI = otherComparator.getItem();
		if (otherBIFCI instanceof AggregateCalculatedItem)
		{
			AggregateCalculatedItem other = (AggregateCalculatedItem)otherBIFCI;
			
			// The cheap scalar checks run first, so the expression comparison at 35, which can
			// recurse through compareReferences, only runs when they all pass.
			retval = (compareStrings(item.getLabel(), other.getLabel())
					&& compareStrings(item.getFormat(), other.getFormat())
					&& (item.isHidden() == other.isHidden())
					&& compareStrings(item.getDataType(), other.getDataType()));

			retval = retval && expressionsMatch(item.getExpression(), other.getExpression());
		}

		return retval;
	}

	/**
	 * Get the Business Item.
	 * @return the BusinessItem object
	 */
	public BusinessItemFolderContentInterface getItem()
	{
		return item;
	}

	/**
	 * Get the Business Item name (birdId).
	 * @return the item name (birdId).
	 */
	public String getName()
	{
		return item.getName();
	}
	
	public String merge(DataSource liveDataSource)
	{
		// Read before the move: moveItemToLiveDataSource detaches the item from its folder, after
		// which this parent chain no longer leads to the pluggable source.
		DataSource pluggableDataSource = (DataSource)item.getParent().getParent();

		boolean success = moveItemToLiveDataSource(item, liveDataSource);
		// On success the label gets a suffix, e.g. "Total" becomes "Total (p)", and expression
		// references may pull further pluggable items into the live source.
		if (success)
		{
			// Adjust the label.
			item.setLabel(item.getLabel() + " (p)");
			
			// Fix up any parameter or passed in data item references in the expression.
			Expression expression = item.getExpression();
			if (expression != null)
			{
				fixupExpressionRefs(expression, pluggableDataSource, liveDataSource);
			}
		}
		else
		{
			// The move fails only when the item's parent is not a BusinessItemFolder.
			String msg = "unable to move pluggable AggregateCalculatedItem \"" + getName() +
				"\" from pluggable DataSource to live DataSource";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, liveDataSource);
		}				

		// The name is returned whether or not the move succeeded.
		return getName();
	}

}
