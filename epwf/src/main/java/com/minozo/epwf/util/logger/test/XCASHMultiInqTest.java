/*
 * main builds a request map with an empty BillingAcctIdFromMultiInq entry, constructs an
 * XCASHMultiInqProcessor from it, then reads a text file from a fixed Windows workspace path,
 * printing the stack trace of any exception.
 */
package com.minozo.epwf.util.logger.test;

import com.minozo.epwf.processor.accountDataRetriever.XCASHMultiInqProcessor;
import com.minozo.mdw.common.utilities.FileHelper;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class XCASHMultiInqTest extends TestCase {
	
	private static String app_ws="C:\\Workspace\\EPWF_21.0.0\\workspace";
	/**
	 * Built by concatenation with app_ws when the class loads.
	 */
	private static final String xcashMultiInqObj =  app_ws+"\\EPWFEar\\data\\epwf\\xcashmulti.txt";
	
	public static void main(String[] args) {
		Map<String, Object>  requestMap = new HashMap<String, Object>();
		requestMap.put("BillingAcctIdFromMultiInq", "");
		new XCASHMultiInqProcessor(requestMap);
		try {
		
			FileHelper.getFileContents(xcashMultiInqObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
}
