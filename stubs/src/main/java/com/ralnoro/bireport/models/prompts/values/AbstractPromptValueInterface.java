// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElementInterface;

/** A value of a prompt or a stored process parameter. */
public interface AbstractPromptValueInterface extends ReportElementInterface {
}
