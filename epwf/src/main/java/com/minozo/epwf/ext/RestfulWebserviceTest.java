/*
 * Posts a sample XML request, read from a fixed local data directory, over HTTPS to a service on
 * the local host, and prints the formatted request and the reply. testPost builds its own HTTPS
 * connection, writes the whole file as the request body, then reads the reply line by line into a
 * buffer. Exceptions are caught and printed, so the test does not fail on them. openConnection
 * opens a URL connection to the same endpoint and wraps failures in ConnectionException, but
 * testPost does not use it.
 */
package com.minozo.epwf.ext;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.utilities.FileHelper;
import com.minozo.mdw.connector.adapter.ConnectionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import junit.framework.TestCase;

import weblogic.net.http.HttpsURLConnection;

public class RestfulWebserviceTest extends TestCase {

	private static final String appDir = "D:\\EPWF_Dec_28\\EPWFEar\\";
	private static final String epwfTestDataDir = appDir + "data\\epwf\\";
	private static final String HTTP_HOST = "localhost";
	private static final String HTTP_PORT = "7501";
	private static final String END_POINT_URI = "https://" + HTTP_HOST + ":" + HTTP_PORT + "/EPWFWeb/Services";

	

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPost() {
		BufferedWriter bfw = null;
		BufferedReader bfr = null;
		OutputStreamWriter osw = null;
		InputStreamReader isw = null;
		StringBuffer response = new StringBuffer();
		String line = null;
		
		try{
			
			System.out.println("*********************************");
			String xml = FileHelper.getFileContents(epwfTestDataDir + "InitiateWalletSessionSampleRequest.xml");

			System.out.println("\nREQUEST-------------------------------------------------------------------");
			System.out.println("run_TestCardAuthCap::REQUEST:\n" +MiscUtils.formatXML(xml));
			System.out.println("\nRESPONSE-------------------------------------------------------------------");
			
			HttpsURLConnection httpurlc = new HttpsURLConnection(new URL(END_POINT_URI));
			// Output and the POST method have to be set before getOutputStream, because that call
			// opens the connection.
			httpurlc.setDoOutput(true);
			httpurlc.setRequestMethod("POST");
			osw = new OutputStreamWriter(httpurlc.getOutputStream());
			bfw = new BufferedWriter(osw);
			bfw.write(xml);
			// Flushing pushes the buffered XML out before the reply is requested.
			bfw.flush();

			isw = new InputStreamReader(httpurlc.getInputStream());
			bfr = new BufferedReader(isw);

			while ((line = bfr.readLine()) != null) {
				// readLine drops line endings, so a newline is added back after each line; an
				// empty reply leaves the buffer empty.
				response.append(line).append('\n');
			}
			System.out.println("Response = " + response.toString());

		}catch(Exception ex){
			System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(ex));}
		finally{
			// An IOException from one close skips the closes after it in this block.
			try{
			if(bfw != null) bfw.close();
			if(osw != null) osw.close();
			if(bfr != null) bfr.close();
			if(isw != null) isw.close();}
			catch(IOException ioEx){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(ioEx));	
			}
		}
	}

	/**
	 * Any failure, such as a malformed URL, becomes a ConnectionException with code -1 that keeps
	 * the original message and cause.
	 */
	protected Object openConnection() throws ConnectionException {
		URL url;
		try {
			url = new URL(END_POINT_URI);
			return url.openConnection();
		} catch (Exception ex) {
			throw new ConnectionException(-1, ex.getMessage(), ex);

		}
	}
	
	
}
