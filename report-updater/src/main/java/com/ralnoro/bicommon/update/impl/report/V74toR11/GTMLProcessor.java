package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and changes the GTML of one graph: the {@code <StatGraph>} XML kept as the statGraphXML
 * string of the graph's StatGraph. The GTML is held as a DOM and addressed with XPath such as
 * "StatGraph/Meta/DynVars/DynVar[@name='TIP']/DefaultValues/Value". Paths are taken from the
 * document, so "StatGraph/..." and "/StatGraph/..." select the same nodes.
 * <p>
 * Every method that changes the GTML writes it back to the graph before it returns, so a caller
 * that changes an element it got from getElement or getElements sees that change written with the
 * next change made through this processor. When the graph's GTML is replaced from outside, the
 * next call reads it again.
 * <p>
 * Bird ids in the GTML have the form "resultDefinition#item" or "resultDefinition.item".
 */
public class GTMLProcessor
{
    private static final String META = "StatGraph/Meta";
    private static final String DYN_VARS = "StatGraph/Meta/DynVars";
    private static final String OVERLAYS = "StatGraph//*[self::LayoutPrototypeOverlay2D or self::LayoutOverlay]";
    private static final String HEATMAP_PARMS = "StatGraph//*[self::HeatMapParm or self::HeatmapParm]";
    private static final String GEO_PLOTS = "StatGraph//*[self::BubblePlot or self::MapRegionLayer or self::ScatterPlot]";
    private static final String AXIS_OPTS = "StatGraph//*[self::XAxisOpts or self::YAxisOpts or self::X2AxisOpts or self::Y2AxisOpts]";

    private final Graph graph;

    private XPath xpath = XPathFactory.newInstance().newXPath();
    private Document document;
    /** The GTML the document was last read from or written to. */
    private String documentXML;
    private String geoVisualSubType;

    /**
     * @param graph the graph whose GTML is processed
     * @param sectionType the pluggable query section the graph shows, or null for a plain graph;
     *        it only names the section when there is no graph
     */
    public GTMLProcessor(Graph graph, EnumSectionType sectionType)
    {
        if (graph == null)
        {
            throw new UpdateException("no graph for the " + sectionType + " GTML");
        }
        this.graph = graph;
    }

    /**
     * Processes the graph whose data name is dataDefinitionName; the first such graph is taken.
     */
    public GTMLProcessor(VisualElements visualElements, String dataDefinitionName, EnumSectionType sectionType)
    {
        this(findGraph(visualElements, dataDefinitionName, sectionType), sectionType);
    }

    private static Graph findGraph(VisualElements visualElements, String dataDefinitionName,
        EnumSectionType sectionType)
    {
        if (visualElements != null && dataDefinitionName != null)
        {
            for (VisualElement visualElement : visualElements.getVisualElementList())
            {
                if (visualElement instanceof Graph
                    && dataDefinitionName.equals(((Graph)visualElement).getDataName()))
                {
                    return (Graph)visualElement;
                }
            }
        }
        throw new UpdateException("no graph for the " + sectionType + " data definition \"" + dataDefinitionName + "\"");
    }

    public Graph getGraph()
    {
        return this.graph;
    }

    // ---------------------------------------------------------------------------------------------
    // Reading

    /**
     * Starts XPath afresh and reads the graph's GTML again if it was replaced from outside.
     */
    public void xpathInit()
    {
        this.xpath = XPathFactory.newInstance().newXPath();
        doc();
    }

    /** Plain text search of the GTML as it is stored on the graph. */
    public boolean graphContainsString(String text)
    {
        String xml = currentXML();
        return xml != null && xml.contains(text);
    }

    /** The value of the first node the path selects (attribute value or element text), or null. */
    public String getAttr(String path)
    {
        return firstText(path);
    }

    /** The text of the first node the path selects, or null. */
    public String getElementValue(String path)
    {
        return firstText(path);
    }

    /** The text of every node the path selects, in document order; an empty list when none. */
    public List<String> getElementValues(String path)
    {
        List<String> retval = new ArrayList<String>();
        for (Node node : nodes(doc(), path))
        {
            retval.add(node.getTextContent());
        }
        return retval;
    }

    public Element getElement(String path)
    {
        List<Element> elements = getElements(path);
        return elements != null ? elements.get(0) : null;
    }

    /** Every element the path selects, or null when none does. */
    public List<Element> getElements(String path)
    {
        return nonEmpty(elements(doc(), path));
    }

    /**
     * Every element the path selects below the given element, or null when none does. A path that
     * starts with "/" is taken from the element as well, so "/Role" gives its Role children.
     */
    public List<Element> getElements(String path, Element element)
    {
        return nonEmpty(elements(element, relative(path)));
    }

    public boolean elementExists(String path)
    {
        return !elements(doc(), path).isEmpty();
    }

    public boolean elementExists(Element element, String path)
    {
        return !elements(element, relative(path)).isEmpty();
    }

    /**
     * Every occurrence of the id in the GTML as a whole id (not as part of a longer name), e.g.
     * "bi1" is found in x="dd1#bi1" but not in x="dd1#bi12".
     */
    public List<String> findMatches(String id)
    {
        List<String> retval = new ArrayList<String>();
        String xml = currentXML();
        if (id != null && xml != null)
        {
            Matcher matcher = idPattern(id).matcher(xml);
            while (matcher.find())
            {
                retval.add(matcher.group());
            }
        }
        return retval;
    }

    // ---------------------------------------------------------------------------------------------
    // Generic changes

    /** Replaces every whole occurrence of the id (see findMatches) with the new id. */
    public void replaceContent(String id, String newId)
    {
        String xml = currentXML();
        if (id != null && newId != null && xml != null)
        {
            String replaced = idPattern(id).matcher(xml).replaceAll(Matcher.quoteReplacement(newId));
            this.document = parse(replaced);
            this.documentXML = xml;
            save();
        }
    }

