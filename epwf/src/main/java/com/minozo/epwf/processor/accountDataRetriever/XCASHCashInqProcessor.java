/*
 * Runs one Xcash cash data inquiry for a billing account, either on its own thread through run or
 * directly through invoke, using the map passed to the constructor for both input and output.
 * invoke reads the timeout, builds the request XML from the map's billing account ids, sends it
 * over the bus and passes the reply to handleAdapterSuccess. Any Throwable raised inside its try
 * goes to handleAdapterFailure instead. Both paths write "XcashCashInqResponseData" into the map:
 * the parsed reply's XML, or an empty response from createErrorResponse. The transaction-log calls
 * sit in their own try blocks, so a logging failure never changes which of these paths is taken.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBusConnector;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Invokes the Xcash cash data inquiry service to query for cash information for an account.
 */
public class XCASHCashInqProcessor extends Thread {

private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(XCASHCashInqProcessor.class);
	/**
	 * Shared by all instances; it writes request and response records asynchronously as JSON, each
	 * keyed by the billing account id from determineBillingAcctId.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(XCASHCashInqProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);		
	/**
	 * Caller-owned map: it supplies the three billing id keys and "ProcessName", and receives
	 * "XcashCashInqRequestData", "XcashCashInqResponseData" and, on error,
	 * "AcctMgmntResponseData".
	 */
	private Map cashInqMap = null;
	/**
	 * Set in invoke to the map's "ProcessName" plus an underscore, so "Lookup" becomes "Lookup_";
	 * an absent name gives "null_".
	 */
	private String processName = null; 

	public XCASHCashInqProcessor(Map cashInqMap){
		this.cashInqMap = cashInqMap;
	}
	
