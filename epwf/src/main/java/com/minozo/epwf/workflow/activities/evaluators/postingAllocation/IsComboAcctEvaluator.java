package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class used for checking Combination accounts.
 * If the oban is not null and not empty, it's a combination bill acct.
 */

public class IsComboAcctEvaluator extends ControlledEvaluationActivityImpl 
{
    /**
     * YES when the account has a non-empty OBAN, otherwise NO.
     */
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(IsComboAcctEvaluator.class);

	@Override
	public void evaluate() throws ControlledActivityException {
		
		DocumentReference docRef = null ;
		String oban=null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper=null;
		
		 // Getting the Document Reference
		 docRef = (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");
		 if(docRef!=null){
			 AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef);
			 acctDataRetrieveWrapper =new AccountDataRetrieverWrapper(doc);
			 // From document reference getting the OBAN for the accountNumber
			 oban=acctDataRetrieveWrapper.getOBAN();
		}
		// With no account document, oban stays null, so the result is NO.
		if(MiscUtils.isStringNullOrEmpty(oban)){
			setReturnCode("NO");
		}else{
			setReturnCode("YES");
		}
		return;
	}

}
