// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.client;

/** Lifecycle operations a content service can support. */
public enum OperationName {
   RENAME, DELETE, COPY, MOVE
}
