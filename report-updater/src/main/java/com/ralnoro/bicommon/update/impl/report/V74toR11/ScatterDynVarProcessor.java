/*
 * Rewrites scatter plot graph markup so it refers to bird ids in place of dynamic variables.
 * fixupExistingDynVars looks up the X, Y, GROUP, COLUMN and ROW ids through the inherited
 * DynVarProcessor helpers and stores them in the fields. It then drops the Meta/DynVars block and
 * collects Role ids not already known as extra tip ids. Next it sets x, y, group, tip and
 * auxiliary attributes and roles on each ScatterPlot element. Last, it updates the vars blocks.
 * addNewDynVars adds nothing.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Process dynamic variables in scatter plot related reports.
 */
public class ScatterDynVarProcessor extends DynVarProcessor {

    private static final ReportLogger log = new ReportLogger(ScatterDynVarProcessor.class.getName());

    private List<String> xBirdIds = null;
    private List<String> yBirdIds = null;
    private String groupBirdId = null;
    private List<String> columnBirdIds = null;
    private List<String> rowBirdIds = null;
    private List<String> extraTipBirdIds = null;

    @Override
    public void addNewDynVars(GTMLProcessor tagger) {

        // No dynamic variables to process.
        return;
    }
    
    
    @Override
    public void fixupExistingDynVars(GTMLProcessor tagger) {
        
        // X and Y use the sequenced lookup, which gives one id per ScatterPlot; GROUP resolves to
        // a single id, while COLUMN and ROW each resolve to a list.
        xBirdIds = fixupDynVarIds(findSequencedDynVarBirdIds(EnumDynVarName.X.toString(), tagger));
        yBirdIds = fixupDynVarIds(findSequencedDynVarBirdIds(EnumDynVarName.Y.toString(), tagger));
        groupBirdId = fixupDynVarId(findDynVarBirdId(EnumDynVarName.GROUP.toString(), tagger));
        columnBirdIds = fixupDynVarIds(findDynVarBirdIds(EnumDynVarName.COLUMN.toString(), tagger));
        rowBirdIds = fixupDynVarIds(findDynVarBirdIds(EnumDynVarName.ROW.toString(), tagger));

        // The combined list is built in the order x, y, group, column, row. It is passed to
        // updateRoles for every ScatterPlot and used to tell which Role ids are new.
        List<String> allBirdIds = new ArrayList<String>();
        
        if (null != xBirdIds) {
            allBirdIds.addAll(xBirdIds);
        }
        
        if (null != yBirdIds) {
            allBirdIds.addAll(yBirdIds);
        }
        
        if (null != groupBirdId) {
            allBirdIds.add(groupBirdId);
        }

        if (null != columnBirdIds) {
            allBirdIds.addAll(columnBirdIds);
        }

        if (null != rowBirdIds) {
            allBirdIds.addAll(rowBirdIds);
        }
        
        // Remove Meta/DynVars, not needed after the DynVars have been processed.
        tagger.removeBlock("StatGraph/Meta/DynVars");

        // Find any reference ids from the Role tags which are not already
        // in one of the dynvar bird lists
        extraTipBirdIds = new ArrayList<String>();
        Element roles = tagger.getElement("StatGraph//Roles");
        if (null != roles) {
            List<Element> roleList = tagger.getElements("/Role", roles);
            for (Element role : roleList) {
                String roleBirdId = role.getTextContent();
                // Adding the id to allBirdIds as well means a Role text that appears twice is
                // recorded as an extra tip id only once.
                if (!allBirdIds.contains(roleBirdId)) {
                    extraTipBirdIds.add(roleBirdId);
                    allBirdIds.add(roleBirdId);
                }
            }
        }

        // Update ScatterPlot elements
        List<Element> scatterList = tagger.getElements("StatGraph//ScatterPlot");

        // Either there are no X ids, or there is exactly one per ScatterPlot, so xBirdIds.get(i)
        // stays in range. For example, two ScatterPlot tags with three X ids take the error
        // branch.
        if (xBirdIds.isEmpty() || (scatterList.size() == xBirdIds.size())) {
            for (int i=0 ; i < scatterList.size() ; i++) {
                String tipAttrVal = "";
                String auxiliaryAttrVal = "";
                // Role numbering restarts at 1 for each ScatterPlot. Example: x, y, no group, one
                // column id and one extra role give tip "x y Role3 Role4" and auxiliary "Role1
                // Role2 Role3 Role4".
                int nextTip = 1;
    
                Element scatter = scatterList.get(i);
                if ((null != xBirdIds) && !xBirdIds.isEmpty() ) {
                    scatter.setAttribute("x", xBirdIds.get(i));
                    tipAttrVal += "x";
                    auxiliaryAttrVal += "Role" + nextTip++;
                }
                else {
                    scatter.removeAttribute("x");
                }

                if ((null != yBirdIds) && !yBirdIds.isEmpty() ) {
                    scatter.setAttribute("y", yBirdIds.get(i));
                    tipAttrVal += " y";
                    auxiliaryAttrVal += " Role" + nextTip++;
                }
                else {
                    scatter.removeAttribute("y");
                }

                if (null != groupBirdId) {
                    scatter.setAttribute("group", groupBirdId);
                    tipAttrVal += " group";
                    auxiliaryAttrVal += " Role" + nextTip++;
                }
                else {
                    scatter.removeAttribute("group");
                }
    
                // Column, row and extra ids each add a numbered Role to both tip and auxiliary.
                // Only their count matters here; the id values are not read.
                if ((null != columnBirdIds) && !columnBirdIds.isEmpty() ) {
                    for(String columnBirdId: columnBirdIds) {
                            tipAttrVal += " Role" + nextTip;
                            auxiliaryAttrVal += " Role" + nextTip++;
                    }
                }
                if ((null != rowBirdIds) && !rowBirdIds.isEmpty() ) {
                    for(String rowBirdId: rowBirdIds) {
                            tipAttrVal += " Role" + nextTip;
                            auxiliaryAttrVal += " Role" + nextTip++;
                    }
                }
                for(String extraTipBirdId: extraTipBirdIds) {
                        tipAttrVal += " Role" + nextTip;
                        auxiliaryAttrVal += " Role" + nextTip++;
                }
                
                // Any Tip/Auxiliary attributes
                if (!tipAttrVal.isEmpty()) {
                    tagger.setAttribute(scatter, "tip", tipAttrVal);
                }
                else {
                    scatter.removeAttribute("tip");
                }
                
                if (!auxiliaryAttrVal.isEmpty()) {
                    tagger.setAttribute(scatter, "auxiliary", auxiliaryAttrVal);
                }

                // Every ScatterPlot receives the same full id list, including the extra Role ids.
                tagger.updateRoles(scatter, allBirdIds);
            }
        }
        else {
            String msg = "Number of ScatterPlot tags and X axis bird ids do not match";
            log.debug(MessageHolder.getLogPrefix() + msg);
            // On a mismatch no ScatterPlot element is changed, but the DynVars block has already
            // been removed and the vars blocks are still updated below.
            MessageHolder.error(null, msg, tagger.getGraph());
        }

        // Uses the column and row id lists resolved at the start; either may be null if the lookup
        // returned nothing.
        tagger.updateVarsBlocks(this.columnBirdIds, this.rowBirdIds);
    }
}
