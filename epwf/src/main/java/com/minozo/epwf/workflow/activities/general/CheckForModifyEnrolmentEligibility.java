/*
 * Decides whether a payment processor's change notice for a staged vendor transaction should lead
 * to a modify-enrolment order. execute loads the enrolment request from the process document and
 * calls checkIfModifyEnrolmentRequired. That method compares the notice's changed info with the
 * enrolment's bank details, branching on the response code, and updates the enrolment in place.
 * The step then returns YES with the updated document, or NO. A NO comes either after
 * raiseDocsFallout has saved an Error record and launched a fallout sub-process, or after execute
 * has saved a Failed record. The sentToDocs field carries the fallout outcome from the check back
 * to execute, so the check must run before execute reads it.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity will check NOC response for modify enrolment. 
 * 
 */
public class CheckForModifyEnrolmentEligibility extends ControlledActivityImpl{

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the configured response code values under NOCCodes and the polling count under
	 * LTRCodes.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	private static Log logger = LogFactory.getLog(CheckForModifyEnrolmentEligibility.class);
	/**
	 * Starts false and is only ever set to true, right after raiseDocsFallout runs. execute reads
	 * it only after the check has returned.
	 */
	boolean sentToDocs = false;

	@Override
	public void execute() throws ControlledActivityException {
		logger.info("CheckForModifyEnrolmentEligibility : execute(+)");
		
		// The parameter holds a document reference, not the enrolment itself; getDocument resolves
		// it to the EnrollmentRequest object.
		DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("NachaComplianceProcess_ERRecordObj");
		EnrollmentRequest enrollmentDetail = (EnrollmentRequest) this.getDocument(documentRefMap);
		boolean issueModifyEnrolmentOrder = false;
	
		try {
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// Besides returning the decision, this call mutates enrollmentDetail and may set
			// sentToDocs and launch the fallout sub-process.
			issueModifyEnrolmentOrder = checkIfModifyEnrolmentRequired(enrollmentDetail);
			logger.info("sentToDocs-> "+sentToDocs);
			if (issueModifyEnrolmentOrder) {
				// Writes the changed enrolment back into the same process variable so later
				// activities on the YES path see the new bank details.
				super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj", Object.class.getName(), enrollmentDetail);
				super.setReturnCode("YES");
			}else if(sentToDocs){
				// The fallout path has already saved the record with Error status, so nothing more
				// is persisted here.
				super.setReturnCode("NO");
				
			}else{
				
				logger.info("Creating falied record");
				// Reached when no change applies and no fallout was raised. The record is saved as
				// Failed, carrying whatever description the check set, for example "C04-
				// RecordDropped", or none when there was no staged record or no matching code.
				enrollmentDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
				final String responseError = enrollmentDetail.getResponseErrorDesc();
				enrollmentDetail.setResponseErrorDesc(responseError);
				enrollmentRequestDao.createEntity(enrollmentDetail);
				super.setReturnCode("NO");
			}
		} catch (Exception e) {
			logger.error("Exception occured in CheckForModifyEnrolmentEligibility activity");
			// Any failure is wrapped so the workflow engine sees a controlled activity failure,
			// including DAO lookups, decryption, a non-numeric master request id or a short
			// pipe-separated value.
			throw new ControlledActivityException("Caught exception in CheckForModifyEnrolmentEligibility activity", e);
		}
		logger.info("CheckForModifyEnrolmentEligibility : execute(-)");
	}
	
