package com.ralnoro.bicommon.update.impl.report.V74toR11;

/**
 * This class is used during the processing of bird updates for the V74 to R11 update.
 *
 */
public class VADDataTipsDynVarProcessor extends DynVarProcessor {
	private String graphType;
	
	/**
	 * The graph type decides which dyn var roles are collected into data tips.
	 */
	public VADDataTipsDynVarProcessor(String graphType) {
		this.graphType = graphType;
	}
	
	@Override
	public void addNewDynVars(GTMLProcessor processor) {
		//--------------------------------------------------------------------------------------------
		// Nothing we can do without bindings!!!
		//--------------------------------------------------------------------------------------------
	}

	@Override
	public void fixupExistingDynVars(GTMLProcessor processor) {
		//--------------------------------------------------------------------------------------------
		// Use the graph type to guess what dynamicVariables the user intended to use.
		//--------------------------------------------------------------------------------------------
		switch (graphType) {
		case "pie":
			updateDataTipDynVars(processor, "CATEGORY", "RESPONSE", "GROUP", "COLUMN", "ROW");
			break;
		case "timeSeries":
			updateDataTipDynVars(processor, "TIME", "RESPONSE", "GROUP");
			break;
		case "dualAxisBar":
		case "dualAxisLine":
		case "dualAxisBarLine":	
			updateDataTipDynVars(processor, "CATEGORY", "RESPONSE", "RESPONSE2", "GROUP", "COLUMN", "ROW");
			break;
		case "dualAxisTimeSeries":
			updateDataTipDynVars(processor, "TIME", "RESPONSE", "RESPONSE2");
			break;
		}
	}
}
