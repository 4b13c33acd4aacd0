package com.minozo.epwf.common;

import com.minozo.epwf.common.utils.MiscUtils;

import org.apache.xmlbeans.XmlOptions;

/**
 * Log text helpers with the same layout as EPWFBatchLogFormatter, keyed by process instance id and
 * master request id instead.
 */
public class EPWFLogFormatter {

	public static final String REQUEST = "REQUEST";
	public static final String RESPONSE = "RESPONSE";
	public static final String EVENT = "EVENT";
	public static final String EVENT_RESPONSE = "EVENT_RESPONSE";
	public static final String ERROR = "ERROR";


	public static String logXmlStr(String className, String messageType, String xml,
			String processInstanceId, String masterRequestId) {
		return logStr(className, messageType, xml, processInstanceId, masterRequestId);
	}

	public static String logStr(String className, String messageType, String message,
			String processInstanceId, String masterRequestId) {

		// processInstanceId is concatenated without getNotNullString, so a null prints as the text
		// "null".
		String info =
						"ClassName=[" +
						MiscUtils.getNotNullString(className) +
						"]-[" + MiscUtils.getNotNullString(messageType) +
						"]"+
						" "+
						"Process Instance ID=["+
						processInstanceId +
						"]"+
						" "+
						"Master Request ID=["+
						MiscUtils.getNotNullString(masterRequestId) +
						 "]";
		     

		String header = "+++ " + info;
		String footer = "--- " + info;

		// Example: class C, type EVENT, instance 12 and master request M1 give "+++
		// ClassName=[C]-[EVENT] Process Instance ID=[12] Master Request ID=[M1]", then the
		// message, then the same line starting with "---".
		String logText = "\n" + header + "\n" 
				+ MiscUtils.getNotNullString(message) + "\n" + footer + "\n";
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
	 * Format the file listener start log content
	 * @param processName
	 * @param className
	 * @param fileName
	 * @return
	 */
	public static String formatFileListenerStart(String processName, String className, String fileName) {

		StringBuffer info = new StringBuffer();
		info.append("(+ Start)");
		info.append("ClassName =[").append(MiscUtils.getNotNullString(className)).append( "]-");
		info.append("ProcessName =[").append(MiscUtils.getNotNullString(processName)).
			append("]-");
		// fileName is appended without getNotNullString, so null prints as "null". Example: "(+
		// Start)ClassName =[C]-ProcessName =[P]-File name = [f.txt]++++".
		info.append("File name = [").append(fileName).append("]");
		info.append("++++");

		return info.toString();

	}
	
	/**
	 * Format the file listener end log content
	 * @param processName
	 * @param className
	 * @param fileName
	 * @return
	 */
	public static String formatFileListenerEnd(String processName, String className, String fileName) {

		StringBuffer info = new StringBuffer();
		info.append("(- End)");
		info.append("ClassName =[").append(MiscUtils.getNotNullString(className)).append( "]-");
		info.append("ProcessName =[").append(MiscUtils.getNotNullString(processName)).
			append("]-");
		info.append("File name = [").append(fileName).append("]");
		info.append("----");

		return info.toString();
		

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
				// Index 0 is normally getStackTrace itself, then this method, then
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
	 * Method to set xml pretty print options
	 * @return XmlOptions
	 */
	public static XmlOptions getXmlOptions() {
		XmlOptions xmlOptions = new XmlOptions();
		// Each call returns a new options object, so a caller's changes stay local.
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSavePrettyPrintIndent(2);
		return xmlOptions;
	}
}
