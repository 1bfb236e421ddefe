// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * An entry of a table's Columns (a Column …).
 */
public interface ColumnsChildInterface extends ReportElementInterface {
}
