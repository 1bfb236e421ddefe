/*
 * Exposes a directory as a cache whose items are the regular files directly inside it, each
 * wrapped in a FileCacheItem; subdirectories are skipped.
 */
package com.ralnoro.example.migration;

import com.ralnoro.report.repository.CacheInterface;
import com.ralnoro.report.repository.CacheItemInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One cache kept in a folder: one item a file, named like it. */
public class FileCache implements CacheInterface {

   private final File dir;

   public FileCache(File dir) {
      this.dir = dir;
   }

   @Override
   public String getName() {
      return dir.getName();
   }

   @Override
   public List<CacheItemInterface> list(String nameFilter) {
      List<CacheItemInterface> items = new ArrayList<>();
      // listFiles returns null when dir is not a readable directory, which yields an empty list
      // instead of an exception.
      File[] files = dir.listFiles(File::isFile);
      if (files != null) {
         // Sorting by path gives the same item order on every platform.
         Arrays.sort(files);
         for (File file : files) {
            // A null filter matches every file; otherwise only an exact, case-sensitive name match
            // is kept.
            if (nameFilter == null || nameFilter.equals(file.getName())) {
               items.add(new FileCacheItem(file));
            }
         }
      }
      return items;
   }
}
