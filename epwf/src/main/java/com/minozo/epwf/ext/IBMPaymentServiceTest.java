/*
 * Sends requests to an HTTPS payment service and prints each request, response code and response
 * body to standard output. The run_ methods other than run_TestSSLSocket work one of two ways:
 * they read an XML body from the test data directory and POST it, or they build a GET path from a
 * fixed string or from text read from a file. They then get an HttpsConnectionManager from
 * setUpHTTPSConnect, or from HttpsConnectionHelper for the file download, and print what comes
 * back. run_TestSSLSocket instead sets JVM-wide SSL system properties and sends a raw HTTP/1.0
 * request over an SSLSocket. Every method catches Exception and prints it, and nothing asserts, so
 * a server failure shows up in the output rather than as a test failure.
 */
package com.minozo.epwf.ext;

import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.mdw.common.utilities.FileHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import junit.framework.TestCase;

/**
 * As a JUnit 3 TestCase, the runner only picks up public void no-argument methods whose names
 * start with "test", which here means testAll alone.
 */
public class IBMPaymentServiceTest extends TestCase {

	/**
	 * The directory constants build on one another by concatenation and end with a separator, so
	 * file names are appended to them directly.
	 */
	private static final String appDir = "C:\\Development\\WorkspaceEPWF\\EPWF_11.0.0_MDW5.0.21\\EPWFEar\\";	
	private static final String appConfigDir = appDir + "deploy\\config\\";
	private static final String ibmTestDataDir = appDir + "data\\ibm\\";
	
	/**
	 * The trust store and the key store name the same file, with the same password.
	 * run_TestSSLSocket installs it in both roles. setUpHTTPSConnect passes it only as the trust
	 * store, together with the privateKey alias.
	 */
	private static final String trustKeyStore = "IBMPaymentService.jks";
	private static final String trustKeyStorePass = "changeit";
	private static final String keyStore = "IBMPaymentService.jks";
	private static final String keyStorePass = "changeit";
	//Alter to match alias used during generation of cert store
	private static final String privateKey = "server";
	
	/**
	 * The port is kept as a String and parsed where it is used. A non-numeric value would throw
	 * NumberFormatException inside the callers' try blocks and be printed rather than thrown.
	 */
	private static final String HTTPS_HOST = "payment-gateway.example";
	private static final String HTTPS_PORT = "50443";
	
	/**
	 * Both fixture hooks only delegate to TestCase, so no state is prepared or reset between test
	 * methods.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * This is the single entry point JUnit runs, and it performs only the ping request.
	 */
	public void testAll() {
		run_TestPing();
	}
	
