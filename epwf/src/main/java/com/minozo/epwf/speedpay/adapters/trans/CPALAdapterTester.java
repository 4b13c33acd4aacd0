/*
 * Runs, from main, a sample of the transaction logging done for CPAL
 * process-customer-payment-allocations responses. The private method builds a response wrapper
 * from the response's string form. It then picks a log level, status and message from the
 * wrapper's error status, code and message, and writes the XML through a shared asynchronous JSON
 * logger. main passes null, so only the no-response branch runs.
 */
package com.minozo.epwf.speedpay.adapters.trans;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.workflow.activities.adaptors.bus.sia.CPALProcessCustAllocationsActivity;
import com.minozo.epwf.wrappers.sia.cpal.ProcessCustomerPaymentAllocationsResponseWrapper;

public class CPALAdapterTester {
	/**
	 * Entries are attributed to CPALProcessCustAllocationsActivity rather than this class, and the
	 * logger is built for JSON format in asynchronous mode.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(CPALProcessCustAllocationsActivity.class, LoggerOptions.FORMAT.JSON,
			LoggerOptions.MODE.ASYNC);
	
	

	public static void main(String[] args) {
		
		CPALAdapterTester samp = new CPALAdapterTester();
		samp.transactionLogger(null);

	}
	
	 private void transactionLogger(Object response) {
		 try {
			 // Only a non-null response is wrapped; the wrapper is built from its toString() text.
			 if (null != response) {
					ProcessCustomerPaymentAllocationsResponseWrapper responseWrapper = new ProcessCustomerPaymentAllocationsResponseWrapper(
							response.toString());

					if (null != responseWrapper) {
						// An error status of "S", in any letter case, is logged at DEBUG as
						// SUCCESS; an empty or any other status goes to the failure branches.
						if (!MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorStatus())
								&& "S".equalsIgnoreCase(responseWrapper.getErrorStatus())) {

							transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
									LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.CPAL, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
									"GURU", LoggerOptions.TRANSACTION_TYPE.RESPONSE,
									LoggerOptions.TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, responseWrapper.getXml(),
									LoggerOptions.STATUS.SUCCESS, "");

						} else {
							// Code and message are joined only when both are non-empty: code E100
							// with message Timeout gives the status text "E100 : Timeout".
							// Otherwise the failure entry carries an empty message.
							if (!MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorCode())
									&& !MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorMessage())) {

								transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
										LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.CPAL, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
										"GURU", LoggerOptions.TRANSACTION_TYPE.RESPONSE,
										LoggerOptions.TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, responseWrapper.getXml(),
										LoggerOptions.STATUS.FAILURE, "" + responseWrapper.getErrorCode() + " : "
												+ responseWrapper.getErrorMessage());

							} else {

								transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
										LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.CPAL, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
										"GURU", LoggerOptions.TRANSACTION_TYPE.RESPONSE,
										LoggerOptions.TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, responseWrapper.getXml(),
										LoggerOptions.STATUS.FAILURE, "");

							}
						}
					} else {

						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
								LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.CPAL, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, "GURU",
								LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS,
								response, LoggerOptions.STATUS.FAILURE, "");
					}

				} else {
					// With no response there is no XML to attach, so the entry uses STRING format
					// with the NO_DATA value and the NO_RESPONSE message.
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.CPAL, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, "GURU",
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				}
		 } catch (Throwable t) {
				
			}
		
	}

}
