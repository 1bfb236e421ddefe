// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.visual;

import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.prompts.PromptDefinition;

/** A prompt on the report: a control (promptVisual) over a PromptDefinition. */
public class Prompt extends VisualElement {

   private String definitionReference;
   private PromptDefinition definitionObject;
   private PromptVisualEntryInterface promptVisual;

   public String getDefinitionReference() {
      return definitionObject != null ? definitionObject.getName() : definitionReference;
   }

   public void setDefinitionReference(String definitionReference) {
      this.definitionReference = definitionReference;
   }

   public PromptDefinition getDefinitionObject() {
      return definitionObject;
   }

   public void setDefinitionObject(PromptDefinition definitionObject) {
      this.definitionObject = definitionObject;
   }

   public PromptVisualEntryInterface getPromptVisual() {
      return promptVisual;
   }

   public void setPromptVisual(PromptVisualEntryInterface promptVisual) {
      this.promptVisual = adopt(promptVisual);
   }
}
