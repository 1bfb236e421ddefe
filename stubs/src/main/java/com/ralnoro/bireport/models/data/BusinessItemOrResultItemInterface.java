// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * What a variable of a visual or prompt can point at: a business item or a result item.
 */
public interface BusinessItemOrResultItemInterface extends ReportElementInterface {
}
