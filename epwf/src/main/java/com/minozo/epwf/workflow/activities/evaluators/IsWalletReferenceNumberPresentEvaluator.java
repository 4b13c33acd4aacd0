/*
 * Reads the wallet management service request document from the process variable
 * WalletManagementServiceProcess_WalletMngSvcReq and wraps it. The return code is "YES" when the
 * wrapper yields a wallet reference number that MiscUtils.isStringNullOrEmpty does not report as
 * null or empty, and "NO" otherwise. A missing variable or any failure while reading the document
 * is logged and fails the activity with ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsWalletReferenceNumberPresentEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsWalletReferenceNumberPresentEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		try
		{
			logger.info("IsWalletReferenceNumberPresentEvaluator(+)");
			WalletMgmtSvcRequestDocument walletReqDoc;
			
			DocumentReference docref = (DocumentReference) super.getParameterValue(
					"WalletManagementServiceProcess_WalletMngSvcReq");
			
			// The missing document is checked explicitly here so the failure names the variable
			// instead of surfacing later from getDocument or the wrapper.
			if(docref==null){
				logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
				throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
			}
			
			walletReqDoc =  (WalletMgmtSvcRequestDocument) super.getDocument(docref);
			WalletManagementServiceRequestWrapper wrapper = new WalletManagementServiceRequestWrapper(walletReqDoc);
			 // The whole request XML is logged at info level on every evaluation.
			 logger.info("WalletManagementServiceRequestWrapper :  "+wrapper.getXml());
			
			String walletReferenceNumber = wrapper.getWalletReferenceNumber();
			// A blank reference number counts as absent, so it yields NO rather than an error.
			if(!MiscUtils.isStringNullOrEmpty(walletReferenceNumber))
			{
				setReturnCode("YES");
				  logger.info("ReturnCode set to:   YES");

			}else{
				setReturnCode("NO");
				  logger.info("ReturnCode set to:   NO");
			}
		}catch (Exception e) {
   	     // The rethrown exception keeps only the message; the cause is recorded in the log.
   	     logger.fatal(e.getMessage(),e);
   	     throw new ControlledActivityException(e.getMessage());
		}
		// Logged only on the success path.
		logger.info("IsWalletReferenceNumberPresentEvaluator(-)");
		
	}

}
