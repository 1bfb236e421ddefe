// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information;

public interface ServerInterface {
}
