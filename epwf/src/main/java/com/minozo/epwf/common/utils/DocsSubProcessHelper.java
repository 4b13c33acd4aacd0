/*
 * Launches the DocsFalloutSubProcess workflow for one staged vendor transaction.
 * invokeDocsSubProcess reads the first staged record for the id and chooses the source application
 * code. It packs record fields, a fixed caller flag and the caller's error message into process
 * variables. invokeDesignerProcessAsynchronously then starts the named process through
 * ProcessManager.launchProcess. Any failure along the way is logged and rethrown as
 * ControlledActivityException with code -1, without the original cause.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.epwf.workflow.activities.adaptors.bus.vcsr.VCSRProcessorAdapterForAutoPayEligibility;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocsSubProcessHelper {

	private static Log logger = LogFactory.getLog(DocsSubProcessHelper.class);

	public void invokeDocsSubProcess(Long stageVendorTransId,
			String errorMessage, Long ownerId) throws ControlledActivityException {

		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		PaymentDao paymentDao = null;
		List<StageVendorTransaction> stageVendorTransList = null;
		StageVendorTransaction svtRecord = null;
		String sourceApplnCd = null;

		logger.info("DocsSubProcessHelper::invokeDocsSubProcess()(-)");

		try {

			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.StageVendorTransactionDAO");

			stageVendorTransList = stageVendorTransactionDAO
					.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);

			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Only the first record is used. An empty list throws IndexOutOfBoundsException and a
			// null list throws NullPointerException, and both are caught below.
			svtRecord = stageVendorTransList.get(0);

			Long originalPaymentID = svtRecord.getOriginalPaymentId();
			Double originalPaymentAmt = svtRecord.getOriginalPaymentAmt();

			// A non-zero original payment amount means the source application
			// code is taken from the original payment
			int comparedAmt = originalPaymentAmt.compareTo(new Double(0.00));

			// A nonzero original amount, for example 12.5, compares as 1 and takes the source code
			// from the original payment. An amount of 0.0 gives the fixed code "EPWF". A null
			// amount throws before this test.
			if (comparedAmt != 0) {
				// If no Payment object comes back, getSourceApplicationCd throws, and that failure
				// ends in the catch below.
				Payment payment = paymentDao.findEntityById(originalPaymentID);
				sourceApplnCd = payment.getSourceApplicationCd();
			}

			else {
				sourceApplnCd = "EPWF";
			}

			Map<String, Object> processVarMap = new HashMap<String, Object>();
			processVarMap.put("Billing_Acct_ID", svtRecord
					.getBillingApplicationAccntId());
			processVarMap.put("DocsProcess_Svt_Pmt_Resp_Desc",
					svtRecord.getPaymentProcessorRespDesc());
			// Marks the launched subprocess as called from the NACHA path, using a constant value.
			processVarMap.put(
					"DocsProcess_Is_Calledby_NACHA", "NACHA");
			processVarMap.put("DocsProcess_Source_Appln_Cd",
					sourceApplnCd);
			processVarMap.put("DocsProcess_ErrorMessage",
					errorMessage);

			invokeDesignerProcessAsynchronously(processVarMap,
					"DocsFalloutSubProcess", ownerId);

		} catch (Exception e) {
			// Only the message is logged. The new exception carries a generic text and not e
			// itself.
			logger.error(e.getMessage());
			throw new ControlledActivityException(-1,
					"Exception occured while calling DocsSubProcess");
		}

	}

	private void invokeDesignerProcessAsynchronously(
			Map<String, Object> processVariables, String processName,
			Long ownerId) throws Exception {

		logger.info("invokeDocsFalloutSubProcessAsynchronously(+)");

		ServiceLocator locator = null;
		ProcessManager procMgr = null;
		
		locator = ServiceLocator.getInstance();

		procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");

		// The process id is resolved by name on every call. The adaptor's simple class name and
		// ownerId go to launchProcess along with the variables, and the other arguments are null.
		procMgr.launchProcess(procMgr.findProcessId(processName, 0),
						null, 
						VCSRProcessorAdapterForAutoPayEligibility.class.getSimpleName(), ownerId, null, null, processVariables);
		logger.info("invokeDocsFalloutSubProcessAsynchronously(-)");

		logger.info("invokeDesignerProcessAsynchronously(-)");
	}

}
