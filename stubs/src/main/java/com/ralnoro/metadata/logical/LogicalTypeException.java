// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.logical;

public class LogicalTypeException extends Exception {

   private static final long serialVersionUID = 1L;

   public LogicalTypeException(String message) {
      super(message);
   }
}
