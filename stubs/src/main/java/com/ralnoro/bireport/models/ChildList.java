// Stand-in for the maker's model support: a live child list that sets its entries' parent (see README: stubs).
package com.ralnoro.bireport.models;

import java.util.ArrayList;

class ChildList<T> extends ArrayList<T> {

   private final ReportElement owner;

   ChildList(ReportElement owner) {
      this.owner = owner;
   }

   @Override
   public boolean add(T child) {
      owner.adopt(child);
      return super.add(child);
   }

   @Override
   public void add(int index, T child) {
      owner.adopt(child);
      super.add(index, child);
   }

   @Override
   public boolean addAll(java.util.Collection<? extends T> added) {
      added.forEach(owner::adopt);
      return super.addAll(added);
   }

   @Override
   public T set(int index, T child) {
      owner.adopt(child);
      return super.set(index, child);
   }
}
