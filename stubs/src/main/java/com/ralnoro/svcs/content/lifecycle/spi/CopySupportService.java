// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.spi;

import com.ralnoro.svcs.content.framework.client.ContentException;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;

/** What the content server asks a service for node copies. */
public interface CopySupportService {

   boolean isCopyAllowed(CopyNode node, CopyOperation operation) throws ContentException;

   CopyResult copyObject(CopyNode node, CopyOperation operation) throws ContentException;
}
