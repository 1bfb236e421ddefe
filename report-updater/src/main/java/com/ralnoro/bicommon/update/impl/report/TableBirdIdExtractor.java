package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.List;
import java.util.Map;

//This is just an abstract base class for a set of specific visual table bird id extractors.
//The concrete implementations will simply implement the abstract method below, in order to 
//obtain the list of visual table bird ids to create for a given parent dd.
public abstract class TableBirdIdExtractor {

	/**
	 * Set once by the constructor for use by subclasses.
	 */
	protected ParentDataDefinition parentDataDef;
	protected Graph graph;

	public TableBirdIdExtractor(ParentDataDefinition parentDataDef,
			Graph graph) {
		this.parentDataDef = parentDataDef;
		this.graph = graph;
	}

	/**
	 * Keys become result definition names and values become column variable names of the created
	 * tables. Returning null creates no tables.
	 */
	public abstract Map<String, List<String>> extractTableBirdIds();

}
