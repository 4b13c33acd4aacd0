/*
 * Builds an XML multiple-account inquiry request from the payment whose id is the master request
 * id. On a successful reply, it stores the billing account id of the first returned detail in a
 * process variable. getRequestData sets default-namespace output options, has buildRequest fill
 * the wrapper, then renders the bean as text, renames the bim prefix to qb and prepends an XML
 * declaration. handleAdapterSuccess parses the reply string and catches every exception itself,
 * logging it and sending the same alarm message that handleAdapterFailure and sendAlarm send.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.xCash;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * This adaptor activity invokes xCash Adapter for Multiple Inquiry.
 */
public class XCASHMultipleInquiryForTaxAdaptorActivity extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	/**
	 * LOGGER
	 */
	private static Log logger = LogFactory.getLog(XCASHMultipleInquiryForTaxAdaptorActivity.class);

	@Override
	protected Object getRequestData() throws ControlledActivityException {
		
		XcashMultipleInquiryRequestWrapper multiInqReqWrapper = new XcashMultipleInquiryRequestWrapper();
		// build the qsow, with a default namespace
		XmlOptions options = multiInqReqWrapper.getXmlOptions();
		// setUseDefaultNamespace makes xmlText write the first namespace it meets as the default
		// namespace instead of with a prefix; the substitute-namespace map is an XmlBeans load
		// option and only affects parsing done with these options.
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		// buildRequest must run before xmlText because it puts the inquiry on the wrapper; any
		// failure in it surfaces here as a ControlledActivityException.
		buildRequest(multiInqReqWrapper);

		String multiInqReq = multiInqReqWrapper.getXmlBean().xmlText(options);

		// The replacement is purely textual, so every "bim:" in the text becomes "qb:", including
		// any inside element values.
		multiInqReq = multiInqReq.replaceAll("bim:", "qb:");
		
		// xmlText writes no declaration, so one is prepended; this full string is what the adapter
		// sends.
		multiInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + multiInqReq;
		super.loggerInfoRequest("Multiple data Inq Req: \n" + multiInqReq);

		return multiInqReq;
	}

	/**
	 * Method Description : Build the CRIS multiple inquiry request from the payment of the master request
	 * 
	 * @param multiInqReqWrapper
	 * @throws ControlledActivityException
	 */
	public void buildRequest(XcashMultipleInquiryRequestWrapper multiInqReqWrapper)
			throws ControlledActivityException {

		logger.info(EPWFLogFormatter.formatStartMethod());

		try {
			// The trimmed master request id must parse as a long; otherwise Long.valueOf throws
			// NumberFormatException, which the catch below wraps.
			String masterReqid = this.getMasterRequestId().trim();
			PaymentDao payDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			Payment pay = payDao.findById(Long.valueOf(masterReqid));
			CRISInqRequestDocument.CRISInqRequest request=CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();
			ApplicationParamDocument.ApplicationParam p=ApplicationParamDocument.ApplicationParam.Factory.newInstance();
			p.setApplicationName("EPWF");
			p.setFunctionality("MULTINQ");
			request.setApplicationParam(p);
			
			LECBTNType t=LECBTNType.Factory.newInstance();
			TNType t1=TNType.Factory.newInstance();
			String billacctId=pay.getBillingApplicationAccntId();
			String npa=billacctId.substring(0, 3);
			String nxx=billacctId.substring(3, 6);
			String line=billacctId.substring(6, 10);
			String custcode=billacctId.substring(10, 13);
			String billingSuffix;
			if(billacctId.length()>13){
				billingSuffix=billacctId.substring(13);
				t.setBillingSuffix(billingSuffix);
			}
			t1.setNPA(npa);
			t1.setNXX(nxx);
			t1.setLineNumber(line);
			t.setBTN(t1);
			t.setCustomerCode(custcode);
			request.setLECBTN(t);
			// The process date is the current date on this server's clock, formatted yyyy-MM-dd.
			request.setProcessDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			
			multiInqReqWrapper.setCRISInqRequest(request);
				
		} catch (Exception e) {
			logger.error(e.getMessage());
			if (e instanceof ControlledActivityException) {
				throw ((ControlledActivityException) e);
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}

	}

	/**
	 * 
	 * @param response
	 * @throws ControlledActivityException
	 * @throws AdapterException
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {

		logger.debug(EPWFLogFormatter.formatStartMethod());

		try {

			// The response is cast to String; any other type throws ClassCastException, which the
			// catch below logs along with an alarm.
			if (response != null && !((String) response).isEmpty()) {
				super.loggerInfoResponse((String) response);
				String responseInStringFormat = (String) response;
				// A reply that contains "MultipleInqRequest" is the request echoed back and is
				// ignored, so the process variable is left untouched.
				if (responseInStringFormat.contains("MultipleInqRequest")) {
					// the request was echoed back; nothing to process
				} else {
					XcashMultipleInquiryResponseWrapper resp = new XcashMultipleInquiryResponseWrapper((String) response);
					loggerInfoResponse(resp.getXml());

					// Only a return status equal to SUCCESS, ignoring case, is processed; any
					// other status is dropped without logging.
					if (resp != null
							&& resp.getResponseStatus().getReturnStatus() != null
							&& resp.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")) {
							logger.info("Response after parsing"+ resp.getXml());
							if(resp.getResponseData().getDetailsList() != null
									&& resp.getResponseData().getDetailsList().size() > 0){
								// Only the first detail entry is read. A null anywhere in this
								// chain throws NullPointerException, which reaches the
								// alarm-sending catch.
								String billingAcctId  = resp.getResponseData().getDetailsList().get(0).getCRISTelephoneNumber().getCRISCustNumber().getBillingAcctId();
							// Set in ProcessVarible
								if(billingAcctId != null){
									// The variable is written only for a non-null id, so any value
									// it already holds is otherwise kept.
									this.setParameterValue("TaxSubProcess_BillingAccountId", billingAcctId);
								}
							}
					}
				}
			}
			else {
				// For a null or empty reply, an empty response document is built and only logged;
				// no process variable is set.
				XcashMultipleInquiryResponseWrapper resp = null;
				MultipleAcctInqResponseDocument multiAcctRespDoc =  MultipleAcctInqResponseDocument.Factory.newInstance();
				multiAcctRespDoc.addNewMultipleAcctInqResponse();
				resp = new XcashMultipleInquiryResponseWrapper(multiAcctRespDoc);
				logger.info("\n Setting MultipleInquiryResponseWrapper as \n "+resp.getXml());
			}
		} catch (Exception e) {
			AlarmLogger.sendMessage("5074");
			logger.error(e.getMessage());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());

	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String message = "Xcash Multi data inquiry call failed";
		// The cause is logged as fatal and an alarm is sent, but no exception is thrown from here.
		logger.fatal(message, errorCause);
		AlarmLogger.sendMessage("5074");
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	@Override
	public String getAccount() {
		return "INVOC96";
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5074");
		
	}
	

}
