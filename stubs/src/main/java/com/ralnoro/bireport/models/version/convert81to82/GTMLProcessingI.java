// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.convert81to82;

import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;

/**
 * Callback of the 8.1 to 8.2 converters: brings the graph (and its GTML) that shows a converted
 * procedural query up to date.
 */
public interface GTMLProcessingI {

   void convertGraphAndGTML(ProceduralQuery proceduralQuery);
}
