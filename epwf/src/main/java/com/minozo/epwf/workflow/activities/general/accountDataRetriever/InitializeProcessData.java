package com.minozo.epwf.workflow.activities.general.accountDataRetriever;

import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This a component of Account Data Retrieval subprocess 
 */
public class InitializeProcessData extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(InitializeProcessData.class);
	List<AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList> consolidatedErrors = new ArrayList<AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList>();

	/**
	 * Routes on the billing application id. CRIS ids get a translated account id, and any other id
	 * passes the request value through. An invalid translation ends with Skip and error 90005. An
	 * exception is logged and rethrown as a ControlledActivityException.
	 */
	public void execute() throws ControlledActivityException {

		try {

			String billingAcctIdFromReq = (String) super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");
			String billingAppIdFromReq = (String) super.getParameterValue("CRISAccountLookUpProcess_BillingApplicationId");

			AccountDataRetrieverSubServiceDataDocument doc = AccountDataRetrieverSubServiceDataDocument.Factory.newInstance();

			doc.addNewAccountDataRetrieverSubServiceData();
			AccountDataRetrieverWrapper acctDataRetrieveWraper = new AccountDataRetrieverWrapper(doc);

			logger.info("Billing Account ID From Request : " + billingAcctIdFromReq);
			logger.info("Billing Application ID From Request : " + billingAppIdFromReq);

			String billingAcctIdForXCash = null;

			String invalidBan = "INVALID_BAN";

			// The comparison ignores case, so cris-w also takes the translation path.
			if ("CRIS".equalsIgnoreCase(billingAppIdFromReq) || "CRIS-C".equalsIgnoreCase(billingAppIdFromReq)
					|| "CRIS-E".equalsIgnoreCase(billingAppIdFromReq) || "CRIS-W".equalsIgnoreCase(billingAppIdFromReq)) {

				// Translate the original BTN value passed in the request to a
				// value used for lookup in the XCash.
				billingAcctIdForXCash = PaymentValidationsHelper.getTranslatedCRISBTN(billingAcctIdFromReq);

				// A null result and the translator's INVALID_BAN marker, in any case, are both
				// treated as an invalid account.
				if (null == billingAcctIdForXCash || billingAcctIdForXCash.equalsIgnoreCase(invalidBan)) {

					List<AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList> errorCodesList = new ArrayList<AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList>();
					AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList error = null;
					error = AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Factory.newInstance();
					error.setErrorCode(EPWFCommonErrorCodes.INVALID_BAN);
					error.setErrorMessage("Invalid BAN");
					error.setStatus(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Status.FAILURE);
					errorCodesList.add(error);
					acctDataRetrieveWraper.setErrorListArray(errorCodesList.toArray(new AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList[errorCodesList.size()]));
					super.setReturnCode("Skip");
					// The document holding the error is stored before returning, because the early
					// return bypasses the store at the end.
					super.setParameterValueAsDocument("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData", "org.apache.xmlbeans.XmlObject", (acctDataRetrieveWraper.getXmlBean()));
					logger.info("xml bean:" + acctDataRetrieveWraper.getXmlBean());
					logger.debug("ReturnCode set to: Skip");
					return;
				}

				// if the translated value is a valuie. send that value down to
				// the Execute Lookup Service Activity.
				if (!MiscUtils.isStringNullOrEmpty(billingAcctIdForXCash)) {
					logger.info("Setting ProcessVariable ADRProcess_TranslatedBillingAcctIdForXcash :" + billingAcctIdForXCash);
					super.setParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash", billingAcctIdForXCash);
					super.setReturnCode("Continue");
					logger.debug("ReturnCode set to: Continue");

				}

			} // if the BillingApplicationId is not CRIS. send the BTN value
				// originally passed in the request down to the execute Lookup
				// Service Activity.
			else {
				logger.debug("Setting ProcessVariable ADRProcess_TranslatedBillingAcctIdForXcash :" + billingAcctIdFromReq);
				super.setParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash", billingAcctIdFromReq);
				super.setReturnCode("Continue");
				logger.debug("ReturnCode set to: Continue");

			}

			// Reached on both Continue paths. Here the document carries no error list.
			super.setParameterValueAsDocument("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData", "org.apache.xmlbeans.XmlObject", (acctDataRetrieveWraper.getXmlBean()));

		} catch (Exception e) {
			logger.error("Exception caught in SetBiilingAcctIdForXCash: \n", e);
			throw new ControlledActivityException("Exception caught in InitializeProcessData: " + e.getMessage());

		}

	}
}
