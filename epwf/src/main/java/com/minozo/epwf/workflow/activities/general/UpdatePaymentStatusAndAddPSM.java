/*
 * Records the outcome of a card authorization for the payment whose id is the workflow's master
 * request id. For a one-time payment, execute reads the authorization result document and copies
 * the masked account, card brand and payment method onto the payment. It then sets the payment
 * Approved for response code 0 and Denied otherwise. After that,
 * formulateAuthorizePaymentOutputResponse writes an output document whose Approved or Denied
 * verdict comes from configured response codes. For any other schedule the payment is set to
 * Approved with no result document. Both paths then insert one payment service message row
 * describing the authorization.
 */
package com.minozo.epwf.workflow.activities.general;

import com.centurylink.speedpay.CustomResultInformation;
import com.centurylink.speedpay.SpeedpayPaymentPostResult;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * @Description This activity takes the Speedpay authorization result, updates the payment status to 'Approved' or 'Denied'. 
 * Also, records and audits the above operation in PAYMENT_SERVICE_MESSAGE_TABLE.  
 */

public class UpdatePaymentStatusAndAddPSM extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusAndAddPSM.class);
	/**
	 * Supplies the configured success and error response codes read by
	 * formulateAuthorizePaymentOutputResponse.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	/**
	 * Custom field names looked for in the result's custom information; matching ignores case, so
	 * "card brand" also matches.
	 */
	private static final String DEBIT_ACCT_NUM = "Debit Account Last Four";
	private static final String CARD_BRAND = "Card Brand";
	private static final String PAYMENT_METHOD = "Payment Method";

	/**
	 * @Description Default execute method from the ControlledActivityImpl. 
	 */
	@Override
	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			// Both DAOs are looked up by name on each run; a failed lookup surfaces as
			// ServiceLocatorException and fails the activity.
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			PaymentServiceMessageTableDao paymentSvcMsgDao = (PaymentServiceMessageTableDao)ServiceLocator.
					getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			// Filled in two steps: the branch below sets status and action codes, then the shared
			// block sets ids, timestamps and audit fields before the insert.
			PaymentServiceMessageTable psmt = new PaymentServiceMessageTable(); 

			String masterReqId = getMasterRequestId(); 
			// The master request id is the payment id; a non-numeric id throws
			// NumberFormatException.
			Long paymentId = Long.valueOf(masterReqId);
			logger.info("masterReqId=" + paymentId);		
			// Every failure in this method is caught, logged and rethrown below as a
			// ControlledActivityException. That includes the ControlledActivityException from
			// formulateAuthorizePaymentOutputResponse. So the activity fails when the status
			// update, message record or output document could not be written.
			Payment payment = paymentDao.findEntityById(paymentId); 
			String vendorPaymentId = null; 
			SpeedpayPaymentPostResult paymentRecord = null;

			// Compared ignoring case against the enum constant name, so "onetime" also takes this
			// path; a null payment throws NullPointerException here.
			if((EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name()).equalsIgnoreCase(payment.getPaymentScheduleCd())){
				
				DocumentReference documentRefMap = (DocumentReference)super.getParameterValue("AuthorizePaymentSubProcess_RecordObj");
				// Only this branch sets paymentRecord, which later decides whether the output
				// document is written.
				paymentRecord = (SpeedpayPaymentPostResult)getDocument(documentRefMap);
				logger.info("Printing getCustomResultInformation ");
				
				// Each custom field is checked against all three names; if a name repeats, the
				// last value wins.
				for(CustomResultInformation customResultInformation :  paymentRecord.getCustomResultInformation()){
					logger.info("getting values");
					if(customResultInformation.getCustomFieldName().equalsIgnoreCase(DEBIT_ACCT_NUM)){
						// Values of four characters or fewer are prefixed with four asterisks,
						// e.g. "1234" becomes "****1234"; longer values are stored unchanged.
						payment.setMaskedPaymentAcctNo(customResultInformation.getCustomFieldValue().length() <= 4 ? "****" 
								+ customResultInformation.getCustomFieldValue() : customResultInformation.getCustomFieldValue());
						logger.info("Debit Account Last Four : "+ customResultInformation.getCustomFieldValue());
					}	
					if(customResultInformation.getCustomFieldName().equalsIgnoreCase(CARD_BRAND)){
						payment.setCardTypeCd(customResultInformation.getCustomFieldValue());
						logger.info("Card Brand : "+ customResultInformation.getCustomFieldValue());
					}
					if(customResultInformation.getCustomFieldName().equalsIgnoreCase(PAYMENT_METHOD)){
						// A code of "CC" in any case becomes "CARD"; any other value is stored as
						// received.
						payment.setPaymentMethodCd((customResultInformation.getCustomFieldValue()).equalsIgnoreCase("CC")? "CARD" : 
									customResultInformation.getCustomFieldValue());
						logger.info("Payment Method : "+ customResultInformation.getCustomFieldValue());
					}
				}
				
				// The field changes are merged before the status update, so they are saved whether
				// the authorization was approved or denied.
				paymentDao.merge(payment);
				logger.info("Payment Entity Merge Complete");

				vendorPaymentId = paymentRecord.getPaymentId(); 
				// Here only response code 0 means Approved; every other code, including ones not
				// in the configured error list, marks the payment and message Denied.
				if(paymentRecord.getResponseCode() == 0){
					paymentDao.updatePaymentStatusAndVendorPaymentId(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString(), vendorPaymentId, "AUTHORIZE_PAYMENT");
					psmt.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.name());
				}
				else{
					paymentDao.updatePaymentStatusAndVendorPaymentId(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(), vendorPaymentId, "AUTHORIZE_PAYMENT");
					psmt.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Denied.name());
				}
				psmt.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.name());
				// The numeric response code is kept as text, e.g. 0 becomes "0", next to the error
				// text and authorization code.
				psmt.setServiceResponseCd((String.valueOf(paymentRecord.getResponseCode())));
				psmt.setServiceResponseDsc(paymentRecord.getErrorText());
				psmt.setPaymentProcessorReferenceNo(paymentRecord.getAuthCode());
				logger.info(payment.getPaymentMethodCd());
			}
			else{
				//In case of Subscription flows, if the request is accepted by the Vendor, set status to Approved.
				paymentDao.updatePaymentStatusAndVendorPaymentId(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString(), vendorPaymentId, "AUTHORIZE_PAYMENT");
				psmt.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.name());
				// No result document exists on this path: the action is recorded as CardVerify,
				// and vendorPaymentId is still null, so null went to the status update above and
				// goes to the message's transaction id below.
				psmt.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardVerify.name());
				logger.info(payment.getPaymentMethodCd());
			}
			
			//Following will be the static fields for Payment Service Message record
			psmt.setPaymentProcessorResponseCd("SPAY");
			// Request and response timestamps are both taken at this point, after the status
			// update, not from the result document.
			psmt.setServiceRequestDttm(new Timestamp(new Date().getTime()));
			psmt.setServiceTransactionId(vendorPaymentId);
			psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
			
			AuditingFields auditingFields = null;
			// Parses the master request id again; it already parsed at the start, so it yields the
			// same id.
			psmt.setPaymentId(new Long(getMasterRequestId()));
			psmt.setServiceResponseDttm(new Timestamp(new Date().getTime()));
			// Creation and last-update fields all get this activity's identifier and the current
			// time.
			auditingFields = new AuditingFields();
			auditingFields.setCreatedBy("AUTHORIZE_PAYMENT");
			auditingFields.setCreationDate(new Timestamp(new Date().getTime()));
			auditingFields.setLastUpdatedBy("AUTHORIZE_PAYMENT");
			auditingFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			psmt.setAuditFields(auditingFields);

			// Runs after the payment status update, so a failure here fails the activity after the
			// status change was already issued.
			paymentSvcMsgDao.createPmtSvcMsgRec(psmt);
			
			//Setting the SubSvcData
			if(paymentRecord != null) {
				formulateAuthorizePaymentOutputResponse(paymentRecord);
			}
			
		} catch (EPWFDAOException e) {
			// Each handler logs the full exception, but the rethrown ControlledActivityException
			// carries only the message, so the stack trace is in the log alone.
			logger.error("EPWFDAOException: ",e);
			throw new ControlledActivityException(e.getMessage());
		} catch (NumberFormatException e) {
			logger.error("NumberFormatException: ",e);
			throw new ControlledActivityException(e.getMessage());
		} catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException: ",e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			// Catches everything else, such as a NullPointerException when the payment or the
			// result document is null.
			logger.error("Other Exception ",e);
			throw new ControlledActivityException(e.getMessage());
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * This method is used to formulate output Autorize Payment response as per the SpeedPay response code for the insert operation
	 * @param resultHolder
	 * @throws ControlledActivityException
	 */
	private void formulateAuthorizePaymentOutputResponse(SpeedpayPaymentPostResult resultHolder) throws ControlledActivityException {
		// Stays null if the result matches none of the three cases below; it is only logged.
		String serviceStatus = null;
		AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
		AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData authPmtSubSvcData = 
										AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory.newInstance();
		try {
			// The success code is one value compared as text; the error codes are a list parsed
			// below.
			String successResponseCode = propertyManager.getStringProperty("SpeedpayInsertPaymentParams", "SuccessResponseCode");
			String errorResponseCode = propertyManager.getStringProperty("SpeedpayInsertPaymentParams", "ErrorResponseCodes");
			// Matches when the configured success code equals the response code's decimal text
			// ignoring case, e.g. property "0" and code 0.
			if(resultHolder != null && successResponseCode.equalsIgnoreCase(String.valueOf(resultHolder.getResponseCode()))){
				//Approved condition
				serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString();
				authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.name());
				logger.info("Response Code: " + resultHolder.getResponseCode());
			}
			else if(resultHolder != null && Arrays.asList(errorResponseCode.trim().split("[^0-9-]+")).contains(String.valueOf(resultHolder.getResponseCode()))){
				//Denied condition
				serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString();
				authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
				logger.info("Response Code: " + resultHolder.getResponseCode());
			}
			else if(resultHolder !=null && resultHolder.getErrorText() != null){
				//Other error condition
				String errorText = resultHolder.getErrorText();
				String rejectReason = resultHolder.getResponseCode() + " " +errorText;
				authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
				serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString();
				AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
				errorList.setErrorCode(""+resultHolder.getResponseCode());
				errorList.setErrorMessage(rejectReason);
				logger.info("Error response from SpeedPay ==> "+rejectReason);
			}

			// Reached in every case; with no match above, the data element carries no response and
			// no error list.
			authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
			logger.info(authPmtSubSvcDataDocument);
			logger.info("serviceStatus::::::::::::::"+serviceStatus);
			
			// Publishes the document as a workflow variable of type XmlObject for later
			// activities.
			super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
		} 
		catch(Exception e) {
			logger.error("Caught Exception in SpeedPay4RefundWSAdapterActivity", e);
			throw new ControlledActivityException(e.getMessage());	
		}
	}
}
