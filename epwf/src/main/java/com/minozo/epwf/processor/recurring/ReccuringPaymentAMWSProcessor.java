/*
 * Builds an account-management web service request from a recurring payment request, sends it, and
 * returns the response text. process runs two steps in order: buildAMWSRequest, then
 * invokeAMWSGetPaymentInformation. buildAMWSRequest fills the header, target schema, credentials
 * from the "EPWF.AMWSAdapters" property group, billing id info and customer type.
 * invokeAMWSGetPaymentInformation reads the service URL and a connection timeout, calls the
 * "process" operation through AxisWebServiceManager, and joins the returned values into one
 * string. Handled failures become EPWFProcessorException with error code "90004"; property and
 * connection failures also raise an alarm.
 */
package com.minozo.epwf.processor.recurring;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.amws.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.AxisWebServiceManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.epwf.RecurringPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReccuringPaymentAMWSProcessor {
	
	private static Log logger = LogFactory.getLog(ReccuringPaymentAMWSProcessor.class);
	/**
	 * Shared by every instance and read from properties only while it is null. The first call that
	 * finds it null loads and trims it, and later calls reuse that value. Setting it back to null
	 * makes the next call read it again.
	 */
	public static String timeOut=null;
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Returns the joined response string from invokeAMWSGetPaymentInformation. An
	 * EPWFProcessorException from either step is rethrown as a new one with the same error code
	 * list and message. Other runtime exceptions, such as a NullPointerException while building,
	 * pass through unchanged.
	 */
	public String process( RecurringPaymentRequestWrapper request ) throws EPWFProcessorException {
		logger.info("ReccuringPaymentAMWSProcessor :: process (+)");
		AccountManagementInvariantIdRequestWrapper amwsRequest = null;
		String amwsResponse=null;
		
		try{
			amwsRequest = buildAMWSRequest( request );

		}catch( EPWFProcessorException e ){
			throw new EPWFProcessorException(e.getErrorCodeList() ,e.getMessage());
		}
		
		try{
			amwsResponse= invokeAMWSGetPaymentInformation(amwsRequest);
		}
		catch( EPWFProcessorException e ){
			throw new EPWFProcessorException(e.getErrorCodeList() ,e.getMessage());
		}
		logger.info("ReccuringPaymentAMWSProcessor :: process (-)");
		
		
		return amwsResponse;

	

	}

	/**
	 * Expects getPayment(), its billing application id and getEPWFHeaderInfo() to be non-null,
	 * because toString and getters are called on them directly. Only a failed credential read is
	 * turned into an EPWFProcessorException here.
	 */
	private AccountManagementInvariantIdRequestWrapper buildAMWSRequest( RecurringPaymentRequestWrapper recurringPaytReq ) throws EPWFProcessorException {
		logger.info("buildAMWSRequest (+)");
		
		List<EPWFProcessorErrorCode> processorErrorCodeList = null;
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper(); // Initialize AccountManagementInvariantIdRequestWrapper
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();
		// Set ARTISRequestHeaderDocument.ARTISRequestHeader
		header.setHierarchyCalloutFlag( false );
		// The correlation id is the fixed text "EPWF" for every request.
		header.setARTISCorrelationId( "EPWF" );
		
		// Set TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed	
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));
		// read authentication details from the property File and Set AuthenticationInfoT object
		try {
			authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.UserName"));
			authInfo.setAuthenticationPassword(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.Password"));
		} catch (PropertyException pe) {
			// A failure reading either the user name or the password sends alarm "5006" and fails
			// with code "90004". No request is returned.
			AlarmLogger.sendMessage("5006");
			logger.debug("Exception occured while reading AMWS authentication info from the properties", pe);
			EPWFProcessorErrorCode epwfErrorCode;
			epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("90004");
			epwfErrorCode.setErrorMessage("Exception occured while reading AMWS authentication info from the properties");
			processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			
			throw new EPWFProcessorException(processorErrorCodeList ,pe.getMessage());
		}
		

		// Set  BillingIdInfoDocument.BillingIdInfo
		
		if( recurringPaytReq.getPayment().getBillingApplicationId().toString().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString() )
			||recurringPaytReq.getPayment().getBillingApplicationId().toString().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString() )
			||recurringPaytReq.getPayment().getBillingApplicationId().toString().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString() )
			||recurringPaytReq.getPayment().getBillingApplicationId().toString().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString() )
			 ){
			
			// Billing application ids CRIS, CRIS_C, CRIS_E and CRIS_W are compared by string,
			// ignoring case, and all four map to the single CRIS name.
			billingIdInfo.setBillingApplicationName( BillingApplicationNameDocument.BillingApplicationName.CRIS );
		}
		else{
			// Any other id is converted by its string form into the BillingApplicationName enum,
			// so this mapping depends on both enums using the same spelling.
			billingIdInfo.setBillingApplicationName( BillingApplicationNameDocument.BillingApplicationName.Enum.forString( recurringPaytReq.getPayment().getBillingApplicationId().toString() ));
		}
		
		
		billingIdInfo.setBillingAcctId( recurringPaytReq.getPayment().getBillingAcctId() );
		
		
		// Setting the items to the request
		amwsReq.setARTISReqHeaderInfo( header );
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo( authInfo );
		// The action is always GETCREATE.
		amwsReq.setAction( ActionDocument.Action.GETCREATE );
		amwsReq.setBillingIdInfo( billingIdInfo );
		try{
				// A customer type that cannot be converted is only logged at debug level, and the
				// request is still returned without it. For example, a null customer type makes
				// toString throw, the catch below handles it, and the log shows "null".
				amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString(recurringPaytReq.getPayment().getCustomerType().toString()));
		}catch(Exception e){
				logger.debug("Invalid Customer Type For AMWS request. Customer Type in DB =  " + recurringPaytReq.getPayment().getCustomerType());
		}
		// The message source system is copied from the incoming EPWF header.
		amwsReq.setMessageSrcSystem( recurringPaytReq.getEPWFHeaderInfo().getMessageSrcSystem() );
		
		
		logger.info("AWMS Request built");
		logger.info("buildAMWSRequest (-)");
		return amwsReq;
	}
	

	/**
	 * Sends a two-element list: the request XML first, then the label "GETPAYMENTINFORMATION".
	 * Every handled failure path sets error code "90004", and the exception's message comes from
	 * the underlying exception.
	 */
	public String invokeAMWSGetPaymentInformation(AccountManagementInvariantIdRequestWrapper amwsReq ) throws EPWFProcessorException {
		logger.info("invokeAMWSGetPaymentInformation(+)");
		List<EPWFProcessorErrorCode> processorErrorCodeList = null;
		
		// read service location and time out from the property File 
		try{
		
			String wsdlLocation= propertyManager.getStringProperty( "EPWF.AMWSAdapters", "amws.WSURL" );
			
			String operationName = "process";
			
			if(timeOut==null){
				// trim() is applied once, when the value is cached, so surrounding spaces in the
				// property are ignored.
				timeOut = propertyManager.getStringProperty("RECURRING_PAYMENT_TIME_OUTS", "RCR_CONNECTION_TIME_OUT").trim();
				logger.info("loading the RCR time out from properties");
			}
			
			List<String> requestList = new ArrayList<String>();
			requestList.add(amwsReq.getXml());
			requestList.add("GETPAYMENTINFORMATION");
			
			logger.info("REQUEST: sending AMWS request");
			// call web service
			StringBuffer resp = new StringBuffer();
	        Map<String, Object> map = null;
	        try{
		        AxisWebServiceManager wsMgr = new AxisWebServiceManager(wsdlLocation,operationName,timeOut);
		        
		        
		        map = wsMgr.invoke(requestList);
		        
				// Values are appended with no separator, in the map's key iteration order. For
				// example, values "a" then "b" produce "ab".
				for (String key : map.keySet()) {
					resp.append(map.get(key));
		        }
				
				logger.info("\n ******************\n AMWS RESPONSE \n ********************* \n" +resp);
				logger.debug("invokeAMWSGetPaymentInformation(+)");
				return resp.toString();
	        }
	      //handle  exception
	      	catch(Exception e){
	      		AlarmLogger.sendMessage("4002");
	      		logger.error("ERROR: Unable to Connect to RCR \n",e);
	      		logger.info("invokeAMWSGetPaymentInformation(-)");
	      		EPWFProcessorErrorCode epwfErrorCode;
				epwfErrorCode = new EPWFProcessorErrorCode();
				epwfErrorCode.setErrorCode("90004");
				epwfErrorCode.setErrorMessage("Exception occured whileConnecting to RCR or RCR may be Down");
				processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
				processorErrorCodeList.add(epwfErrorCode);
				throw new EPWFProcessorException( processorErrorCodeList, e.getMessage() );  
			}
	        
		}
		catch (PropertyException e)
		{
			// This handles a PropertyException from reading either the service URL or the timeout,
			// and sends alarm "5006".
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS WSURL info from the properties",e);
			EPWFProcessorErrorCode epwfErrorCode;
			epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("90004");
			epwfErrorCode.setErrorMessage("Exception occured while reading AMWS WSURL info from the properties");
			processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new EPWFProcessorException(processorErrorCodeList ,e.getMessage());

		}
		catch( EPWFProcessorException e ){
			// Passes the connection-failure exception from the inner catch on unchanged, so the
			// generic handler below does not replace its error message.
			throw e;
		}
        
		
		catch( Exception e ){
			// This handles anything else thrown outside the inner try, such as from
			// amwsReq.getXml(). No alarm is sent on this path.
			EPWFProcessorErrorCode epwfErrorCode;
			epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("90004");
			epwfErrorCode.setErrorMessage("Exception occured while Calling AMWS Service");
			processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new EPWFProcessorException( processorErrorCodeList, e.getMessage() );  
		}
		
	}
}
