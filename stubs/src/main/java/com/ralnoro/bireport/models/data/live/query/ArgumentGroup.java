// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * A named group of arguments; it can itself be an argument or a value of a list argument.
 */
public class ArgumentGroup extends ReportElement
      implements ArgumentsChildInterface, ArgumentGroupChildInterface, ArgumentValueInterface {

   private String group;
   private final List<ArgumentGroupChildInterface> argumentsGroupChildInterfaceList = children();

   public String getGroup() {
      return group;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   public List<ArgumentGroupChildInterface> getArgumentsGroupChildInterfaceList() {
      return argumentsGroupChildInterfaceList;
   }

   public void add(ArgumentGroupChildInterface child) {
      argumentsGroupChildInterfaceList.add(child);
   }

   public ArgumentGroupChildInterface get(int index) {
      return argumentsGroupChildInterfaceList.get(index);
   }
}