	/**
	 * Returns true only when the enrolment's bank details were replaced and a modify order should
	 * be issued. Every fallout branch falls through to the final return false after setting
	 * sentToDocs, so true and fallout never occur together.
	 */
	private boolean checkIfModifyEnrolmentRequired(EnrollmentRequest enrollmentDetail) throws Exception{
		String prevBankRoutingCd = null,prevBankAcctNum = null,changedInfo = null,bankAcctTyp = null,bankAcctNo = null,bankRoutingCd = null;
		// The master request id doubles as the staged vendor transaction id; Long.valueOf throws
		// if it is not numeric.
		final Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		if(stageVendorTransList != null && stageVendorTransList.size() > 0){
			// Only the first staged record is used, even if the lookup returns several.
			StageVendorTransaction stageVendorTransRec = stageVendorTransList.get(0);
			prevBankAcctNum = stageVendorTransRec.getBankAcctNum();
			prevBankRoutingCd = stageVendorTransRec.getPrevBankRoutingCd();
			// The processor's response description carries the changed value. Depending on the
			// code it is a single field or pipe-separated fields.
			changedInfo = stageVendorTransRec.getPaymentProcessorRespDesc();
			
			// With no changed info, no branch runs, no error description is set, and the method
			// returns false.
			if(!MiscUtils.isStringNullOrEmpty(changedInfo)){
				// Response codes are matched case-insensitively against configured values, checked
				// in order C01 to C07; the first match wins.
				if(propMgr.getStringProperty("NOCCodes", "C01").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					if(enrollmentDetail.getBankAccountNumber() != null){
						// Both sides are decrypted before comparing, so two different encryptions
						// of the same number count as equal. The new number is stored in its
						// encrypted form.
						if(!CryptographyUtil.decryptData(enrollmentDetail.getBankAccountNumber()).equals(CryptographyUtil.decryptData(changedInfo))){
							enrollmentDetail.setBankAccountNumber(changedInfo);
							// A missing account type is filled from the bank account type code of
							// the original payment, when one is recorded.
							if(enrollmentDetail.getBankAccountType() == null || "".equals(enrollmentDetail.getBankAccountType())){
								//get the account typ from payment table for nsf payment
								logger.info("payment id is 1--> "+stageVendorTransRec.getOriginalPaymentId());
								if(stageVendorTransRec.getOriginalPaymentId() != null){
									PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
									List<Payment> paymentList = paymentDao.getPaymentByPaymentId(stageVendorTransRec.getOriginalPaymentId());
									logger.info("paymnt is null "+paymentList.size());
									if(paymentList != null && paymentList.size() > 0){
										logger.info("paymnt.getBankAcctTypeCd()forNOC--> "+paymentList.get(0).getBankAcctTypeCd());
										enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());
									}
								}
							}
							return true;
						}else{
							// The notice repeats the number already enrolled, so there is nothing
							// to modify.
							enrollmentDetail.setResponseErrorDesc("C01- BI.AccountNum = NOC.AccountNum");
							return false;
						}
					}else{
						// With no account number on the enrolment, it takes the notice's number
						// and the staged previous routing code and goes to fallout instead of a
						// modify order.
						enrollmentDetail.setResponseErrorDesc("C01- BI.BankAccountNum is null");
						enrollmentDetail.setBankAccountNumber(changedInfo);
						enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
						raiseDocsFallout(enrollmentDetail);
						sentToDocs = true;
					}
				}else if(propMgr.getStringProperty("NOCCodes", "C02").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())) {
					
					// C02 carries a new routing number compared as plain text, without decryption.
					// The enrolment's routing number must be non-null here.
					if(enrollmentDetail.getRoutingNumber().equals(changedInfo)){
						enrollmentDetail.setResponseErrorDesc("C02- BI.RoutingNum = NOC.NewRoutingNum");
						return false;
					}else{
						// Keeps the staged account number and takes the new routing number from
						// the notice.
						enrollmentDetail.setBankAccountNumber(prevBankAcctNum);
						enrollmentDetail.setRoutingNumber(changedInfo);
						if(enrollmentDetail.getBankAccountType() == null || "".equals(enrollmentDetail.getBankAccountType())){
							//get the account typ from payment table for nsf payment
							if(stageVendorTransRec.getOriginalPaymentId() != null){
								PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
								List<Payment> paymentList = paymentDao.getPaymentByPaymentId(stageVendorTransRec.getOriginalPaymentId());
								if(paymentList != null && paymentList.size() > 0){
									logger.info("paymnt.getBankAcctTypeCd()forNOC--> "+paymentList.get(0).getBankAcctTypeCd());
									enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());
								}
							}
						}
						return true;
					}
				}else if(propMgr.getStringProperty("NOCCodes", "C03").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					
					// C03 carries "routing|account", so "R|A" yields routing "R" and account "A".
					// Fewer than two fields throws an index exception.
					String[] changeInfoArr = changedInfo.split("\\|");	
					bankRoutingCd = changeInfoArr[0];
					bankAcctNo = changeInfoArr[1];
					
					// C03 never returns true: an existing account number or an unchanged routing
					// number ends in false, and any other case goes to fallout.
					if(enrollmentDetail.getBankAccountNumber() != null){
						enrollmentDetail.setResponseErrorDesc("C03- BI.BankAccountNum is not null");
						return false;
					}else{
						if(enrollmentDetail.getRoutingNumber().equals(bankRoutingCd)){
							enrollmentDetail.setResponseErrorDesc("C03- BI.RoutingNum = NOC.RoutingNum");
							return false;
						}else{
							enrollmentDetail.setResponseErrorDesc("C03- BI.RoutingNum != NOC.NewRoutingNum");
							enrollmentDetail.setBankAccountNumber(bankAcctNo);
							enrollmentDetail.setRoutingNumber(bankRoutingCd);
							raiseDocsFallout(enrollmentDetail);
							sentToDocs = true;
						}
					}
				}else if(propMgr.getStringProperty("NOCCodes", "C04").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){					
					// C04 always ends without a modify order.
					enrollmentDetail.setResponseErrorDesc("C04- RecordDropped");
					return false;
				}else if(propMgr.getStringProperty("NOCCodes", "C05").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){					
					// C05 carries only a transaction code, mapped to an account type. The result
					// is null when no configured list contains the code.
					bankAcctTyp = getBankAccntType(changedInfo);					
					if(enrollmentDetail.getBankAccountNumber() != null){
						// Equal types mean no change. Otherwise the new type is applied and the
						// staged routing code and account number are restored onto the enrolment.
						if(enrollmentDetail.getBankAccountType() != null && enrollmentDetail.getBankAccountType().equals(bankAcctTyp)){
							enrollmentDetail.setResponseErrorDesc("C05- BI.AccountType = NOC.AccountType");
							return false;
						}else{
							enrollmentDetail.setBankAccountType(bankAcctTyp);		
							enrollmentDetail.setRoutingNumber(prevBankRoutingCd);	
							enrollmentDetail.setBankAccountNumber(prevBankAcctNum);
							return true;
						}						
					}else{
						// As in C01, a missing account number routes to fallout rather than a
						// modify order.
						enrollmentDetail.setResponseErrorDesc("C05- BI.AccountNum is null");
						enrollmentDetail.setBankAccountType(bankAcctTyp);
						enrollmentDetail.setBankAccountNumber(prevBankAcctNum);
						enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
						raiseDocsFallout(enrollmentDetail);
						sentToDocs = true;
					}
				}else if(propMgr.getStringProperty("NOCCodes", "C06").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){					

					// C06 carries "account|transactionCode". The second field becomes an account
					// type through getBankAccntType.
					String[] changeInfoArr = changedInfo.split("\\|");	
					bankAcctNo = changeInfoArr[0];
					bankAcctTyp = getBankAccntType(changeInfoArr[1]);
							
					if(enrollmentDetail.getBankAccountNumber() != null){
						// No change only when the decrypted numbers match and the types match
						// ignoring case. A null enrolment type counts as a difference.
						if(CryptographyUtil.decryptData(enrollmentDetail.getBankAccountNumber()).equals(CryptographyUtil.decryptData(bankAcctNo)) && enrollmentDetail.getBankAccountType() != null && enrollmentDetail.getBankAccountType().equalsIgnoreCase(bankAcctTyp)){
							enrollmentDetail.setResponseErrorDesc("C06- BI.AccountType = NOC.AccountType");						
							return false;
						}else{
							enrollmentDetail.setBankAccountType(bankAcctTyp);	
							enrollmentDetail.setBankAccountNumber(bankAcctNo);
							enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
							return true;
						}
					}else{
						enrollmentDetail.setResponseErrorDesc("C06- BI.BankAccountNum is null");
						enrollmentDetail.setBankAccountType(bankAcctTyp);
						enrollmentDetail.setBankAccountNumber(bankAcctNo);
						enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
						raiseDocsFallout(enrollmentDetail);
						sentToDocs = true;
					}
				}else if(propMgr.getStringProperty("NOCCodes", "C07").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					//Changed routing number, account number and account type
					
					String[] changeInfoArr = changedInfo.split("\\|");
					// C07 carries "routing|account|transactionCode", so at least three fields are
					// needed.
					bankRoutingCd = changeInfoArr[0];
					bankAcctNo = changeInfoArr[1];
					bankAcctTyp = getBankAccntType(changeInfoArr[2]);
					
					if(enrollmentDetail.getBankAccountNumber() != null){
						// C07 never returns true: a full match ends in false, and any difference
						// goes to fallout with all three values replaced.
						if(CryptographyUtil.decryptData(enrollmentDetail.getBankAccountNumber()).equals(CryptographyUtil.decryptData(bankAcctNo)) && 
								enrollmentDetail.getBankAccountType() != null && enrollmentDetail.getBankAccountType().equalsIgnoreCase(bankAcctTyp) && 
								enrollmentDetail.getRoutingNumber().equalsIgnoreCase(bankRoutingCd)){
							enrollmentDetail.setResponseErrorDesc("C07-Same AcctNum,Type,Rout_cd");					
							return false;
						}else{
							enrollmentDetail.setResponseErrorDesc("C07-Diff AcctNum,Type,Rout_cd");
							enrollmentDetail.setBankAccountType(bankAcctTyp);	
							enrollmentDetail.setBankAccountNumber(bankAcctNo);
							enrollmentDetail.setRoutingNumber(bankRoutingCd);
							raiseDocsFallout(enrollmentDetail);
							sentToDocs = true;
						}	
					}else{
						enrollmentDetail.setResponseErrorDesc("C07- BI.BankAccountNum is null");
						enrollmentDetail.setBankAccountType(bankAcctTyp);
						enrollmentDetail.setBankAccountNumber(bankAcctNo);
						enrollmentDetail.setRoutingNumber(bankRoutingCd);
						raiseDocsFallout(enrollmentDetail);
						sentToDocs = true;
					}
				}
			}
			
		}

		// Reached with no staged record, empty changed info, an unmatched code, or after any
		// fallout branch.
		return false;
	}
	
	/**
	 * Maps a transaction code to an account type by testing the savings list, then checking, then
	 * money market. The first configured property whose text contains the code wins. The test is a
	 * substring check on the whole property text, not on individual entries.
	 */
	private String getBankAccntType(String  transactionCode) throws Exception{
		String bankAcctType = null;
		if(MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs") != null &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs").contains(transactionCode)){
			// name() yields the enum constant's name, for example "Savings", which is the value
			// stored on the enrolment.
			bankAcctType = EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.name();
		}
		else if(MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings") != null &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings").contains(transactionCode)){
			bankAcctType = EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.name();
		}else if(MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForMoneyMarket") != null &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForMoneyMarket").contains(transactionCode)){
			bankAcctType = EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.name();
		}
		// Null when no configured property contains the code.
		return bankAcctType;
	}
	
	/**
	 * Completes and saves the enrolment with Error status, waits until the saved row can be read
	 * back, then launches the DocsFalloutSubProcess for it.
	 */
	private void raiseDocsFallout(EnrollmentRequest enrollmentDetail) throws Exception{
		logger.info("enrollmentDetail.getBankAccountType()--> "+enrollmentDetail.getBankAccountType());
		// The type can still be missing here, for example on the C01 and C03 fallout paths, so it
		// is filled from the original payment the same way as in the check.
		if(enrollmentDetail.getBankAccountType() == null || "".equals(enrollmentDetail.getBankAccountType())){
			StageVendorTransactionDAO stageVendorTransactionDAO = null;
			List<StageVendorTransaction> stageVendorTransList = null;
			final Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			logger.info("Stage Vendor Trans list size"+stageVendorTransList.size());
			if(stageVendorTransList != null && stageVendorTransList.size() > 0){
				StageVendorTransaction svtRecord = stageVendorTransList.get(0);
				logger.info("payment id is 1--> "+svtRecord.getOriginalPaymentId());
				if(svtRecord.getOriginalPaymentId() != null){
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					List<Payment> paymentList = paymentDao.getPaymentByPaymentId(svtRecord.getOriginalPaymentId());
					logger.info("paymnt is null "+paymentList.size());
					if(paymentList != null && paymentList.size() > 0){
						logger.info("paymnt.getBankAcctTypeCd()forNOC--> "+paymentList.get(0).getBankAcctTypeCd());
						enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());
					}
				}
			}
		}
		
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		logger.info("Enrollment Request Id Before ::"+enrollmentDetail.getEnrollmentRequetId());
		// Error status separates fallout records from the Failed records that execute saves when
		// no change applies.
		enrollmentDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.toString());
		// The local reference switches to the entity returned by the DAO, so the polling and the
		// launch below use its id.
		enrollmentDetail = enrollmentRequestDao.createEnrollmentRequest(enrollmentDetail);
		logger.info("Enrollment Request Id After ::"+enrollmentDetail.getEnrollmentRequetId());
		EnrollmentRequestDao enrollmentRequestDao1 = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		EnrollmentRequest enrollmentDetail1 = null;
		// LoopCount is parsed as an int; a non-numeric value throws. A count of zero or less skips
		// polling entirely.
		int count = Integer.valueOf(propMgr.getStringProperty("LTRCodes", "LoopCount"));
		// Polls without delay, stopping early once the record is found with a createdBy audit
		// value. If it never appears, the sub-process is still launched.
		for(int i=0;i<count;i++){
			enrollmentDetail1 = enrollmentRequestDao1.findEntityById(enrollmentDetail.getEnrollmentRequetId());
			if(enrollmentDetail1 == null){
				logger.info("===>NULL Value of enrollmentDetail1");
			}else{
				if(enrollmentDetail1.getAuditFields() != null && enrollmentDetail1.getAuditFields().getCreatedBy() != null){
					logger.info("enrollmentDetail1 ==> "+enrollmentDetail1.getAuditFields().getCreatedBy());
					break;
				}
			}
		}
		
		logger.info("invokeDocsFalloutSubProcessAsynchronously(+)");
		ServiceLocator locator = ServiceLocator.getInstance();		
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		
		// The process id is found by name, and the launch passes the new enrolment request id as
		// text, the simple name of EnrollAndUnEnrollAutoPayProcessor and this activity's master
		// request id.
		procMgr.launchProcess(procMgr.findProcessId("DocsFalloutSubProcess", 0), String.valueOf(enrollmentDetail.getEnrollmentRequetId()),
				EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(), Long.valueOf(super.getMasterRequestId()), null, null, null);

		logger.info("invokeDocsFalloutSubProcessAsynchronously(-)");
		logger.info("invokeDesignerProcessAsynchronously(-)");
	}
}
