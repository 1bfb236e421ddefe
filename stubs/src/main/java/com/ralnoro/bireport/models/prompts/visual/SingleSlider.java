// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.visual;

import com.ralnoro.bireport.models.ReportElement;

public class SingleSlider extends ReportElement implements PromptVisualEntryInterface {
}
