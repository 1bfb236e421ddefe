// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class DefaultValueCollection extends ReportElement implements DefaultValuePromptInterface {

   private final List<DefaultValueCollectionMemberInterface> memberList = children();

   public List<DefaultValueCollectionMemberInterface> getMemberList() {
      return memberList;
   }

   /** Replaces the members with the given ones (the list itself stays the live one). */
   public void setMemberList(List<DefaultValueCollectionMemberInterface> members) {
      List<DefaultValueCollectionMemberInterface> copy = members != null
            ? new ArrayList<DefaultValueCollectionMemberInterface>(members)
            : new ArrayList<DefaultValueCollectionMemberInterface>();
      memberList.clear();
      memberList.addAll(copy);
   }
}
