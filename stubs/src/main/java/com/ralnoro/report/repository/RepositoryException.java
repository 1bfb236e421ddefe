// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

public class RepositoryException extends Exception {

   private static final long serialVersionUID = 1L;

   public RepositoryException(String message) {
      super(message);
   }

   public RepositoryException(String message, Throwable cause) {
      super(message, cause);
   }
}
