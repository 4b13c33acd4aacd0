package com.minozo.epwf.common.utils.logger;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;

/**
 * This class provides Utility to log exceptions
 */

public class LoggerExceptionUtil {
    /**
     * This variable defines deliminator value
     */
    private static final String delimiter = ",";
	/**
	 * The log category is always the marker interface's name. The caller's class is written inside
	 * the record instead.
	 */
	private static final Log logger = LogFactory.getLog(com.minozo.common.logger.LoggerExceptionUtil.class);

    /**
     * This method is used to log handleable exceptions in comma separated
     * form when exception logging is enabled
     * 
     * @param clazz
     * @param loggerFormat
     * @param mode
     * @param throwable
     * @param inputFormat
     * @param outputFormat
     * @param source
     * @param destination
     * @param identifierType
     * @param identifierValue
     * @param transactonType
     * @param transactionApi
     * @param transactionValue
     * @param status
     * @param statusMsg
     * @param msgs
     */
    public static void log(Class<?> clazz, LoggerOptions.FORMAT loggerFormat,
            LoggerOptions.MODE mode, Throwable throwable,
            LoggerOptions.FORMAT inputFormat, 
            LoggerOptions.FORMAT outputFormat,
            String source, SYSTEM destination, IDENTIFIER_TYPE identifierType,
            String identifierValue, TRANSACTION_TYPE transactonType,
            TRANSACTION_API transactionApi, Object transactionValue, STATUS status,
            String statusMsg, String... msgs
    ) {
    	// Exception logging is on only when LOGGER_EXCEPTION equals "PRINT", ignoring case. Null
    	// or any other value turns it off.
    	if(LoggerConstants.LOGGER_EXCEPTION != null && LoggerConstants.LOGGER_EXCEPTION.equalsIgnoreCase(LoggerOptions.EXCEPTION.PRINT.name())){
	        try {
	            // Any failure while formatting or writing is swallowed, so logging an exception
	            // never throws back to the caller.
	            logger.error(format(clazz, loggerFormat, mode, throwable, inputFormat, outputFormat,
	            	source,	destination, identifierType,	identifierValue, 
	                transactonType, transactionApi, transactionValue, status, statusMsg, msgs));	           
	        } catch (Exception ex) {	        
	        }
    	}
    }

    /**
     * This method is to format exception when format is uncofigurable. exception will
     * be always logged in CSV format
     * 
     * @param clazz
     * @param loggerFormat
     * @param mode
     * @param throwable
     * @param inputFormat
     * @param outputFormat
     * @param src
     * @param dest
     * @param identifierType
     * @param identifierValue
     * @param transactonType
     * @param tranApi
     * @param transactionValue
     * @param status
     * @param statusMsg
     * @param msgs
     * @return
     */
    private static String format(Class<?> clazz, LoggerOptions.FORMAT loggerFormat,
            LoggerOptions.MODE mode, Throwable throwable, LoggerOptions.FORMAT inputFormat, LoggerOptions.FORMAT outputFormat,
            String src, SYSTEM dest, IDENTIFIER_TYPE identifierType,
            String identifierValue, TRANSACTION_TYPE transactonType,
            TRANSACTION_API tranApi, Object transactionValue, STATUS status,
            String statusMsg, String... msgs) {
        // The record has fifteen comma-separated fields: time in ms, class, logger format, mode,
        // src, dest, identifierType, identifierValue, transaction type, API, value, status,
        // statusMsg, msgs and the throwable message. A null or empty value is written as NO_DATA,
        // and null or empty msgs as "". If an append throws, for example on a null throwable, the
        // catch keeps what was already appended. The line then ends after the msgs field and its
        // comma.
        StringBuilder args = new StringBuilder();
        try {
            args.append(System.currentTimeMillis())
                    .append(delimiter)
                    .append((clazz != null) ? clazz.getCanonicalName() : "").append(delimiter)
                    .append((loggerFormat != null) ? loggerFormat : "").append(delimiter)
                    .append((mode != null) ? mode : "").append(delimiter)
                    .append((src != null) ? src : "").append(delimiter)
                    .append((dest != null) ? dest : "").append(delimiter)
                    .append((identifierType != null) ? identifierType : "").append(delimiter)
                    .append((identifierValue != null) ? identifierValue : "").append(delimiter)
                    .append((transactonType != null) ? transactonType : "").append(delimiter)
                    .append((tranApi != null) ? tranApi : "").append(delimiter)
                    .append(((transactionValue != null && !"".equalsIgnoreCase(transactionValue.toString()))?transactionValue:LoggerOptions.TRANSACTION_VALUE.NO_DATA.name())).append(delimiter)
                    .append((status != null) ? status : "").append(delimiter)
                    .append((statusMsg != null) ? statusMsg : "").append(delimiter)
                    .append(((msgs != null && msgs.length > 0 ) ? Arrays.toString(msgs) : "")).append(delimiter)
                    .append(((throwable.getMessage() != null && throwable.getMessage() != "" && !"".equalsIgnoreCase(throwable.getMessage()))? throwable.getMessage() : ""));           
        } catch (Exception e) {
        	
        }
        return (args != null ? args.toString() : "");
    }
    /**
     * This method is used to log un-handleable exceptions
     * 
     * @param exception 
     */
    public static void log(Exception exception) {
    	if(LoggerConstants.LOGGER_EXCEPTION != null && LoggerConstants.LOGGER_EXCEPTION.equalsIgnoreCase(LoggerOptions.EXCEPTION.PRINT.name())){
    		// The exception is passed as the message object and as the Throwable argument.
    		logger.fatal(exception, exception);
    	}
    }

}
