package com.minozo.epwf.processor;

import java.io.Serializable;

/**
 * An error code and its message, carried in the error list of an EPWFProcessorException.
 */
public class EPWFProcessorErrorCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String errorCode;
	private String errorMessage;

	public EPWFProcessorErrorCode() {
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
