// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import java.io.IOException;
import java.io.InputStream;

/**
 * One named item of a cache; its content is read as a stream that the caller closes.
 */
public interface CacheItemInterface {

   String getName();

   InputStream getInputStream() throws IOException;
}
