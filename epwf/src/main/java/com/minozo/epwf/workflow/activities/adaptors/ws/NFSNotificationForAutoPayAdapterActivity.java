/*
 * Builds and sends an email notification request for an autopay enrollment, removal or update, and
 * handles the service's reply. getRequestData calls buildRequestData, which loads the enrollment
 * request record for the workflow's master request id. It then fills a request wrapper with one
 * email contact and the substitution values made by buildNotificationSubstitution, and the
 * wrapper's bean is serialized to XML text. handleAdapterSuccess and handleAdapterFailure react to
 * the result, and a null reply or an adapter failure each raise an alarm through sendAlarm. The
 * DAO and the loaded record are kept in instance fields while the request is built.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.biopop.alertInputSchema.ContactMethodType;
import com.biopop.alertInputSchema.ContactMethodTypeType;
import com.biopop.alertInputSchema.ContactType;
import com.biopop.alertInputSchema.NotificationContactsType;
import com.biopop.alertInputSchema.NotificationSubstitutionType;
import com.biopop.alertInputSchema.SubstitutionType;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionRequestWrapper;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigInteger;
import java.util.HashMap;

import org.apache.xmlbeans.XmlOptions;

	public class NFSNotificationForAutoPayAdapterActivity extends EPWFBusAdapterActivityBase {
		private static final long serialVersionUID = 1L;
		private static StandardLogger logger = LoggerUtil.getStandardLogger();
		/**
		 * Substitution names and fixed values sent to the notification service; each name labels
		 * one slot of the array that buildNotificationSubstitution returns.
		 */
		private static String NOTIF_REASON = "NotifReason";
		private static String PAYMENT_METHOD = "paymentMethod";
		private static String PAYMENT_ACCNT_END = "paymentAccntEnd";
		private static String NOTIFICATION_STACK = "NotificationStack";
		private static String COMPANY = "company";
        private static String ALERT_KEY_WORD = "Ecom.Payment.AutoPay";
        private static String ACCT_NUM = "accntNum";
        private static String ACCT_END = "accntEnd";
        
        /**
         * Values for the NotifReason slot, chosen by matching the record's service action code
         * against the three autopay request types.
         */
        private static final String ENROLL_NOTIF_REASON = "Enroll";
        private static final String UNENROLL_NOTIF_REASON = "Remove";
        private static final String MODIFY_ENROLL_NOTIF_REASON = "Update";
		
	    /**
	     * Filled by buildRequestData on each call; the record is the source for every contact and
	     * substitution value.
	     */
	    EnrollmentRequest enrollmentReqRec = null;
		EnrollmentRequestDao enrollmentRequestDao = null;
		
		@Override
		/**
		 * returns the xml data to be passed into the NFSNotificationForAutoPayAdapterActivity
		 */
		protected Object getRequestData() throws ControlledActivityException {
			logger.info("(+)NFSNotificationForAutoPayAdapterActivity.getRequestData()");
			NFSNotificationTransactionRequestWrapper reqt = buildRequestData();
			// The wrapper's own options are adjusted here and then passed to xmlText, so the
			// returned string is written with them.
			XmlOptions options = reqt.getXmlOptions();
			HashMap namespaceMap = new HashMap();
			namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
			namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
			namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
			options.setLoadSubstituteNamespaces(namespaceMap);
			options.setUseDefaultNamespace();
			super.loggerInfoRequest(reqt.getXml());
			logger.info("(-)NFSNotificationForAutoPayAdapterActivity.getRequestData()");
			return (reqt.getXmlBean().xmlText(options));
		}

		@Override
		protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
			logger.info("(+) handleAdapterSuccess (+)");
			NFSNotificationTransactionResponseWrapper resp;
			try {
				// A non-null reply is parsed, and a status of "S" is only logged; any other status
				// passes without logging or error. A null reply raises an alarm but still returns
				// normally, so the activity is not failed.
				if(response != null) {
					resp = new NFSNotificationTransactionResponseWrapper((String)response);
					if("S".equalsIgnoreCase(resp.getTransactionStatus())) {
						logger.info("Success response from NFS AutoPay Service for EnrollementRequestId: "+getMasterRequestId());
					}
				} else {
				   //Response is empty, send an Error message to Alarm Service
				   logger.info("empty response recieved");	
				   sendAlarm();
				}				
				logger.info("(-) handleAdapterSuccess (-)");
			} catch (Exception e) {
				logger.info("NFSNotificationForAutoPayAdapterActivity Exception while processing response" + e);
				throw new ControlledActivityException(e.getMessage());
			}

		}
		
		@Override
		protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
			String message = "NFSNotificationForAutoPayAdapterActivity Failed.";
			logger.severeException(message, errorCause);
			sendAlarm();
			throw new ControlledActivityException(errorCode, message, errorCause);
		}
	
		public  String getAccount() {
			return "1234";
		}
		
		@Override
		protected void sendAlarm() {	
			// send some alarms to Alarm Service.
			AlarmLogger.sendMessage("5066");
		}
		
		public NFSNotificationTransactionRequestWrapper buildRequestData() throws ControlledActivityException{
			NFSNotificationTransactionRequestWrapper NFSRequestWrapper = new NFSNotificationTransactionRequestWrapper();
			// Parsed outside the try, so a non-numeric master request id throws
			// NumberFormatException unwrapped; the value is used only in the log and error texts.
			Long enrollmentReqId = new Long(getMasterRequestId());
			try {
				// The DAO is fetched from the service locator on every build; a lookup failure or
				// a missing record is wrapped below into a ControlledActivityException with code
				// -1.
				enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.EnrollmentRequestDao");
                
				enrollmentReqRec = enrollmentRequestDao.findEntityById(Long.valueOf(getMasterRequestId()));
				if(enrollmentReqRec == null){
					logger.info("Enrollment Request record does not exist with enrollment_request_id" + enrollmentReqId);
					throw new Exception("Enrollment Request record does not exist with enrollment_request_id" + enrollmentReqId);
				}
			// One contact with a single email method addressed to the record's email id, plus a
			// Language=English substitution and escalation priority one.
			NFSRequestWrapper.setAlertKeyword(ALERT_KEY_WORD);
			NotificationContactsType notificationContactsType = NotificationContactsType.Factory.newInstance();
			ContactType[] contact = new ContactType[1];
			contact[0 ] = ContactType.Factory.newInstance();
			ContactMethodType[] contactMethod =new ContactMethodType[1];
			contactMethod[0] = ContactMethodType.Factory.newInstance();
			contactMethod[0].setAddress(enrollmentReqRec.getEmailId());
			contactMethod[0].setType(com.biopop.alertInputSchema.ContactMethodTypeType.EMAIL);
			contact[0].setContactMethodArray(contactMethod);
			NotificationSubstitutionType contactSubstitution = NotificationSubstitutionType.Factory.newInstance();
			SubstitutionType[] substitution = new SubstitutionType[1];
			substitution[0] = SubstitutionType.Factory.newInstance();
			substitution[0].setName("Language");
			substitution[0].setValue("English");
			contactSubstitution.setSubstitutionArray(substitution);
			contact[0].setContactSubstitution(contactSubstitution);
			contact[0].setEscalationpriority(BigInteger.ONE);
			contact[0].setType("");
			contact[0].setAccount("");
			contact[0].setSubAccount("");
			notificationContactsType.setContactArray(contact);
			NFSRequestWrapper.setNotificationContact(notificationContactsType);
			NFSRequestWrapper.setTest(Boolean.FALSE);
			// Exceptions from buildNotificationSubstitution, including those from short account
			// ids, land in the catch below and are wrapped the same way.
			NFSRequestWrapper.setNotificationSubstitution(buildNotificationSubstitution(enrollmentReqRec));
			}catch (Exception e){
				logger.info("Exception caught in NFSNotificationForAutoPayAdapterActivity.buildRequestData()");
				throw new ControlledActivityException(-1, "Exception caught in NFSNotificationForAutoPayAdapterActivity.buildRequestData()",e);
			}
			return NFSRequestWrapper;
		}
		public SubstitutionType[] buildNotificationSubstitution(EnrollmentRequest enrollmentReqRec) throws Exception{
			// Always seven slots, each created up front; a slot whose condition below does not
			// hold stays in the array with no name or value set.
			SubstitutionType[] notificationSubstitution = new SubstitutionType[7];
			try{
				for (int i=0; i<7; i++){
					notificationSubstitution[i]= SubstitutionType.Factory.newInstance();
				}
					String bilLAppCd = enrollmentReqRec.getBillingAppCd();
					// For the four CRIS billing codes the account id must have at least ten
					// characters, or substring throws. Example: "ABCDEFGHIJKL" gives accntNum
					// "ABCDEFGHIJ" and accntEnd "GHIJ", characters six to nine.
					if ("CRIS".equalsIgnoreCase(bilLAppCd) ||
							"CRIS-C".equalsIgnoreCase(bilLAppCd) ||
							"CRIS-W".equalsIgnoreCase(bilLAppCd) ||
							"CRIS-E".equalsIgnoreCase(bilLAppCd)){
						notificationSubstitution[0].setName(COMPANY);
						notificationSubstitution[0].setValue("LQ");
						notificationSubstitution[1].setName(ACCT_NUM);
						notificationSubstitution[1].setValue(enrollmentReqRec.getBillingAppAccntId().substring(0, 10));
						notificationSubstitution[2].setName(ACCT_END);
						notificationSubstitution[2].setValue(enrollmentReqRec.getBillingAppAccntId().substring(6,10));
					} else { 
						notificationSubstitution[0].setName(COMPANY);
						notificationSubstitution[0].setValue("LCTL");
						notificationSubstitution[1].setName(ACCT_NUM);
						notificationSubstitution[1].setValue(enrollmentReqRec.getBillingAppAccntId());
						notificationSubstitution[2].setName(ACCT_END);
						notificationSubstitution[2].setValue(enrollmentReqRec.getBillingAppAccntId().substring(enrollmentReqRec.getBillingAppAccntId().length() - 4));
					}
					// The name is set whenever an action code exists, but the value stays unset
					// when the code matches none of the three request types.
					if (enrollmentReqRec.getServiceActionCd()!=null){
						notificationSubstitution[3].setName(NOTIF_REASON);
						if (EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString().equals(enrollmentReqRec.getServiceActionCd())){
							notificationSubstitution[3].setValue(ENROLL_NOTIF_REASON);
						}else if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString().equals(enrollmentReqRec.getServiceActionCd())){
							notificationSubstitution[3].setValue(UNENROLL_NOTIF_REASON);							
						}else if(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString().equals(enrollmentReqRec.getServiceActionCd())){
							notificationSubstitution[3].setValue(MODIFY_ENROLL_NOTIF_REASON);							
						}
					}
					// Card payments send the card type and ACH payments the bank account type; the
					// method code match ignores case, and an empty type leaves slot four unset.
					if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(enrollmentReqRec.getPaymentMethodCode()) && ! MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getCardType()))
					{
						notificationSubstitution[4].setName(PAYMENT_METHOD);
						notificationSubstitution[4].setValue(enrollmentReqRec.getCardType());	
					}
					else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(enrollmentReqRec.getPaymentMethodCode()) && !MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getBankAccountType()))
					{
						notificationSubstitution[4].setName(PAYMENT_METHOD);
						notificationSubstitution[4].setValue(enrollmentReqRec.getBankAccountType());
					}
					// only the last four digits of the masked account number are sent
					String maskedAccntNum = enrollmentReqRec.getMaskedAccountNumber();
					// The check is strictly greater than four, so a masked number of exactly four
					// characters sends nothing. Example: "XXXX5678" gives "5678".
					if (maskedAccntNum != null && maskedAccntNum.length() > 4){
					maskedAccntNum = maskedAccntNum.substring((maskedAccntNum.length() - 4));
					notificationSubstitution[5].setName(PAYMENT_ACCNT_END);
					notificationSubstitution[5].setValue(maskedAccntNum);
					}
					// Slot six is always filled with the same fixed value, whatever the record
					// holds.
					notificationSubstitution[6].setName(NOTIFICATION_STACK);
					notificationSubstitution[6].setValue("ECOM-TX-NO-REPLY");
			} catch(Exception e) {
				logger.info("Exception occured while building NotificationSubstitution");	
				// The original exception is rethrown unchanged after logging, so the caller sees
				// the same type it would without this catch.
				throw e;
			}
			return notificationSubstitution;
		}
	}
