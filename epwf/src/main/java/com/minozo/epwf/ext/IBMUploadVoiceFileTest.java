/*
 * Posts a local WAV file through HttpsConnectionHelper to a voice recording request path and
 * prints the integer result of postFile.
 */
package com.minozo.epwf.ext;

import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;

import junit.framework.TestCase;

public class IBMUploadVoiceFileTest extends TestCase
{
	private static String DEF_USER_ID="JUNIT-TEST";
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	public void testAll()
	{
		run_IBMFileUpload();
	
	}

	
	public void run_IBMFileUpload(){
		HttpsConnectionHelper hch = new HttpsConnectionHelper();
		
		try{

		String requestURL = "/dat/Minozo_VoiceRecordings/QWPROD_VOICE_1932_5276.wav";
			HttpsConnectionManager hcm = hch.setUpHTTPSConnect(requestURL);
			int resp = hcm.postFile("C:/inputfiles/QWDEV1_VOICE_2701_1931.wav", -1, -1);
			System.out.println("Response :" + resp);
		}
		catch(Exception e){
			// Exceptions are only printed, so testAll passes even when the upload fails.
			e.printStackTrace();
		}
	}


}
