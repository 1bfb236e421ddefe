// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An application release and the BIRD namespace version its reports are written in, e.g. release
 * "8.2" with bird-4.1.0. Two instances are equal when their releases are equal (bird-4.1.0 and
 * bird-4.1.4 are both 8.2). toString() gives the release.
 */
public final class ApplicationReleaseVersion {

   /** Namespace of report XML up to the version, e.g. NAMESPACE_PREFIX + "4.1.0". */
   public static final String NAMESPACE_PREFIX = "http://www.ralnoro.com/sasreportmodel/bird-";

   private static final Pattern BIRD_NAMESPACE = Pattern.compile(Pattern.quote(NAMESPACE_PREFIX) + "(\\d+\\.\\d+\\.\\d+)");

   private static final List<ApplicationReleaseVersion> RELEASES = new ArrayList<>();

   public static final ApplicationReleaseVersion V51 = add("5.1", "2.0.0");
   public static final ApplicationReleaseVersion V52 = add("5.2", "2.1.0");
   public static final ApplicationReleaseVersion V61 = add("6.1", "2.2.0");
   public static final ApplicationReleaseVersion V62 = add("6.2", "2.3.0");
   public static final ApplicationReleaseVersion V63 = add("6.3", "2.4.0");
   public static final ApplicationReleaseVersion V64 = add("6.4", "3.0.0");
   public static final ApplicationReleaseVersion V71 = add("7.1", "3.1.0");
   public static final ApplicationReleaseVersion V72 = add("7.2", "3.2.0");
   public static final ApplicationReleaseVersion V73 = add("7.3", "3.2.3");
   public static final ApplicationReleaseVersion V74 = add("7.4", "3.2.6");
   public static final ApplicationReleaseVersion V75 = add("7.5", "3.4.1");
   public static final ApplicationReleaseVersion V82 = add("8.2", "4.1.0");
   private static final ApplicationReleaseVersion V82_4_1_4 = add("8.2", "4.1.4");

   /** A BIRD namespace whose version is not in the table. */
   public static final ApplicationReleaseVersion INVALID = new ApplicationReleaseVersion("INVALID", null);

   private final String release;
   private final String birdVersion;

   private ApplicationReleaseVersion(String release, String birdVersion) {
      this.release = release;
      this.birdVersion = birdVersion;
   }

   private static ApplicationReleaseVersion add(String release, String birdVersion) {
      ApplicationReleaseVersion version = new ApplicationReleaseVersion(release, birdVersion);
      RELEASES.add(version);
      return version;
   }

   /**
    * The release for a report namespace ("http://www.ralnoro.com/sasreportmodel/bird-X.Y.Z"):
    * null when the namespace is not a BIRD one, INVALID when its version is not in the table.
    */
   public static ApplicationReleaseVersion lookupRelease(String namespace) {
      if (namespace == null) {
         return null;
      }
      Matcher matcher = BIRD_NAMESPACE.matcher(namespace.trim());
      if (!matcher.matches()) {
         return null;
      }
      for (ApplicationReleaseVersion version : RELEASES) {
         if (version.birdVersion.equals(matcher.group(1))) {
            return version;
         }
      }
      return INVALID;
   }

   /** The report namespace of this release; null for INVALID. */
   public String getNamespace() {
      return birdVersion == null ? null : NAMESPACE_PREFIX + birdVersion;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof ApplicationReleaseVersion && ((ApplicationReleaseVersion) other).release.equals(release);
   }

   @Override
   public int hashCode() {
      return release.hashCode();
   }

   @Override
   public String toString() {
      return release;
   }
}
