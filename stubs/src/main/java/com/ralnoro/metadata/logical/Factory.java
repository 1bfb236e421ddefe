// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.logical;

/** The factory that logical types are bound to; types tell factories apart by identity. */
public class Factory {
}
