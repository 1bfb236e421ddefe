// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.util;

public class UsageVersion {
}
