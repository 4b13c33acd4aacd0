/*
 * Handles an AutoPay enrollment or unenrollment request for a wallet and always answers with
 * response XML as a string. When a payment-process rule keyed by input channel and source
 * application applies, the request's bank or card details are first written into a local wallet
 * record. Business rules follow: only CRIS IR accounts are accepted, and an enrollment without
 * local details needs a remote wallet lookup. Mandatory-field and duplicate checks come next. A
 * passing request becomes an Initiated enrollment row whose id drives a synchronous workflow
 * process; that process's XML answer must read "Success". Failures produce an F response, and once
 * the row exists they also mark it Failed.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Class EnrollAndUnEnrollAutoPayProcessor provides methods to process Enrollment and UnEnrollment request
 * of AutoPay option.
 *
 */
public class EnrollAndUnEnrollAutoPayProcessor {

	private static Log logger = LogFactory.getLog(EnrollAndUnEnrollAutoPayProcessor.class);

	/**
	 * Error codes placed in the response ErrorList. Each validation or failure path picks one, and
	 * some codes are written inline, such as 10011 for unsupported accounts.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	/**
	 * The general message pairs with RESPONSE_ERROR_INVALID_XML in the handler's outer catch. The
	 * sub-service message is used when the process call, or the later update to Failed status,
	 * throws.
	 */
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the request was not processed.";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service.";
	private static final String RESPONSE_ERROR_BAN_PEND_STATUS = "10008";
	private static final String RESPONSE_ERROR_BAN_SENTTODOCS_STATUS = "10009";
	private static final String RESPONSE_ERROR_WALLET_REF_NOT_FOUND_DB = "10010";

	private static final String RESPONSE_ERROR_BAN_INITIATED_STATUS = "10012";

	PropertyManager propertyManager =  PropertyManagerImpl.getInstance();

