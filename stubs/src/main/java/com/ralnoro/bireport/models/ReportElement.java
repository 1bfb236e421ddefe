// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.util.DeepCopyArtifacts;
import com.ralnoro.bireport.models.util.ReportDeepCopyException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every report model element: its name and its parent. Properties of subclasses are
 * plain bean properties (getX/setX); list getters return the live list. The XML binder
 * (com.ralnoro.bireport.models.xml.XML) reads and writes them by reflection.
 */
public class ReportElement implements ReportElementInterface {

   private String name;
   private ReportElement parent;
   /** read attributes (name, value) and elements (XML text) that the model has no property for */
   private final List<String[]> unknownAttributes = new ArrayList<>();
   private final List<String> unknownElements = new ArrayList<>();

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

   /**
    * The live list of attributes (name, value) that were read on this element and that the model has
    * no property for, in the order read; the XML binder writes them back after the known ones.
    */
   public List<String[]> unknownAttributes() {
      return unknownAttributes;
   }

   /**
    * The live list of child elements (as XML text) that were read in this element and that the model
    * has no property for, in the order read; the XML binder writes them back after the known children.
    */
   public List<String> unknownElements() {
      return unknownElements;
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
