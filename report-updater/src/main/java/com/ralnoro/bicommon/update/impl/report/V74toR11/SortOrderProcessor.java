package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A processor that Fixes up all the sort orders for data elements for migrated
 * vi graphs.
 *
 */
public class SortOrderProcessor {

	// logger
	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	// variable values to check against latticeVars to see which rule
	// we should follow.
	private static final String LATTICE_ROW = "row";
	private static final String LATTICE_COL = "col";

	// reference to object creating the sort order processor. used to gain
	// access to normalizing methods like getElement()
	private GTMLProcessor processor;

	// graph type.
	private String graphType;

	/**
	 * Constructor. Requires a graph type (bar, line etc...) and a pointer to a
	 * GTMLProcessor class so that it may access selected methods in that class
	 * 
	 * @param processor
	 *            - pointer to a processor already established for the
	 *            VisualizationGraph
	 * @param graphType
	 *            - the type of viz graph we're converting
	 *
	 */
	public SortOrderProcessor(GTMLProcessor processor, String graphType) {
		this.processor = processor;
		this.graphType = graphType;

	}// constructor

	/**
	 * This class contains the logic to map the old GTML sort orders to the new
	 * GTML sort orders. The general approach I'm taking here is:
	 * <ol>
	 * <li/>look for sort orders in an existing viz graph. They will be found in
	 * LayoutDataMatrix sort order attributes. If found, these will be mapped to
	 * any/or all LayoutDataMatrix sort order attributes.
	 * <li/>Look for existence of dyn vars. If found, then search in the data
	 * definitions for the corresponding query (sort) item.
	 * <li/>There will be no dyn var if the viz graph is a scatter or timeseries
	 * (since that's what they map to right now). The sort order will be
	 * "ascending" in those cases.
	 * <li/>If there is no sort order for any or all of the LayoutDataMatrix sort
	 * order attributes, fill them in as follows:
	 * <ol>
	 * <li/>create the dyn var query item if not already there using the
	 * ascending sort direction
	 * <li/>code the attributes to "ascending".
	 *
	 * </ol>
	 *
	 * </ol>
	 */
	public void fixupSortOrders() {
		// Nothing is written for an unknown graph type, because getSortOrders then returns null.
		// The layout data matrix attributes are set before the axis and legend sort orders.
		SortOrders sortOrders = getSortOrders();
		if (sortOrders != null) {
			fixupLayoutDataMatrixSortOrders(sortOrders.rowVarsSortOrder, sortOrders.columnVarsSortOrder);
			fixupAllDiscreteOptsSortOrder(sortOrders.xDiscreteOptsSortOrder, true);
			fixupAllDiscreteOptsSortOrder(sortOrders.yDiscreteOptsSortOrder, false);
			fixupAutoLegendSortOrder(sortOrders.autoLegendSortOrder);
		}
	}// fixupSortOrders

	/**
	 * Call the getXXXSortOrder routines based on graph type to retrieve sort
	 * orders.
	 * 
	 * @return SortOrders object containing the calculated sort orders by viz
	 *         graph type, or null for an unknown graph type.
	 */
	private SortOrders getSortOrders() {
		SortOrders retval = null;

		// Switching on a null graphType throws NullPointerException. Any string not listed falls
		// through, and the method returns null.
		switch (graphType) {
		case "bar":
			retval = getBarChartSortOrders();
			break;

		case "boxPlot":
			retval = getBoxPlotSortOrders();
			break;

		case "bubble":
			retval = getBubblePlotSortOrders();
			break;

		case "line":
			retval = getLineChartSortOrders();
			break;

		case "pie":
			retval = getPieChartSortOrders();
			break;

		case "scatter":
			retval = getScatterPlotSortOrders();
			break;

		case "timeSeries":
			retval = getTimeSeriesPlotSortOrders();
			break;

		// All three dual-axis variants share one rule set.
		case "dualAxisBar":
		case "dualAxisBarLine":
		case "dualAxisLine":
			retval = getDualAxisSortOrders();
			break;

		} // switch

		return retval;

	}// getSortOrders

