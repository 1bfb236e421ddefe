package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains code that analyzes dyn var definitions for a bar chart.
 */
public class BarChartDynVarProcessor extends DynVarProcessor
{

    /**
     * These ids are filled by addNewDynVars or fixupExistingDynVars and read by createDynVars, so
     * one of those must assign them before createDynVars runs.
     */
    private String categoryBirdId = null;
    private List<String> responseBirdIds = null;
    private List<String> columnBirdIds = null;
    private List<String> rowBirdIds = null;
    private String groupBirdId = null;
    private List<String> dataTipBirdIds = null;
    private String keyFrameBirdId = null;

    /**
     * Creates new dynamic variable definitions for a template and creates
     * references to the new definitions, from the specified report or template.
     * Responsible for incorporating dynamic variable definitions into a report
     * when no other previous dynamic variable information exists in the template.
     *
     * @param  gtmlProcessor  A GTMLProcessor that manipulates the VML of the
     *                        report or template.
     */
    @Override
    public void addNewDynVars(GTMLProcessor gtmlProcessor)
    {
        // Set only when response values are found under LayoutLattice instead of LayoutDataMatrix.
        // It decides whether attributes go on every BarChartParm or on a single one, and whether
        // the LayoutDataMatrix and ResponseVars steps run.
        boolean isSeparateAxes = false;
        String path = null;
        
        
        // Category
        path = "StatGraph//BarChartParm/@category";
        categoryBirdId = gtmlProcessor.getAttr(path);

        // Response
        path = "StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/BarChartParm/ResponseVars/Value";
        responseBirdIds = gtmlProcessor.getElementValues(path);
        // The lattice path is tried only when the matrix path gives null or an empty list.
        if (responseBirdIds == null || responseBirdIds.isEmpty())
        {
            path = "StatGraph/LayoutLattice/Cell/LayoutOverlay/BarChartParm/ResponseVars/Value";
            responseBirdIds = gtmlProcessor.getElementValues(path);
            
            if (responseBirdIds != null && !responseBirdIds.isEmpty())
            {
                isSeparateAxes = true;
            }
        }

                
        // Column
        path = "StatGraph//ColumnVars/Value";
        columnBirdIds = gtmlProcessor.getElementValues(path);

        
        // Row
        path = "StatGraph//RowVars/Value";
        rowBirdIds = gtmlProcessor.getElementValues(path);

        
        // Group
        path = "StatGraph//BarChartParm/@group";
        groupBirdId = gtmlProcessor.getAttr(path);

        
        // Tip
        dataTipBirdIds = addIfNotNull(categoryBirdId, responseBirdIds, 
            columnBirdIds, rowBirdIds, groupBirdId);

        
        // Not processing hidden vars at this time

        DynVars dynVars = createDynVars();
        
        // The attribute values written below name the dynamic variables defined in this block:
        // CATEGORY, GROUP, TIP, RESPONSE and KEY_FRAME.
        gtmlProcessor.addDynVars(dynVars);

        if (!isSeparateAxes)
        {
            // Update rowVars="ROW" and columnVars="COLUMN" on LayoutDataMatrix
            path = "StatGraph//LayoutDataMatrix";
            gtmlProcessor.createOrUpdateAttrValue(path, "rowVars", "ROW");
            gtmlProcessor.createOrUpdateAttrValue(path, "columnVars", "COLUMN");
            gtmlProcessor.createOrUpdateAttrValue(path, "includeMissingClass", "true");
        }

        // With separate axes there is one BarChartParm per lattice cell, so the All variant sets
        // the attributes on each of them.
        if (isSeparateAxes)
        {
            // Update the category attribute for multiple elements
            path = "StatGraph//BarChartParm";
            gtmlProcessor.createOrUpdateAllAttrValues(path, "category", "CATEGORY");
            gtmlProcessor.createOrUpdateAllAttrValues(path, "group", "GROUP");
            gtmlProcessor.createOrUpdateAllAttrValues(path, "tip", "TIP");
        }
        else
        {
            // Single category
            path = "StatGraph//BarChartParm";
            gtmlProcessor.createOrUpdateAttrValue(path, "category", "CATEGORY");
            gtmlProcessor.createOrUpdateAttrValue(path, "group", "GROUP");
            gtmlProcessor.createOrUpdateAttrValue(path, "tip", "TIP");
        }
        
        
        if (!isSeparateAxes)
        {
            // Add responseVars="RESPONSE" to BarChartParm element
            path = "StatGraph//BarChartParm";
            gtmlProcessor.createOrUpdateAttrValue(path, "responseVars", "RESPONSE");
        }
        
        // Runs only after the responseVars attribute has been set just above. With separate axes
        // the ResponseVars blocks stay in place.
        if (!isSeparateAxes)
        {
            // Remove ResponseVars block in BarChartParm element
            path = "StatGraph//BarChartParm/ResponseVars";
            gtmlProcessor.removeBlock(path);
        }
        
        // Create animation key frame element
        gtmlProcessor.createOrUpdateAnimationBlock("KEY_FRAME");
    }

