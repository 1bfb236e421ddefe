// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.logical;

/** A logical metadata type. */
public interface TypeInterface {

   /** The public type name of the objects of this type. */
   String getPublicType();
}
