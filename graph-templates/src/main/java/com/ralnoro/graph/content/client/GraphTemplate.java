/*
 * A report subtype with no added fields or behaviour, giving graph templates their own type.
 */
package com.ralnoro.graph.content.client;

import com.ralnoro.svcs.content.report.client.Report;

public class GraphTemplate extends Report
{
  private static final long serialVersionUID = 1L;
}
