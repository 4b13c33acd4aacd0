/*
 * Builds an account inquiry request for XCASH and reads the tax data out of its reply.
 * getRequestData calls buildRequest, which fills the request wrapper from the payment record found
 * by the master request id and from the TaxSubProcess_BillingAccountId process variable.
 * getRequestData then turns the wrapper into XML text with a declaration added.
 * handleAdapterSuccess checks the reply and writes the tax area code and tax exempt data into
 * TaxSubProcess_* process variables. Every failure path here, handleAdapterFailure included, ends
 * by throwing ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.xCash;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

public class XCASHAccountInquiryAdapterActivity extends EPWFBusAdapterActivityBase {	
	
	/**
	 * 
	 * @throws ControlledActivityException
	 */
	public XCASHAccountInquiryAdapterActivity() throws ControlledActivityException {

	}

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger to be used in this class.
	 */
	private static Log logger = LogFactory.getLog(XCASHAccountInquiryAdapterActivity.class);
		
	/**
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getRequestData()
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {
		// Create the Request object, representing the Request XML by using wrapper class
		XcashAccountInquiryRequestWrapper acctInqReqWrapper = new XcashAccountInquiryRequestWrapper();
		// The options object comes from the wrapper and is changed in place, so the namespace
		// settings below apply to the xmlText call that uses it.
		XmlOptions	options	= acctInqReqWrapper.getXmlOptions();
		
		// Maps this schema namespace to no namespace as a load substitution, and asks for the
		// default namespace to be used when writing.
		HashMap <String, String> namespaceMap = new HashMap <String, String>() ;
		namespaceMap.put("http://www.minozo.com/XMLSchema", "") ;
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();		

		// Build the request
		this.buildRequest(acctInqReqWrapper);
		
		// Create the request string
		String acctInqReq	= 	acctInqReqWrapper.getXmlBean().xmlText(options);
		
		// replaceAll treats "bim:" as a regular expression, but it has no special characters, so
		// each literal occurrence in the whole text is replaced, including any inside text
		// content.
		acctInqReq = acctInqReq.replaceAll("bim:", "qb:") ;
		
		// Prepends the XML declaration, so the returned string starts with one that names UTF-8.
		acctInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + acctInqReq ;		
		
		// Log the request
		super.loggerInfoRequest("Account Inq Req: \n" + acctInqReq);
		// Returned as a String, which handleAdapterSuccess relies on when it casts the response.
		return acctInqReq;
	}

	
	/**
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#handleAdapterSuccess
	 * This processes the response from XCASH
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try 
		{			
			// The cast assumes a String. Any other type throws ClassCastException, which the catch
			// below wraps as ControlledActivityException.
			if (response == null || ((String)response).isEmpty()) {
				throw new ControlledActivityException("Response from XCash is null");
			}
			
			// The wrapper is built before the response is logged, so an exception thrown here
			// means the raw response is never logged.
			XcashAccountInquiryResponseWrapper resp = new XcashAccountInquiryResponseWrapper((String)response);
			
			super.loggerInfoResponse((String)response);
			
			String responseInStringFormat = (String) response;
			
			/** Check If The received response is valid. If AcctDataResponse Document received from XCASH contains AccountDataInqRequest substring,  Then its an invalid
			  * response
			 **/
					
			if (responseInStringFormat.contains("AccountDataInqRequest")) {					
				 // A reply that contains the request's root element name is treated as a failure
				 // rather than parsed.
				 throw new ControlledActivityException("FAILURE RESPONSE FROM XCASH");				
			}		
			/** Process the Response **/
			
			/** Check for a FAILURE status in the XCASH response **/			
				
			if (resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("FAILURE")) {
				// The comparison ignores case, so "failure" also matches. A missing status throws
				// here, and the catch below wraps that exception.
				throw new ControlledActivityException("FAILURE RESPONSE FROM XCASH");				
			}	
			
			/** Also Check the validity of Tax Area Code obtained from XCASH Response **/
			if(MiscUtils.isStringNullOrEmpty(resp.getResponseData().getTaxAreaCode())) {					
					throw new ControlledActivityException("No taxareaCode from Xcash");
			}	
	
			/** **Add the Tax_Area_Code to the Process Variable  **/	
  			String tarcode = resp.getResponseData().getTaxAreaCode();
  			if (tarcode != null) {
  				// Stored under a fixed variable name that other steps read by name.
  				setParameterValue ("TaxSubProcess_TarCode", tarcode) ;
  			}
			/**Add the TaxExemptIds to process variable 
 			 **/	

  			String taxExemptId = resp.getResponseData().getTaxExemptData();
  			// Tax exempt data is optional. When it is absent, the variable is left untouched.
  			if (taxExemptId != null) {
  				setParameterValue("TaxSubProcess_TaxExemptId", taxExemptId) ;
  			}
  			
		}

		catch (Exception e) 
		{
			// Send alarm
			AlarmLogger.sendMessage("5075"); 
			// Every exception sends the same alarm and is logged. A ControlledActivityException
			// passes through unchanged and anything else is wrapped, so callers only ever see
			// ControlledActivityException.
			logger.error(e.getMessage());
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException)e;
			} else {
				throw new ControlledActivityException (e.getMessage(), e);
			}
		}
		
		// Reached only when no exception was thrown.
		logger.info(EPWFLogFormatter.formatEndMethod());
 	}
	
	/**
	 * 
	 * @param reqt
	 * @throws ControlledActivityException
	 */
	private void buildRequest (XcashAccountInquiryRequestWrapper reqt) throws ControlledActivityException {
		logger.info (EPWFLogFormatter.formatStartMethod());
		
		try 
		{
			// Read the account ID from the master request DB
			String masterReqId 		= this.getMasterRequestId();
			// A null master request id throws NullPointerException here, which the outer catch
			// wraps.
			String masterReqid 		= masterReqId.trim();
			
			// The DAO is looked up through ServiceLocator on every call.
			PaymentDao payDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The process variable takes precedence over the database value. When it is null or
			// empty, the payment record's billing account id is used instead.
			String multiDataInqBillacctId = (String) super.getParameterValue("TaxSubProcess_BillingAccountId");
			// A master request id that is not numeric throws NumberFormatException, and that is
			// rethrown as ControlledActivityException.
			Payment pay = payDao.findById(Long.valueOf(masterReqid));
			String dbBillingAcctId = pay.getBillingApplicationAccntId();
			if (MiscUtils.isStringNullOrEmpty(multiDataInqBillacctId)) {
				multiDataInqBillacctId = dbBillingAcctId;
			}
			
			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			// Only the billing account id sent to the wrapper can come from the process variable.
			// The BTN breakdown below always uses the database value.
			reqt.setBillingAcctId(multiDataInqBillacctId);
			
			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("ACCTINQ");
			
			request.setApplicationParam(p);
						
			// Fixed positions split the id. For example, "1234567890ABC" gives NPA "123", NXX
			// "456", line number "7890" and customer code "ABC". "1234567890ABCX1" also gives
			// billing suffix "X1".
			LECBTNType t = LECBTNType.Factory.newInstance();
			TNType t1 = TNType.Factory.newInstance();
			
			// An empty database id skips the LECBTN element. An id shorter than 13 characters
			// makes substring throw, which is reported as an invalid billing account id.
			if(!MiscUtils.isStringNullOrEmpty(dbBillingAcctId)) {
				try {
					t1.setNPA(dbBillingAcctId.substring(0, 3));
					t1.setNXX(dbBillingAcctId.substring(3, 6));
					t1.setLineNumber(dbBillingAcctId.substring(6, 10));
					t.setBTN(t1);
					t.setCustomerCode(dbBillingAcctId.substring(10, 13));
					
					if (dbBillingAcctId.length() > 13)
					{
						String billingSuffix = dbBillingAcctId.substring(13);
						t.setBillingSuffix(billingSuffix);
					}
					request.setLECBTN(t);
				}
				catch (Exception e) {
					throw new ControlledActivityException ("Invalid billing application account id :" + dbBillingAcctId , e);
				}
			}
			// Today's date is written as yyyy-MM-dd, for example "2024-03-05".
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			
			reqt.setCRISInqRequest(request);
		}
		catch (Exception e) {
			logger.error (e.getMessage());
			// Both the invalid-id exception and wrapped errors leave this method as
			// ControlledActivityException.
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException)e;
			} else {
				throw new ControlledActivityException (e.getMessage(), e);
			}
			
		}
		
		logger.info (EPWFLogFormatter.formatEndMethod());
		
	}

	/**
	 * Uses the same alarm code that handleAdapterSuccess sends on errors.
	 */
	@Override
  	protected void sendAlarm() {
		AlarmLogger.sendMessage("5075");
  	}
  
	/**
	 * Logs the cause at fatal level and sends the alarm. It always throws, carrying the adapter's
	 * errorCode so the activity fails.
	 */
	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// Log the error
		String message = "Call Xcash Account inquiry failed";
		logger.fatal (message, errorCause);

		// Send alarm
		sendAlarm();
		
		logger.info(EPWFLogFormatter.formatEndMethod());
		
		throw new ControlledActivityException (errorCode, message, errorCause);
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
  	
  	

}