	/**
	 * Get and return the sort orders for a bar chart
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getBarChartSortOrders() {
		// When the graph has no data name, only the auto legend sort order can be filled in. The
		// other fields stay null.
		SortOrders retval = new SortOrders();

		// name of the parent data definition used by this graph
		String parentDataDefId = processor.getGraph().getDataName();

		if (parentDataDefId != null) {

			// search for sort order for the dyn var = CATEGORY. If not found
			// reference to data items will be null.
			String categorySortOrder = null;
			// With no CATEGORY dyn var, categorySortOrder stays null, so the X axis DiscreteOpts
			// is left as it is in the lattice branches.
			String categoryBirdId = getBirdIdFromDynVars("CATEGORY");
			if (categoryBirdId != null) {
				// A null lattice argument means no sort item is added for the category. It still
				// defaults to ASCENDING_UNFORMATTED when no sort item matches.
				categorySortOrder = getQuerySortOrder(parentDataDefId, categoryBirdId, null, true);
			}

			// first search existing data
			String existingRowVarsSortOrder = getExistingRowVarsSortOrder();
			// An existing LayoutDataMatrix attribute takes precedence over the data definition
			// query. The query is consulted only when the attribute is absent.
			if (existingRowVarsSortOrder != null) {
				retval.rowVarsSortOrder = translateSortOrderConstants(existingRowVarsSortOrder);
				retval.xDiscreteOptsSortOrder = categorySortOrder;
			} else {
				String latticeRowBirdId = getBirdIdFromDynVars("ROW");
				if (latticeRowBirdId != null) {
					retval.rowVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeRowBirdId, LATTICE_ROW, true);
					retval.xDiscreteOptsSortOrder = categorySortOrder;
				} else { // NO ROW
					// Without a lattice row, X axis categories keep data order instead of the
					// category sort order.
					retval.xDiscreteOptsSortOrder = "DATA";
				}
			}

			// search column vars for sort order
			String existingColumnVarsSortOrder = getExistingColumnVarsSortOrder();
			if (existingColumnVarsSortOrder != null) {
				retval.columnVarsSortOrder = translateSortOrderConstants(existingColumnVarsSortOrder);
				// In a lattice column layout the Y axis discrete sort is always
				// ASCENDING_UNFORMATTED. The category's own sort order is not used there.
				retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
			} else {
				String latticeColumnBirdId = getBirdIdFromDynVars("COLUMN");
				if (latticeColumnBirdId != null) {
					retval.columnVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeColumnBirdId, LATTICE_COL,
							true);
					retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
				} else { // NO COL
					// Unlike line and dual-axis graphs, a bar chart without a lattice column
					// writes DATA to the Y axis DiscreteOpts.
					retval.yDiscreteOptsSortOrder = "DATA";
				}
			}
		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getBarChartSortOrders

	/**
	 * Get and return the sort orders for a box plot
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getBoxPlotSortOrders() {
		// Box plots never consult the data definitions. Lattice sort orders are fixed at
		// ASCENDING_UNFORMATTED whatever the existing attributes say.
		SortOrders retval = new SortOrders();

		// box plot should have an x attribute on the box plot parm
		// element. the sort order for that should match the one on the
		// layoutdatamatrix parmo
		String category = processor.getAttr("StatGraph//BoxPlotParm/@x");

		// look for lattice row and column
		String latticeRow = processor.getElementValue("StatGraph//RowVars/Value");
		String latticeCol = processor.getElementValue("StatGraph//ColumnVars/Value");

		if (category != null) {
			// Only the presence of a lattice row decides the X axis order. A column-only lattice
			// still gets DATA.
			if (latticeRow != null) { // IE lattice
				retval.xDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
			} else {
				retval.xDiscreteOptsSortOrder = "DATA";
			}
		}

		if (latticeRow != null) {
			retval.rowVarsSortOrder = "ASCENDING_UNFORMATTED";
		}

		if (latticeCol != null) {
			retval.columnVarsSortOrder = "ASCENDING_UNFORMATTED";
		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getBoxPlotSortOrders

	/**
	 * Get and return the sort orders for a bubble plot
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getBubblePlotSortOrders() {
		SortOrders retval = new SortOrders();

		// name of the parent data definition used by this graph
		String parentDataDefId = processor.getGraph().getDataName();

		if (parentDataDefId != null) {

			// first search existing data
			String existingRowVarsSortOrder = getExistingRowVarsSortOrder();
			if (existingRowVarsSortOrder != null) {
				retval.rowVarsSortOrder = translateSortOrderConstants(existingRowVarsSortOrder);
			} else {
				String latticeRowBirdId = getBirdIdFromDynVars("ROW");
				if (latticeRowBirdId != null) {
					retval.rowVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeRowBirdId, LATTICE_ROW, true);
				}
			}

			// search column vars for sort order
			String existingColumnVarsSortOrder = getExistingColumnVarsSortOrder();
			if (existingColumnVarsSortOrder != null) {
				retval.columnVarsSortOrder = translateSortOrderConstants(existingColumnVarsSortOrder);
			} else {
				String latticeColumnBirdId = getBirdIdFromDynVars("COLUMN");
				if (latticeColumnBirdId != null) {
					retval.columnVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeColumnBirdId, LATTICE_COL,
							true);
				}
			}
		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getBubblePlotSortOrders

	/**
	 * Get and return the sort orders for a dual axis
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getDualAxisSortOrders() {
		SortOrders retval = new SortOrders();

		// name of the parent data definition used by this graph
		String parentDataDefId = processor.getGraph().getDataName();

		if (parentDataDefId != null) {

			// search for sort order for the dyn var = CATEGORY. If not found
			// reference to data items will be null.
			String categorySortOrder = null;
			String categoryBirdId = getBirdIdFromDynVars("CATEGORY");
			if (categoryBirdId != null) {
				categorySortOrder = getQuerySortOrder(parentDataDefId, categoryBirdId, null, true);
			}

			// first search existing data
			String existingRowVarsSortOrder = getExistingRowVarsSortOrder();
			if (existingRowVarsSortOrder != null) {
				retval.rowVarsSortOrder = translateSortOrderConstants(existingRowVarsSortOrder);
				retval.xDiscreteOptsSortOrder = categorySortOrder;
			} else {
				String latticeRowBirdId = getBirdIdFromDynVars("ROW");
				if (latticeRowBirdId != null) {
					retval.rowVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeRowBirdId, LATTICE_ROW, true);
					retval.xDiscreteOptsSortOrder = categorySortOrder;
				} else { // NO ROW
					retval.xDiscreteOptsSortOrder = "DATA";
				}
			}

			// search column vars for sort order
			String existingColumnVarsSortOrder = getExistingColumnVarsSortOrder();
			if (existingColumnVarsSortOrder != null) {
				retval.columnVarsSortOrder = translateSortOrderConstants(existingColumnVarsSortOrder);
				retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
			} else {
				String latticeColumnBirdId = getBirdIdFromDynVars("COLUMN");
				if (latticeColumnBirdId != null) {
					retval.columnVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeColumnBirdId, LATTICE_COL,
							true);
					// With no lattice column, yDiscreteOptsSortOrder stays null, so the Y axis
					// DiscreteOpts is not touched.
					retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
				}
			}
		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getDualAxisSortOrders

	/**
	 * Get and return the sort orders for a line chart
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getLineChartSortOrders() {
		SortOrders retval = new SortOrders();

		// name of the parent data definition used by this graph
		String parentDataDefId = processor.getGraph().getDataName();

		if (parentDataDefId != null) {

			// search for sort order for the dyn var = CATEGORY. If not found
			// reference to data items will be null.
			String categorySortOrder = null;
			String categoryBirdId = getBirdIdFromDynVars("CATEGORY");
			if (categoryBirdId != null) {
				categorySortOrder = getQuerySortOrder(parentDataDefId, categoryBirdId, null, true);
			}

			// first search existing data
			String existingRowVarsSortOrder = getExistingRowVarsSortOrder();
			if (existingRowVarsSortOrder != null) {
				retval.rowVarsSortOrder = translateSortOrderConstants(existingRowVarsSortOrder);
				retval.xDiscreteOptsSortOrder = categorySortOrder;
			} else {
				String latticeRowBirdId = getBirdIdFromDynVars("ROW");
				if (latticeRowBirdId != null) {
					retval.rowVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeRowBirdId, LATTICE_ROW, true);
					retval.xDiscreteOptsSortOrder = categorySortOrder;
				} else { // NO ROW
					retval.xDiscreteOptsSortOrder = "DATA";
				}
			}

			// search column vars for sort order
			String existingColumnVarsSortOrder = getExistingColumnVarsSortOrder();
			if (existingColumnVarsSortOrder != null) {
				retval.columnVarsSortOrder = translateSortOrderConstants(existingColumnVarsSortOrder);
				retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
			} else {
				String latticeColumnBirdId = getBirdIdFromDynVars("COLUMN");
				if (latticeColumnBirdId != null) {
					retval.columnVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeColumnBirdId, LATTICE_COL,
							true);
					// As in the dual-axis case, a missing lattice column leaves the Y axis sort
					// order null and the Y axis unchanged.
					retval.yDiscreteOptsSortOrder = "ASCENDING_UNFORMATTED";
				}
			}
		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getLineChartSortOrders

	/**
	 * Get and return the sort orders for a pie chart
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getPieChartSortOrders() {
		// Pie charts set no axis sort orders, only the lattice and legend values.
		SortOrders retval = new SortOrders();

		// name of the parent data definition used by this graph
		String parentDataDefId = processor.getGraph().getDataName();

		if (parentDataDefId != null) {
			// first search existing data
			String existingRowVarsSortOrder = getExistingRowVarsSortOrder();
			if (existingRowVarsSortOrder != null) {
				retval.rowVarsSortOrder = translateSortOrderConstants(existingRowVarsSortOrder);
			} else {
				String latticeRowBirdId = getBirdIdFromDynVars("ROW");
				if (latticeRowBirdId != null) {
					retval.rowVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeRowBirdId, LATTICE_ROW, true);
				}
			}

			// search column vars for sort order
			String existingColumnVarsSortOrder = getExistingColumnVarsSortOrder();
			if (existingColumnVarsSortOrder != null) {
				retval.columnVarsSortOrder = translateSortOrderConstants(existingColumnVarsSortOrder);
			} else {
				String latticeColumnBirdId = getBirdIdFromDynVars("COLUMN");
				if (latticeColumnBirdId != null) {
					retval.columnVarsSortOrder = getQuerySortOrder(parentDataDefId, latticeColumnBirdId, LATTICE_COL,
							true);
				}
			}

		}

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		if (autoLegendSortOrder != null) {
			retval.autoLegendSortOrder = translateAutoLegendSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getPieChartSortOrders

	/**
	 * Get and return the sort orders for a scatter plot
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getScatterPlotSortOrders() {
		SortOrders retval = new SortOrders();

		// The presence of a DynVars element is what marks a lattice scatter here.
		Element dynvars = processor.getElement("StatGraph/Meta/DynVars");

		if (dynvars != null) { // lattice scatter

			// These paths match a LayoutDataMatrix directly under StatGraph, not one at any depth.
			// A missing attribute translates to null.
			retval.rowVarsSortOrder = translateSortOrderConstants(
					processor.getAttr("StatGraph/LayoutDataMatrix/@rowVarsSortOrder"));
			retval.columnVarsSortOrder = translateSortOrderConstants(
					processor.getAttr("StatGraph/LayoutDataMatrix/@columnVarsSortOrder"));

			String autoLegendSortOrder = processor.getAttr(
					"StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
			if (autoLegendSortOrder == null) {
				retval.autoLegendSortOrder = "ASCENDING";
			} else {
				// Unlike the bar, box, bubble, line, pie and dual-axis cases, this uses
				// translateSortOrderConstants. An existing "ascending" therefore becomes
				// ASCENDING_UNFORMATTED here, not ASCENDING.
				retval.autoLegendSortOrder = translateSortOrderConstants(autoLegendSortOrder);
			}

		} else { // non lattice scatter

			// The legend defaults to ASCENDING even when no AutoLegend element exists, so
			// fixupAutoLegendSortOrder will create one.
			retval.autoLegendSortOrder = "ASCENDING";
		}

		return retval;

	}// getScatterPlotSortOrders

	/**
	 * Get and return the sort orders for a time series plot
	 * 
	 * @return - SortOrders object containing all the sort order elements needed
	 *         for this viz graph type
	 */
	private SortOrders getTimeSeriesPlotSortOrders() {
		SortOrders retval = new SortOrders();

		// look for an existing auto legend sort order
		String autoLegendSortOrder = processor
				.getAttr("StatGraph//LayoutGlobalLegend/AutoLegend/@sortOrder");
		// A time series always ends up with a legend sort order: the translated existing one, or
		// ASCENDING.
		if (autoLegendSortOrder == null) {
			retval.autoLegendSortOrder = "ASCENDING";
		} else {
			retval.autoLegendSortOrder = translateSortOrderConstants(autoLegendSortOrder);
		}

		return retval;

	}// getTimeSeriesPlotSortOrders