	/*
	 * Processes the Enrollment and UnEnrollment request and returns response
	 */
	public String handleEnrollAndUnEnrollAutoPayRequest(WalletManagementServiceRequestWrapper request) {
		// Runs the stages in a fixed order and returns at the first stage that fails, always as
		// response XML; exceptions are caught and turned into failed responses rather than thrown.
		// requestId starts as "UNKNOWN" so that a failure reading the header still yields a
		// response with an id.
		logger.info("handleEnrollAndUnEnrollAutoPayRequest(+)");
		logger.info("EnrollAndUnEnrollAutoPayRequest:::: walletReferenceNumber=" + request.getWalletReferenceNumber());
		WalletManagementServiceResponseWrapper response = null;
		String requestId = "UNKNOWN";
		String autoPayEnrollmentServiceResponse = null;
		// Stays false unless the rule below applies and wallet details were written locally. When
		// true it makes validateBusinessRules skip the remote wallet lookup.
		Boolean extractPaymentMethodDetails = false;
		try {
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

			// The rule key needs both ids, so the step is skipped when either is missing;
			// validateRequest reports the missing id if the earlier checks pass.
			if(!MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId()) && !MiscUtils.isStringNullOrEmpty(request.getInputChannelId())){
				
			// The key combines channel, source application and the rule name EnrollAutoPayInsDt.
			// The rule counts only when it is found and its applied indicator equals "Y" in any
			// case, e.g. "y".
			String enrollAutoPayKey = PaymentProcessRuleRefCache.getInstance().buildKey(request.getInputChannelId().toString(),
					request.getSrcApplicationId().toString(), "EnrollAutoPayInsDt");
			PaymentProcessRuleRef enrollAutoPayInsDetRule=null;
			if(!MiscUtils.isStringNullOrEmpty(enrollAutoPayKey))
				enrollAutoPayInsDetRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(enrollAutoPayKey);
			if(enrollAutoPayInsDetRule !=null && "Y".equalsIgnoreCase(enrollAutoPayInsDetRule.getRuleAppliedInd())){
				// Any exception here, including a failed wallet insert, reaches the outer catch
				// and yields the general 10000 response before any enrollment row exists.
				extractPaymentMethodDetails=extractPaymentMethodDetails(request);
			}
			}
			logger.info("SPAY retrived wallet for this reference number:- "+request.getWalletReferenceNumber()+" is "+!extractPaymentMethodDetails);
			// Do business Validation.
			ErrorListDocument.ErrorList[] businessRuleErrors = validateBusinessRules(request,extractPaymentMethodDetails);
			if (businessRuleErrors != null && businessRuleErrors.length > 0 ) {
				response = createFailedResponseWrapper(requestId, businessRuleErrors);
				if (logger.isInfoEnabled()) 
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				return response.getXml();
			}

			//Do Mandatory Element Validation
			ErrorListDocument.ErrorList[] requestErrors = validateRequest(request);
			if  ( requestErrors != null && requestErrors.length > 0 ){
				response = createFailedResponseWrapper(requestId, requestErrors);
				if (logger.isInfoEnabled()) 
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				return response.getXml();
			}

			// The row is inserted as Initiated before the process call, so that its id can be
			// passed to the process and later failures can mark this row Failed.
			EnrollmentRequest enrollmentRequest = createEnrollmentRequestRecord(request);
			// createEnrollmentRequestRecord catches its own exceptions and signals failure with
			// null; nothing was stored, so there is no row to mark Failed.
			if (enrollmentRequest == null) {
				// Exception thrown while creating enrollment Record.
				logger.info("Exception while creating a enrollment Payment Record.");
				ErrorListDocument.ErrorList errorListEntry = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
				ArrayList <ErrorListDocument.ErrorList> errorArrayList = new ArrayList <ErrorListDocument.ErrorList>();
				errorArrayList.add(errorListEntry);
				response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
				if (logger.isInfoEnabled()) 
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				return response.getXml();
			}

			try {
				// The process is identified by the enrollment id. Its answer is XML in which the
				// first child of the root element carries the status text.
				autoPayEnrollmentServiceResponse = invokeCRISAutoPayEnrollmentProcessSynchronously(request.getXml(), enrollmentRequest.getEnrollmentRequetId());
				EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");

				// Reloads the row by id after the process has run, so the order number used for
				// the success response comes from the stored record rather than from the copy
				// built before the call.
				enrollmentRequest = enrollmentRequestDao.findById(enrollmentRequest.getEnrollmentRequetId());

				// Processing after getting response from CRIS AutoPayEnrollment Process Synchronously

				if (autoPayEnrollmentServiceResponse == null ) {
					// A null process result is recorded with an empty error code. The fixed
					// description is exactly 60 characters (15 + 25 + 1 + 19), so the 60-character
					// truncation leaves it whole.
					response =	UpdateStatusAndBuildFailedResponse(enrollmentRequest,requestId,"","Null Resp from CRISAutoPayEnrollmentProc-" + "Order Not Processed");
					return response.getXml();
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// No DOCTYPE / external entities in the process response
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(autoPayEnrollmentServiceResponse)));
				// Only the root's first child node is compared with "Success", ignoring case;
				// <r>SUCCESS</r> passes. If that child is an element its node value is null, so
				// the check fails and a null message is stored. A root with no children throws and
				// goes to the catch.
				if(!"Success".equalsIgnoreCase( document.getDocumentElement().getChildNodes().item(0).getNodeValue()) ) {
					String errorMsg = document.getDocumentElement().getChildNodes().item(0).getNodeValue();
					response =	UpdateStatusAndBuildFailedResponse(enrollmentRequest,requestId,RESPONSE_ERROR_SUB_SERVICE,errorMsg);
					return response.getXml();
				}
			}
			catch (Exception ex) {
				// A failure in the process call, the reload or the parsing marks the
				// already-stored row Failed with the generic sub-service code and message. The log
				// entry includes the enrollment id.
				AlarmLogger.sendMessage("6047");
				ex.printStackTrace();
				response =	UpdateStatusAndBuildFailedResponse(enrollmentRequest,requestId,RESPONSE_ERROR_SUB_SERVICE,RESPONSE_ERROR_SUB_SERVICE_MSG);
				if (logger.isInfoEnabled()) 
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(enrollmentRequest.getEnrollmentRequetId())));
				return response.getXml();
			}

			// Build the successful response

			response = buildWalletMgmtServiceResponse(request,(enrollmentRequest.getResponseOrdernumber()));
		}
		catch (Exception e) {
			// Covers failures outside the inner try: header reading, rule lookup, wallet
			// extraction, DAO lookups during validation, or building the success response. All of
			// these map to code 10000 with the general message, and no enrollment row is marked
			// Failed here.
			AlarmLogger.sendMessage("6045");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId,RESPONSE_ERROR_INVALID_XML,RESPONSE_ERROR_GENERAL_MSG);
			return response.getXml();
		}
		if (logger.isInfoEnabled()) 
			logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
		logger.info("EnrollAndUnEnrollAutoPayRequest:::"+ response.getXml());
		logger.info("handleEnrollAndUnEnrollAutoPayRequest(+)");
		return response.getXml();
	}

	/**
	 * Writes the request's bank or card details into the local wallet record. It inserts a new
	 * wallet when none matches the reference number and otherwise overwrites the existing one.
	 * Returns true once either write succeeds. Returns false when the request has no instrument
	 * details, or has neither a bank account number nor a card number. Every exception is rethrown
	 * as a plain Exception that carries only the message text.
	 */
	private Boolean extractPaymentMethodDetails(WalletManagementServiceRequestWrapper request)
			throws Exception {
		Boolean extractPaymentMethodDetails=false;
		try {
			// Numbers are checked for presence, not format. getWalletInstrumentDetails is
			// null-checked first because both helpers dereference it.
			if(request.getWalletInstrumentDetails()!=null && (isBankAcctNumberValid(request) || isCardNumberValid(request))){
			WalletRequest  walletRequest = EPWFWalletCommonHelper.getWalletRequestRecordByWalletRefVal(request.getWalletReferenceNumber());
			if(walletRequest== null){
				walletRequest= createWalletRequestRecord(request);
				logger.info("Create Wallet Response:- "+request.getWalletReferenceNumber()+  "\\n"+walletRequest);
				if(walletRequest== null){
					// This throw is caught by the generic catch below and rethrown with an "Error
					// Occurred :" prefix.
					throw new Exception("Wallet Creation failed for this wallet ref no :- "+request.getWalletReferenceNumber()); 
				}	
				extractPaymentMethodDetails=true;
			}
			else{
				logger.info("Wallet is present for this walletreference number :- "+request.getWalletReferenceNumber()); 
				extractPaymentMethodDetails=updateExistingWalletRecord(request, walletRequest);
			}
			logger.info("Bank accnt / Card details are updated successfully for this wallet reference:-"+request.getWalletReferenceNumber());
			}
			}catch(ServiceLocatorException e){
			logger.error("Unable to create WalletRequestDao");
			throw new Exception("Unable to create WalletRequestDao, for this Wallet Reference number :- "+request.getWalletReferenceNumber());
		}
		catch(Exception e){
			logger.error("Error Occurred :"+e.getMessage());
			throw new Exception("Error Occurred :"+e.getMessage());
		}
		return extractPaymentMethodDetails;
	}

	/**
	 * Presence check only: true when bank details exist and their account number is non-empty. The
	 * caller must ensure getWalletInstrumentDetails is non-null.
	 */
	private Boolean isBankAcctNumberValid(
			WalletManagementServiceRequestWrapper request) {
		Boolean isBankAcctNumberValid=false;
		if (request.getWalletInstrumentDetails().getBankAcctDetails()!= null && !MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber())){
			isBankAcctNumberValid=true;
		}else{
			logger.info("Bank Account Number is not valid:- "+isBankAcctNumberValid);
		}
		return isBankAcctNumberValid;
	}

	/**
	 * Presence check only: true when card details exist with a non-empty card number. It has the
	 * same non-null precondition on the instrument details.
	 */
	private Boolean isCardNumberValid(
			WalletManagementServiceRequestWrapper request) {
		Boolean isCardNumberValid=false;
		if (request.getWalletInstrumentDetails().getCardDetails()!= null && !MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getCardDetails().getCardNumber())){
			
			isCardNumberValid=true;
		}else{
			logger.info("Card Number is not valid:- "+isCardNumberValid);
		}
		return isCardNumberValid;
	}

	/**
	 * Returns the bank account number masked to its last four characters. When the
	 * EnrollmentAutoPayEvent property bankAccountNumberEncrypted equals YES in any case, the value
	 * is decrypted first and a decryption failure is rethrown. Otherwise the raw value is used. A
	 * value that already contains '*' is treated as masked and returned unchanged.
	 */
	private String getMaskedBankAccountNumber(WalletManagementServiceRequestWrapper request) throws Exception{
		String bankAccountNumber = request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber().toString();
		if("YES".equalsIgnoreCase(MiscUtils.getApplicationProperty("EnrollmentAutoPayEvent","bankAccountNumberEncrypted"))){
			try {
				bankAccountNumber = CryptographyUtil.decryptData(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber().toString());
			} catch (Exception e) {
				logger.info("Unable to Decrypt Bank Account number for wallet reference:- "+request.getWalletReferenceNumber());
				throw e;
			}
		}
		else{
			bankAccountNumber = request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber().toString();
		}
		if ( ! bankAccountNumber.contains("*") ) {
			StringBuffer accountNumber = new StringBuffer(bankAccountNumber);
			// Everything before the last four characters becomes "****" whatever its length:
			// 1234567890 (10 chars) gives replace(0, 6) and then ****7890. A value shorter than
			// four characters gives a negative end index, and replace throws.
			accountNumber = accountNumber.replace(0, accountNumber.length() - 4, "****");
			bankAccountNumber = accountNumber.toString();
		}
		return bankAccountNumber;
	}

	/**
	 * Same flow as getMaskedBankAccountNumber, controlled by the cardNumberEncrypted property.
	 */
	private String getMaskedCardNumber(
			WalletManagementServiceRequestWrapper request) throws Exception {
		String cardNumber = request.getWalletInstrumentDetails().getCardDetails().getCardNumber().toString();
		if("YES".equalsIgnoreCase(MiscUtils.getApplicationProperty("EnrollmentAutoPayEvent","cardNumberEncrypted"))){
			try {
				cardNumber = CryptographyUtil.decryptData(request.getWalletInstrumentDetails().getCardDetails().getCardNumber().toString());
			} catch (Exception e) {
				logger.info("Unable to Decrypt Card Number for wallet reference:- "+request.getWalletReferenceNumber());
				throw e;
			}
		}
		else{
			cardNumber = request.getWalletInstrumentDetails().getCardDetails().getCardNumber().toString();
		}
		if ( ! cardNumber.contains("*") ) {
			StringBuffer accountNumber = new StringBuffer(cardNumber);
			// Uses the length of the possibly decrypted card number, which equals the buffer
			// length. A 16-digit number has its first 12 digits replaced, leaving "****" plus the
			// last four, eight characters in all.
			accountNumber = accountNumber.replace(0, cardNumber.length() - 4, "****");
			cardNumber = accountNumber.toString();
		}
		return cardNumber;
	}

	/**
	 * Builds a wallet entity from the request and inserts it through WalletRequestDao, returning
	 * the entity the DAO hands back. A failed DAO lookup gets its own message; other failures keep
	 * only the original message.
	 */
	private WalletRequest createWalletRequestRecord(WalletManagementServiceRequestWrapper request) throws Exception {
		logger.info("(+)createWalletRequestRecord started for wallet Reference number: -"+request.getWalletReferenceNumber());
		WalletRequest walletRequest=null;
		WalletRequestDao walletRequestDao = null;

		try{
			//get EJB
			walletRequestDao =(WalletRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");

			//Bulid domain Object from request
			walletRequest= buildWalletRequest(request);

			//insert record to WalletRequest table
			walletRequest = walletRequestDao.createEntity(walletRequest);

		}
		catch(ServiceLocatorException e){
			logger.error("Unable to create WalletRequestDao");
			throw new Exception("createWalletRequestRecord:- Unable to create WalletRequestDao, for this Wallet Reference number :- "+request.getWalletReferenceNumber());
		}
		catch(Exception e){
			logger.error("Error Occurred :"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		logger.info("(-)createWalletRequestRecord ended(-)");
		return walletRequest;
	}

	/**
	 * Overwrites the stored wallet's masked number and its account or card type from the request,
	 * refreshes the last-update audit fields and merges the wallet. Returns true only after the
	 * merge; any failure is rethrown as a plain Exception.
	 */
	private Boolean updateExistingWalletRecord(WalletManagementServiceRequestWrapper  request, WalletRequest walletRequest) throws Exception {
		logger.info("(+)updateExistingWalletRecord for this WalletReference Number:- "+request.getWalletReferenceNumber()+"(+)");
		WalletRequestDao walletRequestDao=null;
		Boolean extractPaymentMethodDetails =false;
		try{
			walletRequestDao =(WalletRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
			// Overwrite the wallet's payment details with the ones from the request.
			if(isBankAcctNumberValid(request))
			  {	 ///bank details update		
			walletRequest.setMaskedPaymentAcctNo(getMaskedBankAccountNumber(request));
			if(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT() != null){
			walletRequest.setBankAcctTypeCd(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
			}
			}
			// Checked after the bank branch. When both numbers are present, the card's masked
			// number replaces the bank's while the bank account type stays set.
			if(isCardNumberValid(request)){
			walletRequest.setMaskedPaymentAcctNo(getMaskedCardNumber(request));
			if (!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getCardDetails().getCardType())){
			walletRequest.setCardTypeCd(request.getWalletInstrumentDetails().getCardDetails().getCardType());
			}
			}
			//push record to walletRequest table
			walletRequest.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			walletRequest.getAuditFields().setLastUpdatedBy("EPWF_APP");
			walletRequestDao.merge(walletRequest);
			
			extractPaymentMethodDetails =true;

		}catch(ServiceLocatorException e){
			logger.error("Unable to create WalletRequestDao");
			throw new Exception("createWalletRequestRecord:- Unable to create WalletRequestDao, for this Wallet Reference number :- "+request.getWalletReferenceNumber());
		}
		catch(Exception e){
			logger.error("Error Occurred :"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		logger.info("(-)updateExistingWalletRecord ended(-)");
		return extractPaymentMethodDetails;
	}

	/**
	 * Maps request fields onto a new wallet entity, setting each one only when the request value
	 * is present. The action is CreateWalletContent, the status Processed, the vendor "NA", and
	 * every audit field EPWF_APP with the current time. MessageSrcSystem is read from the header,
	 * so the header must be present.
	 */
	private WalletRequest buildWalletRequest(
			WalletManagementServiceRequestWrapper request) throws Exception {
		logger.info("(+)bulidWalletRequest started for this wallet Reference:- "+request.getWalletReferenceNumber() +"(+)");
		WalletRequest walletRequest = new WalletRequest();
		if (request.getWalletType() != null) {
			walletRequest.setWalletTypeCd(request.getWalletType().toString());
		}
		walletRequest.setSvcActionCd(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.toString());
		if (!MiscUtils.isStringNullOrEmpty(request.getBillingAccountId())) {
			walletRequest.setBillingApplAcctId(request.getBillingAccountId());
		}
		if (request.getBillingApplicationId() != null) {
			walletRequest.setBillingApplCd(request.getBillingApplicationId().toString());
		}
		if (request.getBillingAcctRegion() != null) {
			walletRequest.setRegionCd(request.getBillingAcctRegion().toString());
		}
		if (request.getCustomerType() != null) {
			walletRequest.setCustTypeCd(request.getCustomerType().toString());
		}

		// Src system Ref Number
		if (!MiscUtils.isStringNullOrEmpty(request.getSrcSystemRefNumber())) {
			walletRequest.setSrcSystemRefId(request.getSrcSystemRefNumber());
		}

		// source Application Cd
		if (!MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
			walletRequest.setSrcApplCd(request.getEPWFHeaderInfo().getMessageSrcSystem());
		}

		// Wallet Reference number and Bank and Card Details
		if (!MiscUtils.isStringNullOrEmpty(request.getWalletReferenceNumber())) {
			walletRequest.setWalletRefVal(request.getWalletReferenceNumber());
		}
		
		
		if(isBankAcctNumberValid(request))
		  {
			walletRequest.setMaskedPaymentAcctNo(getMaskedBankAccountNumber(request));
			if(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT() != null){
				walletRequest.setBankAcctTypeCd(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
				}
		  }
		// As in the update path, card details are applied last, so the card's masked number wins
		// when both numbers are given.
		if(isCardNumberValid(request))
		  {
			  walletRequest.setMaskedPaymentAcctNo(getMaskedCardNumber(request));
			   if (!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getCardDetails().getCardType())){
				   walletRequest.setCardTypeCd(request.getWalletInstrumentDetails().getCardDetails().getCardType());
			   } 
		  }
		
		// Audit Trial
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("EPWF_APP");
		auditFields.setCreationDate(new Timestamp(new Date().getTime()));
		auditFields.setLastUpdatedBy("EPWF_APP");
		auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
		walletRequest.setAuditFields(auditFields);
		
		walletRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
		// Wallet Reference number and Bank and Card Details
		if (!MiscUtils.isStringNullOrEmpty(request.getWalletReferenceNumber())) {
			walletRequest.setWalletRefVal(request.getWalletReferenceNumber());
		}
		// Vendor Cd
		walletRequest.setVendorCd("NA");

		logger.info("(-)buildWalletRequest ended(-)");

		return walletRequest;
	}

	/**
	 * Runs the mandatory and duplicate checks in order and returns an array holding only the first
	 * error found, or null when all pass. The request type is read with toString, so it must be
	 * non-null. The wallet reference is mandatory only for EnrollAutopay; when present for either
	 * type, it must match a stored wallet.
	 */
	private ErrorListDocument.ErrorList[] validateRequest(WalletManagementServiceRequestWrapper request) throws Exception{
		logger.info("validateRequest(+)");
		ArrayList <ErrorListDocument.ErrorList> errorArrayList = new ArrayList <ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList errorList = null;
		// mandatory Validation.
		if (request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name()) && MiscUtils.isStringNullOrEmpty(request.getWalletReferenceNumber()) ){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,"WalletReferenceNumber is not present on the request");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		if (MiscUtils.isStringNullOrEmpty(request.getUserId()) ){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,"UserId is not present on the request");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		if (MiscUtils.isStringNullOrEmpty(request.getBillingAccountId()) ){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,"BillingAccountId is not present on the request");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		//check Wallet is present in EPWF DB
		WalletRequestDao walletRequestDao = (WalletRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
		if (!MiscUtils.isStringNullOrEmpty(request.getWalletReferenceNumber())) {
			WalletRequest walletRequest = walletRequestDao.getWalletRequestRecordByWalletRefVal(request.getWalletReferenceNumber());

			if (walletRequest==null ){
				errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_WALLET_REF_NOT_FOUND_DB,"WalletReferenceNumber does not exist in EPWF DB");
				errorArrayList.add(errorList);
				return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		}
		// Checking for a Pending enrollment request for this Account Number.
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		// An existing enrollment row for the billing account in Pending or SentToDOCS status
		// blocks any new request, enrollment or unenrollment. Pending is checked first, so it is
		// the error reported when both exist.
		if (enrollmentRequestDao.checkEnrollmentRecExistByBANAndStatus(request.getBillingAccountId(),EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_BAN_PEND_STATUS,"An Enrollment/UnEnrollment request on this BAN is in Pending status");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// Checking for an enrollment request for this Account Number already sent to DOCS
		if (enrollmentRequestDao.checkEnrollmentRecExistByBANAndStatus(request.getBillingAccountId(),EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_BAN_SENTTODOCS_STATUS,"An Enrollment/UnEnrollment request on this BAN has been sent to DOCS in last 24 hrs");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		
		//check request Null value for sourceapplicationCd and inputchannelCd
		if (MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId()) ){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,"SourceApplicationCd is not present on the request");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		if (MiscUtils.isStringNullOrEmpty(request.getInputChannelId()) ){
			errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,"InputChannelCd is not present on the request");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		logger.info("validateRequest(-)");
		return null;
	}

	/*
	 * Creates Enrollment Request Record.
	 */
	private EnrollmentRequest createEnrollmentRequestRecord(
			WalletManagementServiceRequestWrapper request) {
		// Builds and inserts a new enrollment row with status Initiated. Request identifiers and
		// bank details come from the request; payment details come from the stored wallet. Returns
		// the persisted entity. On any failure it raises alarm 6046 and returns null instead of
		// propagating the exception.
		logger.info("createEnrollmentRequestRecord(+)");

		try {
			EnrollmentRequest enrollmentRequest = new EnrollmentRequest();
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");

			// Request Type
			if (request.getRequestType()!= null) {
				enrollmentRequest.setServiceActionCd(request.getRequestType().toString());
			}

			// Billing Account Id
			if (!MiscUtils.isStringNullOrEmpty(request.getBillingAccountId())) {
				enrollmentRequest.setBillingAppAccntId(request.getBillingAccountId());
			}
			// Wallet Reference number
			if (!MiscUtils.isStringNullOrEmpty(request.getWalletReferenceNumber())) {
				enrollmentRequest.setWalletReferenceVal(request.getWalletReferenceNumber());
			}

			// Billing Application Id
			if (request.getBillingApplicationId() != null) {
				enrollmentRequest.setBillingAppCd(request.getBillingApplicationId().toString());
			}

			//source Application Cd
			if (request.getSrcApplicationId() != null) {
				enrollmentRequest.setSourceAppCd(request.getSrcApplicationId().toString());
			}
			
			//input CHannel ID
			if (request.getInputChannelId() != null) {
				enrollmentRequest.setInputChannelCd(request.getInputChannelId() );
			}

			// Enrollment Status
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString());
			

			//bank e-check account
			 if (request.getWalletInstrumentDetails()!=null && isBankAcctNumberValid(request))
			enrollmentRequest.setBankAccountNumber(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
			
			//bank routing number
			if (request.getWalletInstrumentDetails()!=null && request.getWalletInstrumentDetails().getBankAcctDetails()!=null &&
					 !MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getBankAcctDetails().getRoutingNumber())) {
				 // The routing number is copied whenever the bank details carry one, even without
				 // an account number. The bank account number above is stored as received, while
				 // the masked form comes from the wallet row below.
				 enrollmentRequest.setRoutingNumber(request.getWalletInstrumentDetails().getBankAcctDetails().getRoutingNumber());
			}

			AuditingFields auditFields = new AuditingFields();
			// Creator and updater both come from the request's UserId, which validateRequest has
			// already required.
			auditFields.setCreatedBy(request.getUserId());
			auditFields.setLastUpdatedBy(request.getUserId());
			enrollmentRequest.setAuditFields(auditFields);
			
			WalletRequestDao walletRequestDao = (WalletRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
			// When a wallet exists, the notification status starts as Pending and the payment
			// method follows the wallet. It is ACH when a bank account type is stored and CARD
			// when a card type is stored; CARD wins if both are stored.
			WalletRequest walletRequest =    walletRequestDao.getWalletRequestRecordByWalletRefVal(request.getWalletReferenceNumber());
			
			if(walletRequest!=null){
				enrollmentRequest.setNotificationStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
				
				if(walletRequest.getBankAcctTypeCd()!=null){
				enrollmentRequest.setBankAccountType(walletRequest.getBankAcctTypeCd());
				enrollmentRequest.setPaymentMethodCode(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString());
				}
				
				//masked bank account number
				if(walletRequest.getMaskedPaymentAcctNo()!=null){
					enrollmentRequest.setMaskedAccountNumber(walletRequest.getMaskedPaymentAcctNo());
				}
				
				//card details
				if(walletRequest.getCardTypeCd()!=null){
				enrollmentRequest.setCardType(walletRequest.getCardTypeCd() );
				enrollmentRequest.setPaymentMethodCode(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
				}
					
			}
			
			// persistent returns the stored entity carrying the generated id. flush forces the
			// insert to the database before that id is handed to the synchronous process.
			enrollmentRequest = enrollmentRequestDao.persistent(enrollmentRequest);
			enrollmentRequestDao.flush();
			logger.info("Enrollment Request Id::" + enrollmentRequest.getEnrollmentRequetId());

			logger.info("createEnrollmentRequestRecord(-)");
			return enrollmentRequest;

		} catch(Exception ex) {

			AlarmLogger.sendMessage("6046");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(ex));
			return null;
		}
	}

	/*
	 * This method invokes AutoPayEnrollmentProcess Synchronously.
	 */
	private String invokeCRISAutoPayEnrollmentProcessSynchronously(String walletRequestXmlAsString, Long enrollmentRequestId) throws Exception {
		// Finds the process id by name and runs the process synchronously, keyed by the enrollment
		// id as a string. Returns the output named CRISAutoPayEnrollmentProcessResponse, which the
		// caller parses and null-checks.
		logger.info("invokeVCSRDesignerProcessSynchronously(+)");
		Long processId = getProcessId("CRISAutoPayEnrollmentProcess");
		logger.info("processId(+)" + processId);

		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");

		String vcsrResponse = procMgr.executeSynchronousProcess(processId, 0L,
				String.valueOf(enrollmentRequestId), null,
				"CRISAutoPayEnrollmentProcessResponse",
				1);
			
		logger.info("VCSR Response::" + vcsrResponse);
		logger.info("invokeVCSRDesignerProcessSynchronously(-)");

		return vcsrResponse;
	}

/**
 * Builds the success (S) response by echoing the request fields that are present, plus the order
 * number when it is non-empty. The request id is read again from the request header.
 */
private WalletManagementServiceResponseWrapper buildWalletMgmtServiceResponse(
			WalletManagementServiceRequestWrapper reqWrapper,String orderNumber) throws Exception {

		logger.info("buildWalletMgmtServiceResponse(+)");
		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();

		header.setMessageSrcSystem("EPWF");
		header.setRequestId(EPWFHeaderCommonWrapperHelper.getRequestId(reqWrapper.getEPWFHeaderInfo()));
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);

		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);

		if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getBillingAccountId())) {
			responseWrapper.setBillingAccounttId(reqWrapper.getBillingAccountId());
		}
		if (reqWrapper.getBillingApplicationId() != null) {
			responseWrapper.setBillingApplicationId(reqWrapper.getBillingApplicationId());
		}
		if (reqWrapper.getCustomerType() != null) {
			responseWrapper.setCustomerType(reqWrapper.getCustomerType());
		}
		if (reqWrapper.getBillingAcctRegion() != null) {
			responseWrapper.setBillingAcctRegion(reqWrapper.getBillingAcctRegion());
		}
		if (reqWrapper.getRequestType() != null) {
			responseWrapper.setRequestType(reqWrapper.getRequestType());
		}
		
		WalletMgmtSvcRequestDocument walletDoc = reqWrapper.getRequestDocument();
		// Only the first request address is copied. If the list exists but is empty, an empty
		// address list is still set on the response.
		if ( WalletManagementServiceRequestWrapper.getEPWFAddressTList(reqWrapper.getRequestDocument()) != null ) {
			List<EPWFAddressTDocument.EPWFAddressT> addressList = WalletManagementServiceRequestWrapper.getEPWFAddressTList(walletDoc);
			List<EPWFAddressTDocument.EPWFAddressT> customerAddressList = new ArrayList<EPWFAddressTDocument.EPWFAddressT>();
			EPWFAddressTDocument.EPWFAddressT addressXSD = null;

			if (addressList.size()>0) {
				addressXSD = addressList.get(0);
			}
			if(addressXSD!=null){
			 EPWFAddressTDocument.EPWFAddressT address = EPWFAddressTDocument.EPWFAddressT.Factory.newInstance();
				if( !MiscUtils.isStringNullOrEmpty(addressXSD.getCity()) ) {
					address.setCity(MiscUtils.getNotNullString(addressXSD.getCity()));
				}
				if( !MiscUtils.isStringNullOrEmpty(addressXSD.getPostalCode()) ) {
					// Hyphens are removed from the postal code, e.g. 12345-6789 becomes 123456789.
					address.setPostalCode(addressXSD.getPostalCode().replaceAll("-", ""));
				}
				if (addressXSD.getStateProvince() != null) {
					// The state is carried over through its string form into the StateProvince
					// enum type used by the response address.
					address.setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(addressXSD.getStateProvince().toString()));
				}
				if( !MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress1()) ) {
					address.setStreetAddress1(addressXSD.getStreetAddress1());
				}
				if( !MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress2()) ) {
					address.setStreetAddress2(addressXSD.getStreetAddress2());
				}
				customerAddressList.add(address);
			}
			responseWrapper.setEPWFAdressT(customerAddressList);
		}


		// set customer Name
		if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getCustomerName())) {
			responseWrapper.setCustomerName(reqWrapper.getCustomerName());
		}
	
			// set order Number
			if (!MiscUtils.isStringNullOrEmpty(orderNumber)) {
				responseWrapper.setOrderNumber(orderNumber);
			}

		logger.info("buildWalletMgmtServiceResponse(+)");
		return responseWrapper;
	}

	/**
	 * Builds a failure (F) response with a fresh EPWF header and the given error entries. The
	 * request id may be "UNKNOWN" when the request header could not be read.
	 */
	private WalletManagementServiceResponseWrapper createFailedResponseWrapper(String requestId,ErrorListDocument.ErrorList[] errorList) {
		logger.info("createFailedResponseWrapper(+)");
		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);
		logger.info("createFailedResponseWrapper(-)");
		return responseWrapper;
	}

	/**
	 * Marks the enrollment row Failed with the error code and description and merges it. It then
	 * returns an F response with that code and the same message, cut to 60 characters if longer; a
	 * 75-character message is stored and returned as its first 60. If the update throws, including
	 * when the row is null, the response carries the generic sub-service code and message instead.
	 */
	private WalletManagementServiceResponseWrapper UpdateStatusAndBuildFailedResponse(
			EnrollmentRequest enrollmentRequest,String requestId, String errorCode, String errorMsg) {

		try {
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)	ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
			// Error description is stored truncated to 60 characters.
			if(errorMsg !=null && errorMsg.length()> 60 )
				errorMsg =  errorMsg.substring(0, 60);
			enrollmentRequest.setResposeErrorCd(errorCode);
			enrollmentRequest.setResponseErrorDesc(errorMsg);
			// The existing audit fields are updated in place, so the creator values set at insert
			// time are kept.
			AuditingFields auditFields = enrollmentRequest.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			enrollmentRequest.setAuditFields(auditFields);
			enrollmentRequestDao.merge(enrollmentRequest);
			enrollmentRequestDao.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			return buildFailedResponse(requestId,RESPONSE_ERROR_SUB_SERVICE,RESPONSE_ERROR_SUB_SERVICE_MSG);
		}
		return buildFailedResponse(requestId,errorCode,errorMsg);
	}

	/**
	 * Wraps a single error entry, built from the code and message, into an F response.
	 */
	private WalletManagementServiceResponseWrapper buildFailedResponse(String requestId, String errorCode, String errorMsg) {
		logger.info("buildFailedResponse(+)");
		ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(errorCode,errorMsg);
		ArrayList <ErrorListDocument.ErrorList> errorArrayList = new ArrayList <ErrorListDocument.ErrorList>();
		errorArrayList.add(eList);
		WalletManagementServiceResponseWrapper response =  createFailedResponseWrapper(requestId,errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
		logger.info("buildFailedResponse(-)");
		return response;
	}

	/**
	 * Resolves a process definition id by name through ProcessManager. Being protected and
	 * non-final, it can be overridden by subclasses.
	 */
	protected Long getProcessId(String procname) throws Exception {
		
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		return procMgr.findProcessId(procname, 0);
	}

	/**
	 * Accepts only accounts whose billing application is CRIS, CRIS_C, CRIS_E or CRIS_W and whose
	 * region is IR. Anything else, including a missing application or region, gets error 10011.
	 * For EnrollAutopay without locally extracted details, the wallet must be confirmed remotely;
	 * failure gives 10012. In every other accepted case it returns null.
	 */
	private ErrorListDocument.ErrorList[] validateBusinessRules(WalletManagementServiceRequestWrapper request,Boolean extractPaymentMethodDetails) throws Exception{
		logger.info("validateBusinessRules(+)");
		ArrayList <ErrorListDocument.ErrorList> errorArrayList = new ArrayList <ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList errorList = null;
		ErrorListDocument.ErrorList[] errorListArr = null;
		// checking for CRIS IR accounts only.
		if ((request.getBillingApplicationId() !=null && request.getBillingAcctRegion()!= null) && 
				( BillingApplicationIdDocument.BillingApplicationId.CRIS== request.getBillingApplicationId() || BillingApplicationIdDocument.BillingApplicationId.CRIS_C== request.getBillingApplicationId()
				|| BillingApplicationIdDocument.BillingApplicationId.CRIS_E== request.getBillingApplicationId() || BillingApplicationIdDocument.BillingApplicationId.CRIS_W== request.getBillingApplicationId())
				&&  EPWFReferenceDataConstants.REGION_CD.IR.toString().equalsIgnoreCase(request.getBillingAcctRegion().toString()))
		{
			          WalletManagementServiceResponseWrapper responseWrapper= null;
					// Make SPAY CR call for fetching wallet.
					if ( request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name()) )
					{
						if(!extractPaymentMethodDetails)
						{
					// Remote lookup by wallet reference. It succeeds only when the response is
					// non-null and its error list is empty; any other outcome adds the 10012
					// error.
					responseWrapper	= new RetrieveWalletContentProcessor().processSpeedPayRetrieveWalletContentRequest( request , request.getWalletReferenceNumber() );
					     if(responseWrapper != null && responseWrapper.getErrorList().isEmpty()){
								 //Do nothing.
				    	     }
				    	     else{
				    	    	errorList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_BAN_INITIATED_STATUS,"Not A Valid  Wallet At SPEEDPAY");
							    errorArrayList.add(errorList);
								errorListArr =errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				    	     }
						}
					}
					if ( request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name()) )
					{
						// Unenrollment skips the remote wallet lookup. The enrollment branch above
						// did not run, so clearing the array keeps the result null.
						errorListArr = null;
					}
		}
		else
		{
			errorList = EventHandlerHelper.buildErrorList("10011","AutoPay Enrollment and UnEnrollment request is supported only for CRIS IR accounts");
			errorArrayList.add(errorList);
			errorListArr = errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		return errorListArr;
	}

}
