/*
 * Converts a geo map graph's StatGraph XML. fixupExistingDynVars reads the role ids from the
 * DynVar default values into the instance fields, drops the DynVars block, and rebuilds the geo
 * roles block from the group, tip and key frame ids. It then records the visual subtype, writes
 * the role ids as attributes on whichever map layer element is found, and makes sure an Animation
 * element carries the key frame. addNewDynVars adds nothing.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class GeoDynVarProcessor extends DynVarProcessor{
	
	/**
	 * Holds the group role id; it is reused as animationID on bubble and scatter layers and passed
	 * to fixupGeoTipAttr.
	 */
	private String groupBirdId = null;

	private String sizeBirdId = null;

	private String colorBirdId = null;

	/**
	 * Holds every GEO_TIP default value, not only the first, because getElementValues collects all
	 * matches.
	 */
	private List<String> geoTipBirdIds = null;

	private String keyFrameBirdId = null;
	
	@Override
	public void addNewDynVars(GTMLProcessor processor) {
		// no new things to add.
	}
	
	/**
	 * All five ids are read before removeBlock runs, because their values live inside the DynVars
	 * block that the removal discards.
	 */
	@Override
	public void fixupExistingDynVars(GTMLProcessor processor) {
		
		// get DynVar elements
		groupBirdId = this.fixupDynVarId(processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"+ EnumDynVarName.GROUP.toString() + "']/DefaultValues/Value"));
		sizeBirdId = this.fixupDynVarId(processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"+ EnumDynVarName.SIZE.toString() + "']/DefaultValues/Value"));
		colorBirdId = this.fixupDynVarId(processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"+ EnumDynVarName.COLOR.toString() + "']/DefaultValues/Value"));
		geoTipBirdIds = this.fixupDynVarIds(processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"+ EnumDynVarName.GEO_TIP.toString() + "']/DefaultValues/Value"));
		keyFrameBirdId	= this.fixupDynVarId(processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"+ EnumDynVarName.KEY_FRAME.toString() + "']/DefaultValues/Value"));

		// remove DynVar block
		processor.removeBlock("StatGraph/Meta/DynVars");
		// rebuild the geo roles block
		processor.rebuildGeoRolesBlock(groupBirdId, geoTipBirdIds, keyFrameBirdId);
		
		// add editor properties block.
		Map<String,String> editorPropsMap = new HashMap<String,String>();
		editorPropsMap.put("visualSubType", processor.getGeoVisualSubType());
		PQIConversionHelper.addEditorPropsToGraph(processor.getGraph(),editorPropsMap);

		processor.getGraph().setGraphSubType(processor.getGeoVisualSubType(), true);		
		String geoTagXPath = null;
		
		// The checks run in order, so a graph holding both a BubblePlot and a ScatterPlot is
		// handled as a bubble map. If no layer matches, geoTagXPath stays null and is still passed
		// at the fixupGeoTipAttr call.
		if (processor.getElement("StatGraph//BubblePlot") != null) {
			// handle bubble map settings after roles.
			// add ROLE1 flag to auxiliary attribute
			geoTagXPath = "StatGraph//BubblePlot";

			processor.createOrUpdateAttrValue(geoTagXPath, "auxiliary", "ROLE1 ROLE1");
			// For bubble map, put the role info into attributes of the element.
			if (sizeBirdId != null) {
				// size and colorResponse are written only when the matching DynVar had a value,
				// while animationID is written even when groupBirdId is null.
				processor.createOrUpdateAttrValue(geoTagXPath, "size", sizeBirdId);
			}
			if (colorBirdId != null) {
				processor.createOrUpdateAttrValue(geoTagXPath, "colorResponse", colorBirdId);
			}
			processor.createOrUpdateAttrValue(geoTagXPath, "animationID", groupBirdId);

		} else if (processor.getElement("StatGraph//MapRegionLayer") != null) {
			// handle region map. The 'iD' and 'mapName' attrs move to
			// 'identification' and 'dataSetName' attrs in MapRegionLayer element.

			geoTagXPath = "StatGraph//MapRegionLayer";
			// add ROLE1 flag to auxiliary attribute
			processor.createOrUpdateAttrValue(geoTagXPath, "auxiliary", "ROLE1 ROLE1");
			// Unlike the bubble branch, colorResponse is written here without a null check.
			processor.createOrUpdateAttrValue(geoTagXPath, "colorResponse", colorBirdId);

			// The old attribute is read before it is set to null, since reading after that call
			// would not yield the old value.
			String iDAttrVal = processor.getAttr(geoTagXPath + "/@iD");
			processor.createOrUpdateAttrValue(geoTagXPath, "identification", iDAttrVal);
			processor.createOrUpdateAttrValue(geoTagXPath, "iD", null);

			String mapNameAttrVal = processor.getAttr(geoTagXPath + "/@mapName");
			processor.createOrUpdateAttrValue(geoTagXPath, "dataSetName", mapNameAttrVal);
			processor.createOrUpdateAttrValue(geoTagXPath, "mapName", null);

		} else if (processor.getElement("StatGraph//ScatterPlot") != null) {
			// scatter plot map
			// add ROLE1 flag to auxiliary attribute
			geoTagXPath = "StatGraph//ScatterPlot";
			processor.createOrUpdateAttrValue(geoTagXPath, "auxiliary", "ROLE1 ROLE1");
			processor.createOrUpdateAttrValue(geoTagXPath, "animationID", groupBirdId);
			processor.createOrUpdateAttrValue(geoTagXPath, "groupDisplay", "OVERLAY");
		}
		
		processor.fixupGeoTipAttr(geoTagXPath, groupBirdId, sizeBirdId, colorBirdId, geoTipBirdIds, keyFrameBirdId);
		
		// Set Animation element with 'keyFrame' attribute
		Element animationElem  = processor.getElement("StatGraph/Animation");
		// The default playback attributes are set only when the element is newly created, so an
		// existing Animation keeps its own settings.
		if (animationElem==null) {
			processor.createElement("StatGraph", "Animation");
			processor.createOrUpdateAttrValue("StatGraph/Animation", "keyFramesPerSecond", "1");
			processor.createOrUpdateAttrValue("StatGraph/Animation", "playDirectionForward", "true");
			processor.createOrUpdateAttrValue("StatGraph/Animation", "repeatEnabled", "false");
		}
		// keyFrame is passed the id when KEY_FRAME had a value, and null otherwise.
		if (keyFrameBirdId!=null) {
			processor.createOrUpdateAttrValue("StatGraph/Animation", "keyFrame", keyFrameBirdId);
		} else {
			processor.createOrUpdateAttrValue("StatGraph/Animation", "keyFrame", null);
		}
		
	}
}
