/*
 * Calls the CPAL customer payment allocation service for one payment and checks the reply.
 * getRequestData loads the payment named by the master request id and fills the request wrapper
 * through buildRequest. It uses the CPALProcessCustAllocations properties, the payment's billing
 * account id and the payment's CRIS entity allocations, then returns the request as XML text,
 * logging it with the password masked. handleAdapterSuccess accepts a reply only if it carries an
 * ErrorStatus of S, while handleAdapterFailure logs the failure, raises alarm 6116 and rethrows.
 * The payment id that buildRequest saves in identifierValue tags every later transaction log
 * record, so records written before a request is built carry a null id.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.sia;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.data.CustomerReqEntityAllocVo;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.sia.cpal.ProcessCustomerPaymentAllocationsRequestWrapper;
import com.minozo.epwf.wrappers.sia.cpal.ProcessCustomerPaymentAllocationsResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.siacpal.bus.bim.xmlSchema.AuthorizationInfoT;
import com.minozo.siacpal.bus.bim.xmlSchema.LECBTNType;
import com.minozo.siacpal.bus.bim.xmlSchema.MonetaryT;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest.InputData;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest.InputData.PaymentAllocationInfoList;
import com.minozo.siacpal.bus.xmlSchema.RequestPurposeDocument;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

public class CPALProcessCustAllocationsActivity extends
		EPWFBusAdapterActivityBase {
	/**
	 * Property group name passed to every application property lookup in this class, including the
	 * one that reads the password for masking.
	 */
	private final String CPALProcessCustAllocations = "CPALProcessCustAllocations";
	private static final long serialVersionUID = 1L;

	public CPALProcessCustAllocationsActivity()
			throws ControlledActivityException {
		super();

	}

	private static Log logger = LogFactory
			.getLog(CPALProcessCustAllocationsActivity.class);
	// Add Transaction Logger
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(CPALProcessCustAllocationsActivity.class, FORMAT.JSON, MODE.ASYNC);
	/**
	 * Payment id shared between buildRequest, which sets it, and the response and failure logging,
	 * which read it; it stays null until a request has been built.
	 */
	private String identifierValue = null;

	/**
	 * Builds the request, serialises it with the wrapper's own XmlOptions, and returns the XML
	 * string that is sent to the adapter.
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {

		ProcessCustomerPaymentAllocationsRequestWrapper processCustPayAllocWrapper = new ProcessCustomerPaymentAllocationsRequestWrapper();

		XmlOptions options = processCustPayAllocWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		// On load, elements in this schema namespace are read as if they had no namespace, and
		// setUseDefaultNamespace asks for a default namespace, not a prefix, on output.
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

		// Must run before xmlText, because the wrapper's bean is empty until buildRequest fills
		// it.
		buildRequest(processCustPayAllocWrapper);

		String processCustPayAllocReq = processCustPayAllocWrapper.getXmlBean()
				.xmlText(options);

		logger.info("process CustPayAlloc Request::"
				+ maskPassword(processCustPayAllocReq));

		return processCustPayAllocReq;
	}

	// Hides the configured CPAL password in text that is written to the log
	private String maskPassword(String xml) {
		String password = MiscUtils.getApplicationProperty(
				CPALProcessCustAllocations, "CPALPassword");
		if (xml == null || MiscUtils.isStringNullOrEmpty(password)) {
			return xml;
		}
		return xml.replace(password, "****");
	}

	/**
	 *
	 * Handle successful invocation of the adapter. Throws an exception when
	 * the response does not carry an ErrorStatus of S.
	 *
	 */

	@Override
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info(EPWFLogFormatter.formatStartMethod());

		logger.info((String) response);

		try {
			transactionLogger(response);
			String resp = (String) response;
			if (resp != null) {
				// Matches an ErrorStatus element, with or without a letters-only prefix, whose
				// text is exactly an uppercase S with no spaces, for example
				// <ns:ErrorStatus>S</ns:ErrorStatus>; a null reply skips the check and counts as
				// success.
				String str = "[<][a-zA-Z]*[:]*ErrorStatus[>]S[<][/][a-zA-Z]*[:]*ErrorStatus[>]";
				Pattern reg = Pattern.compile(str);
				Matcher m = reg.matcher(resp);

				if (!m.find())
					throw new ControlledActivityException(-1,
							"Failed Response Received");
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Writes a WARN failure record, tagged with the cause's message or NO_RESPONSE when there is
	 * no cause, then logs, sends the alarm and always ends by throwing with the adapter's error
	 * code.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String message = "SIA(CPAL) call failed";
		try {
			transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING,SYSTEM.EPWF.toString(), SYSTEM.CPAL, IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE,errorCause != null ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.toString());
		} catch (Throwable e) {
		}
		logger.fatal(message, errorCause);
		sendAlarm();
		logger.info(EPWFLogFormatter.formatEndMethod());
		throw new ControlledActivityException(errorCode, message, errorCause);

	}

	/**
	 * Sums the allocation amounts of only the non-null entries whose billing application id is
	 * CRIS, ignoring case; for example, CRIS 10.0, another code 5.0 and cris 2.5 give 12.5, and an
	 * empty list gives 0.0.
	 */
	private Double getTotalEntityAmount( List<CustomerReqEntityAllocVo> entityAllocations) {
		logger.info("(+) getTotalEntityAmount");

		Double totalEntityAmount = new Double(0.0);

		for (CustomerReqEntityAllocVo entityAllocation : entityAllocations){
			
			if (entityAllocation != null && EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equalsIgnoreCase(entityAllocation.getBillingApplicationId() )){
				
			
			    totalEntityAmount += entityAllocation
					.getEntityAllocationAmount();
			}
		}

		logger.info("(-) getTotalEntityAmount");

		return totalEntityAmount;
	}


	@Override
	protected void sendAlarm() {
		// Sends the fixed alarm code through AlarmLogger; handleAdapterFailure calls it before
		// throwing.
		AlarmLogger.sendMessage("6116");
	}

	/**
	 *
	 * Build Request for Invoking the SIACPAL processCustomerPaymentAllocations Webservice
	 *
	 * @param pmtAllocationWrapper
	 * @throws ControlledActivityException
	 *
	 *
	 */
	private void buildRequest(
			ProcessCustomerPaymentAllocationsRequestWrapper pmtAllocationWrapper)
			throws ControlledActivityException {
		// Every step runs in one try block, so a missing payment, a bad numeric property or a
		// short BTN ends up as a ControlledActivityException carrying the original message.
		logger.info(EPWFLogFormatter.formatStartMethod());
		String btnCustCode = null;
		try {
			Long paymentId = Long.valueOf(getMasterRequestId());
			PaymentDao paymentDao = null;
			Payment payment = null;

			PropertyManager propertyManager = PropertyManagerImpl.getInstance();
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.findEntityById(paymentId);

			// The billing application account id, as text, is the BTN string that buildLECBTN
			// splits into its parts.
			btnCustCode = payment.getBillingApplicationAccntId().toString();
			
			// Request Data 

			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALRequestId"))) {
				pmtAllocationWrapper
						.getRequest()
						.setRequestId(
								MiscUtils.getApplicationProperty(
										CPALProcessCustAllocations,
										"CPALRequestId"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALWebServiceName"))) {
				pmtAllocationWrapper
						.getRequest()
						.setWebServiceName(
								MiscUtils.getApplicationProperty(
										CPALProcessCustAllocations,
										"CPALWebServiceName"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALRequestPurpose"))) {
				pmtAllocationWrapper
						.getRequest()
						.setRequestPurpose(
								RequestPurposeDocument.RequestPurpose.Enum
										.forString(MiscUtils
												.getApplicationProperty(
														CPALProcessCustAllocations,
														"CPALRequestPurpose")));
			}

			// <AuthInfo Data>
			AuthorizationInfoT authorizationInfo = AuthorizationInfoT.Factory
					.newInstance();
			// User id and password are always set, even when unset in properties; the password is
			// why every logged copy of the request goes through maskPassword.
			authorizationInfo.setUserid(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALUserID"));
			authorizationInfo.setPassword(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALPassword"));
			pmtAllocationWrapper.getRequest().setAuthorizationInfo(
					authorizationInfo);

			// <TargetSchemaUsed Data>
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALTargetXSDName"))) {
				pmtAllocationWrapper
						.getTargetSchemaVersionUsed()
						.setTargetXSDName(
								MiscUtils.getApplicationProperty(
										CPALProcessCustAllocations,
										"CPALTargetXSDName"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALMajorVersionNumber"))) {
				pmtAllocationWrapper
						.getTargetSchemaVersionUsed()
						.setMajorVersionNumber(
								new BigDecimal(
										MiscUtils
												.getApplicationProperty(
														CPALProcessCustAllocations,
														"CPALMajorVersionNumber")));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALMinorVersionNumber"))) {
				pmtAllocationWrapper
						.getTargetSchemaVersionUsed()
						.setMinorVersionNumber(
								new BigDecimal(
										MiscUtils
												.getApplicationProperty(
														CPALProcessCustAllocations,
														"CPALMinorVersionNumber")));
			}

			// The timeout must be an integer string; a value such as 30.5 makes BigInteger throw,
			// which fails the whole request build.
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "CPALTimeOutSecond"))) {
				pmtAllocationWrapper
						.getRequest()
						.setTimeOutSecond(
								new BigInteger(
										MiscUtils
												.getApplicationProperty(
														CPALProcessCustAllocations,
														"CPALTimeOutSecond")));
			}
			// <SendTimeStamp>
			pmtAllocationWrapper.getRequest().setSendTimeStamp(
					Calendar.getInstance());

			// <LECBTN>
			buildLECBTN(btnCustCode, pmtAllocationWrapper
					.getLECBTN());

			// <ProcessCustomerPaymentAllocationsRequest Fields>
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "userId"))) {
				pmtAllocationWrapper.setUserId(propertyManager.getStringProperty(
						CPALProcessCustAllocations, "userId"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "officeCode"))) {
				pmtAllocationWrapper.setOfficeCode(propertyManager.getStringProperty(
						CPALProcessCustAllocations, "officeCode"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "responsibleParty"))) {
				pmtAllocationWrapper.setResponsibleParty(propertyManager
						.getStringProperty(CPALProcessCustAllocations,
								"responsibleParty"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "approvalParty"))) {
				pmtAllocationWrapper.setApprovalParty(propertyManager
						.getStringProperty(CPALProcessCustAllocations,
								"approvalParty"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "accountMgmtSectionCode"))) {
				pmtAllocationWrapper.setAccountMgmtSectionCode(propertyManager
						.getStringProperty(CPALProcessCustAllocations,
								"accountMgmtSectionCode"));
			}
			if (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
					CPALProcessCustAllocations, "positionCode"))) {
				pmtAllocationWrapper.setPositionCode(propertyManager
						.getStringProperty(CPALProcessCustAllocations,
								"positionCode"));
			}

			// Billing application codes used to filter the entity allocations
			String billingApplCdValues = null;
			// Stays null when billingApplicationCd is unset, and is passed to the DAO as is to
			// select the payment's requested entity allocations.
			if (!MiscUtils
					.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
							CPALProcessCustAllocations, "billingApplicationCd"))) {
				billingApplCdValues = propertyManager.getStringProperty(
								CPALProcessCustAllocations,
								"billingApplicationCd");
			}

			List<CustomerReqEntityAllocVo> entityAllocDetailList = paymentDao
					.getCustRequestedEntityAllocsByPayIdAndBillApplicationId(
							payment.getPaymentId(), billingApplCdValues);
			// A null or empty allocation list leaves the total amount, the allocation count and
			// the allocation list unset.
			if (entityAllocDetailList != null
					&& entityAllocDetailList.size() != 0)
			{

				// CustomerPayTotalAmount
				MonetaryT custPayTotalAmt = convertDoubleToMonetaryT(getTotalEntityAmount(entityAllocDetailList));
				pmtAllocationWrapper.setCustomerPaymentTotalAmt(custPayTotalAmt);

				// PaymentAllocationInfoList
				ArrayList<InputData.PaymentAllocationInfoList> PaymentAllocInfoList = new ArrayList<InputData.PaymentAllocationInfoList>();

				for (CustomerReqEntityAllocVo entityAlloc : entityAllocDetailList) {

					// Only non-null CRIS entries become allocation elements, so the count below is
					// the number added, not the list size: 3 allocations with 2 of them CRIS give
					// a count of 2.
					if (entityAlloc != null && EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equalsIgnoreCase(entityAlloc.getBillingApplicationId() )){		
						
						PaymentAllocationInfoList allocationInfo = PaymentAllocationInfoList.Factory
								.newInstance();

						// EntityCode
						allocationInfo.setEntityCode(entityAlloc.getEntityCode());
						// EntityAllocationAmount
						allocationInfo
								.setPaymentAllocationAmt(convertDoubleToMonetaryT(entityAlloc
										.getEntityAllocationAmount()));

						PaymentAllocInfoList.add(allocationInfo);
					}
				}
				// Number of element
				pmtAllocationWrapper.setPaymentAllocationCount(BigInteger
						.valueOf(PaymentAllocInfoList.size()));
				pmtAllocationWrapper
						.setPaymentAllocationInfoList(PaymentAllocInfoList);
			}
			try {
				// Saved here so that the response and failure records written later carry the same
				// payment id as this request record.
				identifierValue = getMasterRequestId();
				transactionLogger
						.log(LEVEL.DEBUG,FORMAT.XML, FORMAT.JSON, SYSTEM.EPWF.toString(),SYSTEM.CPAL, IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.REQUEST, TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, maskPassword(pmtAllocationWrapper.getXml()), STATUS.SUCCESS,"");
			} catch (Throwable e) {
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Splits the BTN string by position; for example, 1234567890123AB gives NPA 123, NXX 456, line
	 * number 7890, customer code 123 and billing suffix AB.
	 */
	private void buildLECBTN(String btnCustCode, LECBTNType lecbtn)
			throws ControlledActivityException {
		logger.info("(+) buildLECBTN");
		// BTN: NPA, NXX and line number, then optional customer code and billing suffix
		if (btnCustCode.length() >= 10) {
			// Creates the BTN element first, since the getBTN calls below set fields on that
			// element.
			lecbtn.addNewBTN();
			lecbtn.getBTN().setNPA(btnCustCode.substring(0, 3));
			lecbtn.getBTN().setNXX(btnCustCode.substring(3, 6));
			lecbtn.getBTN().setLineNumber(btnCustCode.substring(6, 10));

			// customerCode - optional
			if (btnCustCode.length() >= 13) {
				lecbtn.setCustomerCode(btnCustCode.substring(10,13));
			}

			// billingSuffix - optional
			if (btnCustCode.length() >= 14) {
				// The suffix takes every character from the fourteenth on, so a longer string
				// gives a longer suffix.
				lecbtn.setBillingSuffix(btnCustCode.substring(13,btnCustCode.length()));
			}
		} else {

			logger.error(" Error: BTN is missing");
			throw new ControlledActivityException(
					"buildLECBTN Error: BTN is missing");
		}
		logger.info("(-) buildLECBTN");
	}

	/**
	 * Returns whole cents: rounds half up to two decimals, multiplies by 100 and drops the scale,
	 * so 3.456 gives 3.46, then 346; a null input leaves the value as null.
	 */
	public MonetaryT convertDoubleToMonetaryT(Double doubleVal) {
		MonetaryT monetary = MonetaryT.Factory.newInstance();
		BigDecimal convertAmt = null;
		if (doubleVal != null)
			convertAmt = new BigDecimal(doubleVal).setScale(2,RoundingMode.HALF_UP).multiply(new BigDecimal(100).setScale(0,RoundingMode.DOWN)).setScale(0,RoundingMode.DOWN);
		monetary.setBigDecimalValue(convertAmt);
		return monetary;
	}

	/**
	 * Reads the reply through the response wrapper and writes one record: success when ErrorStatus
	 * is S in any case, failure with code and message when both are present, otherwise failure
	 * with an empty message.
	 */
	private void transactionLogger(Object response) {
		try {
			if (response != null) {
				ProcessCustomerPaymentAllocationsResponseWrapper responseWrapper = new ProcessCustomerPaymentAllocationsResponseWrapper(response.toString());
				if (responseWrapper != null) {
					if (!MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorStatus()) && "S".equalsIgnoreCase(responseWrapper.getErrorStatus())) {
						transactionLogger.log(LEVEL.DEBUG,FORMAT.XML, FORMAT.JSON, SYSTEM.EPWF.toString(), SYSTEM.CPAL, IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, responseWrapper.getXml(), STATUS.SUCCESS, "");
					} else if (!MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorCode()) && !MiscUtils.isStringNullOrEmpty(responseWrapper.getErrorMessage())) {
						transactionLogger.log(LEVEL.WARN, FORMAT.XML,FORMAT.JSON, SYSTEM.EPWF.toString(), SYSTEM.CPAL, IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, responseWrapper.getXml(), STATUS.FAILURE,responseWrapper.getErrorCode() + " : "+ responseWrapper.getErrorMessage());
					} else {
						transactionLogger.log(LEVEL.WARN, FORMAT.XML,FORMAT.JSON, SYSTEM.EPWF.toString(), SYSTEM.CPAL,IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS,responseWrapper.getXml(), STATUS.FAILURE, "");
					}
				} else {
					transactionLogger.log(LEVEL.WARN, FORMAT.OBJECT,FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.CPAL,IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS, response, STATUS.FAILURE, "");
				}
			} else {
				// A null reply is logged as a failure with NO_DATA and NO_RESPONSE in place of
				// XML.
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING,FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.CPAL,IDENTIFIER_TYPE.PAYMENT_ID, identifierValue, TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS,TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Throwable e) {
		}
	}

}
