/*
 * Checks the account data retriever's response and decides whether the rest of the posting
 * allocation flow runs. It reads the customer account data document and copies any CAJUN treatment
 * indicator into the CajunTreatmentInd variable. It sets the return code Skip when the document or
 * its error list is missing, or when a non-success entry comes before the first success.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Status;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessAdrResponseActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ProcessAdrResponseActivity.class); 
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>(); 

	public void execute() throws ControlledActivityException {
		DocumentReference docRef = null;

		docRef = (DocumentReference)getParameterValue("PostingAllocationProcess_CustomerAccountData");
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null; 
		if(docRef != null) {
			//Read the Account Data
			AccountDataRetrieverSubServiceDataDocument doc = 
					(AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef);
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
			// The wrapper cannot be null after its constructor runs, so only the error list
			// decides the branch; an empty list sets no return code.
			if(acctDataRetrieveWrapper != null && acctDataRetrieveWrapper.getErrorlist() != null) {
				//Check for Status
				String cajunTreatmentInd = acctDataRetrieveWrapper.getCAJUNTreatmentIndicator();
				if (cajunTreatmentInd != null) {
					super.setParameterValue("CajunTreatmentInd", acctDataRetrieveWrapper.getCAJUNTreatmentIndicator());
				}
				// The loop stops at the first SUCCESS and each entry before it sets Skip, so a
				// list that starts with a success never skips, while a failed entry followed by a
				// success still does.
				for(ErrorList e :acctDataRetrieveWrapper.getErrorlist()) {
					if(e.getStatus().equals(Status.SUCCESS)) {
						break;
					}else {
						setReturnCode("Skip"); //Skip everything
					}
				}
					
			}else {
				setReturnCode("Skip"); //Skip everything	
			}
		}else {
			setReturnCode("Skip"); //Skip everything
		}
	}
}
