// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.util;

import java.text.ParseException;

/**
 * A release version of the form major.minor, e.g. 7.1 or 8.2. Immutable; equal when both parts match.
 */
public class UsageVersion {

   private final int major;
   private final int minor;

   public UsageVersion(int major, int minor) {
      if (major < 0 || minor < 0) {
         throw new IllegalArgumentException("negative version part: " + major + "." + minor);
      }
      this.major = major;
      this.minor = minor;
   }

   /**
    * Parses "major.minor" (digits only on both sides, surrounding blanks ignored).
    *
    * @throws ParseException for null or any other form; the offset points at the first bad character
    */
   public static UsageVersion parseVersion(String version) throws ParseException {
      if (version == null) {
         throw new ParseException("version is null", 0);
      }
      String s = version.trim();
      int dot = s.indexOf('.');
      if (dot < 0) {
         throw new ParseException("version has no '.': \"" + version + "\"", s.length());
      }
      int major = parsePart(version, s, 0, dot);
      int minor = parsePart(version, s, dot + 1, s.length());
      return new UsageVersion(major, minor);
   }

   private static int parsePart(String original, String s, int from, int to) throws ParseException {
      if (from >= to) {
         throw new ParseException("missing version number in \"" + original + "\"", from);
      }
      for (int i = from; i < to; i++) {
         char c = s.charAt(i);
         if (c < '0' || c > '9') {
            throw new ParseException("bad character in version \"" + original + "\"", i);
         }
      }
      try {
         return Integer.parseInt(s.substring(from, to));
      } catch (NumberFormatException e) {
         throw new ParseException("version number too large in \"" + original + "\"", from);
      }
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof UsageVersion)) {
         return false;
      }
      UsageVersion other = (UsageVersion) o;
      return major == other.major && minor == other.minor;
   }

   @Override
   public int hashCode() {
      return 31 * major + minor;
   }

   @Override
   public String toString() {
      return major + "." + minor;
   }
}
