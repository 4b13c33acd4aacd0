/*
 * Fetches a customer's entity-level balances from the ENS customer web service and publishes the
 * results into a map shared with the caller. The caller's map supplies the billing account under
 * "OBAN", and this class writes "isENSCallSuccess", "ENSBillDate" and
 * "ENSEntityBalInqResponseData" back into it. invoke runs getCustomerDetails, which builds the
 * SOAP request through getRequestData and calls the stub, then hands the reply to
 * handleResponseData to turn it into an ENSResponseSubServiceData XML document. On any failure an
 * empty document is stored instead, so readers of the map still find an entry.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.centurytel.www.CustomerWS.CustomerDetailsRequest;
import com.centurytel.www.CustomerWS.CustomerDetailsResponse;
import com.centurytel.www.CustomerWS.CustomerWS;
import com.centurytel.www.CustomerWS.CustomerWSServiceLocator;
import com.centurytel.www.CustomerWS.CustomerWSServiceSoapBindingStub;
import com.centurytel.www.CustomerWS.Entity;
import com.centurytel.www.CustomerWS.SecurityInfo;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AcctDataRetrieverENSEntityBalWSProcessor {
	

	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(AcctDataRetrieverENSEntityBalWSProcessor.class);
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Caller-owned map used both as input (the "OBAN" account) and as the output channel, so the
	 * caller reads results from the same map after calling invoke.
	 */
	private Map<String, Object> ensMap = null;
	
	/**
	 * Structured transaction log written as JSON in async mode; every call to it below is wrapped
	 * so a logging error never changes the service outcome.
	 */
	private static final Logger<Object> transactionLogger = (Logger<Object>) LoggerFactory.INSTANCE.getInstance(AcctDataRetrieverENSEntityBalWSProcessor.class,LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	
	public AcctDataRetrieverENSEntityBalWSProcessor(Map<String, Object> ensMap){
		this.ensMap = ensMap;
	}
	
	public Object getRequestData() {
		logger.info("getRequestData(+)");
		logger.debug(EPWFLogFormatter.formatStartMethod());
		CustomerDetailsRequest req = new CustomerDetailsRequest();
		
		
		logger.info("OBAN::"+ensMap.get("OBAN"));
		//Set Request Parameters
		try {
			// The cast assumes "OBAN" holds a String; any other type throws here and lands in the
			// outer catch below.
			req.setBan((String)ensMap.get("OBAN"));
			
			SecurityInfo securityInfo = new SecurityInfo();
			
			securityInfo.setApplication("EPWF");
			// Environment, operator id and password come from the "ENSWebService" property group,
			// so credentials are never hard-coded in the request.
			securityInfo.setEnvironment(propMgr.getStringProperty("ENSWebService","ens.ENVIRONMENT"));
			securityInfo.setOperatorId(propMgr.getStringProperty("ENSWebService","ens.OPERATION_ID"));
			securityInfo.setPassword(propMgr.getStringProperty("ENSWebService","ens.PASSWORD"));
			
			req.setSecurityInfo(securityInfo);
			req.setEntityLevelFlag(true);
			
			try{
				// Log a copy of the request without the credentials
				CustomerDetailsRequest logReq = new CustomerDetailsRequest();
				logReq.setBan(req.getBan());
				// Only the account and flag are copied, so the logged request carries no
				// SecurityInfo.
				logReq.setEntityLevelFlag(true);
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,LoggerOptions.FORMAT.OBJECT ,LoggerOptions.SYSTEM.EPWF.toString() ,LoggerOptions.SYSTEM.ENS,  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, getOBAN(),LoggerOptions.TRANSACTION_TYPE.REQUEST	, LoggerOptions.TRANSACTION_API.GET_CUSTOMER_DATA, logReq, LoggerOptions.STATUS.SUCCESS, "");
			}
			catch(Exception e) {
				// Logging failures are ignored
			}
		}
		catch (Exception ex) {
			// Stores an empty response document in the map, but the partly filled request is still
			// returned and sent by getCustomerDetails.
			handleENSFailure();
			logger.error("Got Error While reading properties", ex);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		logger.info("getRequestData(-)");
		return req;
	}
	
	/**
	 * On success the map receives the parsed document; any exception from the call or from parsing
	 * triggers the alarm and replaces the map entry with an empty document.
	 */
	public void invoke() {
		CustomerDetailsResponse resp;
		try {
			resp = getCustomerDetails();
			handleResponseData(resp);
		} catch (Exception e) {
			sendAlarm();
			handleENSFailure();
			logger.error("ERROR while making a call to ENS service:\n", e);
		}
		logger.info("invoke(-)");
	}
	
	/**
	 * Shared by invoke, getCollectionTypeFromEns and getCustomerAcctDetailsForPaymentCorrection;
	 * exceptions propagate, and each caller decides whether to alarm.
	 */
	private CustomerDetailsResponse getCustomerDetails() throws Exception
	{
		logger.info("invoke(+)");
		CustomerWSServiceSoapBindingStub serviceStub=null;
		CustomerDetailsResponse resp=null;
		CustomerDetailsRequest req = new CustomerDetailsRequest();

		// A missing or malformed "ens.CUSTOMER_WSDL" property makes the URL constructor throw
		// before any network call.
		URL endPoint = new URL(propMgr.getStringProperty("ENSWebService","ens.CUSTOMER_WSDL"));
		CustomerWSServiceLocator serviceLocator = new CustomerWSServiceLocator();
		CustomerWS customerWS = serviceLocator.getCustomerWSPort(endPoint);
		serviceStub = (CustomerWSServiceSoapBindingStub)customerWS;

		// Timeout is read from the "ADRService" group on every call; a non-numeric value throws
		// NumberFormatException here.
		serviceStub.setTimeout(Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "ENSCallTimeOut")));

		req = (CustomerDetailsRequest)getRequestData();
		resp = serviceStub.getCustomerDetails(req);
		return resp;
	}
	
	/**
	 * When response is null no status is added, and only the empty document is stored at the end
	 * of the method.
	 */
	protected void handleResponseData(Object response) throws Exception
	{
		logger.info("handleResponseData(+)");

		ENSResponseSubServiceDataDocument responseDocument = ENSResponseSubServiceDataDocument.Factory.newInstance();
		ENSResponseSubServiceDataDocument.ENSResponseSubServiceData ensSubServiceData = responseDocument.addNewENSResponseSubServiceData();

		if(response != null) {

			CustomerDetailsResponse custDetailResponse = (CustomerDetailsResponse)response;
			logger.info("Return code:"+custDetailResponse.getReturnCode());

			// The status element is created before branching, so the error branch can call
			// getResponseStatus without a null check.
			ensSubServiceData.addNewResponseStatus();
			ensSubServiceData.getResponseStatus().setReturnCode(String.valueOf(custDetailResponse.getReturnCode()));

			// Return code 0 is the only success case; a non-zero code with no error object leaves
			// just the return code in the document.
			if(custDetailResponse.getReturnCode() == 0) {

				logger.info("Success response from ENS");

				ensMap.put("isENSCallSuccess", true);
				
				//Collect the BillDate information
				if(!MiscUtils.isStringNullOrEmpty(custDetailResponse.getCustomerDetails().getLastBillDate())){
					ensMap.put("ENSBillDate", custDetailResponse.getCustomerDetails().getLastBillDate());
				}
				
				Entity[] entityArr = custDetailResponse.getCustomerDetails().getEntityLst();

				ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation[] entityAllocationArr = null;
				
				if(entityArr!=null && entityArr.length > 0) {
					// Output slots line up with input entities by index; entities that are null or
					// lack an entity code are not converted.
					entityAllocationArr = new ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation[entityArr.length];
					for(int i = 0; i < entityArr.length ; i++) {

						ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation entityAllocation = ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation.Factory.newInstance();
						if(entityArr[i] != null)
						{
							if(entityArr[i].getEntityCode() != null) {
								logger.info("Entity Code::"+entityArr[i].getEntityCode());
								entityAllocation.setEntityCode(entityArr[i].getEntityCode());
								
								if(entityArr[i].getCurrentBalance()!=null){
									MonetaryT mone = MonetaryT.Factory.newInstance();
									// Each amount's text is padded to two fraction digits and then
									// parsed; if BigDecimal cannot parse the result, the exception
									// reaches invoke, which sends the alarm and stores the empty
									// document.
									String str = MiscUtils.zeroPadDoubleFraction(entityArr[i].getCurrentBalance().toString(), 2);
									logger.info("CurrentBalance::"+str);
									BigDecimal bd = new BigDecimal(str);
									mone.setBigDecimalValue(bd);
									entityAllocation.setCurrentBalance(mone);
								}
								
								if(entityArr[i].getPastDueBalance()!=null){
									MonetaryT mone = MonetaryT.Factory.newInstance();
									String str = MiscUtils.zeroPadDoubleFraction(entityArr[i].getPastDueBalance().toString(), 2);
									logger.info("PastDueBalance::"+str);
									BigDecimal bd = new BigDecimal(str);
									mone.setBigDecimalValue(bd);
									entityAllocation.setPastDueBalance(mone);
								}
								if(entityArr[i].getPartialWriteOffAmt()!=null){
									MonetaryT mone = MonetaryT.Factory.newInstance();
									String str = MiscUtils.zeroPadDoubleFraction(entityArr[i].getPartialWriteOffAmt().toString(), 2);
									logger.info("Partial write off amount::"+str);
									BigDecimal bd = new BigDecimal(str);
									mone.setBigDecimalValue(bd);
									// The partial write-off amount is stored in the document's
									// PWOAmt element.
									entityAllocation.setPWOAmt(mone);
								}
								
								entityAllocationArr[i] = entityAllocation;
							}
						}				
					}
				}

				// With no entities the allocation array is never set, so the document holds only
				// the status and return code.
				if(entityAllocationArr != null) {
					ensSubServiceData.setEntityAllocationArray(entityAllocationArr);
				}
				
				
				try{
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON ,LoggerOptions.SYSTEM.EPWF.toString() ,LoggerOptions.SYSTEM.ENS,  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, getOBAN(),LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.GET_CUSTOMER_DATA, responseDocument.xmlText(), LoggerOptions.STATUS.SUCCESS, "");
				}
				catch(Exception e) {
					// Logging failures are ignored
				}
			}

			else if(custDetailResponse.getError()!=null) {

				// The error code and message from ENS are copied into the status so the failure
				// reason travels with the document.
				ensSubServiceData.getResponseStatus().setErrorCode(custDetailResponse.getError().getErrorCode());
				ensSubServiceData.getResponseStatus().setErrorMessage(custDetailResponse.getError().getErrorMessage());
				logger.info("Error Code:::"+custDetailResponse.getError().getErrorCode());
				logger.info("Error Message::"+custDetailResponse.getError().getErrorMessage());
				logger.info("Faliure response from ENS");
				
				try{
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON ,LoggerOptions.SYSTEM.EPWF.toString() ,LoggerOptions.SYSTEM.ENS,  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, getOBAN(),LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.GET_CUSTOMER_DATA, responseDocument.xmlText(), LoggerOptions.STATUS.FAILURE, custDetailResponse.getError().getErrorCode()+" : "+custDetailResponse.getError().getErrorMessage());
				}
				catch(Exception e) {
					// Logging failures are ignored
				}
			}//END-IF
			logger.info("handleResponseData(-)");
		}

		// Runs for every outcome this method reaches: success, ENS error, or a null response. The
		// map entry always reflects the latest call.
		ensMap.put("ENSEntityBalInqResponseData",responseDocument.xmlText());

	}//END-METHOD
	
	private void sendAlarm() {
		// Raises the alarm identified by "6072" through AlarmLogger.
		AlarmLogger.sendMessage("6072");
	}
	
	/**
	 * Produces an ENSResponseSubServiceData document with no status or allocations, so downstream
	 * parsing sees a valid but empty response rather than a missing key.
	 */
	private void handleENSFailure()
	{
		ENSResponseSubServiceDataDocument responseDocument = ENSResponseSubServiceDataDocument.Factory.newInstance();
		responseDocument.addNewENSResponseSubServiceData();
		
		ensMap.put("ENSEntityBalInqResponseData", responseDocument.xmlText());	
		try{
			transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING ,LoggerOptions.SYSTEM.EPWF.toString() ,LoggerOptions.SYSTEM.ENS,  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, getOBAN(),LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.ENS_BAL_INQUIRY, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
		}
		catch(Exception e) {
			// Logging failures are ignored
		}
	}
	
	/**
	 * Reuses the same request and call path but ignores balances; it returns null when the call
	 * fails or the reply lacks customer details. Unlike invoke, it does not store a failure
	 * document itself.
	 */
	public String getCollectionTypeFromEns() {
		CustomerDetailsResponse resp;
		String collectionType = null;
		try {
			resp = getCustomerDetails();
			if(resp != null && resp.getCustomerDetails() != null) {
				collectionType = resp.getCustomerDetails().getCollectionType();
			}
		} catch (Exception e) {
			sendAlarm();
			logger.error("ERROR while making a call to ENS service:\n", e);
		}
		
		return collectionType;
	}
	
	/**
	 * Exposes the raw response without alarms or map updates, so the caller must handle every
	 * exception.
	 */
	public CustomerDetailsResponse getCustomerAcctDetailsForPaymentCorrection() throws Exception{
		
		return getCustomerDetails();
	}

	/**
	 * Returns null when "OBAN" is absent, so the transaction logs carry a null identifier rather
	 * than failing.
	 */
	private String getOBAN(){
		String oban = null;
		if(ensMap.get("OBAN")!=null){
			oban = (String)ensMap.get("OBAN");
		}
		return oban;
	}
}//END-CLASS
