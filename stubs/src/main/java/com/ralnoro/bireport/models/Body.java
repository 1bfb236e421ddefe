// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

public class Body extends Band {

   public Body() {
   }
}
