/*
 * Gets the billing account id from the account lookup request document referenced by a process
 * variable, then checks the id's length and whether it is numeric. When the id fails, a helper
 * stores an error document in EPWFAccountLookupProcess_AccountLookupSubSvcData before the return
 * code is set.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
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
 * This class validates the Billing Account Id passed to the EPWF for the Account Look Up msg.
 * It sets the Return Code to Continue if the Account Id is numeric with 7 to 9 digits, otherwise
 * it builds the required Error List for the merge activity and sets the Return Code to Skip.
 * 
 */
public class ValidBillingAcctIdForARMSEvaluator extends  ControlledEvaluationActivityImpl {
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(ValidBillingAcctIdForARMSEvaluator.class);

    public void evaluate() throws ControlledActivityException {
        logger.debug("(+)ValidBillingAcctIdForARMSEvaluator.evaluate()");
        DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
        AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
        AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);
        // toString is called on the id, so a request with no billing account id throws
        // NullPointerException, which is not caught and fails the activity.
        String billingAcctIdFromReq =  accReqt.getBillingAccntId().toString();
        // The length is tested first, so the numeric check runs only for lengths 7 to 9. For
        // example, "1234567" and "123456789" pass the length test, while "123456" and "1234567890"
        // are skipped whatever their characters.
        if((billingAcctIdFromReq.length()<7)||(billingAcctIdFromReq.length()>9) || !MiscUtils.isNumeric(billingAcctIdFromReq)){
            buildErrorListForBillingAcctId();
            setReturnCode("Skip");
            logger.debug("ReturnCode set to:Skip");
        }
        else{
            setReturnCode("Continue");
            logger.debug("ReturnCode set to:Continue");
        }
        logger.debug("(-)ValidBillingAcctIdForARMSEvaluator.evaluate()");                
    }
    /** This method builds the error list 
     */
    private void buildErrorListForBillingAcctId() throws ControlledActivityException {
        logger.debug(" (+) buildErrorListForBillingAcctId");
        List<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> errorCodesList;
        AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument;
        AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error;
        accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory.newInstance(); 
        errorCodesList = new ArrayList<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList>();
        error = null;
        error = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory.newInstance();
        error.setErrorCode(EPWFCommonErrorCodes.INVALID_BAN); 
        error.setErrorMessage("Invalid BAN");
        error.setStatus(AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status.FAILURE);            
        errorCodesList.add(error);
        logger.debug("Error list from ValidBillingAcctIdForARMSEvaluator ::" + errorCodesList);
        // addNewAccountLookupSubServiceData creates the single data element, and the one-entry
        // list is copied into an array of matching size for setErrorListArray.
        accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setErrorListArray(errorCodesList.toArray(new AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[errorCodesList.size()]));
        logger.debug("accountLookupSubServiceDataDocument"+ accountLookupSubServiceDataDocument);
        // The document is stored as a document variable typed as XmlObject rather than as a plain
        // value, so readers of the variable receive it as XML.
        super.setParameterValueAsDocument("EPWFAccountLookupProcess_AccountLookupSubSvcData", XmlObject.class.getName(), accountLookupSubServiceDataDocument);
        logger.debug(" (-) buildErrorListForBillingAcctId");
    }
}
