/*
 * Posts a sample wallet-session XML request, read from a fixed local data directory, over plain
 * HTTP to a development endpoint, and prints progress markers, the request and the whole reply.
 * testPost gets its connection from openConnection, casts it to HttpURLConnection, writes the file
 * as the request body and reads the reply line by line. Exceptions in the exchange are caught and
 * printed, so the test does not fail on them. The finally block closes each of the four streams in
 * its own try, so a failure closing one still lets the others be closed.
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
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

public class WalletMgmtRestfulServiceTest extends TestCase {

	private static final String appDir = "D:\\EPWF_05Jan2011\\EPWFEar\\";
	private static final String epwfTestDataDir = appDir + "data\\epwf\\";
	/**
	 * The doubled slashes stay in the path, since the URL is built from this string exactly as
	 * written.
	 */
	private static final String END_POINT_URI = "http://devhost.example:7701//EPWFWeb//Services";
	

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPost() {
		
		BufferedReader bfr = null;
		BufferedWriter bfw = null;
		OutputStreamWriter osw = null;
		InputStreamReader isw = null;
		StringBuffer response = new StringBuffer();
		String line = null;
		try{
			
			System.out.println("*********************************");
			System.out.println("END_POINT_URI..." + END_POINT_URI);
			
			String xml = FileHelper.getFileContents(epwfTestDataDir + "InitiateWalletSessionSampleRequest.xml");
			System.out.println("\nREQUEST-------------------------------------------------------------------\n" + xml.toString());
			System.out.println("\nWaiting For RESPONSE-------------------------------------------------------------------");
			
			// The cast succeeds because URL.openConnection returns an HttpURLConnection for an
			// http URL.
			HttpURLConnection httpConn = (HttpURLConnection)openConnection();
			System.out.println("after getting the https connection.........");				 
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			System.out.println("before getting the writer object.........");
			// getOutputStream opens the connection, so doOutput and the POST method must already
			// be set.
			osw = new OutputStreamWriter(httpConn.getOutputStream());
			bfw = new BufferedWriter(osw);
			bfw.write(xml);
			bfw.flush();

			// getInputStream completes the request and throws IOException on an HTTP error status,
			// which ends up in the catch below.
			isw = new InputStreamReader(httpConn.getInputStream());
			bfr = new BufferedReader(isw);
		
			System.out.println("before enter the while loop object.........");
			while ((line = bfr.readLine()) != null) {
				// readLine drops line endings, so a newline is added back after each line.
				response.append(line).append('\n');
			}
			System.out.println("Final Response = " + response.toString());

		}catch(Exception ex){
			System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(ex));}
		finally{
			// Closing bfw also closes osw, so the later osw close has no effect. The same holds
			// for bfr and isw.
			try{
			if(bfw != null) bfw.close();}
			catch(IOException bufferedWriterExc){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(bufferedWriterExc));
			}
			
			try{
			if(osw != null) osw.close();}
			catch(IOException outputStreamWriterExc){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(outputStreamWriterExc));
			}
			
			try{
			if(bfr != null) bfr.close();}
			catch(IOException bufferedReaderExc){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(bufferedReaderExc));
			}
			
			try{
			if(isw != null) isw.close();}
			catch(IOException inputStremReaderExc){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(inputStremReaderExc));
			}
		}
		
	}

	/**
	 * This only creates the connection object; nothing goes over the network until a stream is
	 * requested. Failures become ConnectionException with code -1.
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
