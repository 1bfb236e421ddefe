// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.graph;

import com.ralnoro.bireport.models.ReportElement;

public class Graph extends ReportElement {
}
