package com.minozo.common.logger;

/**
 * Marker type passed as the logger class by LoggerFactory for CSV loggers.
 */
public interface CSVLoggerUtil<T> 
{
}
