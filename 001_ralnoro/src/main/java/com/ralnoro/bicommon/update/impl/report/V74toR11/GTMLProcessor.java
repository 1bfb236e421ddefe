package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.graph.Graph;

public class GTMLProcessor
{
    public GTMLProcessor(Graph graph, EnumSectionType sectionType)
    {
    }

    public GTMLProcessor(VisualElements visualElements, String dataDefinitionName, EnumSectionType sectionType)
    {
    }
}
