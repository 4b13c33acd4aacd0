/*
 * Workflow activity that turns a stored batch payment request into a payment record, with an
 * optional billing address, entity allocation and ENS posting allocation, and then marks the
 * request as processed. For RPS requests paid by EDI, it first tries to match an existing payment
 * by amount and processing date, using first name when several match, and updates that payment
 * instead; a new payment is created only when no single match is found. Payment status depends on
 * the billing application, vendor, source application and the customer account data document
 * passed as a process parameter. CRIS-to-ENS lookups and NPA migration status can force
 * Pending_Correction. Instance fields carry results from the helper methods back into execute, so
 * the account id must be translated and the vendor set before the status is chosen.
 */
package com.minozo.epwf.workflow.activities.general.bpr;

import com.minozo.epwf.batch.posting.CRISPaymentPostingFileProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CrisToEnsUtil;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EditPaymentDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PostingAllocationDao;
import com.minozo.epwf.services.dao.impl.jpa.EditPaymentDaoBean;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreatePaymentForBPR extends ControlledActivityImpl{
	
	private static Log logger = LogFactory.getLog(CreatePaymentForBPR.class);
	
	private static final long serialVersionUID = 1L;
	private BatchPaymentRequestDAO batchPaymentRequestDAO;
	/**
	 * Sentinel returned by PaymentValidationsHelper.convertCRISBTN when an id cannot be converted;
	 * translateBtn compares against it case-insensitively and falls back to the raw id.
	 */
	private static final String invalidBAN = "INVALID_BAN";
	Long batchPaymentRequestId = null;
	/**
	 * Set by translateBtn and again by setPaymentStatusCd, which takes its first three characters
	 * as the NPA for the migration-status lookup.
	 */
	String translatedBTN;//Converted CRIS BTN
	String crisBTN = null;	//CRIS BTN in case of failure
	/**
	 * ENS account id that the posting allocation record is written against; execute fills it for
	 * ENS billing, and setPaymentStatusCd fills it from the CRIS-to-ENS lookup.
	 */
	String ensBAN = null;
	String migrationStatus = null;
	/**
	 * Raised either by the ENS branch of execute or by setPaymentStatusCd when an ENS account is
	 * known; execute reads it after persisting the payment to decide whether a posting allocation
	 * is written.
	 */
	boolean createPostingAllocationRecord = false;
	private static EditPaymentDao editPaymentDao = null;
	private static EditPaymentDaoBean editPaymentDaoBean=null;
	private static  PaymentDao paymentDao = null;
	/**
	 * Holds the string returned by the EDI audit-table update in updateEDIPayment, used only for
	 * logging.
	 */
	String result_str=null;
	
	/**
	 * This activity will create the records in Payment, EntityAllocation, PaymentAddress
	 */
	public void execute() throws ControlledActivityException {
		// Defaults to true, so every request that is not RPS/EDI goes straight to payment
		// creation; only updatePaymentStatusCd can turn it off.
		Boolean executeBau = true;
		// The master request id of this workflow instance is the batch payment request key; it is
		// parsed before the try block, so a non-numeric id fails outside the activity's own
		// exception wrapping.
		Long batchPaymentRequestId = Long.valueOf(super.getMasterRequestId());
		logger.info("(+)CreatePaymentForBPR - execute(), batchPaymentRequestId: " + batchPaymentRequestId);
		try {
			// Stored in the field rather than a local because updateEDIPayment merges the request
			// through it, so it must be looked up before updatePaymentStatusCd runs.
			batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			BatchPaymentRequest batchPaymentRequest = batchPaymentRequestDAO.findById(batchPaymentRequestId);
				logger.info("source application" + batchPaymentRequest.getSourceApplicationCd() + "payment Method"
						+ batchPaymentRequest.getPaymentMethodCd());
			
			// RPS EDI requests first try to update an existing payment; a new payment is only created if that fails
			if (EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(batchPaymentRequest.getSourceApplicationCd())
					&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI.toString().equals(
							batchPaymentRequest.getPaymentMethodCd())) {
				logger.info("inside if  updating the payment..");
				executeBau = updatePaymentStatusCd(batchPaymentRequest, paymentDao);
				logger.info("executeBau..." + executeBau);
			}

			// False only when updatePaymentStatusCd matched and updated an existing payment, or
			// when it failed with an exception, so no duplicate payment is created in either case.
			if (executeBau) {
				Payment payment = new Payment();
				payment.setAcctRegionTypeCd(batchPaymentRequest.getRegionCd());
				payment.setBankAcctTypeCd(batchPaymentRequest.getBankAcctTyp());
				payment.setBankAcctNum(batchPaymentRequest.getBankAcctNum());
				payment.setBankRoutingCd(batchPaymentRequest.getBankRoutingCd());
				// The billing account id must be set before setPaymentStatusCd runs, because the
				// status rules read it back from the payment for ENS and NPA lookups.
				payment.setBillingApplicationAccntId(translateBtn(batchPaymentRequest));
				payment.setBillingApplicationCd(batchPaymentRequest.getBillingApplicationCd());
				payment.setBusinessNm(batchPaymentRequest.getBusinessNm());
				// The check number arrives as text and is parsed to a Long; a null stays null,
				// while non-numeric text throws and fails the activity through the outer catch.
				payment.setCheckNo(batchPaymentRequest.getCheckNum() == null ? null : Long.valueOf(batchPaymentRequest.getCheckNum()));
				payment.setConsentMediumCd(batchPaymentRequest.getConsentMediumCd());
				payment.setConvenienceFeeAmt(batchPaymentRequest.getConvenienceFeeAmt());
				payment.setCreatedApplicationCd(batchPaymentRequest.getSourceApplicationCd());
				payment.setDestApplicationCd(batchPaymentRequest.getDestApplicationCd());
				payment.setEmailAdrs(batchPaymentRequest.getEmailAdrs());
				payment.setInputChannelCd(batchPaymentRequest.getInputChannelCd());
				payment.setLastModApplicationCd("EPWF_APP");
				payment.setLastNm(batchPaymentRequest.getLastNm());
				payment.setOrderNo(batchPaymentRequest.getOrderNo());
				payment.setFirstNm(batchPaymentRequest.getFirstNm());
				payment.setPayerFirstName(batchPaymentRequest.getFirstNm());
				payment.setPayerLastName(batchPaymentRequest.getLastNm());
				payment.setPaymentAmt(batchPaymentRequest.getPaymentAmt());
				payment.setPaymentMethodCd(batchPaymentRequest.getPaymentMethodCd());
				payment.setPaymentScheduleCd(batchPaymentRequest.getPaymentScheduleCd());
				
				payment.setPaymentTypeCd(batchPaymentRequest.getPaymentTypeCd());
				payment.setPaymentInstrumentRefVal(batchPaymentRequest.getPaymentInstrumentRefVal());
				payment.setSourceApplicationCd(batchPaymentRequest.getSourceApplicationCd());
				payment.setSourceSysTransactionId(batchPaymentRequest.getSourceSystemTransactionId());
				payment.setTotalTaxAmt(batchPaymentRequest.getTotalTaxAmt());
				payment.setTransactionTypCd(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString());
				// PPP billing uses the vendor mapping for recurring payments and all other billing
				// applications use the one-time mapping; the vendor must be set here because
				// setPaymentStatusCd checks it first.
				if (EPWFReferenceDataConstants.APPLICATION_CD.PPP.name().equalsIgnoreCase(batchPaymentRequest.getBillingApplicationCd())) {
					payment.setVendorCd(MiscUtils.getPaymentVendorCd(batchPaymentRequest.getInputChannelCd(),
							batchPaymentRequest.getSourceApplicationCd(),
							"VendorForRecPayment"));
				} else {
					
					payment.setVendorCd(MiscUtils.getPaymentVendorCd(batchPaymentRequest.getInputChannelCd(),
							batchPaymentRequest.getSourceApplicationCd(),
							"VendorForPayment"));
				}
				payment.setVendorCustomerTypeCd(batchPaymentRequest.getVendorCustomerTypeCd());
				payment.setWalletReferenceVal(batchPaymentRequest.getWalletReferenceVal());
				payment.setWalletTypeCd(batchPaymentRequest.getWalletTypeCd());
				payment.setAuditFields(new AuditingFields());
				
				// ENS accounts skip the status rules entirely: they are settled immediately and
				// their own id becomes the posting allocation target.
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equalsIgnoreCase(payment.getBillingApplicationCd())) {
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
					ensBAN = payment.getBillingApplicationAccntId();
					createPostingAllocationRecord = true;
				}else{
					setPaymentStatusCd(payment, batchPaymentRequest);
				}
				payment.setPaymentProcDt(batchPaymentRequest.getPaymentProcDt());
				
				
				// The account data is optional; when present it decides the combo-account flag
				// from OBAN and can supply customer type and vendor customer id.
				AccountDataRetrieverWrapper accountDataRetrieverWrapper = getADRResp();			
				if (accountDataRetrieverWrapper != null) {
					if (accountDataRetrieverWrapper.getOBAN() != null) {
						payment.setComboAcctInd("Y");
					} else {
						payment.setComboAcctInd("N");
					}
					if (accountDataRetrieverWrapper.getCustomerType() != null) {
						payment.setCustomerTypeCd(String.valueOf(accountDataRetrieverWrapper.getCustomerType()));
					}
					if (accountDataRetrieverWrapper.getVendorCustomerId() != null) {
						payment.setVendorCustomerId(accountDataRetrieverWrapper.getVendorCustomerId());
					}
				}
				// The request's customer type is used only when the account data gave none.
				if (payment.getCustomerTypeCd() == null) {
					payment.setCustomerTypeCd(batchPaymentRequest.getCustomerTypeCd());
				}
				// Computed after the payment fields above are filled, because the cache key is
				// built from the payment itself; a cache miss yields an empty string.
				payment.setProjectCd(getProjectCode(payment));
				// For RPS requests, the source system transaction id doubles as the vendor payment
				// id.
				if (EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(batchPaymentRequest.getSourceApplicationCd())
						&& batchPaymentRequest.getSourceSystemTransactionId() != null) {
					payment.setVendorPaymentId(String.valueOf(batchPaymentRequest.getSourceSystemTransactionId()));
				}

				//masked the bank account num
				String bankAccNum = batchPaymentRequest.getBankAcctNum();
				// The stored bank account number is encrypted; it is decrypted only to keep the
				// last four characters, for example a decrypted 123456789 gives ****6789, and any
				// failure (including text shorter than four characters) is logged and leaves the
				// mask unset.
				if(!MiscUtils.isStringNullOrEmpty(bankAccNum)){
					//decrpt the bank acc num
					try {
						String decrypBankAccNum = CryptographyUtil.decryptData(bankAccNum);
						String lastFourDigits = decrypBankAccNum.substring(decrypBankAccNum.length() - 4);
						payment.setMaskedPaymentAcctNo("****"+lastFourDigits);
					} catch (Exception e) {
						logger.error("Exception occured while decrypting the Bank Account Number");
					}
				}
				
				
				//If the address Data is valid, create the payment address record
			if (isValidAddress(batchPaymentRequest)) {
				HashSet<PaymentAddress> paymentAddressSet = new HashSet<PaymentAddress>();
				PaymentAddress paymentAddress = new PaymentAddress();
				Address address = new Address();
				address.setPrimaryDeliveryAdrs(batchPaymentRequest.getPrimaryDeliveryAddress());
				address.setSecondaryDeliveryAdrs(batchPaymentRequest.getSecondaryDeliveryAddress());
				address.setCityNm(batchPaymentRequest.getCityNm());
				address.setStateCd(batchPaymentRequest.getStateCd());
				// Hyphens are stripped from the postal code, so 80202-1234 is stored as 802021234.
				address.setPostalCd(batchPaymentRequest.getPostalCd().replaceAll("-", ""));
				address.setAuditFields(new AuditingFields());
				address.setEffectiveDt(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				paymentAddress.setAddress(address);
				paymentAddress.setEffectiveDt(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				// The single address is stored with type BLG, and both the address and its link
				// carry the current time as effective date.
				paymentAddress.setAddressTypeCd("BLG");
				paymentAddress.setAuditFields(new AuditingFields());
				// Each child record holds a back-reference to the payment so createCompletePayment
				// can persist the whole graph in one call.
				paymentAddress.setPayment(payment);
				paymentAddressSet.add(paymentAddress);
				payment.setPaymentAddresses(paymentAddressSet);
			}
				
				// The allocation takes the full payment amount; the entity code may be shortened
				// by translateEntityCode for certain RPS CRIS-E payments.
				if (!MiscUtils.isStringNullOrEmpty(batchPaymentRequest.getEntCd())) {
					HashSet<EntityAllocation> entityAllocationSet = new HashSet<EntityAllocation>();
					EntityAllocation entityAllocation = new EntityAllocation();
					entityAllocation.setEntityCd(translateEntityCode(batchPaymentRequest.getEntCd(), payment));
					entityAllocation.setSerialNo(batchPaymentRequest.getSerialNo());
					entityAllocation.setAllocationAmt(batchPaymentRequest.getPaymentAmt());
					entityAllocation.setAuditFields(new AuditingFields());
					entityAllocation.setPayment(payment);
					entityAllocationSet.add(entityAllocation);
					payment.setEntityAllocations(entityAllocationSet);
				}
				
				// Returns the new key, which is copied onto the request so it points at the
				// payment it produced.
				Long paymentId = paymentDao.createCompletePayment(payment);
				batchPaymentRequest.setPaymentId(paymentId);
			
				// A Pending_Correction record status set earlier, for example by
				// setPaymentStatusCd for an EDI type D payment, is kept; every other value becomes
				// Processed.
				if (batchPaymentRequest.getRecordStatusCd() != null && batchPaymentRequest.getRecordStatusCd().equals(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.toString())) {
					batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.toString());
				} else {
					batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
				}
				batchPaymentRequest.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				batchPaymentRequestDAO.merge(batchPaymentRequest);
				logger.info("Payment record got created(" + paymentId + ") for the batch payment request id: " + batchPaymentRequestId);
				
				// By this point the payment and the request update have already been handed to
				// their DAOs, so a failure here only raises an alarm and fails the activity.
				if(createPostingAllocationRecord){
					try {
						
						PostingAllocationDao postingAllocationDao = 
							(PostingAllocationDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PostingAllocationDao");
						List<PostingAllocation> updatedPostingAllocationsList = new ArrayList<PostingAllocation>(); 
						PostingAllocation postingAllocation = new PostingAllocation();
						postingAllocation.setBillingAppCd(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name());
						postingAllocation.setBillingAppAcctId(ensBAN);
						// The allocation total is the whole payment amount converted to Double.
						postingAllocation.setTotalAmt(new Double(payment.getPaymentAmt().doubleValue()));
						// The in-memory payment does not carry its generated id until it is copied
						// here, and the posting allocation must reference it.
						payment.setPaymentId(paymentId);
						postingAllocation.setPayment(payment);
						updatedPostingAllocationsList.add(postingAllocation);
						postingAllocationDao.createPostingAllocationsForPmtId(updatedPostingAllocationsList);
						logger.info("Posting Allocation record created successfully ....");
					} catch (ServiceLocatorException e) {
						logger.error("Service Locator Exception"+e);
						AlarmLogger.sendMessage(9000);
						throw new ControlledActivityException(-1,"Exception caught while creating Posting Allocation Record for PaymentId"+paymentId,e);
					}catch (EPWFDAOException e) {
						logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);
						AlarmLogger.sendMessage(9001);
						throw new ControlledActivityException(-1,"Exception caught while creating Posting Allocation Record for PaymentId"+paymentId,e);
					}	
				}
			}
		} catch (Exception e) {
			// Every failure, including the ControlledActivityExceptions thrown for posting
			// allocation, is rewrapped into one generic activity exception.
			logger.info("Caught Exception in CreatePaymentForBPR activity for the batchPaymentRequestId: " + batchPaymentRequestId, e);
			
			throw new ControlledActivityException("Caught exception in CreatePaymentForBPR", e);
		}
		logger.info("(-)CreatePaymentForBPR - execute(), batchPaymentRequestId: " + batchPaymentRequestId);
	}

	/**
	 * Looks up the project code in the ProjectCodeDefCache singleton under the key it builds from
	 * the payment; on a miss or a null payment it raises alarm 4010 and logs the key, which is
	 * null when the payment is null.
	 */
	private String getProjectCode(Payment payment) throws Exception {
		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		if (payment != null) {
			key = cache.buildKey(payment);
			ProjectCodeDef pcd = cache.getProjectCodeDef(key);
			if (pcd != null)
				return pcd.getProjectCode();
		}

		AlarmLogger.sendMessage("4010");
		logger.error("The cache of ProjectCodeDef (" + key + ") is not in the database.");

		return ""; // return an empty String (**NOT null) when no project code is found for the payment.
	}
	
	/**
	 * For RPS payments of type AP, AD or D billed to CRIS-E, codes of four or more characters are
	 * cut to their first three characters plus a space, so ABCDE becomes "ABC "; shorter, empty or
	 * other codes pass through unchanged.
	 */
	private String translateEntityCode(String entityCode, Payment payment) {
		if (EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(payment.getSourceApplicationCd())
				&& (EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equals(payment.getPaymentTypeCd()) || EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equals( payment.getPaymentTypeCd()) || EPWFReferenceDataConstants.PAYMENT_TYPE.D.toString().
						equals(payment.getPaymentTypeCd())) && "CRIS-E".equals(payment.getBillingApplicationCd())) {
			if (!MiscUtils.isStringNullOrEmpty(entityCode) && entityCode.length() >= 4){
				return entityCode.substring(0, 3).concat(" ");
			}else {
				return entityCode;
			}
		}
		return entityCode;
	}
	
	
	/**
	 * Chooses the payment status by the first matching rule: OPA vendor gives Approved; RPS or
	 * BANCTEC source gives Settlement_Completed, subject to account-data checks; EDI source with
	 * EDI method follows the EDI rules; anything else is Capture_Ready. It can also set ensBAN and
	 * the posting flag, and for EDI it sets the request's record status.
	 */
	private void setPaymentStatusCd(Payment payment, BatchPaymentRequest batchPaymentRequest) {	
		if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.OPA.toString().equals(payment.getVendorCd())){
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
		}else if(EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(payment.getSourceApplicationCd())
				|| EPWFReferenceDataConstants.APPLICATION_CD.BANCTEC.toString().equals(payment.getSourceApplicationCd())) {
			// Settlement_Completed is set before the account-data checks, so any exception in them
			// is logged and the payment stays settled.
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			
			try {
				//get ADR
				AccountDataRetrieverWrapper acctDataRetrieveWrapper = getADRResp();
				if (acctDataRetrieveWrapper != null) {
					logger.info("CAJUNTreatmentIndicator: "+acctDataRetrieveWrapper.getCAJUNTreatmentIndicator());
		
					// Treatment indicators C and X leave the payment settled with no further
					// lookups.
					if(!ADRProcessConstants.CajunTreatmentInd.C.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())
							&& !ADRProcessConstants.CajunTreatmentInd.X.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())){
						
						// Indicator E means the CRIS account has an ENS counterpart: when found, a
						// posting allocation is written; when not, the payment goes to
						// Pending_Correction and a failure email is sent.
						if(ADRProcessConstants.CajunTreatmentInd.E.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())){
							ensBAN = CrisToEnsUtil.getEnsBan(payment.getBillingApplicationAccntId());
							logger.info("Mapped ENS_BAN for the CRIS_BTN["+payment.getBillingApplicationAccntId()+"] is "+ ensBAN);
							if(ensBAN!=null){
								logger.info("Creating Posting Allocation record with ENS BAN .....");		
								createPostingAllocationRecord = true;
							}else{		
								payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());
								logger.info("Payment status is set to Pending_Correction as mapped ENS BAN is NOT found.");
								
								String emailContent = "Mapped ENS BAN is not found for the input CRIS BTN [" + crisBTN + "]  ";
								String ensBanEmailSubject = "Mapped ENS BAN is not found for the input CRIS BTN [" + crisBTN + "]  ";
								
								logger.error("Mapped ENS BAN is not found for the input CRIS BTN");
								//send an email notification
								logger.info("---------------sending an email notification--------------------");
								CRISPaymentPostingFileProcessor.sendFailureNotification(emailContent, ensBanEmailSubject);
								logger.info("---------------email sent--------------------");
							}
						}else{
							translatedBTN = payment.getBillingApplicationAccntId();
							//Complete it only if lookup value is not null.	
							
							if(StateNPAViewCache.getStateNPAView(translatedBTN.substring(0, 3)) != null){
								migrationStatus = StateNPAViewCache.getStateNPAView(translatedBTN.substring(0, 3) ).getMigrationStatus();
								logger.info("Migartion Status of the NPA("+translatedBTN.substring(0, 3)+") : "+migrationStatus);
								if(!MiscUtils.isStringNullOrEmpty(migrationStatus)
										&& "Y".equalsIgnoreCase(migrationStatus)){
									payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());	
									logger.error("Payment status is set to Pending_Correction as migration status is Y");
								}
							}			
						}	
					}
				}	
			} catch (Exception e) {
				logger.error("Exception in setPaymentStatusCd() of CreatePaymentForBPR activity : " + e.getMessage(), e);
			}	


		}else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI.toString().equalsIgnoreCase(batchPaymentRequest.getSourceApplicationCd())
				&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI.toString().equalsIgnoreCase(batchPaymentRequest.getPaymentMethodCd())){


			// Type D goes to correction and type FB is settled outright; these two set the
			// request's record status as well, which execute preserves when it is
			// Pending_Correction.
			if("D".equalsIgnoreCase(batchPaymentRequest.getPaymentTypeCd())){
				payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());
				batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.toString());
			}else if("FB".equalsIgnoreCase(batchPaymentRequest.getPaymentTypeCd())){
				payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
				batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
			}else{
				try {
					translatedBTN = payment.getBillingApplicationAccntId();						

					// Unlike the RPS branch, the ENS lookup here uses the request's raw account
					// id, not the translated one.
					ensBAN = CrisToEnsUtil.getEnsBan(batchPaymentRequest.getBillingApplicationAccntId());
					logger.info("EDI payment_method........Mapped ENS_BAN for the CRIS_BTN["+batchPaymentRequest.getBillingApplicationAccntId()+"] is "+ ensBAN);
					if(ensBAN!=null){
						logger.info("EDI payment_method........Creating Posting Allocation record with ENS BAN .....");
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
						batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
						createPostingAllocationRecord = true;
					}else{
						// The length check guarantees the three characters needed for the NPA
						// lookup; without it the substring would throw.
						if(translatedBTN!=null && translatedBTN.length() > 2){
							migrationStatus = StateNPAViewCache.getStateNPAView(translatedBTN.substring(0, 3)).getMigrationStatus();
							logger.info("EDI payment_method........Migartion Status of the NPA("+translatedBTN.substring(0, 3)+") : "+migrationStatus);
							if(!MiscUtils.isStringNullOrEmpty(migrationStatus)
									&& "Y".equalsIgnoreCase(migrationStatus)){
								payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());
								batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());									
								logger.error("EDI payment_method........Payment status is set to Pending_Correction as migration status is Y");
							}else{
								// With no ENS match and no migration, the account data decides: an
								// indicator other than C or X goes to correction, C or X settles.
								// Its customer type also overrides the one set earlier.
								AccountDataRetrieverWrapper acctDataRetrieveWrapper = getADRResp();
								if (acctDataRetrieveWrapper != null) {
									logger.info("CAJUNTreatmentIndicator: "+acctDataRetrieveWrapper.getCAJUNTreatmentIndicator());

									if(!ADRProcessConstants.CajunTreatmentInd.C.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())
											&& !ADRProcessConstants.CajunTreatmentInd.X.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())){	
										payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());
										batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending_Correction.toString());
										logger.error("EDI payment_method........Payment status is set to Pending_Correction as CAJUNTreatmentIndicator is not C/X ");
									}else{	
										payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
										batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());

									}	
									if (acctDataRetrieveWrapper.getCustomerType() != null) {
										payment.setCustomerTypeCd(String.valueOf(acctDataRetrieveWrapper.getCustomerType()));
									}
								}								
							}
						}
					}	

				} catch (MDWException e) {
					// Exceptions are printed and swallowed, so the payment keeps whatever status
					// was set before the failure and creation still goes ahead.
					e.printStackTrace();				
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			//if none of above conditions is true, the payment is in capture_ready status
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString());	
		}
	}
	
	/**
	 * Builds a parameter name from the ProcessName parameter plus _CustomerAccountData, so
	 * ProcessName X reads X_CustomerAccountData, and wraps the document it references; returns
	 * null when the parameter is absent. Each call fetches the document again.
	 */
	private AccountDataRetrieverWrapper getADRResp() throws ControlledActivityException {
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		String adrResp = (String) super.getParameterValue("ProcessName")+"_CustomerAccountData";
		DocumentReference adrDocRef = (DocumentReference) getParameterValue(adrResp);
		if(adrDocRef != null){
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper ((AccountDataRetrieverSubServiceDataDocument) super.getDocument(adrDocRef));
		}else{
			return null;
		}
		return acctDataRetrieveWrapper;
	}
	
	private boolean isValidAddress(BatchPaymentRequest batchPaymentRequest) {
		if (MiscUtils.isStringNullOrEmpty(batchPaymentRequest.getPrimaryDeliveryAddress())) {
			return false;
		} else if (MiscUtils.isStringNullOrEmpty(batchPaymentRequest.getCityNm())) {
			return false;
		} else if (MiscUtils.isStringNullOrEmpty(batchPaymentRequest.getStateCd())) {
			return false;
		} else if (MiscUtils.isStringNullOrEmpty(batchPaymentRequest.getPostalCd())) {
			return false;
		}
		return true;
	}
		
	/**
	 * Account ids longer than 13 characters are treated as CRIS BTNs and converted; the converted
	 * value is used unless conversion returned the INVALID_BAN sentinel, in which case the raw id
	 * is kept. translatedBTN is assigned in both of those cases, but shorter ids leave it
	 * unchanged.
	 */
	private String translateBtn(BatchPaymentRequest batchPaymentRequest) {

		if (batchPaymentRequest.getBillingApplicationAccntId().length() > 13) {
			translatedBTN = PaymentValidationsHelper.convertCRISBTN(batchPaymentRequest.getBillingApplicationAccntId());
			if (!invalidBAN.equalsIgnoreCase(translatedBTN)) {
				return translatedBTN;
			} else {
				return batchPaymentRequest.getBillingApplicationAccntId();
			}
		} else {
			return batchPaymentRequest.getBillingApplicationAccntId();
		}

	
	}
	
	/**
	 * If an existing payment record is found, it is updated and the audit tables are populated.
	 * If more than one record matches the amount and payment process date, the first names are compared.
	 * @param batchPaymentRequest 
	 * @param paymentDao 
	 */
	
	private Boolean updatePaymentStatusCd(BatchPaymentRequest batchPaymentRequest, PaymentDao paymentDao) throws Exception {
		// Starts false: a successful update of an existing payment means no new payment is needed,
		// and any exception is printed and swallowed and also returns false.
		Boolean executeBau = false;
		try {
			logger.info(" inside UpdatePaymentStatusCd method");
			List<Payment> payments=null;
			Payment payment=null;
			// Payments are matched on amount and processing date, with the date passed as text in
			// MM-dd-yyyy form.
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
			String pamentProcDt=format.format(batchPaymentRequest.getPaymentProcDt());
			payments=paymentDao.getPaymentDetails(batchPaymentRequest.getPaymentAmt(),pamentProcDt);
			int matchRecordCount=0;
			logger.info(" Payment"+payments.size());
			long paymentId=0;
			 if(payments != null) {
				  // One candidate is updated directly; several are narrowed by a case-insensitive
				  // first-name match; no candidates, or anything other than exactly one first-name
				  // match, sends the caller on to create a new payment.
				  if(payments.size()==1) {
					  updateEDIPayment(batchPaymentRequest, payments.get(0), paymentDao);
				} else if(payments.size()>1){
					  Iterator<Payment> itr = payments.iterator();
						while(itr.hasNext()) { 
						payment = itr.next();
						logger.info("batchPaymentRequest.getFirstNm() :"+batchPaymentRequest.getFirstNm()+" ******* payment.getFirstNm() :"+payment.getFirstNm());
						if(!(batchPaymentRequest.getFirstNm() == null && ("".equals(batchPaymentRequest.getFirstNm()) || payment.getFirstNm() ==null ) && "".equals(payment.getFirstNm())) && (batchPaymentRequest.getFirstNm().equalsIgnoreCase(payment.getFirstNm()))) {
							matchRecordCount = matchRecordCount+1;
							paymentId =payment.getPaymentId(); 
							logger.info(" Payment matches with firstname");
						}
					}
					 if(matchRecordCount==1) {
						 logger.info("PaymentId : "+paymentId);
						 // Only the id of the last match is kept from the loop, which is enough
						 // because this path runs only when the match count is exactly one; the
						 // payment is then reloaded by that id before updating.
						 List<Payment> paymentToUpdateList=paymentDao.getPaymentByPaymentId(paymentId);
						 updateEDIPayment(batchPaymentRequest, paymentToUpdateList.get(0), paymentDao);
					} else {
						executeBau = true;
					}
					
				} else {
					 executeBau = true;
				}
			} 

		   } catch(Exception e){
			  e.printStackTrace();
		   }
		return executeBau;
	}

	/**
	 * Settles an existing payment under the request's account id, links the request to it and
	 * marks the request Processed, then writes the EDI audit records using the reason code and
	 * CUID read from the EDIGPNAME application properties.
	 */
	private void updateEDIPayment(BatchPaymentRequest batchPaymentRequest,Payment payment,final PaymentDao paymentDao) throws EPWFDAOException {
		logger.info("updateEDIPaymentStatus start main");
		EditPaymentDao editPaymentDaoLV=null;
		String property_EDI_CUID=null;
		String property_Reasoncd=null;
		// The account id is captured before the status update so the audit records can show both
		// the old and the new value.
		String old_BtnacctId=payment.getBillingApplicationAccntId();
		try {
			editPaymentDaoLV = (EditPaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EditPaymentDao");
			paymentDao.updateEDIPaymentStatus(payment.getPaymentId(), batchPaymentRequest.getBillingApplicationAccntId(), EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			//updateEDIAuditTableRecords
			property_EDI_CUID=MiscUtils.getApplicationProperty("EDIGPNAME", "EDI_CUID");
			property_Reasoncd=MiscUtils.getApplicationProperty("EDIGPNAME", "Reasoncd");
			logger.info("BPR UPDATE with existing Payment");
			batchPaymentRequest.setPaymentId(payment.getPaymentId());
			batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
			batchPaymentRequest.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchPaymentRequestDAO.merge(batchPaymentRequest);
			result_str=editPaymentDaoLV.updateEdiEditPaymentRecords(payment.getPaymentId(), old_BtnacctId, batchPaymentRequest.getBillingApplicationAccntId(), property_Reasoncd, property_EDI_CUID);
			logger.info("Records successfuly updated in audit tables"+result_str);
		} catch (ServiceLocatorException e) {
			logger.info("Service locator exception");
			e.printStackTrace();
		}
	}
}
