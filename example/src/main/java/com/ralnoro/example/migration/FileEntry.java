package com.ralnoro.example.migration;

import com.ralnoro.report.repository.CacheSetInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A repository entry kept in a folder: its caches are the subfolders of the folder (one cache a
 * subfolder, one item a file, e.g. {@code vae-context/ddQuery1}), and the new content is written to
 * {@code output}.
 */
public class FileEntry implements EntryInterface, MetadataInterface {

   private final File folder;
   private final File output;

   public FileEntry(File folder, File output) {
      this.folder = folder;
      this.output = output;
   }

   /** The folder's path, so the entry's name is the folder's name. */
   @Override
   public PathUrl getLocationUrl() {
      return new PathUrl(folder.getAbsoluteFile().toPath().normalize().toString().replace(File.separatorChar, '/'));
   }

   @Override
   public Object getMetadataObject() {
      return this;
   }

   @Override
   public PathUrl getPathUrl() {
      return getLocationUrl();
   }

   @Override
   public CacheSetInterface getCacheSetInterface() {
      return new FileCacheSet(folder);
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      return getOutputStream(false);
   }

   @Override
   public OutputStream getOutputStream(boolean append) throws IOException {
      return new FileOutputStream(output, append);
   }
}
