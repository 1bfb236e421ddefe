// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.conditions.Conditions;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.editor.EditorProperties;
import com.ralnoro.bireport.models.text.Title;

/**
 * A visual of the report (table, crosstab, graph, text, container …), kept in the report's
 * VisualElements. It refers to its data definition by name (`data`, resolved to `dataObject`).
 */
public class VisualElement extends ReportElement {

   private String label;
   private String description;
   private Title title;
   private EditorProperties editorProperties;
   private Conditions conditions;
   private String data;
   private DataDefinition dataObject;

   public VisualElement() {
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * The label as written in the label attribute (null when the visual has none).
    */
   public String getLabelAttribute() {
      return label;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public Title getTitle() {
      return title;
   }

   public void setTitle(Title title) {
      this.title = adopt(title);
   }

   public EditorProperties getEditorProperties() {
      return editorProperties;
   }

   public void setEditorProperties(EditorProperties editorProperties) {
      this.editorProperties = adopt(editorProperties);
   }

   public Conditions getConditions() {
      return conditions;
   }

   public void setConditions(Conditions conditions) {
      this.conditions = adopt(conditions);
   }

   public String getData() {
      return dataObject != null ? dataObject.getName() : data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public DataDefinition getDataObject() {
      return dataObject;
   }

   public void setDataObject(DataDefinition dataObject) {
      this.dataObject = dataObject;
   }

   /**
    * The name of the data definition this visual shows.
    */
   public String getDataName() {
      return getData();
   }

   public void setDataName(String dataName) {
      setData(dataName);
   }

   /**
    * The data definition this visual shows (the resolved `data` reference).
    */
   public DataDefinition getDataDefinition() {
      return dataObject;
   }
}