    /**
     * Appends a new element to the first element the parent path selects. Returns it, or null when
     * there is no such parent. A trailing "/" on the path is ignored.
     */
    public Element createElement(String parentPath, String name)
    {
        Element parent = getElement(trimSlash(parentPath));
        return parent != null ? createElement(parent, name) : null;
    }

    public Element createElement(Element parent, String name)
    {
        Element retval = (Element)parent.appendChild(doc().createElement(name));
        save();
        return retval;
    }

    /** Appends a new element to the first element the path selects below parent. */
    public Element createElement(Element parent, String path, String name)
    {
        List<Element> targets = elements(parent, relative(path));
        return targets.isEmpty() ? null : createElement(targets.get(0), name);
    }

    /**
     * Sets the attribute on the first element the path selects; a null value removes it. Nothing
     * happens when the path selects no element.
     */
    public void createOrUpdateAttrValue(String path, String attrName, String value)
    {
        Element element = getElement(path);
        if (element != null)
        {
            setAttribute(element, attrName, value);
        }
    }

    /** Like createOrUpdateAttrValue(String, ...), with the path taken below the element. */
    public void createOrUpdateAttrValue(Element parent, String path, String attrName, String value)
    {
        List<Element> targets = elements(parent, relative(path));
        if (!targets.isEmpty())
        {
            setAttribute(targets.get(0), attrName, value);
        }
    }

    /** Sets (or with null removes) the attribute on every element the path selects. */
    public void createOrUpdateAllAttrValues(String path, String attrName, String value)
    {
        for (Element element : elements(doc(), path))
        {
            setOrRemove(element, attrName, value);
        }
        save();
    }

    /** Sets the attribute on the element (a null value removes it). */
    public void setAttribute(Element element, String attrName, String value)
    {
        setOrRemove(element, attrName, value);
        save();
    }

    /** Removes every element the path selects, with its content. */
    public void removeBlock(String path)
    {
        for (Element element : elements(doc(), path))
        {
            element.getParentNode().removeChild(element);
        }
        save();
    }

    // ---------------------------------------------------------------------------------------------
    // Meta and DynVars

    /**
     * Gives the GTML the Meta block that the dyn var fixups expect: a Meta element first in
     * StatGraph holding a DynVars element. Existing Meta and DynVars content is kept.
     */
    public void addMetaBlockToGraph()
    {
        metaChild("DynVars");
        save();
    }

    /**
     * Adds the DynVar elements to StatGraph/Meta/DynVars, creating Meta and DynVars when missing. A
     * DynVar already there under the same name is replaced.
     */
    public void addDynVars(DynVars dynVars)
    {
        Element target = metaChild("DynVars");
        Element source = parseFragment(dynVars.getXML());
        for (Element dynVar : childElements(source, "DynVar"))
        {
            for (Element old : elements(target, "DynVar[@name='" + dynVar.getAttribute("name") + "']"))
            {
                target.removeChild(old);
            }
            target.appendChild(doc().importNode(dynVar, true));
        }
        save();
    }

    /** Adds the HIDDEN dyn var when the graph has none. */
    public void addHiddenDynVar()
    {
        addDynVarIfMissing(EnumDynVarName.HIDDEN, EnumDynVarDesc.HIDDEN_VAR, EnumDynVarType.CHARACTER);
    }

    /** Adds a dyn var that allows multiple values unless one of that name exists; gives its path. */
    private String addDynVarIfMissing(EnumDynVarName name, EnumDynVarDesc desc, EnumDynVarType type)
    {
        String path = DYN_VARS + "/DynVar[@name='" + name + "']";
        if (!elementExists(path))
        {
            DynVar dynVar = new DynVar();
            dynVar.setName(name);
            dynVar.setDesc(desc);
            dynVar.setType(type);
            dynVar.setMultipleAllowed(true);
            addDynVar(dynVar);
        }
        return path;
    }

    /**
     * Puts the ids first among the TIP dyn var's default values, in the given order, creating the
     * TIP dyn var when missing. An id already among the values moves to its new place, e.g. TIP
     * [c, a] with ids [a, b] gives [a, b, c].
     */
    public void prependDataTipDynVars(List<String> birdIds)
    {
        if (birdIds == null || birdIds.isEmpty())
        {
            return;
        }
        String tipPath = addDynVarIfMissing(EnumDynVarName.TIP, EnumDynVarDesc.TIP_VAR, EnumDynVarType.ANY);
        Element defaultValues = child(getElement(tipPath), "DefaultValues", true);
        Set<String> values = new LinkedHashSet<String>(birdIds);
        for (Element value : childElements(defaultValues, "Value"))
        {
            values.add(value.getTextContent());
            defaultValues.removeChild(value);
        }
        for (String value : values)
        {
            appendText(defaultValues, "Value", value);
        }
        save();
    }

