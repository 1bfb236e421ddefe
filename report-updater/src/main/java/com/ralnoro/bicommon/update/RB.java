/*
 * Exposes static lookups of localized strings from a bundle named Resources, delegating every call
 * to one shared instance of this RBBase subclass.
 */
package com.ralnoro.bicommon.update;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message resource bundle class. The lookup code is in the base class, RBBase.
 */
public final class RB extends RBBase
{
   /**
    * Created at class load; all the static getters route through it.
    */
   private static RB rb = new RB();

   public RB()
   {
      super( "Resources" );
   }

   /**
    * The two key parts are joined with no separator, so the caller supplies any dot: "foo." plus
    * "bar" looks up "foo.bar".
    */
   public static String getStringResource( String classKey, String subKey )
   {
      return rb._getStringResource(classKey + subKey);
   }

   public static String getStringResource( String classKey, String subKey, Locale locale)
   {
      return rb._getStringResource(classKey + subKey, locale);
   }

   public static String getStringResource( String key )
   {
      return rb._getStringResource(key);
   }

   public static String getStringResource( String key, Locale locale )
   {
      return rb._getStringResource(key, locale);
   }
   
   public static ResourceBundle getResources() {
	  return rb._getResources();
	  
   }

}
