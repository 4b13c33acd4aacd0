/*
 * Reads the customer account data document named after the current process, copies its account
 * status into a process variable, and routes on the CAJUN treatment indicator. evaluate builds the
 * variable name from ProcessName and looks up the document reference. When the reference is
 * present, it wraps the document, sets VCSRAccountStatus if the status is non-empty, then sets
 * CajunTreatmentInd and a YES or NO return code. When no reference is found, neither the variable
 * nor the return code is set. Failures inside the try are logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CajunTreatmentEvaluator extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CajunTreatmentEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		
		String processName;
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		// The variable name is the ProcessName value plus a fixed suffix, so "Pay" gives
		// "Pay_CustomerAccountData". A null ProcessName gives "null_CustomerAccountData" through
		// string concatenation. Both lookups run before the try, so their failures are not
		// wrapped.
		processName = (String) super.getParameterValue("ProcessName") + "_CustomerAccountData";
		docRef = ((DocumentReference) getParameterValue(processName));
		
		
		try{	
		
    		if(docRef!=null){
    			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef));
    			// The status is copied only when non-empty, so an earlier VCSRAccountStatus value
    			// survives a blank status.
    			if(!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getCustomerAccountStatus())){
        			super.setParameterValue("VCSRAccountStatus", acctDataRetrieveWrapper.getCustomerAccountStatus());
        			
        		}
    			
			
			
			// The comparison ignores case, so "c" and "C" both route YES; any other indicator,
			// including null, routes NO.
			if (ADRProcessConstants.CajunTreatmentInd.C.toString().equalsIgnoreCase(acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())){
				super.setParameterValue("CajunTreatmentInd", "Yes");
				setReturnCode("YES");
				}
			else{
				super.setParameterValue("CajunTreatmentInd", "No");
				setReturnCode("NO");
			}
    		}
				}catch(Exception e){
				logger.error("Caught exception in CajunTreatment Evaluator",e);
			throw new ControlledActivityException("Caught exception in CajunTreatment evaluator",e);
			}
		
		
	}
}
