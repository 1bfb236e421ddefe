// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.dao;

import com.ralnoro.svcs.content.framework.client.ContentException;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;
import com.ralnoro.svcs.content.lifecycle.spi.CopyResult;

/** Copies one node as the operation says. */
public interface CopyDAO {

   CopyResult copyObject(CopyNode node, CopyOperation operation) throws ContentException;
}
