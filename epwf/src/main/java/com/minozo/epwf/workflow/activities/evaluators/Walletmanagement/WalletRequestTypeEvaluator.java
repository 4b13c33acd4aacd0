/*
 * Routes a wallet management workflow by request type. It loads the request document referenced by
 * the process variable WalletManagementServiceProcess_WalletMngSvcReq and reads its request type
 * through WalletManagementServiceRequestWrapper. It then sets the return code to
 * InitiateWalletSession or RetrieveWalletContent.
 */
package com.minozo.epwf.workflow.activities.evaluators.Walletmanagement;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WalletRequestTypeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(WalletRequestTypeEvaluator.class);	
	
	public void evaluate() throws ControlledActivityException {
		try{
			logger.info("WalletRequestTypeEvaluator(+)");
			// The variable holds only a reference, and the document itself is fetched by
			// getDocument afterwards, so a null reference has to be stopped here.
			DocumentReference docref = (DocumentReference)super.getParameterValue("WalletManagementServiceProcess_WalletMngSvcReq");
			if(docref == null){
				logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
				throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
			}
			WalletMgmtSvcRequestDocument walletReqDoc = (WalletMgmtSvcRequestDocument)super.getDocument(docref);
			WalletManagementServiceRequestWrapper wrapper = new WalletManagementServiceRequestWrapper(walletReqDoc);
			// If the wrapper returns a null request type, toString throws, and the catch below
			// handles it.
			String walletRequestTtpe = wrapper.getRequestType().toString();
			logger.info("WalletRequestTtpe : " + walletRequestTtpe);
			// Comparisons ignore case. A type that matches neither branch leaves the return code
			// unset by this method.
			if(walletRequestTtpe.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.toString())){
				setReturnCode("InitiateWalletSession");
				logger.info("ReturnCode set to :   InitiateWalletSession");
			}
			else if(walletRequestTtpe.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.toString())){
				setReturnCode("RetrieveWalletContent");
				logger.info("ReturnCode set to :   RetrieveWalletContent");
			}
		}
		catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());			
		}
		logger.info("WalletRequestTypeEvaluator(-)");			
	}
}
