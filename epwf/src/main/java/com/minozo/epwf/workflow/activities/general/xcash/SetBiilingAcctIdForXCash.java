/*
 * Reads the account lookup request from a process parameter and chooses the billing account id
 * that the later xcash steps receive. Ids longer than 13 characters from the CRIS family of
 * billing applications go through PaymentValidationsHelper.convertCRISBTN, and other ids pass
 * through unchanged. If the conversion yields "INVALID_BAN", the activity stores a sub-service
 * data document holding one invalid-BAN error and sets return code "Skip". Otherwise it stores the
 * id in a process variable and sets "Continue". Every exception is logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general.xcash;

import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class SetBiilingAcctIdForXCash extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(SetBiilingAcctIdForXCash.class);
	/**
	 * Holds the errors copied into the response document; it is an instance field, so it lives as
	 * long as the activity object does.
	 */
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();

	public void execute() throws ControlledActivityException {
		
		try{
			
			DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
			AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
			AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);
			String billingAcctIdFromReq = accReqt.getBillingAccntId();
			// Converting to a String lets the application name be compared with plain strings. If
			// the application id is missing, the resulting exception reaches the catch block
			// below.
			String billingAppIdFromReq = accReqt.getBillingApplicationId().toString();
			logger.debug("Billing Account ID From Request : " + billingAcctIdFromReq);
			
			String billingAcctIdForXCash = null;
			
			String invalidBan = "INVALID_BAN";
			
			// For CRIS accounts longer than 13 characters, convert the BTN for xcash.
			// The result is passed on to the rest of the xcash activity nodes.
			if(billingAcctIdFromReq.length() > 13 &&
					("CRIS".equalsIgnoreCase(billingAppIdFromReq) || 
					"CRIS-C".equalsIgnoreCase(billingAppIdFromReq) ||
					"CRIS-E".equalsIgnoreCase(billingAppIdFromReq) ||
					"CRIS-W".equalsIgnoreCase(billingAppIdFromReq))) {
				
				// Example: a 14-character id with application "cris-w" is converted, since names
				// are matched ignoring case. A 13-character id, or any id from a non-CRIS
				// application, takes the else branch unchanged.
				billingAcctIdForXCash = PaymentValidationsHelper.convertCRISBTN(billingAcctIdFromReq);
				
				// The helper reports an unusable BTN by returning the "INVALID_BAN" marker string
				// rather than by throwing.
				if(billingAcctIdForXCash.equalsIgnoreCase(invalidBan) ) { // Invalid BAN
					
					AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory.newInstance();
					consolidatedErrors.addAll(getErrorsFromSetBillingAcctIdForXCash());
					// The array is sized to the list, so it carries exactly the collected errors.
					accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setErrorListArray( consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]) );
					
					logger.debug("Final Response Wrapper"+accountLookupSubServiceDataDocument);
					
					// The error document goes to the sub-service data variable so that the process
					// can return it to the caller without calling xcash.
					super.setParameterValueAsDocument("EPWFAccountLookupProcess_AccountLookupSubSvcData", XmlObject.class.getName(), accountLookupSubServiceDataDocument);
					
					// On this path the translated-id variable is never set, and the flow takes its
					// "Skip" branch.
					setReturnCode("Skip");
					logger.debug("ReturnCode set to: Skip");
					return;
					
				} else if(MiscUtils.isStringNullOrEmpty(billingAcctIdForXCash)) {
					// An empty conversion result ends the step without setting either the
					// translated id or a return code.
					return;
				}
			} else {
				billingAcctIdForXCash = billingAcctIdFromReq;
			}
			logger.debug("Setting ProcessVariable EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash :"+ billingAcctIdForXCash);
			// The later xcash nodes read the id from this variable, whether it was converted or
			// copied.
			setParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash", billingAcctIdForXCash);
			setReturnCode("Continue");
			logger.debug("ReturnCode set to: Continue");
			
		}catch(Exception e){
			// Any exception, including a missing request value, is logged and rethrown so the step
			// fails.
			logger.error("Exception caught in SetBiilingAcctIdForXCash: \n", e);
			throw new ControlledActivityException("Exception caught in SetBiilingAcctIdForXCash: " + e.getMessage());
		}
	}

	/**
	 * Returns the error code and message for an invalid BAN.
	 * 
	 */
	private List<ErrorList> getErrorsFromSetBillingAcctIdForXCash() {
		logger.debug(" (+) getErrorsFromSetBillingAcctIdForXCash");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		
		// Builds a one-element list holding the INVALID_BAN code, its message and FAILURE status.
		error = ErrorList.Factory.newInstance();
		error.setErrorCode(EPWFCommonErrorCodes.INVALID_BAN);
		error.setErrorMessage("Invalid BAN");
		error.setStatus(ErrorList.Status.FAILURE);
		errorCodesList.add(error);
		
		logger.debug("Error list from setBillingAcctIdForXCash ::" + errorCodesList);
		logger.debug(" (-) getErrorsFromSetBillingAcctIdForXCash");
		return errorCodesList;
	}
	
}
