/*
 * Posts the convenience fee of one payment to the OPUS bill-adjustment SOAP service as a dispute
 * adjustment, then stores the ticket number OPUS returns. getRequestData calls buildRequest, which
 * reads the payment id from the master request id, loads the payment, takes the fee amount from
 * the CONVFEE processing rule and assembles XMLBeans dispute data that is then written out as XML
 * text. openConnection builds the SOAP port with the WSDL URL and the TIMEOUT attribute, and
 * invoke sends the request string through createEPWFTicket. handleAdapterSuccess parses the reply;
 * on success it writes the ticket number into the OPUS stage activity record, otherwise it sets
 * return code RETRY_REQT. The payment and paymentId fields are filled by buildRequest and read
 * later by handleAdapterSuccess, so request building must happen on the same instance before the
 * response is handled.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.wrappers.opus.OPUSRequestWrapper;
import com.minozo.epwf.wrappers.opus.OPUSResponseWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;
import com.minozo.opus.BillAdjustment;
import com.minozo.opus.BillAdjustmentserviceLocator;
import com.minozo.opus.BillAdjustmentserviceSoapBindingStub;
import com.minozo.opus.request.xmlSchema.AdjustmentItemDocument;
import com.minozo.opus.request.xmlSchema.AdjustmentItemListDocument;
import com.minozo.opus.request.xmlSchema.AttachmentsDocument;
import com.minozo.opus.request.xmlSchema.BillDisputeAdjustmentDetailsDocument;
import com.minozo.opus.request.xmlSchema.BillDisputeDetailsDocument;
import com.minozo.opus.request.xmlSchema.BillDisputeInfoDocument;
import com.minozo.opus.request.xmlSchema.BooleanStringType;
import com.minozo.opus.request.xmlSchema.DisputeDataDocument;
import com.minozo.opus.request.xmlSchema.DisputeDefinitionDocument;
import com.minozo.opus.request.xmlSchema.DisputeDescriptionDocument;
import com.minozo.opus.request.xmlSchema.DisputeTypeDocument;

import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class extends MDW's MDWWebServiceAdapter. This class is a part of MDW
 * workflow used to post convenience fee information to OPUS in XML format.  Main methods are 
 * openConnection - opens a connection with the web service to be called : Object invoke -calls the web service with 
 * the request object
 * 
 */
public class OPUSPostConvFeeAdapterActivity extends MDWWebServiceAdapter {
	
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(OPUSPostConvFeeAdapterActivity.class);
	
	/**
	 * Filled with an EJB lookup in buildRequest and null until then.
	 */
	private PaymentDao paymentDao = null;	  
	
	/**
	 * Set by buildRequest; it is also read in the failure email sent when no valid fee is found.
	 */
	Payment payment = null;
	
    /**
     * Singleton used for the PaymentDao lookup; openConnection has a local variable of the same
     * name that hides this field there.
     */
    private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	
	/**
	 * Name of the activity attribute that getTimeOut reads.
	 */
	private static final String TIMEOUT= "TIMEOUT";
	
	/**
	 * Parsed from the master request id in buildRequest and reused by handleAdapterSuccess to find
	 * the stage activity record; it is still null if a response is handled before any request was
	 * built on this instance.
	 */
	Long paymentId = null;
		
