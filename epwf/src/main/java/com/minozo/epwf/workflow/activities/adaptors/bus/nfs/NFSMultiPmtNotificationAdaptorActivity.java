/*
 * Sends one email alert summarizing every payment in a batch and records the outcome on the batch
 * record. getRequestData loads the batch by the workflow's master request id and fetches its
 * payments by the batch file name. It then builds the alert through buildRequestData,
 * buildNotificationSubstitution and buildAccountList, and returns it as XML text. The first
 * payment supplies the contact and most substitution values, while every payment adds a row to the
 * account list. The adapter outcome then sets the batch status, with an alarm on failure.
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
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionRequestWrapper;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionResponseWrapper;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * Extends the bus adapter base, which supplies the master request id, request logging and the
 * sendAlarm hook; this class fills in request building and the success and failure handlers.
 */
public class NFSMultiPmtNotificationAdaptorActivity extends
		EPWFBusAdapterActivityBase {

	private static Log logger = LogFactory
			.getLog(NFSMultiPmtNotificationAdaptorActivity.class);
	private static final long serialVersionUID = 1L;
	private static String ALERT_KEY_WORD = "Ecom.Payment.Confirmation.MultiAccount";
	/**
	 * Names of the substitution entries the notification service fills into the alert template;
	 * the value of each is set in buildNotificationSubstitution.
	 */
	private static String ACCOUNT_NUMBER = "acctNum";
	private static String CUSTOMER_TYPE = "CustomerType";
	private static String PAYMENT_METHOD = "paymentMethod";
	private static String ACCOUNT_LIST = "AccountList";
	private static String PAYMENT_DATE = "pmtDate";
	private static String INPUT_CHANNEL = "inputChannel";
	private static String SCHEDULE_PMT_DATE = "schedPmtDate";


	
    /*
     * (non-Javadoc)
     * 
     * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getAccount()
     */

    public String getAccount() {
        return "INVOC96"; 
    }

	/**
	 * Constructor
	 */
	public NFSMultiPmtNotificationAdaptorActivity() {
		super();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase
	 * #getRequestData()
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("(+)NFSMultiPmtNotificationAdaptorActivity.getRequestData()");
		// The master request id is the batch transaction id as a string; a null or non-numeric id
		// makes the Long constructor throw NumberFormatException, which neither catch block below
		// handles.
		Long batchTransactionId = new Long(getMasterRequestId());
		List<Payment> payments = null;
		try {
			BatchTransactionDao btd = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");
			if (batchTransactionId != null) {
				BatchTransaction batchTransactionRecord = btd
						.findById(batchTransactionId);
				String batchTransactionFileName = batchTransactionRecord
						.getBatchFileNm();
				logger.info("batchTransactionFileName"
						+ batchTransactionFileName);

				PaymentDao paymentDao = (PaymentDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.PaymentDao");
				// The batch file name is the lookup key, so every payment stored with that value
				// is included in the one alert.
				payments = paymentDao
						.getPaymentsByPmtVerRefVal(batchTransactionFileName);
				logger.info("no. of payments:paymentDao.getPaymentsByPmtVerRefVal"
						+ payments.size());
			}
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception", e);
			throw new ControlledActivityException(
					"NFSMultiPmtNotificationAdaptorActivity Exception while building request"
							+ e.getMessage());
		} catch (EPWFDAOException e) {
			// Both lookup failures are rethrown as ControlledActivityException with the cause's
			// message appended, so the workflow sees a controlled failure instead of a raw DAO
			// error.
			logger.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			throw new ControlledActivityException(
					"NFSMultiPmtNotificationAdaptorActivity Exception while building request"
							+ e.getMessage());
		}
		NFSNotificationTransactionRequestWrapper reqt = buildRequestData(payments);
		logger.info("(-)NFSMultiPmtNotificationAdaptorActivity.getRequestData()");

		// Two distinct schema URIs are mapped to no namespace, and setUseDefaultNamespace makes
		// the serialized text declare its namespace as a default rather than with a prefix.
		XmlOptions options = reqt.getXmlOptions();
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.biopop.com/AlertInputSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();

			super.loggerInfoRequest(reqt.getXml());
		
		// Returns the XML string, not the bean, as the payload the base class sends over the bus.
		return reqt.getXmlBean().xmlText(options);
	}

	/**
	 * Builds the notification request for the payments of a batch.
	 * 
	 * @param payments
	 * @return the request wrapper, or null if there are no payments
	 */
	private NFSNotificationTransactionRequestWrapper buildRequestData(
			List<Payment> payments) {
		logger.info("(+)buildRequestData()");
		// Precondition: the list must hold at least one payment, since payments.get(0) below
		// throws IndexOutOfBoundsException on an empty list.
		if (payments != null) {

			NFSNotificationTransactionRequestWrapper NFSRequestWrapper = new NFSNotificationTransactionRequestWrapper();

			NFSRequestWrapper.setAlertKeyword(ALERT_KEY_WORD);
			// NotificationContactsType and other objects in this class come
			// from
			// schema body
			NotificationContactsType notificationContactsType = NotificationContactsType.Factory
					.newInstance();
			// Exactly one contact is sent; it takes the first payment's first name and its
			// business name as the last name, so all payments in the batch are assumed to share
			// one payer.
			ContactType[] contact = new ContactType[1];
			contact[0] = ContactType.Factory.newInstance();

			ContactNameType contactName = ContactNameType.Factory.newInstance();
			contactName.setFirst(payments.get(0).getFirstNm());
			contactName.setMiddle("");
			contactName.setLast(payments.get(0).getBusinessNm());
			contactName.setPrefix("");
			contactName.setSuffix("");
			contact[0].setContactName(contactName);

			ContactMethodType[] contactMethod = new ContactMethodType[1];
			contactMethod[0] = ContactMethodType.Factory.newInstance();
			contactMethod[0].setAddress(payments.get(0).getEmailAdrs());
			contactMethod[0].setPriority(1);
			contactMethod[0].setSubAddress("");
			contactMethod[0].setType(ContactMethodTypeType.EMAIL);
			contact[0].setContactMethodArray(contactMethod);

			NotificationSubstitutionType contactSubstitution = NotificationSubstitutionType.Factory
					.newInstance();

			// This contact-level substitution fixes the alert language; the template values come
			// from buildNotificationSubstitution instead.
			SubstitutionType[] substitution = new SubstitutionType[1];
			substitution[0] = SubstitutionType.Factory.newInstance();
			substitution[0].setName("Language");
			substitution[0].setValue("English");

			contactSubstitution.setSubstitutionArray(substitution);

			contact[0].setContactSubstitution(contactSubstitution);
			logger.info("notificationSubstitution:contactSubstitution"
					+ contactSubstitution);
			contact[0].setEscalationpriority(BigInteger.ONE);
			contact[0].setType("");
			contact[0].setAccount("");
			contact[0].setSubAccount("");

			notificationContactsType.setContactArray(contact);
			logger.info("notificationSubstitution:contact" + contact);
			NFSRequestWrapper.setNotificationContact(notificationContactsType);
			logger.info("notificationSubstitution:notificationContactsType"
					+ notificationContactsType);
			// Marks the alert as a real send; the service reads this flag from the request.
			NFSRequestWrapper.setTest(Boolean.FALSE);
			NFSRequestWrapper
					.setNotificationSubstitution(buildNotificationSubstitution(payments));
			logger.info("(-)buildRequestData()");
			return NFSRequestWrapper;

		} else {
			logger.info("Payments records are null");
			return null;
		}
	}

	/**
	 * Builds the substitution values of the notification.
	 * 
	 * @param payments
	 * @return the substitutions, or null if there are no payments
	 */
	private SubstitutionType[] buildNotificationSubstitution(
			List<Payment> payments) {
		logger.info("(+)buildNotificationSubstitution()");
		if (payments != null) {
			int numOfSubElements = 0;
			// Scheduled payments need one extra slot for the scheduled date, so the array has 7
			// entries for the Scheduled code and 6 otherwise; a null schedule code throws
			// NullPointerException here.
			if (payments.get(0).getPaymentScheduleCd()
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				numOfSubElements = 7;
			} else {
				numOfSubElements = 6;
			}
			SubstitutionType[] notificationSubstitution = new SubstitutionType[numOfSubElements];
			// Every slot is created before values are set, because the indexed setters below would
			// fail on null elements.
			for (int i = 0; i < numOfSubElements; i++) {
				notificationSubstitution[i] = SubstitutionType.Factory
						.newInstance();
			}
			notificationSubstitution[0].setName(CUSTOMER_TYPE);
			notificationSubstitution[0].setValue(payments.get(0)
					.getCustomerTypeCd());

			notificationSubstitution[1].setName(PAYMENT_METHOD);
			notificationSubstitution[1].setValue(payments.get(0)
					.getPaymentMethodCd());

			String maskedAccountNumber = payments.get(0).getMaskedPaymentAcctNo();
			String accountNumber = null;
			if (maskedAccountNumber != null) {
				// Keeps only the last four characters, so a masked value ending in 1234 yields
				// "1234"; a value shorter than four characters throws
				// StringIndexOutOfBoundsException, and a null value leaves acctNum's value null.
				accountNumber = maskedAccountNumber.substring(
						maskedAccountNumber.length() - 4,
						maskedAccountNumber.length());
			}
			logger.info("masked account number" + maskedAccountNumber);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

			notificationSubstitution[2].setName(PAYMENT_DATE);
			AuditingFields auditFields = payments.get(0).getAuditFields();
			// With no audit creation date the pmtDate entry keeps its name but gets no value.
			if (auditFields != null && auditFields.getCreationDate() != null) {
				notificationSubstitution[2].setValue(dateFormat
						.format(auditFields.getCreationDate()));
				logger.info("PmtDate"
						+ dateFormat.format(auditFields.getCreationDate()));
			}

			notificationSubstitution[3].setName(ACCOUNT_NUMBER);
			notificationSubstitution[3].setValue(accountNumber);

			notificationSubstitution[4].setName(INPUT_CHANNEL);
			notificationSubstitution[4].setValue(payments.get(0)
					.getInputChannelCd());

			notificationSubstitution[5].setName(ACCOUNT_LIST);
			notificationSubstitution[5].setValue(buildAccountList(payments));
			
			// Same test as the array sizing above, so index 6 exists exactly when this branch
			// runs.
			if(payments.get(0).getPaymentScheduleCd()
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())){
				notificationSubstitution[6].setName(SCHEDULE_PMT_DATE);
				notificationSubstitution[6].setValue(dateFormat.format(payments.get(0).getPaymentProcDt()));
			}
			
			logger.info("notificationSubstitution"
					+ notificationSubstitution);
			logger.info("(-)buildNotificationSubstitution()");
			if (notificationSubstitution != null) {
				return notificationSubstitution;
			} else {
				return null;
			}
		}

		else {
			return null;

		}
	}

	/**
	 * Builds the pipe-separated list of account, amount, payment id and
	 * status for every payment.
	 * 
	 * @param payments
	 * @return the account list
	 */
	private String buildAccountList(List<Payment> payments) {
		// Produces one flat pipe-separated string with four fields per payment (account, amount,
		// payment id, status), and the rows are joined by the same pipe; for example two payments
		// give "123-456-7890|$10.00|101|S|ABC|$5.50|102|Failed".
		logger.info("(+)buildAccountList");
		String accountList = null;
		StringBuffer billingAppAcctId = null;
		String billingAcctNum = null;
		String destAppCd = null;
		for (int i = 0; i < payments.size(); i++) {
			billingAcctNum = payments.get(i).getBillingApplicationAccntId();
			destAppCd = payments.get(i).getDestApplicationCd();

			if (!MiscUtils.isStringNullOrEmpty(billingAcctNum)) {
				// XCASH accounts keep the first 10 trimmed characters with dashes inserted;
				// "1234567890" becomes "123-4567890" after insert(3), then "123-456-7890" after
				// insert(7), because the first dash shifts later positions by one; fewer than 10
				// characters throws StringIndexOutOfBoundsException.
				if ("XCASH".equalsIgnoreCase(destAppCd)) {
					billingAcctNum = billingAcctNum.trim().substring(0, 10);
					billingAppAcctId = new StringBuffer(billingAcctNum);
					billingAppAcctId.insert(3, "-");
					billingAppAcctId.insert(7, "-");
				} else {
					billingAppAcctId = new StringBuffer(billingAcctNum.trim());
				}

				// The first row starts the string and later rows are prefixed with a pipe, so
				// there is no leading separator.
				accountList = (i == 0 ? billingAppAcctId.toString()
						: (accountList + "|" + billingAppAcctId.toString()));

			} else {
				// A null or empty account still keeps the field count: the first row starts empty
				// and later rows add just the separator, leaving an empty account field.
				accountList = (i == 0 ? "" : accountList + "|");
			}
			accountList += ("|")
					+ getFormattedAmt(payments.get(i).getPaymentAmt());
			accountList += ("|") + payments.get(i).getPaymentId();
			String status = null;
			try {
				// The DAO is looked up once per payment; lookup or query errors are only logged,
				// so a failure for one payment does not stop the rest of the list.
				PaymentServiceMessageTableDao psm = (PaymentServiceMessageTableDao) ServiceLocator
						.getInstance()
						.getEJB(
								"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
				status = psm.getPaymentByPaymentIdAndServiceType(payments.get(i).getPaymentId());
				
			} catch (ServiceLocatorException e) {
				logger.error("Service Locator Exception", e);
			} catch (EPWFDAOException e) {
				logger.error(
						"Error occured while persisting/Updating/Retrieving records to/from database",
						e);
			}
			// A missing status, including one caused by a swallowed exception above, is reported
			// as "Failed" for that payment.
			if (status != null) {
				accountList += ("|") + status;
			} else {
				accountList += ("|") + "Failed";
			}
		}
		logger.info("accountList" + accountList);
		logger.info("(-)buildAccountList");
		return accountList;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase
	 * #handleAdapterSuccess(java.lang.Object)
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("(+)handleAdapterSuccess");
		NFSNotificationTransactionResponseWrapper resp = null;

		try {
			String batchTransactionId = getMasterRequestId();
			// The batch record is only touched when there is a master request id and a non-null
			// response; a null response leaves the batch status unchanged and sends no alarm.
			if (batchTransactionId != null) {
				BatchTransactionDao btd = (BatchTransactionDao) ServiceLocator
						.getInstance()
						.getEJB(
								"com.minozo.epwf.services.dao.BatchTransactionDao");
				logger.info(batchTransactionId.toString());

				if (response != null) {
					resp = new NFSNotificationTransactionResponseWrapper(
							(String) response);
					super.loggerInfoRequest(resp.getXml());
					// Only a transaction status of "S", in any case, marks the batch Processed;
					// any other status, null included, marks it Failed and raises the alarm.
					if ("S".equalsIgnoreCase(resp.getTransactionStatus())) {
						// Both branches record the fixed string "EPWF_APP" and the current time
						// alongside the new status.
						btd.updateBatchTransactionStatus(Long
								.parseLong(batchTransactionId),
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
										.toString(),
								"EPWF_APP",
								new Timestamp(Calendar.getInstance()
										.getTimeInMillis()), null);
						
					} else {
						btd.updateBatchTransactionStatus(Long
								.parseLong(batchTransactionId),
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed
										.toString(),
								"EPWF_APP",
								new Timestamp(Calendar.getInstance()
										.getTimeInMillis()), null);
						logger.info("empty response recieved");
						sendAlarm();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a non-numeric id in Long.parseLong or a parsing error in
			// the response wrapper, is wrapped so the activity fails in a controlled way with the
			// original message appended.
			final String msg = "NFSMultiPmtNotificationAdaptorActivity Exception while processing response"
					+ e.getMessage();
			logger.error(msg, e);
			throw new ControlledActivityException(msg);
		}
		logger.info("(-)handleAdapterSuccess");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase
	 * #handleAdapterFailure(int, java.lang.Throwable)
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("(+)handleAdapterFailure");
		final String message = "NFSMultiPmtNotificationAdaptorActivity Failed.";
		try {
			String batchTransactionId = getMasterRequestId();
			if (batchTransactionId != null) {
				BatchTransactionDao btd = (BatchTransactionDao) ServiceLocator
						.getInstance()
						.getEJB(
								"com.minozo.epwf.services.dao.BatchTransactionDao");
				// The batch is marked Failed before the alarm; if this update itself throws, the
				// catch rethrows at once and the fatal log and alarm below are skipped.
				btd.updateBatchTransactionStatus(Long
						.parseLong(batchTransactionId),
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed
								.toString(),
						"EPWF_APP", new Timestamp(Calendar
								.getInstance().getTimeInMillis()), null);

			}
		} catch (Exception e) {
			final String msg = "NFSMultiPmtNotificationAdaptorActivity Exception while processing response"
					+ e.getMessage();
			logger.error(msg, e);
			throw new ControlledActivityException(msg);
		}
		logger.fatal(message, errorCause);
		sendAlarm();
		logger.info("(-)handleAdapterFailure");
		// Every path through this method ends in an exception, carrying the adapter's error code
		// and cause, so the workflow always treats an adapter failure as a failed activity.
		throw new ControlledActivityException(errorCode, message, errorCause);

	}

	/**
	 * Sends alarm.
	 */
	@Override
	protected void sendAlarm() {
		// Called from both the non-success response path and the adapter failure path with the
		// same fixed alarm code.
		AlarmLogger.sendMessage("5066");

	}
	
	/**
	 * Formats with US currency rules, so 1234.5 becomes "$1,234.50"; a null amount throws
	 * NullPointerException when it is unboxed to double.
	 */
	protected String getFormattedAmt(Double amount){
		java.text.NumberFormat n = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US);
		double doublePayment = amount;
		return n.format(doublePayment);
	}


}
