/*
 * Builds the staged file path from the InputFileStageLoc property in the EtalkServerConnection
 * group, a "/" separator and the file name from a process parameter. The file is deleted only if
 * it exists. A missing file is just logged; a failed delete, or any other exception, becomes a
 * ControlledActivityException with code -1.
 */
package com.minozo.epwf.workflow.activities.general.voiceRecording;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This process/activity deletes the staged voice recording file from the stage location.
 *
 */
public class DeleteStagedVoiceRecFile extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static final String PROP_GRP_ETALKSERVERCONNECTION = "EtalkServerConnection";
	private static final String PROP_KEY_STAGELOC = "InputFileStageLoc";
	private static Log logger = LogFactory.getLog(DeleteStagedVoiceRecFile.class);
	
	public void execute() throws ControlledActivityException {
		try {
			
			// 1. retrieve file stage location
			String epwfServerStageLoc = 
				MiscUtils.getApplicationProperty(PROP_GRP_ETALKSERVERCONNECTION, PROP_KEY_STAGELOC);
			
			// 2. retrieve the filename
			String fileName = (String)super.getParameterValue("VoiceRecordingFileTransferProcess_FileNameSentToIBM");
		
			// 3. now create the file object and delete it
			StringBuffer completeFilePath = new StringBuffer();
			completeFilePath.append(epwfServerStageLoc);			
			// The separator is always added, so a stage location ending in "/" yields a doubled
			// slash in the path.
			completeFilePath.append("/");
			completeFilePath.append(fileName.toString());
			logger.info("completeFile Path : " + completeFilePath.toString());
			File stageFile = new File(completeFilePath.toString());
			// An absent file counts as success, so running this step again after a delete does not
			// fail.
			if (!stageFile.exists()) {
				logger.info("File " + fileName + " not present at " + epwfServerStageLoc);
	
			} else {
				logger.info("File " + fileName + " present at " + epwfServerStageLoc);
				if (!stageFile.delete()){
					logger.info("Failed to delete " + fileName + " **  From " + epwfServerStageLoc);
					// This exception is thrown only to reach the catch block below, which wraps it
					// with code -1.
					throw new Exception("Failed to delete the file");
				}else{
					logger.info ("** Deleted " + fileName + " **  From " + epwfServerStageLoc);
				}
			}
		} catch (Exception e) {
			logger.error("Exception caught in DeleteStagedVoiceRecFile .execute(). ",e);
			throw new ControlledActivityException(-1,"Exception caught in DeleteStagedVoiceRecFile .execute(). ",e);
		}

	}
}
