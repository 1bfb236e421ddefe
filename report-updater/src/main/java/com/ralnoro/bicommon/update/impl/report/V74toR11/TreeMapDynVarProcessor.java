/*
 * Rebuilds the dynamic-variable block of a tree map graph definition so that its tile, size, color
 * and tip roles refer to named variables instead of direct bindings. Either entry point first
 * captures bird ids into the instance fields. addNewDynVars reads them from the TreeMap's own
 * attributes and its TileBy element, and fixupExistingDynVars reads them from the default values
 * of an existing DynVars block. Both then share one finishing step that builds the new variables
 * from those fields, adds them, and rewrites the TreeMap attributes to point at them. The fields
 * must be filled before that step, because it removes or overwrites the XML they are read from.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.List;

/**
 * This class is used during the processing of bird updates for the V74 to R11 update.
 *
 */
public class TreeMapDynVarProcessor extends DynVarProcessor {
	/**
	 * These bird ids are captured by the entry points and consumed by createDynVars. A null field
	 * means the role had no binding, so its variable is created without a value.
	 */
	private String tileBirdId = null;
	private String sizeBirdId = null;
	private String colorBirdId = null;
	/**
	 * Only fixupExistingDynVars assigns this field; addNewDynVars leaves it as it is.
	 */
	private List<String> tipBirdIds = null;
	
	@Override
	public void addNewDynVars(GTMLProcessor processor) {
		//--------------------------------------------------------------------------------------------
		// Look at all the explicit bindings and add them to our previous... EnumDynVarName.variables.
		//--------------------------------------------------------------------------------------------
		tileBirdId = processor.getElementValue("StatGraph//TileBy/Value");
		// These attributes are read before finishBuildingDynVars, which overwrites them with the
		// variable names.
		sizeBirdId = processor.getAttr("StatGraph//TreeMap/@size");
		colorBirdId = processor.getAttr("StatGraph//TreeMap/@colorResponse");
		
		finishBuildingDynVars(processor);
	}

	@Override
	public void fixupExistingDynVars(GTMLProcessor processor) {
		tileBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.TILE.toString() + "']/DefaultValues/Value");
		sizeBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.SIZE.toString() + "']/DefaultValues/Value");
		colorBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.COLOR.toString() + "']/DefaultValues/Value");
		// A tip variable may hold several default values, so all of them are collected.
		tipBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.TIP.toString() + "']/DefaultValues/Value");
		
		// The old block is removed only after every default value has been read from it. The
		// rebuilt variables are added in its place afterwards.
		processor.removeBlock("StatGraph/Meta/DynVars");
		
		finishBuildingDynVars(processor);
	}
	
	private void finishBuildingDynVars(GTMLProcessor processor) {
		//--------------------------------------------------------------------------------------------
		// Now all the xml is whacked and we need to create new EnumDynVarName.variables corresponding
		// to the "active".
		//--------------------------------------------------------------------------------------------
		DynVars dynVars = createDynVars();
		
		processor.addDynVars(dynVars);
		// After the new variables are added, each TreeMap role attribute is set to the name of the
		// matching variable. The TileBy child is dropped last, because its value was already
		// captured into tileBirdId.
		processor.createOrUpdateAttrValue("StatGraph//TreeMap", "tileBy", "TILE");
		processor.createOrUpdateAttrValue("StatGraph//TreeMap", "size", "SIZE");
		processor.createOrUpdateAttrValue("StatGraph//TreeMap", "colorResponse", "COLOR");
		processor.createOrUpdateAttrValue("StatGraph//TreeMap", "tip", "TIP");
		processor.createOrUpdateAttrValue("StatGraph//TreeMap", "tipListPolicy", "APPEND");
		
		processor.removeBlock("StatGraph//TreeMap/TileBy");
	}
	
	/**
	 * Builds five variables in a fixed order. TILE and SIZE are required, while COLOR, TIP and
	 * HIDDEN are optional. HIDDEN allows multiple values but never receives one here.
	 */
	private DynVars createDynVars() {
		DynVars dynVars = new DynVars();
		
		//--------------------------------------------------------
		// TILE BY...
		//--------------------------------------------------------
		DynVar tileVar = new DynVar();
	    tileVar.setName(EnumDynVarName.TILE);
	    tileVar.setDesc(EnumDynVarDesc.TILE_VAR);
	    tileVar.setRequired(true);
	    tileVar.setAssignedType(EnumDynVarType.CHARACTER);
	    tileVar.setType(EnumDynVarType.CHARACTER);
	    
	    if (tileBirdId != null) {
	    	DynVarValue tileValue = new DynVarValue(tileBirdId);
	    	tileVar.addValue(tileValue);
	    }
	    
	    dynVars.addDynVar(tileVar);
	    
	    //--------------------------------------------------------
	    // SIZE
		//--------------------------------------------------------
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
	    
	    //--------------------------------------------------------
	    // COLOR
		//--------------------------------------------------------
	    DynVar colorVar = new DynVar();
	    colorVar.setName(EnumDynVarName.COLOR);
	    colorVar.setDesc(EnumDynVarDesc.COLOR_VAR);
	    colorVar.setRequired(false);
	    colorVar.setAssignedType(EnumDynVarType.NUMERIC);
	    colorVar.setType(EnumDynVarType.NUMERIC);
	    
	    if (colorBirdId != null) {
	    	DynVarValue colorValue = new DynVarValue(colorBirdId);
	    	colorVar.addValue(colorValue);
	    }
	    
	    dynVars.addDynVar(colorVar);
	    
	    //--------------------------------------------------------
	    // TIP - Can be any kind of type but for now....
		//--------------------------------------------------------
	    DynVar tipVar = new DynVar();
	    tipVar.setName(EnumDynVarName.TIP);
	    tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
	    tipVar.setRequired(false);
	    tipVar.setType(EnumDynVarType.ANY);
	    tipVar.setMultipleAllowed(true);
	    
	    // The tip variable gathers the tile, size and color ids first and then every captured tip
	    // id, in that order. For example, tile "t1", size "s1", no color and tips ["x"] give the
	    // values t1, s1, x.
	    if (tileBirdId != null) {
	    	DynVarValue tileValue = new DynVarValue(tileBirdId);
	    	tipVar.addValue(tileValue);
	    }
	    
	    if (sizeBirdId != null) {
	    	DynVarValue sizeValue = new DynVarValue(sizeBirdId);
	    	tipVar.addValue(sizeValue);
	    }
	    
	    if (colorBirdId != null) {
	    	DynVarValue colorValue = new DynVarValue(colorBirdId);
	    	tipVar.addValue(colorValue);
	    }
	    
	    if ((tipBirdIds != null) && !tipBirdIds.isEmpty()) {
	    	for (String tipBirdId : tipBirdIds) {
	    		DynVarValue tipValue = new DynVarValue(tipBirdId);
	    		tipVar.addValue(tipValue);
	    	}
	    }
	    
	    dynVars.addDynVar(tipVar);
	    
	    //--------------------------------------------------------
	    // HIDDEN
		//--------------------------------------------------------
	    DynVar hiddenVar = new DynVar();
	    hiddenVar.setName(EnumDynVarName.HIDDEN);
	    hiddenVar.setDesc(EnumDynVarDesc.HIDDEN_VAR);
	    hiddenVar.setRequired(false);
	    hiddenVar.setType(EnumDynVarType.CHARACTER);
	    hiddenVar.setMultipleAllowed(true);
	    
	    dynVars.addDynVar(hiddenVar);
	    
	    return dynVars;
	}
}
