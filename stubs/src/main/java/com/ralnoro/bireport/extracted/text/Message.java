// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.extracted.text;

public class Message {
}
