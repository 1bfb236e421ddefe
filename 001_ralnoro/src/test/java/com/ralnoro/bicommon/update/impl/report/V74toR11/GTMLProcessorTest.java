package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The GTMLProcessor rules that the listeners and fixups rely on without showing them in a
 * converted report: when changes reach the graph, how paths are read, and how ids and dyn vars
 * are matched.
 */
class GTMLProcessorTest {

    private static final String TIP_VALUES = "StatGraph/Meta/DynVars/DynVar[@name='TIP']/DefaultValues/Value";

    private static Graph graph(String gtml) {
        StatGraph statGraph = new StatGraph();
        statGraph.setStatGraphXML(gtml);
        Graph graph = new Graph();
        graph.setStatGraph(statGraph);
        return graph;
    }

    private static String gtml(Graph graph) {
        return graph.getStatGraph().getStatGraphXML();
    }

    @Test
    void changesReachTheGraphAndOutsideChangesAreReadAgain() {
        Graph graph = graph("<StatGraph><LayoutOverlay><ScatterPlot x=\"dd1#bi1\" markerSize=\"3\"/>"
            + "</LayoutOverlay></StatGraph>");
        GTMLProcessor processor = new GTMLProcessor(graph, null);

        // An element changed directly is written with the next change made through the processor.
        Element scatter = processor.getElement("StatGraph//ScatterPlot");
        scatter.removeAttribute("x");
        processor.setAttribute(scatter, "y", "dd1#bi2");
        assertFalse(gtml(graph).contains("x=\""));
        assertTrue(gtml(graph).contains("y=\"dd1#bi2\""));

        // A null value removes the attribute.
        processor.createOrUpdateAttrValue("StatGraph//ScatterPlot", "y", null);
        assertFalse(gtml(graph).contains("y=\""));

        // GTML replaced on the graph (e.g. by another processor) is what the next call reads.
        graph.getStatGraph().setStatGraphXML("<StatGraph><BarChartParm category=\"dd2#bi9\"/></StatGraph>");
        assertNull(processor.getElement("StatGraph//ScatterPlot"));
        assertEquals("dd2#bi9", processor.getAttr("StatGraph//BarChartParm/@category"));
    }

    @Test
    void pathsAreReadAsTheCallersWriteThem() {
        Graph graph = graph("<StatGraph><LayoutDataMatrix><LayoutPrototypeOverlay2D>"
            + "<BarChartParm/><BarChartParm/>"
            + "<ScatterPlot><Roles><Role>bi1</Role><Role>bi2</Role></Roles></ScatterPlot>"
            + "</LayoutPrototypeOverlay2D></LayoutDataMatrix></StatGraph>");
        GTMLProcessor processor = new GTMLProcessor(graph, null);

        // "/Role" below an element means its Role children, not a Role at the document root.
        Element roles = processor.getElement("StatGraph//Roles");
        List<Element> roleList = processor.getElements("/Role", roles);
        assertEquals(2, roleList.size());
        assertEquals("bi2", roleList.get(1).getTextContent());

        // Element values count empty elements (dual axis bar detection), and an absolute path
        // selects the same as a relative one.
        assertEquals(2, processor.getElementValues("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/BarChartParm").size());
        assertEquals("", processor.getElementValue("StatGraph//BarChartParm"));

        // No match: getElements gives null, getElementValues a list the caller may change.
        assertNull(processor.getElements("StatGraph//TreeMap"));
        List<String> none = processor.getElementValues("StatGraph//TreeMap/@size");
        assertTrue(none.isEmpty());
        none.add("callers add to it");

        // A trailing slash on a parent path is ignored; element-relative creation nests.
        assertNotNull(processor.createElement("StatGraph/", "LayoutGlobalLegend"));
        Element overlay = processor.getElement("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D");
        processor.createElement(overlay, "XAxisOpts");
        processor.createElement(overlay, "XAxisOpts", "DiscreteOpts");
        processor.createOrUpdateAttrValue(overlay, "XAxisOpts/DiscreteOpts", "sortOrder", "DATA");
        assertTrue(processor.elementExists(overlay, "XAxisOpts/DiscreteOpts"));
        assertTrue(gtml(graph).contains("<XAxisOpts><DiscreteOpts sortOrder=\"DATA\"/></XAxisOpts>"));
        assertTrue(processor.elementExists("StatGraph/LayoutGlobalLegend"));
    }

    @Test
    void idsMatchOnlyAsWholeIds() {
        Graph graph = graph("<StatGraph><HeatMapParm x=\"dd1#bi1\" y=\"dd1#bi12\"/><Label>bi1</Label></StatGraph>");
        GTMLProcessor processor = new GTMLProcessor(graph, null);

        assertEquals(2, processor.findMatches("bi1").size());
        assertEquals(1, processor.findMatches("bi12").size());

        processor.replaceContent("bi1", "bi7");
        assertEquals("dd1#bi7", processor.getAttr("StatGraph/HeatMapParm/@x"));
        assertEquals("dd1#bi12", processor.getAttr("StatGraph/HeatMapParm/@y"));
        assertEquals("bi7", processor.getElementValue("StatGraph/Label"));
        // The heat map roles are item ids without their result definition.
        assertEquals("bi7,bi12", processor.findHeatMapAxisItemRoleVarList("dd1"));
    }

    @Test
    void dynVarsGoIntoMetaAndTipsArePrepended() {
        Graph graph = graph("<StatGraph><LayoutOverlay/></StatGraph>");
        GTMLProcessor processor = new GTMLProcessor(graph, null);

        DynVars dynVars = new DynVars();
        DynVar tip = new DynVar();
        tip.setName(EnumDynVarName.TIP);
        tip.addValue(new DynVarValue("dd1", "bi3"));
        dynVars.addDynVar(tip);
        processor.addDynVars(dynVars);

        // Meta is created as StatGraph's first child, so StatGraph/Meta paths find it.
        assertTrue(gtml(graph).startsWith("<StatGraph><Meta><DynVars>"));
        assertEquals(Arrays.asList("dd1.bi3"), processor.getElementValues(TIP_VALUES));

        // Adding a dyn var of the same name replaces it rather than adding a second one.
        processor.addDynVars(dynVars);
        assertEquals(1, processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='TIP']").size());

        // Prepended ids come first in their order; one already there moves instead of repeating.
        processor.prependDataTipDynVars(Arrays.asList("dd1.bi1", "dd1.bi3", "dd1.bi2"));
        assertEquals(Arrays.asList("dd1.bi1", "dd1.bi3", "dd1.bi2"), processor.getElementValues(TIP_VALUES));

        // Numbered standard names (RESPONSE1) are not custom; an unknown name is.
        assertFalse(processor.graphHasCustomDynVarName());
        DynVars numbered = new DynVars();
        DynVar response1 = new DynVar();
        response1.setName(EnumDynVarName.RESPONSE);
        numbered.addDynVar(response1);
        processor.addDynVars(numbered);
        processor.replaceContent("RESPONSE", "RESPONSE1");
        assertFalse(processor.graphHasCustomDynVarName());
        processor.replaceContent("RESPONSE1", "MY_MEASURE");
        assertTrue(processor.graphHasCustomDynVarName());
    }
}
