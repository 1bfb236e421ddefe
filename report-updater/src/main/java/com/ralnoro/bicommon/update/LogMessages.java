package com.ralnoro.bicommon.update;

/**
 * These are messages to be written to the log.
 */
public enum LogMessages {
	/**
	 * Plain identifiers with no bundle key, unlike L10nMessages.
	 */
	INCOMPLETE_CASRESOURCE_MAPPING, 
	NO_FIND_MAPPING,
	UNSUPPORTED_REPORT_VERSION,
	MALFORMED_STP_URL
}
