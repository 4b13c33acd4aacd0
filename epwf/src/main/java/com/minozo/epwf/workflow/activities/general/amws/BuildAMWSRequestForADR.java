/*
 * Assembles an AMWS account-management request from workflow process variables and the first
 * detail record of a prior Xcash multiple-account inquiry, then stores the request XML in a
 * process variable for a later step. The header, target schema descriptor, credentials and billing
 * identity are each built separately and attached to one request wrapper. The customer type is
 * then derived from the inquiry's market unit and tier. Credentials come from the shared property
 * manager; if reading them fails an alarm is raised and the request is still built with the
 * authentication info incomplete. On normal completion the activity sets the return code
 * BuildRequest.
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
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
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

/**
 * This Class builds the AMWS request for retrieving Account Data.
 * 
 */
public class BuildAMWSRequestForADR extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BuildAMWSRequestForAccountLookup.class);
	/**
	 * Property manager singleton; only the AMWS user name and password in the EPWF.AMWSAdapters
	 * group are read from it.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	@Override
	public void execute() throws ControlledActivityException {
		logger.debug("BuildAMWSRequestForAcctDataRetrieval(+)");
		AccountManagementInvariantIdRequestWrapper amwsReq ;
		// Get Parameter Values from Process Variables
		DocumentReference multiInqDocRef = (DocumentReference) super
				.getParameterValue("CRISAccountLookUpProcess_XcashMultInqResponseData");

		// The inquiry document is wrapped so its response data can be read; only its first detail
		// record is used, in the customer-type step below.
		MultipleAcctInqResponseDocument multiInqDoc = (MultipleAcctInqResponseDocument) super
				.getDocument(multiInqDocRef);
		XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(
				multiInqDoc);

		// The billing application id must be present, because it is compared with equalsIgnoreCase
		// below with no null check.
		String billingApplicationId = (String) super
				.getParameterValue("CRISAccountLookUpProcess_BillingApplicationId");
		String billingAccountId = (String) super
				.getParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash");
		logger.info("BuildAMWSRequestForAcctDataRetrieval(billingApplicationId)" + billingApplicationId);
		logger.info("BuildAMWSRequestForAcctDataRetrieval(billing acctid)" + billingAccountId);

		amwsReq = new AccountManagementInvariantIdRequestWrapper();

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
		// A property failure is logged and alarmed but not rethrown, so control falls through and
		// the request is built with whatever credential values were set before the failure.
		try {
			authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.UserName"));
			authInfo.setAuthenticationPassword(propertyManager.getStringProperty(
					"EPWF.AMWSAdapters", "amws.Password"));
		} catch (PropertyException e1) {
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS authentication info from the properties", e1);

		}

		// The four CRIS ids, e.g. CRIS_W or crisw in any letter case, all collapse to the single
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
		// Get Service Order from process variable
		if(super.getParameterValue("ADRProcess_ServiceOrderNumber") != null){
			String serviceOrderNo = (String) super
					 .getParameterValue("ADRProcess_ServiceOrderNumber");
			amwsReq.setServiceOrderNumber(serviceOrderNo);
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
					// The tier is trimmed so that a padded value such as " K " still matches the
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
		// Unlike the billing values, the message source system is copied without any check, so a
		// missing variable sets it to null.
		String messageSrcSys = (String) super
				.getParameterValue("CRISAccountLookUpProcess_MsgSrcSystem");

		amwsReq.setMessageSrcSystem(messageSrcSys);

		// The request carries the AMWS credentials, so its XML is not logged
		logger.info("AWMS Request built");

		// The request is handed on as its XML text in a process variable rather than as a document
		// reference.
		setParameterValue("CRISAccountLookUpProcess_AcctMgmntRequestData", amwsReq.getXml());
		setReturnCode("BuildRequest");

		logger.debug("BuildAmwsRequestForAccountLookup(-)");
	}
}
