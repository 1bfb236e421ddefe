// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.session;

public interface SessionContextInterface {
}
