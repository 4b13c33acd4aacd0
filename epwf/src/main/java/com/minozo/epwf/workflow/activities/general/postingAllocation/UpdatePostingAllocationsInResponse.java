/*
 * Makes sure the customer account data document held in the
 * PostingAllocationProcess_CustomerAccountData parameter has at least one posting allocation. The
 * document is read through AccountDataRetrieverWrapper. When its allocation list is missing or
 * empty, one allocation is built from the BTN, billing application id and payment amount
 * parameters, and the document is written back to the same parameter. When the parameter is null
 * or allocations already exist, nothing is changed.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity gets the ‘Customer Account Data’ milestone. If it has no ‘Payment Posting Allocations’, it builds one having the Billing_Account_ID (Posting Allocations_BTN_CC), Billing_Application_ID (billing_application_id) and Amount(Payment_Amount).
 */
public class UpdatePostingAllocationsInResponse extends ControlledActivityImpl{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePostingAllocationsInResponse.class);
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();
	/**
    *<ul>
    *                 <li>Set the documents in Parameters and in Milestones</li>
    *
    *                 <li>Get Parameters via the getParameterValue method</li>
    *</ul>
    */
	public void execute() throws ControlledActivityException {
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		
		//Get document
		docRef = (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");
		// With no document reference the activity ends without error and writes nothing.
		if (docRef != null) {
			AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef);		
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
			List<PostingAllocation> paArr = acctDataRetrieveWrapper.getPostingAllocationList();
			
			// Existing allocations are left as they are, so running the activity again does not
			// add a second entry.
			if (paArr == null || paArr.size() <= 0) {
				PostingAllocation[] postingAllocationArr = new PostingAllocation[1];
				postingAllocationArr[0] = PostingAllocation.Factory.newInstance();
				postingAllocationArr[0].setBillingAccntId((String)super.getParameterValue("PostingAllocationProcess_BTN_CC"));
				// The billing application id parameter is a String that is mapped onto the schema
				// enum by its text.
				postingAllocationArr[0].setBillingAppId(PostingAllocation.BillingAppId.Enum.forString((String) super.getParameterValue("PostingAllocationProcess_BillingApplicationId")));
				postingAllocationArr[0].setAmount((String) super.getParameterValue("PostingAllocationProcess_PaymentAmount"));
				acctDataRetrieveWrapper.setPostingAllocationList(postingAllocationArr);
				// Writing back under the same parameter name lets later steps read the updated
				// document; this happens only when the list was empty or missing.
				super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData","org.apache.xmlbeans.XmlObject", acctDataRetrieveWrapper.getXmlBean());
			}
		}
	}	
}