	@Override
	public void run(){
		// The same inquiry runs whether it is started as a thread or invoke is called directly;
		// only the calling thread differs.
		invoke();
	}
	/**
	 * Main driver method
	 */
	public void invoke() {
		logger.info(EPWFLogFormatter.formatStartMethod());

		long start = Calendar.getInstance().getTimeInMillis();
		String responseXml = null;
		
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();	
		 // This is read before the try, so a missing or non-numeric property throws
		 // NumberFormatException out of invoke, and no error response is written to the map.
		 int TIME_OUT =  Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "CashInqCallTimeOut"));
		
		try {
			// The connector is created with the fixed code that getAccount returns.
			final EPWFBusConnector busconn = new EPWFBusConnector(getAccount());
			processName = (String) cashInqMap.get("ProcessName") + "_";
			final String requestXml = getRequestData();
			
			
			// Blocks for the reply on the topic named by the "bus.CASH_DATA_INQ_TOPIC" property,
			// waiting at most TIME_OUT; a null or empty reply is handled inside
			// handleAdapterSuccess.
			responseXml = busconn.sendMessage(requestXml, 
					propertyManager.getStringProperty("EPWF.AccountLookupXcashSvcAdapters", "bus.CASH_DATA_INQ_TOPIC"), 
					TIME_OUT,"DATA");
			handleAdapterSuccess(responseXml);
		} catch (Throwable t) {
			// Catching Throwable routes errors as well as exceptions into the failure path, which
			// logs at fatal, raises the alarm and stores an empty response.
			logger.error("Throwable caught, build error resposne", t);
			handleAdapterFailure(-1, t);
		}
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: [" + (end - start) + "] millisec");
	}

	
	protected String getRequestData() throws Exception
	{
		final XcashCashInquiryRequestWrapper cashInqReqWrapper = new XcashCashInquiryRequestWrapper();
		buildRequest(cashInqReqWrapper);
		// Reusing the wrapper's options keeps its other save settings. Of the two added here, the
		// substitution map applies when XML is loaded with these options, and
		// setUseDefaultNamespace writes the element namespace as the default rather than with a
		// prefix.
		XmlOptions options = cashInqReqWrapper.getXmlOptions();
		final Map<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		String cashInqReq = cashInqReqWrapper.getXmlBean().xmlText(options);
		// This is a plain text replacement, so "bim:" is also rewritten if it occurs inside
		// element values, not only in prefixes.
		cashInqReq = cashInqReq.replaceAll("bim:", "qb:");
		cashInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "\n"
				+ cashInqReq;
		// The request is stored before it is sent, so the map holds it even when the send fails.
		cashInqMap.put( "XcashCashInqRequestData", cashInqReq );
		logger.info("Account Inq Req: " + "\n" + cashInqReq);
		try{
			// The audit record uses the wrapper's own XML, not the prefix-rewritten string that is
			// actually sent.
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, cashInqReqWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
		}
		catch(Exception e){
			/*Ignore should not impact other flows*/
		}
		return cashInqReq;
	}

	/**
	 * Populate the cash data inquiry request object
	 */
	private void buildRequest(
			final XcashCashInquiryRequestWrapper cashInqReqWrapper)
			throws Exception {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			
			String billingAcctIdForXcash = null;
			String billingAcctIdFromMultiInq = null;
			String adrBillingAcctId = null;
			String billingSuffix = null;
			
			// Each id is copied only if present, so absent keys stay null and move the choice
			// below to the next id in order.
			if(cashInqMap.get("BillingAcctIdFromMultiInq") != null){
				billingAcctIdFromMultiInq = (String)cashInqMap.get("BillingAcctIdFromMultiInq");
			}
			if(cashInqMap.get("TranslatedBillingAcctIdForXcash") != null){
				billingAcctIdForXcash = (String)cashInqMap.get("TranslatedBillingAcctIdForXcash");
			}
			if(cashInqMap.get("BillingAccountId") != null){
				adrBillingAcctId = (String)cashInqMap.get("BillingAccountId");
			}
			final CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory
					.newInstance();
			// prefer the multi-inquiry id, then the translated id, then the ADR id
			if(null != billingAcctIdFromMultiInq ){
				
				cashInqReqWrapper.setBillingAcctId(billingAcctIdFromMultiInq);
			}
			else if(null != billingAcctIdForXcash){
				
				cashInqReqWrapper.setBillingAcctId(billingAcctIdForXcash);
			}
			else{
				
				cashInqReqWrapper.setBillingAcctId(adrBillingAcctId);
			}
			
			// The application name "EPWF" and functionality "CASHINQ" travel in every request.
			final ApplicationParamDocument.ApplicationParam applicationParam = ApplicationParamDocument.ApplicationParam.Factory
					.newInstance();
			applicationParam.setApplicationName("EPWF");
			applicationParam.setFunctionality("CASHINQ");
			request.setApplicationParam(applicationParam);

			final LECBTNType lecbtn = LECBTNType.Factory.newInstance();
			final TNType tn = TNType.Factory.newInstance();

			// This parsing source follows a different rule from the id set above: the
			// multi-inquiry id is not used here, and an empty translated id falls back to the ADR
			// id.
			String billacctId = null;
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				billacctId = billingAcctIdForXcash;
			}
			else{
				billacctId = adrBillingAcctId;
			}
			
			 String npa = billacctId.substring(0, 3);
			 String nxx = billacctId.substring(3, 6);
	         String line = billacctId.substring(6, 10);
	         String custcode = billacctId.substring(10, 13);
	         if(billacctId.length() > 13){
	        	 billingSuffix = billacctId.substring(13);
	        	 lecbtn.setBillingSuffix(billingSuffix);
	         }
			tn.setNPA(npa);
			tn.setNXX(nxx);
			tn.setLineNumber(line);
            lecbtn.setBTN(tn);
            lecbtn.setCustomerCode(custcode);
            
			request.setLECBTN(lecbtn);
			// The process date is always the day the request is built, formatted as, for example,
			// 2024-03-05.
			final String processDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
			request.setProcessDate(processDate);
			cashInqReqWrapper.setCRISInqRequest(request);
		}
		catch(Exception e){
			// Only the message is logged here; the exception propagates to invoke, whose catch
			// logs the full stack trace and takes the failure path.
			logger.error(e.getMessage());
			if (Exception.class.isInstance(e)) {
				throw e;
			}
			throw new Exception(e.getMessage(), e);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Takes the Xml received from the XCASH adapter and converts it into a
	 * wrapper object.
	 * 
	 * @param response
	 * @throws Exception 
	 */
	protected void handleAdapterSuccess(Object response) throws Exception
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		XcashCashInquiryResponseWrapper resp = null;
		try
		{
			// The cast assumes a String; any other type throws ClassCastException, which the catch
			// below turns into an error response.
			if (response != null && !((String)response).isEmpty())
			{
				logger.info(((String)response));
				final String responseInStringFormat= (String)response;
				// Any reply that contains this text is treated as the request echoed back rather
				// than a response: it is logged as no response and replaced by an empty error
				// response.
				if(responseInStringFormat.contains("CashDataInqRequest")){
					
					logger.debug("Recieved CashDataInqRequest XML as Response");

					try { 
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
					} catch (Exception e) {
						/*Ignore should not impact other flows*/
					}
					
					createErrorResponse();	
				}
				else
				{
					// Parsing can throw XmlException, which is handled below by storing an error
					// response.
					resp = new XcashCashInquiryResponseWrapper((String)response);
					// The map receives the wrapper's serialized XML, not the raw reply string.
					cashInqMap.put("XcashCashInqResponseData", resp.getXml());
					transactionLogger(resp);
				} 
			}
			else{
				logger.debug("Null response from XCASH");

				try { 
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, 
							LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), 
							LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
							determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
							LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), 
							LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} 
				catch (Exception e) {
					/*Ignore should not impact other flows*/
				}
				
				createErrorResponse();	
			}
			
		}
		catch (XmlException exp) {
			logger.error("XmlException occured in CashDataInqRequest :: ", exp);
			createErrorResponse();			
		}
		catch (Exception e){
			// The error response is stored before the log call, so the map is filled even if
			// logging fails.
			createErrorResponse();
			logger.error("Exception caught in CashDataInqRequest :: ", e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Called when an error occurs calling the XCASH adapter.
	 * 
	 * @param errorCode
	 *            The error code of the failure
	 * @param errorCause
	 *            The cause of the failure or null if no additional
	 *            information is available.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
	{
		logger.debug(EPWFLogFormatter.formatStartMethod());
		String message = "Call Xcash CASH inquiry failed";
		logger.fatal(message, errorCause);
		
		try { 
			// The failure record carries the cause's message when there is one, and the standard
			// no-response message otherwise.
			if(errorCause != null){
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, 
						LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), 
						LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
						determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
						LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), 
						LoggerOptions.STATUS.FAILURE, errorCause.getMessage());			
			}
			else{
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, 
					LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), 
					LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
					determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
					LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), 
					LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} 
		catch (Exception e) {
				/*Ignore should not impact other flows*/
		}
		
		// The alarm is raised before the error response is stored; errorCode does not affect
		// either step.
		sendAlarm();
		createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	

	public String getAccount()
	{
		// This fixed code is passed to the bus connector in invoke.
		return "INVOC63";
	}
	
	protected void sendAlarm()
	{	
		AlarmLogger.sendMessage("5072");
	}
	
	/**
	 * Builds an empty CashDataInqResponse and an empty PaymentIdInfoResponse and stores both in
	 * the map, overwriting any earlier response XML. The returned wrapper is not used by callers
	 * in this class.
	 */
	public XcashCashInquiryResponseWrapper createErrorResponse(){
		logger.debug(EPWFLogFormatter.formatStartMethod());
		final CashDataInqResponseDocument inqDoc = CashDataInqResponseDocument.Factory.newInstance();
		inqDoc.addNewCashDataInqResponse();
		final XcashCashInquiryResponseWrapper resp = new XcashCashInquiryResponseWrapper(inqDoc);
		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		final AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);
		cashInqMap.put("XcashCashInqResponseData", resp.getXml());
		cashInqMap.put("AcctMgmntResponseData", acctResp.getXml());
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return resp;
	}
	
	private void transactionLogger(XcashCashInquiryResponseWrapper resp){
		try {
			// The record is chosen by return status. "SUCCESS", in any case, is logged at debug as
			// a success. Any other status is logged as a warning with "code : message". A missing
			// status is logged as a failure with an empty message. If resp itself is null, the
			// getXml call throws and the catch drops the record.
			if(resp != null && resp.getResponseStatus() != null && resp.getResponseStatus().getReturnStatus() != null) {
				
				if(resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, resp.getXml(), LoggerOptions.STATUS.SUCCESS, "");
				}
				else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, resp.getXml(), LoggerOptions.STATUS.FAILURE, resp.getResponseStatus().getReturnCode() + " : " + resp.getResponseStatus().getReturnStatusMessage());					
				}
			}
			else{
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CASH_DATA_INQ, resp.getXml(), LoggerOptions.STATUS.FAILURE, "");
			}
		} 
		catch (Exception e) {
			/*Ignore should not impact other flows*/
		}
	}
	
	/**
	 * Uses the same priority as buildRequest's billing id choice: multi-inquiry id, then
	 * translated id, then ADR id. It returns null when none is present and serves only the log
	 * records.
	 */
	private String determineBillingAcctId() {
		
		String billingAcctId = null;
		
		if( cashInqMap.get("BillingAcctIdFromMultiInq") != null ) {
			billingAcctId = (String) cashInqMap.get("BillingAcctIdFromMultiInq");			
		}
		else if( cashInqMap.get("TranslatedBillingAcctIdForXcash") != null ) {
			billingAcctId = (String) cashInqMap.get("TranslatedBillingAcctIdForXcash");
		}
		else if( cashInqMap.get("BillingAccountId") != null ) {
			billingAcctId = (String) cashInqMap.get("BillingAccountId");
		}
		
		return billingAcctId;
	}
	
}