	/**
	 * Get the sort order from any existing rowVarsSortOrder attribs
	 * 
	 * @return - returns a string containing the sort order of the row var item
	 *         (if one exists)
	 */
	private String getExistingRowVarsSortOrder() {
		return processor
				.getAttr("StatGraph//LayoutDataMatrix/@rowVarsSortOrder");

	}// getExistingRowVarsSortOrder

	/**
	 * Get the sort order from any existing columnVarsSortOrder attribs
	 * 
	 * @return - returns a string containing the sort order of the column var
	 *         item (if one exists)
	 */
	private String getExistingColumnVarsSortOrder() {
		return processor.getAttr(
				"StatGraph//LayoutDataMatrix/@columnVarsSortOrder");

	}// getExistingColumnVarsSortOrder

	/**
	 * Return the sort order for a particular sas data item reference (which in
	 * our case in a dyn var). This means that we need to search in the query
	 * objects in the data definitions via the parent data definition.
	 * 
	 * @param parentDataDefId
	 *            - string containing the name of the parent data definition. Each
	 *            parent data definition must have only one standard data definition
	 *            which has an sreport containing a simple MD or REL query.
	 * @param dynVarBirdId
	 *            - string containing dyn var bird id.
	 * @param latticVarsString
	 *            - if null, assume not in a lattice. If non null (can be row or
	 *            col), then if no sort order exists, add one to beginning of
	 *            list
	 * @param isMultidimensional
	 *            - boolean - if true then get the sort order for row and column (if
	 *            needed), else get sort order for data item list (if needed).
	 * @return - returns a string for the sort order for the indicated data item.
	 */
	private String getQuerySortOrder(String parentDataDefId, String dynVarBirdId, String latticVarsString,
			boolean isMultidimensional) {
		String retval = null;

		// get the data item reference for this
		String dataItemId = dynVarBirdId.substring(dynVarBirdId.indexOf(".") + 1);

		// now, navigate to data definitions to muck about in the queries
		// find the SAS report
		SASReport report = processor.getGraph().getSASReport();

		// find the parent data definition element
		ParentDataDefinition parentDataDef = null;
		DataDefinitions dataDefs = report.getDataDefinitions();

		if (dataDefs != null) {
			// get list of data definitions
			List<DataDefinition> dataDefList = dataDefs.getDataDefinitionList();
			// The first ParentDataDefinition whose name equals parentDataDefId is used. Later ones
			// with the same name are ignored.
			for (DataDefinition dataDef : dataDefList) {
				if (dataDef instanceof ParentDataDefinition) {
					ParentDataDefinition curParentDataDef = (ParentDataDefinition) dataDef;
					if (curParentDataDef.getName().equals(parentDataDefId)) {
						parentDataDef = curParentDataDef;
						break;
					}
				}
			} // for

			if (parentDataDef != null) {
				if (isMultidimensional) {
					// Only the first child data definition of the parent is searched. This relies
					// on each parent holding a single standard data definition.
					retval = searchMDQueriesForSortOrder(
							parentDataDef.getDataDefinitionList().get(0)
									.getMultidimensionalQueryList(),
							dataItemId);

				} else {
					retval = searchRelQueriesForSortOrder(
							parentDataDef.getDataDefinitionList().get(0).getRelationalQueryList(),
							dataItemId);
				}
			}
		} // if

		if (retval != null) {

			// A direction read from a sort item, such as "descending", becomes
			// DESCENDING_UNFORMATTED.
			retval = translateSortOrderConstants(retval);
		} else {

			// If latticeVarString is not null, then create a new query
			// sort item that represents this data item. For a multidimensional
			// query it goes to the column sort items for a lattice column,
			// otherwise to the row sort items.
			if (latticVarsString != null && parentDataDef != null) {
				// A sort item is added only for lattice row or column variables. A category lookup
				// passes null and leaves the query unchanged.
				addQuerySortItem(parentDataDef, dataItemId, latticVarsString, isMultidimensional);
			}
			// When no sort item matches, the result is ASCENDING_UNFORMATTED. This is the same
			// direction as the sort item just added.
			retval = "ASCENDING_UNFORMATTED";
		}

		return retval;

	}// getQuerySortOrder

