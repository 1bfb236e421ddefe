// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

/** An entry of the report repository: a named, typed and versioned object in a folder. */
public interface GeneralEntryInterface {

   String getName();

   /** Full path: the folder's path and the name. */
   String getPath();

   /** Public type name, e.g. "GraphTemplate". */
   String getType();

   /** Version of the entry's format. */
   int getVersion();
}
