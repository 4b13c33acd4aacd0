/*
 * Builds an email alert request for one payment, sends it over the bus through the inherited
 * adapter, and records the outcome. The payment id comes from the master request id, which both
 * the request-building path and the response path read. getRequestData calls buildRequestData,
 * which loads the Payment, adds one email contact (a second for some ACH cases decided by
 * IsUSMailRequired) and a set of name/value substitutions chosen by the NotificationType
 * parameter, then serializes the XML bean to a string. invoke turns any transport exception into a
 * null result. handleAdapterSuccess sets SUCCESS and marks email service messages as sent only
 * when the response status is "S", and otherwise sets FAILURE; sendAlarm is raised for a null
 * response and from handleAdapterFailure.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.nfs;

import com.biopop.alertInputSchema.ContactMethodType;
import com.biopop.alertInputSchema.ContactMethodTypeType;
import com.biopop.alertInputSchema.ContactNameType;
import com.biopop.alertInputSchema.ContactType;
import com.biopop.alertInputSchema.NotificationContactsType;
import com.biopop.alertInputSchema.NotificationSubstitutionType;
import com.biopop.alertInputSchema.SubstitutionType;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentActivity;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.PaymentActivityDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionRequestWrapper;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.xmlbeans.XmlOptions;

/**
 * Gets its bus call, request and response logging, and return-code handling from
 * EPWFBusAdapterActivityBase; this class supplies the payload, the response handling and the alarm
 * code.
 */
public class NFSNotificationBusAdaptorActivity extends EPWFBusAdapterActivityBase

{
	
	private static final long serialVersionUID = 1L;
	/**
	 * One logger shared by all instances; every message here is logged at info level, including
	 * errors.
	 */
	private static StandardLogger	   logger	   =	LoggerUtil.getStandardLogger();
	/**
	 * These constants are the substitution names placed in each SubstitutionType; the values
	 * paired with them come from the Payment or from PaymentActivity.
	 */
	private static String EMAIL_TYPE = "emailType";
	private static String CUSTOMER_TYPE = "customerType";
	private static String TN = "tn";
	private static String CONF_NUM = "confNum";
	private static String PAYMENT_METHOD = "paymentMethod";
	private static String BANK_ACCT_TYPE = "bankAcctType";
	private static String ACCT_NUM = "acctNum";
	private static String PAYMENT_AMT = "pmtAmt";
	private static String OLD_PAYMENT_AMT = "oldAmt";
	private static String SCHEDULED_PMT_DATE = "schedPmtDate";
	private static String PAYMENT_HIST_CONVEFEE_AMT = "oldFeeAmt";
	private static String PAYMENT_HIST_TOT_AMT = "oldTotAmt";
	private static String TOT_AMT = "totAmt";
	private static String CONVEFEE_AMT = "feeAmt";
	private static String PAYMENT_HIST_PMT_DATE = "oldDate";
	private static String PAYMENT_HIST_ACCT_NUM = "oldAcctNum";
	private static String PAYMENT_HIST_BANK_ACCT_TYPE = "oldAcctType";
	/**
	 * Sent as the alert keyword on every request, whatever the notification type.
	 */
	private static String ALERT_KEY_WORD = "Ecom.Payment.Confirmation";
	
	/**
	 * The inputChannel entry is the last element of every substitution array built below.
	 */
	private static String INPUT_CHANNEL   =	"inputChannel";

