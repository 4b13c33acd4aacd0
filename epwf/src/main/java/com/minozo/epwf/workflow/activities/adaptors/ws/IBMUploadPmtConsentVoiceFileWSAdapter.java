/*
 * Workflow activity that sends a payment-consent voice recording to IBM and checks the reply code.
 * The file name is read from the process variable
 * VoiceRecordingFileTransferProcess_FileNameSentToIBM and kept in fidValue, shared by
 * getRequestData and getResourceType: the former joins it to the staging directory property to
 * form the local file path, the latter appends it to the IBM data directory property.
 * handleAdapterSuccess stores the reply code, accepts only an Integer 200, and otherwise raises an
 * alarm, sets RETRY and fails.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IBMUploadPmtConsentVoiceFileWSAdapter extends IBMPaymentServcieAdapterActivityBase
{

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IBMUploadPmtConsentVoiceFileWSAdapter.class);
	private static final String PROP_KEY_STAGELOC = "InputFileStageLoc";
	private static final String PROP_GRP_ETALKSERVERCONNECTION = "EtalkServerConnection";
	private static final String PROP_GRP_IBM_PROCESSGRP = "IBMBatchProcess";
	private static final String PROP_NAME_IBM_DATA_DIR = "ibmDataDir";

	/**
	 * Cached file name; whichever of getRequestData or getResourceType runs first loads it, and
	 * later calls reuse it.
	 */
	String fidValue = null;

	@Override
	protected Object openConnection() throws ConnectionException
	{
		return super.openConnection();
	}

	protected Object getRequestData() throws ControlledActivityException
	{
		logger.info("IBMUploadPmtConsentVoiceFileWSAdapter :: getRequestData() (+)");
		StringBuffer filePath = null;
		String epwfServerStageLoc = null;
		try
		{
			epwfServerStageLoc = MiscUtils.getApplicationProperty(PROP_GRP_ETALKSERVERCONNECTION, PROP_KEY_STAGELOC);
			filePath = new StringBuffer();
			// The path is the stage directory, a slash, then the file name, e.g. /stage and a.wav
			// give /stage/a.wav.
			filePath.append(epwfServerStageLoc);
			filePath.append("/");
			if (fidValue == null)
			{
				fidValue = (String) super.getParameterValue("VoiceRecordingFileTransferProcess_FileNameSentToIBM");
				logger.info("fidValue=" + fidValue);
			}
			filePath.append(fidValue);
			logger.info("Voice Recording File Path :" + filePath.toString());

		}
		catch (Exception e)
		{
			// Failures are logged at fatal level and not rethrown.
			logger.fatal(e.getMessage(), e);
		}
		logger.info("Sending file to IBM which is at " + filePath.toString());
		return filePath.toString();
	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.info("IBMUploadPmtConsentVoiceFileWSAdapter::handleAdapterSuccess()(+)");
		boolean isSucessResponse = false;
		logger.info("responseCd :" + response);
		// The reply is stored before it is checked, so a failing code is also available to the
		// process.
		super.setParameterValue("VoiceRecordingFileTransferProcess_IBMResponseCd", response);
		try
		{

			// Only an Integer equal to 200 counts as success; a non-Integer or null reply throws
			// inside the try, is logged and treated as failure, as is e.g. 404.
			if ((Integer) response == 200)
			{
				isSucessResponse = true; // Successful response
			}

		}
		catch (Exception e)
		{
			logger.error("Response from IBM " + response + " \n" + "Expected : " + "Integer type");
			logger.error("Caught exception while parsing IBM response", e);
		}

		if (!isSucessResponse)
		{
			String message = "IBMUploadPmtConsentVoiceFileWSAdapter Failed: Error Response From IBM -" + response;
			final String shortMsg = "IBM Upload PmtConsent VoiceFile Proc FAILURE";

			AlarmLogger.sendEmailandLogAlarm(fidValue, EPWFProcessDef.DesignerProcesses.VoiceRecordingFileTransferProcess.toString(), "Error Response From IBM:" + response, shortMsg,
					5126);

			// RETRY is set before throwing, so the return code is already in place when the
			// exception ends the activity.
			super.setReturnCode("RETRY");
			throw new ControlledActivityException(message);

		}

		logger.info("Setted responseCd to Process variable as:" + response);
		logger.info("IBMUploadPmtConsentVoiceFileWSAdapter::handleAdapterSuccess()(-)");
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		String message = "IBMUploadPmtConsentVoiceFileWSAdapter Failed.";
		// Adapter failures pass their code and cause through, with no alarm.
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	@Override
	public String getResourceType()
	{
		StringBuffer resourceTyp = null;
		String ibmDataDir = MiscUtils.getApplicationProperty(PROP_GRP_IBM_PROCESSGRP, PROP_NAME_IBM_DATA_DIR);
		try
		{
			resourceTyp = new StringBuffer();
			if (fidValue == null)
			{
				fidValue = (String) super.getParameterValue("VoiceRecordingFileTransferProcess_FileNameSentToIBM");
			}
			logger.info("fidValue=" + fidValue);
			// No separator is added here, so the result is the property value immediately followed
			// by the file name.
			resourceTyp.append(ibmDataDir);
			resourceTyp.append(fidValue);
			logger.info("Request URL :" + resourceTyp.toString());

		}
		catch (Exception e)
		{
			logger.fatal(e.getMessage(), e);
		}

		return resourceTyp.toString();
	}

	@Override
	protected void sendAlarm()
	{
		AlarmLogger.sendMessage("4000");
	}

}
