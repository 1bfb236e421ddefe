/*
 * Updates a report model in place for two version steps. Both steps walk the report's visual
 * element list. The 6.4-to-7.1 step switches fixed-cardinality sparkline category binning in table
 * columns to calendar binning. The 7.1-to-7.2 step clears title style classes, moves the matching
 * stylesheet style to a TitleStyle selector, and moves a crosstab's first measure sort item to the
 * front of its row sort items.
 */
package com.ralnoro.fromarchives;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Style;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.crosstab.Crosstab;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.MeasureSortItem;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.table.Cell;
import com.ralnoro.bireport.models.table.CellVisuals;
import com.ralnoro.bireport.models.table.Column;
import com.ralnoro.bireport.models.table.Columns;
import com.ralnoro.bireport.models.table.ColumnsChildInterface;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.table.cellvisual.CellVisualsContentInterface;
import com.ralnoro.bireport.models.table.cellvisual.SparkLine;

import java.util.List;
import java.util.Map;

/**
 * The ReportDefaultConverter applies default adjustments to a Report between
 * versions.
 */
public class ReportDefaultConverter extends AbstractApplicationConverter {

    /**
     * @see AbstractApplicationConverter#getApplication()
     */
    @Override
    public String getApplication() {
        return "Default Converter for Report";
    }

