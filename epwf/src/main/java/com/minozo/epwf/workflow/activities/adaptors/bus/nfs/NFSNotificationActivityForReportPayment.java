/*
 * Builds and sends an email payment-confirmation notification request to a bus adapter for a
 * reported payment, and reacts to the adapter's answer. The request is built from two workflow
 * documents read by parameter name: the customer billing info response supplies the contact name,
 * and the report payment request supplies the email address and the message values. getRequestData
 * drives buildRequestData, which calls buildNotificationSubstitution, and then serialises the
 * result as XML text. handleAdapterSuccess parses the reply and handleAdapterFailure raises an
 * alarm and rethrows, so the workflow sees a failed call.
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
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionRequestWrapper;
import com.minozo.epwf.wrappers.nfs.NFSNotificationTransactionResponseWrapper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoResponseWrapper;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

public class NFSNotificationActivityForReportPayment extends EPWFBusAdapterActivityBase {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(NFSNotificationActivityForReportPayment.class);
	/**
	 * Alert keyword set on every request this activity builds; the key strings below are names for
	 * name/value substitution entries in the notification.
	 */
	private static String ALERT_KEY_WORD = "Ecom.Payment.Confirmation";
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
	private static String INPUT_CHANNEL = "inputChannel";

	public NFSNotificationActivityForReportPayment(){
		super();
	}

	/**
	 * Returns the request data which would be passed to the adapter.
	 * @return          Object
	 * @throws          ControlledActivityException
	 */
	protected Object getRequestData() throws ControlledActivityException 	{
		// Request construction is delegated to buildRequestData; only the XML serialisation
		// options are adjusted here.
		logger.info(EPWFLogFormatter.formatStartMethod());
		NFSNotificationTransactionRequestWrapper reqt = buildRequestData();
		XmlOptions options=reqt.getXmlOptions();

		// Namespace URIs are mapped to empty strings in the options the wrapper supplies, and
		// setUseDefaultNamespace makes XmlBeans write the namespace as the default namespace
		// instead of a prefix.
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.biopop.com/AlertInputSchema","");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema","");
		namespaceMap.put("http://www.biopop.com/AlertInputSchema","");

		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		
		super.loggerInfoRequest(reqt.getXml());
		logger.info(EPWFLogFormatter.formatEndMethod());
		// The adapter receives a String, not the bean: xmlText serialises it with the options set
		// above.
		return reqt.getXmlBean().xmlText(options);
	}

	/**
	 * Handles the response returned by the adapter; sends an alarm when it is empty.
	 *
	 * @throws ControlledActivityException
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		try
		{
			// A null response counts as an empty reply: it is logged and raises the alarm but does
			// not throw.
			if (response != null)
			{
				// The response must be a String of XML; any other type fails the cast, and the
				// catch below turns that into a ControlledActivityException.
				NFSNotificationTransactionResponseWrapper resp = new NFSNotificationTransactionResponseWrapper((String)response);
				
				super.loggerInfoRequest(resp.getXml());   
				// Status is compared case-insensitively, so "s" also counts as success; other
				// statuses only leave the logged XML.
				if ("S".equalsIgnoreCase(resp.getTransactionStatus()))
				{
					String masterReqId = getMasterRequestId();
					// Long.valueOf throws if the master request id is not numeric, and the catch
					// below turns that into an activity failure.
					Long btnCC = Long.valueOf(masterReqId);
					logger.info("btnCC:"+btnCC);
				}
		    	
			}
			else
			{
				logger.info("empty response recieved");
		        sendAlarm();
			}
    	}
    	catch(Exception e)
    	{
    		// Every exception in the try, including one from sendAlarm, is logged with its stack
    		// trace and rethrown as a ControlledActivityException whose message carries the
    		// original text.
    		String msg = "NFSNotificationBusAdaptorActivity Exception while processing response" + e.getMessage();
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException(msg);
    	}
		logger.info(EPWFLogFormatter.formatEndMethod());
		
	}

	/**
	 * Sends an alarm to indicate adapter call is failed
	 * @param errorCode the error code of the failure
	 * @param errorCause the exception encountered
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
        String message = "NFSNotificationBusAdaptorActivity Failed.";
        logger.fatal(message, errorCause);
        // The alarm is sent before the throw, so it fires even though the method then ends in an
        // exception.
        sendAlarm();
		logger.info(EPWFLogFormatter.formatEndMethod());
		// Rethrowing with the adapter's error code and cause passes the failure on to the workflow
		// engine instead of ending quietly.
		throw new ControlledActivityException(errorCode,  message, errorCause);
	}

	/**
	 * Builds the request which will be sent to the adapter.
	 * @return            RequestWrapper
	 * @throws ControlledActivityException
	 */
	public NFSNotificationTransactionRequestWrapper buildRequestData() throws ControlledActivityException
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		NFSNotificationTransactionRequestWrapper NFSRequestWrapper =new NFSNotificationTransactionRequestWrapper();
		
		// fails early when the master request id is not numeric
		new Long(getMasterRequestId());
		DocumentReference docref;
		// Both documents are read by parameter name, so those workflow variables must be bound
		// before this activity runs.
		docref = (DocumentReference)super.getParameterValue("RetrieveCustBillInfoResponse");
		CustomerBillingInfoResponseDocument doc=(CustomerBillingInfoResponseDocument)super.getDocument(docref);
		RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper=new RetrieveCustomerBillingInfoResponseWrapper(doc);
		
		docref = (DocumentReference)super.getParameterValue("ReportPmtServiceRequest");
		ReportPaymentRequestDocument requestdoc=(ReportPaymentRequestDocument)super.getDocument(docref);
		ReportPaymentRequestWrapper reportPaymentRequestWrapper=new ReportPaymentRequestWrapper(requestdoc);
		

		if (null!=retrieveCustomerBillingInfoResponseWrapper)
		{
			NFSRequestWrapper.setAlertKeyword(ALERT_KEY_WORD);
			NotificationContactsType notificationContactsType=NotificationContactsType.Factory.newInstance();
			String custName[]=retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getBillingInfo().getFullBillingAddress().getBillingAddressLine1().split(" ");
			ContactType []contact=new ContactType[1];
			contact[0]=ContactType.Factory.newInstance();
			ContactNameType  contactName=ContactNameType.Factory.newInstance();
			contactName.setFirst(custName!=null && custName.length >0?custName[0]:"");
			contactName.setMiddle("");
			contactName.setLast(custName!=null && custName.length >1?custName[1]:"");
			contactName.setPrefix("");
			contactName.setSuffix("");
			contact[0].setContactName(contactName);
			
			ContactMethodType[] contactMethod = new ContactMethodType[1];
			contactMethod[0]=ContactMethodType.Factory.newInstance();
			// The customer email from the report payment request is the only contact method, with
			// priority 1 and type EMAIL.
			contactMethod[0].setAddress(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCustomerEmailId());
			contactMethod[0].setPriority(1);
			contactMethod[0].setSubAddress("");
			contactMethod[0].setType(ContactMethodTypeType.EMAIL);
			
			contact[0].setContactMethodArray(contactMethod);
			
			// Per-contact substitution carrying only Language=English, separate from the
			// message-level substitutions set below.
			NotificationSubstitutionType contactSubstitution=NotificationSubstitutionType.Factory.newInstance();
			SubstitutionType[] substitution=new SubstitutionType[1];
			substitution[0]=SubstitutionType.Factory.newInstance();
			substitution[0].setName("Language");
			substitution[0].setValue("English");
			
			contactSubstitution.setSubstitutionArray(substitution);
			
			contact[0].setContactSubstitution(contactSubstitution);
			// Unused contact fields are set to empty strings and escalation priority to one, so
			// the XML always contains them.
			contact[0].setEscalationpriority(BigInteger.ONE);
			contact[0].setType("");
			contact[0].setAccount("");
			contact[0].setSubAccount("");
			
			
			notificationContactsType.setContactArray(contact);
			NFSRequestWrapper.setNotificationContact(notificationContactsType);
			NFSRequestWrapper.setTest(Boolean.FALSE);
			// Message-level values such as amount and confirmation number come from
			// buildNotificationSubstitution.
			NFSRequestWrapper.setNotificationSubstitution(buildNotificationSubstitution(retrieveCustomerBillingInfoResponseWrapper,reportPaymentRequestWrapper));
			logger.info(EPWFLogFormatter.formatEndMethod());
			return NFSRequestWrapper;

		}
		else
		{
			logger.info(EPWFLogFormatter.formatEndMethod());
		}
		return null;
	}

	public SubstitutionType[] buildNotificationSubstitution(RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper,ReportPaymentRequestWrapper reportPaymentRequestWrapper) {
			logger.info(EPWFLogFormatter.formatStartMethod());
			// emailType is set to "PMT" just above the test, so the PMT branch builds the list;
			// otherwise null would be returned.
			String emailType="PMT";
			SubstitutionType[] notificationSubstitution=null;
			SimpleDateFormat sdfGenericDate=new SimpleDateFormat("MM/dd/yyyy");
			String btn=null;
			if(emailType.equalsIgnoreCase("PMT")){
				// Eleven entries, indexes 0 to 10, each created before its name and value are set,
				// so no slot stays null.
				notificationSubstitution=new SubstitutionType[11];
				for(int i=0;i<notificationSubstitution.length;i++){
					notificationSubstitution[i]=SubstitutionType.Factory.newInstance();
				}
				notificationSubstitution[0].setName(EMAIL_TYPE);
				notificationSubstitution[0].setValue("PMT");
	
				notificationSubstitution[1].setName(TN);
				// The tn value is the master request id, the same value buildRequestData checks to
				// be numeric.
				notificationSubstitution[1].setValue(this.getMasterRequestId());
				
				notificationSubstitution[2].setName(CUSTOMER_TYPE);
				// Enum-like schema values are sent through toString; a missing value here throws a
				// NullPointerException.
				notificationSubstitution[2].setValue(reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getCustomerAccntType().toString());
				
				notificationSubstitution[3].setName(PAYMENT_METHOD);
				notificationSubstitution[3].setValue(reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getPaymentInputMethod().toString());
				
				notificationSubstitution[4].setName(BANK_ACCT_TYPE);
				notificationSubstitution[4].setValue("");
				
				notificationSubstitution[5].setName(ACCT_NUM);
				notificationSubstitution[5].setValue("");
				
				notificationSubstitution[6].setName(PAYMENT_AMT);
				// pmtAmt carries the raw amount string with no rounding and no currency sign.
				notificationSubstitution[6].setValue(reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getPaymentAmt().getStringValue());
				
				notificationSubstitution[7].setName(CONVEFEE_AMT);
				notificationSubstitution[7].setValue("");
				
				notificationSubstitution[8].setName(TOT_AMT);
				// The amount is parsed as a BigDecimal and rounded to two places half-up: "25.5"
				// becomes "25.50" and "10.005" becomes "10.01". A non-numeric amount throws
				// NumberFormatException.
				BigDecimal sumOfPayment_ConvFeeAmounts = new BigDecimal(reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getPaymentAmt().getStringValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
				notificationSubstitution[8].setValue("$"+sumOfPayment_ConvFeeAmounts.toString());// total is just the payment amount
				
				notificationSubstitution[9].setName(CONF_NUM);
				notificationSubstitution[9].setValue(reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getReportPaymentId());
				
				notificationSubstitution[10].setName(INPUT_CHANNEL);
				// inputChannel is the message source system from the request's EPWF header, not
				// from the transaction info.
				notificationSubstitution[10].setValue(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo().getMessageSrcSystem());
				logger.info(EPWFLogFormatter.formatEndMethod());
			}
			return notificationSubstitution;
		}

	public String getAccount()
	{
		// Fixed account id that this activity hands to the caller.
		String accID = "INVOC96";
		return accID; 
	}

	/**
	 * Sends an alarm when the notification call fails.
	 *
	 */
	@Override
	protected void sendAlarm()
	{
		 // Fixed alarm code used for both the empty-response path and the failure path above.
		 AlarmLogger.sendMessage("5066");
	}
}
