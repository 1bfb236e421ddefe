// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.promotion;

/**
 * The user-facing log of a migration or promotion run.
 */
public interface Log {

   void error(String message);

   void error(String message, Throwable cause);
}
