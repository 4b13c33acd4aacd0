/*
 * Sends a multiple-account inquiry to XCASH over the message bus and records the outcome in a map
 * supplied by the caller. invoke has getRequestData build the XML, which calls buildRequest to
 * split a billing account id into NPA, NXX, line number, customer code and optional suffix. invoke
 * then sends the XML with a configured timeout and hands the reply to handleAdapterSuccess. A
 * Throwable raised while building or sending goes to handleAdapterFailure, which logs it, raises
 * an alarm and stores empty placeholder responses through createErrorResponse. The map is the only
 * state: it supplies the billing account keys and receives the request XML, the response XML, the
 * chosen billing account id and a success flag.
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
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHMultiInqProcessor extends Thread {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XCASHMultiInqProcessor.class);
	
	/**
	 * A single JSON, asynchronous transaction logger shared by all instances. Every call to it
	 * below is wrapped in its own try/catch, so a logging failure never changes the inquiry
	 * result.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(
			XCASHMultiInqProcessor.class, LoggerOptions.FORMAT.JSON,
			LoggerOptions.MODE.ASYNC);

	/**
	 * Raw Map because it holds both String values (XML and ids) and Boolean values
	 * (isMultiInqCallSucceed).
	 */
	private Map multiInqMap = null;

	/**
	 * Keeps the caller's map reference, so whatever invoke writes is visible to the caller once
	 * invoke returns.
	 */
	public XCASHMultiInqProcessor(Map map) {
		this.multiInqMap = map;
	}
	
	/**
	 * Runs the whole inquiry synchronously on the calling thread and reports results only through
	 * multiInqMap, never by return value.
	 */
	public void invoke()  {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		long start = Calendar.getInstance().getTimeInMillis();
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		// Parsed before the try block, so a missing or non-numeric MultiInqCallTimeOut property
		// throws out of invoke instead of reaching handleAdapterFailure.
		int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "MultiInqCallTimeOut"));

		try {
			EPWFBusConnector busconn = new EPWFBusConnector(getAccount());
			String requestXml = getRequestData();
			// The topic comes from the EPWF.AccountLookupXcashSvcAdapters properties, and the
			// reply is awaited for TIME_OUT.
			String responseXml = busconn.sendMessage(requestXml, propertyManager
					.getStringProperty("EPWF.AccountLookupXcashSvcAdapters",
							"bus.MULTIPLE_DATA_INQ_TOPIC"), TIME_OUT, "DATA");

			// handleAdapterSuccess catches Exception itself, so only Errors thrown from inside it
			// reach the Throwable catch below.
			handleAdapterSuccess(responseXml);			
		}
		catch (Throwable t) {
			logger.error("Throwable caught, build error response", t);
			handleAdapterFailure(-1, t);	
		}

		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: ["
				+ (end - start) + "] millisec");
	}

	
	/**
	 * Serializes the request built by buildRequest, stores it in the map under
	 * XcashMultInqRequestData and returns it. Any failure in buildRequest propagates to invoke,
	 * which routes it to handleAdapterFailure.
	 */
	protected String getRequestData() throws Exception {
		
		XcashMultipleInquiryRequestWrapper multiInqReqWrapper = new XcashMultipleInquiryRequestWrapper();
		XmlOptions options = multiInqReqWrapper.getXmlOptions();
		Map<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema","");
		// Loads that namespace as no namespace and serializes with a default namespace, so the
		// elements are written without a namespace prefix.
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

		buildRequest(multiInqReqWrapper);
	
		String multiInqReq = multiInqReqWrapper.getXmlBean().xmlText(options);
		// Rewrites every "bim:" prefix left in the text to "qb:" before the XML declaration is
		// added.
		multiInqReq = multiInqReq.replaceAll("bim:", "qb:");
		multiInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+ multiInqReq;
		
		String processName = (multiInqMap.get("processName"))+"_";
		multiInqMap.put("XcashMultInqRequestData", multiInqReq);
		
		logger.info("Multi Data Req: \n" + multiInqReq);

		// transaction logging of the request
		try {
			// Logs the wrapper's own XML, not the rewritten string that this method returns.
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.XCASH,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					determineBillingAcctId(),
					LoggerOptions.TRANSACTION_TYPE.REQUEST,
					LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,					
					multiInqReqWrapper.getXml(),
					LoggerOptions.STATUS.SUCCESS, "");
		} catch (Exception e) {
			// no error should be thrown back because of log failure.
		}
		return multiInqReq;
	}
	

	/**
	 * Picks the id to send and fills the CRIS inquiry request. The translated XCASH id wins only
	 * when it is non-null and non-empty; otherwise BillingAccountId is used.
	 */
	private void buildRequest(XcashMultipleInquiryRequestWrapper reqt) throws Exception {
		
		logger.debug(EPWFLogFormatter.formatStartMethod());
		
		try {
			
			String billingAcctIdForXcash = null;
			String adrBillingAcctId = null;
			
			if(multiInqMap.get("TranslatedBillingAcctIdForXcash")!=null){
				billingAcctIdForXcash = (String)multiInqMap.get("TranslatedBillingAcctIdForXcash");
			}
			
			if(multiInqMap.get("BillingAccountId")!=null){
				adrBillingAcctId = (String)multiInqMap.get("BillingAccountId");
			}
			
			
			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			
			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("MULTINQ");
			request.setApplicationParam(p);
					
			
			LECBTNType t = LECBTNType.Factory.newInstance();
			TNType t1 = TNType.Factory.newInstance();
			
			String billacctId = null;
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash))
				billacctId = billingAcctIdForXcash;
			else
				billacctId = adrBillingAcctId;
						
			logger.info("BillingacctId :"+billacctId);
			
			String npa = billacctId.substring(0,3);
			String nxx = billacctId.substring(3,6);
			String line = billacctId.substring(6,10);
			String custcode = billacctId.substring(10,13);
			
			// Characters after position 13 become the billing suffix, e.g. "1234567890ABC7" yields
			// suffix "7".
			if(billacctId.length()>13){
				String billingSuffix = billacctId.substring(13);			
				t.setBillingSuffix(billingSuffix);
			}
			
			t1.setNPA(npa);
			t1.setNXX(nxx);
			t1.setLineNumber(line);
			t.setBTN(t1);
			t.setCustomerCode(custcode);
			request.setLECBTN(t);
	
			// The process date is today's date, formatted yyyy-MM-dd.
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
						
			reqt.setCRISInqRequest(request);
			
		} catch (Exception e) {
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
	 * Classifies the bus reply and fills the map. A null or empty reply, or a reply echoing the
	 * request, stores only placeholder XML and leaves isMultiInqCallSucceed unset. A SUCCESS
	 * status with no details also leaves the flag unset, so callers must handle a missing flag.
	 */
	protected void handleAdapterSuccess(Object response) throws Exception {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			// The cast means a reply that is not a String raises ClassCastException, which the
			// generic catch turns into an error response.
			if(response == null || ((String) response).isEmpty()){
				logger.debug("Null response from XCASH");
				try {
					transactionLogger.log(
							LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.XCASH,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
							LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} catch (Exception e) {
					// no error should be thrown back because of log failure.
				}
				createErrorResponse();
			}else {
				logger.info((String)response);
				String responseInStringFormat=(String)response;
				// A reply containing the request's element name is treated as the request bounced
				// back, not as data.
				if(responseInStringFormat.contains("MultipleInqRequest")){
					logger.debug("Recieved MultipleInqRequest XML as Response");
					try {
						transactionLogger.log(
								LoggerOptions.LEVEL.WARN,
								LoggerOptions.FORMAT.STRING,
								LoggerOptions.FORMAT.STRING,
								LoggerOptions.SYSTEM.EPWF.toString(),
								LoggerOptions.SYSTEM.XCASH,
								LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
								determineBillingAcctId(),
								LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
								LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
								LoggerOptions.STATUS.FAILURE,
								LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
					} catch (Exception e) {
						// no error should be thrown back because of log failure.
					}
					createErrorResponse();
				}
				else{
					// Parsing can throw XmlException, which the dedicated catch below turns into
					// placeholder responses.
					XcashMultipleInquiryResponseWrapper resp = new XcashMultipleInquiryResponseWrapper((String)response);
					// Stored before the status check, so the raw reply is kept on both the success
					// and failure paths. If a later step throws, createErrorResponse overwrites
					// it.
					multiInqMap.put("XcashMultInqResponseData", resp.getXml());
					String billingAcctId = null;
					if (resp !=null && resp.getResponseStatus()!=null && resp.getResponseStatus().getReturnStatus()!=null && resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")){
						logger.info("Response :"+resp.getXml());
						try {
							transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
									LoggerOptions.SYSTEM.EPWF.toString(),
									LoggerOptions.SYSTEM.XCASH,
									LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
									determineBillingAcctId(),
									LoggerOptions.TRANSACTION_TYPE.RESPONSE,
									LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,					
									resp.getXml(),
									LoggerOptions.STATUS.SUCCESS, "");
						} catch (Exception e) {
							// no error should be thrown back because of log failure.
						}
						if (resp.getResponseData().getDetailsList()!=null && resp.getResponseData().getDetailsList().size()>0) {
							List<Details> details = resp.getResponseData().getDetailsList();
							// with several accounts, take the first one whose status code is "L"
							if (details.size() > 1) {
								for(Details detail : details) {
									if ((detail.getAcctStatusCode() != null) && (detail.getAcctStatusCode().equalsIgnoreCase("L")) ) {
										// Any null along this getter chain throws
										// NullPointerException, which the outer catch turns into
										// an error response, leaving the flag unset.
										billingAcctId = detail.getCRISTelephoneNumber().getCRISCustNumber().getBillingAcctId();
										break;
									}
								}
							} else {
								billingAcctId = details.get(0).getCRISTelephoneNumber().getCRISCustNumber().getBillingAcctId();
							}
						
							if(billingAcctId!=null){
								logger.debug("BillingAcctIds from XCASH Multi Data Interface: "+billingAcctId);
								multiInqMap.put("BillingAcctIdFromMultiInq", billingAcctId);
								multiInqMap.put("isMultiInqCallSucceed", true);
							}else{
								logger.info("Failure Response from XCASH");
								multiInqMap.put("isMultiInqCallSucceed", false);
							}
						}
					}else{
						logger.info("Failure Response from XCASH");
						try {
							// The status message is written as "returnCode : returnStatusMessage"
							// when a status block exists.
							if(resp.getResponseStatus()!=null){
								transactionLogger.log(
										LoggerOptions.LEVEL.WARN,
										LoggerOptions.FORMAT.XML,
										LoggerOptions.FORMAT.JSON,
										LoggerOptions.SYSTEM.EPWF.toString(),
										LoggerOptions.SYSTEM.XCASH,
										LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
										determineBillingAcctId(),
										LoggerOptions.TRANSACTION_TYPE.RESPONSE,
										LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
										resp.getXml(), LoggerOptions.STATUS.FAILURE,
										resp.getResponseStatus().getReturnCode() + " : "
												+ resp.getResponseStatus().getReturnStatusMessage());
							}else{
								transactionLogger.log(
										LoggerOptions.LEVEL.WARN,
										LoggerOptions.FORMAT.XML,
										LoggerOptions.FORMAT.JSON,
										LoggerOptions.SYSTEM.EPWF.toString(),
										LoggerOptions.SYSTEM.XCASH,
										LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
										determineBillingAcctId(),
										LoggerOptions.TRANSACTION_TYPE.RESPONSE,
										LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
										resp.getXml(), LoggerOptions.STATUS.FAILURE, "");
							}
						} catch (Exception e) {
							// no error should be thrown back because of log failure.
						}
						multiInqMap.put("isMultiInqCallSucceed", false);
						
					}
					
				}
			}
		}catch(XmlException exp){
			logger.error("XmlException occured in MultiInqResponse :: ",exp);
			createErrorResponse();
		}catch(Exception e){
			createErrorResponse();
			logger.error("Exception caught in MultiInqResponse :: ",e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	

	/**
	 * Logs the cause at fatal level, records a failed transaction using the cause's message when
	 * there is one, then sends the alarm and stores placeholder responses.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		String message = "Call Xcash Multi Inquiry failed";
		logger.fatal(message, errorCause);	
		
		try {
			if(errorCause!=null){
				transactionLogger.log(
						LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.XCASH,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
						LoggerOptions.STATUS.FAILURE, errorCause.getMessage());
			} else{
				transactionLogger.log(
						LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.XCASH,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.MULTIPLE_ACCT_INQ,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
						LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception e) {
			// no error should be thrown back because of log failure.
		}
		sendAlarm();
		createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Fixed account identifier that invoke passes to the bus connector.
	 */
	public String getAccount(){
		return "INVOC63";
	}
	
	
	/**
	 * Raises alarm code "5074" through AlarmLogger; handleAdapterFailure calls it once per failed
	 * call.
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5074");	
	}
	
	
	/**
	 * Builds an empty MultipleAcctInqResponse and an empty PaymentIdInfoResponse and stores their
	 * XML, overwriting any earlier response data. It never touches isMultiInqCallSucceed.
	 */
	public void createErrorResponse(){
		logger.debug(EPWFLogFormatter.formatStartMethod());
		
		MultipleAcctInqResponseDocument multDoc = MultipleAcctInqResponseDocument.Factory.newInstance();
		multDoc.addNewMultipleAcctInqResponse();
		XcashMultipleInquiryResponseWrapper resp =new XcashMultipleInquiryResponseWrapper(multDoc);
		
		PaymentIdInfoResponseDocument payResp =PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		AccountManagementInvariantIdResponseWrapper acctResp =new AccountManagementInvariantIdResponseWrapper(payResp);
		
		multiInqMap.put("XcashMultInqResponseData", resp.getXml());
		multiInqMap.put("AcctMgmntResponseData", acctResp.getXml());
		
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Supplies the identifier for transaction logs only. Unlike buildRequest, a translated id that
	 * is non-null but empty still wins here, and the result is null when neither key is present.
	 */
	private String determineBillingAcctId(){
		String billingAcctId=null;
		if(multiInqMap.get("TranslatedBillingAcctIdForXcash")!=null) {
			billingAcctId = (String)multiInqMap.get("TranslatedBillingAcctIdForXcash");
		}
		else if(multiInqMap.get("BillingAccountId")!=null){
			billingAcctId = (String)multiInqMap.get("BillingAccountId");
		}
		return billingAcctId;
	}
	
	
}
