/*
 * Applies the fields of an update-payment request, held as an XML process variable, to the stored
 * Payment row, then records the vendor and processor outcome as a new PaymentServiceMessageTable
 * row. execute reads and parses the variable and loads the payment by the request's id. It
 * overwrites only the fields the request supplies, merges the payment, and passes the mapped
 * status to createPSMRecord, so both rows carry the same status value. Service-lookup and DAO
 * failures send an alarm before being rethrown as ControlledActivityException, while other
 * exceptions are only logged and wrapped.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.UpdatePaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Workflow activity whose only shared state is the static logger, so each execute call works only
 * from the process variable and the database.
 */
public class UpdatePaymentRelatedDataActivity extends EPWFGeneralActivityBase{

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(UpdatePaymentRelatedDataActivity.class);

	/**
	 * Each field is copied only after a present-and-non-empty test, so an absent or empty element
	 * keeps the stored value rather than blanking it. The email sentinel below is how a caller
	 * clears a field on purpose.
	 */
	@Override
	/**
	 * Read in UpdatePaymentRequest document from service request.
	 * Update corresponding Payment Row, and create corresponding PaymentServiceMessage record.
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		// Declared outside the try so that the mapped status can reach createPSMRecord after the
		// merge; it stays null when the request carries no status code.
		String newPaymentStatus = null;
		try {
			// The request arrives as a generic XmlObject and is reparsed from its XML text into
			// the typed document, so the wrapper can use the typed getters.
			XmlObject xmlObject = getXmlObjectByProcessVarName("UpdatePaymentService_UpdatePaymentReq");
			if(xmlObject==null){
				throw new ControlledActivityException("Could not retrieve xmlObject from Process Variable");
			}
			UpdatePaymentRequestDocument request = UpdatePaymentRequestDocument.Factory.parse(xmlObject.xmlText());
			
			//Create a wrapper for new UpdatePaymentRequest Obj
			UpdatePaymentRequestWrapper reqWrapper = new UpdatePaymentRequestWrapper(request);
			
			if(request==null){
				throw new ControlledActivityException("Could not parse xmlObject into Request Document");
			}
			
			// The DAO is looked up by its interface name through the service locator; a failed
			// lookup surfaces as ServiceLocatorException and takes the alarm branch below.
			PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			//Update existing Payment Record with new payment information
			Payment p = pdb.findEntityById(reqWrapper.getPaymentId());
			// A payment id that matches no row stops the activity before any field is touched or
			// any message row is created.
			if(p==null){
				throw new ControlledActivityException("Could not retrieve Complete Payment Record");
			}
			//Vendor Code
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getVendorCd())){
				p.setVendorCd(reqWrapper.getVendorCd());
			}			
			//Payment Method Code
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentMethod())){
				p.setPaymentMethodCd(reqWrapper.getPaymentMethod());
			}
			//convenience amount
			//Do not update the Total amount paid field
			if(reqWrapper.getConvenienceFeeAmt()!=null){
				// The request amount is converted with doubleValue, so it is stored as a double.
				p.setConvenienceFeeAmt(reqWrapper.getConvenienceFeeAmt().doubleValue());
			}
			// Payment Schedule Code
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentScheduleCode())){
				p.setPaymentScheduleCd(reqWrapper.getPaymentScheduleCode());
			}
			
			//PaymentStatusCode (APPROVED | ASSUMED_APPROVAL)
			//Check that PAYMENTSTATUSCODE is not null or empty string.
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentStatusCode())){
				//Map request xsd type to update value.
				if("APPROVED".equalsIgnoreCase(reqWrapper.getPaymentStatusCode())){
					// Only APPROVED and ASSUMED_APPROVAL are mapped, ignoring case. For example,
					// "approved" becomes the Approved constant's string, while any other non-empty
					// code leaves newPaymentStatus null, and that null is then written to the
					// payment and to the message row.
					newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString();
				}else if("ASSUMED_APPROVAL".equalsIgnoreCase(reqWrapper.getPaymentStatusCode())){
					newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString();
				}	
				p.setPaymentStatusCd(newPaymentStatus);	
			}	
			
			//Email Address - Check that String is not null or empty
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getEmail())){
				p.setEmailAdrs(reqWrapper.getEmail());
			}if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getEmail()) && reqWrapper.getEmail().equalsIgnoreCase("setEmailtoNull")){
				p.setEmailAdrs(null);
			}
			//Wallet Reference Number
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getWalletReferenceNumber())){
				p.setWalletReferenceVal(reqWrapper.getWalletReferenceNumber());
			}
			//PaymentInstrumentID
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getInstrumentId())){
				p.setPaymentInstrumentRefVal(reqWrapper.getInstrumentId());
			}
			//Wallet Type
			if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getWalletType())){
				p.setWalletTypeCd(reqWrapper.getWalletType());
			}
			//Set Payment Details
			//If Card Details are present, check Card Fields first
			if(reqWrapper.getPaymentInstrumentDetails()!=null && reqWrapper.getPaymentInstrumentDetails().getCardDetails()!=null){
				
				//Masked Card Number
				if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentInstrumentDetails().getCardDetails().getCardNumber())){
					// Card details take priority: when both card and bank details are present,
					// only the card fields are applied and the bank branch is skipped.
					p.setMaskedPaymentAcctNo(reqWrapper.getPaymentInstrumentDetails().getCardDetails().getCardNumber());
				}
				if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentInstrumentDetails().getCardDetails().getCardLevelVal())){
					p.setCardLevelVal(reqWrapper.getPaymentInstrumentDetails().getCardDetails().getCardLevelVal());
				}
				
				//Payment Process Method Code / CardType
				if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getCardType())){
					// The card type fills both the card type code and the processing method code,
					// so a card payment's processing method is the card type string itself.
					p.setCardTypeCd(reqWrapper.getCardType());
					p.setPaymentProcessMethodCd(reqWrapper.getCardType());
				}	
				
			}
			//Else If Bank Account details exist
			else if(reqWrapper.getPaymentInstrumentDetails()!=null && reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails()!=null){
							
				//Masked Bank Account Number
				if(!MiscUtils.isStringNullOrEmpty(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber())){
					p.setMaskedPaymentAcctNo(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
				}
				//Bank Account Type
				if(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT()!=null){
					// The bank account type enum is stored by its string form.
					p.setBankAcctTypeCd(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
				}
				//Routing Number
				if(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber()!=null){
					// In the bank branch the processing method is set to the ACH code name whether
					// or not any bank field is present.
					p.setBankRoutingCd(reqWrapper.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber());
				}
				
				//Payment Processing Type
				p.setPaymentProcessMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
			}	
			
			//Update AuditingFields
			p.getAuditFields().setLastUpdatedBy("EPWF_APP");
			// The last-update time comes from the server clock, not from the request.
			p.getAuditFields().setLastUpdateDate(new java.sql.Timestamp((new Date()).getTime()));
			// The merge runs before the message row is created, so a failure in createPSMRecord
			// happens after the payment changes were handed to the DAO.
			pdb.merge(p);			
			//Create new PaymentServiceMessage Record
			createPSMRecord(reqWrapper,newPaymentStatus);
			
		}catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception", e);
			// Lookup and DAO failures each send their own alarm code before rethrowing; the
			// generic branch below sends none.
			AlarmLogger.sendMessage(9000);
			throw new ControlledActivityException("ServiceLocatorException occured in UpdatePaymentRelatedDataActivity", e);
		}catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendMessage(9001);
			throw new ControlledActivityException("EPWFDAOException occured in UpdatePaymentRelatedDataActivity", e);
		}catch(Exception e){
			logger.error("Exception Occured while updating Payment Record",e);
			// Parse errors and any other exceptions not matched above are logged and wrapped
			// without an alarm.
			throw new ControlledActivityException("Caught exception in UpdatePaymentRelatedDataActivity", e);
		}
	}

	/**
	 * Builds and persists one service message row from the request's vendor and processor response
	 * sections, setting each field only when it is present, while serviceStatus is written as
	 * given, even when null. Because the method is static, it depends only on its arguments and
	 * the located DAO. Lookup and DAO exceptions go to the caller.
	 */
	public static PaymentServiceMessageTable createPSMRecord(UpdatePaymentRequestWrapper reqWrapper,String serviceStatus) throws ServiceLocatorException, EPWFDAOException{
		logger.info("createPSMRecord(+)");
		
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = 
			(PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
	
		PaymentServiceMessageTable psm = new PaymentServiceMessageTable();
		psm.setPaymentId(reqWrapper.getPaymentId());
		psm.setServiceTransactionId(reqWrapper.getVendorServiceTransactionID());
		
		if(reqWrapper.getVendorResponseDetails()!=null){
			if(reqWrapper.getVendorResponseDetails().getStartTimestamp()!=null){
				// The XML dateTime is converted to epoch milliseconds and then to a SQL Timestamp.
				Timestamp requestDttm = new Timestamp(reqWrapper.getVendorResponseDetails().getStartTimestamp().getTime().getTime());
				psm.setServiceRequestDttm(requestDttm);
			}if(reqWrapper.getVendorResponseDetails().getEndTimestamp()!=null){
				Timestamp responseDttm = new Timestamp(reqWrapper.getVendorResponseDetails().getEndTimestamp().getTime().getTime());
				psm.setServiceResponseDttm(responseDttm);
			}
			if(reqWrapper.getVendorResponseDetails().getResponseCode()!=null){
				psm.setServiceResponseCd(reqWrapper.getVendorResponseDetails().getResponseCode());
			}if(reqWrapper.getVendorResponseDetails().getResponseMessage()!=null){
				psm.setServiceResponseDsc(reqWrapper.getVendorResponseDetails().getResponseMessage());
			}
		}
		// When an end timestamp exists it is set again here with the same value as in the block
		// above, so the result is unchanged.
		if(reqWrapper.getVendorResponseDetails()!=null && reqWrapper.getVendorResponseDetails().getEndTimestamp()!=null){
			Timestamp responseDttm = new Timestamp(reqWrapper.getVendorResponseDetails().getEndTimestamp().getTime().getTime());
			psm.setServiceResponseDttm(responseDttm);
		}
		
		if(reqWrapper.getProcessorResponseDetails()!=null){
			if(reqWrapper.getProcessorResponseDetails().getBankResponseCode()!=null){
				psm.setPaymentProcessorResponseCd(reqWrapper.getProcessorResponseDetails().getBankResponseCode());
			}if(reqWrapper.getProcessorResponseDetails().getProcessorCode()!=null){
				psm.setPaymentProcessorCd(reqWrapper.getProcessorResponseDetails().getProcessorCode());
			}if(reqWrapper.getProcessorResponseDetails().getAuthorizationCode()!=null){
				// The authorization code is stored as the processor reference number.
				psm.setPaymentProcessorReferenceNo(reqWrapper.getProcessorResponseDetails().getAuthorizationCode());
			}
		}
		//Service Status
		psm.setServiceStatusCd(serviceStatus);
		//Service Type
		psm.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.name());
		//Service Action
		if(reqWrapper.getPaymentActionCode()!=null){
			// The service type is always Authorization, whatever the action; the action code is
			// copied only when it is non-null.
			psm.setServiceActionCd(reqWrapper.getPaymentActionCode());
		}
		//Set Audit Fields
		AuditingFields auditFields = new AuditingFields();
		// A new, unpopulated AuditingFields object is attached; the audit values set on the
		// payment in execute are not copied here.
		psm.setAuditFields(auditFields);
		
		// The entity returned by the DAO replaces the local one, so the caller gets the persisted
		// instance.
		psm = paymentServiceMessageTableDao.createEntity(psm);
		logger.info("createPSMRecord(-)");
		return psm;
	}
}
