package com.minozo.epwf.common.utils.logger;

import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;

/**
 * This class provides Instance of Logger based on the FORMAT input
 * parameter It is singleton class
 * 
 * 
 */
public enum LoggerFactory {
	/**
	 * Singleton instance
	 */
	INSTANCE;

	/**
	 * This method returns a logger instance for the configured or given
	 * format. The configured LOGGER_FORMAT takes precedence over the given
	 * format; for formats other than JSON and CSV the configured default
	 * format is used. Returns null if no logger could be created
	 * 
	 * @param clazz
	 * @param format
	 * @param mode
	 * @return
	 */
	public Logger getInstance(Class<?> clazz, FORMAT format, MODE mode) {
		
		// Stays null if no logger can be built, and null is returned.
		Logger<?> logger = null;
		// The configured LOGGER_FORMAT wins over the argument. If both are empty, valueOf(null)
		// throws. An unknown name also throws. Either way the catch returns null.
		try {
			// Configured logger format takes precedence over the given one
			format = LoggerOptions.FORMAT
					.valueOf((LoggerConstants.LOGGER_FORMAT != null
							&& LoggerConstants.LOGGER_FORMAT != ""
							&& !"".equalsIgnoreCase(LoggerConstants.LOGGER_FORMAT) ? LoggerConstants.LOGGER_FORMAT
							: (format != null && !"".equalsIgnoreCase(format
									.name()) ? format.name()
									: null)));

			switch (format) {
			case JSON:
				// The marker type is passed, not the caller's class.
				logger = new JSONLoggerUtil(com.minozo.common.logger.JSONLoggerUtil.class, mode);
				break;
			case CSV:
				logger = new CSVLoggerUtil(com.minozo.common.logger.CSVLoggerUtil.class, mode);
				break;
			
			// Other FORMAT values fall back to LOGGER_DEFAULT_FORMAT. If that is null, or is a
			// value other than JSON or CSV, the result is null.
			default:
				if (LoggerConstants.LOGGER_DEFAULT_FORMAT != null) {
					switch (LoggerOptions.DEFAULT_LOGGER_FORMAT
							.valueOf(LoggerConstants.LOGGER_DEFAULT_FORMAT)) {
					case JSON:
						logger = new JSONLoggerUtil(com.minozo.common.logger.JSONLoggerUtil.class, mode);
						break;
					case CSV:
						logger = new CSVLoggerUtil(com.minozo.common.logger.CSVLoggerUtil.class, mode);
						break;
					
					default:
						break;
					}
				}
				break;
			}

		} catch (Exception ex) {
			// no logger is returned on failure
		}
		return logger;
	}

}
