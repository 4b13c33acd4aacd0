/*
 * Builds an order construction request for the FTS system from a stored enrollment request, sends
 * it over the bus, and writes structured transaction logs for the request and its reply.
 * getRequestData calls buildRequest, which loads the enrollment record by master request id and
 * fills the request header, one service-order FID entry chosen by service action and payment
 * method, and the customer's phone-number parts and state. getRequestData then serializes the
 * request, writes a copy with the bank account masked for ACH requests to the logs, and returns
 * the unmasked XML. buildRequest stores the billing account id in identifierValue, and every later
 * transaction log call reads it, so buildRequest must run first. createBusMessage wraps the XML
 * for sending, and the success and failure handlers log the outcome.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.fts;

import com.minozo.bus.Bus;
import com.minozo.bus.BusException;
import com.minozo.bus.BusMessage;
import com.minozo.bus.BusMessageException;
import com.minozo.bus.BusPolicy;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.fts.FTSOrderConstructionRequestWrapper;
import com.minozo.epwf.wrappers.fts.FTSOrderConstructionResponseWrapper;
import com.minozo.fts.bim.xmlSchema.LECBTNType;
import com.minozo.fts.bim.xmlSchema.TNType;
import com.minozo.fts.xmlSchema.FTSOrderConstructionRequestDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.Calendar;

import org.apache.xmlbeans.XmlOptions;

public class FTSOrderConstructionAdapterActivity extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	/**
	 * General logger for debug traces and plain info messages, kept apart from the structured
	 * transaction log below.
	 */
	private static StandardLogger logger = LoggerUtil.getStandardLogger();

	
	/**
	 * Writes structured, asynchronous transaction records (request, response and failure) that are
	 * keyed by billing account id.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(
            FTSOrderConstructionAdapterActivity.class,
            LoggerOptions.FORMAT.JSON,
            LoggerOptions.MODE.ASYNC); 
	/**
	 * Billing account id set by buildRequest and used as the identifier in every transaction log
	 * call; it stays null when the enrollment has no billing account id.
	 */
	private String identifierValue = null;
	
	/**
	 * Supplies the bus timeout and reply topic read in createBusMessage.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	/**
	 * Returns the full request XML with a declaration line added in front; only the logged copy of
	 * an ACH request has its account number masked.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());	
		FTSOrderConstructionRequestWrapper ftsReqWrapper = new FTSOrderConstructionRequestWrapper();
		buildRequest(ftsReqWrapper);
		
		XmlOptions options = ftsReqWrapper.getXmlOptions();
		// Serialized before the display wrapper is edited below, so the returned string keeps the
		// full FID value whatever the display wrapper shares with this one.
		String ftsOrderReq = ftsReqWrapper.getXmlBean().xmlText(options);	
		
		
		// This is the FTS Request for Displaying Purpose, Masked Bank Account Information
		FTSOrderConstructionRequestWrapper ftsReqWrapperForDisplay = new FTSOrderConstructionRequestWrapper(ftsReqWrapper.getRequestDocument());
		
		ftsOrderReq = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(ftsOrderReq).toString();
		String bankDetails = null, fidValue=null;
		

		// buildRequest adds no SODetail when no enrollment record matches, so a missing record is
		// reported here rather than there.
		if(ftsReqWrapper.getSODetail()==null){
			throw new ControlledActivityException("No EPWF Enrollment Request found for the master request id");
		}
		// buildRequest adds exactly one LeftHandFID, so index 0 is the only entry; unenroll
		// requests set no value, so bankDetails is null for them and they take the non-ACH branch.
		bankDetails=ftsReqWrapper.getSODetail().getLeftHandFIDArray(0).getValue();
		fidValue=ftsReqWrapper.getSODetail().getLeftHandFIDArray(0).getFID();
		
		// This is For Masking Purpose
		String actualBankAccntNum =null;
		String updatedFidValueForDisplay =null;
		String ftsOrderReqForLog = ftsOrderReq;
		// If the request is ACH Request
		if(bankDetails!=null && fidValue!=null && bankDetails.contains("(DAN)") && fidValue.equalsIgnoreCase("TCK")){
		try{
			if(bankDetails.indexOf(")") != -1){
				// The text after ")" includes the account-type letter, e.g.
				// "111000111(DAN)S12345678" gives "S12345678".
				actualBankAccntNum = bankDetails.substring(bankDetails.indexOf(")")+1, bankDetails.length());
				//Mask Bank Account Numbers
				updatedFidValueForDisplay = bankDetails.substring(0, bankDetails.indexOf(")")+1);
				
				
			// With "S12345678" (nine chars) the display value becomes "111000111(DAN)****5678";
			// with four chars or fewer only the prefix up to "(DAN)" is kept and the number is
			// dropped.
			if(actualBankAccntNum!=null &&  actualBankAccntNum.length() > 4){
					updatedFidValueForDisplay =new StringBuilder(updatedFidValueForDisplay).append("****").append(actualBankAccntNum.substring(actualBankAccntNum.length()-4, actualBankAccntNum.length())).toString();
				} else {
					// Just adding this condition to have a logging
					updatedFidValueForDisplay =new StringBuilder(updatedFidValueForDisplay).toString();
					logger.info(new StringBuilder("Masked Account Number Is Set to Null As The Account Number Lenght Is Less Than 4 or null : ").append(actualBankAccntNum).toString());
				}		
			} 
			// The masked value is written into the display wrapper's first FID entry, which is
			// then serialized on its own.
			FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail soDetailForDisplay = ftsReqWrapperForDisplay.getRequest().getSODetail();
			FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail.LeftHandFID leftHandFidForDisplay =soDetailForDisplay.getLeftHandFIDArray(0);
			leftHandFidForDisplay.setValue(updatedFidValueForDisplay);
			
			XmlOptions optionsForDisplay = ftsReqWrapperForDisplay.getXmlOptions();
			String ftsOrderReqForDisplay = ftsReqWrapperForDisplay.getXmlBean().xmlText(optionsForDisplay);	
			
			ftsOrderReqForDisplay = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(ftsOrderReqForDisplay).toString();
			super.loginfo(new StringBuilder("FTS Order construction request  ftsOrderReqForDisplay : \n").append(ftsOrderReqForDisplay).toString());
			// The transaction log gets the masked text, not the request that is returned.
			ftsOrderReqForLog = ftsOrderReqForDisplay;
		} catch (Exception e) {
			// If masking fails, the transaction log gets a no-data placeholder instead of the
			// unmasked request, and an alarm email is sent; the request is still returned and
			// sent.
			ftsOrderReqForLog = LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString();
			
			logger.info(new StringBuilder("Exception Occured in Copying FTS Request for Display ").append(e.getMessage()).toString());
			AlarmLogger.sendEmail(getMasterRequestId(), EPWFProcessDef.DesignerProcesses.FTSOrderConstructionProcess.toString(), new StringBuilder("Exception Occured in Copying FTS Request for Display").append(e.getMessage()).toString(), new StringBuilder("Exception Occured in Copying FTS Request for Display").append(e.getMessage()).toString());
			logger.info("Exception Occured while copying the FTS request for Display , so ignoring the FTS Request Display");
		    // only a placeholder is logged in case of error
			super.loginfo("FTS Order construction request  ftsOrderReqForDisplay:: null");
			
		}

		} else{
			// This is a card Payment Request
			logger.info("This is CARD Payment Request");
			// Card and unenroll requests hold a wallet reference or no value, so the full request
			// is logged as is.
			super.loginfo(new StringBuilder("FTS Order construction request: \n").append(ftsOrderReq).toString());

		} 			
		// Errors from the transaction logger are swallowed so logging can never fail request
		// construction.
		try{
			transactionLogger.log(
					LoggerOptions.LEVEL.DEBUG,
					LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue,
					LoggerOptions.TRANSACTION_TYPE.REQUEST,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					ftsOrderReqForLog,
					LoggerOptions.STATUS.SUCCESS, "");
			}catch(Exception e){
				// do nothing
			}
		
		logger.debug(EPWFLogFormatter.formatEndMethod());		
		return ftsOrderReq;
	}
	
	/**
	 * Fills the wrapper from the enrollment record; every failure leaves as a
	 * ControlledActivityException, and a missing record leaves the request without header or
	 * details.
	 */
	private void buildRequest(FTSOrderConstructionRequestWrapper ftsReqWrapper)
			throws ControlledActivityException {

		logger.debug(EPWFLogFormatter.formatStartMethod());
		logger.info(new StringBuilder("ftsReqWrapper::").append(ftsReqWrapper.getXml()).toString());
		try {
			String walletRefNum = null;
			String fidValueForBankAccntDetailsReq = null ;
			String bankAccntType = null;
			boolean isBankAccntDetailsRequired = false;
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(EnrollmentRequestDao.class.getName());
			// The master request id is parsed as a Long; a non-numeric id throws
			// NumberFormatException, which the catch below wraps.
			EnrollmentRequest enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));

			if (enrollmentRequest != null) {
				// Read the Enrollment Request from the Database and Construct
				// the FTS Orderconstruction
				// Request

				// Request Header
				FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.RequestHeader requestHeader = ftsReqWrapper.getRequest().addNewRequestHeader();
				// The master request id doubles as the FTS request id, so replies can be matched
				// to this workflow instance.
				requestHeader.setRequestId(getMasterRequestId());
				requestHeader.setSendTimeStamp(Calendar.getInstance());
				requestHeader.setMessageSrcSystem(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.toString());
				requestHeader.setSOOrgSystem("AUTPAY");

				// SODetails
				FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail soDetails = ftsReqWrapper.getRequest().addNewSODetail();
				soDetails.setCUID(enrollmentRequest.getAuditFields().getCreatedBy());
				soDetails.setServiceOrderNumberArray(new String[] { enrollmentRequest.getResponseOrdernumber() });
				// The single FID entry whose FID, value and action code are set by the branches
				// below.
				FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail.LeftHandFID leftHandFID = soDetails.addNewLeftHandFID();
				// if service action is EnrollAutopay or ModifyAutopay
					// if paymentmethod is CARD
					if (EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd().toString()) 
							|| EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.name().equalsIgnoreCase((enrollmentRequest.getServiceActionCd().toString()))) {
					// Source apps EPP and QCDSLIT are treated as card whatever their payment
					// method code, and this test runs before the ACH test, so an ACH request from
					// those apps is sent as card.
					if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equalsIgnoreCase(enrollmentRequest.getPaymentMethodCode()) 
							  // Requests coming from EPP or QCDSLIT are handled as Card
							  || (enrollmentRequest.getSourceAppCd()!=null && enrollmentRequest.getSourceAppCd().equalsIgnoreCase("EPP"))
							  || (enrollmentRequest.getSourceAppCd()!=null && enrollmentRequest.getSourceAppCd().equalsIgnoreCase("QCDSLIT"))
                        ) {
						leftHandFID.setFID("APT");
						walletRefNum = enrollmentRequest.getWalletReferenceVal();
						if(walletRefNum==null){
							// A plain Exception is turned into a ControlledActivityException by
							// the catch at the end of the method.
							throw new Exception("Card Payment Needs Wallet Ref Number");
						}
						// Not used for card requests: isBankAccntDetailsRequired stays false, so
						// the value is later written as "C " plus the wallet reference.
						fidValueForBankAccntDetailsReq = enrollmentRequest.getWalletReferenceVal();
					// if paymentmethod is ACH
					} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equalsIgnoreCase(enrollmentRequest.getPaymentMethodCode())) {
						// Maps the account type to a one-letter code (Checking C, Savings S,
						// MoneyMarket M); a null or unknown type leaves bankAccntType null and
						// fails just below.
						if (enrollmentRequest.getBankAccountType() != null) {
							// if bank account type is checking
							if (enrollmentRequest.getBankAccountType().equalsIgnoreCase(
									EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.toString())) {
								bankAccntType = "C";
							} else if (enrollmentRequest.getBankAccountType().equalsIgnoreCase(
									EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.toString())) {
								bankAccntType = "S";
							} else if (enrollmentRequest.getBankAccountType().equalsIgnoreCase(
									EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.toString())) {
								bankAccntType = "M";
							} else {
							logger.info(new StringBuilder("Not Valid bankAccntType  EPWF Enrollment Request ::").append(enrollmentRequest.getBankAccountType()).toString());
							}
						}
						if (bankAccntType == null) {
							throw new ControlledActivityException("Not Valid bankAccntType found in EPWF Enrollment Request");
						}
						leftHandFID.setFID("TCK");
						// Value layout is routing number, "(DAN)", type letter, decrypted account
						// number; e.g. routing 111000111, Savings, account 12345678 gives
						// "111000111(DAN)S12345678". A null routing number appears as "null".
						fidValueForBankAccntDetailsReq = new StringBuilder(String.valueOf(enrollmentRequest.getRoutingNumber()))
													.append("(DAN)").append(bankAccntType)
													.append(CryptographyUtil.decryptData(enrollmentRequest.getBankAccountNumber()))
													.toString();
						isBankAccntDetailsRequired = true;
					} else {
						// if Payment Method Code is not valid
						logger.info("Not Valid Payment Method Code found in EPWF Enrollment Request ");
						// An unknown payment method sends an alarm email before failing the
						// activity.
						AlarmLogger.sendEmail(getMasterRequestId(), EPWFProcessDef.DesignerProcesses.FTSOrderConstructionProcess.toString(), "Not Valid Payment Method Code found in EPWF Enrollment Request", new StringBuilder("Not Valid Payment Method Code found in EPWF Enrollment Request For Enrollment Request ID:").append(getMasterRequestId()).toString());
						throw new ControlledActivityException("Not Valid Payment Method Code found in EPWF Enrollment Request");
					}
				}	else	if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd().toString())){
					// The FID Value for the Unenrollment request will be derived from this process parameter 
					String fidName=(String)super.getParameterValue("CRISAutoPayEnrollmentProcess_FidValueOnAccountAtVCSR");
					// When the process parameter is absent and the record was created by
					// EPWF_NACHA, the FID defaults to TCK; a null audit block or creator throws
					// NullPointerException, which the catch wraps.
					if(fidName==null && enrollmentRequest.getAuditFields().getCreatedBy().equalsIgnoreCase("EPWF_NACHA")){
						fidName="TCK" ; //For EPWF_NACHA Users the FID defaults to ACH
					}

					// An empty FID from the parameter is rejected in the same way as a missing
					// one.
					if(MiscUtils.isStringNullOrEmpty(fidName)){
						logger.info("Null/Blank FID Value Received From VCSR on Account");
					    AlarmLogger.sendEmail(getMasterRequestId(), EPWFProcessDef.DesignerProcesses.FTSOrderConstructionProcess.toString(), "Null/Blank FID Value Received From VCSR on Account", new StringBuilder("Null/Blank FID Value Received From VCSR on Account For Enrollment Request ID:").append(getMasterRequestId()).toString());	
					    throw new ControlledActivityException("Null/Blank FID Value Received From VCSR on Account");
					}
					leftHandFID.setFID(fidName);
					logger.info(new StringBuilder("FID Value Received From VCSR is : ").append(fidName).toString());
				}
					
				// if service action is EnrollAutopay or ModifyAutopay
				if (EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd().toString())  
						 || EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.name().equalsIgnoreCase((enrollmentRequest.getServiceActionCd().toString()))) {
						// Provide actual bank account details for ACH and wallet token for Card Payment
						if(isBankAccntDetailsRequired){
							// ACH sends the full bank string built above; card sends "C " plus the
							// wallet reference, which was checked for null earlier.
							leftHandFID.setValue(fidValueForBankAccntDetailsReq);
						} else{
							leftHandFID.setValue(new StringBuilder("C ").append(enrollmentRequest.getWalletReferenceVal().toString()).toString());	
						}
						// Enroll and modify use action code N and unenroll uses D; any other
						// service action leaves the FID, value and action code unset.
						leftHandFID.setActionCode("N");	
					} else if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd().toString())){
						leftHandFID.setActionCode("D");
				}
				
				
				// CustomerDetails
				FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.CustomerDetail customerDetails = ftsReqWrapper.getRequest().addNewCustomerDetail();
				LECBTNType lecbTnType = customerDetails.addNewLECBTN();
				TNType tnType = lecbTnType.addNewBTN();
				String billAcctId = null;
				// Billing account id layout: chars 0-3 NPA, 3-6 NXX, 6-10 line number, 10-13
				// customer code, the rest billing suffix; e.g. "3035551234ABC01" gives 303, 555,
				// 1234, ABC and suffix "01". Fewer than 13 chars throws
				// StringIndexOutOfBoundsException, which the catch wraps.
				if (!MiscUtils.isStringNullOrEmpty(enrollmentRequest.getBillingAppAccntId())) {
					billAcctId = enrollmentRequest.getBillingAppAccntId();
					// Capturing the Identifier Value
					identifierValue=billAcctId ;
					tnType.setNPA(billAcctId.substring(0, 3));
					tnType.setNXX(billAcctId.substring(3, 6));
					tnType.setLineNumber(billAcctId.substring(6, 10));
					lecbTnType.setCustomerCode(billAcctId.substring(10, 13));
					
					if(billAcctId.length()>13){
						String billingSuffix=billAcctId.substring(13);
						 lecbTnType.setBillingSuffix(billingSuffix);
					}
				}
				
				String state=null;
				// Look up the state for the NPA in the State NPA view cache
				if( billAcctId!=null && StateNPAViewCache.getStateNPAView(billAcctId.substring(0,3))!=null){
					state=StateNPAViewCache.getStateNPAView(billAcctId.substring(0,3)).getState();
				}
				
				if(MiscUtils.isStringNullOrEmpty(state)){
					 AlarmLogger.sendEmail(getMasterRequestId(), EPWFProcessDef.DesignerProcesses.FTSOrderConstructionProcess.toString(), "No State found for given Billing Account Id", "No State found for given Billing Account Id");
					 throw new ControlledActivityException("No State found for given Billing Account Id");						

				}
				customerDetails.setStateProvinceName(state);
			} // End of if enrollment Request is not null
		} catch (Exception e) {
			logger.info(e.getMessage());
			if(e instanceof ControlledActivityException){
	        	throw (ControlledActivityException) e;
			}else{
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}
		
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * The response is cast to String; a reply of another type throws ClassCastException in
	 * loginfo, while the transaction logger swallows its own.
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());	
		if(response!=null){
			transactionLogger(response);	
		}
		if(response!=null){
		super.loginfo((String)response);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Logs a failure record with the cause's message, or a no-response marker when there is no
	 * cause, then always throws with the given error code.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String message = "FTSOrderConstructionAdapterActivity Failed.";
		try{
			transactionLogger.log(
					LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue,
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
					LoggerOptions.STATUS.FAILURE, 
					errorCause!=null?errorCause.getMessage():LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
		}catch(Exception e){
			// do nothing
		}
		logger.severeException(message, errorCause);
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	public String getAccount() {
		return "INVOC96";
	}
	
	/**
	 * Builds the outgoing message: it reuses the topic's registered bus policy or creates one with
	 * the OverrideInbox flag, and sets timeout, payload, correlation id and reply topic.
	 */
	protected BusMessage createBusMessage(String pRequestXML,
            String pTopicName,
            long pTimeOut,
            String pDataFieldName) throws BusMessageException, BusException {
		BusMessage busMessage = null;
		try{
			busMessage = new BusMessage();
			busMessage.setTopic(pTopicName);
			BusPolicy policy = Bus.getPolicy(pTopicName);
	        if(policy == null) {
	        	policy = new BusPolicy(pTopicName);
	        	policy.set("OverrideInbox", new Boolean(getOverrideInbox()));
	        }
	        busMessage.setWorker(this);
	        // Bus timeout is configured in seconds in the FTS adapter properties
	        policy.setTimeout(Integer.valueOf(propMgr.getStringProperty("EPWF.FTSAdapters", "bus.TIMEOUT_IN_SECONDS"))*1000);
	        busMessage.setString(pDataFieldName, pRequestXML);
	        // The master request id is sent as CRID next to the payload.
	        busMessage.setString("CRID", getMasterRequestId());  
	        busMessage.setPolicy(policy);
	        busMessage.setReplyToTopic(propMgr.getStringProperty("EPWF.FTSAdapters", "bus.FTS_REPLY_TOPIC_NAME"));
		 } catch(PropertyException pe) {
			 pe.printStackTrace();
		 }

		return busMessage;
	}
	
	protected boolean isRequestReply() {
		return false;
	}

	@Override
	protected void sendAlarm() {
		// Sends an alarm with a fixed code and no request details.
		AlarmLogger.sendMessage("6042");
		
	}	
/**
 * Classifies the reply by its error code: "00" is logged as success at DEBUG; any other non-empty
 * code is logged as failure with that code; a missing error block or empty code is logged as
 * failure with no message. Parse errors and logging errors are swallowed.
 */
private void transactionLogger(Object response){
		FTSOrderConstructionResponseWrapper ftsresponseWrapper =null;
		try{
		if(response!=null){
			 ftsresponseWrapper =new FTSOrderConstructionResponseWrapper((String)response);
		if(ftsresponseWrapper!=null){
			if(ftsresponseWrapper.getErrorInfo()!=null && !MiscUtils.isStringNullOrEmpty(ftsresponseWrapper.getErrorInfo().getErrorCode()) && ftsresponseWrapper.getErrorInfo().getErrorCode().equals("00")){
				transactionLogger.log(
					LoggerOptions.LEVEL.DEBUG,
					LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue,
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					ftsresponseWrapper.getXml(),
					LoggerOptions.STATUS.SUCCESS, "");	
			} else if(ftsresponseWrapper.getErrorInfo()!=null && !MiscUtils.isStringNullOrEmpty(ftsresponseWrapper.getErrorInfo().getErrorCode())){
					transactionLogger.log(
						LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON, 
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.FTS,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
						identifierValue, 
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
						ftsresponseWrapper.getXml(),
						LoggerOptions.STATUS.FAILURE, ftsresponseWrapper.getErrorInfo().getErrorCode());
			} else{
				transactionLogger.log(
					LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue, 
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					ftsresponseWrapper.getXml(),
					LoggerOptions.STATUS.FAILURE, "");	
			}
		} else {
			transactionLogger.log(
					LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.XML,LoggerOptions.FORMAT.JSON, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue, 
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					(String)response,
					LoggerOptions.STATUS.FAILURE, "");	
		}
		} else {
			transactionLogger.log(
					LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING, 
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.FTS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,				
					identifierValue,
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
					LoggerOptions.STATUS.FAILURE, 
		
					LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
		}
		}catch(Exception e){
			// do nothing
		}
		
}
	
	
	
	
}
