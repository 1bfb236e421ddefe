// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information.metadata;

import java.util.Objects;

/**
 * A repository path such as {@code /Shared Data/Reports/Sales}: folders separated by '/', the last
 * segment being the object's name.
 */
public class PathUrl {

   private final String path;

   public PathUrl(String path) {
      this.path = Objects.requireNonNull(path, "path");
   }

   /** The last segment of the path (trailing '/' ignored). */
   public String getName() {
      String p = path;
      while (p.length() > 1 && p.endsWith("/")) {
         p = p.substring(0, p.length() - 1);
      }
      int slash = p.lastIndexOf('/');
      return slash < 0 ? p : p.substring(slash + 1);
   }

   /** The whole path. */
   @Override
   public String toString() {
      return path;
   }
}