	/**
	 * Returns the connection Object towards OPUS web service
	 * @throws ConnectionException
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		BillAdjustment service = null;
		try {
			BillAdjustmentserviceLocator serviceLocator = new BillAdjustmentserviceLocator();	
			// The WSDL URL from the base class is used directly as the port address; a malformed
			// URL drops into the catch below.
			URL portAddress=new URL(super.getWsdlUrl());
			service=serviceLocator.getBillAdjustmentSoapPort(portAddress);
			// The cast to the generated stub is needed because the BillAdjustment interface has no
			// timeout setter.
			BillAdjustmentserviceSoapBindingStub stub = (BillAdjustmentserviceSoapBindingStub)service;
			// The attribute text must be a plain integer; null or non-numeric text throws
			// NumberFormatException, and a PropertyException from getTimeOut also lands in the
			// catch.
			stub.setTimeout(Integer.valueOf(getTimeOut()));			
		} catch (Exception ce) {
			logger.error("Exception occurred while opening Bill Adjustment Connection.");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
						"ERROR",ce.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),ce);		
			// Alarm code 5131 marks connection failures; the other codes in this class are 5132
			// for request building, response parsing and unexpected update errors, 5133 for the
			// call, 5134 for an empty reply, 5135 for a non-success reply, and 9000 and 9001 for
			// the two typed update failures.
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Exception occurred while opening Bill Adjustment Connection.",
					"Exception occurred while opening Bill Adjustment Connection.",5131);
			// The cause is passed on only as its toString text, so its stack trace remains only in
			// the log line above.
			throw new ConnectionException(ce.toString());
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return service;
	}
	
	/**
	 * Build the request in XML format
	 * @throws ControlledActivityException
	 * @return Object
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());	
		String opusRequest = null;
		

		/* Build the request using OPUS beans */
		OPUSRequestWrapper opusRequestWrapper = buildRequest();
		
		// The options come from the wrapper, so any settings it already carries are kept and the
		// namespace settings below are added to them.
		XmlOptions options = opusRequestWrapper.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();     
	    // add a mapping to the hashmap and use it in XmlOptions object     
	    namespaceMap.put("http://www.minozo.com/XMLSchema", "");
	    // The map swaps the minozo schema namespace for the empty namespace, and
	    // setUseDefaultNamespace has the saver write a default xmlns declaration instead of a
	    // prefix.
	    options.setLoadSubstituteNamespaces(namespaceMap);
	    options.setUseDefaultNamespace();
		opusRequest = opusRequestWrapper.getXmlBean().xmlText(options);
		
