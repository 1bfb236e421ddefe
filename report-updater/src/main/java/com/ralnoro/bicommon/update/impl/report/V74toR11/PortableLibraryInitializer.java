/*
 * Declares an empty class with no fields or methods.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

public class PortableLibraryInitializer
{
}
