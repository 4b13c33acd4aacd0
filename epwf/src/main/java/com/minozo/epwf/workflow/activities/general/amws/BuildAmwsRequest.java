/*
 * Builds the AMWS account management request with the GETCREATE action for a payment, and stores
 * its XML in the AcctMgmntRequestData process variable with return code "Continue". The payment
 * row is loaded through the PaymentDao found by the service locator, using the master request id
 * as its payment id. The payment supplies the billing application and account, the customer type,
 * the source system and, for some payment types, the order number. If the database lookup or the
 * credential properties fail, an error document with code 5005 or 5006 goes to SubmitPmtSubSvcData
 * and the return code "Skip" ends the step.
 */
package com.minozo.epwf.workflow.activities.general.amws;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Reads information needed for the AMWS call, e.g. account detail, and builds
 * the request for the invariant id of the Billing Account Id.
 * 
 */
public class BuildAmwsRequest extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log sLog = LogFactory.getLog(BuildAmwsRequest.class);
	private ServiceLocator serviceLocator = ServiceLocator.getInstance();
	/**
	 * These fields are set again on each execute run from the master request id, not supplied from
	 * outside.
	 */
	private PaymentDao paymentDao = null;
	private Payment payment = null;
	Long paymentId = null;
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	/**
	 * One document and its data object hold the error list for both failure paths, and only one of
	 * those paths can run per execute call.
	 */
	SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory
			.newInstance();
	SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory
			.newInstance();

	/**
	 * Main activity interface implementation Collects information needed for
	 * subsequent AMWS call. - Obtains account detail from the Payment table -
	 * Obtains authentication information from properties
	 * 
	 * @throws ControlledActivityException
	 */
	@Override
	public void execute() throws ControlledActivityException {
		try {

			// Any failure in this block, such as a missing EJB, a master request id that is not
			// numeric, or a DAO error, is reported as the database error 5005.
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.findEntityById(paymentId);
		} catch (Exception e) {
			AlarmLogger.sendMessage("5005");
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
					.newInstance();
			errorList[0].setErrorCode("5005");
			errorList[0].setErrorMessage("DB Exception");
			this.submitPaymentSubServiceData.setErrorListArray(errorList);
			this.submitPaymentSubServiceDataDocument
					.setSubmitPaymentSubServiceData(this.submitPaymentSubServiceData);
			super.setParameterValueAsDocument("SubmitPmtSubSvcData",
					XmlObject.class.getName(),
					this.submitPaymentSubServiceDataDocument);
			// "Skip" lets the flow bypass the AMWS call, and AcctMgmntRequestData is not set.
			this.setReturnCode("Skip");
			return;
		}

		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory
				.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
				.newInstance();
		// The header and target schema values are fixed constants, the same as in the OOR lookup
		// request builder.
		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));

		// Read the authentication info
		try {
			authInfo.setAuthenticationId(this.propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.UserName"));
			authInfo.setAuthenticationPassword(this.propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.Password"));
		} catch (PropertyException e) {
			// A credential read failure is reported with code 5006 in the same SubmitPmtSubSvcData
			// shape as the database error.
			AlarmLogger.sendMessage("5006");
			sLog.error("Exception occured while reading AMWS authentication info from the properties", e);
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
					.newInstance();
			errorList[0].setErrorCode("5006");
			errorList[0].setErrorMessage("Cannot access property file");
			this.submitPaymentSubServiceData.setErrorListArray(errorList);
			this.submitPaymentSubServiceDataDocument
					.setSubmitPaymentSubServiceData(this.submitPaymentSubServiceData);
			super.setParameterValueAsDocument("SubmitPmtSubSvcData",
					XmlObject.class.getName(),
					this.submitPaymentSubServiceDataDocument);
			this.setReturnCode("Skip");
			return;
		}

		// The CRIS, CRIS_C, CRIS_E and CRIS_W codes are compared ignoring case and all become the
		// single AMWS CRIS name, so "cris_e" is sent as CRIS; any other code is converted by its
		// exact name.
		if (payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString()) || payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString()) || payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString()) || payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString()) ) {  
			billingIdInfo.setBillingApplicationName(
					BillingApplicationNameDocument.BillingApplicationName.CRIS);
		} else {
			billingIdInfo.setBillingApplicationName(
					BillingApplicationNameDocument.BillingApplicationName.Enum.forString(payment.getBillingApplicationCd()));
		}
		
		// The account id is set from the payment without an empty check, unlike the OOR lookup
		// builder.
		billingIdInfo.setBillingAcctId(payment.getBillingApplicationAccntId());

		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);

		// The service order number is added only when the payment type matches AD or AP, ignoring
		// case.
		if (
			(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equalsIgnoreCase(payment.getPaymentTypeCd())
		 || (EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equalsIgnoreCase(payment.getPaymentTypeCd()))
			)) {
			amwsReq.setServiceOrderNumber(payment.getOrderNo());
		}

		// Any error while setting the customer type is only logged, and the request is still built
		// and stored without it.
		try {
			// A BLS customer type from the database is sent to AMWS as SBG; for example "BLS"
			// becomes SBG and "SBG" stays SBG.
			if (CustomerTypeDocument.CustomerType.BLS.toString().equals(payment.getCustomerTypeCd())) {
				amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG); // BLS customer will map to SBG
			} else {
				amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum.forString(payment.getCustomerTypeCd()));
			}
		} catch (Exception e) {
			sLog.error("Invalid Customer Type For AMWS request. Customer Type in DB =  "  + payment.getCustomerTypeCd());
		}
		
		amwsReq.setMessageSrcSystem(payment.getSourceApplicationCd());
		
		// The password is masked in the logged copy only; the stored request keeps the real value.
		sLog.info("AWMS Request : \n" + maskPassword(amwsReq.getXml()));
		super.setParameterValue("AcctMgmntRequestData", amwsReq.getXml());
		this.setReturnCode("Continue");
	}

	/**
	 * Hides the authentication password in request XML before it is logged.
	 */
	private static String maskPassword(String xml) {
		if (xml == null) {
			return null;
		}
		// The same masking rule as in the OOR builder: only the text right after the opening
		// AuthenticationPassword tag is replaced with ****.
		return xml.replaceAll("(<(?:[\\w.-]+:)?AuthenticationPassword(?:\\s[^>]*)?>)[^<]*", "$1****");
	}

}
