/*
 * Runs one Xcash treatment data inquiry on its own thread. It reads billing account ids from a map
 * that the caller supplies, and writes the request and response XML back into that same map. run
 * hands off to invoke, which builds the request through getRequestData and buildRequest, sends it
 * over the bus with a configured topic and timeout, and passes the reply to handleAdapterSuccess.
 * A throwable from those steps goes to handleAdapterFailure instead, which raises an alarm and
 * stores placeholder responses through createErrorResponse. The map is the only way results reach
 * the caller.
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
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class is responsible for calling the Treatment Data Inq service.
 * The following is performed here:
 * <ul>
 * <li>Build the request to Xcash from the values in the treatment inq map.</li>
 *  <li>Send the request over the bus to the configured treatment data inq topic</li>
 *  <li>Receive the response from Xcash </li>
 *  <li>Store the response (or an error response) back into the treatment inq map</li>
 * </ul>
 * 
 */
public class XCASHTreatmentInqProcessor extends Thread {

	private static final long serialVersionUID = 1L;
	/** Application logger */
	private static Log logger = LogFactory.getLog(XCASHTreatmentInqProcessor.class);
	/** Initialize the transaction logger */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(XCASHTreatmentInqProcessor.class,
			LoggerOptions.FORMAT.JSON,
			LoggerOptions.MODE.ASYNC);
	
	/**
	 * Shared with whoever built this processor. Keys read: BillingAcctIdFromMultiInq,
	 * TranslatedBillingAcctIdForXcash and BillingAccountId, each cast to String. Keys written:
	 * XcashTreatmentDataInqRequestData, XcashTreatmentDataInqResponseData and
	 * AcctMgmntResponseData.
	 */
	private Map treatmentInqMap = null;
	
	/**
	 * Keeps the caller's map reference, so every put made later by this object is visible to the
	 * caller through that reference.
	 */
	public XCASHTreatmentInqProcessor(Map treatmentInqMap) {
		this.treatmentInqMap = treatmentInqMap;
	}
	
	@Override
	public void run() {
		// Does all the work here, so invoke can also be called directly on the current thread
		// instead of starting the thread.
		invoke();
		
	}
	
