/*
 * Builds the XCASH multiple account inquiry request and records the reply, including a billing
 * account ID taken from it. getRequestData prepares serialization options and calls buildRequest
 * to split the chosen billing account ID into telephone-number parts, then serializes, stores and
 * returns the XML string. handleAdapterSuccess stores the parsed reply. On a SUCCESS status it
 * also saves the first detail's billing account ID in the variable the cash inquiry activity
 * checks first. Empty replies, replies containing MultipleInqRequest, XML parse errors, failed
 * calls and a ConnectionException caught in invoke all end in createErrorResponse, which writes
 * empty response documents.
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
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHMultipleInquiryAdapterActivity extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;

	public XCASHMultipleInquiryAdapterActivity() throws ControlledActivityException {
		super();
	}

	private static Log logger = LogFactory.getLog(XCASHMultipleInquiryAdapterActivity.class);

	/**
	 * Builds the request from the account lookup document and returns the serialized XML, storing
	 * the same string in a process variable. buildRequest failures propagate as
	 * ControlledActivityException.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		XcashMultipleInquiryRequestWrapper multiInqReqWrapper = new XcashMultipleInquiryRequestWrapper();

		DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
		AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);
		// The options are set before buildRequest, but they only take effect at the xmlText call,
		// so this order does not change the request.
		XmlOptions options = multiInqReqWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		this.buildRequest(multiInqReqWrapper, accReqt);

		String multiInqReq = multiInqReqWrapper.getXmlBean().xmlText(options);
		// "bim:" has no regex metacharacters, so every literal occurrence, including any in text
		// values, becomes "qb:".
		multiInqReq = multiInqReq.replaceAll("bim:", "qb:");
		// The declaration is prepended by hand so the sent string starts with a UTF-8 XML header.
		multiInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + multiInqReq;
		super.loggerInfoRequest("Multi Inq Req: " + "\n" + multiInqReq);
		setParameterValue("EPWFAccountLookupProcesss_XcashMultInqRequestData", multiInqReq);
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return multiInqReq;

	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// A non-String response fails this cast and reaches the generic catch, which only logs
			// and raises alarm 5073. No empty documents are written on that path.
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);

				String responseInStringFormat = (String) response;

				// A reply containing the text MultipleInqRequest is treated, as the log line says,
				// as a request received in place of a response. It is replaced by empty documents
				// without parsing.
				if (responseInStringFormat.contains("MultipleInqRequest")) {

					logger.debug("Recieved MultipleInqRequest XML as Response");
					this.createErrorResponse();
				} else {
					DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
					AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
					new AccountLookUpRequestWrapper(acctLookupDoc);

					XcashMultipleInquiryResponseWrapper resp = new XcashMultipleInquiryResponseWrapper((String) response);
					this.loggerInfoResponse(resp.getXml());
					// The reply is stored before its status is read. If a later step throws, the
					// variable already holds the parsed reply, and the generic catch only logs and
					// raises alarm 5073.
					this.setParameterValueAsDocument("EPWFAccountLookupProcesss_XcashMultInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml());
					// To get BillingAcctId from response of Xcash
					if (resp != null && resp.getResponseStatus().getReturnStatus() != null && resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {

						logger.info("Response :" + resp.getXml());
						if (resp.getResponseData().getDetailsList() != null && resp.getResponseData().getDetailsList().size() > 0) {
							// Only the first detail entry is read; with three details, only the
							// first one's ID is stored. If its telephone number or customer number
							// element is missing, the call chain throws into the generic catch.
							String billingAcctId = resp.getResponseData().getDetailsList().get(0).getCRISTelephoneNumber().getCRISCustNumber().getBillingAcctId();
							if (billingAcctId != null) {
								logger.debug("BillingAcctId from XCASH Multi Data Interface: " + billingAcctId);
								// The cash inquiry's buildRequest reads this same variable and
								// prefers it over the translated and lookup request IDs.
								this.setParameterValue("EPWFAccountLookupProcesss_BillingAcctId", billingAcctId);
							}
						}
					}

				}
			} else {
				logger.debug("Null response from XCASH");
				this.createErrorResponse();
			}
		} catch (XmlException exp) {
			logger.error("XmlException occured in XCASHMultipleInquiryAdapterActivity :: ", exp);
			this.createErrorResponse();
		} catch (Exception e) {
			AlarmLogger.sendMessage("5073");
			logger.error("Exception caught in XCASHMultipleInquiryAdapterActivity :: ", e);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Fills the CRIS inquiry with the MULTINQ function and the account split into BTN parts and an
	 * optional suffix. No separate billing account ID is set on the wrapper. Any exception is
	 * logged and rethrown as ControlledActivityException.
	 */
	private void buildRequest(XcashMultipleInquiryRequestWrapper reqt, AccountLookUpRequestWrapper accReqt) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {

			String billingAcctIdForXcash = (String) super.getParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash");

			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();

			ApplicationParamDocument.ApplicationParam applicationParam = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			applicationParam.setApplicationName("EPWF");
			applicationParam.setFunctionality("MULTINQ");
			request.setApplicationParam(applicationParam);
			com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType lecBtn = com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType.Factory.newInstance();
			com.minozo.xcashcashsvcs.bim.xmlSchema.TNType tn = com.minozo.xcashcashsvcs.bim.xmlSchema.TNType.Factory.newInstance();
			String billacctId = null;
			// The translated ID is used when non-empty; otherwise the ID comes from the lookup
			// request. A null from both makes the substring calls throw.
			if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {
				billacctId = billingAcctIdForXcash;

			} else {
				billacctId = accReqt.getBillingAccntId();
			}

			logger.debug("BillingacctId :" + billacctId);
			// Billaccid can come as 15 digit as well; it should not
			// split beyond 13th digit.
			String npa = billacctId.substring(0, 3);
			String nxx = billacctId.substring(3, 6);
			String line = billacctId.substring(6, 10);
			String custcode = billacctId.substring(10, 13);

			// If length is greater than 13, then Billing Suffix is set in
			// Billing Object of request form bim.xsd
			if (billacctId.length() > 13) {
				// Example: 123456789012345 yields suffix 45. At exactly 13 characters no suffix is
				// set.
				String billingSuffix = billacctId.substring(13);
				lecBtn.setBillingSuffix(billingSuffix);		
			}

			tn.setNPA(npa);
			tn.setNXX(nxx);
			tn.setLineNumber(line);

			lecBtn.setBTN(tn);
			lecBtn.setCustomerCode(custcode);
			request.setLECBTN(lecBtn);

			// The process date is the current date at build time, formatted yyyy-MM-dd.
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			reqt.setCRISInqRequest(request);

		} catch (Exception e) {
			logger.error(e.getMessage());
			// A ControlledActivityException is rethrown unchanged to avoid double wrapping.
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException) e;
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Runs on a failed bus call. It logs at fatal level, raises alarm 5074 and writes the empty
	 * documents without rethrowing.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		String message = "Xcash Multi data inquiry call failed";

		logger.fatal(message, errorCause);
		this.sendAlarm();
		this.createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Builds an empty MultipleAcctInqResponse and an empty PaymentIdInfoResponse and stores their
	 * XML in the multiple inquiry and account management variables. Errors while storing are only
	 * logged, so the wrapper is still returned.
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
			this.setParameterValueAsDocument("EPWFAccountLookupProcesss_XcashMultInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml());
			this.setParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData", acctResp.getXml());
		} catch (Exception e) {
			logger.error("Error occured while setting the values to Process Variable in XCASHMultipleInquiryAdapterActivity:" + e.getMessage());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return resp;
	}

	/**
	 * Returns the same fixed value whatever the request.
	 */
	public String getAccount() {
		return "INVOC63";
	}

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {
		try {
			return super.invoke(conn, requestData);
		} catch (ConnectionException ce) {
			logger.debug("Handling Bus timeout Exception");
			XcashMultipleInquiryResponseWrapper resp = this.createErrorResponse();

			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super.getProcessInstanceId().toString(),
					super.getMasterRequestId()), ce);
			this.sendAlarm();
			return resp.getXml();
		}
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5074");
	}
}
