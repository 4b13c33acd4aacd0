package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.StageVendorTransaction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will contain common static methods which will be used
 * across the EPWF process
 *
 */
public class VendorTransactionHelper {

	private static Log logger = LogFactory
			.getLog(VendorTransactionHelper.class);
	/**
	 * Copies all required fields from original payment record and stage vendor transaction record to a newly created associated payment record  
	 * @param orgPaymentRec
	 * @param stageVendorTransRec
	 * @param transTypCd
	 * @return Payment, or null if the record could not be built
	 */
	
	public static Payment buildAssociatedPaymentRec( Payment orgPaymentRec, 
			                                         StageVendorTransaction stageVendorTransRec, 
				                                     String transTypCd 
				                                     ) throws Exception {
		logger.info("buildAssociatedPaymentRec (+)");
		
		Payment associatedPaymentRec = new Payment();
		
		try {
		
			// Prepare associated payment record by copying applicable fields from original payment record...
		    associatedPaymentRec.setSourceSysTransactionId(orgPaymentRec.getSourceSysTransactionId());

		    /* 
		     * Split the stage payment amount (gross) into payment, tax and convenience fee amounts
		     * by comparing it with the sums of the original payment record's amounts.
		     */
		    
		    BigDecimal grossAmount = new BigDecimal(Math.abs(stageVendorTransRec.getPaymentAmt())).setScale(2, BigDecimal.ROUND_HALF_UP);
		    // The stage amount is taken as an absolute value, so a negative refund amount compares
		    // like a positive one. Both sums are added as doubles and then rounded to 2 places.
		    // Example: payment 100.00, tax 8.25 and fee 3.50 give 108.25 and 111.75.
		    BigDecimal sumOfPayment_TaxAmounts = new BigDecimal(orgPaymentRec.getPaymentAmt() + orgPaymentRec.getTotalTaxAmt()).setScale(2, BigDecimal.ROUND_HALF_UP);
		    BigDecimal sumOfPayment_Tax_ConvFeeAmounts = new BigDecimal(orgPaymentRec.getPaymentAmt() + orgPaymentRec.getTotalTaxAmt()+ orgPaymentRec.getConvenienceFeeAmt()).setScale(2, BigDecimal.ROUND_HALF_UP);
		    
		    // equals on BigDecimal also compares scale. It matches here only because every operand
		    // was set to scale 2. This exact-total check must stay ahead of the range checks
		    // below.
		    if (grossAmount.equals(sumOfPayment_Tax_ConvFeeAmounts)){
		    	
		    	//Gross amount of charge is getting refunded copy amount, tax and conv fee from org tx 
			    associatedPaymentRec.setPaymentAmt(orgPaymentRec.getPaymentAmt());
			    associatedPaymentRec.setTotalTaxAmt(orgPaymentRec.getTotalTaxAmt());
			    associatedPaymentRec.setConvenienceFeeAmt(orgPaymentRec.getConvenienceFeeAmt());
		    
		    }else if ( grossAmount.compareTo(sumOfPayment_TaxAmounts) >= 0 && 
		    		   grossAmount.compareTo(sumOfPayment_Tax_ConvFeeAmounts) < 0) {
		    	// Base + Tax partial refund of gross
		    	 
		    	associatedPaymentRec.setConvenienceFeeAmt(orgPaymentRec.getConvenienceFeeAmt());
		    	// Gross is at least payment plus tax but below the full total. Tax is folded into
		    	// the payment amount and the fee is kept. Example: gross 110.00 with fee 3.50
		    	// gives payment 106.50 and tax 0.
		    	associatedPaymentRec.setTotalTaxAmt(0D);
		    	BigDecimal convinienceFee = new BigDecimal(orgPaymentRec.getConvenienceFeeAmt()).setScale(2, BigDecimal.ROUND_HALF_UP);
		    	associatedPaymentRec.setPaymentAmt(grossAmount.subtract(convinienceFee).doubleValue());
		    	
		    }else if (grossAmount.compareTo(sumOfPayment_TaxAmounts) < 0){
		    	// Base partial refund of gross
		    	
		    	associatedPaymentRec.setPaymentAmt(Math.abs(stageVendorTransRec.getPaymentAmt()));
			    // Gross is below payment plus tax. The whole gross becomes the payment amount,
			    // with no tax and no fee.
			    associatedPaymentRec.setTotalTaxAmt(0D);
			    associatedPaymentRec.setConvenienceFeeAmt(0D);
			    
		    }else if (grossAmount.compareTo(sumOfPayment_Tax_ConvFeeAmounts) > 0){
		    	// Gross amount exceeds the original total: default the amounts from the stage vendor transaction
		    	associatedPaymentRec.setPaymentAmt(Math.abs(stageVendorTransRec.getPaymentAmt()));
			    associatedPaymentRec.setTotalTaxAmt(0D);
			    associatedPaymentRec.setConvenienceFeeAmt(0D);
		    }
		    
			// If associatedPaymentRec has Source_Application_CD say RPS, then set Payment_Processing_Dttm to deposit_dt in IRA transaction 
		    //Else, Payment processing DT is determined by calling PaymentValidationsHelper.determinePaymentProcessingDate()
			if (EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(orgPaymentRec.getSourceApplicationCd())) {

				// With no deposit date, the calendar keeps the current time, so the processing
				// date falls back to today.
				Calendar calendar = Calendar.getInstance();
				if (stageVendorTransRec.getDepositDate() != null) {
					calendar.setTime(stageVendorTransRec.getDepositDate());

				}
				associatedPaymentRec.setPaymentProcDt(DateUtil
						.formatDateMMddyyyy(calendar));

			} else {
				Date paymentProcDate = PaymentValidationsHelper
						.determinePaymentProcessingDate(
								transTypCd,
								orgPaymentRec.getPaymentScheduleCd(),
								orgPaymentRec.getSourceApplicationCd(),
								orgPaymentRec.getPaymentMethodCd(), null);
				associatedPaymentRec.setPaymentProcDt(paymentProcDate);

			}
			
			
			associatedPaymentRec.setInitiatingIp(orgPaymentRec.getInitiatingIp());
			associatedPaymentRec.setAssociatedPaymentId(stageVendorTransRec.getOriginalPaymentId());		    	
			
			associatedPaymentRec.setMaskedPaymentAcctNo(orgPaymentRec.getMaskedPaymentAcctNo());
			associatedPaymentRec.setPayerFirstName(orgPaymentRec.getPayerFirstName());
			associatedPaymentRec.setPayerLastName(orgPaymentRec.getPayerLastName());
			associatedPaymentRec.setCardLevelVal(orgPaymentRec.getCardLevelVal());
			associatedPaymentRec.setEmailAdrs(orgPaymentRec.getEmailAdrs());
			associatedPaymentRec.setWalletReferenceVal(orgPaymentRec.getWalletReferenceVal());
			associatedPaymentRec.setSecCd(orgPaymentRec.getSecCd());
			associatedPaymentRec.setVendorCustomerId(orgPaymentRec.getVendorCustomerId());
			associatedPaymentRec.setBillingApplicationAccntId(orgPaymentRec.getBillingApplicationAccntId());
			associatedPaymentRec.setBusinessNm(orgPaymentRec.getBusinessNm());
			associatedPaymentRec.setFirstNm(orgPaymentRec.getFirstNm());
			associatedPaymentRec.setLastNm(orgPaymentRec.getLastNm());
			associatedPaymentRec.setOrderNo(orgPaymentRec.getOrderNo());
			associatedPaymentRec.setSerialNo(orgPaymentRec.getSerialNo());
			associatedPaymentRec.setPaymentTypeCd(orgPaymentRec.getPaymentTypeCd());
			associatedPaymentRec.setBillingApplicationCd(orgPaymentRec.getBillingApplicationCd());
			
			
			associatedPaymentRec.setTransactionTypCd(transTypCd);
			
			//Copying all from original payment
			associatedPaymentRec.setCardTypeCd(orgPaymentRec.getCardTypeCd());
			associatedPaymentRec.setDestApplicationCd(orgPaymentRec.getDestApplicationCd());
			associatedPaymentRec.setCreatedApplicationCd(orgPaymentRec.getCreatedApplicationCd());
			associatedPaymentRec.setLastModApplicationCd(orgPaymentRec.getLastModApplicationCd());
			
			// The status is always Settlement_Completed, whatever the status of the stage record.
			associatedPaymentRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
			associatedPaymentRec.setSourceApplicationCd(orgPaymentRec.getSourceApplicationCd());
			associatedPaymentRec.setPaymentMethodCd(orgPaymentRec.getPaymentMethodCd());
			associatedPaymentRec.setPaymentScheduleCd(orgPaymentRec.getPaymentScheduleCd());
			associatedPaymentRec.setConsentMediumCd(orgPaymentRec.getConsentMediumCd());
			associatedPaymentRec.setInputChannelCd(orgPaymentRec.getInputChannelCd());
			associatedPaymentRec.setVendorCustomerTypeCd(orgPaymentRec.getVendorCustomerTypeCd());
			associatedPaymentRec.setProjectCd(orgPaymentRec.getProjectCd());
			associatedPaymentRec.setCustomerTypeCd(orgPaymentRec.getCustomerTypeCd());
			associatedPaymentRec.setAcctRegionTypeCd(orgPaymentRec.getAcctRegionTypeCd());
			associatedPaymentRec.setTarCd(orgPaymentRec.getTarCd());
			associatedPaymentRec.setTaxExemptCd(orgPaymentRec.getTaxExemptCd());
			associatedPaymentRec.setAchAllowedInd(orgPaymentRec.getAchAllowedInd());
			associatedPaymentRec.setBankAcctTypeCd(orgPaymentRec.getBankAcctTypeCd());
			associatedPaymentRec.setPaymentProcessMethodCd(orgPaymentRec.getPaymentProcessMethodCd());
			associatedPaymentRec.setCardAllowedInd(orgPaymentRec.getCardAllowedInd());
			associatedPaymentRec.setWalletTypeCd(orgPaymentRec.getWalletTypeCd());
			
			associatedPaymentRec.setPaymentVerificationRefVal(orgPaymentRec.getPaymentVerificationRefVal());
			associatedPaymentRec.setPaymentInstrumentRefVal(orgPaymentRec.getPaymentInstrumentRefVal());
			associatedPaymentRec.setVendorCd(orgPaymentRec.getVendorCd());
			associatedPaymentRec.setVendorPaymentId(orgPaymentRec.getVendorPaymentId());
			associatedPaymentRec.setComboAcctInd(orgPaymentRec.getComboAcctInd());
			associatedPaymentRec.setBankAcctNum(orgPaymentRec.getBankAcctNum());
			associatedPaymentRec.setBankRoutingCd(orgPaymentRec.getBankRoutingCd());
			associatedPaymentRec.setCheckNo(stageVendorTransRec.getCheckNo());
			
			// Audit fields start empty rather than copied from the original payment.
			AuditingFields auditFields = new AuditingFields();
			associatedPaymentRec.setAuditFields(auditFields);
			
			//Add Entity Allocation objects
			
			Set<EntityAllocation> orgEntiryAllocationSet = orgPaymentRec.getEntityAllocations();
			// A null or empty original set gives null, not an empty set.
			associatedPaymentRec.setEntityAllocations(entityAllocationRecdsFromOrgPayment(orgEntiryAllocationSet,associatedPaymentRec));
			
			//Add Payment Addresses
			
			Set<PaymentAddress> orgPaymentAddressesSet = orgPaymentRec.getPaymentAddresses();
			associatedPaymentRec.setPaymentAddresses(paymentAddressRecdsFromOrgPayment(orgPaymentAddressesSet,associatedPaymentRec));
			
		    // Posting Allocation...
			
			Set<PostingAllocation> orgPostingAllocationSet = orgPaymentRec.getPostingAllocations();
			// This must run after the amounts are split and after the billing account id is
			// copied. The proration reads the new payment amount, and the zero dollar CRIS record
			// reads that account id.
			associatedPaymentRec.setPostingAllocations(postingAllocationRecdsFromOrgPayment(orgPostingAllocationSet,associatedPaymentRec,orgPaymentRec));
			
			
		}  catch (Exception e) {
			
			// Any failure while building the record is logged and turned into a null return, so
			// callers must check for null. Exceptions thrown before the try block, or by this log
			// call itself, still escape.
			logger.error("Caught Exception while creating the Associated payment record for Payment ID: " + orgPaymentRec.getPaymentId(), e);
			return null;
			
		}
				
		logger.info("buildAssociatedPaymentRec (-)");
		
		return associatedPaymentRec;
		
	}
	
