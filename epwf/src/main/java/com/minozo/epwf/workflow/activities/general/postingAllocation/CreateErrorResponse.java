/*
 * Workflow activity that stores a fixed one-entry FAILURE error list (code INVALID_REQ) as the
 * customer-account-data result.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Status;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateErrorResponse extends ControlledActivityImpl{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
	.getLog(CreateErrorResponse.class);
List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();
	
/**
 * Always writes the same error to a fixed variable name, which equals the one AccountDataRetriever
 * writes when ProcessName is "PostingAllocationProcess", so both activities fill the same result
 * slot.
 */
public void execute() throws ControlledActivityException {
	AccountDataRetrieverWrapper adrWrapper = null;
	adrWrapper = new AccountDataRetrieverWrapper();
	// Exactly one error entry, marked FAILURE, carries the code and message.
	ErrorList[] errorList = new ErrorList[1];
	errorList[0] = ErrorList.Factory.newInstance();
	errorList[0].setStatus(Status.FAILURE);
	errorList[0].setErrorCode("INVALID_REQ");
	errorList[0].setErrorMessage("Invalid Request Data");
	adrWrapper.setErrorListArray(errorList);
	super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData",
			"org.apache.xmlbeans.XmlObject", adrWrapper.getXmlBean());
}

}
