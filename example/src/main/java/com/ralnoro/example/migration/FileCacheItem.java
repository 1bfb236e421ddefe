/*
 * Wraps one file as a cache item that is named after the file and reads the file's bytes.
 */
package com.ralnoro.example.migration;

import com.ralnoro.report.repository.CacheItemInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One cache item kept in a file. */
public class FileCacheItem implements CacheItemInterface {

   private final File file;

   public FileCacheItem(File file) {
      this.file = file;
   }

   @Override
   public String getName() {
      return file.getName();
   }

   @Override
   public InputStream getInputStream() throws IOException {
      // Each call opens a new stream that the caller must close; a missing file throws
      // FileNotFoundException here, not at construction.
      return new FileInputStream(file);
   }
}
