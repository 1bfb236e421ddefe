/*
 * Describes a report query update whose source and target versions are both parsed from "8.2", so
 * it maps that version onto itself; the constructor registers no listeners of its own and passes
 * the ConversionHelper to ReportQueryUpdater.
 */
package com.ralnoro.bicommon.update.impl.report.R11toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R11toR11ReportQueryUpdater extends ReportQueryUpdater {
  private static final UsageVersion SOURCE_VERSION;
  private static final UsageVersion TARGET_VERSION;
  static {
    // Parsing runs once when the class loads; a ParseException is rethrown as UpdateException, so
    // the class fails to initialize.
    try {
      SOURCE_VERSION = UsageVersion.parseVersion("8.2");
      TARGET_VERSION = UsageVersion.parseVersion("8.2");
    } catch (ParseException pe) {
      throw new UpdateException(pe);
    }
  }

  public R11toR11ReportQueryUpdater(ConversionHelper conversionHelper) {
	  super(conversionHelper);
  	}


  public UsageVersion getTargetVersion() {
    return TARGET_VERSION;
  }

  public UsageVersion getSourceVersion() {
    return SOURCE_VERSION;
  }
}
