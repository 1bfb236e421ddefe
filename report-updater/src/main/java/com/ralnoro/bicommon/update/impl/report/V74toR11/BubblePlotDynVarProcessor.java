/*
 * Rewrites a bubble plot graph definition so that its data roles are held in dynamic variables.
 * Either entry point first fills the id fields. addNewDynVars reads them from the BubblePlot,
 * ColumnVars, RowVars and Animation markup. fixupExistingDynVars reads the default values of an
 * existing DynVars block and then removes that block. Both build a tip list from the same ids and
 * end in finishBuildingDynVars. That step may move the group id into the color role, adds a
 * freshly built DynVars block and points the plot attributes at the variable names. The fields are
 * shared state between these steps, so they must be filled before finishBuildingDynVars reads
 * them.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.List;

public class BubblePlotDynVarProcessor extends DynVarProcessor {

    /**
     * Ids read from the graph for each plot role; any may be null when the source lacks it, and a
     * null single id produces a DynVar with no value.
     */
    private String xBirdId = null;
    private String yBirdId = null;
    private String sizeBirdId = null;

    private String groupBirdId = null;
    private String colorBirdId = null;

    /**
     * Lists of ids for roles that allow several values; null or empty lists add no values.
     */
    private List<String> columnBirdIds = null;
    private List<String> rowBirdIds = null;
    /**
     * extraTipBirdIds is filled only by fixupExistingDynVars, from the old TIP variable;
     * dataTipBirdIds is the combined tip list built by both entry points.
     */
    private List<String> extraTipBirdIds = null;
    private List<String> dataTipBirdIds = null;

    private String keyFrameBirdId = null;

    @Override
    public void addNewDynVars(GTMLProcessor processor) {

        // Each XPath uses // so that the BubblePlot, ColumnVars, RowVars and Animation elements
        // are found at any depth under StatGraph.
        xBirdId = processor.getAttr("StatGraph//BubblePlot/@x");
        yBirdId = processor.getAttr("StatGraph//BubblePlot/@y");
        sizeBirdId = processor.getAttr("StatGraph//BubblePlot/@size");

        groupBirdId = processor.getAttr("StatGraph//BubblePlot/@group");
        colorBirdId = processor.getAttr("StatGraph//BubblePlot/@colorResponse");

        columnBirdIds = processor.getElementValues("StatGraph//ColumnVars/Value");
        rowBirdIds = processor.getElementValues("StatGraph//RowVars/Value");

        keyFrameBirdId = processor.getAttr("StatGraph//Animation/@keyFrame");

        // The tip list is built from all role ids, single and multiple, before
        // finishBuildingDynVars may swap group and color, so the swap does not change the tips.
        dataTipBirdIds = addIfNotNull(xBirdId, yBirdId, sizeBirdId, groupBirdId, colorBirdId, columnBirdIds,
                rowBirdIds, keyFrameBirdId);

        finishBuildingDynVars(processor);
    }

    @Override
    public void fixupExistingDynVars(GTMLProcessor processor) {

        // Each role is read back from the Value children under DefaultValues of the DynVar whose
        // name is that role's EnumDynVarName.
        xBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.X.toString() + "']/DefaultValues/Value");
        yBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.Y.toString() + "']/DefaultValues/Value");
        sizeBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.SIZE.toString() + "']/DefaultValues/Value");

        groupBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.GROUP.toString() + "']/DefaultValues/Value");
        colorBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.COLOR.toString() + "']/DefaultValues/Value");

        columnBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.COLUMN.toString() + "']/DefaultValues/Value");
        rowBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.ROW.toString() + "']/DefaultValues/Value");
        extraTipBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.TIP.toString() + "']/DefaultValues/Value");

        keyFrameBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
                + EnumDynVarName.KEY_FRAME.toString() + "']/DefaultValues/Value");

        // Removal must follow all the reads above, since they query this block, and must come
        // before finishBuildingDynVars, which adds a new DynVars block.
        processor.removeBlock("StatGraph/Meta/DynVars");
        // Unlike addNewDynVars, the ids from the old TIP variable are passed in as well, so the
        // tip list can include them.
        dataTipBirdIds = addIfNotNull(xBirdId, yBirdId, sizeBirdId, groupBirdId, colorBirdId, columnBirdIds,
                rowBirdIds, keyFrameBirdId, extraTipBirdIds);

        finishBuildingDynVars(processor);
    }

    private void finishBuildingDynVars(GTMLProcessor processor) {
        // With a group variable, no color variable and a detail
        // multidimensional query, the group variable is turned into
        // the color variable.
        if (isColorBubblePlot(groupBirdId, colorBirdId, processor)) {
            // Example: a group id g and no color id, with a detail query, give COLOR the value g
            // and leave GROUP with no value.
            colorBirdId = groupBirdId;
            groupBirdId = null;
        }

        // The swap above must happen first, since createDynVars reads colorBirdId and groupBirdId
        // from the fields.
        DynVars dynVars = createDynVars(processor);
        processor.addDynVars(dynVars);

        /**
         * Required Meta Attributes <LayoutDataMatrix columnVars="COLUMN"
         * rowVars="ROW" includeMissingClass="true"/> <BubblePlot
         * tipListPolicy="APPEND" tip="TIP" colorResponse="COLOR"
         * group="GROUP COLOR" animationID="GROUP" size="SIZE" y="Y" x="X" />
         */
        processor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "rowVars", "ROW");
        processor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "columnVars", "COLUMN");
        processor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix",
                "includeMissingClass", Boolean.TRUE.toString());

        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "tipListPolicy", "APPEND");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "tip", "TIP");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "x", "X");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "y", "Y");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "size", "SIZE");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "colorResponse", "COLOR");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "group", "GROUP COLOR");
        processor.createOrUpdateAttrValue("StatGraph//BubblePlot", "animationID", "GROUP");

        // Points the animation at the KEY_FRAME variable, which createDynVars fills from
        // keyFrameBirdId when one exists.
        processor.createOrUpdateAnimationBlock("KEY_FRAME");
    }

    /**
     * Builds ten DynVars in a fixed order: X, Y, SIZE, GROUP, COLOR, COLUMN, ROW, TIP, KEY_FRAME,
     * HIDDEN. Each is added even when it has no value, so the block always lists every role. Only
     * X, Y and SIZE are marked required.
     */
    private DynVars createDynVars(GTMLProcessor processor) {
        DynVars dynVars = new DynVars();

        // <DynVar name="X" required="true"
        // type="numeric" assignedType="numeric" >
        // <Value/>
        // </DynVar>
        DynVar xVar = new DynVar();
        xVar.setName(EnumDynVarName.X);
        xVar.setDesc(EnumDynVarDesc.X_VAR);
        xVar.setRequired(true);
        xVar.setAssignedType(EnumDynVarType.NUMERIC);
        xVar.setType(EnumDynVarType.NUMERIC);
        // A value is attached only for a non-null id, so a missing x leaves the required X
        // variable empty.
        if (xBirdId != null) {
            DynVarValue xValue = new DynVarValue(xBirdId);
            xVar.addValue(xValue);
        }
        dynVars.addDynVar(xVar);

        // <DynVar name="Y" required="true"
        // type="numeric" assignedType="numeric" >
        // <Value/>
        // </DynVar>
        DynVar yVar = new DynVar();
        yVar.setName(EnumDynVarName.Y);
        yVar.setDesc(EnumDynVarDesc.Y_VAR);
        yVar.setRequired(true);
        yVar.setAssignedType(EnumDynVarType.NUMERIC);
        yVar.setType(EnumDynVarType.NUMERIC);
        if (yBirdId != null) {
            DynVarValue yValue = new DynVarValue(yBirdId);
            yVar.addValue(yValue);
        }
        dynVars.addDynVar(yVar);

        // <DynVar name="SIZE" required="true"
        // type="numeric" assignedType="numeric" >
        // <Value/>
        // </DynVar>
        DynVar sizeVar = new DynVar();
        sizeVar.setName(EnumDynVarName.SIZE);
        sizeVar.setDesc(EnumDynVarDesc.SIZE_VAR);
        sizeVar.setRequired(true);
        sizeVar.setAssignedType(EnumDynVarType.NUMERIC);
        sizeVar.setType(EnumDynVarType.NUMERIC);
        if (sizeBirdId != null) {
            DynVarValue sizeValue = new DynVarValue(sizeBirdId);
            sizeVar.addValue(sizeValue);
        }
        dynVars.addDynVar(sizeVar);

        // <DynVar name="GROUP" required="false"
        // type="character">
        // <Value />
        // </DynVar>
        DynVar groupVar = new DynVar();
        groupVar.setName(EnumDynVarName.GROUP);
        groupVar.setDesc(EnumDynVarDesc.SUBGROUP_VAR);
        groupVar.setRequired(false);
        groupVar.setType(EnumDynVarType.CHARACTER);
        if (groupBirdId != null) {
            DynVarValue groupValue = new DynVarValue(groupBirdId);
            groupVar.addValue(groupValue);
        }
        dynVars.addDynVar(groupVar);

        // <DynVar name="COLOR" required="false"
        // type="any" assignedType="character or numeric">
        // <Value />
        // </DynVar>
        DynVar colorVar = new DynVar();
        colorVar.setName(EnumDynVarName.COLOR);
        colorVar.setDesc(EnumDynVarDesc.COLOR_VAR);
        colorVar.setRequired(false);
        colorVar.setType(EnumDynVarType.ANY);
        // The color variable accepts any type, but its assigned type follows the processor:
        // numeric when isBubbleColorNumeric is true, otherwise character.
        EnumDynVarType colorAssignedType = (processor.isBubbleColorNumeric()) ? EnumDynVarType.NUMERIC
                : EnumDynVarType.CHARACTER;
        colorVar.setAssignedType(colorAssignedType);
        if (colorBirdId != null) {
            DynVarValue colorValue = new DynVarValue(colorBirdId);
            colorVar.addValue(colorValue);
        }
        dynVars.addDynVar(colorVar);

        // <DynVar name="COLUMN"
        // required="false" type="character" assignedType="character"
        // multipleAllowed="true" >
        // <Value />
        // </DynVar>
        DynVar columnVar = new DynVar();
        columnVar.setName(EnumDynVarName.COLUMN);
        columnVar.setDesc(EnumDynVarDesc.HORIZONTAL_SERIES_VAR);
        columnVar.setRequired(false);
        columnVar.setAssignedType(EnumDynVarType.CHARACTER);
        columnVar.setType(EnumDynVarType.CHARACTER);
        columnVar.setMultipleAllowed(true);
        // One DynVarValue is added per id, in list order; for example, column ids a and b give
        // COLUMN two values, a then b.
        if ((columnBirdIds != null) && !columnBirdIds.isEmpty()) {
            for (String columnBirdId : columnBirdIds) {
                DynVarValue columnValue = new DynVarValue(columnBirdId);
                columnVar.addValue(columnValue);
            }
        }
        dynVars.addDynVar(columnVar);

        // <DynVar name="ROW"
        // required="false" type="character" assignedType="character"
        // multipleAllowed="true" >
        // <Value />
        // </DynVar>
        DynVar rowVar = new DynVar();
        rowVar.setName(EnumDynVarName.ROW);
        rowVar.setDesc(EnumDynVarDesc.VERTICAL_SERIES_VAR);
        rowVar.setRequired(false);
        rowVar.setAssignedType(EnumDynVarType.CHARACTER);
        rowVar.setType(EnumDynVarType.CHARACTER);
        rowVar.setMultipleAllowed(true);
        if (rowBirdIds != null && !rowBirdIds.isEmpty()) {
            for (String rowBirdId : rowBirdIds) {
                DynVarValue rowValue = new DynVarValue(rowBirdId);
                rowVar.addValue(rowValue);
            }
        }
        dynVars.addDynVar(rowVar);

        // <DynVar name="TIP"
        // required="false" type="numeric" multipleAllowed="true">
        // <Value/>
        // </DynVar>

        DynVar tipVar = new DynVar();
        tipVar.setName(EnumDynVarName.TIP);
        tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
        tipVar.setRequired(false);
        tipVar.setType(EnumDynVarType.NUMERIC);
        tipVar.setMultipleAllowed(true);
        // Tip values follow the order of dataTipBirdIds as built by addIfNotNull.
        if (dataTipBirdIds != null && !dataTipBirdIds.isEmpty()) {
            for (String dataTipBirdId : dataTipBirdIds) {
                DynVarValue dataTipValue = new DynVarValue(dataTipBirdId);
                tipVar.addValue(dataTipValue);
            }
        }
        dynVars.addDynVar(tipVar);

        // <DynVar name="KEY_FRAME" multipleAllowed="false"
        // required="false" type="time">
        // <Value />
        // </DynVar>

        DynVar keyFrameVar = new DynVar();
        keyFrameVar.setName(EnumDynVarName.KEY_FRAME);
        keyFrameVar.setDesc(EnumDynVarDesc.ANIMATION);
        keyFrameVar.setRequired(false);
        keyFrameVar.setType(EnumDynVarType.TIME);
        // KEY_FRAME holds at most one value, taken from keyFrameBirdId.
        keyFrameVar.setMultipleAllowed(false);
        if (keyFrameBirdId != null) {
            DynVarValue keyFrameValue = new DynVarValue(keyFrameBirdId);
            keyFrameVar.addValue(keyFrameValue);
        }

        dynVars.addDynVar(keyFrameVar);

        // <DynVar name="HIDDEN" type="character"
        // required="false" multipleAllowed="true" />
        DynVar hiddenVar = new DynVar();
        hiddenVar.setName(EnumDynVarName.HIDDEN);
        hiddenVar.setDesc(EnumDynVarDesc.HIDDEN_VAR);
        hiddenVar.setRequired(false);
        hiddenVar.setType(EnumDynVarType.CHARACTER);
        hiddenVar.setMultipleAllowed(true);
        dynVars.addDynVar(hiddenVar);

        return dynVars;
    }

    /**
     * True only when a group id exists, no color id exists and the first multidimensional query is
     * a detail query; the query is looked up only when the ids qualify.
     */
    private boolean isColorBubblePlot(String groupBirdId, String colorBirdId, GTMLProcessor processor) {
        boolean retval = false;

        if ((groupBirdId != null) && (colorBirdId == null)) {
            retval = isMdQueryDetailTrue(processor);
        }

        return retval;
    }

    /**
     * Looks only at the first child definition of a ParentDataDefinition and at that child's first
     * multidimensional query; any other kind of data definition, a null child list, a null child
     * or a null query gives false.
     */
    private boolean isMdQueryDetailTrue(GTMLProcessor processor) {
        boolean retval = false;

        Graph graph = processor.getGraph();

        DataDefinition dataDef = graph.getDataDefinition();
        if (dataDef instanceof ParentDataDefinition) {
            ParentDataDefinition parentDataDef = (ParentDataDefinition) dataDef;
            List<DataDefinition> childDataDefList = parentDataDef.getDataDefinitionList();

            // Get the first data definition
            DataDefinition childDataDef = null;
            if (childDataDefList != null) {
                childDataDef = childDataDefList.get(0);
            }

            if (childDataDef != null) {
                MultidimensionalQuery mdQuery = childDataDef.getMultidimensionalQuery(0);
                if ((mdQuery != null) && (mdQuery.isDetail())) {
                    retval = true;
                }
            }

        }

        return retval;
    }
}
