package com.minozo.epwf.common.utils.logger;

import java.util.Arrays;

import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;

/**
 * This class provides Utility to log transactions in CSV format It extends
 * class LoggerUtil
 * 
 *
 * @param <T> 
 */
public class CSVLoggerUtil<T> extends LoggerUtil<T> {
    /**
     * This variable defines deliminator value
     */
    private static final String delimiter = "^";
    /**
     * This variable defines deliminator replacement value to be used if there
     * are deliminator character in transactionValue
     */
    private static final String delimiterReplacement = "*";

    /**
     * This constructor initializes the logger with the given class and mode
     * and the CSV format
     * 
     * @param clazz
     * @param mode 
     */
    public CSVLoggerUtil(Class<?> clazz, MODE mode) {
        // The output format is always CSV here; only the mode comes from the caller.
        super(clazz, mode, FORMAT.CSV);
    }

    /**
     * This method is used to convert the format of transactionValue
     *
     * @param inputFormat
     * @param outputFormat
     * @param transactionValue
     * @return
     */
	@Override
    protected Object getTransVal(FORMAT inputFormat, FORMAT outputFormat,
            T transactionValue) {
        // Starts empty, so any input and output pair not matched below (for example STRING to XML)
        // logs an empty value.
        String transVal = "";
        try {
            if (inputFormat == FORMAT.XML && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.XMLToXMLString((transactionValue != null) ? transactionValue.toString() : "");
            } else if (inputFormat == FORMAT.XML && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.XMLToJSONString((transactionValue != null) ? transactionValue.toString() : "");
            } else if (inputFormat == FORMAT.JSON && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.JSONToJSONString((transactionValue != null) ? transactionValue.toString() : "");
            } else if (inputFormat == FORMAT.JSON && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.JSONToXMLString((transactionValue != null) ? transactionValue.toString() : "");
            } else if (inputFormat == FORMAT.OBJECT && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.ObjectToXMLString((transactionValue != null) ? transactionValue : "");
            } else if (inputFormat == FORMAT.OBJECT && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.ObjectToJSONString((transactionValue != null) ? transactionValue : "");
            } else if (inputFormat == FORMAT.OBJECT && outputFormat == FORMAT.OBJECT) {
                transVal = (transactionValue != null) ? transactionValue.toString() : "";
            } else if (inputFormat == FORMAT.STRING && outputFormat == FORMAT.STRING) {
                transVal = (transactionValue != null) ? transactionValue.toString() : "";
            } else if (inputFormat == null || outputFormat == null) {
                transVal = "";
            } else if ((inputFormat != null && "".equalsIgnoreCase(inputFormat.name()))
            		|| (outputFormat != null && "".equalsIgnoreCase(outputFormat.name()))) {
                transVal = "";
            }

            // Converters may return null, so this normalises to empty before the replacements.
            // Line breaks are then removed so each record stays on one line, and "^" becomes "*"
            // so the value cannot add fields. For example "a^b\nc" becomes "a*bc".
            transVal = (transVal != null) ? transVal : "";
            // Remove newline and line feed if they are present in the transactionVal
            transVal = transVal.replaceAll("\n", "").replaceAll("\r", "");
            // Replace deliminator(^) by (*) if its present in the transactionVal
            transVal = transVal.replace(delimiter, delimiterReplacement);
        } catch (Exception e) {
			transVal = "";
			// Conversion failures are wrapped and rethrown, so the caller gets either a fully
			// converted value or an exception, never a partial string.
			throw new TransactionLoggerException(
					"Exception in conversion from " + inputFormat + " to "
							+ outputFormat + (e.getMessage() != null ? " with exception details : "
					+ e.getMessage() : ""), (transactionValue != null) ? transactionValue.toString() : "", e);
		}
        return transVal;
    }

    /**
     * This method is used to format the log to CSV format.
     *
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
    @Override
    protected String format(String src,SYSTEM dest, IDENTIFIER_TYPE identifierType,
            String identifierValue, TRANSACTION_TYPE transactonType,TRANSACTION_API tranApi,
            Object transactionValue, STATUS status,String statusMsg, String... msgs)
            throws Exception {

        // The record has eleven "^"-separated fields: time in ms, src, dest, identifierType,
        // identifierValue, transaction type, API, value, status, statusMsg and msgs. Null fields
        // are written empty so later fields keep their positions. msgs {"a","b"} is written as
        // "[a, b]".
        StringBuilder args = new StringBuilder();
        try {
            args.append(System.currentTimeMillis())
                    .append(delimiter)
					.append((src != null) ? src : "").append(delimiter)
                    .append((dest != null) ? dest : "").append(delimiter)
                    .append((identifierType != null) ? identifierType : "")
							.append(delimiter)
							.append((identifierValue != null) ? identifierValue : "")
							.append(delimiter)
                    .append((transactonType != null) ? transactonType : "")
							.append(delimiter)
                    .append((tranApi != null) ? tranApi : "")
							.append(delimiter)
                    .append((transactionValue != null) ? transactionValue : "")
							.append(delimiter)
                    .append((status != null) ? status : "")
							.append(delimiter)
                    .append((statusMsg != null) ? statusMsg : "")
							.append(delimiter)
                    .append((msgs != null) ? Arrays.toString(msgs) : "");
        } catch (Exception ex) {
 			// Formatting failures are wrapped like conversion failures and thrown to the caller.
 			throw new TransactionLoggerException(
					"Exception in formating to CSV  " + (ex.getMessage() != null ? " with exception details : "
							+ ex.getMessage() : transactionValue + ""), ex);
		}
        return (args != null ? args.toString() : "");
    }

}
