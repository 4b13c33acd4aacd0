/*
 * Builds a payment posting request from a stored payment, sends it to the ENS payment web service,
 * and turns the reply into a SUCCESS or FAILURE return code for the workflow activity.
 * openConnection creates a SOAP stub from the WSDL URL and the TIMEOUT attribute. getRequestData
 * loads the payment by master request id and fills a PostEnsemblePaymentRequest. invoke takes that
 * stub and request as its two arguments and posts the request. handleAdapterSuccess and
 * handleAdapterFailure set the return code and store failures as "code|message" in
 * ENSFailureResponseData. handleAdapterSuccess and getResponseCode read the payment field that
 * only getRequestData sets, so they depend on it having run first.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.centurytel.www.PaymentWS.PostEnsemblePaymentRequest;
import com.centurytel.www.PaymentWS.SecurityInfo;
import com.centurytel.www.PaymentWS.ServiceResponse;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.PostingAllocationDao;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.TransactionTypeCodeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service Adapter Activity to handle the ENS web service call.
 */
public class ENSPostingWebServiceAdaptorActivity extends MDWWebServiceAdapter {
	/**
	 * Set by getRequestData and later read by getResponseCode and handleAdapterSuccess; it stays
	 * null until getRequestData has loaded the payment.
	 */
	Payment payment = null;
	/**
	 * Looked up again through the ServiceLocator on every getRequestData call.
	 */
	private PaymentDao paymentDao = null;
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(ENSPostingWebServiceAdaptorActivity.class);
	/**
	 * Source of the "ENSWebService" property group that supplies credentials, operator ids, the
	 * refund post type and reason codes.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	/**
	 * Attribute name read by getTimeOut; its value is parsed as an integer in openConnection.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	private static final String ENS_RESP_CODE_FOR_CARD = "CHRGBK";

	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		PaymentWSServiceSoapBindingStub serviceStub = null;
		try {

			// The locator binds the port to the endpoint from getWsdlUrl, and the cast to the
			// binding stub is what makes setTimeout available.
			URL endPoint = new URL(getWsdlUrl());
			PaymentWSServiceLocator serviceLocator = new PaymentWSServiceLocator();
			PaymentWS paymentWS = serviceLocator.getPaymentWSPort(endPoint);
			serviceStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			// The TIMEOUT attribute must hold an integer; a missing or non-numeric value throws
			// NumberFormatException, which the catch below reports as a ConnectionException.
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));
		} catch (Throwable ex) {
			// Throwable is caught, so a malformed URL, a locator error and a bad timeout all
			// surface as the same ConnectionException with code -1 and the cause attached.
			logger.error(
					"Caught exception in ENSPostingWebServiceAdaptorActivity: ",
					ex);
			logger.info("openConnection(-)");
			throw new ConnectionException(-1,
					"Caught exception in ENSPostingWebServiceAdaptorActivity",
					ex);
		}
		return serviceStub;
	}

	/**
	 * Fills the request in a fixed order: credentials, then amount and BAN, then post type, ids,
	 * reason code and operator by transaction type, then payment source, method code, last four
	 * digits and date. Any exception is logged and rethrown as a ControlledActivityException.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		PostEnsemblePaymentRequest ensemblePaymentReq = new PostEnsemblePaymentRequest();
		// Decides whether a payment with no allocations may be allocated wholly to ENS; only the
		// exact value "YES" turns this on.
		String ensAllocation = MiscUtils.getApplicationProperty(
				"ENSAllocation", "ens.default.allocation");
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			// The credentials are read from configuration each time and travel inside the request
			// itself.
			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setApplication(propMgr.getStringProperty(
					"ENSWebService", "ens.APPLICATION"));
			securityInfo.setEnvironment(propMgr.getStringProperty(
					"ENSWebService", "ens.ENVIRONMENT"));
			securityInfo.setOperatorId(propMgr.getStringProperty(
					"ENSWebService", "ens.OPERATION_ID"));
			securityInfo.setPassword(propMgr.getStringProperty("ENSWebService",
					"ens.PASSWORD"));

			ensemblePaymentReq.setSecurityInfo(securityInfo);

			// The master request id is taken as the payment id, so it must parse as a long;
			// otherwise NumberFormatException reaches the outer catch.
			payment = paymentDao.getCompletePayment(Long
					.parseLong(getMasterRequestId()));

			Set<PostingAllocation> postingAllocationSet = payment
					.getPostingAllocations();
			boolean isEnsPostingAllocatinRecfound = false;

			try {
				// Every allocation is scanned; if several carry billing application ENS, the last
				// one reached sets amount and BAN, and that order comes from the set's iteration
				// order.
				if (postingAllocationSet != null && !postingAllocationSet.isEmpty()) {
					for (PostingAllocation postingAlloc : postingAllocationSet) {
						if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name()
								.equals(postingAlloc.getBillingAppCd())) {
							ensemblePaymentReq
									.setAmount(postingAlloc.getTotalAmt());
							ensemblePaymentReq.setBan(postingAlloc
									.getBillingAppAcctId());

							isEnsPostingAllocatinRecfound = true;
						}
					}

					// Allocations exist but none belongs to ENS, so the request cannot be built
					// and the activity fails.
					if (!isEnsPostingAllocatinRecfound) {
						logger.info("NO ENS details found for the paymentId: "
								+ payment.getPaymentId());

						throw new ControlledActivityException(
								"NO ENS details found for the paymentId: "
										+ payment.getPaymentId());
					}
				} else if ("YES".equals(ensAllocation)
						&& EPWFReferenceDataConstants.Billing_App_Cd.ENS.name()
								.equals(payment.getBillingApplicationCd())) {
					// no allocations at all: allocate the whole payment to ENS
					createPostAllocandAllocateToEns(payment);

					// Amount and BAN come from the payment itself and match the allocation just
					// persisted.
					ensemblePaymentReq.setAmount(payment.getPaymentAmt());
					ensemblePaymentReq.setBan(payment
							.getBillingApplicationAccntId());
				} else {
					// Reached when the payment has no allocations and the ENS default is off or
					// the payment's billing application is not ENS.
					logger.info("No posting allocation details found for the paymentId: "
							+ payment.getPaymentId());

					throw new ControlledActivityException(
							"No posting allocation details found for the paymentId: "
									+ payment.getPaymentId());
				}
			} catch (Exception e) {
				// The ControlledActivityExceptions thrown above are caught here too, so they reach
				// the caller wrapped in a new ControlledActivityException.
				logger.error(
						"Caught exception in ENSPostingWebServiceAdaptorActivity: ",
						e);
				throw new ControlledActivityException(
						"Caught exception in ENSPostingWebServiceAdaptorActivity: ",
						e);
			}

			// Stays null unless a branch below sets it; setReasonCode is called only for a
			// non-empty value, so otherwise the request carries no reason code.
			String reasonCode = null;

			// Transaction types match case-insensitively; a type that matches none of the four
			// branches leaves the payment id, post type and operator id unset.
			if (TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT
					.toString()
					.equalsIgnoreCase(payment.getTransactionTypCd())) {
				// A payment posts under its own id with post type P.
				ensemblePaymentReq.setPaymentId(payment.getPaymentId()
						.toString());
				ensemblePaymentReq
						.setPostType(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.P
								.name());

				// Payments from EQPOS use the POS operator id; every other source uses the non-POS
				// one.
				if (EPWFReferenceDataConstants.APPLICATION_CD.EQPOS.toString()
						.equals(payment.getSourceApplicationCd())) {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.POS_PAYMENT_OPERATION_ID"));
				} else {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.NON_POS_PAYMENT_OPERATION_ID"));
				}

			} else if (TransactionTypeCodeDocument.TransactionTypeCode.REFUND
					.toString()
					.equalsIgnoreCase(payment.getTransactionTypCd())) {

				// Unlike the other types, the refund post type comes from configuration rather
				// than a vendor constant.
				String refundPostType = propMgr.getStringProperty(
						"ENSWebService", "ens.REFUND_POST_TYPE");
				ensemblePaymentReq.setPostType(refundPostType);
				// A refund points at the payment it reverses, so both the payment id and the
				// original payment id are the associated payment id.
				ensemblePaymentReq.setPaymentId(String.valueOf(payment
						.getAssociatedPaymentId()));
				ensemblePaymentReq.setOriginalPaymentId(String
						.valueOf(payment.getAssociatedPaymentId()));

				// The reason code is chosen by payment method, ignoring case; for example "cash"
				// selects ens.REASON_CODE_REFUND_CASH, and a method matching none falls to
				// ens.REASON_CODE_REFUND_OTHER. The method code must not be null here, because
				// equalsIgnoreCase is called on it.
				if (payment
						.getPaymentMethodCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.name())) {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_CARD");
				} else if (payment
						.getPaymentMethodCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH
										.name())) {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_CASH");
				} else if (payment
						.getPaymentMethodCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK
										.name())) {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_CHK");
				} else if (payment
						.getPaymentMethodCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM
										.name())) {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_ATM");
				} else if (payment
						.getPaymentMethodCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.name())) {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_ACH");
				} else {
					reasonCode = propMgr.getStringProperty("ENSWebService",
							"ens.REASON_CODE_REFUND_OTHER");
				}

				if (!MiscUtils.isStringNullOrEmpty(reasonCode)) {
					ensemblePaymentReq.setReasonCode(reasonCode);
				}

				// Refunds from sources other than EQPOS use the refund operator id, not the
				// non-POS id used by the other transaction types.
				if (EPWFReferenceDataConstants.APPLICATION_CD.EQPOS.toString()
						.equals(payment.getSourceApplicationCd())) {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.POS_PAYMENT_OPERATION_ID"));
				} else {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.REFUND_PAYMENT_OPERATION_ID"));
				}

			} else if (TransactionTypeCodeDocument.TransactionTypeCode.CHARGEBACK
					.toString().equalsIgnoreCase(
							payment.getTransactionTypCd())) {
				// A chargeback posts with type V against the associated payment, which it names as
				// both payment id and original payment id.
				ensemblePaymentReq
						.setPostType(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.V
								.name());
				ensemblePaymentReq.setPaymentId(String.valueOf(payment
						.getAssociatedPaymentId()));
				ensemblePaymentReq.setOriginalPaymentId(String
						.valueOf(payment.getAssociatedPaymentId()));

				// getResponseCode gives the configured code for CARD, the settlement response code
				// for ACH, and null for any other method.
				reasonCode = getResponseCode();

				if (!MiscUtils.isStringNullOrEmpty(reasonCode)) {
					ensemblePaymentReq.setReasonCode(reasonCode);
				}

				if (EPWFReferenceDataConstants.APPLICATION_CD.EQPOS.toString()
						.equals(payment.getSourceApplicationCd())) {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.POS_PAYMENT_OPERATION_ID"));
				} else {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.NON_POS_PAYMENT_OPERATION_ID"));
				}
			} else if (TransactionTypeCodeDocument.TransactionTypeCode.CHARGEBACK_REVERSAL
					.toString().equalsIgnoreCase(
							payment.getTransactionTypCd())) {
				// A chargeback reversal posts under its own id with type P, like a payment, and
				// uses a configured reason code.
				ensemblePaymentReq.setPaymentId(payment.getPaymentId()
						.toString());
				ensemblePaymentReq
						.setPostType(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.P
								.name());
				reasonCode = propMgr.getStringProperty("ENSWebService",
						"ens.REASON_CODE_CHARGEBACK_REVERSAL");

				if (!MiscUtils.isStringNullOrEmpty(reasonCode)) {
					ensemblePaymentReq.setReasonCode(reasonCode);
				}

				if (EPWFReferenceDataConstants.APPLICATION_CD.EQPOS.toString()
						.equals(payment.getSourceApplicationCd())) {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.POS_PAYMENT_OPERATION_ID"));
				} else {
					ensemblePaymentReq.setPaymentOperatorId(propMgr
							.getStringProperty("ENSWebService",
									"ens.NON_POS_PAYMENT_OPERATION_ID"));
				}
			}

			// The input channel is the default payment source. It is replaced by the rule
			// description only when a PostingPmtSrcId rule for this channel, source application,
			// billing application and method has applied indicator "Y", in any case.
			ensemblePaymentReq.setPaymentSourceId(payment.getInputChannelCd());

			PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache
					.getInstance();

			PaymentProcessRuleRef rule = cache.getPaymentProcRule(
					payment.getInputChannelCd(),
					payment.getSourceApplicationCd(), "PostingPmtSrcId",
					payment.getBillingApplicationCd(),
					payment.getPaymentMethodCd());

			if (rule != null && rule.getRuleAppliedInd() != null
					&& rule.getRuleAppliedInd().equalsIgnoreCase("Y")) {
				ensemblePaymentReq.setPaymentSourceId(rule.getRuleDsc());
			}

			// The result may be null when the method code is empty or not recognised.
			ensemblePaymentReq.setPaymentMethod(translatePaymentMethodCd(
					payment.getPaymentMethodCd(), payment.getCardTypeCd()));

			// For ATM and CARD the last four characters of the masked account number go into
			// cardNo4; for example a masked value ending in 4321 sends "4321", and values shorter
			// than four characters are not sent.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString()
					.equalsIgnoreCase(payment.getPaymentMethodCd())
					|| EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
							.toString().equalsIgnoreCase(
									payment.getPaymentMethodCd())) {
				if (payment.getMaskedPaymentAcctNo() != null) {
					String cardNo = payment.getMaskedPaymentAcctNo();
					if (cardNo.length() >= 4) {
						ensemblePaymentReq.setCardNo4(cardNo.substring(cardNo
								.length() - 4));
					}
				}
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
					.toString().equalsIgnoreCase(payment.getPaymentMethodCd())) {
				// For ACH the last four characters of the masked account number go into
				// bankAcctNo4 instead.
				if (payment.getMaskedPaymentAcctNo() != null) {
					String bankAcctNo = payment.getMaskedPaymentAcctNo();
					if (bankAcctNo.length() >= 4) {
						ensemblePaymentReq.setBankAcctNo4(bankAcctNo
								.substring(bankAcctNo.length() - 4));
					}
				}
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK
					.toString().equalsIgnoreCase(payment.getPaymentMethodCd())) {
				// For checks cardNo4 carries the check number's last four digits, or the whole
				// number if it is shorter; for example 123456 sends "3456" and 42 sends "42". The
				// bank account's last four are sent as for ACH.
				String checkNum = String.valueOf(payment.getCheckNo());
				if (checkNum != null) {
					if (checkNum.length() >= 4) {
						ensemblePaymentReq.setCardNo4(checkNum
								.substring(checkNum.length() - 4));
					} else {
						ensemblePaymentReq.setCardNo4(checkNum);
					}

				}
				if (payment.getMaskedPaymentAcctNo() != null) {
					String bankAcctNo = payment.getMaskedPaymentAcctNo();
					if (bankAcctNo.length() >= 4) {
						ensemblePaymentReq.setBankAcctNo4(bankAcctNo
								.substring(bankAcctNo.length() - 4));
					}

				}
			}

			// The processing date is wrapped in a Calendar in the default time zone; a null date
			// throws here and is rethrown as a ControlledActivityException.
			Calendar cal = Calendar.getInstance();
			cal.setTime(payment.getPaymentProcDt());
			ensemblePaymentReq.setPaymentDate(cal);

		} catch (Exception ex) {
			logger.error(
					"Caught exception in ENSPostingWebServiceAdaptorActivity: ",
					ex);
			throw new ControlledActivityException(
					"Caught exception in ENSPostingWebServiceAdaptorActivity: ",
					ex);

		}

		// Each request field is logged for tracing, but the password is never written out.
		logger.info("ENS Post payment request for the payment ID:"
				+ getMasterRequestId());

		if (ensemblePaymentReq != null) {
			logger.info("paymentId: " + ensemblePaymentReq.getPaymentId());
			logger.info("originalPaymentId: "
					+ ensemblePaymentReq.getOriginalPaymentId());
			logger.info("postType: " + ensemblePaymentReq.getPostType());
			logger.info("paymentOperatorId: "
					+ ensemblePaymentReq.getPaymentOperatorId());
			logger.info("paymentSourceId: "
					+ ensemblePaymentReq.getPaymentSourceId());
			logger.info("ban: " + ensemblePaymentReq.getBan());
			logger.info("amount: " + ensemblePaymentReq.getAmount());
			logger.info("paymentMethod: "
					+ ensemblePaymentReq.getPaymentMethod());
			logger.info("cardNo4: " + ensemblePaymentReq.getCardNo4());
			logger.info("bankAccNo4: " + ensemblePaymentReq.getBankAcctNo4());
			logger.info("paymentDate " + ensemblePaymentReq.getPaymentDate());
			logger.info("ReasonCode: " + ensemblePaymentReq.getReasonCode());

			logger.info("securityInfo:");

			if (ensemblePaymentReq.getSecurityInfo() != null) {
				logger.info("application:"
						+ ensemblePaymentReq.getSecurityInfo().getApplication());
				logger.info("environment:"
						+ ensemblePaymentReq.getSecurityInfo().getEnvironment());
				logger.info("operatorId:"
						+ ensemblePaymentReq.getSecurityInfo().getOperatorId());
				// A fixed mask is logged instead of the configured password.
				logger.info("password:********");
			}
		}

		logger.debug(EPWFLogFormatter.formatEndMethod());
		return ensemblePaymentReq;
	}

	/**
	 * Persists one new ENS posting allocation for the payment's full amount against its billing
	 * account. Service lookup and DAO failures become ControlledActivityExceptions with code -1;
	 * other exceptions propagate as the signature declares.
	 */
	private void createPostAllocandAllocateToEns(Payment payment)
			throws ControlledActivityException, Exception {

		try {
			PostingAllocationDao postingAllocationDao = (PostingAllocationDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PostingAllocationDao");
			List<PostingAllocation> postingAllocationList = new ArrayList<PostingAllocation>();

			PostingAllocation postingAllocation = new PostingAllocation();
			postingAllocation
					.setBillingAppCd(EPWFReferenceDataConstants.Billing_App_Cd.ENS
							.name());
			postingAllocation.setBillingAppAcctId(payment
					.getBillingApplicationAccntId());
			// getPaymentAmt must not be null; its double value becomes the allocation total.
			postingAllocation.setTotalAmt(new Double(payment.getPaymentAmt()
					.doubleValue()));
			postingAllocation.setPayment(payment);
			postingAllocationList.add(postingAllocation);
			postingAllocationDao
					.createPostingAllocationsForPmtId(postingAllocationList);
			logger.info("ENS Post Allc entity created successfully for this BAN:-"
					+ payment.getBillingApplicationAccntId());
		} catch (ServiceLocatorException e) {
			logger.error("Exception caught in Creating PostingAllocationToENS while connecting to posting allocation dao.Service Locator Exception"
					+ e);
			throw new ControlledActivityException(
					-1,
					"Exception caught in Creating PostingAllocationToENS while connecting to posting allocation. ",
					e);
		} catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database"
					+ e);
			throw new ControlledActivityException(
					-1,
					"Exception caught while Creating a record in the posting allocation with the ENS BAN. ",
					e);
		}
		logger.info("execute(-)");
	}

	/**
	 * Invokes Web Service - Makes a near-passthru call.
	 **/
	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		logger.info("invoke(+)");

		PaymentWSServiceSoapBindingStub serviceStub = null;
		PostEnsemblePaymentRequest ensemblePaymentReq = new PostEnsemblePaymentRequest();
		ServiceResponse resp = null;
		try {

			// The connection must be the stub from openConnection and the request the object from
			// getRequestData; a wrong type fails the cast and, like any service fault, becomes an
			// AdapterException with code -1.
			serviceStub = (PaymentWSServiceSoapBindingStub) connection;
			ensemblePaymentReq = (PostEnsemblePaymentRequest) requestData;
			resp = serviceStub.postEnsemblePayment(ensemblePaymentReq);
		} catch (Exception e) {
			logger.error(
					"Caught exception in ENSPostingWebServiceAdaptorActivity",
					e);
			throw new AdapterException(-1,
					"Caught exception in ENSPostingWebServiceAdaptorActivity",
					e);
		}

		logger.info("invoke(-)");
		return resp;
	}

	/**
	 * @see com.centurytel.www.PaymentWS.ServiceResponse
	 **/
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		String ensFailureResp = null;
		// Return code 0 means SUCCESS; any other code means FAILURE, and if the reply has an error
		// its code and message are stored joined by a pipe, for example 17 and "Account not found"
		// become "17|Account not found".
		if (response != null) {
			ServiceResponse serviceResponse = (ServiceResponse) response;
			if (serviceResponse != null
					&& serviceResponse.getReturnCode() == 0) {
				logger.info("returnCode: " + serviceResponse.getReturnCode());
				logger.info("Success response from ENS for Payment:"
						+ payment.getPaymentId());
				super.setReturnCode("SUCCESS");
			} else {
				logger.info("Failure response from ENS for Payment:"
						+ payment.getPaymentId());
				if (serviceResponse != null) {
					logger.info("returnCode: "
							+ serviceResponse.getReturnCode());
					// Without an error object only the return code is logged, and
					// ENSFailureResponseData is not set.
					if (serviceResponse.getError() != null) {
						ensFailureResp = String.valueOf(serviceResponse.getError()
								.getErrorCode())
								+ "|"
								+ serviceResponse.getError().getErrorMessage();
						super.setParameterValue("ENSFailureResponseData",
								ensFailureResp);
						logger.info("errorCode: "
								+ serviceResponse.getError().getErrorCode());
						logger.info("errorMessage: "
								+ serviceResponse.getError().getErrorMessage());
						logger.info("errorMessage: "
								+ serviceResponse.getError().getSeverity());
					}
				}
				super.setReturnCode("FAILURE");
			}
		} else {
			// A null reply raises alarm 6072 and stores a blank code before the pipe, so readers
			// of ENSFailureResponseData still find the same two-part format.
			sendAlarm("6072");
			logger.info("Null response from ENS for Payment:"
					+ payment.getPaymentId());
			ensFailureResp = " |Null reponse from ENS";
			super.setParameterValue("ENSFailureResponseData", ensFailureResp);
			super.setReturnCode("FAILURE");
		}
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("ENSWebService::handleAdapterFailure()(+)");
		// Uses the same "code|message" format as handleAdapterSuccess, for example -1 and "Read
		// timed out" give "-1|Read timed out"; errorCause must not be null because its message is
		// read.
		String ensFailureResp = String.valueOf(String.valueOf(errorCode)) + "|"
				+ errorCause.getMessage();
		super.setParameterValue("ENSFailureResponseData", ensFailureResp);
		String message = "ENSWebService Failed" + " for the payment "
				+ getMasterRequestId();

		logger.error(message, errorCause);
		sendAlarm("6072");
		logger.info("ENSWebService::handleAdapterFailure()(-)");
		super.setReturnCode("FAILURE");
	}

	/**
	 * @return TIMEOUT value
	 * @throws PropertyException
	 */
	protected String getTimeOut() throws PropertyException {
		// openConnection parses the returned value as an integer.
		return getAttributeValueSmart(TIMEOUT);
	}

	protected void sendAlarm(String alarmCode) {
		// Both handlers call this with alarm code 6072.
		AlarmLogger.sendMessage(alarmCode);
	}

	/**
	 * Builds a document holding a single error entry.
	 */
	public SubmitPaymentSubServiceDataDocument buildErrorList(String errorCd,
			String errorMsg) {
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory
				.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory
				.newInstance();
		// The array has exactly one slot, so the document always holds a single error entry.
		ErrorList errorList[] = new ErrorList[1];
		errorList[0] = ErrorList.Factory.newInstance();
		errorList[0].setErrorCode(errorCd);
		errorList[0].setErrorMessage(errorMsg);
		submitPaymentSubServiceData.setErrorListArray(errorList);
		submitPaymentSubServiceDataDocument
				.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
		return submitPaymentSubServiceDataDocument;
	}

	/**
	 * Maps the internal method code to the service's two-letter code using exact, case-sensitive
	 * matches: ATM gives DP, as does any method whose card type is on the ATM network; CARD gives
	 * CC; CASH, PDEP, SHTG and EDI give CA; CHK gives CK; ACH gives OD. An empty or unmatched code
	 * returns null.
	 */
	public static String translatePaymentMethodCd(String paymentMethodCd,
			String cardTypeCd) {
		String paymentMethodCdRes = null;
		if (!MiscUtils.isStringNullOrEmpty(paymentMethodCd)) {
			// The ATM test comes first, so a CARD payment whose card type is on the ATM network
			// returns DP, not CC.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString()
					.equals(paymentMethodCd) || isAtm(cardTypeCd)) {
				paymentMethodCdRes = "DP";
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
					.toString().equals(paymentMethodCd)) {
				paymentMethodCdRes = "CC";
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH
					.toString().equals(paymentMethodCd)
					|| EPWFReferenceDataConstants.PAYMENT_METHOD_CD.PDEP
							.toString().equals(paymentMethodCd)
					|| EPWFReferenceDataConstants.PAYMENT_METHOD_CD.SHTG
							.toString().equals(paymentMethodCd)
					|| EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI
							.toString().equals(paymentMethodCd)) {
				paymentMethodCdRes = "CA";
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK
					.toString().equals(paymentMethodCd)) {
				paymentMethodCdRes = "CK";
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
					.toString().equals(paymentMethodCd)) {
				paymentMethodCdRes = "OD";
			}
		}
		return paymentMethodCdRes;
	}

	/**
	 * Returns true only when CardTypeDefCache finds the card type and its network type equals ATM;
	 * an empty code, a cache miss or a failed lookup, which is logged, all give false.
	 */
	private static boolean isAtm(String cardTypeCd) {
		boolean isAtm = false;

		CardTypeDef cardTypeDef = null;
		if (!MiscUtils.isStringNullOrEmpty(cardTypeCd)) {
			try {
				cardTypeDef = CardTypeDefCache.getInstance().getCardTypeDef(
						cardTypeCd);

				if (cardTypeDef != null
						&& EPWFReferenceDataConstants.NETWORK_TYPE_CD.ATM
								.toString().equals(
										cardTypeDef.getNetworkTyp())) {
					isAtm = true;
				}
			} catch (Exception e) {
				logger.error(
						"Caught exception in ENSPostingWebServiceAdaptorActivity",
						e);
			}
		}

		return isAtm;
	}

	/**
	 * Chooses the chargeback reason code from the payment field, so getRequestData must have
	 * loaded the payment first. CARD uses a configured code, ACH uses the settlement record, and
	 * any other method returns null.
	 */
	private String getResponseCode() throws ServiceLocatorException,
			EPWFDAOException, PropertyException {
		String responseCd = null;
		PaymentServiceMessageTable psmRecord = null;

		if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name()
				.equalsIgnoreCase(payment.getPaymentMethodCd())) {
			responseCd = propMgr.getStringProperty("ENSWebService",
					"ens.REASON_CODE_CARD_CHARGEBACK");
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()
				.equalsIgnoreCase(payment.getPaymentMethodCd())) {
			PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			psmRecord = paymentServiceMessageTableDao
					.getPSMByServiceTypeAndPaymentId(
							EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
									.toString(), payment.getPaymentId());

			// The stored response code is used only when a Settlement record exists and its code
			// is non-empty; otherwise ACH also returns null.
			if (psmRecord != null
					&& !MiscUtils.isStringNullOrEmpty(psmRecord
							.getServiceResponseCd())) {
				responseCd = psmRecord.getServiceResponseCd();
			}
		}
		logger.info("Response Code for chargeback is " + responseCd);

		return responseCd;

	}
}
