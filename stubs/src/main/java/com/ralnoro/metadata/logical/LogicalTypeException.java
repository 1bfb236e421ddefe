// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.logical;

public class LogicalTypeException extends Exception {

   public LogicalTypeException(String message) {
      super(message);
   }
}
