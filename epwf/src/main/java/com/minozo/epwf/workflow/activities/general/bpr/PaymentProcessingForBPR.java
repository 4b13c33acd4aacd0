/*
 * Decides, for one batch payment request, which subprocess to start for its payment. execute reads
 * the batch payment request whose id is the master request id, loads the linked payment, and calls
 * setTreatmentAndCajunInd. That method sets the two instance flags from the account data retriever
 * response held in a process variable and from a cached treatment rule. A CAJUN indicator wins and
 * launches PaymentProcessingSubProcess; otherwise a treatment flag launches TreatmentSubProcess,
 * and with neither flag nothing is launched.
 */
package com.minozo.epwf.workflow.activities.general.bpr;

import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class launches the PaymentProcessing subprocess for CAJUN treated
* accounts, or the Treatment subprocess when treatment is required.
*/

public class PaymentProcessingForBPR extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private ProcessManager procMgr = null;
	private static Log logger = LogFactory.getLog(PaymentProcessingForBPR.class);
	
	PaymentDao paymentDao = null;
	private BatchPaymentRequestDAO batchPaymentRequestDAO;
	boolean isCajunTreatedAcc=false;
	boolean isTreatmentRequired=false;

	/**
	 * 
	 * Execute method of the conditional process.
	 * @throws ControlledActivityException
	 */
	@Override
	public void execute() throws ControlledActivityException {
		logger.info("(+) PaymentProcessingForBPR - execute(), batchPaymentRequestId: " + super.getMasterRequestId());
		// A non-numeric master request id throws NumberFormatException here, before the try, so it
		// is not wrapped in ControlledActivityException.
		Long batchPaymentRequestId=Long.valueOf(super.getMasterRequestId());
		Long ownerId = super.getProcessInstanceOwnerId();
		String paymentId=null;
		Payment payment=null;
		try{
			// The services are looked up on every execute and kept in fields, so the helper and
			// later calls use the instances fetched here.
			procMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			batchPaymentRequestDAO=(BatchPaymentRequestDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			BatchPaymentRequest batchPmtReqRec=batchPaymentRequestDAO.getBatchPaymentRequestRecordById(batchPaymentRequestId);			
			if(batchPmtReqRec!=null){
				paymentId=String.valueOf(batchPmtReqRec.getPaymentId());
				if(paymentId!=null){
					payment=paymentDao.findEntityById(Long.parseLong(paymentId));
					setTreatmentAndCajunInd(payment);
					// The CAJUN flag is tested first, so when both flags are true only the payment
					// processing subprocess is launched.
					if(isCajunTreatedAcc){
						logger.info("batchPaymentRequestId: "+super.getMasterRequestId()+" PaymentId : "+paymentId+", Launching paymentProcessing Subprocess");
						// The subprocess gets the payment id and the owner id of this activity's
						// process instance.
						procMgr.launchProcess(procMgr.findProcessId("PaymentProcessingSubProcess", 0), String.valueOf(paymentId), PaymentProcessingForBPR.class.getSimpleName(), ownerId, null, null, null);
					}
					else if(isTreatmentRequired){
						logger.info("batchPaymentRequestId: "+super.getMasterRequestId()+" PaymentId : "+paymentId+", Launching Treatment Process");
						procMgr.launchProcess(procMgr.findProcessId("TreatmentSubProcess", 0), String.valueOf(paymentId), PaymentProcessingForBPR.class.getSimpleName(), ownerId, null, null, null);
					}
				}
			}
		}catch(Exception e){
			// Every failure in the lookup, DAO or launch steps ends here and is rethrown, so the
			// activity fails.
			logger.error("Caught Exception in PaymentProcessingForBPR for the batch payment request id: "+super.getMasterRequestId(),e);
			throw new ControlledActivityException("Exception in PaymentProcessingForBPR for the batch payment request id: "+super.getMasterRequestId()+": "+e.getMessage());
		}
		logger.info("(-) PaymentProcessingForBPR - execute(), batchPaymentRequestId: " + super.getMasterRequestId());
	}
	
	private void setTreatmentAndCajunInd(Payment payment) throws ControlledActivityException {
		logger.info("(+) PaymentProcessingForBPR - setTreatmentAndCajunInd(), batchPaymentRequestId: " + super.getMasterRequestId());
		AccountDataRetrieverWrapper acctDataRetrieveWrapper=null;
		// The variable name is built from the ProcessName parameter; for a ProcessName of X it
		// reads X_CustomerAccountData. If that variable is absent, both flags keep their current
		// values.
		String adrResp=(String)super.getParameterValue("ProcessName")+"_CustomerAccountData";
		DocumentReference adrDocRef=(DocumentReference)getParameterValue(adrResp);
		PaymentProcessRuleRefCache cache = null;
		if(adrDocRef!=null){
			acctDataRetrieveWrapper=new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument)super.getDocument(adrDocRef));
			if(acctDataRetrieveWrapper!=null){
				logger.info("AdjustedDueAmonut from the ADR Response: "+acctDataRetrieveWrapper.getAdjustedDueAmt()+" for paymentId: "+payment.getPaymentId());
				String billingAppcd=payment.getBillingApplicationCd();
				// The amount goes through double and is rounded to two places half-up, so 12.3456
				// becomes 12.35 before it is compared.
				BigDecimal paymentAmt=(new BigDecimal(payment.getPaymentAmt().doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
				cache = PaymentProcessRuleRefCache.getInstance();
				// The rule key combines the payment's input channel, its source application and
				// the literal TREATMENT.
				String key = cache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(), "TREATMENT");
				if(key!=null&&cache.getPaymentProcRule(key)!=null){
					PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRule(key);
					// Treatment needs all of these: rule indicator exactly Y, a CRIS-family
					// billing code in any case, a non-null adjusted due amount, a payment at least
					// that amount, and payment type P. For example, a payment of 100.00 against a
					// due amount of 99.99 with type P sets the flag, while 50.00 against 80.00
					// does not.
					if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
						if("CRIS".equalsIgnoreCase(billingAppcd) || "CRIS-E".equalsIgnoreCase(billingAppcd) ||
								"CRIS-C".equalsIgnoreCase(billingAppcd) || "CRIS-W".equalsIgnoreCase(billingAppcd)){
							if(acctDataRetrieveWrapper.getAdjustedDueAmt()!=null&& (paymentAmt.compareTo((new BigDecimal(MiscUtils.convertMonetaryTToDouble(acctDataRetrieveWrapper.getAdjustedDueAmt()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP))>=0)){	
								if(PaymentTypeCodeDocument.PaymentTypeCode.P.toString().equalsIgnoreCase(payment.getPaymentTypeCd())){
									isTreatmentRequired=true;
								}
							}
						}
					}
				}
				// The CAJUN check does not depend on the rule cache, so it runs even when no
				// treatment rule is found.
				if(ADRProcessConstants.CajunTreatmentInd.C.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())){
					isCajunTreatedAcc=true;
				}
			}
		}
		logger.info("(-) PaymentProcessingForBPR - setTreatmentAndCajunInd(), batchPaymentRequestId: " + super.getMasterRequestId()+", isTreatmentRequired: "+isTreatmentRequired+", isCajunTreatedAcc: "+isCajunTreatedAcc);
	}
}
