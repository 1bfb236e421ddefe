// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.text;

import com.ralnoro.bireport.models.ReportElementInterface;

/**
 * An entry of rich text (a Title's or a Paragraph's content), e.g. a Span.
 */
public interface RichTextChildInterface extends ReportElementInterface {
}
