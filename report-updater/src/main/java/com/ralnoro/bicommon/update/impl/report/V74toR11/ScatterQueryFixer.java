/*
 * Turns the multidimensional queries of a parent data definition's child definitions into
 * relational detail queries. fixupScatterQuery goes through each child, builds one relational
 * query from its first multidimensional query, empties the multidimensional list and puts the new
 * query first in the relational list. The helpers merge the business items of the non-page axes
 * into one axis and join the row sort items and then the column sort items. The business item and
 * sort item objects are reused, and their parent is set to null before each is added.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;

import java.util.List;

/**
 * Switches scatter data definitions that still carry a
 * multidimensional query over to a relational query built
 * from the business items and sort items of the
 * multidimensional one.
 * 
 */
public class ScatterQueryFixer {

    /*----------------------------------------------------------------------
     * Fields
     *----------------------------------------------------------------------*/
    private ParentDataDefinition parentDataDef;

    /*----------------------------------------------------------------------
     * Constructors
     *----------------------------------------------------------------------*/
    public ScatterQueryFixer(ParentDataDefinition parentDataDef) {
        this.parentDataDef = parentDataDef;
    }

    /*----------------------------------------------------------------------
     * Public Methods
     *----------------------------------------------------------------------*/
    public void fixupScatterQuery() {
        List<DataDefinition> dataDefList = this.parentDataDef.getDataDefinitionList();
        for(DataDefinition dataDef : dataDefList) {
            List<MultidimensionalQuery> mdQueryList = dataDef.getMultidimensionalQueryList();
            // A definition with no multidimensional query is left untouched, and its type is not
            // changed.
            if(mdQueryList != null && !mdQueryList.isEmpty()) {
                //----------------------------------------------
                //Only the first multidimensional query is converted
                //----------------------------------------------
                dataDef.setType("relational");
                // Any further multidimensional queries are not converted, because the clear below
                // drops them.
                RelationalQuery newRelQuery = createRelQueryFromMDQuery(mdQueryList.get(0));
                // The list is cleared only after conversion, because the helpers read the axes and
                // sort items of the first query.
                mdQueryList.clear();
                List<RelationalQuery> relQueryList = dataDef.getRelationalQueryList();
                // Index 0 puts the converted query ahead of any relational queries the definition
                // already had.
                relQueryList.add(0, newRelQuery);
            }
        }
    }

    /*----------------------------------------------------------------------
     * Private Methods
     *----------------------------------------------------------------------*/
    private RelationalQuery createRelQueryFromMDQuery(MultidimensionalQuery mdQuery) {
        RelationalQuery retval = null;
        
        if(mdQuery != null) {
            retval = new RelationalQuery();
            retval.setDetail(true);
            retval.setAxes(createRelAxesFromMDAxes(mdQuery));
            retval.setSortItems(createRelSortItemsFromMDSortItems(mdQuery));
        }
        
        return retval;
    }

    private Axes createRelAxesFromMDAxes(MultidimensionalQuery mdQuery) {
        Axes retval = null;
        
        Axes mdAxes = mdQuery.getAxes();
        // With no axes, the relational query gets null axes; with axes but an empty or null axis
        // list, it gets an Axes holding no axis.
        if(mdAxes != null) {
            retval = new Axes();
            List<Axis> mdAxisList = mdAxes.getAxisList();
            if(mdAxisList != null && !mdAxisList.isEmpty()) {
                // One axis collects items from every qualifying axis in list order, so a row axis
                // with A, B and a column axis with C give one axis A, B, C.
                Axis newAxis = new Axis();
                retval.add(newAxis);
                for(Axis mdAxis : mdAxisList) {
                    String mdAxisType = mdAxis.getType();
                    // Axes with a null type are skipped like page axes, so their business items
                    // are not carried over.
                    if((mdAxisType != null) && !mdAxis.getType().equals("page")) {
                        List<BusinessItem> mdBizItemList = mdAxis.getBusinessItemList();
                        if(mdBizItemList != null) {
                            for(BusinessItem mdBizItem : mdBizItemList) {
                                // The parent is cleared before the item is added, so it no longer
                                // points at the multidimensional axis.
                                mdBizItem.setParent(null);
                                newAxis.add(mdBizItem);
                            }
                        }
                    }
                }
            }
        }
        
        return retval;
    }

    private SortItems createRelSortItemsFromMDSortItems(MultidimensionalQuery mdQuery) {
        SortItems retval = null;
        // The result stays null only when both the row and the column sort items are absent.
        SortItems rowSortItems = mdQuery.getRowSortItems();
        SortItems colSortItems = mdQuery.getColumnSortItems();
        if(rowSortItems != null) {
            retval = new SortItems();
            for(SortItem sortItem : rowSortItems.getList()) {
                sortItem.setParent(null);
                retval.add(sortItem);
            }
        }
        // Column sort items come after the row sort items, so rows [r1] and columns [c1, c2] give
        // [r1, c1, c2].
        if(colSortItems != null) {
            if(retval == null) {
                retval = new SortItems();
            }
            for(SortItem sortItem : colSortItems.getList()) {
                sortItem.setParent(null);
                retval.add(sortItem);
            }
        }
        
        return retval;
    }

}
