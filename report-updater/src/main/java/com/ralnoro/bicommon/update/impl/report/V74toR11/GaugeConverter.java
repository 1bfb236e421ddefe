package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.conditions.ConditionParameter;
import com.ralnoro.bireport.models.conditions.VisualElementCondition;
import com.ralnoro.bireport.models.conditions.range.AttrRange;
import com.ralnoro.bireport.models.conditions.range.Range;
import com.ralnoro.bireport.models.conditions.range.RangeAttrMap;
import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BaseAbstractQuery;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.graph.KPI;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;
import com.ralnoro.bireport.models.table.Column;
import com.ralnoro.bireport.models.table.Columns;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.version.util.StatGraphProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Rewrites each KPI in the report for the new format: converts its relational query to a
 * multidimensional one, gives it a table supplemental visual if it has none, turns the GTML
 * KPIParm into a KPIChart, moves maxVisuals to the result definition and drops conditions with a
 * "*" parameter.
 */
public class GaugeConverter  {
	
	protected static final ReportLogger logger = new ReportLogger(GaugeConverter.class.getName());
	
	private SASReport report;
	
	public GaugeConverter(SASReport report) {
		this.report = report;
	}
	
	public void convertAllGauges() {
		List<VisualElement> visualElements = this.report.getVisualElements().getVisualElementList();
		// New tables are collected here and added to the report only after every visual element
		// has been walked.
		List<Table> newTables = new ArrayList<Table>();
		//get list of all visualelements in report
		for(VisualElement visualElement : visualElements) {
			
			//if the visual element is a KPI then we need to convert it
			if(visualElement instanceof KPI) {
				//get the parent data definition so businessitems can be retrieved
				ParentDataDefinition pdd = (ParentDataDefinition)visualElement.getDataDefinition();
				//get the data definition
				List<DataDefinition> ddList = pdd.getDataDefinitionList();
				// A KPI with no DataDefinition is reported as an error and skipped; nothing else
				// about it is changed.
				if(ddList == null || ddList.isEmpty()) {
					String msg = "ParentDataDefinition with bird id \"" + pdd.getName() + "\" has no DataDefinition so KPI cannot be converted";
					logger.debug(MessageHolder.getLogPrefix() + msg);
					MessageHolder.error(null, msg, visualElement);
					continue;
				}
				// Only the first DataDefinition is converted; any others are left as they are.
				DataDefinition dataDefinition = ddList.get(0);
				//store businessItems so they can be used for creating a table off kpi
				List<BusinessItemsContentInterface> bis = pdd.getBusinessItems().getBusinessItemsContentList();
				
				// String holder for the column's dataItem name
				String columnReference = null;
				//get the query so it can be converted
				BaseAbstractQuery query = dataDefinition.getQuery();
				
				// Without a query, every AttrRange of a report range whose name equals a condition
				// reference gets "NaN" bounds. Objects.equals also matches a null range name to a
				// null reference.
				if(query == null && visualElement.getConditions() != null) {
					//no query: reset the min and max values of the ranges referenced by the conditions
					List<VisualElementCondition> conditionList = visualElement.getConditions().getConditionList();
					for(VisualElementCondition cond : conditionList) {
						String condRef = cond.getReference();
						List<Range> rangeList = this.report.getConditions().getRangeList();
						for(Range range : rangeList) {
							if(Objects.equals(range.getName(), condRef)) {
								RangeAttrMap rangeAttrMap = range.getRangeAttrMap();
								if(rangeAttrMap != null) {
									List<AttrRange> attrRangeList = rangeAttrMap.getAttrRangeList();
									for(AttrRange attrRange : attrRangeList) {
										attrRange.setMinValue("NaN");
										attrRange.setMaxValue("NaN");
									}
								}
							}
						}
					}
				}
				else if(query instanceof RelationalQuery) {
					// Both axes are always created, column first and row second, even if one ends
					// up empty.
					Axes axes = new Axes();
					List<Axis> axesList = new ArrayList<Axis>();
					Axis columns = new Axis();
					columns.setType("column");
					axesList.add(columns);
					Axis rows = new Axis();
					rows.setType("row");
					axesList.add(rows);
					
					//create multidimensional query for new gauge
					MultidimensionalQuery newQuery = new MultidimensionalQuery();
					SortItems sortItems = query.getSortItems();
					
					// Only the first sort item's reference decides which business item goes on the
					// column axis.
					if(sortItems != null && sortItems.size() > 0) {
						newQuery.setColumnSortItems(sortItems);
						// check if there is a column sortItem
						SortItem sortItem = sortItems.get(0);
						if(sortItem != null) {
							columnReference = sortItems.get(0).getReference();
						}
					}
					List<Axis> oldAxisList = ((RelationalQuery)query).getAxes().getAxisList();
					if(oldAxisList != null) {
						// Only items from old axes of type "column" are carried over; items on
						// other axes are not copied.
						for(Axis axis : oldAxisList) {
							//if the axis is type column than we need to put it's business items in a column axis or a row axis
							//it would be in a column axis if there is a columnSortItem with reference to the businessItem
							if(axis.getType().equals("column")) {
								List<BusinessItem> bizItemList = axis.getBusinessItemList();
								if(bizItemList != null) {
									for(BusinessItem bizItem : bizItemList) {
										// Example: sort reference "bi3" with items bi1, bi2, bi3
										// gives columns [bi3] and rows [bi1, bi2].
										if(columnReference != null && columnReference.equals(bizItem.getName())) {
											columns.add(bizItem);
										}
										else {
											rows.add(bizItem);
										}
									}
								}
							}
						}
					}
					
					axes.setAxisList(axesList);
					newQuery.setAxes(axes);
					//remove the old relational query and set new multidimensional query
					dataDefinition.getRelationalQueryList().remove(query);
					// The relational query is removed before the multidimensional one is added, so
					// the data definition keeps one query.
					dataDefinition.add(newQuery);
				}
				//get the gtml graph from the kpi visual element
				Graph graph = ((KPI)visualElement).getGraph();
				// if there is no supplemental visual then we need to create new table visual element with same columns as kpi
				List<String> supplementalVisuals = graph.getSupplementalVisualList();
				//get resultDefinition because we need it's name for the new table
				ResultDefinition resultDefinition = dataDefinition.getResultDefinitions().size() > 0 ? dataDefinition.getResultDefinitions().get(0) : null;
				
				//if there are supplemental visuals then we do not need to create a new table visual element
				if(supplementalVisuals.isEmpty()) {
					// A table is created only when the graph has no supplemental visuals and the
					// first result definition exists.
					if(resultDefinition != null) {
						Table table = new Table();
						List<String> resultDefinitionList = new ArrayList<String>();
						resultDefinitionList.add(resultDefinition.getName());
						table.setResultDefinitionList(resultDefinitionList);
						//generate new bird id for new table
						BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
						//Use "ve" as bird id prefix
						String tableName = "ve"+birdIdGenerator.getNextUniqueNameIndex();
						table.setName(tableName);
						List<String> ddNames = new ArrayList<String>();
						ddNames.add(pdd.getName());
						table.setDataDefinitionNameList(ddNames);
						Columns cols = new Columns();
						//loop through businessItems from kpi and convert to columns for table
						for(BusinessItemsContentInterface businessItem : bis) {
							Column col = new Column();
							col.setVariable(((UniquelyNamedElementInterface)businessItem).getName());
							cols.add(col);
						}
						// With no business items the table gets no Columns element at all.
						if(cols.size() > 0) {
							table.setColumns(cols);
						}
						newTables.add(table);
						// Registering the table as a supplemental visual links it to the KPI. It
						// also means a later pass over this KPI finds the list non-empty and
						// creates no second table.
						graph.getSupplementalVisualList().add(tableName);
					}
				}
				//update gtml so gauge will display data
				this.updateGTML(((KPI)visualElement).getGraph());
				//move maxVisuals attribute to ResultDefinition
				Integer maxVisualsValue = ((KPI)visualElement).getMaxVisualsAsInteger();
				// maxVisuals moves only if the KPI's first result definition id matches a
				// ResultDefinition in the report; otherwise it stays on the KPI.
				if(maxVisualsValue != null){
					List<String> resDefList = ((KPI)visualElement).getResultDefinitionList();
					if(resDefList != null && !resDefList.isEmpty()){
						String resDefBirdId = resDefList.get(0);
						ResultDefinition resDef = ReportElementVisitorUtils.getElementsByType(this.report, ResultDefinition.class).stream().map(rd -> (ResultDefinition) rd).filter(rd -> {
							return resDefBirdId.equals(rd.getName());
						}).findFirst().orElse(null);
						if(resDef != null){
							resDef.setMaxRows(maxVisualsValue);
							((KPI)visualElement).setMaxVisuals(null);
						}
					}
				}
				// Conditions are collected first and removed afterwards, not during the walk. A
				// condition with two "*" parameters is listed twice; the second remove finds
				// nothing.
				List<VisualElementCondition> conditionsToRemove = new ArrayList<VisualElementCondition>();
				//loop through visual element conditions and remove any that have a "*" parameter
				if(((KPI)visualElement).getConditions() != null){
					for(VisualElementCondition condition : ((KPI)visualElement).getConditions().getConditionList()){
						if(condition.getConditionParameters() != null){
							for(ConditionParameter conditionParam : condition.getConditionParameters().getConditionParameterList()){
								if(conditionParam.getParameter().equals("*")){
									conditionsToRemove.add(condition);
								}
							}
						}
					}
					for(VisualElementCondition condition : conditionsToRemove){
						((KPI)visualElement).getConditions().getConditionList().remove(condition);
					}
				}
			}
		}
		//if new tables discovered than add to report's visual elements
		for(Table table : newTables) {
			this.report.getVisualElements().add(table);
		}
	}
	
