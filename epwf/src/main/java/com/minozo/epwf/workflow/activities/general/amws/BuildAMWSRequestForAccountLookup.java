/*
 * Builds the AMWS account-management request for an account lookup, reading the lookup request
 * document and a prior Xcash multiple-account inquiry, and stores the request XML in a process
 * variable for a later step. The billing application id and message source system come from the
 * lookup request itself, while the translated billing account id comes from a process variable.
 * Header, target schema, credentials and billing identity are attached to one request wrapper, and
 * the customer type is derived from the inquiry's first detail record. If the AMWS credentials
 * cannot be read, no request is built; instead an error document is written as the response data.
 * Both paths end with the same return code.
 */
package com.minozo.epwf.workflow.activities.general.amws;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.amws.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This Class builds the AMWS request for the account lookup.
 * 
 */
public class BuildAMWSRequestForAccountLookup extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BuildAMWSRequestForAccountLookup.class);
	/**
	 * Property manager singleton; only the AMWS user name and password in the EPWF.AMWSAdapters
	 * group are read from it.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	@Override
	public void execute() throws ControlledActivityException {
		logger.debug("BuildAmwsRequestForAccountLookup(+)");
		DocumentReference docref = (DocumentReference) super
				.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		// A missing lookup request is the one input that stops the activity with an exception;
		// without it there is no billing application id or message source system.
		if (docref == null) {
			logger.error("Throwing Exception due to missing input process variable "
					+ "EPWFAccountLookupProcess_AcctLookupSvcReq");
			throw new ControlledActivityException("Failed with missing input process variable "
					+ "EPWFAccountLookupProcess_AcctLookupSvcReq");
		}
		// Only the first detail record of this inquiry is used, in the customer-type step below.
		DocumentReference multiInqDocRef = (DocumentReference) super
				.getParameterValue("EPWFAccountLookupProcesss_XcashMultInqResponseData");

		MultipleAcctInqResponseDocument multiInqDoc = (MultipleAcctInqResponseDocument) super
				.getDocument(multiInqDocRef);
		XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(
				multiInqDoc);

		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
		logger.debug("Got AccountLookupRequestDocument: " + acctLookupDoc.toString());
		AccountLookUpRequestWrapper acctLookupRequestWrapper = new AccountLookUpRequestWrapper(acctLookupDoc);
		logger.debug("Got AccountLookupRequestDocument: " + acctLookupRequestWrapper.getXml());

		// The billing application id is taken from the lookup request document, so it is available
		// whenever that document is.
		String billingApplicationId = acctLookupRequestWrapper.getRequest().getBillingApplicationId().toString();
		String billingAccountId = (String) super.getParameterValue("EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash");
		logger.debug("BuildAmwsRequestForAccountLookup(billing acctid)" + billingAccountId);
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();

		// Header values are fixed: hierarchy callout off and correlation id EPWF, the same for
		// every request built here.
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory
				.newInstance();
		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
				.newInstance();
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));

		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
		// The sub-service data is created before the credential read so the failure path below can
		// fill in its error list.
		AccountLookupSubServiceDataDocument.AccountLookupSubServiceData acctSubData = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.Factory
				.newInstance();
		// On a property failure, a one-entry error list with code 5006 is stored in place of a
		// response and the method returns early, so the request variable is never set for that
		// run.
		try {
			authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.UserName"));
			authInfo.setAuthenticationPassword(propertyManager.getStringProperty(
					"EPWF.AMWSAdapters", "amws.Password"));
		} catch (PropertyException e1) {
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS authentication info from the properties", e1);
			AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] errorList = new AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[1];
			errorList[0] = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory
					.newInstance();
			errorList[0].setErrorCode("5006");
			errorList[0].setErrorMessage("Cannot access property file");
			acctSubData.setErrorListArray(errorList);
			// The error data is stored under the response variable as a generic XmlObject, which
			// lets a later step read it the same way as a real AMWS response.
			super.setParameterValueAsDocument("EPWFAccountLookupProcess_AcctMgmntResponseData",
					XmlObject.class.getName(), acctSubData);
			// The return code matches the success path, so the failure shows only in the response
			// variable's contents.
			setReturnCode("BuildRequest");
			return;
		}

		// The four CRIS ids, e.g. CRIS_E or crise in any letter case, all collapse to the single
		// CRIS application name; any other id is looked up by its own text in the application name
		// enumeration.
		if (billingApplicationId
				.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString())
				|| billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C
						.toString())
				|| billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E
						.toString())
				|| billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W
						.toString())) {
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
		} else {
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum
					.forString(billingApplicationId.toString()));
		}

		// The account id is set only when non-empty, so a null or blank translated id leaves it
		// unset in the billing info.
		if (!MiscUtils.isStringNullOrEmpty(billingAccountId)) {
			billingIdInfo.setBillingAcctId(billingAccountId);

		}

		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);
		// A customer type is set only when the inquiry has at least one detail and the first one
		// is non-null; otherwise the request carries no customer type.
		if (xcashMultiInqRespWrapper.getResponseData().getDetailsList() != null) {
			List<MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details> detailList = xcashMultiInqRespWrapper
					.getResponseData().getDetailsList();
			logger.debug("1");
			if (detailList != null && !detailList.isEmpty()) {
				MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details details = detailList
						.get(0);
				if (details != null) {
					String m = xcashMultiInqRespWrapper.getResponseData().getDetailsList().get(0).getMarketUnit();
					String bGSMCN = xcashMultiInqRespWrapper.getResponseData().getDetailsList().get(0)
							.getMarketUnitTier();
					// The tier is trimmed so that a padded value such as "M " still matches the
					// single-letter checks below.
					bGSMCN = (bGSMCN != null) ? bGSMCN.trim() : null;

					// Branch order matters because S is tested twice: S with tier K or M gives
					// BGS, S with any other tier gives SBG, H gives CON, D/V/C/O/P/R/I/W give WBG,
					// F/G/L/N/U give BGS, and any other market unit falls back to BGS.
					if (m.equalsIgnoreCase("H")) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString("CON"));
					} else if (m.equalsIgnoreCase("D") || m.equalsIgnoreCase("V") || m.equalsIgnoreCase("C")
							|| m.equalsIgnoreCase("O") || m.equalsIgnoreCase("P") || m.equalsIgnoreCase("R")
							|| m.equalsIgnoreCase("I") || m.equalsIgnoreCase("W")) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString("WBG"));
					} else if (m.equalsIgnoreCase("F") || m.equalsIgnoreCase("G") || m.equalsIgnoreCase("L")
							|| m.equalsIgnoreCase("N") || m.equalsIgnoreCase("U")
							|| (m.equalsIgnoreCase("S") && ("K".equalsIgnoreCase(bGSMCN) || "M"
									.equalsIgnoreCase(bGSMCN)))) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString("BGS"));
					} else if (m.equalsIgnoreCase("S")) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString("SBG"));
					} else {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString("BGS"));
					}

				}
			}
		}
		// The message source system is read from the lookup request's EPWF header rather than from
		// a process variable.
		String messageSrcSys = acctLookupRequestWrapper.getRequest().getEPWFHeaderInfo().getMessageSrcSystem();

		amwsReq.setMessageSrcSystem(messageSrcSys);

		// The request carries the AMWS credentials, so its XML is not logged
		logger.info("AWMS Request built");

		// The request is handed on as its XML text, under the request variable, which the failure
		// path above leaves unset.
		setParameterValue("EPWFAccountLookupProcess_AcctMgmntRequestData", amwsReq.getXml());
		setReturnCode("BuildRequest");

		logger.debug("BuildAmwsRequestForAccountLookup(-)");
	}
}
