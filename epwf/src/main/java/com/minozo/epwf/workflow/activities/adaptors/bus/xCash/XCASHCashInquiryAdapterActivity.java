/*
 * Builds the XCASH cash inquiry request sent over the bus and stores the reply in process
 * variables. getRequestData reads the account lookup request document, and buildRequest fills a
 * CRIS inquiry whose billing account ID is cut into telephone-number parts. The result is
 * serialized to an XML string that is both stored and returned. handleAdapterSuccess stores a
 * parsed reply. Empty, unusable or unparsable replies, failed calls and a ConnectionException
 * caught in invoke all end in createErrorResponse, which writes empty response documents to the
 * same variables. A billing account ID already stored by the multiple inquiry activity takes
 * precedence when the wrapper's account ID is set.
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
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XCASHCashInquiryAdapterActivity extends EPWFBusAdapterActivityBase {


	private static final long serialVersionUID = 1L;

	public XCASHCashInquiryAdapterActivity() throws ControlledActivityException {
		super();
	}

	private static Log logger = LogFactory.getLog(XCASHCashInquiryAdapterActivity.class);

	/**
	 * Assembles the request, applies serialization options and returns the XML string. The same
	 * string is stored in a process variable so later steps can see what was sent. Failures from
	 * buildRequest propagate as ControlledActivityException, so nothing is sent.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		XcashCashInquiryRequestWrapper cashInqReqWrapper = new XcashCashInquiryRequestWrapper();

		DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
		AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);

		this.buildRequest(cashInqReqWrapper, accReqt);
		// The namespace options are set after buildRequest, but they only take effect at the
		// xmlText call below. setUseDefaultNamespace lets that namespace be written as the default
		// rather than with a prefix.
		XmlOptions options = cashInqReqWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

		String cashInqReq = cashInqReqWrapper.getXmlBean().xmlText(options);
		// replaceAll takes a regular expression, but "bim:" has no special characters. Every
		// literal occurrence, including any inside text values, becomes the "qb:" prefix.
		cashInqReq = cashInqReq.replaceAll("bim:", "qb:");
		// The declaration is prepended by hand so the sent string starts with a UTF-8 XML header.
		cashInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + cashInqReq;

		super.loggerInfoRequest("Cash Inquiry Request : " + "\n" + cashInqReq);
		setParameterValue("EPWFAccountLookupProcess_XcashCashInqRequestData", cashInqReq);
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return cashInqReq;
	}

	/**
	 * Every failure path writes the empty response documents.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// A non-String response fails the cast here and lands in the generic catch, which
			// raises alarm 5072 before writing empty documents. A null or empty string goes
			// straight to the else branch.
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);

				String responseInStringFormat = (String) response;

				// A reply containing the text CashDataInqRequest is treated, as the log line says,
				// as a request received in place of a response. It is replaced by empty response
				// documents instead of being parsed.
				if (responseInStringFormat.contains("CashDataInqRequest")) {

					logger.debug("Recieved CashDataInqRequest XML as Response");
					this.createErrorResponse();
				} else {

					// An XmlException thrown while building or storing this wrapper is caught
					// below, and empty documents are written instead.
					XcashCashInquiryResponseWrapper resp = new XcashCashInquiryResponseWrapper((String) response);
					this.loggerInfoResponse(resp.getXml());

					// The parsed bean is stored here, whereas createErrorResponse stores the
					// getXml text in this same variable.
					this.setParameterValueAsDocument("EPWFAccountLookupProcess_XcashCashInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXmlBean());
				}
			} else {
				logger.debug("Null response from XCASH");
				this.createErrorResponse();
			}
		} catch (XmlException exp) {
			logger.error("XmlException occured in XCASHCashInquiryAdapterActivity :: " + exp.getMessage());
			this.createErrorResponse();
		} catch (Exception e) {
			AlarmLogger.sendMessage("5072");
			logger.error(e.getMessage());
			this.createErrorResponse();
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Fills the wrapper's billing account ID and the CRIS inquiry. Any exception, such as a null
	 * or short account ID, is logged and rethrown as ControlledActivityException.
	 */
	private void buildRequest(XcashCashInquiryRequestWrapper reqt, AccountLookUpRequestWrapper accReqt) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {

			String billingAcctIdForXcash = (String) super.getParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash");

			CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();

			// Precedence for the wrapper's billing account ID is a value already stored under this
			// variable, then the translated ID, then the lookup request's ID. The first two are
			// checked only for null, so an empty string still wins.
			String billingAcctId_procVariable = (String) super.getParameterValue("EPWFAccountLookupProcesss_BillingAcctId");
			if (billingAcctId_procVariable != null) {
				reqt.setBillingAcctId(billingAcctId_procVariable);
			} else if (billingAcctIdForXcash != null) {
				reqt.setBillingAcctId(billingAcctIdForXcash);
			} else {
				reqt.setBillingAcctId(accReqt.getBillingAccntId());
			}

			ApplicationParamDocument.ApplicationParam applicationParam = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			applicationParam.setApplicationName("EPWF");
			applicationParam.setFunctionality("CASHINQ");
			request.setApplicationParam(applicationParam);

			com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType lecBtn = com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType.Factory.newInstance();
			com.minozo.xcashcashsvcs.bim.xmlSchema.TNType tn = com.minozo.xcashcashsvcs.bim.xmlSchema.TNType.Factory.newInstance();
			String billacctId = null;
			// The BTN split makes its own choice: the translated ID if non-empty, otherwise the
			// lookup request's ID. It does not consult the stored BillingAcctId variable, so it
			// can differ from the wrapper's account ID.
			if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {
				billacctId = billingAcctIdForXcash;

			} else {
				billacctId = accReqt.getBillingAccntId();
			}
			// Billaccid can come as 15 digit as well; it should not
			// split beyond 13th digit.
			String npa = billacctId.substring(0, 3);
			String nxx = billacctId.substring(3, 6);
			String line = billacctId.substring(6, 10);
			String custcode = billacctId.substring(10, 13);

			// If length is greater than 13, then Billing Suffix is set in
			// Billing Object of request form bim.xsd
			if (billacctId.length() > 13) {
				// Example: the 15-character ID 123456789012345 yields suffix 45. At exactly 13
				// characters no suffix is set.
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
			// A ControlledActivityException is rethrown as is, so it is not wrapped twice.
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException) e;
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Runs on a failed bus call. It logs at fatal level, raises alarm 5072 and writes the empty
	 * documents without rethrowing.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		String message = "Call Xcash CASH inquiry failed";

		logger.fatal(message, errorCause);
		this.sendAlarm();
		this.createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());

	}

	/**
	 * Builds an empty CashDataInqResponse and an empty PaymentIdInfoResponse and stores their XML
	 * in the cash inquiry and account management variables. Errors while storing are only logged,
	 * so the wrapper is still returned.
	 */
	public XcashCashInquiryResponseWrapper createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		CashDataInqResponseDocument multDoc = CashDataInqResponseDocument.Factory.newInstance();
		multDoc.addNewCashDataInqResponse();

		XcashCashInquiryResponseWrapper resp = new XcashCashInquiryResponseWrapper(multDoc);

		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();

		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);

		try {
			this.setParameterValueAsDocument("EPWFAccountLookupProcess_XcashCashInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXml());
			this.setParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData", acctResp.getXml());
		} catch (Exception e) {
			logger.error("Error occured while setting the values to Process Variable in XCASHCashInquiryAdapterActivity:" + e.getMessage());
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
			XcashCashInquiryResponseWrapper resp = this.createErrorResponse();

			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super.getProcessInstanceId()
					.toString(), super.getMasterRequestId()), ce);
			this.sendAlarm();
			return resp.getXml();
		}
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5072");

	}

}
