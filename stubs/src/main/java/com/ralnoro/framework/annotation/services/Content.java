// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.framework.annotation.services;

public class Content {
}
