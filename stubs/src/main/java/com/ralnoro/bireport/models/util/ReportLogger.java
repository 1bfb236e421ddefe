// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A named logger of the report code, writing through slf4j. */
public class ReportLogger {

   private final Logger logger;

   public ReportLogger(String name) {
      this.logger = LoggerFactory.getLogger(name);
   }

   public void debug(String message) {
      logger.debug(message);
   }

   public void warn(String message) {
      logger.warn(message);
   }

   public void error(String message) {
      logger.error(message);
   }

   public void error(String message, Throwable t) {
      logger.error(message, t);
   }
}
