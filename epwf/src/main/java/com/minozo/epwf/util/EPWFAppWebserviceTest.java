/*
 * JUnit 3 test case whose testPost reads a request file and posts it over HTTP with HttpHelper,
 * logging the request and the response. A static block sets JVM-wide system properties for the
 * trust store and for SSL and security debug output as soon as the class loads. The no-argument
 * constructor uses the default file and endpoint; the other takes both from the caller.
 */
package com.minozo.epwf.util;

import com.minozo.mdw.common.utilities.FileHelper;
import com.minozo.mdw.common.utilities.HttpHelper;

import java.net.URL;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EPWFAppWebserviceTest extends TestCase {
	Log  logger=LogFactory.getLog(EPWFAppWebserviceTest.class);
	private static String app_domain = "C:\\bea10.3\\domains\\EPWFDomain";
	private static String app_ws = "C:\\EPWF_Workspace\\workspaces\\workspace_quickhits";
	
	private static String DEF_TEST_FILE = app_ws + "\\EPWFEar\\data\\epwf\\SubmitPayment.xml";
	private static final String END_POINT_URI = "http://localhost:7501/EPWFAppWeb/EPWFServices";
	
	//Turn on https debugging
	static {
        // These properties are set once per JVM at class load, so they also affect every other
        // HTTPS connection in the same process.
        System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
        
        System.setProperty("javax.net.ssl.trustStore",  "C:\\bea10.3\\wlserver_10.3\\server\\lib\\DemoTrust.jks");
		
        System.setProperty("javax.net.ssl.trustStorePassword",  "DemoTrustKeyStorePassPhrase");
        System.setProperty("weblogic.security.TrustKeyStore",    "DemoTrust");
        System.setProperty("javax.net.ssl.trustStoreType",  "JKS");
        System.setProperty("java.security.debug",  "all");
        System.setProperty("javax.net.debug",  "SSL,handshake");
	}
	
	private String testFile = DEF_TEST_FILE;
	private String uri      = END_POINT_URI;
	
	public EPWFAppWebserviceTest() {
		super();
	}
	
	public EPWFAppWebserviceTest(String testFile, String uri) {
		super();
		this.testFile = testFile;
		this.uri = uri;
	}
	
	/**
	 * Test method
	 */
	public void testPost() {
		// Stays null if reading the file or posting fails before a reply arrives.
		String resp = null;
		try {
			String req = FileHelper.getFileContents(testFile);
			logger.info("RESQUEST: " + req);

			HttpHelper httpHelper = new HttpHelper(new URL(uri));
			
			resp = httpHelper.post(req);
			logger.info("RESPONSE: " + resp);
		} catch(Exception e) {
			// Exceptions are logged and not rethrown, so JUnit reports the test as passed whatever
			// happens, and looping callers such as the requestor threads carry on.
			logger.error("ERROR: ", e);
		}
	}

}