	/**
	 * Converts transaction status code to payment status
	 * 
	 * @param transStatusCd
	 * @return String
	 */

	public static String convertTransStatusCd(String transStatusCd) {

		logger.info("convertTransStatusCd(+)");
		String paymentStatus = null;
		// Convert status code type from IRA to EPWF
		if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name().equals(transStatusCd)) {

			paymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name();

		} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SE.name().equals(transStatusCd)) {

			paymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error.name();

		} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.CE.name().equals(transStatusCd)) {

			paymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name();

		}
		logger.info("convertTransStatusCd(-)");
		// Codes other than SC, SE and CE, including null, give null.
		return paymentStatus;
	}
	/**
	 * 
	 * @param entityAllocationSet
	 * @param associatedPaymentRec
	 * @return Set of entity allocation
	 */
	public static Set<EntityAllocation> entityAllocationRecdsFromOrgPayment(
			Set<EntityAllocation> entityAllocationSet, Payment associatedPaymentRec) {

		// A new record is built for each original entry and tied to the associated payment. Only
		// the entity code and amount are carried over.
		Set<EntityAllocation> refundEntityAllocationSet = new HashSet<EntityAllocation>();
		EntityAllocation entityCopy = null;
		if (entityAllocationSet != null && !entityAllocationSet.isEmpty()) {
			for (EntityAllocation entity : entityAllocationSet) {
				entityCopy = new EntityAllocation();
				entityCopy.setAllocationAmt(entity.getAllocationAmt());
				entityCopy.setAuditFields(new AuditingFields());
				entityCopy.setEntityCd(entity.getEntityCd());
				entityCopy.setPayment(associatedPaymentRec);
				refundEntityAllocationSet.add(entityCopy);
			}
			return refundEntityAllocationSet;
		} else {
			// Null, rather than an empty set, is returned when there is nothing to copy.
			return null;
		}
	}

	/**
	 * This method builds a new payment Address set object by copying values
	 * from the original payment address set
	 * 
	 * @param paymentAddressesSet
	 * @param associatedPaymentRec
	 * @return Set of payment address
	 */

	public static Set<PaymentAddress> paymentAddressRecdsFromOrgPayment(
			Set<PaymentAddress> paymentAddressesSet,
			Payment associatedPaymentRec) {
		Set<PaymentAddress> paymentAddresses = new HashSet<PaymentAddress>();
		PaymentAddress payAddrcopy = null;
		if (paymentAddressesSet != null && !paymentAddressesSet.isEmpty()) {
			for (PaymentAddress paymentAddress : paymentAddressesSet) {

				payAddrcopy = new PaymentAddress();
				payAddrcopy.setPayment(associatedPaymentRec);
				payAddrcopy.setAddressTypeCd(paymentAddress.getAddressTypeCd());
				payAddrcopy.setAuditFields(new AuditingFields());
				payAddrcopy.setEffectiveDt(paymentAddress.getEffectiveDt());
				payAddrcopy.setEndDt(paymentAddress.getEndDt());
				if (paymentAddress.getAddress() != null) {
					payAddrcopy.setAddress(paymentAddress.getAddress());
				}
				paymentAddresses.add(payAddrcopy);
				if (paymentAddress.getAddress() != null) {
					// The address object taken from the original record is pointed at the new set
					// on every pass. After the loop it refers to the complete new set.
					paymentAddress.getAddress().setPaymentAddress(
							paymentAddresses);
				}
			}
			return paymentAddresses;
		}

		// Null is returned for a null or empty input set.
		return null;
	}

	/**
	 * This method builds a new set of Posting Allocation objects by copying
	 * values from the original Posting Allocation set. If the associated
	 * payment amount differs from the original payment amount, the posting
	 * allocation amounts are prorated and any rounding difference is applied
	 * to a CRIS or ENS record. When the original payment is a combo account
	 * with a single ENS posting allocation covering the whole payment amount,
	 * a zero dollar CRIS posting allocation is added as well.
	 * 
	 * @param orgPostingAllocationSet
	 * @param associatedPaymentRec
	 * @param orgPaymentRec
	 * @return Set of Posting Allocation
	 */

	public static Set<PostingAllocation> postingAllocationRecdsFromOrgPayment(
			Set<PostingAllocation> orgPostingAllocationSet,
			Payment associatedPaymentRec, Payment orgPaymentRec) {

		Set<PostingAllocation> newPostingAllocationRecords = new HashSet<PostingAllocation>();
		PostingAllocation newPostingAllocationObj = null;
		boolean comboindicator = false;
		if (orgPostingAllocationSet != null
				&& !orgPostingAllocationSet.isEmpty()) {
			PostingAllocation origPostingAllocationObj = null;
			Iterator<PostingAllocation> originalPostAllocIterator = orgPostingAllocationSet
					.iterator();

			if((!MiscUtils.isStringNullOrEmpty(orgPaymentRec.getComboAcctInd()))&&(orgPaymentRec.getComboAcctInd().equalsIgnoreCase("Y"))){
				comboindicator = true;	
			}
			logger.info("Posting Allocation OriginalPayment id : " + orgPaymentRec.getPaymentId()  + " ComboIndicator is: " + comboindicator);
			// The equal and prorate branches are chosen by comparing BigDecimal.valueOf of both
			// doubles. That is an exact match of their decimal forms, with no rounding to cents.
			Double origPaymentAmount = orgPaymentRec.getPaymentAmt();

			// 1) If both amounts match, copy the same
			// set of Posting Allocation as the original.
			// 2) If both are not equal, prorate the amounts
			if (BigDecimal.valueOf(origPaymentAmount).equals(
					BigDecimal.valueOf(associatedPaymentRec.getPaymentAmt()))) {

				while (originalPostAllocIterator.hasNext()) {
					origPostingAllocationObj = originalPostAllocIterator.next();
					// Single ENS record for the whole amount on a combo account:
					// also add a zero dollar CRIS record
					if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(
							origPostingAllocationObj.getBillingAppCd())
							&& (orgPostingAllocationSet.size() == 1)
							&& origPostingAllocationObj.getTotalAmt().equals(
									origPaymentAmount) && comboindicator ) {

						// This case needs the only record to be ENS, its total to exactly equal
						// the original payment amount as a Double, and the combo indicator to be Y
						// in any case. The ENS copy and a zero dollar CRIS record are then both
						// added.
						newPostingAllocationObj = buildPostingAllocObject(
								origPostingAllocationObj, associatedPaymentRec,
								origPostingAllocationObj.getTotalAmt());
						newPostingAllocationRecords.add(newPostingAllocationObj);

						newPostingAllocationObj = buildZeroDollarPostingAllocRecordForCRIS(associatedPaymentRec);
						newPostingAllocationRecords.add(newPostingAllocationObj);

					} else {
						newPostingAllocationObj = buildPostingAllocObject(
								origPostingAllocationObj, associatedPaymentRec,
								origPostingAllocationObj.getTotalAmt());
						newPostingAllocationRecords.add(newPostingAllocationObj);
					}
				}
			} else {

				Double newPostingAllocAmt = 0d;
				BigDecimal totalPostingAllocsAmt = new BigDecimal(0);
				// Need to calculate the Partial Refunds for Posting allocation
				// records
				while (originalPostAllocIterator.hasNext()) {
					origPostingAllocationObj = originalPostAllocIterator.next();

					// Each amount is scaled by its share of the original payment. The share is
					// rounded to 6 places and the result to 2. Example: 30, 30 and 40 of 100.00
					// with a new amount of 10.01 give 3.00, 3.00 and 4.00. That totals 10.00, so
					// 0.01 is added below.
					newPostingAllocAmt = caluculatePostingAllocAmt(
							origPostingAllocationObj.getTotalAmt(),
							origPaymentAmount,
							associatedPaymentRec.getPaymentAmt());

					newPostingAllocationObj = buildPostingAllocObject(
							origPostingAllocationObj, associatedPaymentRec,
							newPostingAllocAmt);
					newPostingAllocationRecords.add(newPostingAllocationObj);
					totalPostingAllocsAmt = totalPostingAllocsAmt.add(
							BigDecimal.valueOf(newPostingAllocationObj
									.getTotalAmt())).setScale(2,
							BigDecimal.ROUND_HALF_UP);

					// This check runs after the ENS copy has been summed. The zero dollar CRIS
					// record therefore adds nothing to the running total.
					if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(
							origPostingAllocationObj.getBillingAppCd())
							&& ((origPostingAllocationObj.getTotalAmt()
									.equals(origPaymentAmount)) && orgPostingAllocationSet
									.size() == 1) 
									 && comboindicator 
							) {
						 
						newPostingAllocationObj = buildZeroDollarPostingAllocRecordForCRIS(associatedPaymentRec);
						newPostingAllocationRecords.add(newPostingAllocationObj);						
					}
				}
				if (totalPostingAllocsAmt
						.compareTo(BigDecimal.valueOf(
								associatedPaymentRec.getPaymentAmt()).setScale(
								2, BigDecimal.ROUND_HALF_UP)) != 0) {

					Iterator<PostingAllocation> newPostAllocIterator = newPostingAllocationRecords.iterator();
					BigDecimal diffPostingAmt = totalPostingAllocsAmt
							.subtract(
									new BigDecimal(associatedPaymentRec
											.getPaymentAmt())).setScale(2,
									BigDecimal.ROUND_HALF_UP);
					// Only the size of the difference is kept here. Its direction is carried by
					// isPaymentAmtGreater.
					diffPostingAmt = BigDecimal.valueOf(Math.abs(diffPostingAmt
							.doubleValue()));

					boolean isPaymentAmtGreater = false;
					if (totalPostingAllocsAmt.compareTo(new BigDecimal(
							associatedPaymentRec.getPaymentAmt()).setScale(2,
							BigDecimal.ROUND_HALF_UP)) < 0) {
						isPaymentAmtGreater = true;
					}

					// Apply the rounding difference to the first matching record
					while (newPostAllocIterator.hasNext()) {
						newPostingAllocationObj = newPostAllocIterator.next();
						BigDecimal newPostingAmt = new BigDecimal(0);
						if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
								newPostingAllocationObj.getBillingAppCd())
								&& isPaymentAmtGreater) {
							newPostingAmt = diffPostingAmt.add(
									BigDecimal.valueOf(newPostingAllocationObj
											.getTotalAmt())).setScale(2,
									BigDecimal.ROUND_HALF_UP);
							newPostingAllocationObj.setTotalAmt(newPostingAmt
									.doubleValue());
							break;
						} else if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(
								newPostingAllocationObj.getBillingAppCd())
								&& !isPaymentAmtGreater) {
							newPostingAmt = BigDecimal.valueOf(
									newPostingAllocationObj.getTotalAmt())
									.subtract(diffPostingAmt).setScale(2,
											BigDecimal.ROUND_HALF_UP);
							newPostingAllocationObj.setTotalAmt(newPostingAmt
									.doubleValue());
							break;
						} else {
							continue;
						}
					}

				}

			}
		} else {
			// Null is returned when the original payment has no posting allocations.
			return null;
		}

		return newPostingAllocationRecords;
	}

	/**
	 * 
	 * @param origPostingAllocationObj
	 * @param associatedPaymentRec
	 * @param totalAmt
	 * @return posting allocation
	 */
	public static PostingAllocation buildPostingAllocObject(
			PostingAllocation origPostingAllocationObj,
			Payment associatedPaymentRec, Double totalAmt) {

		PostingAllocation newPostingAllocationObj = new PostingAllocation();
		newPostingAllocationObj.setBillingAppAcctId(origPostingAllocationObj
				.getBillingAppAcctId());
		newPostingAllocationObj.setBillingAppCd(origPostingAllocationObj
				.getBillingAppCd());
		newPostingAllocationObj.setTotalAmt(totalAmt);
		newPostingAllocationObj.setPayment(associatedPaymentRec);
		newPostingAllocationObj.setAuditFields(new AuditingFields());
		return newPostingAllocationObj;

	}

	/**
	 * This method is used to build zero dollar Posting Allocation Record for
	 * CRIS incase of pre payments.
	 * 
	 * @param associatedPaymentRec
	 * @return posting allocation
	 */
	public static PostingAllocation buildZeroDollarPostingAllocRecordForCRIS(
			Payment associatedPaymentRec) {

		// The account id comes from the associated payment's billing application account id, not
		// from any original posting allocation.
		PostingAllocation newPostingAllocationObj = new PostingAllocation();
		newPostingAllocationObj.setBillingAppAcctId(associatedPaymentRec
				.getBillingApplicationAccntId());
		newPostingAllocationObj
				.setBillingAppCd(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name());
		newPostingAllocationObj.setPayment(associatedPaymentRec);
		newPostingAllocationObj.setAuditFields(new AuditingFields());
		newPostingAllocationObj.setTotalAmt(0d);
		return newPostingAllocationObj;

	}

	/**
	 * This method calculates the new posting allocation amount
	 * 
	 * @param orgPostingAllocAmt
	 * @param orgPayAmt
	 * @param associatedPayAmt
	 * @return Double
	 */
	private static Double caluculatePostingAllocAmt(Double orgPostingAllocAmt,
			Double orgPayAmt, Double associatedPayAmt) {

		// A zero original payment amount makes this division throw ArithmeticException. Inside
		// buildAssociatedPaymentRec that exception ends in a null return.
		BigDecimal orgPostingAllocAmtRatio = BigDecimal.valueOf(
				orgPostingAllocAmt).divide(BigDecimal.valueOf(orgPayAmt),
				6, BigDecimal.ROUND_HALF_UP);

		BigDecimal postingAllocAmt = orgPostingAllocAmtRatio.multiply(
				new BigDecimal(associatedPayAmt)).setScale(2,
				BigDecimal.ROUND_HALF_UP);

		return postingAllocAmt.doubleValue();

	}

	/**
	 * This method will build a Payment Service Message Table Record object
	 * based on input parameters
	 * 
	 * @param stageVendorTransactionRecord
	 * @param paymentId
	 * @param serviceTypeCd
	 * @param serviceStatusCd
	 * @return PSM record
	 */

	public static PaymentServiceMessageTable buildPSMRec(
			StageVendorTransaction stageVendorTransactionRecord, Long paymentId,  
			String serviceTypeCd, String serviceStatusCd) {
		
		PaymentServiceMessageTable psm = new PaymentServiceMessageTable();
		
		// Obvious settings...
		psm.setPaymentId(paymentId);
		// Use payment processor response description ONLY if it is present on stage vendor transaction record
		if (!MiscUtils.isStringNullOrEmpty(stageVendorTransactionRecord.getPaymentProcessorRespDesc())) {
			psm.setServiceResponseDsc(stageVendorTransactionRecord.getPaymentProcessorRespDesc());
		}
	
		// Use payment processor response code ONLY if it is present on stage vendor transaction record
		if (!MiscUtils.isStringNullOrEmpty(stageVendorTransactionRecord.getPaymentProcessorResponseCd())) {
			psm.setServiceResponseCd(stageVendorTransactionRecord.getPaymentProcessorResponseCd());
		} 
		
		if (stageVendorTransactionRecord.getVendorTranId()!=null) {
			// The vendor transaction id is stored as its string form and is left unset when null.
			String transactionId = stageVendorTransactionRecord.getVendorTranId().toString();
			psm.setServiceTransactionId(transactionId);
		}
	
		// Set the formatted  status code...
		psm.setServiceStatusCd(serviceStatusCd);
		
		// Set current timestamp for both service request & response time stamps...
		psm.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		// Request and response times come from two separate Date calls, so they may differ by a
		// few milliseconds.
		psm.setServiceResponseDttm(new Timestamp(new Date().getTime()));
		
		// Use payment processor refernce number ONLY if it is present on stage vendor transaction record
		if (!MiscUtils.isStringNullOrEmpty(stageVendorTransactionRecord.getPaymentProcessorReferenceNo())) {
			psm.setPaymentProcessorReferenceNo(stageVendorTransactionRecord.getPaymentProcessorReferenceNo());
		}
		
		// Set service type code
		psm.setServiceTypeCd(serviceTypeCd);
				
	
		// Use payment processor code ONLY if it is present on stage vendor transaction record
		if (!MiscUtils.isStringNullOrEmpty(stageVendorTransactionRecord.getPaymentProcessorCd())) {
			psm.setPaymentProcessorCd(stageVendorTransactionRecord.getPaymentProcessorCd());
		}
		
		// Use payment processor response code ONLY if it is present on stage vendor transaction record
		if (!MiscUtils.isStringNullOrEmpty(stageVendorTransactionRecord.getPaymentProcessorResponseCd())) {
			// The response code is written both here and into the service response code above.
			// Fields whose stage values are null or empty stay unset.
			psm.setPaymentProcessorResponseCd(stageVendorTransactionRecord.getPaymentProcessorResponseCd());
		}

		// Default audit fields
		AuditingFields auditFields = new AuditingFields();
		psm.setAuditFields(auditFields);
			
		return psm;
		
	}
}
