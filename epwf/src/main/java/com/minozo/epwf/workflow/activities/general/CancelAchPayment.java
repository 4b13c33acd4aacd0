/*
 * Cancels pending payments for a customer that were drawn on a given bank account. It reads the
 * stage vendor transaction identified by the master request id and takes its routing code, account
 * number and billing account id. It looks up the vendor customer id through the billing account,
 * then loads that customer's pending payments. Each payment whose routing code and decrypted
 * account number both match, ignoring case, is set to Canceled with the stage record's response
 * code and saved. A notification subprocess is then launched for that payment.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity cancels the pending payments whose bank routing code and account number match
 * the previous bank details of the stage vendor transaction.
 *
 */
public class CancelAchPayment extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CancelAchPayment.class);
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	/* (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.ControlledActivity#execute()
	 */
	@Override
	public void execute() throws ControlledActivityException {
		logger.info("CancelAchPayment : execute(+)");

		// The master request id of this process is the stage vendor transaction id.
		Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		String invarientId = null;
		String prevBankRoutingCd = null;
		String prevBankAcctNum = null;
	    String paymentProcessorRespCd = null;
	    
		try {
			
			PaymentDao paymentDao = (PaymentDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentDao");

			StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
							.getInstance()
							.getEJB(
									"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			
			//get previous Bank Routing CD and Account Num from StageVendorTransactionEJB
			List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO
					.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);

			if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
				
				// Only the first stage record is used. The account number comes from
				// getBankAcctNum, while the routing code comes from getPrevBankRoutingCd.
				prevBankAcctNum = stageVendorTransList.get(0).getBankAcctNum();
				prevBankRoutingCd = stageVendorTransList.get(0).getPrevBankRoutingCd();
				
				if (stageVendorTransList.get(0).getBillingApplicationAccntId() != null) {
					
					// Billing_Acct_ID is set before any payment lookup, so it is available to the
					// workflow even when nothing is cancelled.
					super.setParameterValue("Billing_Acct_ID",
							stageVendorTransList.get(0)
									.getBillingApplicationAccntId());
					//get vendorCustomerId/InvarientId by current billingApplicationAccntId
					List<Payment> paymentList = paymentDao.getInvarientIdByBillingApplicationAcntNum(stageVendorTransList.get(0).getBillingApplicationAccntId());
					
					if (paymentList != null && paymentList.size() > 0) {
						
						// Only the first payment's vendor customer id is used to find pending
						// payments.
						invarientId = paymentList.get(0).getVendorCustomerId();
						
						if (invarientId != null) {
							
							//get all pending payments for vendorCustomerId
							List<Payment> pendingPaymentList = paymentDao.getPendingPaymentsByInvarientId(invarientId);
							
							logger.info("No of Pending Payments: "+pendingPaymentList.size());
							
							// With no routing code or no account number on the stage record,
							// nothing is cancelled.
							if (pendingPaymentList != null && pendingPaymentList.size() > 0 && prevBankRoutingCd != null && prevBankAcctNum != null) {
								
								for (Payment payment : pendingPaymentList) {
									
									logger.info("payment to cancel: " + payment.getPaymentId());
									
									// Account numbers are stored encrypted, so both sides are
									// decrypted before comparing; a payment missing either bank
									// value is skipped.
									if (payment.getBankRoutingCd() != null && payment.getBankAcctNum() != null) {

										// check if bankRoutingCd are equal and BankAcctNum are equal
										if (payment.getBankRoutingCd().equalsIgnoreCase(prevBankRoutingCd)
												&& CryptographyUtil.decryptData(
														payment.getBankAcctNum()).equalsIgnoreCase(CryptographyUtil.decryptData(prevBankAcctNum)) ){

												// get payment and set status to
												// Canceled with statusTypeCd
												payment = paymentDao.findById(payment.getPaymentId());
												// The payment is reloaded by id before the audit
												// fields, status and reason are changed, and the
												// change is then merged and flushed.
												AuditingFields auditingFields = payment.getAuditFields();
    											    auditingFields.setLastUpdatedBy("EPWF_Nacha");
    											    auditingFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
    											    payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString());
												    // The reason code is the stage record's payment
												    // processor response code, so every payment
												    // cancelled in this run shares the same reason.
												    payment.setStatusReasonCd(stageVendorTransList.get(0).getPaymentProcessorResponseCd());
												    payment = paymentDao.merge(payment);
												    paymentDao.flush();
												    // The notification is launched once for each
												    // cancelled payment, after its status has been
												    // flushed.
												    NotificationProcessHelper.launchNotesAndNotificationsSubProcess(payment.getPaymentId().toString(), payment.getPaymentStatusCd());									
										}
									}

								}
							}
						}

					}
				}

			}

		} catch (Exception e) {
			logger.error("Exception occured in CancelAchPayment activity");
			// All failures, including decryption errors, are rethrown as a
			// ControlledActivityException with the cause attached.
			throw new ControlledActivityException(
					"Caught exception in CancelAchPayment activity", e);
		}

		logger.info("CancelAchPayment : execute(-)");
	}


}
