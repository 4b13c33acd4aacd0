/*
 * Builds a notation-update request for a reported payment, stores the payment, and interprets the
 * reply. getRequestData reads the payment request from the ReportPmtServiceRequest workflow
 * variable and saves it as a Pending payment row. It then fills a NotationUpdateRequest with the
 * billing number, a payment notation and the user and office codes, rewrites namespace prefixes,
 * and returns the XML string. handleAdapterSuccess reads the reply text: a success reply marks the
 * stored payment Sent and sets notePostedStatus to TRUE, while error replies are written to the
 * error message log. It uses the wrapper, payment entity and DAO that getRequestData left in
 * instance fields, so getRequestData must have run first on the same instance.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.bosscars;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.NotationUpdateRequestDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.ErrorMessageLog;
import com.minozo.epwf.model.ReportPayment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.ErrorMessageLogDao;
import com.minozo.epwf.services.dao.ReportPaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.RAPTransactionInfoDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * <h3>This BossCarsPutNoteForReportPayment class will prepare and send the NotationUpdateRequest XML document
 * to BOSS and receive the response from BOSS.</h3> 
 */
public class BossCarsPutNoteForReportPayment extends EPWFBusAdapterActivityBase {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BossCarsPutNoteForReportPayment.class);
	/**
	 * Simple class name, passed to the XML request logger so the logged request is tagged with
	 * this activity.
	 */
	private final String className = this.getClass().getSimpleName();
	/**
	 * Instance state that getRequestData sets and handleAdapterSuccess reads back: the parsed
	 * request wrapper, the payment entity and the DAO used to merge it later. Until getRequestData
	 * runs, the wrapper and DAO are null and the entity is unsaved.
	 */
	ReportPaymentRequestWrapper reportPaymentRequestWrapper=null;
	ReportPayment reportPayment=new ReportPayment();
	ReportPaymentDao reportPaymentDao=null;
    /**
     * <h3>Get request data from the ReportPmtServiceRequest WorkFlow variable.</h3>
     * @return Object
     * @throws ControlledActivityException
     */
	@Override
    protected Object getRequestData() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String officeCode;
		String notation=null;
		getMasterRequestId();
		officeCode="BT";
		// The document is created before the try so it stays in scope for serialization below; any
		// failure inside the try leaves by an exception, so serialization only runs on a fully
		// built request.
		NotationUpdateRequestDocument nurd = NotationUpdateRequestDocument.Factory.newInstance();
		NotationUpdateRequestDocument.NotationUpdateRequest nur = nurd.addNewNotationUpdateRequest();
		try {
			DocumentReference docref = (DocumentReference) super.getParameterValue("ReportPmtServiceRequest");
			ReportPaymentRequestDocument doc = (ReportPaymentRequestDocument) super.getDocument(docref);
			reportPaymentRequestWrapper = new ReportPaymentRequestWrapper(doc);
			// The payment row is saved as Pending before the request is built, so a later success
			// reply can move that same row to Sent; if saving fails, no request is produced.
			insertReportPayment(reportPaymentRequestWrapper);
			nur.setFunctionality("CHJNOTU");
			LECBTNType lbt = nur.addNewLECBTN();
			RAPTransactionInfoDocument.RAPTransactionInfo.BillingAccountDetails billingAccountDetails = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails();
			buildLECBTN(billingAccountDetails,lbt);
			nur.setResponsibleParty("EPWF");
			String agencyNumber = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getAgencyNumber();
			String receiptNumber = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getReceiptNumber();
			String checkNumber = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCheckNumber();
			Date paymentDate = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentDateTime().getTime();
			// The amount text is parsed as a double; a non-numeric value throws
			// NumberFormatException, which the generic catch below wraps in a
			// ControlledActivityException with code -1.
			Double amount = new Double(0);
			amount =  Double.parseDouble(WrapperHelper.getXmlValue(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentAmt()));			
			// An agency notation needs both agency and receipt numbers and takes priority. If
			// either is missing, the check number is used; if that is empty too, notation stays
			// null and is set as is.
			if (!MiscUtils.isStringNullOrEmpty(agencyNumber) && !MiscUtils.isStringNullOrEmpty(receiptNumber)){
				notation=buildNotationForAgencyAndReceiptNumber(agencyNumber,receiptNumber,paymentDate,amount);
			}else if(!MiscUtils.isStringNullOrEmpty(checkNumber)){
				notation=buildNotationForCheckNumber(checkNumber,paymentDate,amount);
			}		
			nur.setNotation(notation);
			nur.setNotationType("PAY");
			// The user ID is read on each call from the boss.USERID property in the
			// EPWF.BOSSCARSAdapters group.
			PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();	
			String bUserId = propMgr.getStringProperty("EPWF.BOSSCARSAdapters", "boss.USERID");
			nur.setUserId(bUserId);
			nur.setOfficeCode(officeCode);
			nur.addNewApplicationInfo();
			nur.getApplicationInfo().setApplicationName("EPWF");
		} catch (ControlledActivityException ex) {
			//if exception had already been formatted, don't do it again.
			throw ex;
		} catch (Exception ex) {
			StringBuffer message = new StringBuffer();
			message.append("BossCarsPutNote getRequestData errorCode: 600 \n");
			message.append("BossCarsPutNote getRequestData errorMessage: " + ex.getMessage());
			logger.error( "ERROR:\n" + message);
			throw new ControlledActivityException(-1, message.toString(), ex);
		}
		// The serialized XML is then rewritten: the bim prefix becomes qb, xs prefixes and both
		// namespace declarations are removed, and an XML declaration is prepended. For example,
		// <bim:BTN> becomes <qb:BTN>. replaceAll works on the whole text, element values included.
		String nurdXML = nurd.xmlText();
		nurdXML = nurdXML.replaceAll("bim:", "qb:");
		nurdXML = nurdXML.replaceAll("xs:", "");
		nurdXML = nurdXML.replaceAll(" xmlns:xs=\"http://www.minozo.com/XMLSchema\"", "");
		nurdXML = nurdXML.replaceAll(" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"", "");
		nurdXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nurdXML;
		logger.info(EPWFLogFormatter.logXmlStr(className,"REQUEST", nurdXML, String.valueOf(getProcessInstanceId()),
				getMasterRequestId()));
		logger.info("Request XML=" + nurdXML.toString());
		logger.info(EPWFLogFormatter.formatEndMethod());
		return nurdXML.toString();
	}

    
    /**
	 * Inserts the report payment into EPWF DB with
	 * Pending Status
	 * @param reportPaymentRequestWrapper
	 * @throws ControlledActivityException
	 */
	private void insertReportPayment(ReportPaymentRequestWrapper reportPaymentRequestWrapper) throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			// The DAO is looked up by name and kept in the field for the merge in
			// handleAdapterSuccess. A lookup failure sends alarm 9000 and a DAO failure alarm
			// 9001; each is rethrown with code -1. Other runtime errors, such as a missing
			// element, reach the caller's generic catch unwrapped.
			reportPaymentDao = (ReportPaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.ReportPaymentDao");
			String inptMeth = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentInputMethod().toString();
			reportPayment.setRapId(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getReportPaymentId());
			// The BTN is stored as NPA, NXX and line number joined with no separator, e.g. 303,
			// 555 and 0100 give 3035550100.
			reportPayment.setBtn(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getBillingAccountNumber().getNPA()+reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getBillingAccountNumber().getNXX()+reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getBillingAccountNumber().getLineNumber());
			reportPayment.setCustCode(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getCustomerCode());
			reportPayment.setCreateDate(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentCreateDateTime().getTime());
			reportPayment.setPmtDate(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentDateTime().getTime());
			reportPayment.setOldProfileId(null);
			// Payment amount and amount due are parsed from their XML text into Double; a
			// non-numeric value throws NumberFormatException.
			reportPayment.setPmtAmount(new Double(WrapperHelper.getXmlValue(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentAmt())));
			reportPayment.setAmountDue(new Double(WrapperHelper.getXmlValue(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getAmountDue())));
			// Compared ignoring case, VRU maps to 01 and WEB to 02; any other input method leaves
			// the field as it was.
			if(inptMeth.equalsIgnoreCase(RAPTransactionInfoDocument.RAPTransactionInfo.PaymentInputMethod.VRU.toString()))
				reportPayment.setInputMethod("01");
			else if(inptMeth.equalsIgnoreCase(RAPTransactionInfoDocument.RAPTransactionInfo.PaymentInputMethod.WEB.toString()))
				reportPayment.setInputMethod("02");
			reportPayment.setCheckNumber(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCheckNumber());
			reportPayment.setAgencyNumber(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getAgencyNumber());
			reportPayment.setReceipt(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getReceiptNumber());
			reportPayment.setProfileId(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCustomerProfileId());
			reportPayment.setEmail(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCustomerEmailId());
			reportPayment.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
			// The entity returned by createEntity replaces the field, so the later merge works on
			// the persisted instance.
			reportPayment=reportPaymentDao.createEntity(reportPayment);
		} catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendMessage(9001);
			throw new ControlledActivityException(-1,"Error occured while persisting/Updating/Retrieving records to/from database", e);
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception",e);
			AlarmLogger.sendMessage(9000);
			throw new ControlledActivityException(-1,"Service Locator Exception", e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Builds the notation for a mailed check payment
	 * 
	 * @param checkNumber
	 * @param paymentDate
	 * @param amount
	 * @return the notation text
	 */
	private String buildNotationForCheckNumber(
			String checkNumber,Date paymentDate,Double amount) {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// The amount always gets two decimals and the date is written as MM/dd/yyyy. For example,
		// check 1234 and amount 25.5 give REPORT PAY MAIL CHECK#1234 $25.50, then a space and the
		// date.
		DecimalFormat d =new DecimalFormat("0.00");
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		String pmtDate = formatter.format(paymentDate);
		String notation =  "REPORT PAY MAIL CHECK#"
		+ checkNumber
		+" "+"$"
		+d.format(amount)+" ";
		notation+= pmtDate;
		logger.info("Notation is::" + notation);
		logger.info(EPWFLogFormatter.formatEndMethod());
		return notation;
	}
	
	/**
	 * Builds the notation for an agency payment with a receipt
	 * 
	 * @param agencyNumber
	 * @param receiptNumber
	 * @param paymentDate
	 * @param amount
	 * @return the notation text
	 */
	private String buildNotationForAgencyAndReceiptNumber(
			String agencyNumber,String receiptNumber,Date paymentDate,Double amount) {
		logger.info(EPWFLogFormatter.formatStartMethod());
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		DecimalFormat d =new DecimalFormat("0.00");
		String pmtDate = formatter.format(paymentDate);
		// Same layout as the check notation, with agent and receipt numbers in front. For example,
		// agent 77, receipt 901 and amount 100 give REPORT PAY AGENCY PAYMENT AGENT#77 RECEIPT#901
		// $100.00, then the date.
		String notation = "REPORT PAY AGENCY PAYMENT AGENT#"
		+ agencyNumber+" "+"RECEIPT#"
		+receiptNumber+" "+"$"
		+d.format(amount)+" ";
		notation+= pmtDate;
		logger.info("Notation is::" + notation);
		logger.info(EPWFLogFormatter.formatEndMethod());
		return notation;
	}

    /**
     * <h3>Handle the success response from BOSS.
     * Sets the response status to the notePostedStatus WorkFlow parameter</h3>
     * @param response Object
     * @throws ControlledActivityException
     * @throws AdapterException
     */
	@Override
    protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		loggerInfoResponse(response.toString());
     	// The cast runs before the try, so a response of another type throws ClassCastException
     	// unwrapped; a null response already fails on toString above.
     	String resp = (String) response;
		logger.info ("Response from BOSSCARS:"+response);
		try {
			// notePostedStatus starts as FALSE and is set to TRUE only in the success branch, so
			// every other reply leaves it FALSE.
			super.setParameterValue("notePostedStatus","FALSE");
			String rapID=reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getReportPaymentId();

			// A reply containing NotationUpdateRequest is handled as a rejected request and logged
			// as an error; a reply containing neither marker logs nothing.
			if (resp.contains("NotationUpdateRequest")) {
				//Logging the error in Error Log
				ErrorMessageLog errMsgLog= new ErrorMessageLog();
				if(resp.contains("DPC not found")){
					errMsgLog.setErrorMessageText("DPC not found for RAP BAN:"+getMasterRequestId()+" with RAP ID:"+rapID);
					// The code is cut at a fixed offset after the first ErrorCode, skipping its
					// nine letters plus one character and taking 8 characters. ErrorCode at index
					// 40 yields characters 50 to 57. A reply that ends sooner throws
					// StringIndexOutOfBoundsException, which the catch below rewraps.
					int startIndex=resp.indexOf("ErrorCode");
					if(startIndex!=-1)
						errMsgLog.setErrorMessageCode(resp.substring(startIndex+10, startIndex+18));
					else
						errMsgLog.setErrorMessageCode("1000");
				}else{
					errMsgLog.setErrorMessageText("Unknown Error from BOSSCARS for RAP BAN:"+getMasterRequestId()+" with RAP ID:"+rapID);
					errMsgLog.setErrorMessageCode("1000");
				}
				Date today= new Date();
				errMsgLog.setErrorMessageDate(new java.sql.Date(today.getTime()));
				// Error rows carry payment ID 0 and empty auditing fields instead of the saved
				// payment.
				errMsgLog.setPaymentId(new Long(0));
				AuditingFields auditFields = new AuditingFields();
				errMsgLog.setAuditFields(auditFields);
				ServiceLocator serviceLocator = ServiceLocator.getInstance();
				ErrorMessageLogDao errorMessageLogDao = (ErrorMessageLogDao) serviceLocator
						.getEJB("com.minozo.epwf.services.dao.ErrorMessageLogDao");
				errorMessageLogDao.createEntity(errMsgLog);
			}else if (resp.contains("CommonUpdateResponse")) {
				// Any CommonUpdateResponse without the success text counts as an error; Account
				// number not found gets its own message and code.
				if(!resp.contains("Note added successfully")){
					ErrorMessageLog errMsgLog= new ErrorMessageLog();
					if(resp.contains("Account number not found")){
						errMsgLog.setErrorMessageText("Account number not found for RAP BAN:"+getMasterRequestId()+" with RAP ID:"+rapID);
						// Same fixed-offset extraction as above but 12 characters long: ErrorCode
						// at index 40 yields characters 50 to 61.
						int startIndex=resp.indexOf("ErrorCode");
						if(startIndex!=-1)
							errMsgLog.setErrorMessageCode(resp.substring(startIndex+10, startIndex+22));
						else
							errMsgLog.setErrorMessageCode("1000");
					}else{
						errMsgLog.setErrorMessageText("Unknown Error from BOSSCARS for RAP BAN:"+getMasterRequestId()+" with RAP ID:"+rapID);
						errMsgLog.setErrorMessageCode("1000");
					}
					Date today= new Date();
					errMsgLog.setErrorMessageDate(new java.sql.Date(today.getTime()));
					errMsgLog.setPaymentId(new Long(0));
					AuditingFields auditFields = new AuditingFields();
					errMsgLog.setAuditFields(auditFields);
					ServiceLocator serviceLocator = ServiceLocator.getInstance();
					ErrorMessageLogDao errorMessageLogDao = (ErrorMessageLogDao) serviceLocator
							.getEJB("com.minozo.epwf.services.dao.ErrorMessageLogDao");
					errorMessageLogDao.createEntity(errMsgLog);
				}else if(resp.contains("Note added successfully")){
					reportPayment.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Sent.toString());
					reportPaymentDao.merge(reportPayment);
					super.setParameterValue("notePostedStatus","TRUE");
				}
			}
		} catch (Exception ex) {
			// Any failure in the try, including a DAO error on insert or merge, becomes a
			// ControlledActivityException with code -1, and the full stack trace is logged.
			StringBuffer message = new StringBuffer();
			message.append("BossCarsPutNote exception in handleAdapterSuccess.");
			message.append("BossCarsPutNote error: " + ex.getMessage());
			logger.error( "ERROR:\n" + MiscUtils.printStackTraceToString(ex));
			throw new ControlledActivityException(-1, message.toString(), ex);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Handle the failure response from BOSS.
	 * @param errorCode
	 * @param errorCause
	 * @throws ControlledActivityException
	 */
	@Override
    protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// sendAlarm raises alarm 4001 first, and the rethrown exception keeps the adapter's error
		// code.
		String message = "BossCarsPutNoteForReportPayment Failed.";
		logger.fatal(message, errorCause);
		sendAlarm();
		logger.info(EPWFLogFormatter.formatEndMethod());
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	/**
	 * buildLECBTN
	 * @param billingAccountDetails	source of the BTN and customer code
	 * @param lbt 			LECBTN element being filled in
	 * @throws ControlledActivityException
	 */
	private void buildLECBTN(RAPTransactionInfoDocument.RAPTransactionInfo.BillingAccountDetails billingAccountDetails,LECBTNType lbt) 
			throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// A null billingAccountDetails fails here, outside the try, and reaches getRequestData's
		// generic catch as a NullPointerException.
		RAPTransactionInfoDocument.RAPTransactionInfo.BillingAccountDetails.BillingAccountNumber billingAccountNumber = billingAccountDetails.getBillingAccountNumber();
		lbt.addNewBTN();
		// A null billing number or a null part throws inside the try and is reported only as
		// buildBTN Error: BTN is missing. The original exception survives only in the log.
		try {
			lbt.getBTN().setNPA(billingAccountNumber.getNPA().toString());
			lbt.getBTN().setNXX(billingAccountNumber.getNXX().toString());
			lbt.getBTN().setLineNumber(billingAccountNumber.getLineNumber().toString());
			// A null customer code is sent as an empty string.
			if(billingAccountDetails.getCustomerCode() != null){
				lbt.setCustomerCode(billingAccountDetails.getCustomerCode());
			}else{
				lbt.setCustomerCode("");
			}
		} catch (Exception e) {
			logger.error( "ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException ("buildBTN Error: BTN is missing");
		}
		if(!MiscUtils.isStringNullOrEmpty(billingAccountDetails.getCustomerCode()))
			lbt.setCustomerCode(billingAccountDetails.getCustomerCode());
		logger.info(EPWFLogFormatter.formatEndMethod());
	}/* end buildLECBTN */

	/**
	 * Returns a fixed value that does not depend on the request.
	 */
	public String getAccount() {
		return "INVOC96";
	}
	
	@Override
    protected void sendAlarm() {
        // Called from handleAdapterFailure; this alarm code is passed as a string, unlike the
        // numeric codes 9000 and 9001 used when saving the payment.
        AlarmLogger.sendMessage("4001");
    }
}
