// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information.metadata;

/**
 * A metadata object in the repository.
 */
public interface MetadataInterface {

   /** The object's path, or null when it has none. */
   PathUrl getPathUrl();
}
