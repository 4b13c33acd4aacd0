package com.minozo.epwf.common;

import com.minozo.epwf.common.utils.MiscUtils;

import org.apache.xmlbeans.XmlOptions;

/**
 * Builds log text for batch jobs. Payloads are bracketed by matching +++ and --- lines keyed by
 * batch transaction id and payment id.
 */
public class EPWFBatchLogFormatter {

	public static final String REQUEST = "REQUEST";
	public static final String RESPONSE = "RESPONSE";

	public static String logXmlStr(String className, String messageType, String record,
			String batchTransactionId, String paymentId) {
		return logStr(className, messageType, record, batchTransactionId,paymentId);
	}

	public static String logStr(String className, String messageType, String message,
				String batchTransactionId, String paymentId) {

		// batchTransactionId is concatenated without getNotNullString, so a null prints as the
		// text "null".
		String info = "ClassName=[" +
						MiscUtils.getNotNullString(className) +
						"]-[" + MiscUtils.getNotNullString(messageType) +
						"]"+
						" "+
						"Batch Transaction Id=["+
						batchTransactionId +
						"]"+
						" "+
						"Payment Id=["+
						MiscUtils.getNotNullString(paymentId) +
						 "]";

		String header = "+++ " + info;
		String footer = "--- " + info;

		// Example: class Foo, type REQUEST, batch 7 and payment 9 give "+++
		// ClassName=[Foo]-[REQUEST] Batch Transaction Id=[7] Payment Id=[9]", then the message,
		// then the same line starting with "---". The whole text starts and ends with a newline.
		String logText = new StringBuilder().append("\n").append(header).append("\n")
				.append(MiscUtils.getNotNullString(message)).append("\n").append(footer).append("\n").toString();
		return logText;
	}

	public static String formatStartMethod(String methodName) {
		return "(+ Start) " + MiscUtils.getNotNullString(methodName);
	}
	
	public static String formatEndMethod(String methodName) {
		return "(- End) " + MiscUtils.getNotNullString(methodName);
	}
	
	public static String formatStartMethod() {
		// The name reported belongs to the method that called this method's caller, not the caller
		// itself.
		String methodName = getCallingMethodName(); 
		return "(+ Start) " + MiscUtils.getNotNullString(methodName);
	}
	
	public static String formatEndMethod() {
		String methodName = getCallingMethodName(); 
		return "(- End) " + MiscUtils.getNotNullString(methodName);
	}


	/**
	 * Get the name of the method found at depth 4 of the current stack trace,
	 * i.e. the method two levels above the caller of formatStartMethod/formatEndMethod.
	 *
	 * @return method name string, or "Undetermined" if the stack is too short
	 */
	private static String getCallingMethodName ()
	{
		String methodName = "Undetermined";

		// Stack trace is available
		if (Thread.currentThread() != null)
		{
			// Index 0 is normally getStackTrace itself, then getCallingMethodName, then
			// formatStartMethod or formatEndMethod. Any helper layer added between them shifts
			// which method index 4 names, and a stack of five frames or fewer yields
			// "Undetermined".
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			
			// Only read depth 4 if the stack is deep enough
			if ((elements != null) && (elements.length > 4))
				methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		}

		return methodName;
	}

	/**
	 * Format the batch process start log content
	 * @param processName
	 * @param className
	 * @return
	 */
	public static String formatBatchProcessStart(String processName, String className) {

		// There is no space after the marker, e.g. "(+ Start)ClassName =[C]-ProcessName =[P]++++".
		StringBuffer info = new StringBuffer();
		info.append("(+ Start)");
		info.append("ClassName =[").append(MiscUtils.getNotNullString(className)).append( "]-");
		info.append("ProcessName =[").append(MiscUtils.getNotNullString(processName)).
			append("]");
		info.append("++++");

		return info.toString();

	}
	
	/**
	 * Format the batch process end log content
	 * @param processName
	 * @param className
	 * @return
	 */
	public static String formatBatchProcessEnd(String processName, String className) {

		StringBuffer info = new StringBuffer();
		info.append("(- End)");
		info.append("ClassName =[").append(MiscUtils.getNotNullString(className)).append( "]-");
		info.append("ProcessName =[").append(MiscUtils.getNotNullString(processName)).
			append("]");
		info.append("----");

		return info.toString();		

	 }
	
	/**
	 * Method to set xml pretty print options
	 * 
	 * @return XmlOptions
	 */
	public static XmlOptions getXmlOptions() {
		XmlOptions xmlOptions = new XmlOptions();
		// Each call returns a new options object with a 2-space pretty-print indent, so one
		// caller's changes do not reach another.
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSavePrettyPrintIndent(2);
		return xmlOptions;
	}
}
