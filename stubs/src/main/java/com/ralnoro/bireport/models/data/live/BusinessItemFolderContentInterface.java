// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * An entry of a data source's business item folder.
 */
public interface BusinessItemFolderContentInterface extends ReportElementInterface {

   void setParent(ReportElement parent);
}
