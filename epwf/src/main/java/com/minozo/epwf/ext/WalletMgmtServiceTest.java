/*
 * Posts a sample wallet XML file over plain HTTP to a development endpoint and reads the reply
 * into a buffer that is never printed. Only the endpoint, the request, progress markers and errors
 * reach the console. testPost gets its connection from openConnection, casts it to
 * HttpURLConnection, writes the file as the request body and drains the reply line by line.
 * Exceptions are caught and printed, so the test does not fail on them. The finally block closes
 * each stream in its own try, so one failed close does not stop the others.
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

public class WalletMgmtServiceTest extends TestCase {

	private static final String appDir = "C:\\SampleTest\\";
	private static final String epwfTestDataDir = appDir + "data\\ibm\\";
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
			
			// The file is read directly from appDir, giving C:\SampleTest\samplewallet.xml.
			String xml = FileHelper.getFileContents(appDir + "samplewallet.xml");
			System.out.println("\nREQUEST-------------------------------------------------------------------\n" + xml.toString());
			System.out.println("\nWaiting For RESPONSE-------------------------------------------------------------------");
			
			// The cast holds because an http URL yields an HttpURLConnection.
			HttpURLConnection httpConn = (HttpURLConnection)openConnection();
			System.out.println("connection established.........");				 
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			// This opens the connection, so doOutput and POST are set first.
			osw = new OutputStreamWriter(httpConn.getOutputStream());
			bfw = new BufferedWriter(osw);
			bfw.write(xml);
			bfw.flush();

			// An HTTP error status makes this throw IOException, which is handled by the catch
			// below.
			isw = new InputStreamReader(httpConn.getInputStream());
			bfr = new BufferedReader(isw);
		
			// Reading to the end completes the exchange, and the collected text stays local to
			// this method.
			while ((line = bfr.readLine()) != null) {
				response.append(line).append('\n');
			}

		}catch(Exception ex){
			System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(ex));}
		finally{
			// Closing the wrappers first also closes the streams under them, so the later closes
			// do nothing.
			try{
			if(bfw != null) bfw.close();}
			catch(IOException bufferedWriterEx){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(bufferedWriterEx));
			}
			
			try{
			if(osw != null) osw.close();}
			catch(IOException outputStreamWriterEx){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(outputStreamWriterEx));
			}
			
			try{
			if(bfr != null) bfr.close();}
			catch(IOException bufferedRederEx){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(bufferedRederEx));
			}
			
			try{
			if(isw != null) isw.close();}
			catch(IOException inputStreamReaderExc){
				System.out.println("\nERROR\n" +MiscUtils.printStackTraceToString(inputStreamReaderExc));
			}
		}
		
	}

	/**
	 * Only creates the connection object, and any failure becomes a ConnectionException with code
	 * -1.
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
