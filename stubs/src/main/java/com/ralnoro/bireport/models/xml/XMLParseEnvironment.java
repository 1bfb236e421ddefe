// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.xml;

import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;

/**
 * Settings for one read or write by {@link XML}: the release wanted (desired; a written report gets
 * that release's namespace) and whether the namespace check on reading a report is skipped. The
 * phase and the release the document is in (initial) are taken and not needed: reading finds the
 * release in the document's namespace.
 */
public class XMLParseEnvironment {

   public enum Phase {
      /** Reading or writing a whole report or element as stored. */
      initialLoad
   }

   private ApplicationReleaseVersion desiredVersion;
   private boolean suppressVersionCheck;

   public XMLParseEnvironment(Phase phase) {
   }

   public void setInitialVersion(ApplicationReleaseVersion initialVersion) {
   }

   public ApplicationReleaseVersion getDesiredVersion() {
      return desiredVersion;
   }

   public void setDesiredVersion(ApplicationReleaseVersion desiredVersion) {
      this.desiredVersion = desiredVersion;
   }

   public boolean isSuppressVersionCheck() {
      return suppressVersionCheck;
   }

   public void setSuppressVersionCheck(boolean suppressVersionCheck) {
      this.suppressVersionCheck = suppressVersionCheck;
   }
}
