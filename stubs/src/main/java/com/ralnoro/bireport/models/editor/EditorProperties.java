// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.editor;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class EditorProperties extends ReportElement {

   private final List<EditorProperty> editorPropertyList = children();

   public List<EditorProperty> getEditorPropertyList() {
      return editorPropertyList;
   }

   /** The same live list as getEditorPropertyList(). */
   public List<EditorProperty> getList() {
      return editorPropertyList;
   }

   public void add(EditorProperty editorProperty) {
      editorPropertyList.add(editorProperty);
   }
}
