/*
 * Posts a stored payment to the DVAR customer-payment web service and records the outcome on that
 * payment. The connection returned by openConnection and the request returned by getRequestData
 * are cast back to a SOAP stub and a DvarWebServiceRequest in invoke, and invoke's response is
 * cast to DvarWebServiceResponse in handleAdapterSuccess. The master request id doubles as the
 * payment id, both for loading the payment and for every status update. A DVAR-0000 reply marks
 * the payment Posted, configured error codes request a resend with a count kept in a process
 * parameter, and other replies, a null reply or handleAdapterFailure mark it Posting_Error.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.dvar.dvar.ARTISRequestHeader;
import com.centurylink.dvar.dvar.AuthenticationInfo;
import com.centurylink.dvar.dvar.BusinessInteraction;
import com.centurylink.dvar.dvar.BusinessInteractionRole;
import com.centurylink.dvar.dvar.CharacteristicSpecification;
import com.centurylink.dvar.dvar.CharacteristicValue;
import com.centurylink.dvar.dvar.CreditCardPM;
import com.centurylink.dvar.dvar.Customer;
import com.centurylink.dvar.dvar.CustomerAccount;
import com.centurylink.dvar.dvar.CustomerPayment;
import com.centurylink.dvar.dvar.MessageInfo;
import com.centurylink.dvar.dvar.Money;
import com.centurylink.dvar.dvar.PartyInteractionRole;
import com.centurylink.dvar.dvar.PartyRole;
import com.centurylink.dvar.dvar.PaymentMethod;
import com.centurylink.dvar.dvar.PaymentPlan;
import com.centurylink.dvar.dvar.PostPaymentTransactionRequest;
import com.centurylink.dvar.dvar.PostPaymentTransactionRequestDetails;
import com.centurylink.dvar.dvar.PostPaymentTransactionResponse;
import com.centurylink.dvar.dvar.PostPaymentTransactionResponseDocument;
import com.centurylink.dvar.dvar.TargetSchemaVersionUsed;
import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceResponse;
import com.minozo.dvar.acctlookup.DVARCustomerPaymentWSSoapBindingStub;
import com.minozo.dvar.acctlookup.DVARCustomerPaymentWS_PortType;
import com.minozo.dvar.acctlookup.DVARCustomerPaymentWS_ServiceLocator;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each step reads shared settings from propMgr and the activity's own attributes, and reaches the
 * payment table through a PaymentDao looked up by its full interface name.
 */
public class DVARPostPaymentTransactionWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(DVARPostPaymentTransactionWSAdapterActivity.class);
	private static final String TIMEOUT = "TIMEOUT";
	/**
	 * Source of the credentials, the operator id and the retry settings, each read by group and
	 * key at the point of use.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	private static final String SERVICENAME = "PostPaymentTransactionRequest";
	/**
	 * Filled by getRequestData; the handlers never read it and address the payment only through
	 * the master request id.
	 */
	private Payment payment = null;
	/**
	 * Looked up again in each handler instead of reusing the instance set in getRequestData.
	 */
	private PaymentDao pdb = null;

	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		DVARCustomerPaymentWSSoapBindingStub serviceStub = null;

		try {

			// A malformed endpoint from getWsdlUrl throws here and ends up as a
			// ConnectionException.
			URL endPoint = new URL(getWsdlUrl());

			DVARCustomerPaymentWS_ServiceLocator svcLocator = new DVARCustomerPaymentWS_ServiceLocator();
			DVARCustomerPaymentWS_PortType serviceSoap = svcLocator.getDVARCustomerPaymentWSPort(endPoint);

			// The cast assumes the locator hands back the binding stub, since setTimeout is called
			// on the stub type.
			serviceStub = (DVARCustomerPaymentWSSoapBindingStub) serviceSoap;
			// The TIMEOUT attribute must parse as an int; a missing or non-numeric value throws
			// NumberFormatException, which the catch turns into a ConnectionException carrying
			// only the message.
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));

		} catch (Exception e) {

			e.printStackTrace();
			logger.info("openConnection(-)");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");

		return serviceStub;
	}

	@SuppressWarnings("deprecation")
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData(+)");
		DvarWebServiceRequest reqt = new DvarWebServiceRequest();
		try {

			String masterReqId = getMasterRequestId();
			// The master request id must be numeric, because it is the payment id; otherwise the
			// parse fails and the catch raises ControlledActivityException.
			Long paymentId = Long.valueOf(masterReqId);

			pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = pdb.getCompletePayment(paymentId);

			reqt.setServiceName(SERVICENAME);

			PostPaymentTransactionRequest postPmtTranReqt = PostPaymentTransactionRequest.Factory.newInstance();

			MessageInfo msgInfo = MessageInfo.Factory.newInstance();
			AuthenticationInfo authInfo = AuthenticationInfo.Factory.newInstance();
			// The password goes into the request in plain form; only the log copy built further
			// down is masked.
			authInfo.setAuthenticationId(propMgr.getStringProperty("EtalkServerConnection", "UserName"));
			authInfo.setAuthenticationPassword(propMgr.getStringProperty("EtalkServerConnection", "PassWord"));
			msgInfo.setAuthenticationInfo(authInfo);

			msgInfo.setMessageSrcSystem("EPWF");

			ARTISRequestHeader artisHeader = ARTISRequestHeader.Factory.newInstance();
			artisHeader.setARTISCorrelationId("EPWF");
			artisHeader.setHierarchyCalloutFlag(true);

			msgInfo.setARTISRequestHeader(artisHeader);

			TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsed.Factory.newInstance();
			targetSchema.setTargetXSDName(SERVICENAME);
			targetSchema.setMajorVersionNumber("3");
			targetSchema.setMinorVersionNumber("0");

			msgInfo.setTargetSchemaVersionUsed(targetSchema);

			postPmtTranReqt.setMessageInfo(msgInfo);

			PostPaymentTransactionRequestDetails[] postPayTranReqtDetArray = new PostPaymentTransactionRequestDetails[1];
			postPayTranReqtDetArray[0] = PostPaymentTransactionRequestDetails.Factory.newInstance();

			BusinessInteraction[] busInteractionArr = new BusinessInteraction[1];

			busInteractionArr[0] = BusinessInteraction.Factory.newInstance();

			//if TransactionTypCd is 'Refund' or 'Chargeback', the interaction type is 'V'
			if (!MiscUtils.isStringNullOrEmpty(payment.getTransactionTypCd())
					&& (payment.getTransactionTypCd().equalsIgnoreCase(
							EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString()) || payment
							.getTransactionTypCd().equalsIgnoreCase(
									EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()))) {
				busInteractionArr[0].setType("V");
			}
			//if TransactionTypCd is 'Payment' or 'ChargebackReversal', the interaction type is 'P'
			else if (!MiscUtils.isStringNullOrEmpty(payment.getTransactionTypCd())
					&& (payment.getTransactionTypCd().equalsIgnoreCase(
							EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString()) || payment
							.getTransactionTypCd().equalsIgnoreCase(
									EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString()))) {
				busInteractionArr[0].setType("P");

			}

			// When the transaction code is null, empty or none of the four codes, the interaction
			// is sent with no type. Both characteristic slots are always filled: slot 0 with the
			// operator id, slot 1 with the input channel code under the name RetailStoreId.
			CharacteristicValue[] characteristicValueArr =

			new CharacteristicValue[2];

			characteristicValueArr[0] = CharacteristicValue.Factory.newInstance();

			// If the property is empty, slot 0 is still named PaymentOperatorId but carries no
			// value.
			if (!MiscUtils.isStringNullOrEmpty(propMgr.getStringProperty("EPWF.DVARPostPayTransactionAdapter",
					"dvar.PAYMENTOPERATIONID"))) {
				characteristicValueArr[0].setValue(propMgr.getStringProperty("EPWF.DVARPostPayTransactionAdapter",
						"dvar.PAYMENTOPERATIONID"));
			}

			CharacteristicSpecification cs = CharacteristicSpecification.Factory.newInstance();
			cs.setName("PaymentOperatorId");
			characteristicValueArr[0].setCharacteristicSpecification(cs);

			characteristicValueArr[1] = CharacteristicValue.Factory.newInstance();
			characteristicValueArr[1].setValue(payment.getInputChannelCd());

			CharacteristicSpecification cs1 = CharacteristicSpecification.Factory.newInstance();
			cs1.setName("RetailStoreId");
			characteristicValueArr[1].setCharacteristicSpecification(cs1);

			busInteractionArr[0].setRootEntityDescribedByArray(characteristicValueArr);

			PartyInteractionRole[] partyInteractionRoleArr = new PartyInteractionRole[1];

			partyInteractionRoleArr[0] = PartyInteractionRole.Factory.newInstance();

			Customer[] customerArr = new Customer[1];

			customerArr[0] = Customer.Factory.newInstance();

			CustomerAccount[] customerAccountArr = new CustomerAccount[1];

			customerAccountArr[0] = CustomerAccount.Factory.newInstance();
			// The account is sent as type BAN, identified by the billing application account id.
			customerAccountArr[0].setID(payment.getBillingApplicationAccntId());
			customerAccountArr[0].setType("BAN");

			PaymentPlan[] payemntPlanArr = new PaymentPlan[1];
			payemntPlanArr[0] = PaymentPlan.Factory.newInstance();

			CustomerPayment[] customerPaymentArr = new CustomerPayment[1];
			customerPaymentArr[0] = CustomerPayment.Factory.newInstance();
			// The payment ID is the vendor payment id, while OriginalPaymentId carries this
			// system's own payment id.
			customerPaymentArr[0].setID(String.valueOf(payment.getVendorPaymentId()));
			customerPaymentArr[0].setOriginalPaymentId(String.valueOf(payment.getPaymentId()));

			Money money = Money.Factory.newInstance();

			money.setUnits("DOLLAR");

			// The amount goes through a double before rounding to cents, half up. For example,
			// 7.125 becomes 7.13, and 10.5 becomes 10.50.
			BigDecimal pendingAmtDecimalVal = new BigDecimal(payment.getPaymentAmt().doubleValue()).setScale(2,
					BigDecimal.ROUND_HALF_UP);
			money.setAmount(pendingAmtDecimalVal);
			customerPaymentArr[0].setAmount(money);

			SimpleDateFormat sqlFormatter = new SimpleDateFormat("yyyy-MM-dd");

			// Sends the processing date as four-digit year, month and day joined by hyphens; a
			// null date throws and ends in ControlledActivityException.
			customerPaymentArr[0].setPaymentDate(sqlFormatter.format(payment.getPaymentProcDt()));
			// Each comparison starts from the constant, so a null method code simply matches none.
			// Any code other than CARD, ATM, CHK or CASH leaves the method type unset.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equalsIgnoreCase(
					payment.getPaymentMethodCd())) {
				customerPaymentArr[0].setPaymentMethodType("CC");
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString().equalsIgnoreCase(
					payment.getPaymentMethodCd())) {
				customerPaymentArr[0].setPaymentMethodType("DP");
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString().equalsIgnoreCase(
					payment.getPaymentMethodCd())) {
				customerPaymentArr[0].setPaymentMethodType("CK");
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.toString().equalsIgnoreCase(
					payment.getPaymentMethodCd())) {
				customerPaymentArr[0].setPaymentMethodType("CA");
			}

			payemntPlanArr[0].setCustomerPaymentArray(customerPaymentArr);

			// A CreditCardPM is attached as the payment method for every method code. The card
			// number is filled only for CARD or ATM, and the card type whenever one is stored.
			CreditCardPM[] creditCardPMArr = new CreditCardPM[1];
			creditCardPMArr[0] = CreditCardPM.Factory.newInstance();

			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equalsIgnoreCase(
					payment.getPaymentMethodCd())
					|| EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString().equalsIgnoreCase(
							payment.getPaymentMethodCd())) {
				creditCardPMArr[0].setCreditCardNumber(payment.getMaskedPaymentAcctNo());
			}
			if (!MiscUtils.isStringNullOrEmpty(payment.getCardTypeCd())) {
				creditCardPMArr[0].setCardType(payment.getCardTypeCd());
			}

			// Java array covariance lets the CreditCardPM array pass as a PaymentMethod array; the
			// same applies to the two casts below.
			payemntPlanArr[0].setPaymentPlanUsePaymentMethodArray((PaymentMethod[]) creditCardPMArr);

			customerAccountArr[0].setPaymentPlanArray(payemntPlanArr);

			customerArr[0].setCustomerPossesesArray(customerAccountArr);

			partyInteractionRoleArr[0].setPartyInteractionRoleIdentifiedByArray((PartyRole[]) customerArr);

			busInteractionArr[0].setBusinessInteractionInvolvesArray((BusinessInteractionRole[]) partyInteractionRoleArr);

			postPayTranReqtDetArray[0].setBusinessInteractionArray(busInteractionArr);

			postPmtTranReqt.setPostPaymentTransactionRequestDetailsArray(postPayTranReqtDetArray);

			// Masks the password on a copy, so the request actually sent keeps the real password.
			PostPaymentTransactionRequest logCopy = (PostPaymentTransactionRequest) postPmtTranReqt.copy();
			logCopy.getMessageInfo().getAuthenticationInfo().setAuthenticationPassword("****");
			logger.info("DVAR Request :::" + logCopy.xmlText());

			String postPmtTranReqtXmlStr = postPmtTranReqt.xmlText();

			// wrap the fragment in the namespaced request root element
			String xmlOpenTag = "<dvar:PostPaymentTransactionRequest xmlns:dvar=\"http://dvar.example/DVAR.xsd\">";

			// Serializing an element that is not a document yields an <xml-fragment> wrapper; both
			// tags are swapped for the namespaced root element the service expects.
			postPmtTranReqtXmlStr = postPmtTranReqtXmlStr.replace("<xml-fragment>", xmlOpenTag);

			String xmlCloseTag = "</dvar:PostPaymentTransactionRequest>";

			postPmtTranReqtXmlStr = postPmtTranReqtXmlStr.replace("</xml-fragment>", xmlCloseTag);

			logger.info("DVAR Request root element :::" + xmlOpenTag);

			reqt.setServiceDetail(postPmtTranReqtXmlStr);

		} catch (Exception ex) {
			// Any failure while building the request is printed and raised, so no incomplete
			// request is returned.
			ex.printStackTrace();
			throw new ControlledActivityException("Failed to build DVAR request: " + ex.getMessage());
		}

		logger.info("getRequestData(-)");
		return reqt;
	}

	@Override
	public Object invoke(Object connection, Object requestData) {

		logger.info("invoke(+)");
		DVARCustomerPaymentWSSoapBindingStub serviceStub = null;

		// This placeholder is replaced by the cast request before use.
		DvarWebServiceRequest reqt = new DvarWebServiceRequest();
		DvarWebServiceResponse resp = null;
		try {
			serviceStub = (DVARCustomerPaymentWSSoapBindingStub) connection;
			reqt = (DvarWebServiceRequest) requestData;
			resp = serviceStub.invokeWebService(reqt);

		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.info("invoke(-)");
		return resp;
	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

		PostPaymentTransactionResponse resp = null;

		try {

			pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			if (response != null) {

				DvarWebServiceResponse dvarResponse = (DvarWebServiceResponse) response;

				// A reply that fails to parse falls into the generic catch below: it is logged at
				// debug level and the status stays unchanged.
				PostPaymentTransactionResponseDocument postPmtTranRespDoc = PostPaymentTransactionResponseDocument.Factory
						.parse(dvarResponse.getResponse());

				resp = postPmtTranRespDoc.getPostPaymentTransactionResponse();

				// The success code is compared case-insensitively. A reply without a message
				// status throws NullPointerException here, which the generic catch handles.
				if ("DVAR-0000".equalsIgnoreCase(resp.getMessageStatus()
						.getErrorCode())) {

					logger.info("Dvar Response:::" + resp.xmlText());
					pdb.updatePaymentStatus(Long.valueOf(getMasterRequestId()),
							EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString(),
							"EPWF_APP");
					// The Stop return code ends the retry path after a successful post.
					setReturnCode("Stop");

				} else {
					logger.info("Dvar Response:::" + resp.xmlText());

					// The property must exist. Entries are split on commas without trimming, and
					// the later contains check is an exact, case-sensitive match.
					String errorCodesProp = propMgr.getStringProperty("EPWF.DVARPostPayTransactionAdapter",
							"dvar.RETRY_ERROR_CODES");

					List<String> errorCodeList = Arrays.asList(errorCodesProp.split(","));

					int retryCnt = Integer.valueOf(propMgr.getStringProperty("EPWF.DVARPostPayTransactionAdapter",
							"dvar.RETRY_COUNT"));

					if (errorCodeList.contains(resp.getMessageStatus().getErrorCode())) {

						// With RETRY_COUNT 3, successive retryable replies store 1, 2, 3 and 4,
						// each returning RESEND_REQT. The fifth sees 4 > 3, marks Posting_Error
						// and throws, so at most four resends happen.
						Integer retryCount = null;

						// The count is stored in the process parameter as a string and parsed back
						// on each retryable reply.
						if (super.getParameterValue("PostEnsembleTransaction_RetryCount") != null) {
							retryCount = Integer
									.valueOf(super.getParameterValue("PostEnsembleTransaction_RetryCount").toString());
						}
						if (retryCount == null) {
							retryCount = new Integer(1); // Initialize
							// retry count
							super.setParameterValue("PostEnsembleTransaction_RetryCount",
									String.valueOf(retryCount));
							setReturnCode("RESEND_REQT");
						} else {
							if (retryCount.intValue() > retryCnt) {
								// maximum retries exceeded
								pdb.updatePaymentStatus(Long.valueOf(getMasterRequestId()),EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString(),
										"EPWF_APP");
								// Thrown only after the status update succeeds. If that update
								// throws EPWFDAOException, the catch below swallows it and no
								// exception is raised; otherwise the ControlledActivityException
								// catch passes this one on.
								throw new ControlledActivityException("Maximum Retries Exceeded");
							} else {
								retryCount = retryCount.intValue() + 1;
								super.setParameterValue("PostEnsembleTransaction_RetryCount",
										String.valueOf(retryCount));
								setReturnCode("RESEND_REQT");
							}
						}
					} else {
						// A non-retryable error code marks Posting_Error but sets no return code
						// and throws nothing.
						logger.info("Got Failure Response from DVAR Service");
						pdb.updatePaymentStatus(Long.valueOf(getMasterRequestId()),
								EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString(),
								"EPWF_APP");
					}
				}

			} else {
				logger.info("Got a NULL response from DVAR Response.");
				pdb.updatePaymentStatus(Long.valueOf(getMasterRequestId()),
						EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString(),
						"EPWF_APP");
			}

		}

		catch (EPWFDAOException e) {

			// A failed status update is logged only when debug logging is on, and the method then
			// returns normally.
			if (isLogDebugEnabled()) {

				logger.debug("Exception occurred while updating payment status in  "
						+ "DVARPostPaymentTransactionWSAdapterActivity class." + e.getMessage());
				e.printStackTrace();
			}
		} catch (ControlledActivityException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is logged at debug level with no status change and no exception.
			logger.debug("Exception occurred DVARPostPaymentTransactionWSAdapterActivity. - handleAdapterSuccess method"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {

		// The same message and cause are used for the exception on all three exit paths.
		String message = "DVARPostPaymentTransactionWSAdapterActivity Failed.";
		logger.debug("errorCode::" + errorCode);
		// errorCause is dereferenced here, so a null cause throws NullPointerException before the
		// status update.
		logger.debug("errorCause::" + errorCause.getMessage());
		logger.error(message, errorCause);

		try {
			pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// The status is set to Posting_Error before the exception is thrown. The
			// ControlledActivityException is not one of the caught types, so it propagates. If the
			// lookup or the update fails, the error is logged and the exception is still thrown.
			pdb.updatePaymentStatus(Long.valueOf(getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString(), "EPWF_APP");
			throw new ControlledActivityException(errorCode, message, errorCause);

		} catch (ServiceLocatorException e) {
			logger.error(e.getMessage());
			throw new ControlledActivityException(errorCode, message, errorCause);
		} catch (EPWFDAOException e) {

			if (isLogDebugEnabled()) {
				logger.debug("Exception occurred while updating payment status in "
						+ " DVARPostPaymentTransactionWSAdapterActivity." + e.getMessage());
				e.printStackTrace();
			}
			throw new ControlledActivityException(errorCode, message, errorCause);
		}

	}

	/**
	 * Returns the attribute as a raw string; openConnection parses it as an int.
	 */
	protected String getTimeOut() throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}

}
