/*
 * Builds the AMWS account management request with the GETCREATE action for the OOR account lookup
 * route, and stores its XML in the process variable EPWFAccountLookupProcess_AcctMgmntRequestData.
 * The billing application and account ids come from the account lookup request variable, the
 * customer type from the ARMS lookup response variable, and the credentials from the
 * EPWF.AMWSAdapters properties. If the credentials cannot be read, an error document goes to the
 * response-data variable with return code "BuildRequest" and no request is stored. maskPassword
 * hides the password in each logged copy of the request.
 */
package com.minozo.epwf.workflow.activities.general.amws;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.arms.xmlSchema.ARMSOORAccountLookupResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This class builds AMWS request for OOR ROUTE.
 * 
 */
public class BuildAMWSRequestForOORAccountLookup extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BuildAMWSRequestForOORAccountLookup.class);
	/**
	 * This second logger writes JSON asynchronously and only records the outgoing request as a
	 * transaction entry.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance( BuildAMWSRequestForOORAccountLookup.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	
	/**
	 * Main activity interface implementation
	 * Collects information needed for subsequent AMWS call.
	 * <ul><li>Obtains account information from input variables</li>
	 * <li>Obtains authentication information from properties</li>
	 * </ul>
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		logger.debug("BuildAMWSRequestForOORAccountLookup(+)");
		// This variable is required, so a null value stops the activity with an exception instead
		// of a return code.
		DocumentReference docref = (DocumentReference)(super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq"));
		
		if( docref == null ) {
			logger.error("Throwing Exception due to missing input process variable EPWFAccountLookupProcess_AcctLookupSvcReq");
			throw new ControlledActivityException("Failed with missing input process variable EPWFAccountLookupProcess_AcctLookupSvcReq");
			}
		
		// The referenced document is cast straight to the lookup request type, so any other
		// document type here fails with a ClassCastException.
		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
		logger.debug("Got AccountLookupRequestDocument: " + acctLookupDoc.toString());
		AccountLookUpRequestWrapper acctLookupRequestWrapper = new AccountLookUpRequestWrapper(acctLookupDoc);
		logger.debug("Got AccountLookupRequestDocument: " + acctLookupRequestWrapper.getXml());
		// The request's billing application id is kept as its string form and later turned into
		// the AMWS enum by that name.
		String billingApplicationId = acctLookupRequestWrapper.getRequest().getBillingApplicationId().toString();	
		String billingAccountId = acctLookupRequestWrapper.getRequest().getBillingAccntId();
		logger.debug("BuildAMWSRequestForOORAccountLookup(billing acctid)" + billingAccountId);
	
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();
		// The header values are fixed: hierarchy callout is off and the correlation id is the
		// constant "EPWF".
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");

		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();
		// The request always declares this schema name at version 1.0, whatever the input.
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
		// This sub-service data object is used only on the property-failure path below, to carry
		// the error back.
		AccountLookupSubServiceDataDocument.AccountLookupSubServiceData  acctSubData = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.Factory.newInstance();
		//Read the authentication info
		try {
			authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.UserName"));
			authInfo.setAuthenticationPassword(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.Password"));
		} catch (PropertyException e) {
			// The alarm and the error entry use the same code 5006, so the alarm and the error
			// returned to the flow match.
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS authentication info from the properties", e);
			AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] errorList= new AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[1];
			errorList[0] = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode("5006");
			errorList[0].setErrorMessage("Cannot access property file");
			acctSubData.setErrorListArray(errorList);
			// The error goes to the response-data variable so later steps find it where a response
			// would be, and "BuildRequest" lets the flow branch away from the AMWS call.
			super.setParameterValueAsDocument("EPWFAccountLookupProcess_AcctMgmntResponseData", XmlObject.class.getName(), acctSubData);
			this.setReturnCode("BuildRequest");
			e.printStackTrace();
			// Returning here leaves EPWFAccountLookupProcess_AcctMgmntRequestData unset.
			return;
		}
		
		billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum.forString(billingApplicationId.toString()));
		// The billing account id is set only when it is non-empty, so for a null or "" id the
		// element is left out.
		if(!MiscUtils.isStringNullOrEmpty(billingAccountId))
		billingIdInfo.setBillingAcctId(billingAccountId);
		
		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);
			
		// The ARMS lookup response is read here only to get the customer type.
		DocumentReference armsResp = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_ARMSResponseData");
		ARMSOORAccountLookupResponseDocument armsAccountLookUpResponseDoc = (ARMSOORAccountLookupResponseDocument) super.getDocument(armsResp);
		ARMSAccountLookupResponseWrapper armsAccountLookupResponse = new ARMSAccountLookupResponseWrapper(armsAccountLookUpResponseDoc);

		String customerType = armsAccountLookupResponse.getCustomerType();
		// AMWS takes SBG where EPWF uses BLS, so an ARMS customer type of "BLS" is sent as "SBG";
		// any other value is passed on by its name.
		if( CustomerTypeDocument.CustomerType.BLS.toString().equals(customerType) ) {
			customerType = com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG.toString(); // For AMSW request, need to send SBG instead of BLS.
		}
		amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum.forString(customerType));
		// The message source system is copied from the EPWF header of the incoming lookup request.
		String messageSrcSys = acctLookupRequestWrapper.getRequest().getEPWFHeaderInfo().getMessageSrcSystem();
		amwsReq.setMessageSrcSystem(messageSrcSys);
		logger.info("AWMS Request : \n" + maskPassword(amwsReq.getXml()));
		
	    // Any failure in the transaction log is caught and ignored, so logging can never stop the
	    // request from being stored.
	    try {
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(),
					  LoggerOptions.SYSTEM.RCR, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.PAYMENT_ID_INFO, maskPassword(amwsReq.getXml()), LoggerOptions.STATUS.SUCCESS, "");
       	 } catch (Exception e) { // We are only concerned about logging the request 
	    }
		
		// The request is stored as an XML string, not as a document reference.
		super.setParameterValue("EPWFAccountLookupProcess_AcctMgmntRequestData", amwsReq.getXml());
		logger.debug("BuildAMWSRequestForOORAccountLookup(-)");
	}

	/**
	 * Hides the authentication password in request XML before it is logged.
	 */
	private static String maskPassword(String xml) {
		if (xml == null) {
			return null;
		}
		// Group 1 keeps the opening AuthenticationPassword tag, with any namespace prefix and
		// attributes, and the text after it up to the next "<" becomes ****; for example
		// <b:AuthenticationPassword>abc</b:AuthenticationPassword> becomes
		// <b:AuthenticationPassword>****</b:AuthenticationPassword>, and the closing tag is left
		// alone.
		return xml.replaceAll("(<(?:[\\w.-]+:)?AuthenticationPassword(?:\\s[^>]*)?>)[^<]*", "$1****");
	}
}
