/*
 * Adds or repairs the DynVars of a graph during report conversion. processDynVars picks a subclass
 * from the graph type, then either asks it to add new DynVars when the graph text has none or to
 * fix up the ones already there. The instance helpers find DefaultValues/Value ids under
 * StatGraph/Meta/DynVars through the GTMLProcessor, reshape those ids between '.' and '#' forms,
 * and feed data tip ids back to the processor. addIfNotNull is a shared static helper that
 * flattens strings and string lists into one list without repeats.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class DynVarProcessor
{
   private static final ReportLogger log = new ReportLogger(DynVarProcessor.class.getName());

   /**
    * Called only when the graph text holds neither DynVars tag spelling; each subclass writes the
    * DynVars its graph type needs.
    */
   public abstract void addNewDynVars(GTMLProcessor processor);

   public static void processDynVars(GTMLProcessor processor)
   {
      Graph graph = processor.getGraph();
      DynVarProcessor dynVarProcessor = getDynVarProcessorForGraph(graph);
      // A null here means no subclass matched the graph type, and the graph is left as it is.
      if (dynVarProcessor != null)
      {
         if (!hasDynVars(processor))
         {
            if (dynVarProcessor != null)
            {
               dynVarProcessor.addNewDynVars(processor);
            }
         }
         else
         {
            dynVarProcessor.fixupExistingDynVars(processor);
         }
      }
   }

   private static boolean hasDynVars(GTMLProcessor processor)
   {
      // Both "Dynvars" and "DynVars" count, tested as plain substrings of the graph text.
      return processor.graphContainsString("<Dynvars>")
             || processor.graphContainsString("<DynVars>");
   }

   private static DynVarProcessor getDynVarProcessorForGraph(Graph graph)
   {
      // Stays null when the graph type is null or not one listed below; the six pie, time series
      // and dual axis types share one class that is given the type name.
      DynVarProcessor retval = null;
      String graphType = GraphFixer.findGraphType(graph);
      if (graphType != null)
      {
         if (graphType.equals("bar"))
         {
            retval = new BarChartDynVarProcessor();
         }
         else if (graphType.equals("line"))
         {
            retval = new LineChartDynVarProcessor();
         }
         else if (graphType.equals("bubble"))
         {
            retval = new BubblePlotDynVarProcessor();
         }
         else if (graphType.equals("treeMap"))
         {
            retval = new TreeMapDynVarProcessor();
         }
         else if (graphType.equals("geo"))
         {
            retval = new GeoDynVarProcessor();
         }
         else if (graphType.equals("scatter"))
         {
            retval = new ScatterDynVarProcessor();
         }
         else if (graphType.equals("waterfall"))
         {
            retval = new WaterfallDynVarProcessor();
         }
         else if (graphType.equals("pie") || graphType.equals("timeSeries") ||
             graphType.equals("dualAxisBar") || graphType.equals("dualAxisBarLine") ||
             graphType.equals("dualAxisLine") || graphType.equals("dualAxisTimeSeries"))
         {
            retval = new VADDataTipsDynVarProcessor(graphType);
         }
      }
      return retval;
   }

   /**
    * The default does nothing, so a graph type whose subclass does not override this keeps its
    * existing DynVars unchanged.
    */
   public void fixupExistingDynVars(GTMLProcessor processor)
   {
      //no-op
   }

   /**
    * Keeps the text after the first '#', so "ds#item" becomes "item" and "a#b#c" becomes "b#c";
    * input with no '#', or null, comes back unchanged.
    */
   public String stripDD(String attr)
   {
      String retval = attr;
      if (attr != null)
      {
         int hashIndex = attr.indexOf("#");
         if (hashIndex >= 0)
         {
            retval = attr.substring(hashIndex + 1);
         }
      }
      return retval;
   }

   public List<String> stripDDs(List<String> attrs)
   {
      List<String> retval = null;
      if (attrs != null)
      {
         retval = attrs.stream().map(arg -> stripDD(arg)).collect(Collectors.toList());
      }
      return retval;
   }

   public List<String> fixupDynVarIds(List<String> ids)
   {
      List<String> retval = null;
      if (ids != null)
      {
         retval = new ArrayList<>();
         for (String id : ids)
         {
            retval.add(fixupDynVarId(id));
         }
      }
      return retval;
   }

   /**
    * Every '.' becomes '#', so "Chain.View.Item" becomes "Chain#View#Item"; null stays null.
    */
   public String fixupDynVarId(String id)
   {
      String retval = null;
      if (id != null)
      {
         retval = id.replace('.', '#');
      }
      return retval;
   }

   /**
    * Strings are added directly, lists contribute their String items, and null arguments are
    * skipped. Any other argument or item type logs, reports an error through MessageHolder and
    * returns null. The result is also null when nothing was added.
    */
   public static List<String> addIfNotNull(Object... toAddArgs)
   {
      List<String> retval = null;
      for (Object toAddArg : toAddArgs)
      {
         if (toAddArg != null)
         {
            if (toAddArg instanceof String)
            {
               if (toAddArg != null)
               {
                  if (retval == null)
                  {
                     retval = new ArrayList<String>();
                  }
                  retval.add((String)toAddArg);
               }

            }
            else if (toAddArg instanceof List<?>)
            {
               List<?> toAddArgList = (List<?>)toAddArg;
               for (Object toAddArgListItem : toAddArgList)
               {
                  if (toAddArgListItem instanceof String)
                  {
                     if (toAddArgListItem != null)
                     {
                        if (retval == null)
                        {
                           retval = new ArrayList<String>();
                        }
                        retval.add((String)toAddArgListItem);
                     }
                  }
                  else
                  {
                     String msg = "unsupported type on varArg list item";
                     log.debug(MessageHolder.getLogPrefix() + msg);
                     MessageHolder.error(null, msg);
                     return null;
                  }
               }
            }
            else
            {
               String msg = "unsupported type on varArg";
               log.debug(MessageHolder.getLogPrefix() + msg);
               MessageHolder.error(null, msg);
               return null;
            }
         }
      }

      // LinkedHashSet drops repeats but keeps first-seen order, e.g. ("a", null, ["b", "a"]) gives
      // ["a", "b"].
      if (retval != null && !retval.isEmpty())
      {
         // Remove duplicates, if any
         Set<String> set = new LinkedHashSet<String>();
         set.addAll(retval);
         retval = new ArrayList<String>();
         retval.addAll(set);
      }

      return retval;
   }

   public String findDynVarBirdId(String dynVarName, GTMLProcessor processor)
   {
      return processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" +
         dynVarName + "']/DefaultValues/Value");
   }

   public List<String> findDynVarBirdIds(String dynVarName, GTMLProcessor processor)
   {
      return processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" +
         dynVarName + "']/DefaultValues/Value");
   }

   /**
    * Collects ids for the root name, then root1, root2 and so on, stopping at the first numbered
    * name with no ids. With TIP1 and TIP2 present and TIP3 absent the loop stops after TIP2, while
    * a missing TIP1 hides any TIP2. A missing root does not stop the search.
    */
   public List<String> findSequencedDynVarBirdIds(String rootDynVarName, GTMLProcessor processor)
   {
      List<String> retval = new ArrayList<String>();

      List<String> seqDynVars = findDynVarBirdIds(rootDynVarName, processor);
      if (seqDynVars != null && !seqDynVars.isEmpty())
      {
         retval.addAll(seqDynVars);
      }

      int i = 1; // Start looking for sequential dynvars to root
      boolean found = true;
      while (found)
      {
         seqDynVars = findDynVarBirdIds(rootDynVarName + (i++), processor);
         if (seqDynVars != null && !seqDynVars.isEmpty())
         {
            retval.addAll(seqDynVars);
         }
         else
         {
            found = false;
         }
      }

      return retval;
   }

   /**
    * Ids are gathered in argument order and passed to prependDataTipDynVars in a single call, even
    * when the list is empty.
    */
   public void updateDataTipDynVars(GTMLProcessor processor, String... otherDynVarArray)
   {
      List<String> tipBirdIds = new ArrayList<String>();
      List<String> dynVarBirdIds = null;
      for (String dynVarName : otherDynVarArray)
      {
         dynVarBirdIds = this.findDynVarBirdIds(dynVarName, processor);
         if (dynVarBirdIds != null)
         {
            tipBirdIds.addAll(dynVarBirdIds);
         }
      }
      processor.prependDataTipDynVars(tipBirdIds);
   }
}
