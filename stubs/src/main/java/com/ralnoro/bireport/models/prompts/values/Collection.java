// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

/** Several prompt values taken together. */
public class Collection extends ReportElement implements AbstractPromptValueInterface {

   private final List<CollectionMemberInterface> memberList = children();

   public List<CollectionMemberInterface> getMemberList() {
      return memberList;
   }
}
