// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * An entry of a cell's CellVisuals.
 */
public interface CellVisualsContentInterface extends ReportElementInterface {
}
