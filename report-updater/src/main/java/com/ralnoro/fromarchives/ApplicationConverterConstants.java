package com.ralnoro.fromarchives;

/**
 * Report conversion application constants.
 *
 */
public class ApplicationConverterConstants {

    /**
     * Migration source.
     */
    public static final int MIGRATION = 0;

    /**
     * Import source.
     */
    public static final int IMPORT = 1;

    /**
     * Copy paste source.
     */
    public static final int COPYPASTE = 2;

}
