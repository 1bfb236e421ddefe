/*
 * Marker DAO type for storing graph templates; it adds nothing to ReportDAO.
 */
package com.ralnoro.graph.content.server.dao;

import com.ralnoro.svcs.content.report.dao.ReportDAO;

public abstract interface GraphTemplateDao extends ReportDAO
{
}
