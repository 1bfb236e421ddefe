// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.util.DeepCopyArtifacts;
import com.ralnoro.bireport.models.util.ReportDeepCopyException;

import java.util.List;

/**
 * Base of every report model element: its name and its parent. Properties of subclasses are
 * plain bean properties (getX/setX); list getters return the live list. The XML binder
 * (com.ralnoro.bireport.models.xml.XML) reads and writes them by reflection.
 */
public class ReportElement implements ReportElementInterface {

   private String name;
   private ReportElement parent;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public ReportElement getParent() {
      return parent;
   }

   public void setParent(ReportElement parent) {
      this.parent = parent;
   }

   /**
    * Makes this element the parent of a child that a setter or a list takes in.
    */
   protected <T> T adopt(T child) {
      if (child instanceof ReportElement) {
         ((ReportElement) child).setParent(this);
      }
      return child;
   }

   /**
    * A live list of child elements: what is added to it gets this element as its parent.
    */
   protected <T> List<T> children() {
      return new ChildList<T>(this);
   }

   public SASReport getSASReport() {
      ReportElement element = this;
      while (element != null && !(element instanceof SASReport)) {
         element = element.getParent();
      }
      return (SASReport) element;
   }

   /**
    * A copy of this element and everything below it, without a parent; references into the copied
    * subtree point to the copies (see DeepCopyArtifacts).
    */
   public ReportElement deepCopy(DeepCopyArtifacts artifacts) throws ReportDeepCopyException {
      return (artifacts != null ? artifacts : new DeepCopyArtifacts(null)).copy(this);
   }
}
