// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.names;

public interface UniquelyNamedElementInterface {
}