	/**
	 * Search list of multidimensional queries for a sort order item that matches
	 * the passed data item. If found, return "ascending" or "descending".
	 * 
	 * @param mdQueryList
	 *            - the list of MD Queries
	 * @param dataItemId
	 *            - the data item id
	 * @return - string containing ascending or descending (if found), else null
	 */
	private String searchMDQueriesForSortOrder(List<MultidimensionalQuery> mdQueryList, String dataItemId) {
		String retval = null;

		if (mdQueryList != null) {
			for (MultidimensionalQuery mdQuery : mdQueryList) {
				// Column sort items are checked before row sort items for each query.
				retval = findSortOrderInSortItems(mdQuery.getColumnSortItems(), dataItemId);
				if (retval == null) {
					retval = findSortOrderInSortItems(mdQuery.getRowSortItems(), dataItemId);
				}
				if (retval != null) {
					break;
				}
			} // for
		} // if

		return retval;

	}// searchMDQueriesForSortOrder

	/**
	 * Search list of relational queries for a sort order item that matches the
	 * passed data item. If found, return "ascending" or "descending".
	 * 
	 * @param relQueryList
	 *            - the list of REL Queries
	 * @param dataItemId
	 *            - the data item id
	 * @return - string containing ascending or descending (if found), else null
	 */
	private String searchRelQueriesForSortOrder(List<RelationalQuery> relQueryList, String dataItemId) {
		String retval = null;

		if (relQueryList != null) {
			for (RelationalQuery relQuery : relQueryList) {
				retval = findSortOrderInSortItems(relQuery.getSortItems(), dataItemId);
				if (retval != null) {
					break;
				}
			} // for
		} // if

		return retval;

	}// searchRelQueriesForSortOrder

