/*
 * Downloads one recorded audio file from an SMB share into a local file, failing the test on any
 * error. The share domain, user, password and server location come from the ScheduledReport
 * application properties. The first three form NTLM credentials, and the remote path is appended
 * to the server location to build the smb: URL.
 */
package com.minozo.epwf.ext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.minozo.epwf.common.utils.MiscUtils;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import junit.framework.TestCase;

public class EtalkFileFtpTest extends TestCase
{

	/*  
	* (non-Javadoc)  
	* @see junit.framework.TestCase#setUp()  
	*/
	@Override
	protected void setUp() throws Exception
	{

		super.setUp();
	}

	/*  
	* (non-Javadoc)  
	* @see junit.framework.TestCase#tearDown()  
	*/
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	public void testEtalkFileFtp()
	{
		// the SMB share and its user of the settings (ScheduledReport/cmt...), on this machine
		String domain = MiscUtils.getApplicationProperty("ScheduledReport", "cmtDomain");
		String usrName = MiscUtils.getApplicationProperty("ScheduledReport", "cmtUserId");
		String pwd = MiscUtils.getApplicationProperty("ScheduledReport", "cmtPassword");
		String etalkUrl = "smb:" + MiscUtils.getApplicationProperty("ScheduledReport", "cmtServerLocation") + "MediaServer-session/ENLADOEMAAAEMLMPAAAAAAAA/ivrcot7-2011-04-21-08-24-49-049-L1-C1333789025_20110421082844_588904.wav";
		String completeDestinationFilePath = "C:\\Sql\\ivrcot7-2011-04-21-08-24-49-049-L1-C1333789025_20110421082844_588904.wav";
		NtlmPasswordAuthentication ntmPwd = new NtlmPasswordAuthentication(domain, usrName, pwd);
		FileOutputStream fos = null;
		try
		{
			SmbFile etalkServerSideFile = new SmbFile(etalkUrl.toString(), ntmPwd);

			SmbFileInputStream smbInputStream = new SmbFileInputStream(etalkServerSideFile);
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
			System.out.println("etalkServerSideFile Length : " + etalkServerSideFile.length());
			// The buffer is sized to the whole remote file, so one read may fetch all of it. A
			// zero-length file gives an empty buffer, read returns 0 and an empty file is written.
			// The content is held in memory twice before it is written out.
			byte[] buffer = new byte[(int) etalkServerSideFile.length()];
			int n;
			while ((n = smbInputStream.read(buffer)) > 0)
			{
				byteOs.write(buffer, 0, n);
			}

			File epwfServerSideFile = new File(completeDestinationFilePath.toString());
			fos = new FileOutputStream(epwfServerSideFile);
			fos.write(byteOs.toByteArray());

		} catch (Exception e)
		{
			e.printStackTrace();
			// Any exception fails the test after its stack trace is printed.
			fail(e.toString());
		} finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing FileOutputStream");
				fos = null;
			}
		}

	}

}
