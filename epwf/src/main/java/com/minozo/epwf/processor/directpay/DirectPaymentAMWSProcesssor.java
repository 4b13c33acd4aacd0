/*
 * Looks up a direct payment's payment-invariant identifier through an AMWS web service call and
 * records the outcome on the stored payment. process casts the incoming XML to a direct payment
 * request and loads the Payment by its id. It then builds an AMWS request from that record, sends
 * it, parses the reply string into a response wrapper, and passes that wrapper with the loaded
 * Payment to processAMWSResponse, which saves changes through the PaymentDao. Credentials, the
 * service URL and the connection timeout come from the property manager; the timeout is cached in
 * a static field after its first read. Each failure surfaces as an EPWFProcessorException carrying
 * one error code entry.
 */
package com.minozo.epwf.processor.directpay;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.ErrorListDocument;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.AxisWebServiceManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.processor.EPWFProcessorBase;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DirectPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Process Direct Payment by making AMWS Calls
 */
public class DirectPaymentAMWSProcesssor extends
		EPWFProcessorBase<Payment, XmlObject> {
	private static Log logger = LogFactory.getLog(DirectPaymentAMWSProcesssor.class);
	/**
	 * Stays null until the first invokeAMWSGetPaymentInformation call and is then reused by every
	 * instance without being read again. Because it is public and non-final, it can also be
	 * assigned from outside, which skips the property lookup.
	 */
	public static String timeOut = null;
	/**
	 * Taken from the singleton when the instance is created; it supplies the AMWS credentials, the
	 * service URL and the timeout.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	public DirectPaymentAMWSProcesssor() {
		super();
	}

	public DirectPaymentAMWSProcesssor(Payment processData) {
		super(processData);
	}

	/**
	 * Runs the steps in a fixed order, each depending on the previous result: load payment, build
	 * request, call the service, parse, apply. requestData must be a DirectPaymentRequestDocument.
	 * The cast below sits outside any try block, so a different type propagates as a
	 * ClassCastException rather than an EPWFProcessorException.
	 */
	public void process(XmlObject requestData) throws EPWFProcessorException {
		if(logger.isInfoEnabled()){
			logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(),
					"EVENT", "", "", ""));
		}
		DirectPaymentRequestWrapper dirPayReq = null;
		Payment payment = null;
		AccountManagementInvariantIdRequestWrapper amwsRequest = null;
		AccountManagementInvariantIdResponseWrapper amwsResponse = null;
		String response = null;
		dirPayReq = new DirectPaymentRequestWrapper(
				(DirectPaymentRequestDocument) requestData);
		// This Payment instance is the one processAMWSResponse later updates and merges. A lookup
		// failure becomes error code 9004 carrying only the cause's message, not the cause itself.
		try {
			payment = EventHandlerHelper.getPaymentRecord(dirPayReq.getPayment()
					.getPaymentId());
		} catch (Exception e1) {
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode
					.setErrorMessage("9004 Exception occured while reading the Payment Record in AMWSProcessor");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			throw new EPWFProcessorException(processorErrorCodeList, e1
					.getMessage());
		}
		// These catch blocks rethrow the same exception unchanged, so failures from the helpers
		// reach the caller exactly as the helpers built them.
		try {
			amwsRequest = buildAMWSRequest(dirPayReq);
		} catch (EPWFProcessorException e) {
			throw e;
		}
		try {
			response = invokeAMWSGetPaymentInformation(amwsRequest);
		} catch (EPWFProcessorException e) {
			throw e;
		}
		try {
			// Only an XmlException from parsing is translated here; the full response XML is
			// logged at info level once parsing succeeds.
			amwsResponse = new AccountManagementInvariantIdResponseWrapper(
					response);
			logger.info(amwsResponse.getXml());
		} catch (XmlException e) {
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode
					.setErrorMessage("9004 Exception occured while Parsing the Response");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			throw new EPWFProcessorException(processorErrorCodeList, e
					.getMessage());
		}
		try {
			processAMWSResponse(amwsResponse, payment);
		} catch (EPWFProcessorException e) {
			throw e;
		}

	}

	private AccountManagementInvariantIdRequestWrapper buildAMWSRequest(
			DirectPaymentRequestWrapper dirPayReq)
			throws EPWFProcessorException {
		// Loads its own copy of the payment by id rather than reusing the one read in process. A
		// lookup failure is wrapped with its cause but without an error code list. The request
		// gets a fixed header, target schema version 1.0, credentials, billing application,
		// account id, action GETCREATE, customer type and source system.
		logger.info("AccountManagementInvariantIdRequestWrapper (+)");
		Payment payment = null;
		try {
			payment = EventHandlerHelper.getPaymentRecord(dirPayReq.getPayment()
					.getPaymentId());
		} catch (Exception e1) {
			throw new EPWFProcessorException(
					"ServiceLocatorException:Unable to get PaymentObject", e1);
		}
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory
				.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory
				.newInstance();
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory
				.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
				.newInstance();

		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");

		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));

		try {	
			authInfo.setAuthenticationId(propertyManager.getStringProperty(
					"EPWF.AMWSAdapters", "amws.UserName"));
					authInfo.setAuthenticationPassword(propertyManager.getStringProperty(
							"EPWF.AMWSAdapters", "amws.Password"));		
		} catch (PropertyException pe) {
			AlarmLogger.sendMessage("5006");	
			logger.debug("Exception occured while reading AMWS authentication info from the properties", pe);
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode
					.setErrorMessage("9004 Exception occured while reading AMWS authentication info from the properties");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			throw new EPWFProcessorException(processorErrorCodeList, pe.getMessage());
		}
		// The four CRIS billing codes collapse case-insensitively to the single AMWS name CRIS;
		// for example "cris_e" becomes CRIS. Any other code is looked up by its exact string in
		// the AMWS enum.
		if (payment.getBillingApplicationCd().equalsIgnoreCase(
				BillingApplicationIdDocument.BillingApplicationId.CRIS
						.toString())
				|| payment.getBillingApplicationCd().equalsIgnoreCase(
						BillingApplicationIdDocument.BillingApplicationId.CRIS_C
								.toString())
				|| payment.getBillingApplicationCd().equalsIgnoreCase(
						BillingApplicationIdDocument.BillingApplicationId.CRIS_E
								.toString())
				|| payment.getBillingApplicationCd().equalsIgnoreCase(
						BillingApplicationIdDocument.BillingApplicationId.CRIS_W
								.toString())) {
			billingIdInfo
					.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
		} else {
			billingIdInfo
					.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum
							.forString(payment.getBillingApplicationCd()));
		}
		// Payment types other than AD, AP, P, D and FB leave this empty and send no order number.
		String billingAcctId = "";

		// For AD and AP payments the service order number is sent along
		// with the billing account id
		if (payment.getPaymentTypeCd().equalsIgnoreCase(
				PaymentTypeCodeDocument.PaymentTypeCode.AD.toString())
				|| payment.getPaymentTypeCd().equalsIgnoreCase(
						PaymentTypeCodeDocument.PaymentTypeCode.AP.toString())) {
			amwsReq.setServiceOrderNumber(payment.getOrderNo());
			billingAcctId = payment.getBillingApplicationAccntId();
		} else if (payment.getPaymentTypeCd().equalsIgnoreCase(
				PaymentTypeCodeDocument.PaymentTypeCode.P.toString())
				|| payment.getPaymentTypeCd().equalsIgnoreCase(
						PaymentTypeCodeDocument.PaymentTypeCode.D.toString())
				|| payment.getPaymentTypeCd().equalsIgnoreCase(
						PaymentTypeCodeDocument.PaymentTypeCode.FB.toString())) {
			billingAcctId = payment.getBillingApplicationAccntId();
		}

		billingIdInfo.setBillingAcctId(billingAcctId);
		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);
		try {
			// BLS maps to the AMWS type SBG; any other customer type is passed through by the same
			// string. Any exception here, such as a null customer type, is logged and swallowed,
			// so the request goes out without a customer type set.
			if (CustomerTypeDocument.CustomerType.BLS.toString().equals(
					payment.getCustomerTypeCd().toString())) {
				amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG);
			} else {
				amwsReq
						.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum
								.forString(payment.getCustomerTypeCd()
										.toString()));
			}
		} catch (Exception e) {
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			logger.debug("Invalid Customer Type For AMWS request. Customer Type in DB =  "+payment.getCustomerTypeCd());
		}
		amwsReq.setMessageSrcSystem(payment.getSourceApplicationCd());
		// the request carries the AMWS password, keep it out of the log
		String requestXml = amwsReq.getXml();
		String password = authInfo.getAuthenticationPassword();
		// Masking is skipped when the password is null or empty, because replacing an empty string
		// would insert the mask between every character of the XML.
		if (requestXml != null && password != null && password.length() > 0) {
			requestXml = requestXml.replace(password, "****");
		}
		logger.info("AWMS Request : \n"+requestXml);
		logger.info("AccountManagementInvariantIdRequestWrapper (-)");
		return amwsReq;

	}

	/*
	 * This method will get payment information from RCR
	 * @param AccountManagementInvariantIdRequestWrapper
	 */
	
	public String invokeAMWSGetPaymentInformation(
			AccountManagementInvariantIdRequestWrapper amwsReq)
			throws EPWFProcessorException {

		// Sends the request XML to the AMWS endpoint named in the properties and returns the reply
		// as one string. Failures are split by source. A property read raises alarm 5006, a
		// failure during the call raises alarm 4002, and anything else falls to the generic
		// handler; each ends in an EPWFProcessorException with code 9004.
		logger.info("invokeAMWSGetPaymentInformation(+)");
		try {
			/* WSDL location is read from the AMWS adapter properties */
			String wsdlLocation = propertyManager.getStringProperty(
					"EPWF.AMWSAdapters", "amws.WSURL");
			String operationName = "process";
			/* Get IBM timeout from properties */
			if (timeOut == null) {
				timeOut = propertyManager.getStringProperty(
						"DIRECT_PAYMENT_TIME_OUTS",
						"RCR_CONNECTION_TIME_OUT").trim();
				logger.info("loading the IBM time out from properties");
			}
			// The list carries the request XML first, then the fixed literal
			// GETPAYMENTINFORMATION.
			List<String> requestList = new ArrayList<String>();
			requestList.add(amwsReq.getXml());
			requestList
					.add("GETPAYMENTINFORMATION");
			StringBuffer resp = new StringBuffer();
			Map<String, Object> map = null;
			try {
				AxisWebServiceManager wsMgr = new AxisWebServiceManager(
						wsdlLocation, operationName, timeOut);
				/* AMWS call will be made in this step */
				map = wsMgr.invoke(requestList);
				// Every value in the returned map is appended in the map's key iteration order.
				// With a single entry, the result is just that value's string form.
				for (String key : map.keySet()) {
					resp.append(map.get(key));
				}

				logger.info("\n ******************\n AMWS RESPONSE \n ********************* \n"+resp);
				logger.debug("invokeAMWSGetPaymentInformation(+)");
				return resp.toString();
			} catch (Exception e) {
				AlarmLogger.sendMessage("4002");
				logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
				EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
				epwfErrorCode.setErrorCode("9004");
				epwfErrorCode.setErrorMessage("9004 No Response From RCR");
				List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
				processorErrorCodeList.add(epwfErrorCode);
				logger.info("invokeAMWSGetPaymentInformation(-)");
				throw new EPWFProcessorException(processorErrorCodeList, e
						.getMessage());
			}
		} catch (PropertyException pe) {
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS WSURL info from the properties", pe);
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode
					.setErrorMessage("9004 Exception occured while reading AMWS WSURL info from the properties");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new EPWFProcessorException(processorErrorCodeList, pe.getMessage());
		} catch (EPWFProcessorException e) {
			throw e;
		} catch (Exception e) {
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode.setErrorMessage("9004 Error Occured While Connecting to RCR");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new EPWFProcessorException(processorErrorCodeList, e
					.getMessage());
		}
	}

	/*
	 * This method will process AMWS Response given by RCR
	 * @param AccountManagementInvariantIdResponseWrapper ,ePWF Payment Object
	 */
	public void processAMWSResponse(
			AccountManagementInvariantIdResponseWrapper acctMngRespWrapper,
			Payment payment) throws EPWFProcessorException {
		// The DAO lookup happens before the status is examined, so a lookup failure rejects even a
		// successful response. Only ServiceLocatorException is translated here; anything else
		// thrown by merge or the wrapper propagates unchanged.
		logger.info("processAMWSResponse(+)");
		PaymentDao payDao = null;
		try {
			payDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// Status S or W, compared case-insensitively, counts as success and the payment is
			// always merged. The vendor customer id is filled from the invariant id only when the
			// response has one and the payment has none, so an existing id is never overwritten
			// here.
			if ((acctMngRespWrapper.getTransactionStatus().toString()
					.equalsIgnoreCase("S"))
					|| (acctMngRespWrapper.getTransactionStatus().toString()
							.equalsIgnoreCase("W"))) {
				if (!MiscUtils.isStringNullOrEmpty(acctMngRespWrapper
						.getPaymentInvariantID())) {
					if (MiscUtils.isStringNullOrEmpty(payment
							.getVendorCustomerId())) {
						payment.setVendorCustomerId(acctMngRespWrapper
								.getPaymentInvariantID());
					}
				}
				payment = payDao.merge(payment);
			} else {
				// On any other status, an empty or missing error list is treated as an improper
				// response.
				if ((acctMngRespWrapper.getErrorList() != null && !acctMngRespWrapper
						.getErrorList().isEmpty())) {
					List<ErrorListDocument.ErrorList> amwsErrlist = acctMngRespWrapper
							.getErrorList();
					// only the first error of the list is examined
					int i = 0;
					if (i < amwsErrlist.size()) {
						// error codes AMW06 and 1000 are accepted for FB
						// payments only; for AMW06 the billing account id
						// obtained from RCR is stored as vendor customer id
						if (amwsErrlist.get(i).getErrorCode().equalsIgnoreCase(
								"AMW06")
								|| amwsErrlist.get(i).getErrorCode()
										.equalsIgnoreCase(
												"1000")) {
							// For an FB payment, codes AMW06 and 1000 end normally with a merge
							// and no exception.
							if (payment
									.getPaymentTypeCd()
									.equalsIgnoreCase(
											PaymentTypeCodeDocument.PaymentTypeCode.FB
													.toString())) {
								if (amwsErrlist.get(i).getErrorCode()
										.equalsIgnoreCase(
												"AMW06")) {
									// Unlike the success branch, this overwrites any existing
									// vendor customer id with the billing account id from the
									// response.
									payment
											.setVendorCustomerId(acctMngRespWrapper
													.getBillingIdInfo()
													.getBillingAcctId());
								}
								payment = payDao.merge(payment);
							} else {
								// The Session_Error status is saved before throwing, so the record
								// keeps it even though the call fails. The message joins code and
								// text, for example "1000 " followed by the AMWS message.
								payment
										.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
												.toString());
								payment = payDao.merge(payment);
								EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
								epwfErrorCode.setErrorCode("9004");
								epwfErrorCode
										.setErrorMessage(amwsErrlist.get(i)
												.getErrorCode()
												+ " "
												+ amwsErrlist.get(i)
														.getErrorMessage());
								List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
								processorErrorCodeList.add(epwfErrorCode);
								logger.info("processAMWSResponse(-)");
								throw new EPWFProcessorException(
										processorErrorCodeList, "");
							}
						} else {
							// Any other first error code is handled the same way for every payment
							// type: the status is set to Session_Error and saved, then the call
							// fails.
							payment
									.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
											.toString());
							payment = payDao.merge(payment);
							EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
							epwfErrorCode.setErrorCode("9004");
							epwfErrorCode.setErrorMessage(amwsErrlist.get(i)
									.getErrorCode()
									+ " "
									+ amwsErrlist.get(i).getErrorMessage());
							List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
							processorErrorCodeList.add(epwfErrorCode);
							logger.info("processAMWSResponse(-)");
							throw new EPWFProcessorException(
									processorErrorCodeList, "");
						}
					}

				} else {
					// Here the payment is neither modified nor merged before the exception is
					// thrown.
					EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
					epwfErrorCode.setErrorCode("9004");
					epwfErrorCode
							.setErrorMessage("9004 Received Improper Response From RCR");
					List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
					processorErrorCodeList.add(epwfErrorCode);
					logger.info("processAMWSResponse(-)");
					throw new EPWFProcessorException(processorErrorCodeList, "");
				}
			}
		} catch (ServiceLocatorException e) {
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("9004");
			epwfErrorCode.setErrorMessage("9004 Unable to load the payment EJB");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("processAMWSResponse(-)");
			throw new EPWFProcessorException(processorErrorCodeList, "");
		}

	}

}
