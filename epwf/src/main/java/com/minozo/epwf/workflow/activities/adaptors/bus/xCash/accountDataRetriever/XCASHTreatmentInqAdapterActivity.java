/*
 * Builds a treatment data inquiry request asking for a single attribute for one billing account,
 * sends it over the bus through the adapter base class, and stores the reply text or an empty
 * placeholder in process variables. getRequestData has buildRequest fill the XML bean, then
 * serializes it in the same way as the multiple inquiry activity: default namespace, bim prefix
 * renamed to qb, a declaration added, the process date re-stamped. The billing account id sent in
 * the request body prefers the value the multiple inquiry activity stored on success. Every
 * failure path, including parse errors and adapter failures, stores the same empty placeholder
 * documents.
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
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHTreatmentInqAdapterActivity extends EPWFBusAdapterActivityBase {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XCASHTreatmentInqAdapterActivity.class);
	AccountDataRetrieverWrapper adrWrapper = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getRequestData()
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		XcashTreatmentDataInqRequestWrapper treatmentReqWrapper = new XcashTreatmentDataInqRequestWrapper();

		// The options come from the wrapper, so the xmlText call below serializes with the main
		// namespace as the default one instead of a prefix.
		XmlOptions options = treatmentReqWrapper.getXmlOptions();
		HashMap<String,String> namespaceMap = new HashMap<String,String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		buildRequest(treatmentReqWrapper);
		String treatmentInqInqReq = treatmentReqWrapper.getXmlBean().xmlText(options);
		// Renames element prefixes from bim: to qb: in the serialized text; the declaration is
		// prepended only after this step.
		treatmentInqInqReq = treatmentInqInqReq.replaceAll("bim:", "qb:");
		treatmentInqInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + treatmentInqInqReq;
		treatmentInqInqReq=replaceProcessDate(treatmentInqInqReq);
		super.loggerInfoRequest("Treatment Data Inq Req: \n" + treatmentInqInqReq);
		setParameterValue("CRISAccountLookUpProcess_XcashTreatmentDataInqRequestData", treatmentInqInqReq);
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return treatmentInqInqReq;
	}

	/**
	 * Uses two separate id choices: the LECBTN block comes from the translated id if non-empty,
	 * else BTN_CC, cut at fixed positions (for "3035551234123AB": NPA "303", NXX "555", line
	 * "1234", customer code "123", suffix "AB"). The billing account id element follows its own
	 * order, given below. An id shorter than 13 characters or null throws, and the catch wraps
	 * that in ControlledActivityException.
	 */
	private void buildRequest(XcashTreatmentDataInqRequestWrapper treatmentReqWrapper)  throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// The variable the multiple inquiry activity sets from the first detail entry of a
			// successful reply; it may be null if that step stored nothing.
			String billingAcctIdFromMultiInq =(String)super.getParameterValue("CRISAccountLookUpProcess_XCASH_BillingAcctId");
			String billingAcctIdForXcash = (String) super.getParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash");
			String  adrBillingAcctId = (String)super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");

			CRISInqRequestDocument.CRISInqRequest crisRequest = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			ApplicationParamDocument.ApplicationParam p =  ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("TRMTINQ");
			crisRequest.setApplicationParam(p);
			LECBTNType lecbTnType = LECBTNType.Factory.newInstance();
			TNType tnType = TNType.Factory.newInstance();

			String billAcctId = null;
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				billAcctId=billingAcctIdForXcash;

			}else{
				billAcctId=adrBillingAcctId;
			}
			logger.debug("BillingacctId :"+billAcctId);
			tnType.setNPA(billAcctId.substring(0 ,3));
			tnType.setNXX(billAcctId.substring(3, 6));
			tnType.setLineNumber(billAcctId.substring(6, 10));
			lecbTnType.setBTN(tnType);
			lecbTnType.setCustomerCode(billAcctId.substring(10, 13));
			if(billAcctId.length() >13){
				String billingSuffix = billAcctId.substring(13);
				lecbTnType.setBillingSuffix(billingSuffix);
			}
			crisRequest.setLECBTN(lecbTnType);	

			// Replaced again on the serialized text by replaceProcessDate.
			crisRequest.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));		
			treatmentReqWrapper.setCRISInqRequest(crisRequest);

			// Priority order: the id from the multiple inquiry, then the translated id, then
			// BTN_CC, with empty strings skipped at each step.
			if(!MiscUtils.isStringNullOrEmpty(billingAcctIdFromMultiInq)){
				treatmentReqWrapper.setBillingAcctId(billingAcctIdFromMultiInq);	
			}else if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
				treatmentReqWrapper.setBillingAcctId(billingAcctIdForXcash);
			}else{
				treatmentReqWrapper.setBillingAcctId(adrBillingAcctId);
			}

			// Set to 1, matching the single attribute entry added to the list below.
			treatmentReqWrapper.setElementQty(1);

			TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData attributeData = TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData.Factory.newInstance();
			String elemName ="E03023";
			String fieldName ="CUST_CRDT_CLSS_CD";

			attributeData.setElemName(elemName);
			attributeData.setFieldName(fieldName);

			List<TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData> attributeDatalist = new ArrayList<TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData>();
			attributeDatalist.add(attributeData);
			treatmentReqWrapper.setAttributeDataList(attributeDatalist);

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
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {
		try {
			return super.invoke(conn, requestData);
		} catch (Exception ce) {
			logger.error("Bus Response time out");
			throw new AdapterException(ce.getMessage());
		}
	}

	@Override
	protected void handleAdapterSuccess(Object response)throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// A non-String response throws ClassCastException, handled by the generic catch; null
			// or empty responses store the placeholder.
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);
				String responseInStringFormat = (String) response;
				// A reply containing the request's element name is taken as the request echoed
				// back, so the placeholder is stored instead of the reply.
				if (responseInStringFormat.contains("TreatmentDataInqRequest"))
				{
					logger.debug("Recieved TreatmentDataInqRequest XML as Response");
					
					createErrorResponse();
				}
				else {
					XcashTreatmentDataInqResponseWrapper treatmentRes = new XcashTreatmentDataInqResponseWrapper((String) response);
					loggerInfoResponse(treatmentRes.getXml());
					// The reply is stored as XML text without any status check, so it is saved as
					// is even if its status is not a success.
					setParameterValueAsDocument("CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData", "org.apache.xmlbeans.XmlObject", treatmentRes.getXml());
					
				}
			} else {
				logger.debug("Null response from XCASH");
				createErrorResponse();
			}
		} catch (XmlException exp) {
			logger.error("XmlException occured in XCASHTreatmentDataInquiryAdapterActivity :: ", exp);
			createErrorResponse();
		} catch (Exception e) {
			AlarmLogger.sendMessage("5077");
			logger.error("Exception caught in XCASHTreatmentDataInquiryAdapterActivity :: ", e);
			createErrorResponse();
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());

	}
	/**
	 * Stores an empty treatment data response and an empty payment id info response; unlike the
	 * multiple inquiry activity, it leaves the return code unchanged.
	 */
	private XcashTreatmentDataInqResponseWrapper createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		TreatmentDataInqResponseDocument treatmentDataDoc = TreatmentDataInqResponseDocument.Factory.newInstance();
		treatmentDataDoc.addNewTreatmentDataInqResponse();
		XcashTreatmentDataInqResponseWrapper treatmentRes = new XcashTreatmentDataInqResponseWrapper(treatmentDataDoc);
		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);
		try {
			setParameterValueAsDocument("CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData", "org.apache.xmlbeans.XmlObject", treatmentRes.getXml());
			setParameterValue("CRISAccountLookUpProcess_AcctMgmntResponseData", acctResp.getXml());
		} catch (Exception e) {
			logger.error("Error occured while setting the values"+ " to Process Variable in XCASHTreatmentDataInquiryAdapterActivity:" + e.getMessage());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return treatmentRes;
	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		String message = "XCASHTreatmentDataInquiryAdapterActivity Failed.";
		logger.fatal(message, errorCause);
		sendAlarm();
		createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	/**
	 * Replaces the text between the first ProcessDate start and end tags with today's date in
	 * yyyy-MM-dd; String.replace changes every occurrence of that text in the request. Requests
	 * without the start tag come back unchanged.
	 */
	private  String replaceProcessDate(String InqReq)
	{
		String startprocessDateElement = "<ProcessDate>";
		String endprocessDateElement="</ProcessDate>";
		if(InqReq.contains(startprocessDateElement))
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar.getInstance();
			String currDate =   df.format(new Date());
			String calendarDate = InqReq.substring(InqReq.indexOf(startprocessDateElement)+startprocessDateElement.length(), InqReq.indexOf(endprocessDateElement));
			InqReq = InqReq.replace(calendarDate, currDate);
		}
		return InqReq;
	}
	@Override
	protected void sendAlarm() {
		// The same alarm code that handleAdapterSuccess raises on unexpected errors.
		AlarmLogger.sendMessage("5077");
	}
}
