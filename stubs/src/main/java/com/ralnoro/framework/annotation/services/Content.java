// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.framework.annotation.services;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service class with the content object type names the service handles. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Content {

   String[] objectTypes();
}
