/*
 * Builds a treatment-data inquiry request for one billing account and stores the reply in process
 * variables of the account lookup process. getRequestData loads the account lookup request
 * document from a process variable, sets namespace output options, has buildRequest fill the
 * wrapper, serializes it with the prefix rewrite and an XML declaration, and also saves that text
 * in a process variable. invoke turns any exception from the base call into an AdapterException.
 * handleAdapterSuccess stores the parsed reply. An echoed request, an empty reply, a parse error,
 * any other failure, and handleAdapterFailure all lead to createErrorResponse, which stores empty
 * response documents in place of the real ones.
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
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This adaptor activity invokes xCASH Adapter for Inquiring Treatment Data
 *
 */
public class XCASHTreatmentDataInquiryAdapterActivity extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Static Log property for this class
	 */
	private static Log logger = LogFactory.getLog(XCASHTreatmentDataInquiryAdapterActivity.class);

	@Override
	protected Object getRequestData() throws ControlledActivityException {

		logger.debug(EPWFLogFormatter.formatStartMethod());

		XcashTreatmentDataInqRequestWrapper treatmentReqWrapper = new XcashTreatmentDataInqRequestWrapper();

		// get the account look upreqest doc
		DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);

		// The wrapper provides the fallback billing account id that buildRequest uses when no
		// translated id is set.
		AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);

		// build the sow, with a default namespace
		XmlOptions options = treatmentReqWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

		// build sow from accountLookUpReqt

		this.buildRequest(treatmentReqWrapper, accReqt);

		// buildRequest has already filled the wrapper, so xmlText renders the complete request
		// with the options set above.
		String treatmentInqInqReq = treatmentReqWrapper.getXmlBean().xmlText(options);

		// The replacement is textual and also changes "bim:" if it appears inside element values.
		treatmentInqInqReq = treatmentInqInqReq.replaceAll("bim:", "qb:");

		treatmentInqInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + treatmentInqInqReq;

		super.loggerInfoRequest("Treatment Data Inq Req: \n" + treatmentInqInqReq);

		// The exact request text is kept in a process variable in addition to being returned for
		// sending.
		setParameterValue("EPWFAccountLookupProcess_XcashTreatmentDataInqRequestData", treatmentInqInqReq);

		logger.debug(EPWFLogFormatter.formatEndMethod());

		return treatmentInqInqReq;
	}

	private void buildRequest(XcashTreatmentDataInqRequestWrapper treatmentReqWrapper, AccountLookUpRequestWrapper accReqt)
			throws ControlledActivityException {

		logger.debug(EPWFLogFormatter.formatStartMethod());

			try {
			// This id, read from the variable named EPWFAccountLookupProcesss_BillingAcctId, is
			// used only for the wrapper's billing account field and never for the positional split
			// below.
			String billingAcctId = (String) super.getParameterValue("EPWFAccountLookupProcesss_BillingAcctId");

			CRISInqRequestDocument.CRISInqRequest crisRequest = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();

			ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("TRMTINQ");
			crisRequest.setApplicationParam(p);
			String billingAcctIdForXcash = (String) super
					.getParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash");
			LECBTNType lecbTnType = LECBTNType.Factory.newInstance();
			TNType tnType = TNType.Factory.newInstance();

			String billAcctId = null;

			if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {
				billAcctId = billingAcctIdForXcash;
			} else {
				billAcctId = accReqt.getBillingAccntId();
			}
			logger.debug("BillingacctId :" + billAcctId);
			tnType.setNPA(billAcctId.substring(0, 3));
			tnType.setNXX(billAcctId.substring(3, 6));
			tnType.setLineNumber(billAcctId.substring(6, 10));
			lecbTnType.setBTN(tnType);
			lecbTnType.setCustomerCode(billAcctId.substring(10, 13));
			String billingSuffix;
			if (billAcctId.length() > 13) {
				billingSuffix = billAcctId.substring(13);
				lecbTnType.setBillingSuffix(billingSuffix);
			}

			crisRequest.setLECBTN(lecbTnType);
			// The process date is the current date on this server, formatted yyyy-MM-dd.
			crisRequest.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));

			treatmentReqWrapper.setCRISInqRequest(crisRequest);
				
				
				// The precedence here differs from the split above: the plain id first, then the
				// translated id, then the lookup request's id. When both the plain and translated
				// ids are set, the billing field and the split values can come from different ids.
				if (!MiscUtils.isStringNullOrEmpty(billingAcctId)) {
					treatmentReqWrapper.setBillingAcctId(billingAcctId);
				} else if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)) {
					treatmentReqWrapper.setBillingAcctId(billingAcctIdForXcash);
				} else {
					treatmentReqWrapper.setBillingAcctId(accReqt.getBillingAccntId());
				}
				// The element quantity of 1 matches the single attribute entry added below.
				treatmentReqWrapper.setElementQty(1);

				// The request asks for one element and field pair, with the codes passed exactly
				// as given.
				TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData attributeData = TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData.Factory.newInstance();
				String elemName = "E03023";
				String fieldName = "CUST_CRDT_CLSS_CD";
				attributeData.setElemName(elemName);
				attributeData.setFieldName(fieldName);

				List<TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData> attributeDatalist = new ArrayList<TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData>();
				attributeDatalist.add(attributeData);
				treatmentReqWrapper.setAttributeDataList(attributeDatalist);
			} catch (Exception e) {
				logger.error(e.getMessage());

				if (e instanceof ControlledActivityException) {
					throw ((ControlledActivityException) e);
				} else {
					throw new ControlledActivityException(e.getMessage(), e);
				}

			}

		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Invokes the bus adapter; any failure is rethrown as an AdapterException.
	 */
	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {

		Object response = null;
		try {
			// Every exception from the base call, whatever its kind, is logged with the same
			// time-out message and rethrown as an AdapterException that carries only the original
			// message.
			response = super.invoke(conn, requestData);
		} catch (Exception ce) {
			logger.error("Bus Response time out");
			throw new AdapterException(ce.getMessage());
		}
		return response;
	}

	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException,
			AdapterException {

		logger.debug(EPWFLogFormatter.formatStartMethod());

		try {
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);
				String responseInStringFormat = (String) response;
				// A reply that contains "TreatmentDataInqRequest" is the request echoed back, so
				// the empty error documents are stored instead.
				if (responseInStringFormat.contains("TreatmentDataInqRequest")) {
					logger.debug("Recieved TreatmentDataInqRequest XML as Response");
					this.createErrorResponse();
				} else {
					// A failure while loading the lookup request here falls to the general catch,
					// which sends the alarm and stores the error response.
					DocumentReference docref = (DocumentReference) super
							.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
					AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
					new AccountLookUpRequestWrapper(acctLookupDoc);

					// Parsing can throw XmlException, which leads to the error response without an
					// alarm.
					XcashTreatmentDataInqResponseWrapper treatmentRes = new XcashTreatmentDataInqResponseWrapper(
							(String) response);

					this.loggerInfoResponse(treatmentRes.getXml());
					// The parsed reply XML is stored as a document process variable with the
					// XmlObject type.
					setParameterValueAsDocument("EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData",
							"org.apache.xmlbeans.XmlObject", treatmentRes.getXml());
				}
			} else {
				logger.debug("Null response from XCASH");
				this.createErrorResponse();
			}

		} catch (XmlException exp) {
			logger.error("XmlException occured in XCASHTreatmentDataInquiryAdapterActivity :: ", exp);
			this.createErrorResponse();
		} catch (Exception e) {
			AlarmLogger.sendMessage("5077");
			logger.error("Exception caught in XCASHTreatmentDataInquiryAdapterActivity :: ", e);
			this.createErrorResponse();
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Method Description : creates error response
	 * 
	 * @return the empty treatment data response wrapper
	 */
	private XcashTreatmentDataInqResponseWrapper createErrorResponse() {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		XcashTreatmentDataInqResponseWrapper treatmentRes;

		TreatmentDataInqResponseDocument treatmentDataDoc = TreatmentDataInqResponseDocument.Factory
				.newInstance();

		treatmentDataDoc.addNewTreatmentDataInqResponse();
		treatmentRes = new XcashTreatmentDataInqResponseWrapper(treatmentDataDoc);

		// An empty payment-id response is stored as well, so the account management response
		// variable is also replaced on every error path.
		PaymentIdInfoResponseDocument payResp = PaymentIdInfoResponseDocument.Factory.newInstance();
		payResp.addNewPaymentIdInfoResponse();
		AccountManagementInvariantIdResponseWrapper acctResp = new AccountManagementInvariantIdResponseWrapper(payResp);

		try {
			setParameterValueAsDocument("EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData",
					"org.apache.xmlbeans.XmlObject", treatmentRes.getXml());
			setParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData", acctResp.getXml());

		} catch (Exception e) {
			logger.error("Error occured while setting the values to Process Variable in XCASHTreatmentDataInquiryAdapterActivity:"
					+ e.getMessage());
		}

		logger.debug(EPWFLogFormatter.formatEndMethod());
		return treatmentRes;
	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		String message = "XCASHTreatmentDataInquiryAdapterActivity Failed.";
		logger.fatal(message, errorCause);
		// The alarm is sent before the error documents are stored, and no exception is thrown, so
		// the failure is reported only through the log, the alarm and the empty documents.
		this.sendAlarm();
		this.createErrorResponse();
		logger.debug(EPWFLogFormatter.formatEndMethod());

	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5077");
	}
}
