package com.minozo.common.logger;

/**
 * Marker type whose name is used as the log category for exception logging.
 */

 public interface LoggerExceptionUtil<T> 
 {
 }
