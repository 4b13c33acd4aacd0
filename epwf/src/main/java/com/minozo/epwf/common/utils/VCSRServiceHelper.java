/*
 * Prepares and sends a VCSR request over the bus. buildVCSRRequest fills a caller-supplied wrapper
 * with fixed flags, credentials and settings read from the EPWF.VCSRAdapters properties, plus the
 * billing account converted to a BTN. callVCSRForAccctStatus then serializes that wrapper and
 * sends it synchronously through EPWFBusConnector on the configured topic, returning the response
 * XML.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBusConnector;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.processor.walletmgmt.VCSRProcessorForAutoPayEligibility;
import com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VCSRServiceHelper {
	
	
	private static Log logger = LogFactory.getLog(VCSRProcessorForAutoPayEligibility.class);
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	private static final String BOOLEAN_TRUE_STRING_VAL="true";
	private static final String BOOLEAN_FALSE_STRING_VAL="false";	


	
	/**
	 * Mutates and returns the same wrapper it is given, so the caller's object carries these
	 * settings afterward. The record count is fixed at 50 and the entity code at EALL.
	 */
	public VCSRRequestWrapper buildVCSRRequest(VCSRRequestWrapper vcsrWrapper,String billingAccntId) throws Exception {
		vcsrWrapper.setARTISCorrelationId("EPWF");
		vcsrWrapper.setHierarchyCalloutFlag(this.BOOLEAN_TRUE_STRING_VAL);
		
		vcsrWrapper.setUserIdPassword(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_USER"),
				propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_PASSWORD") );
		vcsrWrapper.setTimeOutSecond(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_TIME_OUT"));
		vcsrWrapper.setRequestPurpose(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_REQUEST_PURPOSE"));
		vcsrWrapper.setRecordCount("50");
		vcsrWrapper.setUSOCEnglishDescFlag(BOOLEAN_FALSE_STRING_VAL);
		vcsrWrapper.setLineGroupingFlag(BOOLEAN_FALSE_STRING_VAL);						
		vcsrWrapper.setIgnoreFormattingErrorFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setEntityCode("EALL");
		vcsrWrapper.setMultipleCSRFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setMergeZeroDueDateFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setMergeCompletedOrdersOnlyFlag(BOOLEAN_TRUE_STRING_VAL);
		
		//This method converts the Billing Account Number from CRIS Format to BTN Format.
		//For Example: 555ABC-555-0100-001-1 to 5555550100 
		billingAccntId = 	PaymentValidationsHelper.convertCRISBTN(billingAccntId);
		
		vcsrWrapper.setBtn(billingAccntId);
		logger.info("VCSR request built for BTN ::" +billingAccntId);			
		
		
		return vcsrWrapper;
		
	}
	
	/**
	 * To make  synchronous call to vcsr
	 * @param vcsrWrapper the VCSR request
	 * @return the VCSR response xml, or null if the call failed
	 */
	public String callVCSRForAccctStatus(VCSRRequestWrapper vcsrWrapper)
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		long start = Calendar.getInstance().getTimeInMillis();
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		String responseXml=null;
		// This is parsed before the try block, so a vcsrCallTimeOut value that is not a valid
		// integer throws out of the method instead of yielding null.
		int TIME_OUT=Integer.parseInt(MiscUtils.getApplicationProperty("ADRService","vcsrCallTimeOut"));
		try
		{
			EPWFBusConnector busconn = new EPWFBusConnector(getAccount());
			String requestXml = vcsrWrapper.getXml();
			responseXml=	busconn.sendMessage(requestXml,
						propertyManager.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_TOPIC_NAME"),TIME_OUT,"DATA");
			logger.info("VCSR Response ::" +responseXml);
		}		

		catch(Exception e)
		{	
			// Any failure in building the connector, serializing or sending is caught here. Alarm
			// 6043 is raised and responseXml stays null, which is what the caller receives.
			AlarmLogger.sendMessage("6043");
			logger.error("ERROR: Unable to Connect to VCSR \n",e);	
		}
        long end = Calendar.getInstance().getTimeInMillis();
		// Elapsed time is logged on both the success and the failure path, because the measurement
		// runs after the try/catch.
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: ["+(end - start)+"] millisec");
		return responseXml;

	}
	/**
	 * To get account 
	 * @return the bus account name
	 */
	public String getAccount() {
		// This is the bus account name handed to the EPWFBusConnector constructor on each call.
		return "INVOC63";
	}



}
