// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElementInterface;

/** A value that can be a member of a DefaultValueCollection. */
public interface DefaultValueCollectionMemberInterface extends ReportElementInterface {
}
