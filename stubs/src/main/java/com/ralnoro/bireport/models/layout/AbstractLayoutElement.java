// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

/**
 * Base of the layouts of a Container or MediaContainer.
 */
public class AbstractLayoutElement extends ReportElement {

   public AbstractLayoutElement() {
   }
}
