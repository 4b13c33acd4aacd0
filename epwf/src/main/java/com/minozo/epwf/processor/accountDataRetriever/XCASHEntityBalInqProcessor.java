/*
 * Runs one entity balance inquiry against the Xcash service on the message bus, either on its own
 * thread or called directly, and passes its results back through a map it shares with the caller.
 * invoke builds the request from billing account IDs already in that map, sends it, and hands the
 * reply to handleAdapterSuccess or any thrown error to handleAdapterFailure. The request XML is
 * stored in the map under one key. The parsed response is stored under another, or, when there is
 * no usable reply, an empty response document is stored in its place. Transaction log entries
 * record each request and outcome, keyed by the billing account ID that determineBillingAcctId
 * picks.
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
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHEntityBalInqProcessor extends Thread {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XCASHEntityBalInqProcessor.class);
	/**
	 * Structured JSON transaction log, written asynchronously and kept apart from the diagnostic
	 * logger; each entry carries the billing account ID, the direction, the API and a success or
	 * failure status.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(XCASHEntityBalInqProcessor.class, LoggerOptions.FORMAT.JSON,LoggerOptions.MODE.ASYNC);

	// Map of all inquiries in the ADR process
	private Map entityInqMap = null;

	/**
	 * Construct the XCASHEntityBalInqProcessor.
	 * 
	 * @param entityInqMap
	 *            Map containing all inquiries of the currently processing ADR
	 *            call.
	 */
	public XCASHEntityBalInqProcessor(Map entityInqMap) {
		// The caller keeps this map. The processor reads billing account IDs from it and writes
		// its request and response XML back into it, so the map is the only channel for results.
		this.entityInqMap = entityInqMap;
	}

	/**
	 * Invokes Entity call in separate thread.
	 */
	public void run() {
		// Delegates to invoke so the same work can also run synchronously on the caller's thread.
		invoke();	
	}
	
	/**
	 * Makes the sychnornous call to Entity.
	 */
	public void invoke() {
		logger.info(EPWFLogFormatter.formatStartMethod());
		long start = Calendar.getInstance().getTimeInMillis();
		
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		// The bus timeout is read from the ADRService application properties and must parse as an
		// integer.
		int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "EntityCallTimeOut"));
		// To send and receive the response for the request send from EPWF over
		// bus connector
		EPWFBusConnector busconn = null;
		try {
			busconn = new EPWFBusConnector(getAccount());
			String requestXml = getRequestData();
			// Sends the request on the topic named in the adapter properties and waits up to
			// TIME_OUT for the reply. Any Throwable from building, sending or handling lands in
			// the catch below.
			String responseXml = busconn.sendMessage(requestXml, propertyManager.getStringProperty("EPWF.AccountLookupXcashSvcAdapters", "bus.ENTITY_DATA_INQ_TOPIC"), TIME_OUT, "DATA");
			handleAdapterSuccess(responseXml);
		} catch (Throwable t) {
			logger.error("Throwable caught, build error resposne", t);
			handleAdapterFailure(-1, t);
		}
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod()+"- Execution Time: ["+(end-start)+"] millisec");
	}

	/**
	 * Builds the XML payload to send in the request to Entity.
	 * 
	 * @return String containing the XML payload for the Entity request.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected String getRequestData() throws Exception {
		XcashEntityBalInqRequestWrapper entityBalInqWrapper = new XcashEntityBalInqRequestWrapper();
		XmlOptions options = entityBalInqWrapper.getXmlOptions();

		HashMap map = new HashMap();
		map.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(map);
		// The default namespace is used when serializing, so the document's elements are written
		// without a namespace prefix.
		options.setUseDefaultNamespace();

		buildRequest(entityBalInqWrapper);
		
		//Replace the bim: namespace prefix with qb: within request document. 
		String entityBalInqReq = entityBalInqWrapper.getXmlBean().xmlText(options);

		// replaceAll swaps every occurrence of the text anywhere in the serialized request, not
		// only in element prefixes.
		entityBalInqReq = entityBalInqReq.replaceAll("bim:", "qb:");
		// Prepends a UTF-8 declaration so the payload sent on the bus begins with one.
		entityBalInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + entityBalInqReq;

		// Stored before sending, so the request XML stays in the map even when the call later
		// fails.
		entityInqMap.put("XcashEntityBalInqRequestData", entityBalInqReq);
		
		logger.info("Entity Data Req: \n" + entityBalInqReq);
		
		// Logging failures are swallowed so they cannot stop the request from being returned and
		// sent.
		try {
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, 
					LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
					LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
					LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
					entityBalInqWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
		} catch (Exception e) {}
		
		return entityBalInqReq;
	}
	
	/**
	 * Builds request with billing account ID. 
	 * 
	 * @param reqt
	 * @throws Exception
	 */
	private void buildRequest(XcashEntityBalInqRequestWrapper reqt) throws Exception {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			String billingAcctIdForXcash = null;
			String billingAcctIdFromMultiInq = null;
			String adrBillingAcctId = null;
			if (entityInqMap.get("BillingAcctIdFromMultiInq") != null) {
				billingAcctIdFromMultiInq = (String) entityInqMap.get("BillingAcctIdFromMultiInq");
			}
			if(entityInqMap.get("TranslatedBillingAcctIdForXcash") != null){
				billingAcctIdForXcash = (String)entityInqMap.get("TranslatedBillingAcctIdForXcash");
			}
			if (entityInqMap.get("BillingAccountId") != null) {
				adrBillingAcctId = (String) entityInqMap.get("BillingAccountId");
			}
			// Priority for the request's billing account ID is BillingAcctIdFromMultiInq, then
			// TranslatedBillingAcctIdForXcash, then BillingAccountId. This is the same order
			// determineBillingAcctId uses for log entries.
			if(billingAcctIdFromMultiInq != null){
				reqt.setBillingAcctId(billingAcctIdFromMultiInq);
			}else if(billingAcctIdForXcash != null){
				reqt.setBillingAcctId(billingAcctIdForXcash);
			}else{
				reqt.setBillingAcctId(adrBillingAcctId);
			}

			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			// Fixed application name and functionality values identify this caller and operation
			// in the request's ApplicationParam.
			p.setApplicationName("EPWF");
			p.setFunctionality("ENTYINQ");
			request.setApplicationParam(p);

			LECBTNType t = LECBTNType.Factory.newInstance();
			TNType t1 = TNType.Factory.newInstance();
			
			// Get the information from billing account ID
			String billacctId = null;
			// Unlike the ID set on the request above, the value parsed into the BTN skips
			// BillingAcctIdFromMultiInq and treats an empty translated ID as absent.
			if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {
				billacctId = billingAcctIdForXcash;
			} else {
				billacctId = adrBillingAcctId;
			}
			
			// Fixed positions split the ID. For example, "123456789012345" gives NPA "123", NXX
			// "456", line "7890", customer code "123" and suffix "45". An ID shorter than 13
			// characters, or null, throws here and ends in invoke's failure path.
			String npa = billacctId.substring(0, 3);
			String nxx = billacctId.substring(3, 6);
			String line = billacctId.substring(6, 10);
			String custcode = billacctId.substring(10, 13);
			
			//To parse billing suffix if it exist
			if (billacctId.length() >13){
				String billingSuffix = billacctId.substring(13);
				t.setBillingSuffix(billingSuffix);
			}

			t1.setNPA(npa);
			t1.setNXX(nxx);
			t1.setLineNumber(line);

			t.setBTN(t1);
			t.setCustomerCode(custcode);

			request.setLECBTN(t);
			// Stamps the request with the current date formatted as year-month-day.
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));

			reqt.setCRISInqRequest(request);

		} catch (Exception e) {
			// Only the message is logged here. The exception is then rethrown so invoke's catch
			// sends the alarm and stores the empty response.
			logger.error(e.getMessage());
			if (Exception.class.isInstance(e)) {
				throw e;
			} else {
				throw new Exception(e.getMessage(), e);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Logics to execute when Entity does support the request.
	 */
	@SuppressWarnings("unchecked")
	protected void handleAdapterSuccess(Object response) throws Exception {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			// The response is cast to String, so a non-String object throws ClassCastException,
			// which the generic catch below handles.
			if (response != null && !((String) response).isEmpty()) {
				logger.info((String) response);
				String responseInStringFormat = (String) response;
				// A reply whose text contains this request element name is treated as no data: it
				// is logged as a failure and replaced with the empty response.
				if (responseInStringFormat.contains("EntityBalancesInqRequest")) {
					logger.debug("Recieved EntityBalancesInqRequest XML as Response");
					try {
						transactionLogger.log(LoggerOptions.LEVEL.WARN,
								LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
								LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH,
								LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(),
								LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES,
								LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
								LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
					} catch (Exception e) {}
					createErrorResponse();
				} else {
					// Parsing can throw XmlException, in which case nothing is stored under the
					// response key until createErrorResponse runs in the catch.
					XcashEntityBalInqResponseWrapper resp = new XcashEntityBalInqResponseWrapper((String) response);
					entityInqMap.put("XcashEntityBalInqResponseData", resp.getXml());
					transactionLogger(resp);
				}
			} else {
				// Both null and empty replies take this branch.
				logger.debug("Null response from XCASH");
				try {
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} catch (Exception e) {}
				createErrorResponse();
			}
		} catch (XmlException exp) {
			logger.error("XmlException occured in EntityBalInqResponse :: ", exp);
			createErrorResponse();
		} catch (Exception e) {
			createErrorResponse();
			logger.error("Exception caught in EntityBalInqResponse :: ", e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Logics to execute when Entity throws an exception.
	 */
	@SuppressWarnings("unchecked")
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		String message = "Call Xcash Entity Bal Inquiry failed";
		// The full cause is logged at fatal level before the transaction log entry, which carries
		// only its message.
		logger.fatal(message, errorCause);
		try {
			// With a cause, the transaction log entry carries its message; without one, it carries
			// the standard no-response message.
			if (errorCause != null) {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, 
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						errorCause.getMessage());
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, 
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception e) {}
		// Raises the alarm first, then stores the empty entity and account management responses so
		// the caller still finds both keys.
		sendAlarm();
		createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Account name passed to the bus connector when invoke creates it.
	 */
	public String getAccount() {
		return "INVOC63";
	}

	protected void sendAlarm() {

		// Sends the fixed alarm code. Within this class, only handleAdapterFailure calls this
		// method.
		AlarmLogger.sendMessage("5078");
	}

	/**
	 * Populates empty Entity and account management response.
	 */
	@SuppressWarnings("unchecked")
	public void createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// Builds a response document holding only an empty CRISEntityBalancesResponse element, and
		// the same for the payment ID info response. Their XML overwrites any earlier value under
		// each key.
		CRISEntityBalancesResponseDocument inqDoc = CRISEntityBalancesResponseDocument.Factory.newInstance();
		inqDoc.addNewCRISEntityBalancesResponse();
		XcashEntityBalInqResponseWrapper resp = new XcashEntityBalInqResponseWrapper(inqDoc);

		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);

		entityInqMap.put("XcashEntityBalInqResponseData", resp.getXml());
		entityInqMap.put("AcctMgmntResponseData", acctResp.getXml());
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Logs the Entity response transaction.
	 * 
	 * @param resp
	 */
	private void transactionLogger(XcashEntityBalInqResponseWrapper resp) {
		try {
			// Each link in the status chain is null-checked so a reply without a status is logged
			// as a failure rather than throwing.
			if (resp != null && resp.getResponseStatus() != null && resp.getResponseStatus().getReturnStatus() != null) {
				// A return status of "SUCCESS", in any letter case, is logged as success with the
				// response XML. Any other status is logged as failure with its return code and
				// message joined by " : ".
				if (resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, 
							LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
							resp.getXml(), LoggerOptions.STATUS.SUCCESS, "");
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, 
							LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
							resp.getXml(), LoggerOptions.STATUS.FAILURE, 
							resp.getResponseStatus().getReturnCode()+ " : " + resp.getResponseStatus().getReturnStatusMessage());
				}
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, 
						LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.XCASH, 
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, determineBillingAcctId(), 
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CRIS_ENTITY_BALANCES, 
						resp.getXml(), LoggerOptions.STATUS.FAILURE, "");
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Method to determine the Billing Account Id.
	 * 
	 * @return String Billing Account ID
	 */
	private String determineBillingAcctId() {
		// Returns null when none of the three keys is present; the value is used only as the
		// identifier in transaction log entries.
		String billingAcctId = null;
		if (entityInqMap.get("BillingAcctIdFromMultiInq") != null) {
			billingAcctId = (String) entityInqMap.get("BillingAcctIdFromMultiInq");
		} else if(entityInqMap.get("TranslatedBillingAcctIdForXcash")!= null){
			billingAcctId = (String) entityInqMap.get("TranslatedBillingAcctIdForXcash");
		} else if (entityInqMap.get("BillingAccountId") != null) {
			billingAcctId = (String) entityInqMap.get("BillingAccountId");
		}
		return billingAcctId;
	}

}
