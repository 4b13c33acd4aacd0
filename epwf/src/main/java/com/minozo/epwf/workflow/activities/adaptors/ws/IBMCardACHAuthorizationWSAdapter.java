/*
 * Builds an authorization or verification request for a stored payment, then turns the remote
 * service's reply into a payment status, a workflow document and a service message row. The master
 * request id serves as the payment id. getRequestData reads it, fills the request wrapper through
 * buildIBMCardAuthorizationServiceWrapper, logs a copy with the account number replaced, and
 * returns the XML text. handleAdapterSuccess tells a TRX reply from an ERR reply, updates the
 * Payment through updatePaymentDetails, writes AuthorizePaymentSubProcess_SubSvcData and records
 * the reply with createPaymentServiceMessage. handleAdapterFailure marks the payment Session_Error
 * and writes a denied document with error 10002.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.ADDRESS_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * @description : This Adapter helps in establishing the web service call with IBM QEI web service.
 * 
 */
public class IBMCardACHAuthorizationWSAdapter extends IBMPaymentServcieAdapterActivityBase {

	/** Constant for serial version uid */
	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Log logger = LogFactory.getLog(IBMCardACHAuthorizationWSAdapter.class);

	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	/**
	 * Produces the request payload as XML text. It builds the wrapper, sets namespace options,
	 * serializes once for logging with a substituted account number, then serializes again with
	 * the plain number as the returned payload.
	 */
	protected Object getRequestData() throws ControlledActivityException {

		IBMWebservicesTRXWrapper reqWrapper = new IBMWebservicesTRXWrapper();

		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		String accountNum=null;
		// Any failure while building the payload is logged and rethrown, so no request is
		// serialized from a partly built payload.
		try {
			// Long.valueOf throws NumberFormatException for a non-numeric master request id. The
			// catch below wraps it, so no payload is produced.
			paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			buildIBMCardAuthorizationServiceWrapper(paymentId, reqWrapper);
		}

		catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}

		// Both namespaces are mapped to the empty string as load substitutes. The options object
		// returned here is the one configured, and getXmlOptions is called again before each
		// serialization below.
		XmlOptions options = reqWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();

		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		
		
		// Encrypting the Account Number before logging the request.
		if (reqWrapper.getTransactionInfo().getBAC() != null)
		{	accountNum = reqWrapper.getTransactionInfo().getBAC().getACN();
		}
		if (accountNum!=null) {
			
			try {
					// If encryptData throws, the error is only logged and the log line below shows
					// the number as it stands.
					reqWrapper.getTransactionInfo().getBAC().setACN(CryptographyUtil.encryptData(reqWrapper.getTransactionInfo().getBAC().getACN()));							
			}
			catch (Exception e) {
				logger.error("Exception Occured while Encrypting Account Number.", e);
			}
		}

		
		options = reqWrapper.getXmlOptions();
		// Serializes with the substituted ACN and passes it to the base class request logger.
		super.loggerInfoRequest(reqWrapper.getXmlBean().xmlText(options));
		//Restoring the plain Account Number for making a webservice call to QEI.
		if (accountNum!=null) {
			// Puts the original number back so the text returned below carries it rather than the
			// logged value.
			reqWrapper.getTransactionInfo().getBAC().setACN(accountNum);
		}
		
		options = reqWrapper.getXmlOptions();

