/*
 * Marker DAO type for copying graph templates; it adds nothing to CopyDAO.
 */
package com.ralnoro.graph.content.server.dao;

import com.ralnoro.svcs.content.lifecycle.dao.CopyDAO;

public abstract interface GraphTemplateCopyDao extends CopyDAO
{
}
