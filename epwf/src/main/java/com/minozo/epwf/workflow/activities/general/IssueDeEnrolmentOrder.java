/*
 * Persists an enrollment request document taken from the NachaComplianceProcess_ERRecordObj
 * variable, after patching it from the stage vendor transaction named by the master request id.
 * The stage record supplies the bank account number, and when the account type is blank, that
 * record's original payment supplies the type. After saving, it re-reads the request until its
 * audit createdBy is filled or the configured loop count runs out, and launches
 * CRISAutoPayEnrollmentProcess for CRIS billing. It then picks the NotationRequired or
 * NotationNotRequired return code by matching the stage record's processor response code against a
 * configured list.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IssueDeEnrolmentOrder initiates the Unenrollment for Direct Debit request
 * asynchronously. Once this is executed, expected return code for the next
 * decision box would be , "NotationRequired" or "NotationNotRequired".
 * Depending on this return code value, a new notation activity will be invoked
 * from the corresponding decision box node.
 * 
 *  
 */

public class IssueDeEnrolmentOrder extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(IssueDeEnrolmentOrder.class);

	/**
	 * Fetched once per activity instance and read for LTRCodes/LoopCount and
	 * R0XCodes/NotationR0XCodes.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	public IssueDeEnrolmentOrder() {
		super();
	}

	/**
	 * Creates the enrollment request and initiates CRISAutoPayEnrollmentProcess
	 * asynchronously if the enrollment is for CRIS.
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		// These two steps sit outside the try, so a missing document or a failed cast escapes
		// without the ControlledActivityException wrapping.
		DocumentReference documentRefMap = (DocumentReference) super
				.getParameterValue("NachaComplianceProcess_ERRecordObj");
		EnrollmentRequest enrollmentDetail = (EnrollmentRequest) getDocument(documentRefMap);
		
		try {
			StageVendorTransactionDAO stageVendorTransactionDAO = null;
			List<StageVendorTransaction> stageVendorTransList = null;
			// The master request id is read as a stage vendor transaction id; a non-numeric value
			// fails here and the catch wraps it.
			Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			logger.info("Stage Vendor Trans list size"+ (stageVendorTransList == null ? "null" : String.valueOf(stageVendorTransList.size())));
			if(stageVendorTransList!= null && stageVendorTransList.size() > 0){
				// Only the first returned record is used, both here and for the response code
				// check further down.
				StageVendorTransaction svtRecord = stageVendorTransList.get(0);
				// An empty or null stage account number keeps whatever number the document already
				// had.
				if(svtRecord.getBankAcctNum() != null && !"".equals(svtRecord.getBankAcctNum()))
				{
					enrollmentDetail.setBankAccountNumber(svtRecord.getBankAcctNum());
				}
				// Missing bank account type is taken from the original payment
				logger.info("Print acct type in issue unrnoll-> "+enrollmentDetail.getBankAccountType());
				if(enrollmentDetail.getBankAccountType()==null || "".equals(enrollmentDetail.getBankAccountType())){
					logger.info("payment id is 1--> "+svtRecord.getOriginalPaymentId());
					// The type stays blank when there is no original payment id or its lookup
					// returns no rows; otherwise the first payment's type is taken.
					if(svtRecord.getOriginalPaymentId()!=null){
						PaymentDao paymentDao = (PaymentDao)ServiceLocator.
						getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
						List<Payment> paymentList= paymentDao.getPaymentByPaymentId(svtRecord.getOriginalPaymentId());
						logger.info("paymnt is null "+(paymentList == null ? "null" : String.valueOf(paymentList.size())));
						if(paymentList!=null && paymentList.size()>0){
							logger.info("paymnt.getBankAcctTypeCd()forNOC--> "+paymentList.get(0).getBankAcctTypeCd());
							enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());
						}
					}
				}
			}
			
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			logger.info("Enrollment Request Id Before ::"+ enrollmentDetail.getEnrollmentRequetId());
			// The DAO's return value replaces the local, so the polling loop and the process
			// launch use the id of the saved request.
			enrollmentDetail = enrollmentRequestDao.createEnrollmentRequest(enrollmentDetail);
			logger.info("Enrollment Request Id After ::"+ enrollmentDetail.getEnrollmentRequetId());
			EnrollmentRequestDao enrollmentRequestDao1 = (EnrollmentRequestDao) ServiceLocator.
			getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			EnrollmentRequest enrollmentDetail1 = null;
			// LoopCount caps how many reads are tried, with no pause between them; if createdBy
			// never appears, the method carries on anyway. A missing or non-numeric property makes
			// Integer.valueOf throw, and a count of zero or less skips the loop.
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

			// A null billing application code throws here, after the request has already been
			// saved.
			if (enrollmentDetail.getBillingAppCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.toString())) {
				invokeAutoPayUnEnrollmentProcessAsynchronously(enrollmentDetail.getEnrollmentRequetId(),"CRISAutoPayEnrollmentProcess");
			}
			
			// No return code is set when there is no stage record or the NotationR0XCodes property
			// is null. For example, with the property "R01,R03" and response code "R03", the
			// result is NotationRequired. Entries are not trimmed, so "R01, R03" would not match
			// "R03".
			if(stageVendorTransList!= null && stageVendorTransList.size() > 0){
				String paymentProcessorRespCd = stageVendorTransList.get(0).getPaymentProcessorResponseCd();
				String notationR0XCodes = propMgr.getStringProperty("R0XCodes","NotationR0XCodes");
				List<String> notationR0XCodeList = null;
				if(notationR0XCodes!=null){
					notationR0XCodeList=new ArrayList<String>(Arrays.asList(notationR0XCodes.split(",")));
					if(notationR0XCodeList.size()>0 && notationR0XCodeList.contains(paymentProcessorRespCd)){
						super.setReturnCode("NotationRequired");
					}else{
						super.setReturnCode("NotationNotRequired");
					}
				}
			}
		} catch(Exception e){
			logger.error("Exception occured in IssueDeEnrolmentOrder activity");
			throw new ControlledActivityException(
					"Caught exception in IssueDeEnrolmentOrder activity", e);
		}
	}

	/**
	 * Launching CRISAutoPayEnrollmentProcess Process.
	 * 
	 * @throws Exception
	 */
	private void invokeAutoPayUnEnrollmentProcessAsynchronously(Long enrollmentRequestId,
			String processName) throws Exception {
		// Looks up the process id by name through the ProcessManager from ServiceLocator. It
		// launches that process with the enrollment request id as a string, this class's simple
		// name and the current process instance's owner id; any failure propagates to execute's
		// catch.
		logger.info("invokeCRISAutoPayEnrollmentProcessAsynchronously(+)");
		Long ownerId = super.getProcessInstanceOwnerId();
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		procMgr.launchProcess(procMgr.findProcessId(processName, 0), String
				.valueOf(enrollmentRequestId), IssueDeEnrolmentOrder.class
				.getSimpleName(), ownerId, null, null, null);
		logger.info("invokeCRISAutoPayEnrollmentProcessAsynchronously(-)");
	}
}