	/**
	 * Returns the request as an XML string; a null wrapper means no payment row was found, and it
	 * is reported as a ControlledActivityException with code -1.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("(+)NFSNotificationBusAdaptorActivity.getRequestData()");
		NFSNotificationTransactionRequestWrapper reqt = buildRequestData();
		if (reqt == null) {
			throw new ControlledActivityException(-1, "Payment record does not exist for NFSNotificationBusAdaptorActivity.getRequestData()", (Exception) null);
		}
		
	     //Namespaces are removed through the xmlOptions substitution
		logger.info("(-)NFSNotificationBusAdaptorActivity.getRequestData()");
	    // The options object comes from the wrapper itself, so the settings below apply to the
	    // serialization on the last line. The map sends each URI to the empty namespace; the
	    // AlertInputSchema URI is put twice with the same value, so the map ends up with two
	    // entries.
	    XmlOptions options = reqt.getXmlOptions();
	    HashMap namespaceMap = new HashMap();
	    namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
	    namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
	    namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
	    options.setLoadSubstituteNamespaces(namespaceMap);
	    // setUseDefaultNamespace makes XmlBeans write the document's namespace as the default
	    // namespace rather than under a prefix when saving.
	    options.setUseDefaultNamespace();
	    // Logs the wrapper's own XML, which is not the string returned below, since the options
	    // above are not applied to it.
	    super.loggerInfoRequest(reqt.getXml());
	    // xmlText with the options produces the string that invoke receives as requestData.
	    return reqt.getXmlBean().xmlText(options);
	}

	/**
	 * Expects the response as a String; any other type fails the cast, and the catch block below
	 * turns that into FAILURE.
	 */
	protected void handleAdapterSuccess(Object response)throws ControlledActivityException, AdapterException {

		try {
			
			if(response !=null){				
				NFSNotificationTransactionResponseWrapper resp = new NFSNotificationTransactionResponseWrapper((String) response);
				super.loggerInfoRequest(resp.getXml());
				// Only a status of "S", compared ignoring case, counts as success; any other
				// value, including null, sets FAILURE without an alarm.
				if ("S".equalsIgnoreCase(resp.getTransactionStatus())) {
					String masterReqId = getMasterRequestId();
					// The master request id must hold the payment id as a decimal string; a
					// non-numeric id throws NumberFormatException, which the catch below turns
					// into FAILURE.
					Long paymentId = Long.valueOf(masterReqId);
					logger.info("PaymentId="+paymentId);
					//Update the Notification Service status
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
							.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
					// The empty list is immediately replaced by the DAO result, which may be null.
					List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
					paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId,
							EPWFReferenceDataConstants.SERVICE_TYPE_CD.Notification.name());
					// A null list skips the status updates but still leads to SUCCESS. Within the
					// Notification service type, only rows whose action code equals EMail,
					// ignoring case, are moved to Notification_Sent; rows with other action codes
					// keep their status. A row with a null action code throws, so any rows before
					// it stay updated and the catch sets FAILURE.
					if (paymentSvcMsgList != null) {
						for (int i = 0; i < paymentSvcMsgList.size(); i++) {
							if (paymentSvcMsgList.get(i).getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.EMail.toString())) {
								paymentServiceMessageTableDao.updateServiceStatus(paymentSvcMsgList.get(i).getPaymentServiceMessageId(),
										EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Sent.name());
							}
						}
						
					}
					logger.info("handleAdapterSuccess : Transaction Status Success");
					setReturnCode("SUCCESS");
				} else {
					logger.info("handleAdapterSuccess : Transaction Status Failure");
					setReturnCode("FAILURE");
					}
				
			}else{
				// A null response is the one case in this method that also raises the alarm;
				// invoke returns null on any exception, so transport errors arrive here.
				logger.info("empty response recieved");
				setReturnCode("FAILURE");
				sendAlarm();
			}
			
		} catch (Exception e) {
			String msg = "NFSNotificationBusAdaptorActivity Exception while processing response"
					+ e.getMessage();
			logger.info(msg);
			setReturnCode("FAILURE");
		}

	}
	
	 //Logs the failure, raises an alarm and sets the FAILURE return code.
	   protected void  handleAdapterFailure(int errorCode, Throwable errorCause) throws com.minozo.mdw.workflow.activity.ControlledActivityException{

			// The error code and cause passed in do not appear in the log; only the fixed message
			// is written.
			String message = "NFSNotificationBusAdaptorActivity Failed.";
	        logger.info("handleAdapterFailure : Error!" + message);
	        sendAlarm();
	        logger.info("handleAdapterFailure : Setting response code to FAILURE");
	        setReturnCode("FAILURE");
	    
	   }

	   /**
	     * Builds the NFS notification request from the payment record in the DB
	     */
	   
	public NFSNotificationTransactionRequestWrapper buildRequestData() throws ControlledActivityException{
		
		// The wrapper is filled only when a payment row exists; otherwise null is returned and
		// getRequestData turns that into an exception.
		NFSNotificationTransactionRequestWrapper NFSRequestWrapper = new NFSNotificationTransactionRequestWrapper();
		Long paymentId = null;
		Payment payment =  null;
		// Parsing happens outside the try, so a non-numeric master request id throws
		// NumberFormatException straight to the caller instead of a ControlledActivityException.
		paymentId = new Long(getMasterRequestId());
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment =  paymentDao.findEntityById(paymentId);
		} catch(Exception e) {
			logger.info("Exception caught in NFSNotificationBusAdaptorActivity.buildRequestData()");
			// DAO lookup failures are wrapped with code -1 so the workflow sees a
			// ControlledActivityException.
			throw new ControlledActivityException(-1, "Exception caught in NFSNotificationBusAdaptorActivity.buildRequestData()", e);
		}
		
		if(payment != null ) {
			
			//Alert Key word
			NFSRequestWrapper.setAlertKeyword(ALERT_KEY_WORD);
			
			// The first contact is always the payer: first and last name from the payment, with
			// empty middle name, prefix and suffix, and the payment email address as its only
			// contact method.
			NotificationContactsType notificationContactsType = NotificationContactsType.Factory.newInstance();
			ContactType [] contact = new ContactType[1];
			contact[0] = ContactType.Factory.newInstance();
			ContactNameType contactName = ContactNameType.Factory.newInstance();
			contactName.setFirst(payment.getFirstNm());
			contactName.setMiddle("");
			contactName.setLast(payment.getLastNm());
			contactName.setPrefix("");
			contactName.setSuffix("");
			contact[0].setContactName(contactName);
			
			ContactMethodType [] contactMethod =  new ContactMethodType[1];
			contactMethod[0] = ContactMethodType.Factory.newInstance();
			contactMethod[0].setAddress(payment.getEmailAdrs());
			// Priority 1 on the only method, and escalation priority 1 below, are fixed values for
			// every request.
			contactMethod[0].setPriority(1);
			contactMethod[0].setSubAddress("");
			contactMethod[0].setType(ContactMethodTypeType.EMAIL);
			contact[0].setContactMethodArray(contactMethod);
			
			// A single Language=English substitution is attached to the payer contact, and the
			// same object is passed to the second contact below.
			NotificationSubstitutionType contactSubstitution = NotificationSubstitutionType.Factory.newInstance();
			SubstitutionType [] substitution = new SubstitutionType[1];
			substitution[0] = SubstitutionType.Factory.newInstance();
			substitution[0].setName("Language");
			substitution[0].setValue("English");
			contactSubstitution.setSubstitutionArray(substitution);
			contact[0].setContactSubstitution(contactSubstitution);
			
			contact[0].setEscalationpriority(BigInteger.ONE);
			contact[0].setType("");
			contact[0].setAccount("");
			contact[0].setSubAccount("");
			
			// This one-contact array stands unless the condition below replaces it with a
			// two-contact array.
			notificationContactsType.setContactArray(contact);
		
			// The NotificationType parameter must be non-null here, because equalsIgnoreCase is
			// called on it directly.
			String notificationType = (String)super.getParameterValue("NotificationType");
			// A second contact is added only when the type is PMT or SP_COMPLETED, the payment
			// method equals ACH (a null method is treated as empty and fails), and
			// IsUSMailRequired returns true. For example, an ACH payment with type SCHED_PMT
			// always gets the single payer contact.
			if((notificationType.equalsIgnoreCase("PMT")||notificationType.equalsIgnoreCase("SP_COMPLETED")) && MiscUtils.getNotNullString(payment.getPaymentMethodCd()).equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())
					&& IsUSMailRequired(payment)) {
				ContactType [] contact1 = new ContactType[2];
				// The payer contact object is reused as element 0, so both arrays start with the
				// same contact.
				contact1[0] = contact[0];
				//Second contact: KANA recipient taken from the application properties
				contact1[1] = ContactType.Factory.newInstance();
				ContactNameType contactName1 = ContactNameType.Factory.newInstance();
				contactName1.setFirst(payment.getFirstNm());
				contactName1.setMiddle("");
				contactName1.setLast(payment.getLastNm());
				contactName1.setPrefix("");
				contactName1.setSuffix("");
				contact1[1].setContactName(contactName1);
				// The address of the second contact is read from the application property
				// ToRecipient in the KANAEmail group; its name is still the payer's.
				String kanaEmailId = MiscUtils.getApplicationProperty("KANAEmail", "ToRecipient");
				ContactMethodType [] contactMethod1 =  new ContactMethodType[1];
				contactMethod1[0] = ContactMethodType.Factory.newInstance();
				contactMethod1[0].setAddress(kanaEmailId);
				contactMethod1[0].setPriority(1);
				contactMethod1[0].setSubAddress("");
				contactMethod1[0].setType(ContactMethodTypeType.EMAIL);
				contact1[1].setContactMethodArray(contactMethod1);
				contact1[1].setContactSubstitution(contactSubstitution);
				contact1[1].setEscalationpriority(BigInteger.ONE);
				contact1[1].setType("");
				contact1[1].setAccount("");
				contact1[1].setSubAccount("");
				// Replaces the one-contact array set earlier, so the request carries both
				// contacts.
				notificationContactsType.setContactArray(contact1);
				
			}
			
			NFSRequestWrapper.setNotificationContact(notificationContactsType);
			// Every request is sent with the test flag set to false.
			NFSRequestWrapper.setTest(Boolean.FALSE);
			// The substitutions use the same NotificationType parameter; a type that none of the
			// branches match leaves them null.
			NFSRequestWrapper.setNotificationSubstitution(buildNotificationSubstitution(payment));
			return NFSRequestWrapper;			
		}else {
			
			// Only logged here; the null returned below is what signals the missing row.
			logger.info("Payment record doesnot exist with payment_id" + paymentId);
		}
		return null;
		
	}
	
	/**
	 * Builds the name/value pairs that fill the email template. The NotificationType parameter
	 * chooses a fixed-length array: PMT 11, SCHED_PMT and SP_COMPLETED 12, SP_UPDATE 18, SP_CAN 6,
	 * SP_FAIL_CAPTURE and SP_FAIL_STTLMNT 7, and null for any other value. Each element is created
	 * first and then filled in a fixed order. Amounts go through getFormattedAmt, so a null
	 * payment or fee amount throws in the branches that use them.
	 */
	public SubstitutionType[] buildNotificationSubstitution(Payment payment) {
		
		String emailType = (String)super.getParameterValue("NotificationType");
		// Dates are written as two-digit month, two-digit day and four-digit year separated by
		// slashes, so day 4 of month 7 prints as 07/04 followed by the year.
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy"); 
		SubstitutionType[] notificationSubstitution = null;
		
		// The billing account id must be non-null; it is trimmed before it is used as the tn
		// value.
		String billingAppAcctId = new String(payment.getBillingApplicationAccntId().trim());
		
		//XCASH transactions use characters 6 to 10 of the billing account id
		String destAppCd = payment.getDestApplicationCd();
		// With XCASH, substring(6,10) keeps the four characters at indexes 6 through 9, so
		// "ABCDEF1234XY" becomes "1234"; a trimmed id shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		if("XCASH".equalsIgnoreCase(destAppCd))
			billingAppAcctId = billingAppAcctId.substring(6,10);
		String maskAcctNum = payment.getMaskedPaymentAcctNo();
		String formattedMaskedAcctNum = "";
		// Keeps the last four characters, so "XXXXXX6789" becomes "6789". A null masked number
		// leaves an empty string, and one shorter than four characters throws.
		if(maskAcctNum != null)
			formattedMaskedAcctNum = maskAcctNum.substring(maskAcctNum.length()-4, maskAcctNum.length());
		
		// PMT has no scheduled date entry; its eleven entries end with the confirmation number and
		// input channel.
		if (emailType.equalsIgnoreCase("PMT")) {
			notificationSubstitution = new SubstitutionType[11];
			
			for(int i=0; i<11; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("PMT");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CUSTOMER_TYPE);
			notificationSubstitution[2].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[3].setName(PAYMENT_METHOD);
			notificationSubstitution[3].setValue(payment.getPaymentMethodCd());
			notificationSubstitution[4].setName(BANK_ACCT_TYPE);
			notificationSubstitution[4].setValue(payment.getBankAcctTypeCd());
			notificationSubstitution[5].setName(ACCT_NUM);
			notificationSubstitution[5].setValue(formattedMaskedAcctNum);
			notificationSubstitution[6].setName(PAYMENT_AMT);
			notificationSubstitution[6].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[7].setName(CONVEFEE_AMT);
			notificationSubstitution[7].setValue(getFormattedAmt(payment.getConvenienceFeeAmt()));
			notificationSubstitution[8].setName(TOT_AMT);
			// The total adds the two doubles, then rounds half-up to two places; for example 25.00
			// plus 1.50 gives 26.50, which formats as $26.50. The same calculation is repeated in
			// each branch that has a total.
			BigDecimal sumOfPayment_ConvFeeAmounts = new BigDecimal(payment.getPaymentAmt().doubleValue()	+
					 payment.getConvenienceFeeAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
			notificationSubstitution[8].setValue(getFormattedAmt(sumOfPayment_ConvFeeAmounts.doubleValue()));
			notificationSubstitution[9].setName(CONF_NUM);
			// The confirmation number is the payment id itself, so it matches the master request
			// id used to load the payment.
			notificationSubstitution[9].setValue(payment.getPaymentId().toString());
			notificationSubstitution[10].setName(INPUT_CHANNEL);
			notificationSubstitution[10].setValue(payment.getInputChannelCd());
		} else if (emailType.equalsIgnoreCase("SCHED_PMT")) {
			
			// SCHED_PMT uses the PMT layout plus schedPmtDate, taken from the payment process
			// date, just before inputChannel.
			notificationSubstitution = new SubstitutionType[12];
			for(int i=0; i<12; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SCHED_PMT");			
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CUSTOMER_TYPE);
			notificationSubstitution[2].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[3].setName(PAYMENT_METHOD);
			notificationSubstitution[3].setValue(payment.getPaymentMethodCd());
			notificationSubstitution[4].setName(BANK_ACCT_TYPE);
			notificationSubstitution[4].setValue(payment.getBankAcctTypeCd());
			notificationSubstitution[5].setName(ACCT_NUM);
			notificationSubstitution[5].setValue(formattedMaskedAcctNum);
			notificationSubstitution[6].setName(PAYMENT_AMT);
			notificationSubstitution[6].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[7].setName(CONVEFEE_AMT);
			notificationSubstitution[7].setValue(getFormattedAmt(payment.getConvenienceFeeAmt()));
			notificationSubstitution[8].setName(TOT_AMT);
			BigDecimal sumOfPayment_ConvFeeAmounts = new BigDecimal(payment.getPaymentAmt().doubleValue()	+ 
					payment.getConvenienceFeeAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
			notificationSubstitution[8].setValue(getFormattedAmt(sumOfPayment_ConvFeeAmounts.doubleValue()));
			notificationSubstitution[9].setName(CONF_NUM);
			notificationSubstitution[9].setValue(payment.getPaymentId().toString());
			notificationSubstitution[10].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[10].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[11].setName(INPUT_CHANNEL);
			notificationSubstitution[11].setValue(payment.getInputChannelCd());
			
			
		} else if (emailType.equalsIgnoreCase("SP_COMPLETED")) {

			// SP_COMPLETED has the same twelve entries in the same order as SCHED_PMT; only the
			// emailType value differs.
			notificationSubstitution = new SubstitutionType[12];
			for(int i=0; i<12; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SP_COMPLETED");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CUSTOMER_TYPE);
			notificationSubstitution[2].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[3].setName(PAYMENT_METHOD);
			notificationSubstitution[3].setValue(payment.getPaymentMethodCd());
			notificationSubstitution[4].setName(BANK_ACCT_TYPE);
			notificationSubstitution[4].setValue(payment.getBankAcctTypeCd());
			notificationSubstitution[5].setName(ACCT_NUM);
			notificationSubstitution[5].setValue(formattedMaskedAcctNum);
			notificationSubstitution[6].setName(PAYMENT_AMT);
			notificationSubstitution[6].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[7].setName(CONVEFEE_AMT);
			notificationSubstitution[7].setValue(getFormattedAmt(payment.getConvenienceFeeAmt()));
			notificationSubstitution[8].setName(TOT_AMT);
			BigDecimal sumOfPayment_ConvFeeAmounts = new BigDecimal(payment.getPaymentAmt().doubleValue()	+ 
					 payment.getConvenienceFeeAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
			notificationSubstitution[8].setValue(getFormattedAmt(sumOfPayment_ConvFeeAmounts.doubleValue()));
			notificationSubstitution[9].setName(CONF_NUM);
			notificationSubstitution[9].setValue(payment.getPaymentId().toString());
			notificationSubstitution[10].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[10].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[11].setName(INPUT_CHANNEL);
			notificationSubstitution[11].setValue(payment.getInputChannelCd());

		} else if (emailType.equalsIgnoreCase("SP_UPDATE")) {

			// The old values default to empty strings, so they stay empty if there is no activity
			// record or the lookup fails.
			String oldAcctType = "";
			String oldAcctNum = "";
			String oldFeeAmt = "";
			String oldAmt = "";
			String oldTotalAmt = "";
			String oldDate = "";
			String formattedOldAcctNum = "";
			try {
				PaymentActivityDao paymentActivityDao = (PaymentActivityDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentActivityDao");
				// The latest PaymentActivity record for this payment supplies the earlier amounts
				// and process date.
				PaymentActivity paymentActivity = paymentActivityDao
						.getLatestPaymentActivityRecord(payment.getPaymentId());
				if (paymentActivity != null) {
					// The old account type and account number are read from the payment, not the
					// activity, so they carry the same values as the current bankAcctType and
					// acctNum entries.
					oldAcctType = payment.getBankAcctTypeCd();
					oldAcctNum = payment.getMaskedPaymentAcctNo();
					if (oldAcctNum != null)
						formattedOldAcctNum = oldAcctNum.substring(oldAcctNum.length() - 4, oldAcctNum.length());

					oldAmt = getFormattedAmt(paymentActivity.getPaymentAmt());
					oldFeeAmt = getFormattedAmt(paymentActivity.getConvenienceFeeAmt());
					// Rounded the same way as the current total: the two activity doubles are
					// added, then rounded half-up to two places.
					oldTotalAmt = getFormattedAmt(new BigDecimal(paymentActivity.getPaymentAmt().doubleValue()
							+ paymentActivity.getConvenienceFeeAmt().doubleValue()).setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue());
					oldDate = formatter.format(paymentActivity.getPaymentProcessDt());
				}
			} catch (Exception e) {
				logger.info("Exception occured in buildNotificationSubstitution() " + e.getMessage());

			}

			// SP_UPDATE puts the confirmation number third and places each current value directly
			// before its old counterpart.
			notificationSubstitution = new SubstitutionType[18];
			for (int i = 0; i < 18; i++) {
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}

			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SP_UPDATE");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CONF_NUM);
			notificationSubstitution[2].setValue(payment.getPaymentId().toString());
			notificationSubstitution[3].setName(CUSTOMER_TYPE);
			notificationSubstitution[3].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[4].setName(PAYMENT_METHOD);
			notificationSubstitution[4].setValue(payment.getPaymentMethodCd());
			notificationSubstitution[5].setName(BANK_ACCT_TYPE);
			notificationSubstitution[5].setValue(payment.getBankAcctTypeCd());
			notificationSubstitution[6].setName(PAYMENT_HIST_BANK_ACCT_TYPE);
			notificationSubstitution[6].setValue(oldAcctType);
			notificationSubstitution[7].setName(ACCT_NUM);
			notificationSubstitution[7].setValue(formattedMaskedAcctNum);
			notificationSubstitution[8].setName(PAYMENT_HIST_ACCT_NUM);
			notificationSubstitution[8].setValue(formattedOldAcctNum);
			notificationSubstitution[9].setName(PAYMENT_AMT);
			notificationSubstitution[9].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[10].setName(OLD_PAYMENT_AMT);
			notificationSubstitution[10].setValue(oldAmt);
			notificationSubstitution[11].setName(CONVEFEE_AMT);
			notificationSubstitution[11].setValue(getFormattedAmt(payment.getConvenienceFeeAmt()));
			notificationSubstitution[12].setName(PAYMENT_HIST_CONVEFEE_AMT);
			notificationSubstitution[12].setValue(oldFeeAmt);
			notificationSubstitution[13].setName(TOT_AMT);
			BigDecimal sumOfPayment_ConvFeeAmounts = new BigDecimal(payment.getPaymentAmt().doubleValue()
					+ payment.getConvenienceFeeAmt().doubleValue()).setScale(2,	BigDecimal.ROUND_HALF_UP);
			notificationSubstitution[13].setValue(getFormattedAmt(sumOfPayment_ConvFeeAmounts.doubleValue()));
			notificationSubstitution[14].setName(PAYMENT_HIST_TOT_AMT);
			notificationSubstitution[14].setValue(oldTotalAmt);
			notificationSubstitution[15].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[15].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[16].setName(PAYMENT_HIST_PMT_DATE);
			notificationSubstitution[16].setValue(oldDate);
			notificationSubstitution[17].setName(INPUT_CHANNEL);
			notificationSubstitution[17].setValue(payment.getInputChannelCd());
		

		} else if (emailType.equalsIgnoreCase("SP_CAN")) {

			// SP_CAN has no amounts or account details: only the type, tn, confirmation number,
			// customer type, scheduled date and input channel.
			notificationSubstitution = new SubstitutionType[6];
			for(int i=0; i<6; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SP_CAN");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CONF_NUM);
			notificationSubstitution[2].setValue(payment.getPaymentId().toString());
			notificationSubstitution[3].setName(CUSTOMER_TYPE);
			notificationSubstitution[3].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[4].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[4].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[5].setName(INPUT_CHANNEL);
			notificationSubstitution[5].setValue(payment.getInputChannelCd());

		} else if (emailType.equalsIgnoreCase("SP_FAIL_CAPTURE")) {
			// SP_FAIL_CAPTURE adds the payment amount to the SP_CAN fields, but no fee or total.
			notificationSubstitution = new SubstitutionType[7];
			for(int i=0; i<7; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SP_FAIL_CAPTURE");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CONF_NUM);
			notificationSubstitution[2].setValue(payment.getPaymentId().toString());
			notificationSubstitution[3].setName(CUSTOMER_TYPE);
			notificationSubstitution[3].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[4].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[4].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[5].setName(PAYMENT_AMT);
			notificationSubstitution[5].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[6].setName(INPUT_CHANNEL);
			notificationSubstitution[6].setValue(payment.getInputChannelCd());
		} else if (emailType.equalsIgnoreCase("SP_FAIL_STTLMNT")) {
			
			// SP_FAIL_STTLMNT uses the same seven-entry layout as SP_FAIL_CAPTURE with a different
			// emailType value.
			notificationSubstitution = new SubstitutionType[7];
			for(int i=0; i<7; i++){
				notificationSubstitution[i] = SubstitutionType.Factory.newInstance();
			}
			
			notificationSubstitution[0].setName(EMAIL_TYPE);
			notificationSubstitution[0].setValue("SP_FAIL_STTLMNT");
			notificationSubstitution[1].setName(TN);
			notificationSubstitution[1].setValue(billingAppAcctId.toString());
			notificationSubstitution[2].setName(CONF_NUM);
			notificationSubstitution[2].setValue(payment.getPaymentId().toString());
			notificationSubstitution[3].setName(CUSTOMER_TYPE);
			notificationSubstitution[3].setValue(payment.getCustomerTypeCd());
			notificationSubstitution[4].setName(SCHEDULED_PMT_DATE);
			notificationSubstitution[4].setValue(formatter.format(payment.getPaymentProcDt()));
			notificationSubstitution[5].setName(PAYMENT_AMT);
			notificationSubstitution[5].setValue(getFormattedAmt(payment.getPaymentAmt()));
			notificationSubstitution[6].setName(INPUT_CHANNEL);
			notificationSubstitution[6].setValue(payment.getInputChannelCd());
		}
		
		// Null when the type matches none of the branches above.
		return notificationSubstitution;
	}
		
	public String getAccount() {
			
		// A fixed account value, returned for every payment.
		return "INVOC96";	
	}
	
	@Override
	protected void sendAlarm() {
		// Sends fixed alarm code 5066 through AlarmLogger; it is called for a null response and
		// from handleAdapterFailure.
		AlarmLogger.sendMessage("5066");
	}
	
	/**
	 * Formats in US currency style, so 1234.5 becomes $1,234.50; unboxing a null amount throws
	 * NullPointerException.
	 */
	protected String getFormattedAmt(Double amount) {		

		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		double doublePayment = amount;
		return currencyFormat.format(doublePayment);
	}

	/**
	 * Returns true only when the cache holds a rule for the key built from input channel, source
	 * application and "USMAIL", and that rule's applied indicator is "Y" (ignoring case). A null
	 * key or a missing rule gives false. The rule is looked up twice: once for the null check and
	 * once to read it.
	 */
	public boolean IsUSMailRequired(Payment payment) {
		Boolean isUSMailupdateReq = false;
		String usMailKey = PaymentProcessRuleRefCache.getInstance().buildKey(
				payment.getInputChannelCd(), payment.getSourceApplicationCd(),
				"USMAIL");
		if (usMailKey != null
				&& PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(usMailKey) != null) {

			PaymentProcessRuleRef usMailRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(usMailKey);
			if ("Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd())) {

				isUSMailupdateReq = true;
			} else {
				isUSMailupdateReq = false;
			}
			
		}
		return isUSMailupdateReq;
	}

	/**
	 * Delegates the bus call but catches every exception, logs it and returns null instead of
	 * throwing; handleAdapterSuccess treats that null as an empty response, setting FAILURE and
	 * raising the alarm.
	 */
	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {

		try {
			
			return super.invoke(conn, requestData);
			
		} catch(Exception ce) {
			logger.info("Bus Response time out--> " + ce.getMessage());
			return null;
		}

	}

}
