// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

public class RepositoryException extends Exception {

   public RepositoryException(String message) {
      super(message);
   }
}
