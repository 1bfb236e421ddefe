// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

public class ReportDeepCopyException extends Exception {

   public ReportDeepCopyException(String message) {
      super(message);
   }
}