	/**
	 * Given a list of sort items and a data item reference, search through that
	 * list for a sort item with a reference that matches the passed data item
	 * (dyn var). Return the sort order (ascending or descending) if sort order
	 * found, else return null.
	 * 
	 * @param sortItems
	 *            - list of sort items.
	 * @param dataItemId
	 *            - dyn var reference id
	 * @return - string containing ascending or descending, or null if no sort order
	 *         found
	 *
	 */
	private String findSortOrderInSortItems(SortItems sortItems, String dataItemId) {
		String retval = null;
		SortItem sortItem = null;

		if (sortItems != null) {
			// search the list for the dataItem. If found, return the sort order
			List<SortItem> sortItemList = sortItems.getSortItemList();
			// The first sort item whose reference equals dataItemId wins. Its direction is
			// returned untranslated.
			for (Iterator iterator = sortItemList.iterator(); iterator.hasNext();) {
				sortItem = (SortItem) iterator.next();
				if (sortItem.getReference().equals(dataItemId)) {
					retval = sortItem.getSortDirection();
					break;
				}
			} // for
		}

		return retval;

	}// findSortOrderInSortItems

	/**
	 * Get the birdid from the viz graph dynamic var e.g. a "row" dynamic variable
	 * that contains the birdid for row.
	 * 
	 * @param dynVarName
	 *            - name of the dynamic variable
	 * @return - the default value of the dynamic variable, or null if not found
	 */
	private String getBirdIdFromDynVars(String dynVarName) {
		String retval = null;

		// Only the fixed names CATEGORY, ROW and COLUMN are passed in, and they are placed
		// directly in the XPath predicate. A missing DynVar gives null.
		retval = processor.getElementValue(
				"StatGraph/Meta/DynVars/DynVar[@name='" + dynVarName + "']/DefaultValues/Value");

		return retval;

	}// getBirdIdFromDynVars

