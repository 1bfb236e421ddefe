// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.convert81to82;

public interface GTMLProcessingI {
}
