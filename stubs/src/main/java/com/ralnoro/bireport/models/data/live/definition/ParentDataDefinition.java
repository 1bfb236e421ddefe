// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.navigation.NavigationSteps;

import java.util.ArrayList;
import java.util.List;

/**
 * A data definition that holds child data definitions and the items they share: business items
 * (inherited), applied filters, rank items and navigation steps.
 */
public class ParentDataDefinition extends DataDefinition {

   private final List<DataDefinition> dataDefinitionList = children();
   private String childQueryRelationshipType;
   private AppliedFilters appliedFilters;
   private ParentRankItems rankItems;
   private NavigationSteps navigationSteps;

   public List<DataDefinition> getDataDefinitionList() {
      return dataDefinitionList;
   }

   public void add(DataDefinition dataDefinition) {
      dataDefinitionList.add(dataDefinition);
   }

   public DataDefinition get(int index) {
      return dataDefinitionList.get(index);
   }

   /**
    * The child data definitions (a copy of the list).
    */
   @Override
   public List<DataDefinition> getChildren() {
      return new ArrayList<DataDefinition>(dataDefinitionList);
   }

   public String getChildQueryRelationshipType() {
      return childQueryRelationshipType;
   }

   public void setChildQueryRelationshipType(String childQueryRelationshipType) {
      this.childQueryRelationshipType = childQueryRelationshipType;
   }

   public AppliedFilters getAppliedFilters() {
      return appliedFilters;
   }

   public void setAppliedFilters(AppliedFilters appliedFilters) {
      this.appliedFilters = adopt(appliedFilters);
   }

   public ParentRankItems getRankItems() {
      return rankItems;
   }

   public void setRankItems(ParentRankItems rankItems) {
      this.rankItems = adopt(rankItems);
   }

   public NavigationSteps getNavigationSteps() {
      return navigationSteps;
   }

   public void setNavigationSteps(NavigationSteps navigationSteps) {
      this.navigationSteps = adopt(navigationSteps);
   }
}
