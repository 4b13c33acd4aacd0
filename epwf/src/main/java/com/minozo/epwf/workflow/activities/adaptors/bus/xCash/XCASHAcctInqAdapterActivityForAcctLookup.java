/*
 * Sends an XCASH account inquiry for the account lookup process and stores both the request text
 * and the reply as EPWFAccountLookupProcess_* process variables. getRequestData reads the lookup
 * request document from a process variable and passes it to buildRequest. buildRequest picks the
 * billing account id from the process variables or from that document. Unlike a step that fails
 * the activity, this class turns most failures into empty placeholder responses through
 * createErrorResponse. That covers an empty or echoed reply, parse errors, other exceptions,
 * adapter failure and connection exceptions raised by invoke, so the process can go on with empty
 * data.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.xCash;

import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHAcctInqAdapterActivityForAcctLookup extends EPWFBusAdapterActivityBase {	
	
	/**
	 * 
	 * @throws ControlledActivityException
	 */
	public XCASHAcctInqAdapterActivityForAcctLookup() throws ControlledActivityException {

	}

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger to be used in this class.
	 */
	private static Log logger = LogFactory.getLog(XCASHAcctInqAdapterActivityForAcctLookup.class);
		
	/**
	 * @throws ControlledActivityException 
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getRequestData()
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException{
		// Create the Request object, representing the Request XML by using wrapper class
		XcashAccountInquiryRequestWrapper acctInqReqWrapper = new XcashAccountInquiryRequestWrapper();
		// This empty wrapper stays in use if reading the lookup document fails, so buildRequest
		// still runs with no document data.
		AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper();
		
		XmlOptions	options	= acctInqReqWrapper.getXmlOptions();
		
		HashMap <String, String> namespaceMap = new HashMap <String, String>() ;
		namespaceMap.put("http://www.minozo.com/XMLSchema", "") ;
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		
		try {
			// A missing variable or a document of the wrong type is only logged, not rethrown.
			DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
			
			AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
			accReqt = new AccountLookUpRequestWrapper(acctLookupDoc) ;

		} catch (Exception e) {
			logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctLookupSvcReq" + e.getMessage());
		}		

		// Build the request
		this.buildRequest(acctInqReqWrapper, accReqt);
		
		// Create the request string
		String acctInqReq	= 	acctInqReqWrapper.getXmlBean().xmlText(options);
		
		// This is the same prefix rewrite as in the plain inquiry activity. It replaces every
		// literal "bim:" in the text.
		acctInqReq = acctInqReq.replaceAll("bim:", "qb:") ;
		
		acctInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + acctInqReq ;
				
		// Log the request
		super.loggerInfoRequest("Account Inq Req: \n" + acctInqReq);
		
		// The final request text is saved before it is returned, so it is kept even if the call
		// then fails.
		setParameterValue("EPWFAccountLookupProcess_XcashAcctDataInqRequestData", acctInqReq);
		
		return acctInqReq;
	}

	
	/**
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#handleAdapterSuccess
	 * This processes the response from XCASH
	 * @throws ControlledActivityException 
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		
		logger.debug(EPWFLogFormatter.formatStartMethod());
		
			try {			
				// A null or empty response stores placeholder responses instead of throwing.
				if (response == null || ((String)response).isEmpty()) {
					logger.debug("Null response from XCASH");
					createErrorResponse();
				} else {				
					String responseInStringFormat = (String) response;					
					super.loggerInfoResponse((String)response) ;  
					
					/** If AccountDataInqRequest comes back as the response, XCASH failed to send a response **/
		 			if (responseInStringFormat.contains("AccountDataInqRequest")) {
		 				logger.debug("Recieved AccountDataInqRequest XML as Response");
		 				createErrorResponse();
		 			} else {		 				
		 				
		 				/** Create the Wrapper for Xcash returned Data .
		 				 * Set the Xml response into Process Variable(EPWFAccountLookupProcess_XcashAcctDataInqResponseData)
		 				 **/
		 				XcashAccountInquiryResponseWrapper resp = new XcashAccountInquiryResponseWrapper((String)response);		 				
		 				super.loggerInfoResponse((String)response);		 	
		 				
		 				/** Set these value into Process Variable **/ 	
		 				
		 				setParameterValueAsDocument("EPWFAccountLookupProcess_XcashAcctDataInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml());			
		 			}
			 	}			
			
		}catch (XmlException exp){			
			// An XML parse problem stores placeholders without sending an alarm, unlike the
			// generic handler below.
			logger.error("XmlException occured in XCASHAcctInqAdapterActivityForAcctLookup :: ", exp);			
			createErrorResponse();
		}			
		catch (Exception e) 
		{
			// Send alarm
			AlarmLogger.sendMessage("5075");
			// Other exceptions are logged and alarmed, and store the empty response; the method
			// returns normally.
			logger.error("Exception caught in XCASHAcctInqAdapterActivityForAcctLookup :: " , e);			
			// ControlledActivityException is also caught here, so this method ends normally in
			// every case handled here.
			createErrorResponse();
		}
		
		logger.debug(EPWFLogFormatter.formatEndMethod());
 	}
	
	/**
	 * @param reqt
	 * @throws ControlledActivityException
	 */
	private void buildRequest (XcashAccountInquiryRequestWrapper reqt, AccountLookUpRequestWrapper accReqt) throws ControlledActivityException {
		logger.debug (EPWFLogFormatter.formatStartMethod());		
	try {
		
		// The request's billing account id comes from EPWFAccountLookupProcesss_BillingAcctId if
		// it is non-null, else from the translated id, else from the lookup document.
		String  billingAcctIdForXcash 		= (String) super.getParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash");		
		String  billingAcctId_procVariable 	= (String) super.getParameterValue("EPWFAccountLookupProcesss_BillingAcctId");		
		
		if(billingAcctId_procVariable!= null){
			reqt.setBillingAcctId(billingAcctId_procVariable);			
		}else if(billingAcctIdForXcash!=null){
			reqt.setBillingAcctId(billingAcctIdForXcash);			
		}else{
			reqt.setBillingAcctId(accReqt.getBillingAccntId());
		}	
					
		CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
		
		ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
		p.setApplicationName("EPWF");
		p.setFunctionality("ACCTINQ");
		
		request.setApplicationParam(p);
		
				
		LECBTNType t = LECBTNType.Factory.newInstance();
		TNType t1 = TNType.Factory.newInstance();
		
		// The BTN source has its own precedence. The translated id is used if it is non-empty,
		// otherwise the document's billing account id.
		String billAcctId = null;
		
		if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {			
			billAcctId = billingAcctIdForXcash;
		   }else{
			billAcctId = accReqt.getBillingAccntId();
		}	
		
		// The BTN is built only when the lookup document has a billing account id, but it is split
		// from billAcctId. For example, "1234567890ABC" gives NPA "123", NXX "456", line "7890"
		// and customer code "ABC". Any characters after 13 become the billing suffix. Ids shorter
		// than 13 characters throw, and the error message names the document's id.
		if (!MiscUtils.isStringNullOrEmpty(accReqt.getBillingAccntId())) {
			try {			
			t1.setNPA(billAcctId.substring(0, 3));
			t1.setNXX(billAcctId.substring(3, 6));
			t1.setLineNumber(billAcctId.substring(6, 10));
			t.setBTN(t1);
			t.setCustomerCode(billAcctId.substring(10, 13));
			
			if (billAcctId.length() > 13) {
				String billingSuffix = billAcctId.substring(13);
				t.setBillingSuffix(billingSuffix);			
			}
			request.setLECBTN(t);		
			}catch (Exception e) {
				throw new ControlledActivityException ("Invalid billing application account id :" + accReqt.getBillingAccntId() , e);
			}
		}
		
		// The process date is today, formatted as yyyy-MM-dd.
		request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));		
		reqt.setCRISInqRequest(request);
		
    	}catch (Exception e) {
			logger.error (e.getMessage());
			// Exceptions leave as ControlledActivityException, which getRequestData passes on to
			// its caller.
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException)e;
			} else {
				throw new ControlledActivityException (e.getMessage(), e);
			}			
		}		
		logger.debug (EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Uses the same alarm code that the generic handler in handleAdapterSuccess sends.
	 */
	@Override
  	protected void sendAlarm() {	
		AlarmLogger.sendMessage("5075");
	}
	
	/**
	 * handle Adaptor Failure
	 */
	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		
			/** Log the error **/
			String message = "Xcash Acct data inquiry call failed";
			logger.fatal (message, errorCause);
	
			/** Send alarm **/
			sendAlarm();
			
			createErrorResponse();
						
			logger.debug(EPWFLogFormatter.formatEndMethod());
	}	
	
	/** This method creates  dummy empty xcash response when ever we receive an invalid respone from Xcash
	 * @return XcashAccountInquiryResponseWrapper
	 **/
	private XcashAccountInquiryResponseWrapper createErrorResponse() {
		
	 logger.debug("(+)createErrorResponse");
	 logger.debug(EPWFLogFormatter.formatStartMethod());
 			
	// An AccountDataInqResponse root with no children serves as the empty XCASH reply.
	AccountDataInqResponseDocument multDoc = AccountDataInqResponseDocument.Factory.newInstance(); 
	multDoc.addNewAccountDataInqResponse();
	XcashAccountInquiryResponseWrapper resp = new XcashAccountInquiryResponseWrapper(multDoc);
			
	// An empty PaymentIdInfoResponse is stored as well, so both response variables are overwritten
	// with empty data.
	PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
	payResp.addNewPaymentIdInfoResponse();
	AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);
			
   /** Set the empty responses into the Process Variables **/ 			
	try{			
	setParameterValueAsDocument ("EPWFAccountLookupProcess_XcashAcctDataInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml()) ;
	setParameterValue ("EPWFAccountLookupProcess_AcctMgmntResponseData", acctResp.getXml() ) ;
		 
	}catch (Exception e) {
		// A failure to store the placeholders is only logged. The placeholder wrapper is still
		// returned.
		logger.error("Error occured while setting the values to Process Variable in XCASHMultipleInquiryAdapterActivity:" + e.getMessage());
	}
			
	logger.debug(EPWFLogFormatter.formatEndMethod());
	logger.debug("(-)createErrorResponse");		
	return resp;
	}	
	
	/**
	 * Returns the account used for the XCASH call.
	 * 
	 * @return 
	 */
  	public String getAccount() {
  		// A fixed account string that does not depend on the request.
  		return "INVOC63";
  	}  	
  	
  
  	/**
  	 * Catches the connection exception raised by the base invoke(), stores an empty
  	 * XCASH response in the process variables, logs the error, sends the alarm and
  	 * returns the empty response.
  	 * @throws ConnectionException 
  	 * @throws AdapterException 
  	 * 
  	 */
  	@Override
    public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {
  		// Only ConnectionException is caught. An AdapterException from the base invoke still
  		// propagates.
  		try  {
  			return super.invoke(conn, requestData);
  		}catch(ConnectionException ce) {  
  			logger.debug("Handling Bus timeout Exception");
  			// Adding resp in xcash specific format to process variable
  			XcashAccountInquiryResponseWrapper resp = createErrorResponse();
  			// Logging the error & sending Alarms
  			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
  			sendAlarm();
  			// Returns the placeholder XML in place of a real response after the placeholders are
  			// stored and the alarm is sent.
  			return resp.getXml();
  		}
    }
}
