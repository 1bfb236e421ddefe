package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.List;
import java.util.Map;

/**
 * Table BIRD id extractor for forecast graphs; it extracts no ids and always returns <code>null</code>.
 */
public class ForecastTableBirdIdExtractor extends TableBirdIdExtractor {

	public ForecastTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
		super(parentDataDef, graph);
	}

	/**
	 * Returns null, not an empty map, so callers must check for null before reading entries.
	 */
	@Override
	public Map<String, List<String>> extractTableBirdIds() {
		return null;
	}

}
