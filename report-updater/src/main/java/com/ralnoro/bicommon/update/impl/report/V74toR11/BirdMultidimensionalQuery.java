/*
 * Accumulates the parts of a multidimensional query through add and set calls and turns them into
 * a MultidimensionalQuery in generate. The sort-item and rank-item containers and both axes are
 * created lazily on first use. A part that is never touched stays null, except the axes, which
 * generate always creates. generate copies the collected state into a new query and, for a
 * horizontal bar chart, swaps the roles of rows and columns. Callers fill in the parts first and
 * call generate last.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItems;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItemsChildInterface;

import java.util.List;

/**
 * Collects sort items, rank items, axes, filters and totals settings
 * and builds a MultidimensionalQuery from them.
 */
public class BirdMultidimensionalQuery {

    private boolean showDetails = false;
    
    /**
     * Null until the first sort item for that side is added; generate then passes null through
     * unchanged.
     */
    private SortItems rowSortItems;
    private SortItems colSortItems;
    
    private MultidimensionalRankItems mdRankItems;
    
    /**
     * Both axes are created together by initializeAxes with types row and column, and generate may
     * retype them.
     */
    private Axis rowAxis;
    private Axis columnAxis;
    private AppliedFilters appliedFilters;
    
    /**
     * Only true values are copied into the query; a false flag leaves the query's own setting
     * untouched.
     */
    private boolean columnSubtotals = false;
    private boolean columnTotals = false;
    private boolean rowSubtotals = false;
    private boolean rowTotals = false;
    
    public BirdMultidimensionalQuery(boolean showDetails) {
        this.showDetails = showDetails;
    }
    
    public void addSortItemToRows(SortItem sortItem) {
        if(rowSortItems == null) {
            rowSortItems = new SortItems();
        }
        rowSortItems.add(sortItem);
    }
    
    public void addSortItemToColumns(SortItem sortItem) {
        if(colSortItems == null) {
            colSortItems = new SortItems();
        }
        colSortItems.add(sortItem);
    }

    public void addItemToRowAxis(BusinessItem aBusinessItem) {
        // Creates both axes on first use, so adding to one axis also makes the other exist, empty.
        initializeAxes();
        rowAxis.add(aBusinessItem);
    }
    
    public void addItemToColumnAxis(BusinessItem aBusinessItem) {
        initializeAxes();
        columnAxis.add(aBusinessItem);
    }
    
    public void addMultidimensionalRankItem(MultidimensionalRankItemsChildInterface rankItem) {
        if(mdRankItems == null) {
            mdRankItems = new MultidimensionalRankItems();
        }
        mdRankItems.add(rankItem);
    }
    
    public AppliedFilters getBirdAppliedFilters() {
        return appliedFilters;
    }

    public void setBirdAppliedFilters(AppliedFilters appliedFilters) {
        this.appliedFilters = appliedFilters;
    }
    
    public boolean isColumnSubtotals() {
        return columnSubtotals;
    }
    
    public void setColumnSubtotals(boolean columnSubtotals) {
        this.columnSubtotals = columnSubtotals;
    }
    
    public boolean isColumnTotals() {
        return columnTotals;
    }
    
    public void setColumnTotals(boolean columnTotals) {
        this.columnTotals = columnTotals;
    }
    
    public boolean isRowSubtotals() {
        return rowSubtotals;
    }
    
    public void setRowSubtotals(boolean rowSubtotals) {
        this.rowSubtotals = rowSubtotals;
    }
    
    public boolean isRowTotals() {
        return rowTotals;
    }
    
    public void setRowTotals(boolean rowTotals) {
        this.rowTotals = rowTotals;
    }
    
    /**
     * Idempotent: an axis that already exists keeps its items and its current type.
     */
    private void initializeAxes() {
        if(rowAxis == null) {
            rowAxis = new Axis();
            rowAxis.setType("row");
        }
        if(columnAxis == null) {
            columnAxis = new Axis();
            columnAxis.setType("column");
        }
    }

    /**
     * For a horizontal chart, the column sort items in reverse order become the row sort items,
     * and the row sort items become the column sort items unchanged. For example, columns sorted
     * A, B, C give rows sorted C, B, A. Rank items and filters are copied as stored.
     */
    public MultidimensionalQuery generate(boolean barChartOrientationIsHorizontal) {
        MultidimensionalQuery mdQuery = new MultidimensionalQuery();
        mdQuery.setDetail(showDetails);
        
        if(barChartOrientationIsHorizontal) {
            //rowSortItems and colSortItems flipped for horizontal vs. vertical bar charts
            mdQuery.setRowSortItems(reverseSortItems(colSortItems));
            mdQuery.setColumnSortItems(rowSortItems);   
        } else {
            mdQuery.setRowSortItems(rowSortItems);         //use actual values
            mdQuery.setColumnSortItems(colSortItems);         //use actual values 
        }
        
        mdQuery.setMultidimensionalRankItems(mdRankItems);
        if(columnSubtotals) {
            mdQuery.setColumnSubtotals(true);
        }
        if(columnTotals) {
            mdQuery.setColumnTotals(true);
        }
        if(rowSubtotals) {
            mdQuery.setRowSubtotals(true);
        }
        if(rowTotals) {
            mdQuery.setRowTotals(true);
        }
        
        Axes axes = new Axes();
        // Ensures the query always receives two axes, even when no business item was ever added.
        initializeAxes();
        
        // Changes the type on the stored axis objects themselves, not on copies; the row axis is
        // still added to the axes first.
        if(barChartOrientationIsHorizontal) {
            rowAxis.setType("column");
            columnAxis.setType("row");
        }
        
        axes.add(rowAxis);
        axes.add(columnAxis);
        mdQuery.setAxes(axes);
        
        if(this.appliedFilters != null) {
            mdQuery.setAppliedFilters(this.appliedFilters);
        }
        
        return mdQuery;
    }
    
    /**
     * Builds a new SortItems holding the same items in reverse order; the input is left as it is,
     * and null gives null.
     */
    private SortItems reverseSortItems(SortItems sortItems) {
        if (sortItems == null) {
            return null;
        }
        SortItems retval = new SortItems();
        List<SortItem> sortItemList = sortItems.getList();
        for (int i = sortItemList.size() - 1; i >= 0; i--) {
            retval.add(sortItemList.get(i));
        }
        return retval;
    }
}
