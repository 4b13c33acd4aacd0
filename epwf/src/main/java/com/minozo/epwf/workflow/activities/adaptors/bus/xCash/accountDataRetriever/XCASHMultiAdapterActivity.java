/*
 * Builds an account inquiry request from workflow process variables, sends it over the bus through
 * the adapter base class, and writes the reply or an empty placeholder back into process
 * variables. getRequestData has buildRequest fill an XML bean from the billing account id, then
 * serializes it, swaps the bim prefix for qb, prepends an XML declaration and re-stamps the
 * process date. On a SUCCESS status, handleAdapterSuccess saves the billing account id of the
 * first detail entry for later steps. handleAdapterFailure, invoke and the parse-error paths all
 * fall back on createErrorResponse, which stores empty response documents and sets the return code
 * to FAIL.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever;

import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHMultiAdapterActivity extends EPWFBusAdapterActivityBase {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XCASHMultiAdapterActivity.class);
	AccountDataRetrieverWrapper adrWrapper = null;

	public XCASHMultiAdapterActivity() throws ControlledActivityException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getRequestData()
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		XcashMultipleInquiryRequestWrapper multiInqReqWrapper = new XcashMultipleInquiryRequestWrapper();

		// The options object comes from the wrapper, so the xmlText call below uses these
		// settings; setUseDefaultNamespace makes the serializer write the main namespace as the
		// default one rather than under a prefix.
		XmlOptions options = multiInqReqWrapper.getXmlOptions();
		HashMap<String,String> namespaceMap = new HashMap<String,String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

		// buildRequest must run before serialization, or the bean would be written without the
		// account and date content; it throws ControlledActivityException when the account id is
		// missing or too short.
		buildRequest(multiInqReqWrapper);

		String multiInqReq = multiInqReqWrapper.getXmlBean().xmlText(options);

		// replacing namespace prefix bim with qb in xcash request
		multiInqReq = multiInqReq.replaceAll("bim:", "qb:");
		// xmlText does not emit a declaration, so it is added by hand after serialization and
		// prefix renaming.
		multiInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + multiInqReq;
		
		// Overwrites the date text that buildRequest placed in the ProcessDate element with
		// today's date.
		multiInqReq = replaceProcessDate(multiInqReq);
		
		super.loggerInfoRequest("Multi Inq Req: \n" + multiInqReq);
		setParameterValue("CRISAccountLookUpProcess_XcashMultInqRequestData", multiInqReq);
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return multiInqReq;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#handleAdapterSuccess(java.lang.Object)
	 */
	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// The response is cast to String, so a non-String object throws ClassCastException,
			// which lands in the generic catch below; null and empty strings take the placeholder
			// path instead.
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);
				String responseInStringFormat = (String) response;
				// A reply containing the request's element name is treated as the request echoed
				// back rather than a real answer, so only the placeholder is stored.
				if (responseInStringFormat.contains("MultipleInqRequest"))
				{
					logger.debug("Recieved MultipleInqRequest XML as Response");
					
					createErrorResponse();
				}
				else {
					XcashMultipleInquiryResponseWrapper resp = new XcashMultipleInquiryResponseWrapper((String) response);
					loggerInfoResponse(resp.getXml());
					// The parsed document is stored before the status check, so it is present
					// whether the status is SUCCESS or not.
					setParameterValueAsDocument("CRISAccountLookUpProcess_XcashMultInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXmlBean());

					// The status comparison ignores case, so "Success" or "success" is accepted as
					// well.
					if (resp != null
							&& resp.getResponseStatus() != null
							&& resp.getResponseStatus().getReturnStatus() != null
							&& resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {
						logger.info("Response :" + resp.getXml());
						if (resp.getResponseData().getDetailsList() != null
								&& resp.getResponseData().getDetailsList().size() > 0) {
							// Only the first detail entry is read, and each nested getter is
							// assumed to return an element; if one is absent, the exception goes
							// to the generic catch, which raises the alarm.
							String billingAcctId = resp.getResponseData()
									.getDetailsList().get(0).getCRISTelephoneNumber()
									.getCRISCustNumber().getBillingAcctId();
							if (billingAcctId != null) {
								logger.debug("BillingAcctIds from XCASH Multi Data Interface: "
										+ billingAcctId);
								setParameterValue("CRISAccountLookUpProcess_XCASH_BillingAcctId",
										billingAcctId);
							}

						}
					} else {
						logger.info("Failure Response from XCASH");
						// Unlike the paths that call createErrorResponse, a non-SUCCESS status
						// only sets the return code and stores no placeholder documents; the
						// parsed response stays saved from above.
						setReturnCode("Fail");
					}
				}
			} else {
				logger.debug("Null response from XCASH");
				createErrorResponse();
			}
		} catch (XmlException exp) {
			logger.error("XmlException occured in XCASHMultipleInquiryAdapterActivity :: ", exp);
			createErrorResponse();
		} catch (Exception e) {
			AlarmLogger.sendMessage("5073");
			logger.error("Exception caught in XCASHMultipleInquiryAdapterActivity :: ", e);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Takes the translated id when it is non-empty, else BTN_CC, and cuts it at fixed positions:
	 * for "3035551234123AB", NPA is "303", NXX "555", line "1234" and customer code "123", and the
	 * remaining "AB" becomes the billing suffix. An id of exactly 13 characters gets no suffix; a
	 * shorter or null id throws, and the catch wraps that in ControlledActivityException.
	 */
	private void buildRequest(XcashMultipleInquiryRequestWrapper reqt) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			String billingAcctIdForXcash = null;
			if(super.getParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash")!=null)
			{
				billingAcctIdForXcash = (String) super.getParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash");
			}
			String  billingAcctId = (String)super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");

			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("MULTINQ");
			request.setApplicationParam(p);

			LECBTNType t = LECBTNType.Factory.newInstance();
			TNType t1 = TNType.Factory.newInstance();

			String billacctId=null;		
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				billacctId=billingAcctIdForXcash;
				
			}else{
				billacctId=billingAcctId;
			}
			logger.info("BillingacctId :"+billacctId);

			String npa = billacctId.substring(0 ,3);
			String nxx = billacctId.substring(3, 6);
			String line = billacctId.substring(6, 10);
			String custcode = billacctId.substring(10, 13);
			if(billacctId.length() >13){
				String billingSuffix = billacctId.substring(13);
				t.setBillingSuffix(billingSuffix);
			}
			t1.setNPA(npa);
			t1.setNXX(nxx);
			t1.setLineNumber(line);
			t.setBTN(t1);
			t.setCustomerCode(custcode);
			request.setLECBTN(t);
			// This date is replaced again on the serialized text by replaceProcessDate.
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			reqt.setCRISInqRequest(request);
		} catch (Exception e) {
			logger.error(e.getMessage());
			// A ControlledActivityException is rethrown unchanged; any other exception is wrapped
			// with its message and cause.
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException) e;
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		String message = "Xcash Multi data inquiry call failed";
		logger.fatal(message, errorCause);
		sendAlarm();
		createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Builds an empty multiple account inquiry response and an empty payment id info response,
	 * stores their XML in the two process variables below, and returns the first wrapper for
	 * callers that need its text.
	 */
	private XcashMultipleInquiryResponseWrapper createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());		
		MultipleAcctInqResponseDocument multDoc = MultipleAcctInqResponseDocument.Factory.newInstance();
		multDoc.addNewMultipleAcctInqResponse();
		XcashMultipleInquiryResponseWrapper resp = new XcashMultipleInquiryResponseWrapper(multDoc);
		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);
		try {
			setParameterValueAsDocument("CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml());
			setParameterValue("CRISAccountLookUpProcess_AcctMgmntResponseData", acctResp.getXml());
		} catch (Exception e) {
			logger.error("Error occured while setting the values"+ " to Process Variable ADRProcess_Customer_Account_Data in XCASHMultiInquiryAdapterActivity:" + e.getMessage());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		// Set after the storing attempt, so the return code is FAIL even when storing failed.
		super.setReturnCode("FAIL");
		return resp;
	}

	@Override
	public String getAccount() {
		return "INVOC63";
	}

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {
		try {
			return super.invoke(conn, requestData);
		} catch (ConnectionException ce) {
			logger.debug("Handling Bus timeout Exception");
			XcashMultipleInquiryResponseWrapper resp = createErrorResponse();
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
			sendAlarm();
			return resp.getXml();
		}
	}
	@Override
	protected void sendAlarm() {
		// Alarm used by both handleAdapterFailure and the connection-error path of invoke.
		AlarmLogger.sendMessage("5074");
	}
	/**
	 * Takes the text between the first ProcessDate start tag and the first end tag, the start
	 * offset being the tag index plus its 13 characters, and replaces that text with today's date
	 * in yyyy-MM-dd. String.replace substitutes every occurrence of that text in the request, not
	 * only the one inside the element. Requests without the start tag are returned unchanged.
	 */
	private  String replaceProcessDate(String multiInqReq)
	{
		String startprocessDateElement = "<ProcessDate>";
		String endprocessDateElement="</ProcessDate>";
		if(multiInqReq.contains(startprocessDateElement))
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar.getInstance();
			String currDate =   df.format(new Date());
			System.out.println("startprocessDateElement========="+startprocessDateElement.length()+1+"");
			System.out.println("startprocessDateElement========="+endprocessDateElement.length()+1+"");
			String calendarDate = multiInqReq.substring(multiInqReq.indexOf(startprocessDateElement)+startprocessDateElement.length(), multiInqReq.indexOf(endprocessDateElement));
			multiInqReq = multiInqReq.replace(calendarDate, currDate);
			System.out.println("calendarDate========="+calendarDate);
			System.out.println(currDate);
			System.out.println(multiInqReq);
		}
		return multiInqReq;
	}
		
}
