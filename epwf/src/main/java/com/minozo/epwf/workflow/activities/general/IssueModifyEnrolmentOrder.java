/*
 * Saves an enrollment request from the NachaComplianceProcess_ERRecordObj document, filling a
 * blank bank account type first. The type comes from an earlier payment on the same billing
 * account whose decrypted bank account number matches the stage vendor transaction named by the
 * master request id. It then re-reads the saved request until its audit createdBy is set or the
 * LoopCount limit is reached, and launches CRISAutoPayEnrollmentProcess for CRIS billing. It sets
 * no return code, and errors inside the try are wrapped in ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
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

public class IssueModifyEnrolmentOrder extends ControlledActivityImpl {
	

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(IssueModifyEnrolmentOrder.class);
	/**
	 * Read per instance for the LTRCodes/LoopCount polling limit.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	public IssueModifyEnrolmentOrder() {
		super();
	}

	public void execute() throws ControlledActivityException {
		logger.info("IssueModifyEnrolmentOrder : execute(+)");
		
		// These lines run before the try, so a missing document, a failed cast or a non-numeric
		// master request id escapes unwrapped.
		DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("NachaComplianceProcess_ERRecordObj");
		EnrollmentRequest enrollmentDetail = (EnrollmentRequest) getDocument(documentRefMap);
		Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());
		try {
			// Missing bank account type is taken from an earlier payment with the same bank account
			if(enrollmentDetail.getBankAccountType()==null||"".equals(enrollmentDetail.getBankAccountType())){
			StageVendorTransactionDAO stageVendorTransactionDAO = null;
			List<StageVendorTransaction> stageVendorTransList = null;
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			if(stageVendorTransList!= null && stageVendorTransList.size() > 0){
				StageVendorTransaction svtRec = stageVendorTransList.get(0);
				PaymentDao paymentDao = (PaymentDao)ServiceLocator.
				getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The candidate payments are those returned for the first stage record's billing
				// application account id, searched in list order.
				List<Payment> paymentList= paymentDao.getInvarientIdByBillingApplicationAcntNum(svtRec.getBillingApplicationAccntId());
				if(paymentList != null && paymentList.size()>0){
					for (Payment payment:paymentList){
						// Payments or stage records without an account number are skipped. Both
						// numbers are decrypted and compared ignoring case, and the first match
						// with a non-empty type wins, so later matches are never consulted.
						if(payment.getBankAcctNum()!=null&&svtRec.getBankAcctNum()!=null){
						if(CryptographyUtil.decryptData(payment.getBankAcctNum()).equalsIgnoreCase(CryptographyUtil.decryptData(svtRec.getBankAcctNum()))&&!MiscUtils.isStringNullOrEmpty(payment.getBankAcctTypeCd())){
							logger.info("payment to fetch bankAckType: "+payment.getPaymentId());
							enrollmentDetail.setBankAccountType(payment.getBankAcctTypeCd());
							break;
						}
						}
					}
				}
				}
				
			}
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			logger.info("Enrollment Request Id Before ::" + enrollmentDetail.getEnrollmentRequetId());
			// Reassigning the returned entity gives the loop and the launch the persisted
			// enrollment request id.
			enrollmentDetail = enrollmentRequestDao.createEntity(enrollmentDetail);
			logger.info("Enrollment Request Id After ::"+ enrollmentDetail.getEnrollmentRequetId());
			EnrollmentRequestDao enrollmentRequestDao1 = (EnrollmentRequestDao) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			EnrollmentRequest enrollmentDetail1 = null;
			// Tries up to LoopCount reads with no delay, stopping once createdBy is present. If it
			// never appears, execution continues regardless, and a zero or negative count skips
			// polling.
			int count = Integer.valueOf(propMgr.getStringProperty("LTRCodes", "LoopCount")).intValue();
			for (int i=0; i<count;i++){
				enrollmentDetail1 = enrollmentRequestDao1.findEntityById(enrollmentDetail.getEnrollmentRequetId());
				if (enrollmentDetail1 == null)
				{
					logger.info("===>NULL Value of enrollmentDetail1");
				}
				else if(enrollmentDetail1.getAuditFields() != null && enrollmentDetail1.getAuditFields().getCreatedBy() != null){
					logger.info("enrollmentDetail1 ==> "+enrollmentDetail1.getAuditFields().getCreatedBy());
					break;
				}
			}
			// Only CRIS requests launch the follow-up process; a null billing application code
			// throws and is wrapped.
			if (enrollmentDetail.getBillingAppCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.toString())) {
				invokeAutoPayEnrollmentProcessAsynchronously(
						enrollmentDetail.getEnrollmentRequetId(),
						"CRISAutoPayEnrollmentProcess");
			}
		} catch(Exception e){
			logger.error("Exception occured in IssueModifyEnrolmentOrder activity");
			throw new ControlledActivityException(
					"Caught exception in IssueModifyEnrolmentOrder activity", e);
		}
		logger.info("IssueModifyEnrolmentOrder : execute(-)");

	}


	private void invokeAutoPayEnrollmentProcessAsynchronously(
			Long enrollmentRequestId, String processName) throws Exception {
		logger.info("invokeAutoPayEnrollmentProcessAsynchronously(+)");
		// Finds the process id by name and launches it with the enrollment request id as a string,
		// this class's simple name and the current process instance's owner id; exceptions reach
		// execute's catch.
		Long ownerId = super.getProcessInstanceOwnerId();
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		procMgr.launchProcess(procMgr.findProcessId(processName, 0), String
				.valueOf(enrollmentRequestId), IssueModifyEnrolmentOrder.class
				.getSimpleName(), ownerId, null, null, null);
		logger.info("invokeAutoPayEnrollmentProcessAsynchronously(-)");
	}

	
}
