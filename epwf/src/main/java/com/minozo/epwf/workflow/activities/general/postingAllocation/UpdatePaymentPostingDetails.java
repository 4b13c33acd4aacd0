/*
 * Rebuilds how a payment is split for posting, using the customer account data document held in a
 * process variable. The payment is loaded first, because every later step reads its id. Next, the
 * document is made to carry a SUCCESS status entry, and a minimal document is created when none
 * exists. Entity allocations and posting allocations are then rebuilt from the document, and each
 * set replaces the stored rows for the payment. If no allocations or no OBAN are present, one
 * default allocation is built from the process parameters. For recurring payments not billed by
 * LATIS or ENS, the payment amount is overwritten and the old amount is logged as a payment
 * activity.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentActivity;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.SystemEntityAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentActivityDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PostingAllocationDao;
import com.minozo.epwf.services.dao.SystemEntityAllocationDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentPostingDetails extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentPostingDetails.class);
	
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();

	/**
	 * Each lookup or DAO failure logs the error, sends alarm 9000 (lookup) or 9001 (DAO) and
	 * rethrows as ControlledActivityException, so the workflow stops at the first failed store.
	 */
	@Override
	public void execute() throws ControlledActivityException {
	
		
		List<PostingAllocation> postingAllocationsList = new ArrayList<PostingAllocation>();
		List<SystemEntityAllocation> systemEntityAllcList = new ArrayList<SystemEntityAllocation>();
		List<AccountDataRetrieverSubServiceData.SystemEntityAllocation> sysEntAllcList = null;
		List<AccountDataRetrieverSubServiceData.PostingAllocation> postingAllocationList = null;
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		// This reference is null when no account data was produced earlier in the process; that
		// case is handled below.
		docRef = (DocumentReference)getParameterValue("PostingAllocationProcess_CustomerAccountData");
		Payment payment = null;
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			 logger.info("payment Id::" + super.getParameterValue("PostingAllocationProcess_PaymentId"));
			 // The id parameter is a string parsed with Long.valueOf, so a non-numeric value
			 // throws NumberFormatException, which neither catch block handles.
			 payment = paymentDao.getCompletePayment(Long.valueOf((String)super.getParameterValue("PostingAllocationProcess_PaymentId")));
			 logger.info("payment Id::" + payment.getPaymentId());
		}catch(ServiceLocatorException e){
			logger.error("Service Locator Exception"+e);
			AlarmLogger.sendMessage(9000);
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e);
		}catch(EPWFDAOException e){
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);
			AlarmLogger.sendMessage(9001);
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e); 
		
		}
		// With no document, a new one is written that holds only a SUCCESS error-list entry. The
		// reference is then read again so the block below runs on that document.
		if(docRef == null){	  
			AccountDataRetrieverWrapper adrWrapper = null; 
			adrWrapper = new AccountDataRetrieverWrapper();
			ErrorList[] errorList = new ErrorList[1];
			errorList[0] = ErrorList.Factory.newInstance();
			errorList[0].setStatus(ErrorList.Status.SUCCESS);
			errorList[0].setErrorCode("SUCCESS");	 
			errorList[0].setErrorMessage("No ADR processing. Allocating entire amount to the default billing application code for this account.");
			adrWrapper.setErrorListArray(errorList);
			super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData", "org.apache.xmlbeans.XmlObject", 
					adrWrapper.getXmlBean());
			docRef = (DocumentReference)getParameterValue("PostingAllocationProcess_CustomerAccountData");
			
		}
		if(docRef != null){
			boolean isSuccessSet = false;
			AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef);
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
			if(acctDataRetrieveWrapper !=null && 
					acctDataRetrieveWrapper.getErrorlist()!=null){
				
				// A single SUCCESS entry anywhere in the list is enough.
				for(ErrorList e : acctDataRetrieveWrapper.getErrorlist()){
					if(e.getStatus().equals(ErrorList.Status.SUCCESS)){
						isSuccessSet = true;						
					}					
				}
			}
			// Replaces the whole error list with one SUCCESS entry, dropping any earlier entries,
			// and writes the document back to the process variable.
			if(!isSuccessSet){
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				errorList[0].setStatus(ErrorList.Status.SUCCESS);
				errorList[0].setErrorCode("SUCCESS");	 
				errorList[0].setErrorMessage("No ADR processing. Allocating entire amount to the default billing application code for this account.");
				acctDataRetrieveWrapper.setErrorListArray(errorList);
				super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData", "org.apache.xmlbeans.XmlObject", 
						acctDataRetrieveWrapper.getXmlBean());
			}
			sysEntAllcList = acctDataRetrieveWrapper.getSystemEntityAllocationList();
			// The stored entity allocations are replaced only when the document lists entities. An
			// empty or absent list leaves the existing rows untouched.
			if(sysEntAllcList!=null && sysEntAllcList.size() > 0){
				for(AccountDataRetrieverSubServiceData.SystemEntityAllocation sea : sysEntAllcList){
					SystemEntityAllocation s = new SystemEntityAllocation();
					s.setEntityCd(sea.getEntityCode());
					s.setPayment(payment);
					// Sums up to four components and skips any that are absent. Example: past due
					// 10.00, current due 25.50, no PWO, over-payment -5.00 gives 30.50, stored as
					// a double.
					BigDecimal totalAmt = new BigDecimal(0).setScale(2, RoundingMode.DOWN);
					if(sea!=null && sea.getPastDueAmount()!=null && sea.getPastDueAmount().getBigDecimalValue()!=null){
						totalAmt = totalAmt.add(sea.getPastDueAmount().getBigDecimalValue());
					}
					if(sea!=null && sea.getCurrentDueAmount()!=null && sea.getCurrentDueAmount().getBigDecimalValue()!=null){						
						totalAmt = totalAmt.add(sea.getCurrentDueAmount().getBigDecimalValue());
					}
					if(sea!=null && sea.getPWOAmt()!=null && sea.getPWOAmt().getBigDecimalValue()!=null){	
						totalAmt = totalAmt.add(sea.getPWOAmt().getBigDecimalValue());
					}
					if(sea!=null && sea.getOverPmtAmt()!=null && sea.getOverPmtAmt().getBigDecimalValue()!=null){	
						totalAmt = totalAmt.add(sea.getOverPmtAmt().getBigDecimalValue());
					}
					s.setAllocationAmt(totalAmt.doubleValue());
					systemEntityAllcList.add(s);					
				}
				
				// The delete runs before the insert, so rerunning the activity for the same
				// payment does not leave duplicate rows.
				try{					
						SystemEntityAllocationDao systemEntityAllocationDao =  (SystemEntityAllocationDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.SystemEntityAllocationDao");
						systemEntityAllocationDao.deleteSystemEntityAllocationsForPmtId(payment.getPaymentId());
						systemEntityAllocationDao.createSystemEntityAllocationsForPmtId(systemEntityAllcList);
				}catch(ServiceLocatorException e){
					logger.error("Service Locator Exception"+e);
					AlarmLogger.sendMessage(9000);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute() while cleaning up and inserting into sys_ent_allc table", e);
				}catch(EPWFDAOException e){
					logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);
					AlarmLogger.sendMessage(9001);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute() while cleaning up and inserting into sys_ent_allc table", e); 
				
				}			
			}
			
			postingAllocationList = acctDataRetrieveWrapper.getPostingAllocationList();
			String oban = acctDataRetrieveWrapper.getOBAN();
		
			// The fallback also applies when allocations exist but the OBAN is empty, and in that
			// case it discards them. It builds one allocation from the BTN_CC, billing application
			// and payment amount parameters.
			if(postingAllocationList==null 
					||postingAllocationList.size()<=0
						||MiscUtils.isStringNullOrEmpty(oban)){
								AccountDataRetrieverSubServiceData.PostingAllocation[] postingAllocationCris = 
										new AccountDataRetrieverSubServiceData.PostingAllocation[1];
								postingAllocationCris[0] = 
										AccountDataRetrieverSubServiceData.PostingAllocation.Factory.newInstance();
								postingAllocationCris[0].setBillingAccntId((String)super.getParameterValue("PostingAllocationProcess_BTN_CC"));
								postingAllocationCris[0].setBillingAppId(AccountDataRetrieverSubServiceData.PostingAllocation.BillingAppId.Enum.forString((String)super.getParameterValue("PostingAllocationProcess_BillingApplicationId")));
								postingAllocationCris[0].setAmount((String)super.getParameterValue("PostingAllocationProcess_PaymentAmount"));
								acctDataRetrieveWrapper.setPostingAllocationList(postingAllocationCris);
								// The list is read back from the wrapper so the loop below uses
								// the default allocation, and the updated document is saved to the
								// process variable.
								postingAllocationList = acctDataRetrieveWrapper.getPostingAllocationList();
								super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData", "org.apache.xmlbeans.XmlObject", 
										acctDataRetrieveWrapper.getXmlBean());	
							
												
			}	
			if(postingAllocationList!=null && postingAllocationList.size() > 0){		
				for(AccountDataRetrieverSubServiceData.PostingAllocation pa : postingAllocationList){	
					// The amount string is parsed as BigDecimal, and zero or negative amounts such
					// as "0.00" or "-3" are skipped. A non-numeric amount throws
					// NumberFormatException.
					if((new BigDecimal(pa.getAmount()).compareTo(new BigDecimal(0)))<=0){
						continue;
					}
					PostingAllocation p = new PostingAllocation();
					// Regional CRIS billing ids are stored under the single code CRIS.
					p.setBillingAppCd(getDefaultApplCdForCRIS(pa.getBillingAppId().toString()));
					p.setBillingAppAcctId(pa.getBillingAccntId());
					p.setTotalAmt(new Double(pa.getAmount()));
					p.setPayment(payment);
					postingAllocationsList.add(p);
				}
				
				// If every amount was skipped, the created list is empty, so the existing rows for
				// the payment are only deleted.
				try{						
						PostingAllocationDao postingAllocationDao =  (PostingAllocationDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PostingAllocationDao");
						postingAllocationDao.deletePostingAllocationsForPmtId(payment.getPaymentId());
						postingAllocationDao.createPostingAllocationsForPmtId(postingAllocationsList);			
				
				}catch(ServiceLocatorException e){
					logger.error("Service Locator Exception"+e);
					AlarmLogger.sendMessage(9000);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e);
				}catch(EPWFDAOException e){
					logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);
					AlarmLogger.sendMessage(9001);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e); 
				
				}
			}
			
			// The amount update runs only when all three conditions hold: a SUCCESS entry was
			// already present, the schedule code is Recurring, and the billing application is
			// neither LATIS nor ENS.
			String paymentScheduleCd = (String)super.getParameterValue("PostingAllocationProcess_PaymentScheduleCd");
			String billingApplId = (String) super.getParameterValue("PostingAllocationProcess_BillingApplicationId");
			//Update payment amount when it is a recurring payment not billed by LATIS or ENS
			if(isSuccessSet
					&& EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name().equals(paymentScheduleCd) 
							&& !(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(billingApplId) || EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(billingApplId)) ){
				// The previous amount is kept so the activity record below can log the value
				// before recalculation.
				Double oldPmtAmt = payment.getPaymentAmt();
				// The payment amount parameter is a string parsed as Double; it is the same value
				// used for the default allocation.
				payment.setPaymentAmt(new Double((String)super.getParameterValue("PostingAllocationProcess_PaymentAmount")));
				//add auditing fields
				payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
				payment.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
				try {
					PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					pdb.merge(payment);
				} catch (ServiceLocatorException e) {
					logger.error("exception occured while updating payment record with new payment amount:" + payment.toString());
					AlarmLogger.sendMessage(9000);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e);	
				}
				
				// The activity carries the amount from before the update, while the payment itself
				// now holds the new one.
				PaymentActivity paymentActivity = buildPaymentActivity(oldPmtAmt, new Date(),payment);	
				
				if (paymentActivity != null){
				try{
					PaymentActivityDao paymentActivityDao = (PaymentActivityDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentActivityDao");
					paymentActivityDao.createEntity(paymentActivity);					
				}catch(Exception e){
					logger.error("exception occured while persisting  record in to PAYMENT_ACTIVITY table  :"+paymentActivity.toString());
					AlarmLogger.sendMessage(9000);
					throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentPostingDetails.execute(). ", e);
				}
				}
			}
		}
	
	}
	/**
	 * Builds a history row for the payment with the given amount, reason code RecPmtRecalc, and a
	 * new empty AuditingFields object; convenience fee, tax and process date are copied from the
	 * payment.
	 */
	private PaymentActivity buildPaymentActivity(Double pmtAmt,Date pmtDate, Payment payment) {
		logger.info("buildPaymentActivity(+)");
		PaymentActivity paymentActivity = new PaymentActivity();	
		paymentActivity.setPaymentId(payment.getPaymentId());
		paymentActivity.setPaymentProcessDt(payment.getPaymentProcDt());
		paymentActivity.setPaymentAmt(pmtAmt);
		paymentActivity.setCreateReasonCd(EPWFReferenceDataConstants.CREATE_REASON_CD.RecPmtRecalc.toString());
		AuditingFields auditFields = new AuditingFields();
		paymentActivity.setAuditFields(auditFields);
		paymentActivity.setConvenienceFeeAmt(payment.getConvenienceFeeAmt());
		paymentActivity.setTotalTaxAmt(payment.getTotalTaxAmt());
		logger.info("buildPaymentActivity(-)");
		return paymentActivity;
	}
	/**
	 * Maps CRIS-E, CRIS-W and CRIS-C to CRIS; any other value, including null, is returned
	 * unchanged.
	 */
	private String getDefaultApplCdForCRIS(String inputApplCd) {

		// CRIS regional biller ids are all posted under CRIS
		if ("CRIS-E".equals(inputApplCd)
				|| "CRIS-W"
						.equals(inputApplCd)
				|| "CRIS-C"
						.equals(inputApplCd)) {
			return "CRIS";

		}
		return inputApplCd;
	}
}