		/* Add xmlns:xsi in the request XML */
		opusRequest  = opusRequest.replace("xmlns","xmlns:xsi");
		opusRequest  = opusRequest.replace("http://www.minozo.com/XMLSchema","http://www.w3.org/2001/XMLSchema-instance");
		// The full request, including the business name and billing account id, is written to the
		// info log.
		logger.info("OPUSRequest="+opusRequest);
		logger.info(EPWFLogFormatter.formatEndMethod());
		return opusRequest;
	}
	
	/**
	 * Builds the OPUS dispute request for the convenience fee of the current payment
	 * @throws ControlledActivityException
	 * @return OPUSRequestWrapper
	 */	
	private OPUSRequestWrapper buildRequest()  throws ControlledActivityException{
		logger.info(EPWFLogFormatter.formatStartMethod());
		OPUSRequestWrapper opusRequestWrapper = new OPUSRequestWrapper();
		// Stays false unless the rule text parses to a number above zero; the check after the try
		// block uses it to reject the request.
		boolean isValidConvenieceFee = false;
		String convenieceFee = null;

		try {
			
			/* Retrieve PaymentId from variable from Master Request Id*/
			String masterReqId = this.getMasterRequestId();
			paymentDao =(PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Get the complete payment information for one payment id. 
			paymentId = Long.valueOf(masterReqId);
			// If no payment comes back, the next call on payment throws NullPointerException and
			// ends in the same outer catch.
			payment = paymentDao.getCompletePayment(paymentId);
			
			/* Instantiate DisputeData request from OPUS beans */
			DisputeDataDocument.DisputeData disputeData=
			DisputeDataDocument.DisputeData.Factory.newInstance();
			
			/* Instantiate BillDisputeInfo  from OPUS beans */
			BillDisputeInfoDocument.BillDisputeInfo billDisputeInfo=
			BillDisputeInfoDocument.BillDisputeInfo.Factory.newInstance();
			
			/* Use the business name as requestor name */
			String name = "";
			// A null or empty business name leaves the requestor and account name as the empty
			// string rather than null.
			if (!MiscUtils.isStringNullOrEmpty(payment.getBusinessNm())){
				name = payment.getBusinessNm();
			}
			
			/* Look up the convenience fee rule */
			String key=PaymentProcessRuleRefCache.getInstance().buildKey(payment.getInputChannelCd(),payment.getSourceApplicationCd(),"CONVFEE");
			// The cache is queried twice for the same key; a null key or a missing rule leaves the
			// fee null.
			if (key != null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null){
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				convenieceFee = paymentProcessRuleRef.getRuleTxt();
			}
			
			//Amount Validation..
			try{
				// The rule text is only checked as a float; for example "2.50" passes, "0" or "-1"
				// fails, and "abc" throws NumberFormatException, which is logged and leaves the
				// flag false.
				if (convenieceFee != null && Float.parseFloat(convenieceFee) > 0){
					isValidConvenieceFee = true;					
				}
			}catch(Exception e){
				logger.error("Invalid ConvenienceFee Amt:..", e);				
			}
			
			logger.info("The convenieceFee is:"+convenieceFee+"and isValid :"+isValidConvenieceFee);
				// Dispute data is built only for a valid fee; otherwise nothing is added here and
				// the check after the try block throws.
				if ( isValidConvenieceFee == true){
					/* Set billDisputeInfo parameters */
					billDisputeInfo.setRequestorName(name);
					
					String billingAcctId = payment.getBillingApplicationAccntId();
					
					// The billing account id fills the requestor phone, the account number and,
					// further down, the invoice number.
					billDisputeInfo.setRequestorPhone(billingAcctId);
					billDisputeInfo.setRequestorPhoneExt("");
					billDisputeInfo.setInitiatorUserId("EPWF");
					billDisputeInfo.setAHCAccountName(name);
					billDisputeInfo.setAHCAccountNumber(billingAcctId);
					billDisputeInfo.setContractTypeCode("600524");
					billDisputeInfo.setInquiryIndicator(BooleanStringType.FALSE);
					disputeData.setBillDisputeInfo(billDisputeInfo);
					
					/* Set Variable Manual Fee here */
					
					AdjustmentItemListDocument.AdjustmentItemList adjustmentItemList=
					AdjustmentItemListDocument.AdjustmentItemList.Factory.newInstance();
					
					AdjustmentItemDocument.AdjustmentItem adjustmentItem=
					AdjustmentItemDocument.AdjustmentItem.Factory.newInstance();
					
					adjustmentItem.setAdjustmentAction("ADD");			
					// The list holds exactly one adjustment item, so its index is fixed at 1.
					adjustmentItem.setIndex(new BigInteger("1"));				
					
					BillDisputeAdjustmentDetailsDocument.BillDisputeAdjustmentDetails billDisputeAdjustmentDetails =
					BillDisputeAdjustmentDetailsDocument.BillDisputeAdjustmentDetails.Factory.newInstance();
					
					// The amount is sent as the original rule text, not as the parsed float, so
					// "2.50" goes out unchanged.
					billDisputeAdjustmentDetails.setReqAdjAmt(convenieceFee);
					// One timestamp of the current time serves as both the invoice date and the
					// dispute description date.
					String invoiceDate = MiscUtils.geDateStringyyyymmddhhmmss(Calendar.getInstance());
					billDisputeAdjustmentDetails.setInvoiceDate(invoiceDate);
					
					// The billing account id is used as invoice number
					billDisputeAdjustmentDetails.setInvoiceNumber(billingAcctId);				
					
					DisputeTypeDocument.DisputeType disputeType=
					DisputeTypeDocument.DisputeType.Factory.newInstance();
					
					disputeType.setDisputeTypeClass("LineItem");				
					
					DisputeDefinitionDocument.DisputeDefinition disputeDefinition=
					DisputeDefinitionDocument.DisputeDefinition.Factory.newInstance();
					
					disputeDefinition.setDesc("Manual Pmt Fee");
					disputeType.setDisputeDefinition(disputeDefinition);
					
					adjustmentItem.setBillDisputeAdjustmentDetails(billDisputeAdjustmentDetails);
					adjustmentItem.setDisputeType(disputeType);
					adjustmentItemList.setAdjustmentItem(adjustmentItem);
					
					/* Set AdjustmentItemList parameters */
					disputeData.setAdjustmentItemList(adjustmentItemList);
					
					/* Set Bill Dispute Details */
					BillDisputeDetailsDocument.BillDisputeDetails billDisputeDetails =
					BillDisputeDetailsDocument.BillDisputeDetails.Factory.newInstance();
					
					DisputeDescriptionDocument.DisputeDescription disputeDescription=
					DisputeDescriptionDocument.DisputeDescription.Factory.newInstance();
					
					disputeDescription.setDescription("Manual Pmt Fee");
					disputeDescription.setUser("EPWF");
					disputeDescription.setDate(invoiceDate);
					billDisputeDetails.setDisputeDescription(disputeDescription);
					disputeData.setBillDisputeDetails(billDisputeDetails);
					
					/* Set Attachments */
					AttachmentsDocument.Attachments attachments=
					AttachmentsDocument.Attachments.Factory.newInstance();
					
					attachments.setAttachmentIsPresent((BooleanStringType.FALSE));
					disputeData.setAttachments(attachments);
					
					opusRequestWrapper.setDisputeData(disputeData);
					
				}
			
		}
			catch (Exception e) {
				logger.error("Exception occurred while builing the request of OPUS.");
				logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
							"ERROR",e.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),e);                
				AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Exception occurred while building request of OPUS.",
						"Exception occurred while building request of OPUS.",5132);
				throw new ControlledActivityException(e.toString());		
			}
			// Reached only when the try block finished without error, so payment is not null here;
			// this path sends an email without an alarm code before failing the activity.
			if ( isValidConvenieceFee == false) {
				AlarmLogger.sendEmail (super.getMasterRequestId(),"OPUS PostConv Fee","Could not find the entry of convenience fee amt in PaymentProcessRuleRef" +
						" for the payment with Id: "+paymentId+ "and Input Channel Cd: " +payment.getInputChannelCd() + "\n.Unable to Post the request to OPUS.",
						"Could not find the entry of convenience fee while building request of OPUS.");
				throw new ControlledActivityException("Could not find the entry of convenience fee in PaymentProcessRuleRef");
			}
			logger.info(EPWFLogFormatter.formatEndMethod());	
		
		return opusRequestWrapper;
		}
	
	/*
	 * Invokes the webservice OPUS 
	 * @param connection, requestData
	 * @return Object
	 */
	@Override
	public Object invoke(Object connection, Object requestData)	throws AdapterException, ConnectionException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		BillAdjustment service = null;
		String svcResp = null;
		try {
			// A connection that is not a BillAdjustment, or a request that is not a String, throws
			// ClassCastException, which is handled like a failed call.
			service = (BillAdjustment)connection;
			String reqt=(String)requestData;
			// The reply is the raw response XML as a string, which handleAdapterSuccess parses.
			svcResp=service.createEPWFTicket(reqt);
		} catch (Exception ce) {
			logger.error("Exception occurred while invoking the createBAMTicket service of OPUS.");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
					"ERROR",ce.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),ce);                
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Exception occurred while invoking the createBAMTicket service of OPUS.",
					"Exception occurred while invoking the createBAMTicket service of OPUS.",5133);
			// The failure is wrapped in an AdapterException with its flag set to true and alarm
			// code 5133 is raised first.
			throw new AdapterException(ce.toString(),true);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return svcResp;
	}	
			

	/**
	 * Handles the response from the the OPUS adaptor
	 * @param response
	 * @throws ControlledActivityException, AdapterException
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException,AdapterException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		logger.info((String)response);

		String msgCode=null;
		
		try {
			// A null or empty reply does not throw; it sets RETRY_REQT, raises alarm 5134 and the
			// method returns normally.
			if (response != null && !((String) response).isEmpty()) {
				StringBuffer resp=new StringBuffer(response.toString());
				logger.info("opus response.." + resp.toString());
				// Only an XmlException from parsing or reading the reply is caught below; it
				// raises alarm 5132 and fails the activity.
				OPUSResponseWrapper opusResponseWrapper = new OPUSResponseWrapper(resp.toString());
				msgCode = opusResponseWrapper.getMessageCode();
				logger.info("Message Code....."+msgCode);
				// The success code is compared ignoring case, so "suc" and "SUC" both count as
				// success.
				if (msgCode.equalsIgnoreCase("SUC")){
					String ticketNumber = null;
					ticketNumber =opusResponseWrapper.getTicketNumber().toString().trim();
					logger.info("Ticket number......"+ticketNumber);
					// Uses the paymentId field stored by buildRequest, not a value taken from the
					// response.
					updateOPUSTicketNumber(paymentId, ticketNumber);
				}else{
					// Any other message code is treated as retryable: the return code is set and
					// an alarm raised, but no exception is thrown.
					super.setReturnCode("RETRY_REQT");
						AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Failed to get success response from OPUS.",
							"Failed to get success response from OPUS.",5135);
				}
			}else{
				logger.info("Null response from OPUS");
				super.setReturnCode("RETRY_REQT");
				AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Null response from OPUS.",
						"Null response from OPUS.",5134);
			}
		} catch (XmlException e) {
			logger.error("Exception occurred while accessing the response");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
					"ERROR",e.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),e);                
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Exception occurred while accessing the response.",
					"Exception occurred while accessing the response.",5132);
			throw new ControlledActivityException(e.toString());		
		}
		logger.info(EPWFLogFormatter.formatEndMethod());	
	
	}
	
	/**
	 * update stage designer activity table with OPUS ticket number 
	 * @param ticketNumber, paymentId
	 * @throws ControlledActivityException 
	 */
	private void updateOPUSTicketNumber (Long paymentId,String ticketNumber) throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			// The DAO is looked up from a fresh ServiceLocator instance rather than the
			// serviceLocator field.
			StageActivityDao stageActivityDao =(StageActivityDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			// Finds the stage activity record for this payment whose activity type is OPUS.
			StageActivity stageActivity = stageActivityDao.getStageActivityRecordsByPaymentIdAndActivityType(paymentId, 
					EPWFReferenceDataConstants.ACTIVITY_TYPE.OPUS.toString());
			// The ticket number is stored as the record's comment; if no record was found, the
			// call on null throws and ends in the general catch with alarm 5132.
			stageActivityDao.updateStageActivityRecordComment(stageActivity.getStageDesignerActivityId(), ticketNumber);

		} catch (ServiceLocatorException e) {
			logger.error("Exception occurred while updating OPUSTicketNumber.");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
					"ERROR",e.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),e);                
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "ServiceLocatorException occurred while updating OPUSTicketNumber.",
					"ServiceLocatorException occurred while updating OPUSTicketNumber.",9000);
			throw new ControlledActivityException(e.toString());		
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException occurred while updating OPUSTicketNumber.");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
					"ERROR",e.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),e);                
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "EPWFDAOException occurred while updating OPUSTicketNumber.",
					"EPWFDAOException occurred while updating OPUSTicketNumber.",9001);
			throw new ControlledActivityException(e.toString());	
		} catch (Exception e) {
			logger.error("Exception occurred while updating OPUSTicketNumber.");
			logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),
					"ERROR",e.getMessage(),super.getProcessInstanceId().toString(),super.getMasterRequestId()),e);                
			AlarmLogger.sendEmailandLogAlarm (super.getMasterRequestId(),"OPUS PostConv Fee", "Exception occurred while updating OPUSTicketNumber.",
					"Exception occurred while updating OPUSTicketNumber.",5132);
			throw new ControlledActivityException(e.toString());		
		}		
		logger.info(EPWFLogFormatter.formatEndMethod());		

	}
	
	/**
	 * Handles Failure of the adaptor
	 * @param errorCode
	 * @param errorCause
	 * @throws ControlledActivityException
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String message = "OPUSPostConvFeeAdapterActivity Failed.";
	    // The cause is logged at fatal level before the exception is thrown.
	    logger.fatal(message, errorCause);
		logger.info(EPWFLogFormatter.formatEndMethod());
	    // Always throws, keeping the original error code and cause so the workflow sees the
	    // activity as failed.
	    throw new ControlledActivityException(errorCode, message, errorCause);	    
	}
	
	/**
	 * Returns the TIMEOUT attribute value
	 * @returns String
	 * @throws PropertyException
	 */
	protected String getTimeOut() throws PropertyException{
		// The value is read as text and converted to an integer in openConnection, which passes it
		// to the stub's setTimeout.
		return getAttributeValueSmart(TIMEOUT);
	}

}