	/**
	 * Translate any original sort order constants to equivalent unformatted
	 * constants. The assumption is that orgConstants is a string that contains 0
	 * to n sort order string separated by space.
	 * 
	 * @param orgConstants
	 *            = the original sort order constants, separated by space. If null,
	 *            then return null
	 * @return - returns a string that contains space separated sort order
	 *         constants, each of them translated.
	 */
	private String translateSortOrderConstants(String orgConstants) {
		String retval = null;

		if (orgConstants != null) {
			// Tokens are matched without regard to case and by prefix, so any suffix is dropped.
			// For example, "ascending descendingFormatted DATA" gives "ASCENDING_UNFORMATTED
			// DESCENDING_UNFORMATTED DATA". Tokens matching neither prefix, such as DATA, pass
			// through unchanged.
			String[] constants = orgConstants.split(" ");
			for (int i = 0; i < constants.length; i++) {
				if (constants[i].toUpperCase()
						.startsWith("ASCENDING")) {
					constants[i] = "ASCENDING_UNFORMATTED";
				} else if (constants[i].toUpperCase()
						.startsWith("DESCENDING")) {
					constants[i] = "DESCENDING_UNFORMATTED";
				}
			}
			retval = String.join(" ", constants);
		} // if

		return retval;

	}// translateSortOrderConstants

	/**
	 * Translate any original auto legend sort order constants to their
	 * equivalent constants. ASCENDING and DESCENDING are normalized to upper
	 * case, and "GUNFORMATTED" becomes "G_UNFORMATTED".
	 * 
	 * @param orgConstants
	 *            = the original autolegend sort order constants, separated by
	 *            space. If null, then return null
	 * @return - returns a string that contains space separated sort order
	 *         constants, each of them translated.
	 */
	private String translateAutoLegendSortOrderConstants(String orgConstants) {
		String retval = null;

		if (orgConstants != null) {
			String[] constants = orgConstants.split(" ");
			for (int i = 0; i < constants.length; i++) {
				// Here matching is exact apart from case, so only bare ascending or descending are
				// upper-cased. Anything longer goes to the replace branch.
				if (constants[i].toUpperCase()
						.equals("ASCENDING")) {
					constants[i] = "ASCENDING";
				} else if (constants[i].toUpperCase()
						.equals("DESCENDING")) {
					constants[i] = "DESCENDING";
				} else { // ends with GUNFORMATTED
					// replace is case-sensitive and changes every occurrence. For example,
					// "ASCENDINGUNFORMATTED" becomes "ASCENDING_UNFORMATTED", because the G of
					// ASCENDING begins the match. A token without the upper-case text is left as
					// it is.
					constants[i] = constants[i].replace("GUNFORMATTED", "G_UNFORMATTED");
				}
			}
			retval = String.join(" ", constants);
		} // if
		return retval;

	}// translateAutoLegendSortOrderConstants

