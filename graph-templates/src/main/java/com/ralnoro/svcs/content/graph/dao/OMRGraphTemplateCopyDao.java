/*
 * Registers a Spring repository named omrGraphTemplateCopyDao that inherits copy handling from
 * ReportCopyDAO and overrides its object type check so that it returns true for
 * Constants.TYPE_GRAPHTEMPLATE alone and false for any other type.
 */
package com.ralnoro.svcs.content.graph.dao;

import com.ralnoro.graph.content.server.Constants;
import com.ralnoro.graph.content.server.dao.GraphTemplateCopyDao;
import com.ralnoro.svcs.content.report.dao.omr.ReportCopyDAO;

import org.springframework.stereotype.Repository;

@Repository( "omrGraphTemplateCopyDao" )
public class OMRGraphTemplateCopyDao extends ReportCopyDAO implements
		GraphTemplateCopyDao {

	@Override
	protected boolean isValidObjectType( final long objectType ) {
		// Only the type that OMRGraphTemplateDao passes to its superclass is accepted.
		return Constants.TYPE_GRAPHTEMPLATE == objectType;
	}
}
