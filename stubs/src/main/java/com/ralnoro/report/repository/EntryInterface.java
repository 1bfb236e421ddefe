// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import com.ralnoro.services.information.metadata.PathUrl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One repository entry (a report) as a migration or promotion host hands it in: where it lives, its
 * metadata, its caches, and a stream to write its new content to.
 */
public interface EntryInterface {

   /** The entry's location, or null when it has none. */
   PathUrl getLocationUrl();

   /** The entry's metadata object (a {@link com.ralnoro.services.information.metadata.MetadataInterface}). */
   Object getMetadataObject();

   /** The caches stored with the entry. */
   CacheSetInterface getCacheSetInterface() throws IOException;

   /** A stream that replaces the entry's content; same as {@code getOutputStream(false)}. */
   OutputStream getOutputStream() throws IOException;

   /**
    * A stream for the entry's content.
    *
    * @param append true to add to the present content, false to replace it
    */
   OutputStream getOutputStream(boolean append) throws IOException;
}
