/*
 * Abstract base for transaction loggers: subclasses convert the payload with getTransVal and build
 * the log line with format. The public log method first applies format and mode overrides from
 * LoggerConstants. It then either formats and writes on the caller's thread through logSync, or
 * wraps the arguments in a LoggerCallable. That callable goes to one static executor shared by
 * every instance, and the caller gets back its Future. init must have built that executor before
 * any ASYNC call. Failures on both paths go to LoggerExceptionUtil.log, and any Exception that
 * call itself throws is dropped, so the caller gets "" instead.
 */
package com.minozo.epwf.common.utils.logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.THREAD_POOL_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;

/**
 * T is the payload type that callers pass as transactionValue and that getTransVal converts.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class LoggerUtil<T> implements Logger<T> {

    // Category chosen by the class passed to the constructor; every level method writes through
    // it.
    private Log logger = null;
    // Starting mode from the constructor. log overwrites this field on each enabled call with the
    // configured mode, so the value seen by later calls and by LoggerExceptionUtil may differ from
    // the constructor argument.
    private MODE mode = null;
    // Read only when reporting a failure to LoggerExceptionUtil.
    private FORMAT loggerFormat = null;

    // Null until init runs. An ASYNC log before then fails at submit with a NullPointerException,
    // which the catch in log hands to LoggerExceptionUtil, and the caller receives "".
    private static ExecutorService executorService = null;

    // Builds the shared pool from a THREAD_POOL_TYPE name, e.g. "FIXED" with size 4 gives four
    // threads; the size is read only for FIXED. A null name leaves the previous executor in place;
    // an unknown name or a FIXED size below 1 throws IllegalArgumentException.
    public static void init(String threadPoolType, int threadPoolSize) {
        // valueOf already rejects unknown names. Its IllegalArgumentException and the one thrown
        // by newFixedThreadPool are both rewrapped by the catch below with the bad arguments in
        // the message.
        try {
            if (threadPoolType != null) {
                THREAD_POOL_TYPE loggerThreadpoolType = THREAD_POOL_TYPE.valueOf(threadPoolType);
                switch (loggerThreadpoolType) {
                        case SINGLE:
                            executorService = Executors.newSingleThreadExecutor();
                            break;
                            
                        case FIXED:
                            executorService = Executors.newFixedThreadPool(threadPoolSize);
                            break;
                            
                        case CACHED:
                            executorService = Executors.newCachedThreadPool();
                            break;
                            
                        default:
                            // Reached only if a constant is added to THREAD_POOL_TYPE without a
                            // case here.
                            throw new TransactionLoggerException(new StringBuilder("Invalid THREAD_POOL_TYPE passed to init method").append(threadPoolType).toString());
                    }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(new StringBuilder("Invalid thread pool settings passed to init method: ")
                    .append(threadPoolType).append(", ").append(threadPoolSize).toString(), e);
        }
    }

    // mode must be non-null unless LoggerConstants.LOGGER_MODE is set, because log calls
    // mode.name() before its try block.
    protected LoggerUtil(Class<?> clazz, MODE mode, FORMAT loggerFormat) {
        this.logger = LogFactory.getLog(clazz);
        this.mode = mode;
        this.loggerFormat = loggerFormat;
    }

    // A null level makes the switch throw NullPointerException. Inside logSync that lands in its
    // catch and is reported, not written.
    protected void log(LEVEL level, String msg) {
        switch (level) {
            case DEBUG:
                debug(msg);
                break;

            case INFO:
                info(msg);
                break;

            case WARN:
                warn(msg);
                break;

            case ERROR:
                error(msg);
                break;

            default:
                break;
        }
    }

    protected void debug(String msg) {
        this.logger.debug(msg);
    }

    protected void info(String msg) {
        this.logger.info(msg);
    }

    protected void warn(String msg) {
        this.logger.warn(msg);
    }

    protected void warn(String msg, Throwable t) {
        this.logger.warn(msg, t);
    }

    protected void error(String msg) {
        this.logger.error(msg);
    }

    protected void error(String msg, Throwable t) {
        this.logger.error(msg, t);
    }

    // Each call builds a new Gson with default settings; the deserializer below is configured the
    // same way.
    protected Gson getJSONSerializer() {
        return new GsonBuilder().create();
    }

    protected Gson getJSONDeserializer() {
        return new GsonBuilder().create();
    }

    // Converts the raw payload from inputFormat to outputFormat. Either format may be null when
    // neither configuration nor caller supplied one. The result is passed to format as an Object.
    protected abstract Object getTransVal(FORMAT inputFormat, FORMAT outputFormat, T transactionValue);

    // Shared by the SYNC path and by LoggerCallable on pool threads. It returns the formatted
    // text, or null when format returns null or throws before assigning output. If only the write
    // fails, the text is still returned.
    private String logSync(LEVEL level, FORMAT inputFormat, FORMAT outputFormat, String source,
            SYSTEM destination, IDENTIFIER_TYPE identifierType, String identifierValue,
            TRANSACTION_TYPE transactonType, TRANSACTION_API transactionAPI, T transactionValue,
            STATUS status, String statusMsg, String... msgs) {
        String output = null;

        try {
            output = format(source, destination, identifierType, identifierValue,
                    transactonType, transactionAPI, getTransVal(inputFormat, outputFormat, transactionValue),
                    status, statusMsg, msgs);

            // A null result from format means "nothing to log" and is not an error.
            if (output != null) {
                log(level, output);
            }
        } catch (Throwable throwable) {
            // Reports the raw transactionValue, not the converted one. Exceptions from the
            // reporter are swallowed so logging cannot fail the caller's work.
            try {
                LoggerExceptionUtil.log(LoggerUtil.class, loggerFormat, mode, throwable, inputFormat, outputFormat,
                        source, destination, identifierType, identifierValue, transactonType, transactionAPI,
                        transactionValue, status, statusMsg, msgs);
            } catch (Exception e) {
            }
        }

        return output;
    }

    // Returns the formatted String for SYNC, a Future<String> for ASYNC, and "" when logging is
    // disabled, formatting produced null, or submission failed.
    @Override
    public Object log(LEVEL level, FORMAT inputFormat, FORMAT outputFormat, String source,
            SYSTEM destination, IDENTIFIER_TYPE identifierType, String identifierValue,
            TRANSACTION_TYPE transactonType, TRANSACTION_API transactionAPI, T transactionValue,
            STATUS status, String statusMsg, String... msgs) {
        Object output = null;

        // A configured format name wins over the argument and, being outside the try, an invalid
        // name throws IllegalArgumentException to the caller. Otherwise the argument is used as
        // given, with null staying null.
        inputFormat = (LoggerConstants.LOGGER_INPUT_FORMAT != null ? FORMAT.valueOf(LoggerConstants.LOGGER_INPUT_FORMAT)
                : (inputFormat != null && !"".equalsIgnoreCase(inputFormat.name()) ? inputFormat : null));
        outputFormat = (LoggerConstants.LOGGER_OUTPUT_FORMAT != null ? FORMAT.valueOf(LoggerConstants.LOGGER_OUTPUT_FORMAT)
                : (outputFormat != null && !"".equalsIgnoreCase(outputFormat.name()) ? outputFormat : null));

        // When disabled, nothing is formatted or submitted and the method returns "".
        if (LoggerConstants.LOGGER_ENABLE) {
            // For example, LOGGER_MODE "ASYNC" turns an instance built as SYNC into an async
            // logger for this and later calls.
            mode = (MODE.valueOf(LoggerConstants.LOGGER_MODE != null ? LoggerConstants.LOGGER_MODE
                    : mode.name()));
            try {
                switch (mode) {
                    case SYNC:
                        output = logSync(level, inputFormat, outputFormat, source, destination, identifierType,
                                identifierValue,
                                transactonType, transactionAPI, transactionValue, status, statusMsg, msgs);
                        break;

                    case ASYNC:
                        LoggerCallable loggerCallable = new LoggerCallable(level, inputFormat, outputFormat, source,
                                destination, identifierType, identifierValue, transactonType, transactionAPI,
                                transactionValue, status, statusMsg, msgs);
                        // The Future's get yields logSync's result, which may be null; exceptions
                        // inside logSync do not reach the Future.
                        output = executorService.submit(loggerCallable);
                        break;

                    default:
                        break;
                }
            } catch (Throwable throwable) {
                try {
                    LoggerExceptionUtil.log(LoggerUtil.class, loggerFormat, mode, throwable, inputFormat, outputFormat,
                            source, destination, identifierType, identifierValue, transactonType, transactionAPI,
                            transactionValue, status, statusMsg, msgs);
                } catch (Exception e) {
                }
            }
        }

        return (output != null ? output : "");
    }

    // Builds the log line. Returning null skips the write; any exception thrown is caught and
    // reported by logSync.
    protected abstract String format(String source, SYSTEM destination, IDENTIFIER_TYPE identifierType,
            String identifierValue, TRANSACTION_TYPE transactonType, TRANSACTION_API transactionAPI,
            Object transactionValue, STATUS status, String statusMsg, String... msgs) throws Exception;

    // Inner, not static, so call runs the enclosing logger's logSync, subclass format and
    // commons-logging category. The arguments are captured at submit time, but msgs keeps the
    // caller's array reference, so changes to that array before the task runs appear in the
    // output.
    public class LoggerCallable implements Callable<String> {

        private LEVEL level = null;
        private FORMAT inputFormat = null;
        private FORMAT outputFormat = null;
        private String src = null;
        private SYSTEM dest = null;
        private IDENTIFIER_TYPE identifierType = null;
        private String identifierValue = null;
        private TRANSACTION_TYPE transactonType = null;
        private TRANSACTION_API tranApi = null;
        private T transactionValue = null;
        private STATUS status;
        private String statusMsg;
        private String[] msgs = null;

        public LoggerCallable(LEVEL level, FORMAT inputFormat, FORMAT outputFormat, String src, SYSTEM dest,
                IDENTIFIER_TYPE identifierType, String identifierValue,
                TRANSACTION_TYPE transactonType, TRANSACTION_API tranApi, T transactionValue, STATUS status,
                String statusMsg, String... msgs) {

            this.level = level;
            this.inputFormat = inputFormat;
            this.outputFormat = outputFormat;
            this.src = src;
            this.dest = dest;
            this.identifierType = identifierType;
            this.identifierValue = identifierValue;
            this.transactonType = transactonType;
            this.tranApi = tranApi;
            this.transactionValue = transactionValue;
            this.status = status;
            this.statusMsg = statusMsg;
            this.msgs = msgs;
        }

        @Override
        public String call() {
            return logSync(level, inputFormat, outputFormat, src, dest, identifierType, identifierValue,
                    transactonType, tranApi, transactionValue, status, statusMsg, msgs);
        }
    }
}
