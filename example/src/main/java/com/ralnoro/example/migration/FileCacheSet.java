/*
 * Lists the subdirectories of a folder as FileCache objects, sorted by path and optionally
 * narrowed to one exact name; plain files in the folder are ignored.
 */
package com.ralnoro.example.migration;

import com.ralnoro.report.repository.CacheInterface;
import com.ralnoro.report.repository.CacheSetInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The caches of a folder entry: one cache a subfolder, named like it. */
public class FileCacheSet implements CacheSetInterface {

   private final File folder;

   public FileCacheSet(File folder) {
      this.folder = folder;
   }

   @Override
   public List<CacheInterface> list(String nameFilter) {
      List<CacheInterface> caches = new ArrayList<>();
      // A null result, when the folder is missing or unreadable, becomes an empty list.
      File[] dirs = folder.listFiles(File::isDirectory);
      if (dirs != null) {
         Arrays.sort(dirs);
         for (File dir : dirs) {
            if (nameFilter == null || nameFilter.equals(dir.getName())) {
               caches.add(new FileCache(dir));
            }
         }
      }
      return caches;
   }
}