	/**
	 * Bash the row and col vars sort orders that we've found (or defaulted)
	 * 
	 * @param rowSortorder
	 *            - row sort order
	 * @param colSortOrder
	 *            - col sort order
	 */
	private void fixupLayoutDataMatrixSortOrders(String rowSortorder, String colSortOrder) {

		// Both attributes are written on every call, including when the sort order is null.
		processor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix",
				"rowVarsSortOrder", rowSortorder);

		processor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix",
				"columnVarsSortOrder", colSortOrder);

	}// fixupLayoutDataMatrixSortOrders

	/**
	 * Fix up the XAxisOpts or YAxisOpts/DiscreteOpts elements. If the Discreteopts
	 * element does not exist, create it. Do this for all matching overlay elements
	 * since they all need the same sort order. Note that this only applies to discrete
	 * data on the x or on the y axis. If this is a lattice, we won't know which
	 * data value is there so that's ok.
	 * 
	 * @param sortOrder
	 *            - e.g. DATA, ASCENDING_UNFORMATTED, or
	 *            DESCENDING_UNFORMATTED
	 * 
	 * @param isXAxisOpts
	 *            - boolean, if true then operating on X axis, else on Y axis.
	 */
	private void fixupAllDiscreteOptsSortOrder(String sortOrder, boolean isXAxisOpts) {

		String layoutOverlayPath = "StatGraph/LayoutOverlay";
		String layoutDataMatrixPath = "StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D";
		String layoutLatticePath = "StatGraph/LayoutLattice/Cell/LayoutOverlay";

		String pathToUse = null;

		if (sortOrder == null) {
			return; // nothing to do
		}

		// figure out where LayoutOverlay
		if (processor.elementExists(layoutDataMatrixPath)) {
			pathToUse = layoutDataMatrixPath;
		} else if (processor.elementExists(layoutOverlayPath)) {
			pathToUse = layoutOverlayPath;
		} else if (processor.elementExists(layoutLatticePath)) {
			pathToUse = layoutLatticePath;
		}

		if (pathToUse != null) {
			processor.xpathInit();

			// Every overlay under the chosen path gets the same sort order, so overlaid plots stay
			// consistent.
			List<Element> parentElements = processor.getElements(pathToUse);

			if (parentElements != null) {
				for (Element parentElement : parentElements) {

					if (isXAxisOpts) { // X Axis
						// XAxisOpts must exist before DiscreteOpts is created under it, because
						// the child is created by its parent's relative path.
						if (!processor.elementExists(parentElement, "XAxisOpts")) {
							processor.createElement(parentElement, "XAxisOpts");
						}
						if (!processor.elementExists(parentElement,
								"XAxisOpts/DiscreteOpts")) {
							processor.createElement(parentElement, "XAxisOpts",
									"DiscreteOpts");
						}
						// now set attr
						processor.createOrUpdateAttrValue(parentElement,
								"XAxisOpts/DiscreteOpts",
								"sortOrder", sortOrder);
					} else { // y Axis
						if (!processor.elementExists(parentElement, "YAxisOpts")) {
							processor.createElement(parentElement, "YAxisOpts");
						}
						if (!processor.elementExists(parentElement,
								"YAxisOpts/DiscreteOpts")) {
							processor.createElement(parentElement, "YAxisOpts",
									"DiscreteOpts");
						}
						// now set attr
						processor.createOrUpdateAttrValue(parentElement,
								"YAxisOpts/DiscreteOpts",
								"sortOrder", sortOrder);
					} // if not X Axis

				} // for
			} // node list not null
		} // path not null
		else {
			// A missing overlay path is not fatal. It is logged and reported as an error against
			// the graph, and the rest of fixupSortOrders still runs.
			String msg = "unable to find path for adding DiscreteOpts sortOrder attribute";
			logger.debug(MessageHolder.getLogPrefix() + msg);
			MessageHolder.error(null, msg, processor.getGraph());
		} // if there is a lower level element to set this on
	}// fixupAllDiscreteOptsSortOrder

	/**
	 * Bash the auto legend sort order that we've found (or defaulted)
	 * 
	 * @param sortOrder
	 *            - the sort order
	 */
	private void fixupAutoLegendSortOrder(String sortOrder) {

		// The legend elements are created only for a non-null sort order. The attribute call below
		// runs in both cases.
		if (sortOrder != null) {
			// create parent element if it doesn't exist
			if (!processor.elementExists("StatGraph/LayoutGlobalLegend")) {
				// LayoutGlobalLegend must exist before AutoLegend can be created beneath it.
				processor.createElement("StatGraph/", "LayoutGlobalLegend");
			}

			// create subelement if it doesn't exist
			if (!processor.elementExists(
					"StatGraph/LayoutGlobalLegend/AutoLegend")) {
				processor.createElement("StatGraph/LayoutGlobalLegend",
						"AutoLegend");
			}
		}

		// set the attrib
		processor.createOrUpdateAttrValue(
				"StatGraph//LayoutGlobalLegend/AutoLegend",
				"sortOrder", sortOrder);

	}// fixupAutoLegendSortOrder

	/**
	 * insert intothe data item with the passed dataItemId a sort order item. Add
	 * new sort order to beginning of list. If a column attribute add it to
	 * beginning of SortItems element list for column.
	 * 
	 * @param parentDataDef
	 *            - parent data definition
	 * @param dataItemId
	 *            - data item id (shortened form)
	 * @param latticeVarString
	 *            - can be LATTICE_ROW or LATTICE_COL
	 * @param isMultidimensional
	 *            - boolean if true then multidimensional query else relational
	 *            query.
	 */
	private void addQuerySortItem(ParentDataDefinition parentDataDef, String dataItemId, String latticeVarString,
			boolean isMultidimensional) {

		// Only the first relational query of the first child data definition receives the new
		// item.
		if (!isMultidimensional) {
			// if REL then there is only one REL query so take the first
			// one there.
			RelationalQuery relQuery = parentDataDef.getDataDefinitionList().get(0)
					.getRelationalQuery(0);

			// does it have sortitems? If not create them
			SortItems sortItems = relQuery.getSortItems();
			// A query without sort items gets an empty SortItems attached first, so addToBeginning
			// always has a list to insert into.
			if (sortItems == null) {
				sortItems = new SortItems();
				relQuery.setSortItems(sortItems);
			}

			// we now have the sortItems that we can insert into
			addToBeginning(sortItems, dataItemId);

		} else { // it is a multidimensional query
			MultidimensionalQuery mdQuery = parentDataDef.getDataDefinitionList().get(0)
					.getMultidimensionalQuery(0);
			if (mdQuery != null) {
				// Only LATTICE_COL selects the column sort items. Any other lattice string,
				// including LATTICE_ROW, goes to the row sort items.
				if (latticeVarString.equals(LATTICE_COL)) {
					// does it have sortitems? If not create them
					SortItems sortItems = mdQuery.getColumnSortItems();
					if (sortItems == null) {
						sortItems = new SortItems();
						mdQuery.setColumnSortItems(sortItems);
					}

					addToBeginning(sortItems, dataItemId);
				} else { // default is to place it in the row query
					// does it have sortitems? If not create them
					SortItems sortItems = mdQuery.getRowSortItems();
					if (sortItems == null) {
						sortItems = new SortItems();
						mdQuery.setRowSortItems(sortItems);
					}

					addToBeginning(sortItems, dataItemId);
				}
			}
		} // if multidimensional query
	}// addQuerySortItem

	/**
	 * Add a sort item with the data item id to the beginning of sort items list
	 * 
	 * @param sortItems
	 *            - the list of sort items
	 * @param dataItemId
	 *            - the data item id to add
	 */
	private void addToBeginning(SortItems sortItems, String dataItemId) {

		// The new item is inserted into the list returned here, so the change shows up only if
		// that list is the one SortItems holds.
		List<SortItem> sortItemList = sortItems.getList();

		// add this as the first item on the list with an ascending direction
		SortItem newSortItem = new SortItem();
		newSortItem.setReference(dataItemId);
		// Lower-case "ascending" is the same form a found sort item carries. The same direction
		// string therefore comes back from a later lookup and translates to ASCENDING_UNFORMATTED.
		newSortItem.setSortDirection("ascending");

		// Index 0 puts the new item ahead of every existing sort item.
		sortItemList.add(0, newSortItem);

	}// addToBeginning

	/**
	 * class that holds on to a bunch of sort orders for a particular vi graph type.
	 */
	private class SortOrders {
		/**
		 * A null field means that part is not set. The discrete axis and legend fixups skip
		 * element creation for null values.
		 */
		public String rowVarsSortOrder;
		public String columnVarsSortOrder;
		public String xDiscreteOptsSortOrder;
		public String yDiscreteOptsSortOrder;
		public String autoLegendSortOrder;

	}// SortOrders

}// class SortOrderProcessor