	/**
	 * Issues a GET on the ping path and prints the body without formatXML, so a response that is
	 * not XML is still shown as is.
	 */
	private void run_TestPing() {
			
		try {	
			System.out.println("*********************************");
			String query = "sys";
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			// The path must start with "/" because the URL constructor in setUpHTTPSConnect uses
			// it unchanged as the file part. With query "sys" the request path becomes /ping/sys.
			String uri = "/ping/" + query;
			System.out.println("run_TestPing::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make get request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(uri);
			// The response code is read only after get() has performed the request.
			String resp = httpsConnectionManager.get();

				System.out.println("run_TestPing::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				resp);			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));			
		}
	}
	
	/**
	 * Public but not prefixed with "test", so JUnit does not run it on its own. It performs a
	 * manual TLS exchange using the platform's default SSL socket factory.
	 */
	public void run_TestSSLSocket() {
		// These properties are JVM-wide and stay set after the method returns.
		// SSLSocketFactory.getDefault reads the javax.net.ssl settings when the default SSL
		// context is first created, so they must be set before that call, and they have no effect
		// if a default context already exists in this JVM.
		System.setProperty("java.security.debug", "all");
		System.setProperty("javax.net.debug", "SSL,handshake");
		System.setProperty("javax.net.ssl.trustStore", appConfigDir + trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");				
		System.setProperty("javax.net.ssl.keyStoreType", "JKS");
		System.setProperty("javax.net.ssl.keyStore", appConfigDir + keyStore);
		System.setProperty("javax.net.ssl.keyStorePassword", keyStorePass);
		
		SSLSocket sslSock = null;
		try {
			 HandshakeCompletedListener mListener = null;
			//create the SocketFactory and the Socket
			SSLSocketFactory sslFact = (SSLSocketFactory)SSLSocketFactory.getDefault();
			// createSocket opens the TCP connection at once, so an unreachable host fails here and
			// jumps to the catch.
			sslSock = (SSLSocket)sslFact.createSocket(HTTPS_HOST, Integer.parseInt(HTTPS_PORT));
			/**
	    * Note that all other TCP Socket calls are available to sslSock.
	    * For example, to set a sockets parameters...
	    */
	    sslSock.setSoTimeout(6000);
	    // Client mode makes this end start the handshake as the TLS client.
	    sslSock.setUseClientMode(true);
	    // Enabling every supported suite widens the set offered in the handshake beyond the
	    // default enabled list.
	    final String[] suites = sslSock.getSupportedCipherSuites();
	    sslSock.setEnabledCipherSuites(suites);
	    sslSock.setKeepAlive(true);
	    // startHandshake blocks until the TLS handshake has finished. Without this call the
	    // handshake would run lazily on the first read or write.
	    sslSock.startHandshake();
	    System.out.println("Handshake:");
	    

	    System.out.println("Just connected to "+ sslSock.getRemoteSocketAddress());
	    // The listener is registered after startHandshake has returned, so it is not notified of
	    // the handshake that has already completed, only of any later one on this socket.
	    mListener = new IBMPaymentServiceSSLListener();
	    sslSock.addHandshakeCompletedListener(mListener);

	    //create OutputStream and write to Socket
	    OutputStream out = sslSock.getOutputStream();
	    // The blank line ends the headers. Under HTTP/1.0 the server closes the connection after
	    // responding, and that close is what ends the read loop below.
	    String req = "GET /ses/WJQ0A0XLL5PC1?view=status HTTP/1.0\r\n\r\n";
	    System.out.println("SSLSocket::REQUEST: " + "\n" + req);	    
	    // getBytes uses the platform default charset, which is enough for this ASCII-only request.
	    out.write(req.getBytes());
	    
	    //create the InputStream and read from Socket
	    InputStream in = sslSock.getInputStream();
	    // The reader decodes with the platform default charset.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));	     
	    
	    // StringBuffer collects the whole response before it is printed once.
	    StringBuffer resp = new StringBuffer();
	    String aLine = null;
	    // readLine strips line terminators, so the loop adds "\n" after each line and CRLF endings
	    // print as LF. Because of the 6000 ms socket timeout, a server that stops sending without
	    // closing makes readLine throw SocketTimeoutException, which the catch prints.
	    while ((aLine = reader.readLine()) != null) {
	    	resp.append(aLine);
	    	resp.append("\n");
	    	}
	    System.out.println("SSLSocket::RESPONSE: " + "\n" + resp.toString());
	    
	    reader.close();
	    
	    // Closing the reader above has already closed the socket's input stream. This call closes
	    // the socket itself. If an exception is thrown earlier, the finally block closes the socket.
	    sslSock.close();
		} catch(Exception e) {
	    // Failures print the message and the stack trace, and the finally block still runs.
	    System.out.println("SSLSocket::Exception: " + e.getMessage());
	    e.printStackTrace();
		} finally {
			// sslSock stays null if createSocket threw, which is why it is checked. Exceptions
			// from close are swallowed so they do not replace the one already printed.
			if (sslSock != null) {
				try { sslSock.close(); } catch (Exception ignored) { }
			}
		}
	}	

	/**
	 * Builds the HTTPS URL from the fixed host and port plus the given path, logs the settings,
	 * and constructs the manager with the trust store path, key alias and trust store password. If
	 * anything throws, it prints the error and returns null. The caller's next call on the result
	 * then throws NullPointerException, which the caller's own catch prints.
	 */
	private HttpsConnectionManager setUpHTTPSConnect(String uri) {
		HttpsConnectionManager httpsConnectionManager = null;
		try {
			// Integer.valueOf(...).intValue() turns the string port into the int this URL
			// constructor needs.
			URL url = new URL("https", HTTPS_HOST, Integer.valueOf(HTTPS_PORT).intValue(), uri);
			System.out.println("url " + url);
			System.out.println("trustKeyStore " + appConfigDir + trustKeyStore);
			System.out.println("privateKey " + privateKey);
			httpsConnectionManager = new HttpsConnectionManager(url, appConfigDir + trustKeyStore, privateKey, trustKeyStorePass);
		} catch(Exception e) {
	    System.out.println("HTTPSURLConnect::Exception: " + e.getMessage());
	    e.printStackTrace();
		}	
		return httpsConnectionManager;
	}
	
	/**
	 * This and the POST helpers below follow one pattern: read the whole XML file, print it
	 * formatted, POST the unformatted text, then print the response code and the formatted
	 * response.
	 */
	private void run_TestCardAuthCap() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "CardAuthCap.xml";
			// The path is the data directory plus the file name. A missing file throws here,
			// before any connection is made.
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCardAuthCap::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			// The raw file text is what is sent, and formatXML is used only for printing.
			String resp = httpsConnectionManager.post(xml);

				System.out.println("run_TestCardAuthCap::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * This follows the same pattern with the capture body, posted to /trx.
	 */
	private void run_TestCapture() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "Capture.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCapture::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);

			System.out.println("run_TestCapture::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}	

	/**
	 * Like the other /trx POSTs, except that the response is also passed to
	 * IBMWebservicesTRXWrapper before printing.
	 */
	private void run_TestCardAuthorize() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "CardAuthorize.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCardAuthorize::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);
			
			//wrap response
			IBMWebservicesTRXWrapper respWrapper = null;
			// The wrapper is built before the print, so if its constructor throws, the response
			// body is never printed and the catch prints the error instead.
			respWrapper = new IBMWebservicesTRXWrapper(resp);

				System.out.println("run_TestCardAuthorize::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * The batch body goes to /bat instead of /trx.
	 */
	private void run_TestBatch() {
			
		try {	
			System.out.println("*********************************");
			String fileName = "batch.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestBatch::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/bat");
			String resp = httpsConnectionManager.post(xml);

				System.out.println("run_TestBatch::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * The GET helpers that read a file use its contents as the last path segment, appended as read
	 * with no URL encoding.
	 */
	private void run_TestBatchRetrieve() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "batchretrieve.txt";
			// The false argument is passed to MiscUtils.getContentsFromFile as given, and the
			// result becomes the query.
			String query = MiscUtils.getContentsFromFile(ibmTestDataDir + fileName, false);
			System.out.println("\nREQUEST-------------------------------------------------------------------");

			// If the file held "ABC", the request path would be /bat/ABC.
			String uri = "/bat/" + query;
			System.out.println("run_TestBatchRetrieve::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make get request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(uri);
			String resp = httpsConnectionManager.get();

				System.out.println("run_TestBatchRetrieve::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * This does the same as the batch retrieve, but under /trx/.
	 */
	private void run_TestRetrieveSingleTransaction() {
			
		try {	
			System.out.println("*********************************");
			String fileName = "retrievesingletransaction.txt";
			String query = MiscUtils.getContentsFromFile(ibmTestDataDir + fileName, false);
			System.out.println("\nREQUEST-------------------------------------------------------------------");

			// The file text is appended directly, so stray whitespace or newlines in it end up in
			// the request path.
			String uri = "/trx/" + query;
			System.out.println("run_TestRetrieveSingleTransaction::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make get request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(uri);
			String resp = httpsConnectionManager.get();

				System.out.println("run_TestRetrieveSingleTransaction::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}	

	/**
	 * This does the same, but under /ses/.
	 */
	private void run_TestRetrieveHostedPaymentSession() {
			
		try {	
			System.out.println("*********************************");
			String fileName = "retrievehostedpaymentsession.txt";
			String query = MiscUtils.getContentsFromFile(ibmTestDataDir + fileName, false);
			System.out.println("\nREQUEST-------------------------------------------------------------------");

			String uri = "/ses/" + query;
			System.out.println("run_TestRetrieveHostedPaymentSession::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make get request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(uri);
			String resp = httpsConnectionManager.get();

				System.out.println("run_TestRetrieveHostedPaymentSession::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * A refund is posted to /trx in the same way as the other transaction bodies.
	 */
	private void run_TestRefund() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "refund.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestRefund::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);

			
			System.out.println("run_TestRefund::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
					"RESPONSE: " + "\n" +
					MiscUtils.formatXML(resp));			
			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}	

	/**
	 * The collect body is posted to /trx.
	 */
	private void run_TestCollect() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "collect.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCollect::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);

				System.out.println("run_TestCollect::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}

	/**
	 * The ACH verify body is posted to /trx.
	 */
	private void run_TestACHVerify() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "achVerify.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestACHVerify::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);
			
				System.out.println("run_TestACHVerify::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * The ACH verify-and-capture body is posted to /trx.
	 */
	private void run_TestACHVerCap() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "achVerCap.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestACHVerCap::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);
			
				System.out.println("run_TestACHVerCap::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * The card void body is posted to /trx.
	 */
	private void run_TestCardVoid() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "cardvoid.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCardVoid::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);
			
				System.out.println("run_TestCardVoid::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}

	/**
	 * The payment session body is posted to /trx like the other transaction requests.
	 */
	private void run_CreatePaymentSession() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "CreatePaymentSession.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_CreatePaymentSession::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);

				System.out.println("run_CreatePaymentSession::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}	

	/**
	 * The wallet session body is posted to /trx. Its printed labels use their own wording, so
	 * search output by that text.
	 */
	private void run_TestInitiateWalletSession() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "InitiateWalletSessionSampleRequest.xml";
			String xml = FileHelper.getFileContents(ibmTestDataDir + fileName);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestInitiateWalletSession::REQUEST:" + "\n" + MiscUtils.formatXML(xml));
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make post request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/trx");
			String resp = httpsConnectionManager.post(xml);

				System.out.println("run_InitiateWalletSession::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}	
	}	
	
	/**
	 * Builds a GET path from a fixed support ID, a fixed "US" segment and the text read from an
	 * XML sample file. Its log labels use the hosted payment session wording.
	 */
	private void run_TestRetrieveWalletInfo() {
		
		try {	
			System.out.println("*********************************");
			String fileName = "RetrieveWalletSessionSampleRequest.xml";
			String query = MiscUtils.getContentsFromFile(ibmTestDataDir + fileName, false);
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			
			//TODO: get customer id's supportID
			String supportID = "QWA1000000";
			// With the fixed supportID and a file containing "Q", the path would be
			// /pro/QWA1000000/US/Q.
			String uri = "/pro/" + supportID + "/US/" + query;
			System.out.println("uri" + uri);
	
			System.out.println("run_TestRetrieveHostedPaymentSession::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and make get request
			HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(uri);
			String resp = httpsConnectionManager.get();

				System.out.println("run_TestRetrieveHostedPaymentSession::HTTP RESPONSE Code: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				MiscUtils.formatXML(resp));			
			
		} catch (Exception e) {
			System.out.println("\nERROR" + "\n" +
					MiscUtils.printStackTraceToString(e));
		}
	}
	
	/**
	 * Downloads a file to a local path. The connection comes from
	 * HttpsConnectionHelper.setUpHTTPSConnect rather than this class's method, so the host, port
	 * and store constants above do not configure it.
	 */
	private void run_TestGetFile() {
		
		try {	
			System.out.println("*********************************");
			String query = "Minozo_VoiceRecordings/QWDEV1_VOICE_2701_1931.wav";
			String filePath = "C:/inputFiles/ibmFile.wav";
			// The size is passed to getFile together with the destination path.
			int fileSize = 237218; //hardcoded for the test
			System.out.println("\nREQUEST-------------------------------------------------------------------");
			String uri = "/dat/" + query;
			System.out.println("run_TestGetFile::REQUEST:" + "\n" + uri);
			
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			//setup http connection and download the file
			HttpsConnectionHelper hch = new HttpsConnectionHelper();
			HttpsConnectionManager httpsConnectionManager = hch.setUpHTTPSConnect(uri);
			// The result is printed as is, without formatXML, since the download is not an XML
			// reply.
			String resp = httpsConnectionManager.getFile(filePath, fileSize);

				System.out.println("run_TestGetFile::HTTP RESPONSE Code1: " + httpsConnectionManager.getResponseCode() + "\n" +  
				"RESPONSE: " + "\n" +
				resp);				
			
		} catch (Exception e) {
			System.out.println("\nERROR1" + "\n" +
					MiscUtils.printStackTraceToString(e));			
		}
	}
}
