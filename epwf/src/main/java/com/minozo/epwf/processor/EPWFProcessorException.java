package com.minozo.epwf.processor;

import java.util.List;

/**
 * EPWFProcessorException is an exception thrown by an EPWFProcessor.
 */
public class EPWFProcessorException extends Exception {

	private static final long serialVersionUID = 1L;
	private List<EPWFProcessorErrorCode> errorCodeList;

	/**
	 * Constructor for passing a message for description.
	 */
	public EPWFProcessorException(String pMessage) {
		super(pMessage);
	}

	/**
	 * Constructor for passing a message for description and a
	 * EPWFProcessorErrorCode.
	 */
	public EPWFProcessorException(List<EPWFProcessorErrorCode> errorCodeList,
			String pMessage) {
		// Messages passed with an error list or a cause are wrapped in pipes, e.g. "Bad card"
		// becomes "|Bad card|". The one-argument constructor keeps the message as given.
		super(formatExceptionMessage(pMessage));
		this.errorCodeList = errorCodeList;
	}

	/**
	 * Constructor for passing a message for description , EPWFProcessorErrorCode
	 * and an another Exception for initializing cause.
	 */
	public EPWFProcessorException(List<EPWFProcessorErrorCode> errorCodeList,
			String pMessage, Throwable pTh) {
		super(formatExceptionMessage(pMessage), pTh);
		this.errorCodeList = errorCodeList;
	}

	/**
	 * Constructor for passing a message for description and an another
	 * Exception for initializing cause.
	 */
	public EPWFProcessorException(String pMessage, Throwable pTh) {
		super(formatExceptionMessage(pMessage), pTh);
	}

	/**
	 * returns the associated list of errorCodes.
	 */
	public List<EPWFProcessorErrorCode> getErrorCodeList() {
		// Returns null when the exception was built without an error list. Otherwise it is the
		// list passed in, not a copy.
		return errorCodeList;
	}

	/**
	 * appends | to the message.
	 */
	private static String formatExceptionMessage(String pMessage) {
		StringBuilder tsb = new StringBuilder();
		return tsb.append("|").append(pMessage).append("|").toString();
	}

}
