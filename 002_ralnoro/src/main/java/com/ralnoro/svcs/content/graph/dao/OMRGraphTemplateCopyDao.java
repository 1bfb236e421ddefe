package com.ralnoro.svcs.content.graph.dao;

import com.ralnoro.graph.content.server.dao.GraphTemplateCopyDao;
import com.ralnoro.svcs.content.report.dao.omr.ReportCopyDAO;

import org.springframework.stereotype.Repository;

@Repository( "omrGraphTemplateCopyDao" )
public class OMRGraphTemplateCopyDao extends ReportCopyDAO implements
		GraphTemplateCopyDao {

	@Override
	protected boolean isValidObjectType( final long objectType ) {
		// Only type 3599 is accepted, the same type OMRGraphTemplateDao passes to its superclass.
		return 3599 == objectType;
	}
}