    /**
     * The v64 to v71 conversion. Sparklines in table columns whose category
     * item bins by fixed cardinality are switched to calendar binning with a
     * cardinality range of 20 to 40.
     * 
     * @see AbstractApplicationConverter#convert_64to71(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_64to71(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        // Iterate through each sparkline in the table columns
        VisualElements visualElements = report.getVisualElements();
        // A report without visual elements has nothing to change, and the method still returns
        // true.
        if (visualElements != null) {
            List<VisualElement> visualElementsList = visualElements
                    .getVisualElementList();
            if (visualElementsList != null) {
                for (VisualElement visualElement : visualElementsList) {
                    // Only tables are changed in this step; other element types pass through
                    // untouched.
                    if (visualElement instanceof Table) {
                        Table table = (Table) visualElement;
                        Columns columns = table.getColumns();
                        if (columns != null) {
                            List<ColumnsChildInterface> columnsList = columns
                                    .getColumnsList();
                            for (ColumnsChildInterface columnsChildInterface : columnsList) {
                                // A columns list can hold other child types; only Column entries
                                // carry a cell with visuals.
                                if (columnsChildInterface instanceof Column) {
                                    Column column = (Column) columnsChildInterface;
                                    Cell cell = column.getCell();
                                    if (cell != null) {
                                        CellVisuals cellvisuals = cell
                                                .getCellVisuals();
                                        if (cellvisuals != null) {
                                            List<CellVisualsContentInterface> cellvisualsContentList = cellvisuals
                                                    .getContentList();
                                            for (CellVisualsContentInterface cellvisualsContent : cellvisualsContentList) {
                                                // Only sparklines have the category item that is
                                                // rebinned; other cell visual content is skipped.
                                                if (cellvisualsContent instanceof SparkLine) {
                                                    SparkLine sparkLine = (SparkLine) cellvisualsContent;
                                                    BusinessItem businessItem = sparkLine
                                                            .getCategoryObject();
                                                    // The bin setters exist on RelationalDataItem, so
                                                    // category items of other BusinessItem types are
                                                    // left as they are.
                                                    if (businessItem instanceof RelationalDataItem) {
                                                        RelationalDataItem relationalDataItem = (RelationalDataItem) businessItem;
                                                        // A null bin option leaves the item untouched. The
                                                        // match is exact and case-sensitive, so any other
                                                        // option, including "calendar", is not changed and
                                                        // running the step twice gives the same result.
                                                        if ((relationalDataItem
                                                                .getBinOption() != null)
                                                                && (relationalDataItem
                                                                        .getBinOption()
                                                                        .equals("fixedBinCardinality"))) {
                                                            // The four setters run together. For example, an
                                                            // item with option fixedBinCardinality and fixed
                                                            // cardinality 12 ends with option calendar, fixed
                                                            // cardinality 0, minimum 20 and maximum 40.
                                                            relationalDataItem
                                                                    .setFixedBinCardinality(0);
                                                            relationalDataItem
                                                                    .setBinOption("calendar");
                                                            relationalDataItem
                                                                    .setMaxCardinality(40);
                                                            relationalDataItem
                                                                    .setMinCardinality(20);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        }

        // Returns true whether or not any sparkline was changed.
        return true;
    }

    /**
     * The v71 to v72 conversion.
     * If a visual element title has a style class, the class is cleared and the
     * matching "#name .class" style in the report's MediaSchemes is moved to
     * "#name .TitleStyle".
     * For crosstabs, the first measure sort item of the row sort items is moved
     * to the front of the list.
     * 
     * @see AbstractApplicationConverter#convert_71to72(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_71to72(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        VisualElements visualElements = report.getVisualElements();
        if (visualElements != null) {
            List<VisualElement> visualElementsList = visualElements
                    .getVisualElementList();
            if (visualElementsList != null) {
                for (VisualElement visualElement : visualElementsList) {
                    // Without a title only the style part is skipped; the crosstab part below
                    // still runs for this element.
                    if(visualElement.getTitle() != null) {
                        String titleStyleClass = visualElement.getTitle().getStyleClass();
                        // Replace the title's style class with the TitleStyle selector.
                        if(titleStyleClass != null) {
                            MediaSchemes mediaSchemes = report.getMediaSchemes();   
                            // The class is cleared before the stylesheets are searched, so the
                            // title loses its class even when there are no media schemes or no
                            // style matches.
                            visualElement.getTitle().setStyleClass(null);
                            if(mediaSchemes != null) {                          
                            	// The element name forms the ID part of both selectors. For
                            	// example, name ve12 with class big moves the style at "#ve12
                            	// .big" to "#ve12 .TitleStyle".
                            	String elementName = visualElement.getName();
                            	List<MediaScheme> mediaSchemeList = mediaSchemes.getMediaSchemeList();
                            	// Move the style of the first stylesheet that has it.
                            	for(MediaScheme ms : mediaSchemeList) {
                            		// Schemes whose stylesheet is null are passed over, and the
                            		// search goes on to the next scheme.
                            		Stylesheet ss = ms.getStylesheet();
                            		if(ss != null) {
                            			String styleSelectorOld = "#" + elementName + " ." + titleStyleClass;
                            			String styleSelectorNew = "#" + elementName + " ." + "TitleStyle";
                            			Style existedStyle = ss.getStyle(styleSelectorOld);
                            			if(existedStyle != null) {
                                           // The style is stored under the new selector before the
                                           // old one is removed. The break ends the search, so
                                           // only the first stylesheet holding the old selector is
                                           // changed and later schemes keep it.
                                           ss.setStyle(styleSelectorNew, existedStyle);
                                           ss.removeStyle(styleSelectorOld);
                                           break;
                            			}
                            		}                         		
                            	}
                            }                           
                        }
                    }                                       
                    // This check is not an else branch, so a crosstab with a styled title is
                    // handled by both parts.
                    if (visualElement instanceof Crosstab) {
                    	Crosstab crosstab = (Crosstab) visualElement;
                    	DataDefinition dd = crosstab.getDataDefinition();
                    	if(dd != null) {
                    		// Only the query at index 0 is examined; any further queries in the
                    		// data definition keep their sort order.
                    		MultidimensionalQuery mq = dd.getMultidimensionalQuery(0);
                            if(mq != null) {
                            	// Move the first measure sort item to the front.
                                SortItems sortItems = mq.getRowSortItems();
                                if(sortItems != null) {
                                	List<SortItem> sortItemList = sortItems.getSortItemList();
                                	// Ends as the index of the first MeasureSortItem, or as the
                                	// list size when the list has none.
                                	int existVertical = 0;
                                	MeasureSortItem measureSortItem = null;
                                	// The scan stops at the first measure sort item found, so any
                                	// later measure items are never considered.
                                	while (existVertical < sortItemList.size()){
                                		SortItem sortItem = sortItemList.get(existVertical);
                                		if(sortItem instanceof MeasureSortItem) {
                                			// A measure item already at index 0 leaves
                                			// measureSortItem null, so nothing is moved.
                                			if(existVertical > 0) {
                                				measureSortItem = (MeasureSortItem) sortItem;
                                			}
                                			break;
                                		}else{
                                			existVertical++;
                                		}                                		
                                	}
                                	if(measureSortItem != null) {
                                		// The item is removed by index before it is reinserted, so
                                		// the index still points at it. For example, [A, B, M1,
                                		// M2] gives index 2 and becomes [M1, A, B, M2], and the
                                		// other items keep their relative order.
                                		sortItemList.remove(existVertical);
                                		sortItemList.add(0, measureSortItem);
                                	}
                                }
                            }
                    	}                        
                    }
                }
            }
        }       
        
        // Returns true whether or not any title or sort order was changed.
        return true;
    }

}