    /**
     * Update existing dynamic variable definitions for a template and creates
     * references to the updated definitions, from the specified report or
     * template. Responsible for fixing any inconsistencies in dynamic variable
     * definitions in a report or a template, including any roles that were not
     * found in any of the data controls.
     *
     * @param  gtmlProcessor  A GTMLProcessor that manipulates the VML of the
     *                        report or template.
     */
    @Override
    public void fixupExistingDynVars(GTMLProcessor gtmlProcessor)
    {
        boolean isSeparateAxes = false;
        
        // A default value on a DynVar named RESPONSE1 marks the chart as having separate axes.
        String response1BirdId = gtmlProcessor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='RESPONSE1']/DefaultValues/Value");
        if (response1BirdId != null)
            isSeparateAxes = true;

        
        // Category
        String path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.CATEGORY.toString() + "']/DefaultValues/Value";
        categoryBirdId = gtmlProcessor.getElementValue(path);
        
        
        // Response
        path = "StatGraph/Meta/DynVars/DynVar[@description='MEASURE_VAR']/DefaultValues/Value";
        // Reads every DynVar whose description is MEASURE_VAR, so several dyn vars can each
        // contribute response ids.
        responseBirdIds = gtmlProcessor.getElementValues(path);

        // Remove duplicate response ids, keeping their order
        if (responseBirdIds != null)
        {
            // LinkedHashSet keeps first occurrences in order, for example [a, b, a, c] becomes [a,
            // b, c].
            Set<String> responseIdSet = new LinkedHashSet<String>();
            responseIdSet.addAll(responseBirdIds);
            responseBirdIds = new ArrayList<String>(responseIdSet);
        }

        // The RESPONSE name is used only when no MEASURE_VAR values were found.
        if (responseBirdIds == null || responseBirdIds.isEmpty())
        {
            // Response
            path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.RESPONSE.toString() + "']/DefaultValues/Value";
            responseBirdIds = gtmlProcessor.getElementValues(path);
        }
        
        // Column
        path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.COLUMN.toString() + "']/DefaultValues/Value";
        columnBirdIds = gtmlProcessor.getElementValues(path);

        // Row
        path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.ROW.toString() + "']/DefaultValues/Value";
        rowBirdIds = gtmlProcessor.getElementValues(path);

        // Group
        path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.GROUP.toString() + "']/DefaultValues/Value";
        groupBirdId = gtmlProcessor.getElementValue(path);
        
        // Tip
        path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.TIP.toString() + "']/DefaultValues/Value";
        dataTipBirdIds = gtmlProcessor.getElementValues(path);
        
        // KeyFrame
        path = "StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.KEY_FRAME.toString() + "']/DefaultValues/Value";
        // Every read above has to happen before the DynVars block is removed just below, because
        // all of these paths point inside it.
        keyFrameBirdId = gtmlProcessor.getElementValue(path);


        // Remove the DynVars block      
        gtmlProcessor.removeBlock("StatGraph/Meta/DynVars");

        // Build dataTipBirdIds which for bar chart consists of data from 
        // category, response, column, row, group, current data tips and key frame.
        dataTipBirdIds = addIfNotNull(categoryBirdId, responseBirdIds, 
            columnBirdIds, rowBirdIds, groupBirdId, dataTipBirdIds, keyFrameBirdId);
        
