// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the message bundle classes. A subclass names its bundle in the constructor; the bundle is
 * looked up in the subclass's own package with the subclass's class loader, by locale, so that
 * {@code com.x.RB} with {@code super("Resources")} reads {@code com/x/Resources[_locale].properties}.
 */
public class RBBase {

   private final String baseName;

   protected RBBase(String bundleName) {
      String pkg = getClass().getPackageName();
      this.baseName = pkg.isEmpty() ? bundleName : pkg + "." + bundleName;
   }

   /** The bundle for the default locale. */
   protected ResourceBundle _getResources() {
      return _getResources(null);
   }

   /** The bundle for the locale; null means the default locale. */
   protected ResourceBundle _getResources(Locale locale) {
      Locale l = locale != null ? locale : Locale.getDefault();
      return ResourceBundle.getBundle(baseName, l, getClass().getClassLoader());
   }

   /** The text for the key in the default locale; throws MissingResourceException for an unknown key. */
   protected String _getStringResource(String key) {
      return _getStringResource(key, null);
   }

   /** The text for the key in the locale (null: default locale); throws MissingResourceException for an unknown key. */
   protected String _getStringResource(String key, Locale locale) {
      return _getResources(locale).getString(key);
   }
}