		return reqWrapper.getXmlBean().xmlText(options);
	}

	/**
	 * Maps a non-null reply onto a payment status and an AuthorizePaymentSubServiceData document.
	 * A null reply only raises the alarm, leaving the payment, the workflow parameter and the
	 * message table untouched.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

		String serviceStatus = null;
		AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory
				.newInstance();
		AuthorizePaymentSubServiceData authPmtSubSvcData = AuthorizePaymentSubServiceData.Factory
				.newInstance();
		if (response != null) {
			try {
				logger.info("IBMCardVerifyWebServiceAdapter::handleAdapterSuccess()(+)");
				loggerInfoResponse(response.toString());

				IBMWebservicesTRXWrapper trxWrapper = null;
				IBMWebservicesERRWrapper errWrapper = null;

				// A reply that is not a String throws ClassCastException, which the generic catch
				// wraps.
				String resp = (String) response;
				// Check if the response from IBM is Transaction (TRX) or Error (ERR)object
				int trxIndex = resp.indexOf("<TRX>");
				if (trxIndex != -1) {
					// if TRX object create TRX wrapper
					trxWrapper = new IBMWebservicesTRXWrapper((String) response);
					
					TRX trx = trxWrapper.getTransactionDocument().getTRX();
					// A TRX without RES or without RCD is treated as a denial, with error 10003
					// added to the document.
					if (trx.getRES() ==null || trx.getRES().getRCD()==null) {
						
						authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
						updatePaymentDetails(PAYMENT_STATUS.Denied.toString(), trx);
						serviceStatus =  PAYMENT_STATUS.Denied.toString();
						ErrorList errorList = authPmtSubSvcData.addNewErrorList();
						errorList.setErrorCode("10003");
						errorList.setErrorMessage("Authorization Failed");
					}
					else if (Integer.parseInt(trx.getRES().getRCD()) == 0) {
						updatePaymentDetails(PAYMENT_STATUS.Approved.toString(), trx);
						// Set service status as Approved
						
						
						
						serviceStatus =  PAYMENT_STATUS.Approved.toString();
						authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Approved.name());
					}
					else if (Integer.parseInt(trx.getRES().getRCD()) == 10001) {
						if (trxWrapper.getResultInfo().getASA() != null && trxWrapper.getResultInfo().getASA().equalsIgnoreCase("TRUE")) {
							updatePaymentDetails(PAYMENT_STATUS.Assumed_Approval.toString(), trx);
							// Set service status as Assumed Approval
							
							serviceStatus = PAYMENT_STATUS.Assumed_Approval.toString();
							authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Approved.name());
							
						} 
						else {
							authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
									updatePaymentDetails(PAYMENT_STATUS.Denied.toString(), trx);
									serviceStatus =  PAYMENT_STATUS.Denied.toString();
									ErrorList errorList = authPmtSubSvcData.addNewErrorList();
									errorList.setErrorCode("10003");
									errorList.setErrorMessage("Authorization Failed");
						}
					} else {
								authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
								updatePaymentDetails(PAYMENT_STATUS.Denied.toString(),trx);
								serviceStatus =  PAYMENT_STATUS.Denied.toString();
								ErrorList errorList = authPmtSubSvcData.addNewErrorList();
								errorList.setErrorCode("10003");
								errorList.setErrorMessage("Authorization Failed");
					}
				}

				else {
					// An ERR reply sets the payment to Denied without TRX details. A reply with
					// neither tag leaves the payment and serviceStatus untouched, but the document
					// below still says Denied with error 10003.
					int errIndex = resp.indexOf("<ERR>");
					// if response is of error object
					if (errIndex != -1) {
						// create ERR wrapper
						errWrapper = new IBMWebservicesERRWrapper((String) response);						
						String msg = "IBM ACH Verify WebService returned an Error Response:" + errWrapper.toString()
						+ " ErrorId:" + errWrapper.getErrorID() + " ErrorMessage:"
						+ errWrapper.getErrorMessage() + " ReturnCode:" + errWrapper.getReturnCode();
						logger.info(msg);	
						updatePaymentDetails(PAYMENT_STATUS.Denied.toString(),null);
						serviceStatus =  PAYMENT_STATUS.Denied.toString();


					}
					authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
					ErrorList errorList = authPmtSubSvcData.addNewErrorList();
					errorList.setErrorCode("10003");
					errorList.setErrorMessage("Authorization Failed");
				}	// Setting the wrapper object into the process variable.
				// Every non-null reply path reaches here, so the workflow parameter is always
				// written. trxWrapper stays null for ERR or unrecognized replies, and
				// createPaymentServiceMessage then returns without writing a row. Only TRX replies
				// are recorded.
				authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
				logger.info(authPmtSubSvcDataDocument);
				logger.info("serviceStatus::::::::::::::" + serviceStatus);
				super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class
						.getName(), authPmtSubSvcDataDocument);
						// create PaymentServiceMessage entry
						createPaymentServiceMessage(trxWrapper, serviceStatus);
					}catch (XmlException e) {
				// XmlException comes from parsing the reply into a TRX or ERR wrapper.
				logger.fatal(e.getMessage(), e);
				throw new ControlledActivityException(e.getMessage(), e);
			} catch (Exception e) {
				logger.fatal(e.getMessage(), e);
				throw new ControlledActivityException(
						"Exception caught in IBMCardACHAuthorizationWSAdapter - handleAdapterSuccess, while updating payment status ",
						e);
			}
		} else {
			sendAlarm();			
		}
	}

	/**
	 * Runs when the call fails or times out; errorCode and errorCause are not used. The status
	 * update comes first. If it throws, no document is written and the failure is wrapped below.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		
		
		try {
			
			logger.info("No Response from IBM/Connection timeout");
			updatePaymentStatus(PAYMENT_STATUS.Session_Error.toString());
			AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
			AuthorizePaymentSubServiceData authPmtSubSvcData = AuthorizePaymentSubServiceData.Factory.newInstance();
			// The document says Denied while the payment row holds Session_Error. Error 10002
			// separates this case from the 10003 reply denials.
			authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());			
			sendAlarm();			
			ErrorList errorList = authPmtSubSvcData.addNewErrorList();
			errorList.setErrorCode("10002");
			errorList.setErrorMessage("Received an Error/Timeout while calling IBM, the order was not processed.");
			authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
			super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
			
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);	
			throw new ControlledActivityException(
					"Exception caught in IBMCardACHAuthorizationWSAdapter - handleAdapterFailure, while updating payment status ",
					e);
		}
	
	}

	public String getResourceType() {
		return "trx";
	}
	 
    /**
     * Sends the fixed code "4000" through AlarmLogger. It is called for a null reply and for every
     * adapter failure.
     */
    protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");
	} 
	/**
	 * Method for creating IBM payload
	 * 
	 * @param Long
	 *            paymentId
	 * @param IBMWebservicesTRXWrapper
	 *            transaction
	 * @throws ControlledActivityException
	 */
	public void buildIBMCardAuthorizationServiceWrapper(Long paymentId, IBMWebservicesTRXWrapper transaction)
			throws ControlledActivityException {
		logger.info("(+)buildIBMCardAuthorizationServiceWrapper"); //$NON-NLS-1$
		Payment payment = null;
		PaymentDao paymentDao = null;
		String transactionId=null;
		Date orderDate = null;
		String orderNumber = null;
		String typeCode=null ;
		String customerTypeCode=null ;
		String customerId = null;
		
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// When no Payment exists for the id, this method only logs and returns normally. The
			// wrapper is left unfilled and no exception reaches the caller.
			payment = paymentDao.findEntityById(paymentId);
			if (payment != null) 
			{
				
				transaction.setExternalTransactionID(paymentId.toString());// transactionID
				
				String paymentMethod=payment.getPaymentMethodCd();
				// Chooses the service action. CARD with OneTime gives CardAuthorize, CARD with
				// Scheduled gives CardVerify, and ACH gives ACHVerify. Any other combination
				// leaves the service unset.
				if(PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(paymentMethod))
				{
					String paymentScheduleCd=payment.getPaymentScheduleCd();
					if(PAYMENT_SCHEDULE_CD.OneTime.name().equalsIgnoreCase(paymentScheduleCd)){
						transaction.setService(SERVICE_ACTION_TYPE.CardAuthorize.toString());
					}else if(PAYMENT_SCHEDULE_CD.Scheduled.name().equalsIgnoreCase(paymentScheduleCd)){
						transaction.setService(SERVICE_ACTION_TYPE.CardVerify.toString());
					}
				}else if(PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(paymentMethod))
				{
					transaction.setService(SERVICE_ACTION_TYPE.ACHVerify.toString());
				}
				transaction.setProjectCd(payment.getProjectCd());
				
				// Iterates payment.getPaymentAddresses(), so a null set throws
				// NullPointerException, which is wrapped below.
				setBillingAddress(transaction, payment.getPaymentAddresses());  
				
				
				transaction.setCurrency("USD");
				// Amounts pass through doubleValue, so BigDecimal holds the double's binary value
				// before rounding. Example: payment 10.00 and fee 1.50 give net 11.50. Tax 0.83 is
				// added to the unrounded net, giving gross 12.33, and each is rounded half-up to
				// two places. A null fee or tax throws NullPointerException.
				BigDecimal netAmt = new BigDecimal(payment.getPaymentAmt().doubleValue());
				netAmt = netAmt.add(new BigDecimal(payment.getConvenienceFeeAmt().doubleValue()));
				transaction.setNetAmount(netAmt.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				transaction.setTaxAmount(payment.getTotalTaxAmt());
				
				BigDecimal grossAmt = netAmt.add(new BigDecimal(payment.getTotalTaxAmt().doubleValue()));
				transaction.setGrossAmount(grossAmt.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				// Looks up earlier Verification messages and takes the first one whose status is
				// Approved or Assumed_Approval.
				List<PaymentServiceMessage> paymentServiceMessageList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId,SERVICE_TYPE_CD.Verification.toString());
				PaymentServiceMessage paymentServiceMessageRecord=null;
				if(paymentServiceMessageList!=null && !paymentServiceMessageList.isEmpty())
				{
					for(PaymentServiceMessage pmtSvcMsgRecord:paymentServiceMessageList)
					{
						String psmStatus = pmtSvcMsgRecord.getServiceStatusCd();								
								if(SERVICE_STATUS_CD.Approved.name().equalsIgnoreCase(psmStatus) || SERVICE_STATUS_CD.Assumed_Approval.name().equalsIgnoreCase(psmStatus))
								{
									paymentServiceMessageRecord= pmtSvcMsgRecord;
									break;
								}
					}
							
					
					// With a qualifying record, VerifyLowAmount reuses its transaction id as the
					// transaction reference. TempWallet instead sends the payment's verification
					// reference as the profile, with PRG "MINOZO". If the list is non-empty but
					// nothing qualifies, no payment instrument is set and the wallet and bank
					// branch below is not tried.
					transactionId=paymentServiceMessageRecord!=null ? paymentServiceMessageRecord.getServiceTransactionId() : null;
					if(transactionId!=null)
					{
							if(SERVICE_ACTION_TYPE.VerifyLowAmount.name().equalsIgnoreCase(paymentServiceMessageRecord.getServiceActionCd())){
								transaction.setTransactionReference(transactionId);
							}else if(SERVICE_ACTION_TYPE.TempWallet.name().equalsIgnoreCase(paymentServiceMessageRecord.getServiceActionCd())){
								transaction.setProfileReference(payment.getPaymentVerificationRefVal());
								transaction.setPRG("MINOZO");
							}
					}
					
				}
				else
				{
					// Without verification history the wallet route needs both references
					// non-null. Otherwise bank details are used if any of the three fields is
					// present, and failing both the method throws.
					String walletReference=payment.getWalletReferenceVal();
					String instrumentReference=payment.getPaymentInstrumentRefVal();
					if(walletReference!=null && instrumentReference!=null)
					{
						transaction.setProfileReference(walletReference);
						transaction.setInstrumentReference(instrumentReference);
					}
					else if(areBankAccountDetailsPresent(payment))
					{
						BAC bankDetails=BAC.Factory.newInstance();
						
						// The request keeps the plain number in BAC, while the Payment row's
						// number is replaced by encryptData's result and merged now, before the
						// request is sent. A later rebuild from the same row would read the
						// replaced value.
						if (payment.getBankAcctNum()!=null){
							bankDetails.setACN(payment.getBankAcctNum());
							payment.setBankAcctNum(CryptographyUtil.encryptData(bankDetails.getACN()));		
							paymentDao.mergeEntity(payment);
						}
					

						if (payment.getBankRoutingCd()!=null){
							bankDetails.setRTN(payment.getBankRoutingCd());
						}

						if (payment.getBankAcctTypeCd()!=null){
							bankDetails.setATP(payment.getBankAcctTypeCd());
						}
						transaction.setBankAcctInfo(bankDetails);
					}
					else 
					{
						String errorMessage = "Wallet Values And Payment Instrument Details Values were null";
						// This exception is caught by the generic catch below and wrapped again
						// with the same message.
						throw new ControlledActivityException(errorMessage, new Exception(errorMessage));
					}
				}
				// A null billing application account id throws NullPointerException here, which is
				// wrapped below.
				transaction.setInvoiceNumber(payment.getBillingApplicationAccntId().toString());

			
				orderDate = payment.getPaymentProcDt();
				orderNumber = payment.getOrderNo();
				typeCode =payment.getPaymentTypeCd();

				// Adding the OrderNumber Details(AD & AP)
				if (PAYMENT_TYPE.AD.name().equalsIgnoreCase(typeCode) || PAYMENT_TYPE.AP.name().equalsIgnoreCase(typeCode)){
					transaction.setOrderDate(orderDate);
					if(!MiscUtils.isStringNullOrEmpty(orderNumber)){
						transaction.setOrderNumber(orderNumber);
					}

				}
											

				setNameDetails(transaction,payment);
										
				if(!MiscUtils.isStringNullOrEmpty(payment.getConsentMediumCd())){
					transaction.setConsentMedium(payment.getConsentMediumCd());
				}


				// The merchant country is fixed at "US", matching the fixed "USD" currency above.
				transaction.setMerchantCountry("US");
				customerId = payment.getVendorCustomerId();
				if(!MiscUtils.isStringNullOrEmpty(customerId))
				{
					transaction.setCustomerId(customerId);
				}

				customerTypeCode =payment.getVendorCustomerTypeCd();
				if(!MiscUtils.isStringNullOrEmpty(customerTypeCode))
				{
					transaction.setCustType(customerTypeCode);
				} 
				// Labels 0, 1, 3, 4 and 5 are filled from the billing account, payment id,
				// billing, source and destination application codes. Each code is converted with
				// toString, so a null one throws NullPointerException.
				transaction.setPaymentNumber(payment.getPaymentId().toString());
				if(!MiscUtils.isStringNullOrEmpty(payment.getBillingApplicationAccntId()))
				{
					transaction.setTransactionLabel0(payment.getBillingApplicationAccntId().toString());
				}
				
				transaction.setTransactionLabel1(payment.getPaymentId().toString());
				transaction.setTransactionLabel3(payment.getBillingApplicationCd().toString());
				transaction.setTransactionLabel4(payment.getSourceApplicationCd().toString());
				transaction.setTransactionLabel5(payment.getDestApplicationCd().toString());

			}
			else {
				logger.info("Payment record does not exist with this payment id");
			}
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("(-)buildIBMCardAuthorizationServiceWrapper()"); //$NON-NLS-1$
	}
	/**
	 * Method for checking whether at least one of the bank account details is present
	 * 
	 * @param Payment
	 * @return boolean
	 */
	public boolean areBankAccountDetailsPresent(Payment p)
	{
		// Returns false only when all three bank fields are null or empty. For example, a routing
		// code alone gives true.
		if(MiscUtils.isStringNullOrEmpty(p.getBankAcctNum()) && MiscUtils.isStringNullOrEmpty(p.getBankAcctTypeCd()) && MiscUtils.isStringNullOrEmpty(p.getBankRoutingCd()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Method for Creating PaymentServiceMessage Entry for updating
	 * PaymentServiceMessage table based on the service response
	 * 
	 * @param IBMWebServices
	 *            -TRXWrapper
	 * @throws ControlledActivityException
	 */
	public void createPaymentServiceMessage(IBMWebservicesTRXWrapper respWrapper, String serviceStatus)
			throws ControlledActivityException {

		// The id is parsed outside the try, so a non-numeric master request id escapes as
		// NumberFormatException, not wrapped.
		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		paymentId = Long.valueOf(masterReqId);
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
		 PaymentDao paymentDao = null;
		 
		String transactionID = null;
		try {

			// ERR and unrecognized replies pass null here, so no row is written for them.
			if (respWrapper == null) {
				return;
			}
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
			"com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.findEntityById(paymentId);			
			paymentServiceMessage.setPaymentId(paymentId);
			
			if(payment!=null)
			{
				// Mirrors the action choice in buildIBMCardAuthorizationServiceWrapper. If the
				// Payment is missing or the combination does not match, the action stays unset but
				// the row is still written.
				String paymentMethod=payment.getPaymentMethodCd();
				if(PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(paymentMethod))
				{
					paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.ACHVerify.name());
				}
				if(PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(paymentMethod))
				{	
					String paymentScheduleCd=payment.getPaymentScheduleCd();
					if(PAYMENT_SCHEDULE_CD.OneTime.name().equalsIgnoreCase(paymentScheduleCd)){
						paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.CardAuthorize.name());
					}else if(PAYMENT_SCHEDULE_CD.Scheduled.name().equalsIgnoreCase(paymentScheduleCd)){
						paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.CardVerify.name());
					}
				}
			}
			transactionID = respWrapper.getTransactionID();

			if (transactionID != null) {
				paymentServiceMessage.setServiceTransactionId(transactionID);
			}

			if (respWrapper.getResultInfo() != null) {

				if (respWrapper.getResultInfo().getRCD() != null){
					paymentServiceMessage.setServiceResponseCd(respWrapper.getResultInfo().getRCD());
				}

				// getSTM and getETM must be non-null, or NullPointerException is wrapped below. A
				// timestamp is stored only when its millisecond value is positive.
				if (respWrapper.getResultInfo().getSTM().getTime().getTime() > 0){
					paymentServiceMessage.setServiceRequestDttm(new Timestamp(respWrapper.getResultInfo()
							.getSTM().getTime().getTime()));
				}

				if (respWrapper.getResultInfo().getPRC() != null){
					paymentServiceMessage.setPaymentProcessorCd(respWrapper.getResultInfo().getPRC());
				}
				if (respWrapper.getResultInfo().getETM().getTime().getTime() > 0){
					paymentServiceMessage.setServiceResponseDttm(new Timestamp(respWrapper.getResultInfo()
							.getETM().getTime().getTime()));
				}
				// MSG is copied even when null, unlike the guarded fields around it.
				paymentServiceMessage.setServiceResponseDsc(respWrapper.getResultInfo().getMSG());
			}

			String paymentProcessorReference = null;

			if (respWrapper.getTransactionInfo() != null
					&& respWrapper.getTransactionInfo().getAUT() != null
					&& respWrapper.getTransactionInfo().getAUT().getAUC() != null) {
				
				paymentProcessorReference = respWrapper.getTransactionInfo().getAUT().getAUC();
				paymentServiceMessage.setPaymentProcessorReferenceNo(paymentProcessorReference);
			}

			
			if (respWrapper.getResultInfo() != null) 
			{
				if (respWrapper.getResultInfo().getBRC() != null) {
					paymentServiceMessage.setPaymentProcessorResponseCd(respWrapper.getResultInfo().getBRC());
				}
			}
			// The type is Authorization, whereas the build method reads Verification rows. Status
			// is set whenever a value is supplied, which every TRX path in handleAdapterSuccess
			// does.
			paymentServiceMessage.setServiceTypeCd(SERVICE_TYPE_CD.Authorization.toString());				
			if(serviceStatus!=null){
			paymentServiceMessage.setServiceStatusCd(serviceStatus);
			}
			AuditingFields auditFields = new AuditingFields();
			// Audit fields mark the row as created by "EPWF_APP" at the current time.
			auditFields.setCreatedBy("EPWF_APP");
			auditFields.setCreationDate(new Timestamp(new java.util.Date().getTime()));
			paymentServiceMessage.setAuditFields(auditFields);

			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			paymentServiceMessageTableDao.persistent(paymentServiceMessage);
		}

		catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException("ServiceLocatorException while creating the PaymentServiceMessage", e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}

	}

	private void setBillingAddress(IBMWebservicesTRXWrapper transaction,
			Set<PaymentAddress> paymentAddresses) {
		logger.info("(+)setBillingAddress()"); //$NON-NLS-1$	
		Address addressDetails = null;
		// Copies each BLG address in iteration order. With several, a later one overwrites any
		// field it has non-empty, and country is set to "US" whenever a BLG entry has an Address.
		Iterator<PaymentAddress> paymentAddressIterator = paymentAddresses.iterator();
		while (paymentAddressIterator.hasNext()) 
		{
			PaymentAddress paymentAddress = paymentAddressIterator.next();
			if (paymentAddress.getAddressTypeCd() != null
					&& ADDRESS_TYPE.BLG.name().equalsIgnoreCase(paymentAddress.getAddressTypeCd())) 
			{
				addressDetails = paymentAddress.getAddress();
				if (addressDetails != null) 
				{
					if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPrimaryDeliveryAdrs())) {
						transaction.setCusAddressLine1(addressDetails.getPrimaryDeliveryAdrs());
					}
					if (!MiscUtils.isStringNullOrEmpty(addressDetails.getSecondaryDeliveryAdrs())) {
						transaction.setCusAddressLine2(addressDetails.getSecondaryDeliveryAdrs());
					}
					if (!MiscUtils.isStringNullOrEmpty(addressDetails.getCityNm())) {
						transaction.setCusCity(addressDetails.getCityNm());
					}
					if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPostalCd())) {
						transaction.setCusZipCode(addressDetails.getPostalCd());
					}
					if (!MiscUtils.isStringNullOrEmpty(addressDetails.getStateCd())) {
						transaction.setCusState(addressDetails.getStateCd());
					}
					transaction.setCusCountry("US");
					
				}
				
			}
			
		}
		logger.info("(-)setBillingAddress()"); //$NON-NLS-1$
	
	}

	/**
	 * Copies first, last and business names, each only when non-empty. Personal and company names
	 * can therefore both be sent.
	 */
	private void setNameDetails(IBMWebservicesTRXWrapper transaction, Payment payment) {
		logger.info("(+)setNameDetails()"); //$NON-NLS-1$	
		String firstName = payment.getFirstNm();
		String lastName = payment.getLastNm();
		String businessName = payment.getBusinessNm();
		if (!MiscUtils.isStringNullOrEmpty(firstName)) {
			transaction.setCusFirstName(firstName);
		}
		if (!MiscUtils.isStringNullOrEmpty(lastName)) {
			transaction.setCusLastName(lastName);
		}
		if (!MiscUtils.isStringNullOrEmpty(businessName)) {
			transaction.setCusCompanyName(businessName);
		}
		logger.info("(-)setNameDetails()"); //$NON-NLS-1$
	
		
	}
	
	
	/**
	 * Sets the status on the Payment loaded with findById and stamps audit fields as "EPWF_APP". A
	 * missing Payment throws NullPointerException, which is wrapped below.
	 */
	private void updatePaymentDetails(String paymentStatus,TRX trx) throws ControlledActivityException,EPWFDAOException {
		String masterReqId = getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findById(paymentId);
			payment.setPaymentStatusCd(paymentStatus);
			payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
			payment.getAuditFields().setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
			if(trx!=null)
			{
				
				// When a TRX is given, MPY becomes the process method. With a CRD element, MPY
				// also becomes the card type and SCN the masked number. Otherwise a BAC element
				// supplies the masked number from SAN and the routing code from RTN.
				payment.setPaymentProcessMethodCd(trx.getMPY());
				if(trx.getCRD()!=null)
				{
					if(trx.getMPY()!=null){
						payment.setCardTypeCd(trx.getMPY());
					}
					if (trx.getCRD().getCLV()!=null){
						payment.setCardLevelVal(trx.getCRD().getCLV());
					}
					if (trx.getCRD().getSCN()!=null)
					{
						payment.setMaskedPaymentAcctNo(trx.getCRD().getSCN());
					}


				}
				else if(trx.getBAC()!=null)
				{
					payment.setMaskedPaymentAcctNo(trx.getBAC().getSAN());
					payment.setBankRoutingCd(trx.getBAC().getRTN());
				}	
			}
			// flush forces the merge to the database now. The status check after it only adds a
			// log line.
			paymentDao.mergeEntity(payment);
			paymentDao.flush();
			if(payment.getPaymentStatusCd().equalsIgnoreCase(paymentStatus))
			{
				logger.info("PaymentStatus successfully updated to " + paymentStatus);
			}
		} catch (ServiceLocatorException e) {
			// Both catches rethrow with the message only, so the original cause is not attached to
			// the new exception.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}



}