        // The rebuilt block has one RESPONSE var holding all response ids, whatever response dyn
        // vars existed before.
        DynVars dynVars = createDynVars();

        // Add new DynVars block
        gtmlProcessor.addDynVars(dynVars);
        
        // Unlike addNewDynVars, the non-separate case sets no responseVars attribute and leaves
        // the ResponseVars block in place.
        if (!isSeparateAxes)
        {
            // Update rowVars="ROW" and columnVars="COLUMN" on LayoutDataMatrix
            path = "StatGraph//LayoutDataMatrix";
            gtmlProcessor.createOrUpdateAttrValue(path, "rowVars", "ROW");
            gtmlProcessor.createOrUpdateAttrValue(path, "columnVars", "COLUMN");
            gtmlProcessor.createOrUpdateAttrValue(path, "includeMissingClass", "true");
        }
        
        // With separate axes the responseVars attributes are cleared and ResponseVars blocks are
        // rebuilt from the deduplicated ids.
        if (isSeparateAxes)
        {
            // Update the category attribute for multiple elements
            path = "StatGraph//BarChartParm";
            gtmlProcessor.createOrUpdateAllAttrValues(path, "category", "CATEGORY");
            gtmlProcessor.createOrUpdateAllAttrValues(path, "group", "GROUP");
            gtmlProcessor.createOrUpdateAllAttrValues(path, "tip", "TIP");
            
            // Clear any responseVars references
            gtmlProcessor.createOrUpdateAllAttrValues(path, "responseVars", null);
        }

        if (isSeparateAxes)
        {
            // Build the responseVars blocks
            gtmlProcessor.addBarChartResponseVarsBlocks(responseBirdIds);
        }

