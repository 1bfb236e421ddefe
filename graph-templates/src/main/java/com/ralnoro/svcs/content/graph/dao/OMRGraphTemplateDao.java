/*
 * Registers a Spring repository named omrGraphTemplateDao that adapts SmartObjectReportDAO to
 * graph templates. The constructor passes the GraphTemplate class, its type constant and its type
 * name to the superclass. The three overrides then return that same type, name and a new
 * GraphTemplate, so the values the superclass receives and asks for agree.
 */
package com.ralnoro.svcs.content.graph.dao;

import com.ralnoro.graph.content.client.GraphTemplate;
import com.ralnoro.graph.content.server.Constants;
import com.ralnoro.graph.content.server.dao.GraphTemplateDao;
import com.ralnoro.svcs.content.report.client.Report;
import com.ralnoro.svcs.content.report.dao.omr.SmartObjectReportDAO;

import org.springframework.stereotype.Repository;

@Repository( "omrGraphTemplateDao" )
public class OMRGraphTemplateDao extends SmartObjectReportDAO implements
		GraphTemplateDao {

	public OMRGraphTemplateDao() {
		// Keep "GraphTemplate" equal to getObjectTypeName.
		super( GraphTemplate.class, Constants.TYPE_GRAPHTEMPLATE, "GraphTemplate", null, "Transformation", null );
	}

	@Override
	protected Report createReport() {
		// Must be a GraphTemplate, matching the class given to super.
		return new GraphTemplate();
	}

	/**
	 * Returns the same constant given to super and accepted by OMRGraphTemplateCopyDao; changing
	 * only one of these makes them disagree.
	 */
	@Override
	protected long getObjectType() {
		return Constants.TYPE_GRAPHTEMPLATE;
	}

	@Override
	protected String getObjectTypeName() {
		return "GraphTemplate";
	}
}
