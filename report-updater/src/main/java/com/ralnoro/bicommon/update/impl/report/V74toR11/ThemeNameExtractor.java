/*
 * Derives a short theme name from a report XML fragment. The XML is converted to a report model at
 * the V82 release, and the file of the first media scheme's base stylesheet is reduced to its base
 * name. Known report theme names are then mapped to short keywords, and any other name is returned
 * as the bare base name.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.UberReportConverter;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.media.BaseStylesheetResource;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;

import org.apache.commons.io.FilenameUtils;

/**
 * This class is used to extract the theme from a report XML fragment.
 *
 */
public class ThemeNameExtractor {
	public static String getThemeNameFromReportXML(String reportXML) {
		ReportElement reportElement = UberReportConverter.convertReportToSASReport(reportXML, ApplicationReleaseVersion.V82);
		// Any converted element other than a full SASReport yields an empty theme name instead of
		// an error.
		if (!(reportElement instanceof SASReport)) {
			return "";
		}
		String themeFileName = getThemeName((SASReport)reportElement);
		// Matching is by substring and the first hit wins. For example,
		// "themes/SAS_Report_Raven.css" becomes the base name "SAS_Report_Raven" and then "dark",
		// while a name that matches none of the four is returned unchanged.
		if (themeFileName.contains("SAS_Report_Dove")) {
			themeFileName = "light";
		} else if (themeFileName.contains("SAS_Report_Raven")) {
			themeFileName = "dark";
		} else if (themeFileName.contains("SAS_Report_HighContrast")) {
			themeFileName = "highcontrast";
		} else if (themeFileName.contains("SAS_Report_Snow")) {
			themeFileName = "snow";
		}
		return themeFileName;
	}

	public static BaseStylesheetResource getFirstStyleSheetResource(SASReport report) {
		MediaScheme firstMediaScheme = report.getMediaScheme(0);
		if (firstMediaScheme == null) {
			return null;
		}
		return firstMediaScheme.getBaseStylesheetResource();
	}

	public static String getThemeName(SASReport report) {
		String themeName = "";
		//------------------------------------------------------------------------------
		// Only the first theme is considered.
		//------------------------------------------------------------------------------
		BaseStylesheetResource firstStylesheetResource = getFirstStyleSheetResource(report);
		if (firstStylesheetResource == null) {
			return themeName;
		}
		String themeFileName = "";
		if (firstStylesheetResource != null) {
			themeFileName = firstStylesheetResource.getFile();
		}
		// getBaseName drops both the directory and the last extension, so "a/b/Theme.css" gives
		// "Theme".
		themeName = FilenameUtils.getBaseName(themeFileName);
		return themeName;
	}
}
