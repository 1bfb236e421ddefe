/*
 * Rewrites the color model of one graph's StatGraph elements through a shared GTMLProcessor,
 * choosing the edit from the graph type string given at construction. Bubble, tree map and heat
 * map plots get the TwoColorRamp model and word clouds get TwoColorAltRamp. Tree map and heat map
 * also lose their colorResponseAttrVar attribute and their RangeAttrVar and RangeAttrMap blocks.
 * Geo and correlation graphs hand the work to the processor with an argument of 0.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.util.ReportLogger;

import java.util.List;

import org.w3c.dom.Element;

public class ColorModelProcessor
{
   private ReportLogger logger = new ReportLogger(this.getClass().getName());
   private GTMLProcessor processor;
   /**
    * Matched case-sensitively against the switch labels, so "treemap" or "heatmap" fall to default
    * and leave the graph untouched; a null value makes the switch throw NullPointerException.
    */
   private String graphType;

   public ColorModelProcessor(GTMLProcessor processor, String graphType)
   {
      this.processor = processor;
      this.graphType = graphType;
   }

   public void fixupColorModel()
   {
      switch (this.graphType)
      {
         case "bubble":
            this.fixupBubbleColorModel();
            break;
         case "treeMap":
            this.fixupTreeMapColorModel();
            break;
         case "wordCloud":
            this.fixupWordCloudColorModel();
            break;
         case "geo":
            this.fixupGeoColorModel();
            break;
         case "heatMap":
            this.fixupHeatMapColorModel();
            break;
         case "correlation":
            this.fixupCorrMatrixColorModel();
            break;
         default:
            break;
      }
   }

   private void fixupBubbleColorModel()
   {
      List<Element> elements = this.processor.getElements("StatGraph//BubblePlot");
      // A null element list is skipped rather than iterated, so a graph without this plot type
      // passes through unchanged.
      if (elements != null)
      {
         for (Element element : elements)
         {
            this.processor.setAttribute(element, "colorModel", "TwoColorRamp");
         }
      }
   }

   private void fixupTreeMapColorModel()
   {
      List<Element> elements = this.processor.getElements("StatGraph//TreeMap");
      if (elements != null)
      {
         for (Element element : elements)
         {
            // The response-variable attribute is dropped before the ramp model is set. The two
            // range blocks are removed once, after the loop, for the whole graph rather than per
            // element, and this happens even when no TreeMap element was found.
            element.removeAttribute("colorResponseAttrVar");
            this.processor.setAttribute(element, "colorModel", "TwoColorRamp");
         }
      }

      this.processor.removeBlock("StatGraph//RangeAttrVar");
      this.processor.removeBlock("StatGraph//RangeAttrMap");
   }

   private void fixupWordCloudColorModel()
   {
      List<Element> elements = this.processor.getElements("StatGraph//WordCloud");
      if (elements != null)
      {
         for (Element element : elements)
         {
            this.processor.setAttribute(element, "colorModel", "TwoColorAltRamp");
         }
      }
   }

   private void fixupGeoColorModel()
   {
      this.processor.addRangeAttrMapToGeo(0);
   }

   private void fixupHeatMapColorModel()
   {
      List<Element> elements = this.processor.getElements("StatGraph//HeatmapParm");
      if (elements != null)
      {
         for (Element element : elements)
         {
            element.removeAttribute("colorResponseAttrVar");
            this.processor.setAttribute(element, "colorModel", "TwoColorRamp");
         }
      }

      this.processor.removeBlock("StatGraph//RangeAttrVar");
      this.processor.removeBlock("StatGraph//RangeAttrMap");
   }

   private void fixupCorrMatrixColorModel()
   {
      this.processor.addRangeAttrMapToCorrMatrix(0);
   }
}
