/*
 * Strings, each equal to its own field name, for EPWF and SIA payment and adjustment history
 * request and response data, plus one for an SIA skip count.
 */
package com.minozo.epwf.common.constants;

public class PaymentAdjHistoryConstants {
	
	public static final String EPWFPaymentAdjHistoryProcess_RequestData = "EPWFPaymentAdjHistoryProcess_RequestData";
	public static final String EPWFPaymentAdjHistoryProcess_ResponseData = "EPWFPaymentAdjHistoryProcess_ResponseData";

	public static final String SIAPaymentAdjHistoryProcess_RequestData = "SIAPaymentAdjHistoryProcess_RequestData";
	public static final String SIAPaymentAdjHistoryProcess_ResponseData = "SIAPaymentAdjHistoryProcess_ResponseData";

	public static final String SIASkipCount = "SIASkipCount";

}
