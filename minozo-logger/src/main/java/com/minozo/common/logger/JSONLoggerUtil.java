package com.minozo.common.logger;

/**
 * Marker type passed as the logger class by LoggerFactory for JSON loggers.
 */
 public interface JSONLoggerUtil<T> 
 {
 }
