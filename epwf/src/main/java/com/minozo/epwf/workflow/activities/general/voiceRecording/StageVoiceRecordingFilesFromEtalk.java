package com.minozo.epwf.workflow.activities.general.voiceRecording;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow activity that stages one voice recording as srcCd_VOICE_paymentId_transactionId.wav
 * under the stage location. It copies the file over SMB by default and moves it from the IVR mount
 * when IVR handling applies. Failures ask the workflow to rerun it via the RETRY return code.
 */
public class StageVoiceRecordingFilesFromEtalk extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(StageVoiceRecordingFilesFromEtalk.class);
	private static String domain = MiscUtils.getApplicationProperty("EtalkServerConnection", "Domain");
	private static String usrName = MiscUtils.getApplicationProperty("EtalkServerConnection", "UserName");
	private static String pwd = MiscUtils.getApplicationProperty("EtalkServerConnection", "PassWord");
	private static String ivrMountDirpath = MiscUtils.getApplicationProperty("EtalkServerConnection", "IVRFileMountDir");
	private static String epwfDirpath = MiscUtils.getApplicationProperty("EtalkServerConnection", "IVRFileEPWFDir");
	
	static {
		// Runs once at class load, so property changes need a reload. The same values are also
		// passed explicitly as NtlmPasswordAuthentication for each copy.
		Config.setProperty("jcifs.smb.client.domain", domain);
		Config.setProperty("jcifs.smb.client.username", usrName);
		Config.setProperty("jcifs.smb.client.password", pwd);
	}
	
	private static final String PROP_GRP_ETALKSERVERCONNECTION = "EtalkServerConnection";
	private static final String PROP_KEY_DOMAIN = "Domain";
	private static final String PROP_KEY_USERNAME = "UserName";
	private static final String PROP_KEY_PASSWORD = "PassWord";
	private static final String PROP_KEY_STAGELOC ="InputFileStageLoc";
	private static final String PROP_KEY_IVR_FILE_MOUNT_DIR ="IVRFileMountDir";
	private static final String PROP_KEY_IVR_FILE_EPWF_DIR ="IVRFileEPWFDir";
	private static final int MAX_RETRY_COUNT = 3;
	private static final String IVR_SOURCE_APP_CD = "CALLHANDIVR";
	private static final String IVR_INPUT_CHANNEL_CD = "IBM_IVR";

    /**
     * Default constructor. 
     */
    public StageVoiceRecordingFilesFromEtalk() {
    	
    }

	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		PaymentConsentRecordingDao paymentConsentRecordingDao = null;
		Long paymentConsentRecordingId = null;
		Integer retryCount = null;
		FileOutputStream fos = null;		
		SmbFileInputStream smbInputStream = null;
		try {
			// The counter lives in a workflow parameter so it survives between RETRY runs. A
			// missing value means this is the first attempt.
			retryCount = (Integer) super.getParameterValue("VoiceRecordingFileTransferProcess_RetryCount");
			if(retryCount == null){
				retryCount = new Integer(0);
				super.setParameterValue("VoiceRecordingFileTransferProcess_RetryCount", retryCount); 
			} else {
				//Already retried, stop once the maximum retry count is exceeded
				logger.info("retryCount "+retryCount);
				if (retryCount.intValue() > MAX_RETRY_COUNT ) {
					// This is caught below, where the count (now above 3) makes the catch wrap and
					// rethrow it instead of retrying. With counts 0 to 3 retrying, a fifth run
					// with count 4 ends the process.
					throw new ControlledActivityException("Maximum Retries Exceeded");
				}				
			}
				paymentConsentRecordingDao = (PaymentConsentRecordingDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");	
				paymentConsentRecordingId = (Long) super.getParameterValue("VoiceRecordingFileTransferProcess_PaymentConsentRecordingId");
				logger.info("paymentConsentRecordingId "+paymentConsentRecordingId);
				//Get the file location, file name & payment id from PaymentConsentRecording Table for the given PaymentConsentRecordingId 
				//Create InputStream from the file path & name
				PaymentConsentRecording paymentConsentRecord = paymentConsentRecordingDao.findById(paymentConsentRecordingId);
				//Transaction ID
				String transactionId = paymentConsentRecord.getVoiceRecordingTransactionId();
				//PaymentId
				Long paymentId = paymentConsentRecord.getPaymentId();
				logger.info("transactionId "+transactionId);
				logger.info("paymentId "+paymentId);
				// Later steps read the payment id as a String, not a Long.
				super.setParameterValue("VoiceRecordingFileTransferProcess_PaymentId", paymentId.toString());
				String epwfServerStageLoc = MiscUtils.getApplicationProperty(PROP_GRP_ETALKSERVERCONNECTION, PROP_KEY_STAGELOC);
				String srcCd = MiscUtils.getApplicationProperty("IBMBatchProcess", "sourceCode");
				//Voice Recording Source (IVR or Etalk), if given
				String voiceRecordingSource = null;
				if(super.getParameterValue("VoiceRecordingFileTransferProcess_Source") != null) {
					voiceRecordingSource = (String) super.getParameterValue("VoiceRecordingFileTransferProcess_Source");
				}
				//Construct the local Source File name 
				StringBuffer epwfServerSideFileName = new StringBuffer();
				// For example, source code "SRC", payment 123 and transaction "T9" give
				// SRC_VOICE_123_T9.wav.
				epwfServerSideFileName.append(srcCd);
				epwfServerSideFileName.append("_VOICE_");
				epwfServerSideFileName.append(paymentId.toString());
				epwfServerSideFileName.append("_");
				epwfServerSideFileName.append(transactionId);
				// Append the file extension
				epwfServerSideFileName.append(".wav");
		
				//Construct the destination file path of EPWF server
				StringBuffer completeDestinationFilePath = new StringBuffer();
				completeDestinationFilePath.append(epwfServerStageLoc);
				completeDestinationFilePath.append("/");
				completeDestinationFilePath.append(epwfServerSideFileName.toString());
		
		
				// Construct the Etalk URL
				StringBuffer etalkUrl = new StringBuffer();
				String fileLocation = paymentConsentRecord.getFileLocationVal();
				String etalkFileLocation = fileLocation.replace("\\", "/");
				etalkUrl.append("smb:");
				etalkUrl.append(etalkFileLocation);
				etalkUrl.append("/");
				etalkUrl.append(paymentConsentRecord.getFileNm());
				
				logger.info("etalkUrl :"+etalkUrl.toString());
				logger.info("completeDestinationFilePath :"+completeDestinationFilePath.toString());
				
				// Get RuleText value from CONTROL reference table for given application and operation type, 
				// IBM_IVR input channel and IVR processing indicator property name.
				String ivrFilesProcessingInd = MiscUtils.getRuleTxtValues(IVR_SOURCE_APP_CD, IVR_INPUT_CHANNEL_CD,
						"IVRFilesIndicator");
				
				// Just do coping process in Non-IVR Scenario. 
				// Perform move for IVR scenario only when IVR handling required. 
				if(!"Y".equalsIgnoreCase(ivrFilesProcessingInd) ||
						!EPWFReferenceDataConstants.APPLICATION_CD.IVR.name().equalsIgnoreCase(voiceRecordingSource)) {
						// Non-IVR case: the source file is copied and left in place, unlike the
						// IVR branch, which moves it.
						NtlmPasswordAuthentication ntmPwd = new NtlmPasswordAuthentication(domain, usrName, pwd);
						
						SmbFile etalkServerSideFile = new SmbFile(etalkUrl.toString(), ntmPwd);
						smbInputStream = new SmbFileInputStream(etalkServerSideFile);
						
						//Copying to byte array
						ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
						logger.debug("etalkServerSideFile Length : "+etalkServerSideFile.length());
						// The buffer is sized to the whole remote file, so a single read usually
						// fetches it all. A zero-length file gives a zero-length buffer, the loop
						// exits at once and an empty file is written.
						byte b[] = new byte[(int)etalkServerSideFile.length()];
						int n;
		        
						// Stops at end of stream (-1), or on a zero-byte read.
						while ((n = smbInputStream.read(b)) > 0) {
							byteOs.write(b, 0, n);
						}
						
						//Now copy from byte array to file at stage location
						File epwfServerSideFile = new File(completeDestinationFilePath.toString());
						// Any existing file of the same name at the stage location is overwritten.
						fos = new FileOutputStream(epwfServerSideFile);
						fos.write(byteOs.toByteArray());
				} else {
					//If the IVR files processing indicator = "Y" and voicerecording source = "IVR"
					
					String ivrFileLoc = paymentConsentRecord.getFileLocationVal();
					if(ivrFileLoc != null) {
						 ivrFileLoc = ivrFileLoc.replace("\\", "/"); 
						 int epwfFolderIndex = 0;
						 // Replacing the IVR mount path with EPWF mount without disturbing rest of the attributes in the path
						 epwfFolderIndex = ivrFileLoc.indexOf(ivrMountDirpath);
						 // For example, mount "/ivr", EPWF dir "/epwf" and location "/mnt/ivr/a/b"
						 // give index 4, suffix "/a/b" and result "/epwf/a/b". Everything before
						 // the mount dir is dropped.
						 ivrFileLoc = epwfDirpath + ivrFileLoc.substring(epwfFolderIndex + ivrMountDirpath.length());
					}
					// Move the file from IVR mounted folder to IBM stage server
					File fileFromIVR = new File(ivrFileLoc + "/" + paymentConsentRecord.getFileNm());
					File voiceRecStagingFile = new File(epwfServerStageLoc + "/" + epwfServerSideFileName);
					// renameTo reports failure only as false, so it is turned into an exception to
					// go through the retry path. After a successful move the source no longer
					// exists.
					boolean fileMoveStatus = fileFromIVR.renameTo(voiceRecStagingFile);
					if(!fileMoveStatus) {
						logger.info("Error in moving the IVR File to Stage Location[" + epwfServerStageLoc + "/" + epwfServerSideFileName + "]");
						throw new Exception("Error in moving the IVR File to Stage Location");
					}
					logger.info("IVR File is moved to Stage Dir Successfully");
				}
				//The path separator between stage location and file name is not shown in this log statement 
				logger.info(epwfServerSideFileName.toString()+" is copied at "+epwfServerStageLoc);
				
				// Only the bare file name is passed on, not the full staged path.
				super.setParameterValue("VoiceRecordingFileTransferProcess_FileNameSentToIBM", epwfServerSideFileName.toString());
								
		} catch(Exception e) {
			// When exception occurs, we are retrying the process based on the MAX_RETRY_COUNT. We are using RETRY
			// return code for this purpose
			if(retryCount.intValue() <= MAX_RETRY_COUNT) {
				retryCount = retryCount.intValue()+1;
				super.setParameterValue("VoiceRecordingFileTransferProcess_RetryCount", retryCount);
				setReturnCode("RETRY");
				logger.info("Retry Count set as "+retryCount , e);
			} else {
				logger.error("Exception caught in StageVoiceRecordingFilesFromEtalk .execute() ", e);
				throw new ControlledActivityException(-1, "Exception caught in StageVoiceRecordingFilesFromEtalk .execute() ", e);
			}	
		} finally {
			// The local output stream and the remote input stream are closed here. A failed close
			// is logged and does not affect the return code.
			try {
				if(fos != null) {
					fos.close();
				}
			} catch(IOException ex) {
				logger.error("Exception caught in closing FileOutputStream", ex);
			}
			try {
				if(smbInputStream != null) {
					smbInputStream.close();
				}
			} catch(IOException ex) {
				logger.error("Exception caught in closing SmbFileInputStream", ex);
			}
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
	
}
