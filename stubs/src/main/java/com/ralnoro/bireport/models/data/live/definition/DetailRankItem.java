// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A rank item on detail rows; it can stand in each of the rank item lists.
 */
public class DetailRankItem extends ReportElement
      implements RankItemsChildInterface, MultidimensionalRankItemsChildInterface, ParentRankItemsChildInterface {
}