	/**
	 * method for executing the xcash caller
	 */
	public void invoke() {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// Start time for the execution time logged when invoke ends, on both the success and the
		// failure path.
		long start = Calendar.getInstance().getTimeInMillis();
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		
		//Get the call time out value from the application properties
		final int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "TreatmentInqCallTimeOut"));
		// Only the steps inside this block are routed to handleAdapterFailure. The timeout parse
		// above sits outside it, so a missing or non-numeric property makes invoke throw without
		// storing any response.
		try {
			EPWFBusConnector busconn = new EPWFBusConnector(getAccount());
			String requestXml = getRequestData();
			// The topic name is read from the EPWF.AccountLookupXcashSvcAdapters property group.
			// TIME_OUT bounds the wait for the reply.
			String responseXml = busconn.sendMessage(requestXml, propertyManager.getStringProperty("EPWF.AccountLookupXcashSvcAdapters", "bus.TREATMENT_DATA_INQ_TOPIC"), TIME_OUT, "DATA");
			// The raw reply, which may be null or empty, is passed on unchecked;
			// handleAdapterSuccess deals with those cases itself.
			handleAdapterSuccess(responseXml);
		} catch(Throwable t) {
			// Throwable rather than Exception is caught, so Errors raised while building or
			// sending also end with an error response in the map.
			logger.error("Throwable caught, build error response", t);
			handleAdapterFailure(-1, t);
		}
		// Reached on both paths, because handleAdapterFailure does not rethrow.
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod()+"- Execution Time: ["+(end-start)+"] millisec");
	}

	/**
	 * Builds the request xml and stores it in the treatment inq map
	 * @return string - the request xml
	 * @throws Exception - generic exception
	 */
	protected String getRequestData() throws Exception {
		// The wrapper supplies the XmlOptions used below to serialize its own bean.
		XcashTreatmentDataInqRequestWrapper treatmentReqWrapper = new XcashTreatmentDataInqRequestWrapper();
		XmlOptions options = treatmentReqWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		// On load, elements in the minozo schema namespace are mapped to no namespace. The "bim:"
		// prefixes in the serialized text are then renamed to "qb:" before the XML declaration is
		// prepended.
		options.setLoadSubstituteNamespaces(namespaceMap);
		// Emits the default namespace without a prefix, so only the prefixed bim elements are
		// affected by the rename below.
		options.setUseDefaultNamespace();
		// Must run before xmlText, because serialization reads whatever buildRequest set on the
		// wrapper.
		buildRequest(treatmentReqWrapper);
		String treatmentInqInqReq = treatmentReqWrapper.getXmlBean().xmlText(options);
		treatmentInqInqReq = treatmentInqInqReq.replaceAll("bim:", "qb:");
		treatmentInqInqReq = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(treatmentInqInqReq).toString();
		// The request is stored before the transaction log call, so it reaches the map even if
		// logging fails.
		treatmentInqMap.put("XcashTreatmentDataInqRequestData",treatmentInqInqReq);
		logger.info(new StringBuilder("Treatment Data Req: \n").append(treatmentInqInqReq).toString());
		// Failures of the transaction logger are swallowed, so they can never stop the request
		// from being sent.
		try {
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
					LoggerOptions.FORMAT.XML,
					LoggerOptions.FORMAT.JSON,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.XCASH,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					determineBillingAcctId(),
					LoggerOptions.TRANSACTION_TYPE.REQUEST,
					LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
					treatmentReqWrapper.getXml(),
					LoggerOptions.STATUS.SUCCESS,
					"");	
				} catch (Exception exp) {}
		// Returns the same prolog-prefixed text that was put in the map.
		return treatmentInqInqReq;
	}

	/**
	 * @param treatmentReqWrapper
	 * @throws Exception
	 */
	private void buildRequest(XcashTreatmentDataInqRequestWrapper treatmentReqWrapper) throws Exception {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			String billingAcctIdForXcash = null;
			String billingAcctIdFromMultiInq = null;
			String adrBillingAcctId = null;
			// Each id is taken only when its key holds a non-null value. A non-String value throws
			// ClassCastException, which the catch below logs and rethrows.
			if(treatmentInqMap.get("BillingAcctIdFromMultiInq")!=null){
				billingAcctIdFromMultiInq  = (String)treatmentInqMap.get("BillingAcctIdFromMultiInq");
			}
			if(treatmentInqMap.get("TranslatedBillingAcctIdForXcash")!=null){
				billingAcctIdForXcash  = (String)treatmentInqMap.get("TranslatedBillingAcctIdForXcash");
			}
			if(treatmentInqMap.get("BillingAccountId")!=null){
				adrBillingAcctId  = (String)treatmentInqMap.get("BillingAccountId");
			}
			com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest crisRequest = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("TRMTINQ");
			crisRequest.setApplicationParam(p);
			LECBTNType lecbTnType = LECBTNType.Factory.newInstance();
			TNType tnType = TNType.Factory.newInstance();
			String billAcctId = null;			
			// The telephone-number fields prefer the translated id when it is non-empty, else
			// BillingAccountId. The multi-inquiry id is never used here.
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				billAcctId = billingAcctIdForXcash;
			}else{
				billAcctId = adrBillingAcctId;
			}
			logger.debug(new StringBuilder("BillingacctId :").append(billAcctId).toString());
			// Slices the id by fixed positions. For example, "1112223333XYZ" gives NPA "111", NXX
			// "222", line "3333" and customer code "XYZ". A null id, or one shorter than 13
			// characters, throws here and the call ends in handleAdapterFailure.
			tnType.setNPA(billAcctId.substring(0,3));
			tnType.setNXX(billAcctId.substring(3,6));
			tnType.setLineNumber(billAcctId.substring(6,10));
			lecbTnType.setBTN(tnType);
			lecbTnType.setCustomerCode(billAcctId.substring(10,13));
			// Anything after position 13 becomes the billing suffix; "1112223333XYZ01" gives
			// suffix "01". Exactly 13 characters sets no suffix.
			if (billAcctId.length()>13) {
				String billingSuffix = billAcctId.substring(13);
				lecbTnType.setBillingSuffix(billingSuffix);	
			}
			crisRequest.setLECBTN(lecbTnType);
			// Process date is today's date in yyyy-MM-dd.
			crisRequest.setProcessDate(DateUtil.formatDate(new Date(),"yyyy-MM-dd"));
			treatmentReqWrapper.setCRISInqRequest(crisRequest);

			// The request's own billing account id uses a different priority: multi-inquiry id,
			// then translated id, then BillingAccountId. The last fallback is set even when it is
			// null or empty.
			if((!MiscUtils.isStringNullOrEmpty(billingAcctIdFromMultiInq))){
				treatmentReqWrapper.setBillingAcctId(billingAcctIdFromMultiInq);
			}else if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				treatmentReqWrapper.setBillingAcctId(billingAcctIdForXcash);
			}else{
				treatmentReqWrapper.setBillingAcctId(adrBillingAcctId);				
			}
			// One attribute is requested, and the count of 1 matches the single entry added to the
			// list below.
			treatmentReqWrapper.setElementQty(1) ;
			TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData attributeData = TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData.Factory.newInstance();
			String elemName = "E03023" ;
			String fieldName = "CUST_CRDT_CLSS_CD" ;
			attributeData.setElemName(elemName);
			attributeData.setFieldName(fieldName);
			List <TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData> attributeDatalist = new ArrayList<TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData>();
			attributeDatalist.add(attributeData);
			treatmentReqWrapper.setAttributeDataList(attributeDatalist);
						    
		} catch(Exception be) {
			logger.error(be.getMessage());
			if( Exception.class.isInstance(be)){
				throw be;
			}else{
				throw new Exception(be.getMessage(), be);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Handles the success response and adds the result
	 * to the treatment inq map
	 * @param response - the string value of the response xml
	 * @throws Exception - generic exception
	 */
	protected void handleAdapterSuccess(Object response) throws Exception {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
		// A null or empty reply takes the else branch, which logs no response and stores an error
		// response. A non-String reply throws ClassCastException, which the outer catch turns into
		// an error response.
		if(response!=null && !((String)response).isEmpty()){
			logger.info((String)response);
			String responseInStringFormat = (String)response;
			logger.info(new StringBuilder("responseInStringFormat::::::").append(responseInStringFormat).toString());
			// A reply whose text contains the request element name is handled like no reply at
			// all, and gets an error response instead of being parsed.
			if(responseInStringFormat.contains("TreatmentDataInqRequest")){
				logger.debug("Recieved TreatmentDataInqRequest XML as Response");
				try {
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.XCASH,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
							LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());	
				 } catch(Exception ex) {}
				createErrorResponse();
			}else{
				// Parsing happens in the wrapper constructor. Malformed XML throws XmlException,
				// which is caught below, so the map ends up with an empty response rather than the
				// bad text.
				XcashTreatmentDataInqResponseWrapper treatmentRes = new XcashTreatmentDataInqResponseWrapper((String)response);
				treatmentInqMap.put("XcashTreatmentDataInqResponseData",treatmentRes.getXml());	
				// Stored first and then logged. The helper swallows its own exceptions, so logging
				// cannot undo the stored response.
				transactionLogger(treatmentRes);
			
			}
		}else{
			logger.debug("Null response from XCASH");
			try {
				transactionLogger.log(LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.XCASH,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
						LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());	
			 } catch(Exception ex) {}
				createErrorResponse();
		}	
		} catch(XmlException exp) {
			logger.error("XmlException occured in TreatmentDataInqResponse :: ",exp);
			createErrorResponse();
		}catch (Exception e) {
			createErrorResponse();
			logger.error("Exception caught in TreatmentDataInqResponse :: ",e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Handles a failed call: logs it, sends an alarm
	 * and stores an error response in the treatment inq map
	 * @param errorCode - int value of the error code
	 * @param errorCause - the cause of the failure
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// The errorCode argument is not read. The failure is logged and alarmed before the
		// transaction log call and the placeholder response.
		final String message = "Call Xcash Treatment Data  Inquiry failed";
		logger.fatal(message, errorCause);
		sendAlarm();
		try {
			// The transaction log message is the cause's message when a cause is given, otherwise
			// the generic NO_RESPONSE message.
			if(errorCause!=null){
				transactionLogger.log(LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.XCASH,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					determineBillingAcctId(),
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
					LoggerOptions.STATUS.FAILURE,
					errorCause.getMessage());	
			}else{
				transactionLogger.log(LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.XCASH,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
						LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		 } catch(Exception exception) {}
		// set an error response into the treatment inq map
		createErrorResponse();
		// On return, the map holds placeholder entries from createErrorResponse in place of a real
		// reply.
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * The name of the account to be used
	 * @return the account name
	 */
	public String getAccount() {
		// Fixed account passed to EPWFBusConnector in invoke for every call.
		return "INVOC63";
	}

	/**
	 * Sends an alarm.
	 *
	 */
	protected void sendAlarm() {
		// Raises alarm code 5077. Called once per failure that reaches handleAdapterFailure, but
		// not for the no-response or parse-error cases in handleAdapterSuccess.
		AlarmLogger.sendMessage("5077");
	}
	
	
	/**
	 * Create an error response and add it to the treatment inq map
	 */
	public void createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// Builds a treatment response document with an empty root element, so readers of the map
		// find the key present but no treatment data in it.
		TreatmentDataInqResponseDocument treatmentDataDoc = TreatmentDataInqResponseDocument.Factory.newInstance();
		treatmentDataDoc.addNewTreatmentDataInqResponse();
		XcashTreatmentDataInqResponseWrapper treatmentRes = new XcashTreatmentDataInqResponseWrapper(treatmentDataDoc);
		
		// An empty account management response is also written, under AcctMgmntResponseData. Any
		// earlier value stored under that key is overwritten.
		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		
		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);
		
		treatmentInqMap.put("XcashTreatmentDataInqResponseData",treatmentRes.getXml());
		treatmentInqMap.put("AcctMgmntResponseData",acctResp.getXml());
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * This will handle logging out the call to the XCASH Treatment Inq
	 * @param treatmentRes - XcashTreatmentDataInqResponseWrapper
	 */
	private void transactionLogger(XcashTreatmentDataInqResponseWrapper treatmentRes){
		try {
			// Picks one of three log records. A return status of SUCCESS, compared
			// case-insensitively, gives a success record. Any other status gives a failure record
			// carrying "code : message". A missing status gives a failure record with an empty
			// message. Exceptions are swallowed.
			if (treatmentRes!=null && treatmentRes.getResponseStatus()!=null && treatmentRes.getResponseStatus().getReturnStatus()!=null){
				
				if (treatmentRes.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
							LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.XCASH,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
							treatmentRes.getXml(),
							LoggerOptions.STATUS.SUCCESS,
							"");
				} else { //Status is not successful
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.XCASH,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
							treatmentRes.getXml(),
							LoggerOptions.STATUS.FAILURE,"" +treatmentRes.getResponseStatus().getReturnCode() + 
							" : " + treatmentRes.getResponseStatus().getReturnStatusMessage());
				}
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.XML,
						LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.XCASH,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.TREATMENT_DATA_INQ,
						treatmentRes.getXml(),
						LoggerOptions.STATUS.FAILURE,	"");
			}
		 } catch(Exception ex) {}
	}

	/**
	 * Returns the id used only as the transaction log identifier, or null when none of the three
	 * keys is set. The priority matches setBillingAcctId in buildRequest, but an empty string here
	 * counts as present and is returned.
	 */
	private String determineBillingAcctId() {
		String billingAcctId = null;
		if (treatmentInqMap.get("BillingAcctIdFromMultiInq") != null){
			billingAcctId  = (String)treatmentInqMap.get("BillingAcctIdFromMultiInq");
		} else if (treatmentInqMap.get("TranslatedBillingAcctIdForXcash") != null) {
			billingAcctId  = (String)treatmentInqMap.get("TranslatedBillingAcctIdForXcash");
		} else if (treatmentInqMap.get("BillingAccountId") != null) {
			billingAcctId  = (String)treatmentInqMap.get("BillingAccountId");
		}		
		return billingAcctId;
	}
}
