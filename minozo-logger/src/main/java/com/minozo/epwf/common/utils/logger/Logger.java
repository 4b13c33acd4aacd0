package com.minozo.epwf.common.utils.logger;

import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;

/**
 * This interface contains signature of template method for log
 * 
 * 
 * @param <T> 
 */
public interface Logger<T> {

	/**
	 * This method is used to log the transactionValue in meaningful manner.
	 * 	 
	 * @param level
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
	 */

	public Object log(LEVEL level, FORMAT inputFormat, FORMAT outputFormat,
			String src, SYSTEM dest, IDENTIFIER_TYPE identifierType,
			String identifierValue, TRANSACTION_TYPE transactonType,
			TRANSACTION_API tranApi, T transactionValue, STATUS status,
			String statusMsg, String... msgs);

}