    /** True when a dyn var has a name that is not one of EnumDynVarName (a numbered one counts). */
    public boolean graphHasCustomDynVarName()
    {
        for (String name : getElementValues(DYN_VARS + "/DynVar/@name"))
        {
            try
            {
                EnumDynVarName.valueOf(name.replaceAll("\\d+$", ""));
            }
            catch (IllegalArgumentException e)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Points the graph's Animation element at the key frame dyn var, creating the element (last in
     * StatGraph) when missing.
     */
    public void createOrUpdateAnimationBlock(String keyFrame)
    {
        Element animation = child(root(), "Animation", true);
        setOrRemove(animation, "keyFrame", keyFrame);
        save();
    }

    // ---------------------------------------------------------------------------------------------
    // Layout and axes

    /**
     * A single StatGraph/LayoutOverlay becomes the prototype overlay of a LayoutDataMatrix, the
     * layout the dyn var processing addresses: StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D.
     */
    public void updateLayoutOverlay()
    {
        Element overlay = getElement("StatGraph/LayoutOverlay");
        if (overlay != null && !elementExists("StatGraph/LayoutDataMatrix"))
        {
            Element matrix = doc().createElement("LayoutDataMatrix");
            overlay.getParentNode().replaceChild(matrix, overlay);
            matrix.appendChild(rename(overlay, "LayoutPrototypeOverlay2D"));
            save();
        }
    }

    /** Moves StatGraph/LayoutOverlay into a new StatGraph/LayoutLattice/Cell. */
    public void wrapLayoutOverlayInLayoutLattice()
    {
        Element overlay = getElement("StatGraph/LayoutOverlay");
        if (overlay != null)
        {
            Element lattice = doc().createElement("LayoutLattice");
            overlay.getParentNode().replaceChild(lattice, overlay);
            lattice.appendChild(doc().createElement("Cell")).appendChild(overlay);
            save();
        }
    }

    /** The YAxisOpts of the lattice cells become RowAxis elements in LayoutLattice/RowAxes. */
    public void changeHeatMapYAxisOptsToRowAxes()
    {
        moveAxisOptsToLattice("YAxisOpts", "RowAxes", "RowAxis");
    }

    /** The XAxisOpts of the lattice cells become ColumnAxis elements in LayoutLattice/ColumnAxes. */
    public void changeHeatMapXAxisOptsToColumnAxes()
    {
        moveAxisOptsToLattice("XAxisOpts", "ColumnAxes", "ColumnAxis");
    }

    /**
     * "separateAxes" when the measures are laid out in a LayoutLattice (one cell each),
     * "sharedAxis" when they share one overlay; null when the GTML has neither.
     */
    public String findMeasureLayout()
    {
        if (elementExists("StatGraph/LayoutLattice"))
        {
            return "separateAxes";
        }
        return elementExists(OVERLAYS) ? "sharedAxis" : null;
    }

    /** Like findMeasureLayout, with "sharedAxis" when the GTML has no layout. */
    public String getMeasureAxisLayout()
    {
        String retval = findMeasureLayout();
        return retval != null ? retval : "sharedAxis";
    }

    /**
     * The separate axes of a line chart become one shared overlay: the content of every lattice
     * cell's overlay moves into LayoutDataMatrix/LayoutPrototypeOverlay2D, axis options only from
     * the first cell.
     */
    public void fixupLineChartGTML()
    {
        Element lattice = getElement("StatGraph/LayoutLattice");
        List<Element> cellOverlays = elements(doc(), "StatGraph/LayoutLattice/Cell/LayoutOverlay");
        if (lattice == null || cellOverlays.isEmpty())
        {
            return;
        }
        Element matrix = doc().createElement("LayoutDataMatrix");
        Element overlay = (Element)matrix.appendChild(doc().createElement("LayoutPrototypeOverlay2D"));
        for (Element cellOverlay : cellOverlays)
        {
            for (Element content : childElements(cellOverlay, null))
            {
                if (!content.getTagName().endsWith("AxisOpts") || child(overlay, content.getTagName(), false) == null)
                {
                    overlay.appendChild(content);
                }
            }
        }
        lattice.getParentNode().replaceChild(matrix, lattice);
        save();
    }

    /** Removes the label attribute of every axis options element. */
    public void removeAxisOptsLabels()
    {
        createOrUpdateAllAttrValues(AXIS_OPTS, "label", null);
    }

    /** Removes the TickValues lists of the discrete axes. */
    public void removeDiscreteOptsTickValues()
    {
        removeBlock("StatGraph//DiscreteOpts/TickValues");
    }

    /** Heat box axes are both discrete: they get type="DISCRETE" and lose their linear options. */
    public void updateAxisOpts()
    {
        removeBlock("StatGraph//*[self::XAxisOpts or self::YAxisOpts]/LinearOpts");
        createOrUpdateAllAttrValues("StatGraph//*[self::XAxisOpts or self::YAxisOpts]", "type", "DISCRETE");
    }

    /** The tickValueFitPolicy of the X axis (on XAxisOpts or its DiscreteOpts), or null. */
    public String findXAxisTickValueFitPolicy()
    {
        return firstText("StatGraph//XAxisOpts/descendant-or-self::*/@tickValueFitPolicy");
    }

    // ---------------------------------------------------------------------------------------------
    // Legend, animation, data name maps

    /** Adds StatGraph/LayoutGlobalLegend with an AutoLegend, when the graph has no global legend. */
    public void createDefaultLayoutGlobalLegend()
    {
        child(child(root(), "LayoutGlobalLegend", true), "AutoLegend", true);
        save();
    }

    /** The heat box colors by a measure, so its auto legend is continuous. */
    public void updateHeatBoxAutoLegend()
    {
        createOrUpdateAttrValue("StatGraph/LayoutGlobalLegend/AutoLegend", "legendType", "CONTINUOUS");
    }

    /** Adds a DataNameMap naming the graph's data to every line chart plot without one. */
    public void addDataNameMapToLineChart()
    {
        addDataNameMaps("StatGraph//*[self::LineChart or self::SeriesPlot]");
    }

    /** Adds a DataNameMap naming the graph's data to every scatter plot without one. */
    public void addLiveScatterDataNameMap()
    {
        addDataNameMaps("StatGraph//ScatterPlot");
    }

    // ---------------------------------------------------------------------------------------------
    // Per graph type

    /** The 7.4 SeriesPlot of a line chart is written as a LineChart. */
    public void fixupSeriesPlotTags()
    {
        for (Element seriesPlot : elements(doc(), "StatGraph//SeriesPlot"))
        {
            rename(seriesPlot, "LineChart");
        }
        save();
    }

    /** A grouped bar chart without a groupDisplay clusters its groups. */
    public void fixupGroupDisplayForBarChart()
    {
        for (Element bar : elements(doc(), "StatGraph//BarChartParm[@group and not(@groupDisplay)]"))
        {
            bar.setAttribute("groupDisplay", "CLUSTER");
        }
        save();
    }

    /**
     * A scatter plot without a tip attribute shows the roles it has (x, y, group) as tips, and its
     * tips are appended to the default ones.
     */
    public void updateTipAttributesForScatter()
    {
        for (Element scatter : elements(doc(), "StatGraph//ScatterPlot[not(@tip)]"))
        {
            List<String> roles = new ArrayList<String>();
            for (String role : Arrays.asList("x", "y", "group"))
            {
                if (scatter.hasAttribute(role))
                {
                    roles.add(role);
                }
            }
            if (!roles.isEmpty())
            {
                scatter.setAttribute("tip", String.join(" ", roles));
                scatter.setAttribute("tipListPolicy", "APPEND");
            }
        }
        save();
    }

    /**
     * Separate axes: the i-th BarChartParm gets a ResponseVars block holding the i-th response id
     * (its old block is replaced); bar charts beyond the ids keep theirs.
     */
    public void addBarChartResponseVarsBlocks(List<String> responseBirdIds)
    {
        List<Element> bars = elements(doc(), "StatGraph//BarChartParm");
        for (int i = 0; responseBirdIds != null && i < bars.size() && i < responseBirdIds.size(); i++)
        {
            Element old = child(bars.get(i), "ResponseVars", false);
            if (old != null)
            {
                bars.get(i).removeChild(old);
            }
            appendText(child(bars.get(i), "ResponseVars", true), "Value", responseBirdIds.get(i));
        }
        save();
    }

    /** A bubble plot colored by a measure has a colorResponse; one colored by a group has not. */
    public boolean isBubbleColorNumeric()
    {
        String colorResponse = getAttr("StatGraph//BubblePlot/@colorResponse");
        return colorResponse != null && !colorResponse.isEmpty();
    }

    /** Scatter plot overlays draw no wall unless the GTML says otherwise. */
    public void fixupScatterWallDisplay()
    {
        for (Element overlay : elements(doc(), OVERLAYS + "[not(@wallDisplay)]"))
        {
            overlay.setAttribute("wallDisplay", "NONE");
        }
        save();
    }

    /** A dot plot is a scatter plot with a discrete (category) axis. */
    public boolean isDotPlot()
    {
        return elementExists("StatGraph//ScatterPlot")
            && elementExists("StatGraph//*[self::XAxisOpts or self::YAxisOpts][@type='DISCRETE' or @type='discrete' or DiscreteOpts]");
    }

    /** A butterfly plot is two or more bar charts with one of the axes reversed. */
    public boolean isButterflyPlot()
    {
        return elements(doc(), "StatGraph//BarChartParm").size() > 1
            && elementExists(AXIS_OPTS + "[@reverse='true']");
    }

    /** Removes the marker attributes (markerSymbol, markerSize …) of every element. */
    public void removeMarkerAttrs()
    {
        for (Element element : elements(doc(), "StatGraph//*[@*[starts-with(name(), 'marker')]]"))
        {
            for (Attr attr : attributes(element))
            {
                if (attr.getName().startsWith("marker"))
                {
                    element.removeAttributeNode(attr);
                }
            }
        }
        save();
    }

    /** Removes the discrete attribute maps and the attribute variables that use them. */
    public void removeDiscreteAttrMap()
    {
        removeBlock("StatGraph//*[self::DiscreteAttrMap or self::DiscreteAttrVar]");
    }

    /** Removes the cycleAttrs attribute wherever it is set. */
    public void removeCycleAttrsFromWaterfall()
    {
        createOrUpdateAllAttrValues("StatGraph//*[@cycleAttrs]", "cycleAttrs", null);
    }

    /** Removes tip labels and tip formats, as TipLabels/TipFormats blocks and as attributes. */
    public void removeTipLabelsAndTipFormats()
    {
        removeBlock("StatGraph//*[self::TipLabels or self::TipFormats]");
        for (String attrName : Arrays.asList("tipLabels", "tipFormats", "tipLabel", "tipFormat"))
        {
            createOrUpdateAllAttrValues("StatGraph//*[@" + attrName + "]", attrName, null);
        }
    }

    /** Tree map tips are appended to the default ones; empty attributes are dropped. */
    public void fixupTreeMapAttrs()
    {
        tidyPlotAttrs("StatGraph//TreeMap");
    }

    /** The maxTerms attribute of the word cloud, e.g. "50", or null. */
    public String getMaxTerms()
    {
        return firstText("StatGraph//WordCloud/@maxTerms");
    }

    /** The term limit now lives on the result definition, so maxTerms leaves the WordCloud. */
    public void fixupWordCloudAttrs()
    {
        createOrUpdateAllAttrValues("StatGraph//WordCloud", "maxTerms", null);
    }

    /** Heat map parm tips are appended to the default ones; empty attributes are dropped. */
    public void fixupHeatmapParmAttributes()
    {
        tidyPlotAttrs(HEATMAP_PARMS);
    }

    /** The geo plots get dataTransparency="0" unless they set one. */
    public void addDefaultDataTransparencyToGeo()
    {
        for (Element plot : elements(doc(), GEO_PLOTS + "[not(@dataTransparency)]"))
        {
            plot.setAttribute("dataTransparency", "0");
        }
        save();
    }

    /** The geo viewports are kept on the graph model no more, so they leave the GTML too. */
    public void fixupGeoMapGTML()
    {
        removeBlock("StatGraph//*[contains(local-name(), 'Viewport')]");
    }

    /**
     * Works out the geo visual sub type from the plot in the GTML: geoBubble (BubblePlot),
     * geoRegion (MapRegionLayer), geoHeatmap (heat map parm) or geoScatter (ScatterPlot).
     */
    public void analyzeGeoGTML()
    {
        this.geoVisualSubType = null;
        String[][] plotSubTypes = { { "BubblePlot", "geoBubble" }, { "MapRegionLayer", "geoRegion" },
            { "HeatMapParm", "geoHeatmap" }, { "HeatmapParm", "geoHeatmap" }, { "ScatterPlot", "geoScatter" } };
        for (String[] plotSubType : plotSubTypes)
        {
            if (elementExists("StatGraph//" + plotSubType[0]))
            {
                this.geoVisualSubType = plotSubType[1];
                break;
            }
        }
    }

    /** The geo visual sub type (see analyzeGeoGTML, which runs first when it has not yet). */
    public String getGeoVisualSubType()
    {
        if (this.geoVisualSubType == null)
        {
            analyzeGeoGTML();
        }
        return this.geoVisualSubType;
    }

    /**
     * Rebuilds the Roles block of the geo plot: one Role per id, the group id first, then the geo
     * tips, then the key frame. Null ids are left out.
     */
    public void rebuildGeoRolesBlock(String groupBirdId, List<String> geoTipBirdIds, String keyFrameBirdId)
    {
        Element plot = getElement(GEO_PLOTS);
        if (plot != null)
        {
            replaceRoles(plot, DynVarProcessor.addIfNotNull(groupBirdId, geoTipBirdIds, keyFrameBirdId));
            save();
        }
    }

    /**
     * Sets the tip attribute of the geo plot: the role attributes that hold a value (animationID
     * for the group, size, colorResponse) followed by Role1 … RoleN for the entries of its Roles
     * block; tips are appended to the default ones. Nothing happens for a null path.
     */
    public void fixupGeoTipAttr(String geoTagXPath, String groupBirdId, String sizeBirdId, String colorBirdId,
        List<String> geoTipBirdIds, String keyFrameBirdId)
    {
        Element plot = geoTagXPath != null ? getElement(geoTagXPath) : null;
        if (plot == null)
        {
            return;
        }
        List<String> tips = new ArrayList<String>();
        String[][] roleAttrs = { { groupBirdId, "animationID" }, { sizeBirdId, "size" }, { colorBirdId, "colorResponse" } };
        for (String[] roleAttr : roleAttrs)
        {
            if (roleAttr[0] != null && plot.hasAttribute(roleAttr[1]))
            {
                tips.add(roleAttr[1]);
            }
        }
        Element roles = child(plot, "Roles", false);
        int roleCount = roles != null ? childElements(roles, "Role").size() : 0;
        for (int i = 1; i <= roleCount; i++)
        {
            tips.add("Role" + i);
        }
        setOrRemove(plot, "tip", tips.isEmpty() ? null : String.join(" ", tips));
        plot.setAttribute("tipListPolicy", "APPEND");
        save();
    }

    /** Replaces the Roles block of the element with one Role per id, in order. */
    public void updateRoles(Element element, List<String> birdIds)
    {
        replaceRoles(element, birdIds);
        save();
    }

    /**
     * Sets the ColumnVars and RowVars blocks to the given ids: each block gets one Value per id, or
     * is removed when there are none. A missing block is created in the LayoutDataMatrix.
     */
    public void updateVarsBlocks(List<String> columnBirdIds, List<String> rowBirdIds)
    {
        updateVarsBlock("ColumnVars", columnBirdIds);
        updateVarsBlock("RowVars", rowBirdIds);
        save();
    }

    /**
     * Gives the geo plot (the index-th one) a range attribute map for its color response; see
     * addRangeAttrMap.
     */
    public void addRangeAttrMapToGeo(int index)
    {
        addRangeAttrMap(GEO_PLOTS, index);
    }

    /** Gives the correlation matrix's heat map parm a range attribute map; see addRangeAttrMap. */
    public void addRangeAttrMapToCorrMatrix(int index)
    {
        addRangeAttrMap(HEATMAP_PARMS, index);
    }

    /** Adds the relationship id to the tips of the correlation matrix's heat map parm. */
    public void fixupCorrMatrixDataTips(String relationshipBirdId)
    {
        for (Element parm : elements(doc(), HEATMAP_PARMS))
        {
            Set<String> tips = new LinkedHashSet<String>(splitList(parm.getAttribute("tip"), " "));
            tips.add(relationshipBirdId);
            parm.setAttribute("tip", String.join(" ", tips));
        }
        save();
    }

    // ---------------------------------------------------------------------------------------------
    // Pluggable query sections

    /** The histogram plots its X and Y dyn vars and shows TIP as tips. */
    public void adjustHistogramXAndYAttrs()
    {
        for (Element histogram : elements(doc(), "StatGraph//HistogramParm"))
        {
            histogram.setAttribute("x", EnumDynVarName.X.toString());
            histogram.setAttribute("y", EnumDynVarName.Y.toString());
            histogram.setAttribute("tip", EnumDynVarName.TIP.toString());
        }
        save();
    }

    /**
     * Puts the forecast reference line at the given x value ("resultDefinition#item"), adding a
     * ReferenceLine to the first overlay when the GTML has none.
     */
    public void analyzeForecastGTML(String refLineXValue)
    {
        List<Element> refLines = elements(doc(), "StatGraph//ReferenceLine");
        if (refLines.isEmpty())
        {
            Element overlay = getElement(OVERLAYS);
            if (overlay == null)
            {
                throw new UpdateException("no overlay for the forecast reference line in graph " + graph.getName());
            }
            refLines.add((Element)overlay.appendChild(doc().createElement("ReferenceLine")));
        }
        for (Element refLine : refLines)
        {
            refLine.setAttribute("x", refLineXValue);
        }
        save();
    }

    /** The first ColumnVars value as an item id (without its result definition), or null. */
    public String findLatticeColumnsBirdId()
    {
        return stripResultDef(firstText("StatGraph//ColumnVars/Value"));
    }

    /** The first RowVars value as an item id (without its result definition), or null. */
    public String findLatticeRowsBirdId()
    {
        return stripResultDef(firstText("StatGraph//RowVars/Value"));
    }

    /** The box direction of the box plot, "vertical" when not set; null without a box plot. */
    public String findBoxPlotBoxDirection()
    {
        Element boxPlot = getElement("StatGraph//BoxPlotParm");
        if (boxPlot == null)
        {
            return null;
        }
        return boxPlot.hasAttribute("boxDirection") ? boxPlot.getAttribute("boxDirection") : "vertical";
    }

    /**
     * The tickValueFitPolicy of the box plot's category axis (X for vertical boxes, Y for
     * horizontal), or null.
     */
    public String findBoxPlotTickValueFitPolicy()
    {
        return firstText("StatGraph//" + boxPlotAxis(true) + "/descendant-or-self::*/@tickValueFitPolicy");
    }

    /** False when the box plot's measure axis turns its grid off (gridDisplay="OFF"). */
    public boolean findBoxPlotShowGridLines()
    {
        String gridDisplay = firstText("StatGraph//" + boxPlotAxis(false) + "/@gridDisplay");
        return !"OFF".equalsIgnoreCase(gridDisplay);
    }

    /**
     * Points the box plots at the new statistics. Each BoxPlotParm gets the box direction and the
     * category ("primary#category"), and a Statistics block: one Measure per input variable holding
     * a Value per statistic of that variable, then a Value per summary statistic. The ids come from
     * queryArgs, keyed "purpose_primary_inputVar" and "purpose_summaryStatistics".
     */
    public void updateBoxplotStatGraph(Map<String, Object> queryArgs, String primaryDataBirdName)
    {
        @SuppressWarnings("unchecked")
        List<String> inputVars = (List<String>)queryArgs.get(R11BoxPlotQueryDtoUpdateListener.INPUT_VAR_REFS);
        String category = (String)queryArgs.get(R11BoxPlotQueryDtoUpdateListener.CATEGORY_REF);
        for (Element boxPlot : elements(doc(), "StatGraph//BoxPlotParm"))
        {
            setOrRemove(boxPlot, "boxDirection", (String)queryArgs.get(R11BoxPlotQueryDtoUpdateListener.ORIENTATION_REF));
            if (category != null)
            {
                boxPlot.setAttribute("x", primaryDataBirdName + "#" + category);
            }
            Element old = child(boxPlot, "Statistics", false);
            if (old != null)
            {
                boxPlot.removeChild(old);
            }
            Element statistics = (Element)boxPlot.appendChild(doc().createElement("Statistics"));
            for (String inputVar : inputVars != null ? inputVars : new ArrayList<String>())
            {
                Element measure = (Element)statistics.appendChild(doc().createElement("Measure"));
                measure.setAttribute("ref", primaryDataBirdName + "#" + inputVar);
                addStatisticValues(measure, queryArgs, R11BoxPlotQueryDtoUpdateListener.SYNTHETIC_DATA_ITEM_PURPOSES,
                    "_primary_" + inputVar, primaryDataBirdName);
            }
            addStatisticValues(statistics, queryArgs, R11BoxPlotQueryDtoUpdateListener.SYNTHETIC_SUMMARY_ITEM_PURPOSES,
                "_summaryStatistics", primaryDataBirdName);
        }
        save();
    }

    /**
     * The heat map's axis items, x then y, as item ids joined by commas (e.g. "bi3,bi4"); the
     * result definition prefix is dropped. Null without a heat map parm.
     */
    public String findHeatMapAxisItemRoleVarList(String resultDefinitionName)
    {
        Element parm = getElement(HEATMAP_PARMS);
        if (parm == null)
        {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String axis : Arrays.asList("x", "y"))
        {
            if (parm.hasAttribute(axis))
            {
                items.add(stripResultDef(parm.getAttribute(axis), resultDefinitionName));
            }
        }
        return String.join(",", items);
    }

    /** The heat map's color response item id (without the result definition), or null. */
    public String findHeatMapColorRoleVarName(String resultDefinitionName)
    {
        Element parm = getElement(HEATMAP_PARMS);
        return parm != null && parm.hasAttribute("colorResponse")
            ? stripResultDef(parm.getAttribute("colorResponse"), resultDefinitionName) : null;
    }

    /**
     * Adds a BinMetadata block named nameAttrValue to Meta: one Value per argument of the variable
     * output info group, "resultDefinition#item", with the argument's purpose.
     */
    public void addHeatmapBinMetadata(BirdArgumentGroup varInfoGroup, String nameAttrValue, String resultDefinitionName)
    {
        Element binMetadata = doc().createElement("BinMetadata");
        binMetadata.setAttribute("name", nameAttrValue);
        appendReferenceValues(binMetadata, "Value", varInfoGroup, resultDefinitionName);
        metaChild(null).appendChild(binMetadata);
        save();
    }

    /**
     * Replaces the heat map parm's Roles block with the row group's references, then the column
     * group's, each a Role "resultDefinition#item" with the group and purpose of its argument.
     */
    public void addHeatmapRolesTag(BirdArgumentGroup rowArgGroup, BirdArgumentGroup columnArgGroup,
        String resultDefinitionName)
    {
        Element parm = getElement(HEATMAP_PARMS);
        if (parm != null)
        {
            Element roles = replaceRoles(parm, null);
            appendReferenceValues(roles, "Role", rowArgGroup, resultDefinitionName);
            appendReferenceValues(roles, "Role", columnArgGroup, resultDefinitionName);
            save();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Private DOM and XPath helpers

    private String currentXML()
    {
        StatGraph statGraph = this.graph.getStatGraph();
        return statGraph != null ? statGraph.getStatGraphXML() : null;
    }

    /** The document, read again when the graph's GTML is no longer what it was read from. */
    private Document doc()
    {
        String xml = currentXML();
        if (this.document == null || !Objects.equals(xml, this.documentXML))
        {
            this.document = parse(xml);
            this.documentXML = xml;
        }
        return this.document;
    }

    private Document parse(String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            if (xml == null || xml.trim().isEmpty())
            {
                Document empty = factory.newDocumentBuilder().newDocument();
                empty.appendChild(empty.createElement("StatGraph"));
                return empty;
            }
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new UpdateException("unable to read the GTML of graph " + this.graph.getName(), e);
        }
    }

    private Element parseFragment(String xml)
    {
        return parse(xml).getDocumentElement();
    }

    /** Writes the document back to the graph (a graph without a StatGraph keeps none). */
    private void save()
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc()), new StreamResult(writer));
            this.documentXML = writer.toString();
        }
        catch (Exception e)
        {
            throw new UpdateException("unable to write the GTML of graph " + this.graph.getName(), e);
        }
        StatGraph statGraph = this.graph.getStatGraph();
        if (statGraph != null)
        {
            statGraph.setStatGraphXML(this.documentXML);
        }
    }

    private List<Node> nodes(Object context, String path)
    {
        try
        {
            NodeList nodeList = (NodeList)this.xpath.evaluate(path, context, XPathConstants.NODESET);
            List<Node> retval = new ArrayList<Node>();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                retval.add(nodeList.item(i));
            }
            return retval;
        }
        catch (XPathExpressionException e)
        {
            throw new UpdateException("bad GTML path \"" + path + "\" in graph " + this.graph.getName(), e);
        }
    }

    private List<Element> elements(Object context, String path)
    {
        List<Element> retval = new ArrayList<Element>();
        for (Node node : nodes(context, path))
        {
            if (node instanceof Element)
            {
                retval.add((Element)node);
            }
        }
        return retval;
    }

    private String firstText(String path)
    {
        List<Node> found = nodes(doc(), path);
        return found.isEmpty() ? null : found.get(0).getTextContent();
    }

    private static List<Element> nonEmpty(List<Element> elements)
    {
        return elements.isEmpty() ? null : elements;
    }

    private static String relative(String path)
    {
        return path.startsWith("/") ? "." + path : path;
    }

    private static String trimSlash(String path)
    {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private Element root()
    {
        return doc().getDocumentElement();
    }

    /** The child elements with the name (all of them for a null name), in order. */
    private static List<Element> childElements(Element parent, String name)
    {
        List<Element> retval = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && (name == null || name.equals(node.getNodeName())))
            {
                retval.add((Element)node);
            }
        }
        return retval;
    }

    /** The first child element with the name; appended when missing and create is set. */
    private Element child(Element parent, String name, boolean create)
    {
        List<Element> children = childElements(parent, name);
        if (!children.isEmpty())
        {
            return children.get(0);
        }
        return create ? (Element)parent.appendChild(doc().createElement(name)) : null;
    }

    /** StatGraph/Meta (made the first child of StatGraph when missing), or its named child. */
    private Element metaChild(String name)
    {
        Element meta = child(root(), "Meta", false);
        if (meta == null)
        {
            meta = (Element)root().insertBefore(doc().createElement("Meta"), root().getFirstChild());
        }
        return name != null ? child(meta, name, true) : meta;
    }

    private void addDynVar(DynVar dynVar)
    {
        DynVars dynVars = new DynVars();
        dynVars.addDynVar(dynVar);
        addDynVars(dynVars);
    }

    private static void setOrRemove(Element element, String attrName, String value)
    {
        if (value != null)
        {
            element.setAttribute(attrName, value);
        }
        else
        {
            element.removeAttribute(attrName);
        }
    }

    private static List<Attr> attributes(Element element)
    {
        List<Attr> retval = new ArrayList<Attr>();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            retval.add((Attr)attrs.item(i));
        }
        return retval;
    }

    private Element appendText(Element parent, String name, String text)
    {
        Element element = (Element)parent.appendChild(doc().createElement(name));
        element.setTextContent(text);
        return element;
    }

    /** Replaces the element by one of the new name with the same attributes and content. */
    private Element rename(Element element, String newName)
    {
        Element renamed = element.getOwnerDocument().createElement(newName);
        for (Attr attr : attributes(element))
        {
            renamed.setAttribute(attr.getName(), attr.getValue());
        }
        while (element.getFirstChild() != null)
        {
            renamed.appendChild(element.getFirstChild());
        }
        if (element.getParentNode() != null)
        {
            element.getParentNode().replaceChild(renamed, element);
        }
        return renamed;
    }

    /** Replaces the element's Roles block by one with a Role per id (none for null). */
    private Element replaceRoles(Element element, List<String> birdIds)
    {
        Element old = child(element, "Roles", false);
        if (old != null)
        {
            element.removeChild(old);
        }
        Element roles = (Element)element.appendChild(doc().createElement("Roles"));
        if (birdIds != null)
        {
            for (String birdId : birdIds)
            {
                appendText(roles, "Role", birdId);
            }
        }
        return roles;
    }

    private void updateVarsBlock(String blockName, List<String> birdIds)
    {
        List<Element> blocks = elements(doc(), "StatGraph//" + blockName);
        if (birdIds == null || birdIds.isEmpty())
        {
            for (Element block : blocks)
            {
                block.getParentNode().removeChild(block);
            }
            return;
        }
        if (blocks.isEmpty())
        {
            Element matrix = getElement("StatGraph//LayoutDataMatrix");
            if (matrix == null)
            {
                return;
            }
            blocks.add((Element)matrix.appendChild(doc().createElement(blockName)));
        }
        for (Element block : blocks)
        {
            for (Element value : childElements(block, "Value"))
            {
                block.removeChild(value);
            }
            for (String birdId : birdIds)
            {
                appendText(block, "Value", birdId);
            }
        }
    }

    private void moveAxisOptsToLattice(String optsName, String axesName, String axisName)
    {
        Element lattice = getElement("StatGraph/LayoutLattice");
        List<Element> axisOpts = elements(doc(), "StatGraph/LayoutLattice/Cell//" + optsName);
        if (lattice == null || axisOpts.isEmpty())
        {
            return;
        }
        Element axes = child(lattice, axesName, true);
        for (Element opts : axisOpts)
        {
            opts.getParentNode().removeChild(opts);
            axes.appendChild(rename(opts, axisName));
        }
        save();
    }

    private void addDataNameMaps(String plotPath)
    {
        String dataName = this.graph.getDataName();
        for (Element plot : elements(doc(), plotPath))
        {
            if (child(plot, "DataNameMap", false) == null && dataName != null)
            {
                plot.appendChild(doc().createElement("DataNameMap")).setTextContent(dataName);
            }
        }
        save();
    }

    /** Drops empty attributes of the plots and appends their tips to the default ones. */
    private void tidyPlotAttrs(String plotPath)
    {
        for (Element plot : elements(doc(), plotPath))
        {
            for (Attr attr : attributes(plot))
            {
                if (attr.getValue().isEmpty())
                {
                    plot.removeAttributeNode(attr);
                }
            }
            if (plot.hasAttribute("tip"))
            {
                plot.setAttribute("tipListPolicy", "APPEND");
            }
        }
        save();
    }

    /**
     * Gives the index-th plot a range attribute map: StatGraph gets RangeAttrMap "RangeAttrMapN"
     * (a two color ramp from the data minimum to the maximum) and RangeAttrVar "RangeAttrVarN"
     * joining it to the plot's color response, and the plot's colorResponse names that variable.
     * A plot without a color response, or one already mapped, is left as it is.
     */
    private void addRangeAttrMap(String plotPath, int index)
    {
        List<Element> plots = elements(doc(), plotPath);
        if (index < 0 || index >= plots.size())
        {
            return;
        }
        Element plot = plots.get(index);
        String response = plot.getAttribute("colorResponse");
        String mapName = "RangeAttrMap" + index;
        String varName = "RangeAttrVar" + index;
        if (response.isEmpty() || response.equals(varName))
        {
            return;
        }
        Element map = (Element)root().appendChild(doc().createElement("RangeAttrMap"));
        map.setAttribute("name", mapName);
        Element range = (Element)map.appendChild(doc().createElement("Range"));
        range.setAttribute("min", "_MIN_");
        range.setAttribute("max", "_MAX_");
        range.setAttribute("rangeColorModel", "TwoColorRamp");
        Element var = (Element)root().appendChild(doc().createElement("RangeAttrVar"));
        var.setAttribute("name", varName);
        var.setAttribute("var", response);
        var.setAttribute("attrMap", mapName);
        plot.setAttribute("colorResponse", varName);
        save();
    }

    /** The axis options of the box plot's category (or measure) axis, by its box direction. */
    private String boxPlotAxis(boolean category)
    {
        boolean horizontal = "horizontal".equalsIgnoreCase(findBoxPlotBoxDirection());
        return (horizontal != category) ? "XAxisOpts" : "YAxisOpts";
    }

    private void addStatisticValues(Element parent, Map<String, Object> queryArgs, List<String> purposes,
        String keySuffix, String resultDefinitionName)
    {
        for (String purpose : purposes)
        {
            Object id = queryArgs.get(purpose + keySuffix);
            if (id != null)
            {
                appendText(parent, "Value", resultDefinitionName + "#" + id).setAttribute("purpose", purpose);
            }
        }
    }

    /** Appends one element per reference argument of the group: "resultDefinition#item". */
    private void appendReferenceValues(Element parent, String name, BirdArgumentGroup group, String resultDefinitionName)
    {
        if (group == null)
        {
            return;
        }
        for (BirdArgumentInterface arg : group.getArgumentList())
        {
            if (arg instanceof BirdSingleArgument && ((BirdSingleArgument)arg).getValue() instanceof BirdReferenceValue)
            {
                BirdSingleArgument single = (BirdSingleArgument)arg;
                Element element = appendText(parent, name, resultDefinitionName + "#" + single.getValue().getValue());
                element.setAttribute("group", group.getGroup());
                element.setAttribute("purpose", single.getPurpose());
            }
        }
    }

    /** The item part of "resultDefinition#item" or "resultDefinition.item"; other text as it is. */
    private static String stripResultDef(String birdId)
    {
        if (birdId == null)
        {
            return null;
        }
        int separator = birdId.indexOf('#');
        if (separator < 0)
        {
            separator = birdId.indexOf('.');
        }
        return separator >= 0 ? birdId.substring(separator + 1) : birdId;
    }

    /** Drops the given result definition's prefix ("rd#" or "rd."), if the id has it. */
    private static String stripResultDef(String birdId, String resultDefinitionName)
    {
        if (resultDefinitionName != null
            && (birdId.startsWith(resultDefinitionName + "#") || birdId.startsWith(resultDefinitionName + ".")))
        {
            return birdId.substring(resultDefinitionName.length() + 1);
        }
        return stripResultDef(birdId);
    }

    private static List<String> splitList(String text, String separator)
    {
        List<String> retval = new ArrayList<String>();
        for (String part : text.split(separator))
        {
            if (!part.isEmpty())
            {
                retval.add(part);
            }
        }
        return retval;
    }

    private static Pattern idPattern(String id)
    {
        return Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(id) + "(?![A-Za-z0-9_])");
    }
}