        // Create animation key frame element
        gtmlProcessor.createOrUpdateAnimationBlock("KEY_FRAME");
    }
    
    
    /**
     * Always adds all eight vars in a fixed order: CATEGORY, RESPONSE, GROUP, COLUMN, ROW, TIP,
     * KEY_FRAME, HIDDEN. A var still gets added when it has no values. Null ids and null or empty
     * lists just add no default values.
     */
    private DynVars createDynVars()
    {
        DynVars dynVars = new DynVars();
        DynVar dv = null;
        DynVarValue dvv = null;
        
        // <DynVar name="CATEGORY" description="CATEGORY_VAR"
        //  required="true" assignedType="CHARACTER" type="CHARACTER">
        dv = new DynVar();
        dv.setName(EnumDynVarName.CATEGORY);
        dv.setDesc(EnumDynVarDesc.CATEGORY_VAR);
        dv.setRequired(true);
        dv.setAssignedType(EnumDynVarType.CHARACTER);
        dv.setType(EnumDynVarType.CHARACTER);
        if (categoryBirdId != null)
        {
            dvv = new DynVarValue(categoryBirdId);
            dv.addValue(dvv);
        }
        dynVars.addDynVar(dv);
        //  </DynVar>

        // <DynVar name="RESPONSE" description="MEASURE_VAR"
        //  required="true" assignedType="NUMERIC" type="NUMERIC"
        //  multipleAllowed="true">
        dv = new DynVar();
        dv.setName(EnumDynVarName.RESPONSE);
        dv.setDesc(EnumDynVarDesc.MEASURE_VAR);
        dv.setRequired(true);
        dv.setAssignedType(EnumDynVarType.NUMERIC);
        dv.setType(EnumDynVarType.NUMERIC);
        dv.setMultipleAllowed(true);
        if (responseBirdIds != null && !responseBirdIds.isEmpty())
        {
            for (String responseBirdId : responseBirdIds)
            {
                dvv = new DynVarValue(responseBirdId);
                dv.addValue(dvv);
            }
        }        
        dynVars.addDynVar(dv);
        //  </DynVar>
                
        // <DynVar name="GROUP" description="SUBGROUP_VAR"
        //  required="false" assignedType="CHARACTER" type="CHARACTER">
        dv = new DynVar();
        dv.setName(EnumDynVarName.GROUP);
        dv.setDesc(EnumDynVarDesc.SUBGROUP_VAR);
        dv.setRequired(false);
        dv.setAssignedType(EnumDynVarType.CHARACTER);
        dv.setType(EnumDynVarType.CHARACTER);
        if (groupBirdId != null)
        {
            dvv = new DynVarValue(groupBirdId);
            dv.addValue(dvv);
        }
        dynVars.addDynVar(dv);
        //  </DynVar>
        
        // <DynVar name="COLUMN" description="HORIZONTAL_SERIES_VAR"
        //  required="false" assignedType="CHARACTER" type="CHARACTER"
        //  multipleAllowed="true">
        dv = new DynVar();
        dv.setName(EnumDynVarName.COLUMN);
        dv.setDesc(EnumDynVarDesc.HORIZONTAL_SERIES_VAR);
        dv.setRequired(false);
        dv.setAssignedType(EnumDynVarType.CHARACTER);
        dv.setType(EnumDynVarType.CHARACTER);
        dv.setMultipleAllowed(true);
        if (columnBirdIds != null && !columnBirdIds.isEmpty())
        {
            for (String columnBirdId : columnBirdIds)
            {
                dvv = new DynVarValue(columnBirdId);
                dv.addValue(dvv);
            }
        }        
        dynVars.addDynVar(dv);
        //  </DynVar>

        // <DynVar name="ROW" description="VERTICAL_SERIES_VAR"
        //  required="false" assignedType="CHARACTER" type="CHARACTER"
        //  multipleAllowed="true">
        dv = new DynVar();
        dv.setName(EnumDynVarName.ROW);
        dv.setDesc(EnumDynVarDesc.VERTICAL_SERIES_VAR);
        dv.setRequired(false);
        dv.setAssignedType(EnumDynVarType.CHARACTER);
        dv.setType(EnumDynVarType.CHARACTER);
        dv.setMultipleAllowed(true);
        if (rowBirdIds != null && !rowBirdIds.isEmpty())
        {
            for (String rowBirdId : rowBirdIds)
            {
                dvv = new DynVarValue(rowBirdId);
                dv.addValue(dvv);
            }
        }        
        dynVars.addDynVar(dv);
        //  </DynVar>

        
        // <DynVar name="TIP" description="TIP_VAR"
        //  required="false" type="NUMERIC"
        //  multipleAllowed="true">
        dv = new DynVar();
        dv.setName(EnumDynVarName.TIP);
        dv.setDesc(EnumDynVarDesc.TIP_VAR);
        dv.setRequired(false);
        // TIP sets only type and no assignedType, as KEY_FRAME and HIDDEN do.
        dv.setType(EnumDynVarType.NUMERIC);
        dv.setMultipleAllowed(true);
        if (dataTipBirdIds != null && !dataTipBirdIds.isEmpty())
        {
            for (String dataTipBirdId : dataTipBirdIds)
            {
                dvv = new DynVarValue(dataTipBirdId);
                dv.addValue(dvv);
            }
        }                        
        dynVars.addDynVar(dv);
        //  </DynVar>
        
        
        // <DynVar name="KEY_FRAME" description="ANIMATION"
        //  required="false" type="TIME" multipleAllowed="false">
        dv = new DynVar();
        dv.setName(EnumDynVarName.KEY_FRAME);
        dv.setDesc(EnumDynVarDesc.ANIMATION);
        dv.setRequired(false);
        dv.setType(EnumDynVarType.TIME);
        dv.setMultipleAllowed(false);
        // keyFrameBirdId is assigned only in fixupExistingDynVars.
        if (keyFrameBirdId != null)
        {
            dvv = new DynVarValue(keyFrameBirdId);
            dv.addValue(dvv);
        }        
        dynVars.addDynVar(dv);
        //  </DynVar>
        
        
        // <DynVar name="HIDDEN" description="HIDDEN_VAR"
        //  required="false" type="CHARACTER" multipleAllowed="true" />        
        dv = new DynVar();
        // HIDDEN never receives default values.
        dv.setName(EnumDynVarName.HIDDEN);
        dv.setDesc(EnumDynVarDesc.HIDDEN_VAR);
        dv.setRequired(false);
        dv.setType(EnumDynVarType.CHARACTER);
        dv.setMultipleAllowed(true);
        dynVars.addDynVar(dv);

        return dynVars;
    }

}
