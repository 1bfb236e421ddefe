package com.ralnoro.bicommon.update;

public enum UpdateStatus {
	/**
	 * Severity rises from 0 (not updated) to 3 (errors).
	 */
	NOT_UPDATED		(0),
	UPDATED_SUCCESS	(1),
	UPDATED_WITH_WARNINGS	(2),
	UPDATED_WITH_ERRORS		(3); 
	// Indicates extent to which ReportXML 
	// has been updated/converted
	
	private final int severity;
	
	UpdateStatus(int severity) {
		this.severity = severity;
	}
	
	public int getSeverity() {
		return this.severity;
	}
}
