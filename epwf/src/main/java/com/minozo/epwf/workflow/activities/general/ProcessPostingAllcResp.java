/*
 * Checks the account data retrieval response stored by an earlier step and copies two of its
 * fields into workflow variables. The document variable is named from ProcessName, so a process
 * named Pay reads Pay_CustomerAccountData. A missing document or an unsuccessful call throws
 * before any variable is set.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class is for Processing the Posting Allocations response
 * 
 */
public class ProcessPostingAllcResp extends ControlledActivityImpl{
  
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ProcessPostingAllcResp.class);

	
	public void execute() throws ControlledActivityException {
		
		logger.info("ProcessPostingAllcResp : execute(+)");
		String cajunTreatmentInd= null;
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		String processName = (String) super.getParameterValue("ProcessName");
		String customerAcctDataStr =  processName + "_CustomerAccountData"; 
		docRef = (DocumentReference)getParameterValue(customerAcctDataStr);
		if(docRef!=null){
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef));
		}
		
		if(acctDataRetrieveWrapper != null && acctDataRetrieveWrapper.isADRCallSuccess() ){
			logger.info("ADR call is success.");
		}else {
			throw new ControlledActivityException("Got Failure Response for ADR call");
		}
		
		if(acctDataRetrieveWrapper.getCustomerAccountStatus() != null){
			// Set only when present, so a null status leaves any earlier value of the variable in
			// place.
			super.setParameterValue("VCSRAccountStatus",acctDataRetrieveWrapper.getCustomerAccountStatus());
		}
		
		cajunTreatmentInd = acctDataRetrieveWrapper.getCAJUNTreatmentIndicator();
	  
		// An empty indicator leaves CajunTreatmentInd unset; C in either case gives Yes, and every
		// other value gives No.
		if(!MiscUtils.isStringNullOrEmpty(cajunTreatmentInd)){
			if("C".equalsIgnoreCase(cajunTreatmentInd)){
				super.setParameterValue("CajunTreatmentInd", "Yes");
			}else{
				super.setParameterValue("CajunTreatmentInd", "No");
			}
		}
		
		logger.info("ProcessPostingAllcResp : execute(-)");
	}
	
	
}
