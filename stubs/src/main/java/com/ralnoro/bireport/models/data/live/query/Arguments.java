// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The arguments of a procedural query, in order.
 */
public class Arguments extends ReportElement {

   private final List<ArgumentsChildInterface> argumentList = children();

   public List<ArgumentsChildInterface> getArgumentList() {
      return argumentList;
   }

   public void add(ArgumentsChildInterface argument) {
      argumentList.add(argument);
   }

   public ArgumentsChildInterface get(int index) {
      return argumentList.get(index);
   }

   public int size() {
      return argumentList.size();
   }
}
