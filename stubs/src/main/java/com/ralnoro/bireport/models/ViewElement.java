// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

/**
 * A part of the view that carries layout bands: a Header or a Section.
 */
public interface ViewElement extends ReportElementInterface {
}
