/*
 * Applies an ACH notification-of-change to pending payments as one workflow step. The master
 * request id names a staging vendor transaction. That record's billing account leads through
 * PaymentDao to a vendor customer id, and from there to that customer's pending payments. Each
 * pending payment whose routing code and decrypted account number match the staging record's bank
 * details is rewritten according to the response code, stamped with audit fields and merged.
 * getBankAccntType turns a transaction code into a Savings or Checking account type using two
 * application property lists. Any failure, including an unknown reason code, ends the step with a
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.NocReasonCodeDefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModifyACHRecord extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(ModifyACHRecord.class);
	/**
	 * Looks up which response code stands for each kind of change; each comparison below reads
	 * group NOCCodes with one of the keys C01 through C07.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	@Override
	public void execute() throws ControlledActivityException {
		logger.info("ModifyACHRecord : execute(+)");
		
		// The master request id is the staging vendor transaction id; a non-numeric id throws
		// NumberFormatException here, before the try block, so it is not wrapped.
		Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		String invarientId = null;
		String prevBankRoutingCd = null;
		String prevBankAcctNum = null;
		
		NocReasonCodeDefCache nocReasonCodeDefCache = null;
		String changedInfo = null;
		String bankAcctTyp = null;
		
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			// Only the first staging row is used; a null or empty list ends the step without
			// changing anything.
			List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			if(null != stageVendorTransList && stageVendorTransList.size() > 0){
				StageVendorTransaction stageVendorTransRec = stageVendorTransList.get(0);
				// The staging record's account number and previous routing code form the old bank
				// details to match, while the processor response description carries the corrected
				// values.
				prevBankAcctNum = stageVendorTransRec.getBankAcctNum();
				prevBankRoutingCd = stageVendorTransRec.getPrevBankRoutingCd();
				changedInfo = stageVendorTransRec.getPaymentProcessorRespDesc();
				
				if(null != stageVendorTransRec.getBillingApplicationAccntId()){
					// Set for later workflow steps before any payment lookup, so it is set even
					// when no payment changes.
					super.setParameterValue("Billing_Acct_ID", stageVendorTransRec.getBillingApplicationAccntId());
					List<Payment> paymentList = paymentDao.getInvarientIdByBillingApplicationAcntNum(stageVendorTransRec.getBillingApplicationAccntId());
				
					if(null != paymentList && paymentList.size() > 0){
						// The first payment for the billing account supplies the vendor customer
						// id, which groups the pending payments to correct.
						invarientId = paymentList.get(0).getVendorCustomerId();
						if(invarientId != null) {
							List<Payment> pendingPaymentList = paymentDao.getPendingPaymentsByInvarientId(invarientId);
							logger.info("No of Pending Payments: "+(null != pendingPaymentList ? pendingPaymentList.size() : 0));
							// Both previous bank values must be present; otherwise no payment is
							// touched.
							if(null != pendingPaymentList && pendingPaymentList.size() > 0 && 
								!MiscUtils.isStringNullOrEmpty(prevBankRoutingCd) && !MiscUtils.isStringNullOrEmpty(prevBankAcctNum)){
							for (Payment payment : pendingPaymentList) {
								logger.info("Payment going to modify :"+payment.getPaymentId());
								
								// A payment matches only if its routing code equals the previous
								// one ignoring case and both account numbers decrypt to the same
								// text, so stored account numbers are compared in clear form.
								if(payment.getBankRoutingCd() != null && payment.getBankAcctNum() != null &&
									payment.getBankRoutingCd().equalsIgnoreCase(prevBankRoutingCd) && 
									CryptographyUtil.decryptData(payment.getBankAcctNum()).equalsIgnoreCase((CryptographyUtil.decryptData(prevBankAcctNum)))){
									 nocReasonCodeDefCache = NocReasonCodeDefCache.getInstance();
									 // A missing response code, or one the reason code cache
									 // rejects, goes to the else branch, which throws; that
									 // exception is caught below and wrapped again.
									 if(null != stageVendorTransRec.getPaymentProcessorResponseCd() && nocReasonCodeDefCache.isValidNOCReasonCode(stageVendorTransRec.getPaymentProcessorResponseCd())){
										 
										 // An empty changedInfo skips both the field changes and
										 // the merge for this payment.
										 if(!MiscUtils.isStringNullOrEmpty(changedInfo)){
											 // Apply the change described by the NOC reason code; multi-value changes are pipe-delimited
											 if(propMgr.getStringProperty("NOCCodes", "C01").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										        	 // changedInfo is stored as given and only decrypted
										        	 // to build the mask. Example: clear text 123456789
										        	 // gives ********6789, while clear text shorter than
										        	 // four characters keeps the old mask.
										        	 payment.setBankAcctNum(changedInfo);
										        	 String decryptedAcctNum = CryptographyUtil.decryptData(changedInfo);
										        	 if(!MiscUtils.isStringNullOrEmpty(decryptedAcctNum) && decryptedAcctNum.length() >= 4){
										        		 payment.setMaskedPaymentAcctNo("********"+decryptedAcctNum.substring(decryptedAcctNum.length()-4));
										        	 }
										        }else if(propMgr.getStringProperty("NOCCodes", "C02").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										        	 payment.setBankRoutingCd(changedInfo);
										        }else if(propMgr.getStringProperty("NOCCodes", "C03").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										        	 // Expected form is routing|account; with fewer than
										        	 // two parts nothing changes, and any extra parts are
										        	 // ignored.
										        	 String[] changeInfoArr = changedInfo.split("\\|");
										        	 if(changeInfoArr.length > 1){
										        		 payment.setBankRoutingCd(changeInfoArr[0]);
										        		 payment.setBankAcctNum(changeInfoArr[1]);
										        		 changeInfoArr[1] = CryptographyUtil.decryptData(changeInfoArr[1]);
										        		  if(!MiscUtils.isStringNullOrEmpty(changeInfoArr[1]) && changeInfoArr[1].length() >= 4){
										  		        	 payment.setMaskedPaymentAcctNo("********" +changeInfoArr[1].substring(changeInfoArr[1].length()-4));
										  		        }
										        	 }
										        	
										        }else if(propMgr.getStringProperty("NOCCodes", "C04").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										        	 // Non-consumer customers get the whole text as first
										        	 // name; consumer names are split on single spaces.
										        	 if(!EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString().equalsIgnoreCase(payment.getCustomerTypeCd())){
										        		 payment.setFirstNm(changedInfo);
										        	 }else {
										        		String []custNameArr= changedInfo.split(" ");
										        		if(null != custNameArr && custNameArr.length == 2){
										        			payment.setFirstNm(!MiscUtils.isStringNullOrEmpty(custNameArr[0])?custNameArr[0]:"");
										        			payment.setLastNm(!MiscUtils.isStringNullOrEmpty(custNameArr[1])?custNameArr[1]:"");
										        		}else if(null != custNameArr && custNameArr.length > 2){
										        			// Every word but the last joins the first name, each
										        			// preceded by a space, and the last word becomes the
										        			// last name. Example: Mary Ann Lee gives first name
										        			// " Mary Ann" and last name Lee.
										        			String firstName = "";
										        			String lastName = "";
										        			for(int i= 0; i<custNameArr.length; i++){
										        				if(i < custNameArr.length - 1){
										        					firstName = (firstName + " ").concat(!MiscUtils.isStringNullOrEmpty(custNameArr[i])?custNameArr[i]:"");
										        				}else {
										        					lastName = !MiscUtils.isStringNullOrEmpty(custNameArr[i])?custNameArr[i]:"";
										        				}
										        			}
										        			payment.setFirstNm(firstName);
										        			payment.setLastNm(lastName);
										        			
										        		}else {
										        			// A single word, meaning text without spaces, sets
										        			// only the first name and keeps the existing last
										        			// name.
										        			payment.setFirstNm(!MiscUtils.isStringNullOrEmpty(custNameArr[0])?custNameArr[0]:"");
										        		}
										        	 }
										        	
										          }else if(propMgr.getStringProperty("NOCCodes", "C05").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										    	  // For this code changedInfo is itself a transaction
										    	  // code; an unmapped code leaves the account type
										    	  // unchanged.
										    	  bankAcctTyp = getBankAccntType(changedInfo);
										    	  if(null != bankAcctTyp) {
										    		  payment.setBankAcctTypeCd(bankAcctTyp);
										    	  }
										    	              	  
										      }else if(propMgr.getStringProperty("NOCCodes", "C06").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										    	  // Expected form is account|transactionCode; the
										    	  // account part is stored as given and masked from
										    	  // its decrypted text.
										    	  String[] changeInfoArr = changedInfo.split("\\|");
										    	  if(changeInfoArr.length > 1){
										    	  payment.setBankAcctNum(changeInfoArr[0]);
									        	  changeInfoArr[0] = CryptographyUtil.decryptData(changeInfoArr[0]);
									        	  if(!MiscUtils.isStringNullOrEmpty(changeInfoArr[0]) && changeInfoArr[0].length() >= 4){
									  		        	 payment.setMaskedPaymentAcctNo("********"+changeInfoArr[0].substring(changeInfoArr[0].length()-4));
									  		        }
									        	  bankAcctTyp = getBankAccntType(changeInfoArr[1]);
									        	  if(null != bankAcctTyp) {
									        		  payment.setBankAcctTypeCd(bankAcctTyp);
									        	  }
									        	  }
										      }else if(propMgr.getStringProperty("NOCCodes", "C07").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
										    	  // Expected form is routing|account|transactionCode;
										    	  // fewer than three parts change nothing.
										    	  String[] changeInfoArr = changedInfo.split("\\|");
										    	  if(changeInfoArr.length > 2){
										        	  payment.setBankRoutingCd(changeInfoArr[0]);
										        	  payment.setBankAcctNum(changeInfoArr[1]);
										        	  changeInfoArr[1] = CryptographyUtil.decryptData(changeInfoArr[1]);
										        	  if(!MiscUtils.isStringNullOrEmpty(changeInfoArr[1]) && changeInfoArr[1].length() >= 4){
										  		        	 payment.setMaskedPaymentAcctNo("********"+changeInfoArr[1].substring(changeInfoArr[1].length()-4));
										  		        }
										        	  bankAcctTyp = getBankAccntType(changeInfoArr[2]);
										        	  if(null != bankAcctTyp) {
										        		  payment.setBankAcctTypeCd(bankAcctTyp);
										        	  }
										    	  }
										      }
							        	 // Reached for any valid reason code with non-empty
							        	 // changedInfo, including a code that matches none of the
							        	 // configured ones, so such a payment is merged with only
							        	 // new audit fields.
							        	 AuditingFields auditingFields = new AuditingFields();
							        	 auditingFields.setLastUpdatedBy("EPWF_NACHA");
							        	 payment.setAuditFields(auditingFields);
							        	 paymentDao.merge(payment);
										 }
							        }else {
									 logger.info("Invalid change reason code recevied for stageVendorTans record: " + stageVendorTransRec.getStageVendorTranId());
									 throw new ControlledActivityException("Invalid change reason code recevied for stageVendorTans record: " + stageVendorTransRec.getStageVendorTranId());
								}
								}
							}
							
							} 
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Every failure, including the invalid-code exception thrown above, is wrapped so the
			// workflow sees one exception type with the cause attached.
			logger.error("Exception occured in ModifyACHRecord activity");
			throw new ControlledActivityException(
					"Caught exception in ModifyACHRecord activity", e);
		}
		
		logger.info("ModifyACHRecord : execute(-)");
	}

	/**
	 * Returns Savings if the code appears in TransCodeForSvngs, else Checking if it appears in
	 * TransCodeForCheckings, else null. Matching is substring containment on the property text, so
	 * with a value such as 32,37 the code 3 also matches. A code in both lists yields Savings, and
	 * an empty code matches any non-null list.
	 */
	private String getBankAccntType(String transactionCode) throws Exception {
		String bankAcctType = null;
		if(null != MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs") && MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs").contains(transactionCode)){
			 bankAcctType = EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.name();
		 }
		 else if(null !=  MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings") && MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings").contains(transactionCode)){
			 bankAcctType = EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.name();
		 }
		return bankAcctType;
}
}
