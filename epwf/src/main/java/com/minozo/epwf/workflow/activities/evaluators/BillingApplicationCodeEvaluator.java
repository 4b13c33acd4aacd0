/*
 * Routes an account lookup by the billing application id on its request document rather than on a
 * stored payment. The request is read from the EPWFAccountLookupProcess_AcctLookupSvcReq
 * parameter, wrapped, and its id compared ignoring case. The four CRIS variants give ALL_CRIS and
 * LATIS gives LATIS. Any other id builds an AccountLookupSubServiceData document holding one
 * FAILURE error, stores it in the EPWFAccountLookupProcess_AccountLookupSubSvcData parameter and
 * sets Skip. Nothing is caught here, so unchecked failures while reading the document propagate
 * unchanged.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Evaluator for the BillingApplicationId on an account lookup request
 */
public class BillingApplicationCodeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(BillingApplicationCodeEvaluator.class);

	public void evaluate() throws ControlledActivityException {

		logger.debug("(+)BillingApplicationCodeEvaluator.evaluate()");

		final DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		final AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
		final AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);
		// Because toString is called on the wrapper's value, a null billing application id throws
		// NullPointerException here rather than reaching the Skip branch.
		final String billingApplicationIdFromReq = accReqt.getBillingApplicationId().toString();
		logger.debug("billingApplicationIdFromReq" + billingApplicationIdFromReq);
		
		// For example, "cris-c" sets ALL_CRIS, "Latis" sets LATIS, and "ENS" or an empty string
		// takes the error path.
		if ("CRIS".equalsIgnoreCase(billingApplicationIdFromReq) ||
				"CRIS-E".equalsIgnoreCase(billingApplicationIdFromReq) ||
				"CRIS-W".equalsIgnoreCase(billingApplicationIdFromReq) || 
				"CRIS-C".equalsIgnoreCase(billingApplicationIdFromReq)) {
			  setReturnCode("ALL_CRIS");
			  logger.debug("ReturnCode set to:ALL_CRIS");
		}

		else if ("LATIS".equalsIgnoreCase(billingApplicationIdFromReq))
		{
			setReturnCode("LATIS");
			logger.debug("ReturnCode set to:LATIS");
		}
		else {
			
			/* Adding error due to Invalid BillingApplicationId */
			AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory.newInstance();
			// The helper's list is copied into this one and converted to an array, because the
			// XMLBeans setter takes ErrorList[]; with the helper's single entry, the array has
			// length one.
			List<ErrorList> errors = new ArrayList<ErrorList>();
			errors.addAll(getErrorsForBillingApplicationId());
			accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setErrorListArray(errors.toArray(new ErrorList[errors.size()]));
			logger.debug("accountLookupSubServiceDataDocument" + accountLookupSubServiceDataDocument);
			
			/* Setting the error prepared in the document */
			super.setParameterValueAsDocument("EPWFAccountLookupProcess_AccountLookupSubSvcData", XmlObject.class.getName(), accountLookupSubServiceDataDocument);
			
			/* Setting returncode to Skip the current cris activity */
			setReturnCode("Skip");
			logger.debug("ReturnCode set to:Skip");
		}
		logger.debug("(-)BillingApplicationCodeEvaluator.evaluate()");
	}
	
	/**
	 * Builds a fresh single-element list on each call: one ErrorList with the
	 * INVALID_BILLING_APPLICATION_ID code, a fixed message and FAILURE status. The entry is
	 * created by ErrorList.Factory.newInstance and is not attached to any document; evaluate sets
	 * it as the new document's error array.
	 */
	private List<ErrorList> getErrorsForBillingApplicationId() {

		logger.debug(" (+) getErrorsForBillingApplicationId");
		final List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		error = ErrorList.Factory.newInstance();
		error.setErrorCode(EPWFCommonErrorCodes.INVALID_BILLING_APPLICATION_ID);
		error.setErrorMessage("The EPWFAccountLookupService is not supported for the BillingApplicationId present on the request");
		error.setStatus(ErrorList.Status.FAILURE);
		errorCodesList.add(error);
		logger.debug("Error list from BillingApplicationCodeEvaluator ::" +errorCodesList);
		logger.debug(" (-) getErrorsForBillingApplicationId");
		
		return errorCodesList;
	}
}