	/**
	 * Sets TIP to type "any", replaces KPIParm with a KPIChart carrying its display, type and
	 * options, then writes the XML back. The XML is written back even when there is no
	 * LayoutRegion.
	 */
	private void updateGTML(Graph graph) {

		StatGraphProcessor processor = new StatGraphProcessor(graph);

		// Adding TIP type="any"
		Element tipDynVars = processor.getElement("StatGraph/Meta/DynVars/DynVar[@name='TIP']");
		if (tipDynVars != null) {
			tipDynVars.setAttribute("type", "any");
		}
		Element layoutRegion = processor.getElement("StatGraph//LayoutRegion");
		if (layoutRegion != null) {
			String display = null;
			String type = null;
			Element options = null;

			Element kpiParm = processor.getElement("StatGraph//LayoutRegion//KPIParm");
			if (kpiParm != null) {
				if (kpiParm.hasAttribute("display")) {
					String oldDisplayValue = kpiParm.getAttribute("display");
					// RANGELABELS and VALUELABEL are kept, an empty display becomes NONE, and any
					// other value or a missing attribute leaves display unset.
					if (oldDisplayValue.equals("RANGELABELS") || oldDisplayValue.equals("VALUELABEL")) {
						display = oldDisplayValue;
					} else if (oldDisplayValue.equals("")) {
						display = "NONE";
					}
				}
				type = kpiParm.hasAttribute("type") ? kpiParm.getAttribute("type") : null;
				// Options are picked up only for the upper-case types THERMOMETER, SLIDER and
				// BULLET.
				if (kpiParm.hasChildNodes() && type != null) {
					if (type.equals("THERMOMETER"))
						options = processor.getElement("StatGraph//LayoutRegion//KPIParm//ThermometerOpts");
					else if (type.equals("SLIDER"))
						options = processor.getElement("StatGraph//LayoutRegion//KPIParm//SliderOpts");
					else if (type.equals("BULLET"))
						options = processor.getElement("StatGraph//LayoutRegion//KPIParm//BulletOpts");
				}
			}
			// The options element is read before KPIParm is removed. KPIParm is removed even when
			// a KPIChart already exists, in which case no new chart is built.
			processor.removeElement("StatGraph//LayoutRegion//KPIParm");

			Element elem = processor.getElement("StatGraph//LayoutRegion//KPIChart");

			if (elem == null) {
				Element kpiChart = processor.createElement("KPIChart");
				kpiChart.setAttribute("name", "KPIChart");
				kpiChart.setAttribute("tipListPolicy", "replace");
				kpiChart.setAttribute("_stmt", "kpichart");
				// type is null when no KPIParm or no type attribute was found; then "bullet" is used.
				if (type != null) {
					kpiChart.setAttribute("type", type);
				} else {
					kpiChart.setAttribute("type", "bullet");
				}
				kpiChart.setAttribute("extractScale", "true");
				kpiChart.setAttribute("tip", "TIP");
				kpiChart.setAttribute("value", "RESPONSE");
				kpiChart.setAttribute("target", "TARGET");
				kpiChart.setAttribute("bounds", "RANGES");

				if (display != null) {
					kpiChart.setAttribute("display", display);
				}

				// appendChild moves the options node from the removed KPIParm into the new chart.
				if (options != null)
					kpiChart.appendChild(options);

				layoutRegion.appendChild(kpiChart);
			}
		}
		processor.updateStatGraphXML();
	}

}
