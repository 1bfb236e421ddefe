/*
 * Declares three converter enum constants plus separate int codes numbered one to three.
 */
package com.ralnoro.bicommon.update.converter;

public enum ApplicationConverterConstants {
	importConverter,
	migrationConverter,
	copyConverter;

	public static final int IMPORT = 1;
	public static final int MIGRATION = 2;
	public static final int COPYPASTE = 3;
	
}
