/*
 * Type code and type name used to tag graph templates in content descriptors.
 */
package com.ralnoro.graph.content.server;

public class Constants
{
  public static final long TYPE_GRAPHTEMPLATE = 3599L;
  public static final String TYPE_GRAPHTEMPLATE_NAME = "GraphTemplate";
}
