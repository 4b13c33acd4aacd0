/*
 * Builds one JSON text per transaction log line on top of LoggerUtil, which calls getTransVal and
 * then format on each logSync. getTransVal turns the raw transaction value into a string through
 * LoggerConverter, chosen by the input and output format pair. format packs that string and the
 * call's other fields into an ordered map and serializes it with the base class's Gson. Either
 * method wraps its failures in TransactionLoggerException, which logSync catches and hands to
 * LoggerExceptionUtil.
 */
package com.minozo.epwf.common.utils.logger;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;

/**
 * This class provides Utility to log transactions in JSON format It extends
 * class LoggerUtil
 *
 * @param <T>
 */
public class JSONLoggerUtil<T> extends LoggerUtil<T> {

    /**
     * This constructor initializes the logger with the given class and mode
     * and the JSON format
     *
     * @param clazz
     * @param mode
     */
    public JSONLoggerUtil(Class<?> clazz, MODE mode) {
        // JSON becomes the logger format that LoggerUtil passes to LoggerExceptionUtil when
        // logging fails.
        super(clazz, mode, FORMAT.JSON);
    }

    /**
     * This method is used to convert the format of transactionValue
     */
    @Override
    protected Object getTransVal(FORMAT inputFormat, FORMAT outputFormat, T transactionValue) {
        // Text converters get "" for a null value; the OBJECT branches below get the original
        // object instead.
        String value = (transactionValue != null) ? transactionValue.toString() : "";
        String transVal = "";
        try {
            if (inputFormat == FORMAT.XML && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.XMLToXMLString(value);
            } else if (inputFormat == FORMAT.XML && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.XMLToJSONString(value);
            } else if (inputFormat == FORMAT.JSON && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.JSONToJSONString(value);
            } else if (inputFormat == FORMAT.JSON && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.JSONToXMLString(value);
            } else if (inputFormat == FORMAT.OBJECT && outputFormat == FORMAT.XML) {
                transVal = LoggerConverter.ObjectToXMLString((transactionValue != null) ? transactionValue : "");
            } else if (inputFormat == FORMAT.OBJECT && outputFormat == FORMAT.JSON) {
                transVal = LoggerConverter.ObjectToJSONString((transactionValue != null) ? transactionValue : "");
            } else if (inputFormat == FORMAT.STRING && outputFormat == FORMAT.STRING) {
                transVal = value;
            }
            transVal = (transVal != null) ? transVal : "";
        } catch (Exception e) {
            // The exception keeps the raw text; logSync catches it, so the caller of log never
            // sees it.
            throw new TransactionLoggerException("Exception in conversion from " + inputFormat + " to "
                    + outputFormat + " with exception details : " + e.getMessage(), value, e);
        }
        return transVal;
    }

    /**
     * This method is used to format the log to one JSON object.
     */
    @Override
    protected String format(String src, SYSTEM dest, IDENTIFIER_TYPE identifierType,
            String identifierValue, TRANSACTION_TYPE transactonType, TRANSACTION_API tranApi,
            Object transactionValue, STATUS status, String statusMsg, String... msgs)
            throws Exception {
        try {
            // LinkedHashMap keeps insertion order, so the JSON fields appear in this order with
            // time first.
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            // Epoch millis taken at formatting; in ASYNC mode this runs on the pool thread, after
            // log returned.
            record.put("time", System.currentTimeMillis());
            record.put("src", src);
            record.put("dest", dest);
            record.put("identifierType", identifierType);
            record.put("identifierValue", identifierValue);
            record.put("transactionType", transactonType);
            record.put("transactionApi", tranApi);
            // This is the converted string, so Gson writes it as one quoted JSON string, not as
            // nested JSON.
            record.put("transactionValue", transactionValue);
            record.put("status", status);
            record.put("statusMsg", statusMsg);
            // All messages become one string, e.g. {"a", "b"} gives "[a, b]".
            record.put("msgs", (msgs != null) ? Arrays.toString(msgs) : null);
            return getJSONSerializer().toJson(record);
        } catch (Exception ex) {
            throw new TransactionLoggerException("Exception in formating to JSON with exception details : "
                    + ex.getMessage(), ex);
        }
    }
}
