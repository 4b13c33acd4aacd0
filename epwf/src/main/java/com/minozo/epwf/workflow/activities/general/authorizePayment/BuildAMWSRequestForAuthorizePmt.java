/*
 * Builds the AMWS account-management request for authorizing one payment and stores its XML in the
 * "AuthorizePaymentSubProcess_AcctMgmntRequestData" variable. The workflow master request id is
 * parsed as the payment id, and the payment row is loaded through the PaymentDao EJB. Billing
 * application, account, order number and customer type come from that row. Header, schema and
 * credential values are set the same way as in the wallet request builder. Unlike that builder, a
 * credential failure throws instead of storing an error document.
 */
package com.minozo.epwf.workflow.activities.general.authorizePayment;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildAMWSRequestForAuthorizePmt extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log sLog = LogFactory.getLog(BuildAMWSRequestForAuthorizePmt.class);	
	
	public void execute() throws ControlledActivityException {
		Long paymentId = null;
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			// The master request id must be a decimal long, such as "123"; a non-numeric id throws
			// NumberFormatException and lands in the catch below.
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.findEntityById(paymentId);
		}
		catch (Exception e) {
			// Only the message is kept; a failure in the EJB lookup, the id parse or the entity
			// load becomes the same activity exception.
			throw new ControlledActivityException(e.getMessage());
		}				
		
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();
		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
        BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
        TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();

        header.setHierarchyCalloutFlag(false);
        header.setARTISCorrelationId("EPWF");
                
        targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
        targetSchema.setMajorVersionNumber(new BigDecimal(1));
        targetSchema.setMinorVersionNumber(new BigDecimal(0));
        
        try {
        	authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.UserName"));
        	authInfo.setAuthenticationPassword(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.Password"));        	
        }
        catch (PropertyException e1) {
			sLog.error("Exception occured while reading AMWS authentication info from the properties", e1);
			// A property failure fails the activity here; it sends no alarm and writes no error
			// document.
			throw new ControlledActivityException(e1.getMessage());
		}
        
        // Any of the four CRIS codes, compared case-insensitively, maps to CRIS; any other code is
        // looked up in the AMWS enum by the same string.
        if (payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString())
        		|| payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString())
        		|| payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString())
        		|| payment.getBillingApplicationCd().equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString())) {
        	billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
        }
        else {
        	billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum.forString(payment.getBillingApplicationCd()));
        }
        
        billingIdInfo.setBillingAcctId(payment.getBillingApplicationAccntId());
        
        amwsReq.setARTISReqHeaderInfo(header);
        amwsReq.setTargetSchemaVersionUsed(targetSchema);
        amwsReq.setAuthenticationInfo(authInfo);
        amwsReq.setAction(ActionDocument.Action.GETCREATE);
        amwsReq.setBillingIdInfo(billingIdInfo);
        
        // The service order number is sent only for payment types AD and AP, compared
        // case-insensitively; other payment types leave it unset.
        if(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equalsIgnoreCase(payment.getPaymentTypeCd()) || EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equalsIgnoreCase(payment.getPaymentTypeCd())) {
        	amwsReq.setServiceOrderNumber(payment.getOrderNo());
        }
        
        try{
	        // Unlike the CRIS check, this comparison is case-sensitive: only a stored code of
	        // exactly "BLS" becomes SBG.
	        if(CustomerTypeDocument.CustomerType.BLS.toString().equals(payment.getCustomerTypeCd()))
	        	amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG);
	        else
	        	amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum.forString(payment.getCustomerTypeCd()));
        }catch(Exception e){
        	// A mapping failure is only logged, so the request is still stored without a customer
        	// type.
        	sLog.error("Invalid Customer Type For AMWS request. Customer Type in DB =  "+payment.getCustomerTypeCd());
        }
        // The message source system is the fixed value "EPP" here, rather than being read from any
        // request header.
        amwsReq.setMessageSrcSystem("EPP");
        
        // the request XML carries the AMWS credentials, so it is not logged
		sLog.info("AWMS Request built for payment : " + paymentId);
        setParameterValue("AuthorizePaymentSubProcess_AcctMgmntRequestData",amwsReq.getXml());
        // The return code is "Continue" in mixed case, which differs from the wallet builder's
        // "CONTINUE".
        setReturnCode("Continue");
	}
}
