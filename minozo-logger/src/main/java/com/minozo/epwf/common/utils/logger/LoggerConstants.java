package com.minozo.epwf.common.utils.logger;

/**
 * Configured values of the transaction logger. A null format or mode leaves the one that the
 * caller gives in force; LOGGER_EXCEPTION set to "PRINT" prints logging failures.
 */
public final class LoggerConstants {

    public static String LOGGER_FORMAT = null;
    public static String LOGGER_DEFAULT_FORMAT = null;
    public static String LOGGER_INPUT_FORMAT = null;
    public static String LOGGER_OUTPUT_FORMAT = null;
    public static String LOGGER_MODE = null;
    public static String LOGGER_EXCEPTION = null;
    public static boolean LOGGER_ENABLE = true;

    private LoggerConstants() {
    }
}
