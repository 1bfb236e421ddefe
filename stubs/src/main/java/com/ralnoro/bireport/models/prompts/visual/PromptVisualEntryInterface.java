// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.visual;

import com.ralnoro.bireport.models.ReportElementInterface;

/** The control a Prompt shows (combo box, slider, ...). */
public interface PromptVisualEntryInterface extends ReportElementInterface {
}
