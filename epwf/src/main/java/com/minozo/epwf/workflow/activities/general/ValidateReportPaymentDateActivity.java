/*
 * Workflow activity that checks a reported payment's date against limits taken from the customer's
 * billing data. It writes a ReportPmtServiceResponse document on both the success and the failure
 * path. execute reads the billing response and the payment request from process documents,
 * reformats the treatment dates and calls validatePaymentDate. validatePaymentDate uses
 * calculateTreatYear to give each treatment date a year. No errors gives a success response;
 * errors, or an exception in execute, give a failed response with one status entry per error.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoResponseWrapper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class ValidateReportPaymentDateActivity extends ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;

	/**
	 * All these codes hold the same string, so the rules can be told apart only by the text
	 * appended to COMMON_MESSAGE.
	 */
	private static final String RESPONSE_ERROR_SECOND_TREATMENT_DATE_INVALID 		= "704";
	private static final String RESPONSE_ERROR_THIRD_TREATMENT_INVALID 				= "704";
	private static final String RESPONSE_ERROR_PAYMENT_DATE_INVALID 				= "704";
	private static final String RESPONSE_ERROR_UNABLE_TO_PARSE_DATES 				= "704";
	private static final String RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_SECOND_TREATMENT_DATE_PAST_2_DAYS = "704";
	private static final String RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_THIRD_TREATMENT_DATE_PAST_3_DAYS = "704";
	private static final String RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_60DAYS_FROM_BILLDATE = "704";
	private static final String COMMON_MESSAGE = "Invalid Payment Date - Request transaction has invalid date.";
	/**
	 * Used when execute itself throws; the error text is the exception's toString.
	 */
	private static final String EXCEPTION_OCCURED = "704";

	private static Log logger = LogFactory.getLog(ValidateReportPaymentDateActivity.class);
	
	public void execute() throws ControlledActivityException
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();
		// Stays null if an exception occurs before the header is read, so the failed response then
		// carries a null request id.
		String requestId=null;
		try 
		{	
			DocumentReference docref = (DocumentReference)super.getParameterValue("RetrieveCustBillInfoResponse");
			CustomerBillingInfoResponseDocument doc=(CustomerBillingInfoResponseDocument)super.getDocument(docref);
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper=new RetrieveCustomerBillingInfoResponseWrapper(doc);
		
			docref = (DocumentReference)super.getParameterValue("ReportPmtServiceRequest");
			ReportPaymentRequestDocument requestDoc=(ReportPaymentRequestDocument)super.getDocument(docref);
			ReportPaymentRequestWrapper reportPaymentRequestWrapper=new ReportPaymentRequestWrapper(requestDoc);
		
			Date paymentDate=reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getPaymentDateTime().getTime();
			// calculateTreatYear reads this string's month from its first two characters and its
			// year from characters 6 to 9, so it relies on DateUtil producing that layout.
			String billDate = DateUtil.convertDateToString(retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getBillingInfo().getBillIssueDate().getTime());
			String region = retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getSourceSystemInfo().getRegion()!=null?retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getSourceSystemInfo().getRegion().toString():null;
			String secTreatDateStr = retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getBillingAccountInfo().getSecondScheduledTreatment();
			String thirdTreatDateStr = retrieveCustomerBillingInfoResponseWrapper.getResponse().getReturnDataSet().getBillingAccountInfo().getThirdScheduledTreatment();
			
			
			// The first four characters are read as month and day, so "0315" becomes "03/15". A
			// non-empty value shorter than four characters throws StringIndexOutOfBoundsException,
			// and the catch block then builds the failed response.
			if(!MiscUtils.isStringNullOrEmpty(secTreatDateStr)){
				secTreatDateStr=secTreatDateStr.substring(0, 2)+"/"+secTreatDateStr.substring(2, 4);
			}
			if(!MiscUtils.isStringNullOrEmpty(thirdTreatDateStr)){
				thirdTreatDateStr=thirdTreatDateStr.substring(0, 2)+"/"+thirdTreatDateStr.substring(2, 4);
			}
			
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo());
			
			//performing business rule validation
			ErrorList[] errorList = validatePaymentDate(DateUtil.convertDateToString(paymentDate), billDate, region, secTreatDateStr, thirdTreatDateStr);
			
			
			// validatePaymentDate returns null when every rule passed, so both null and an empty
			// array mean success.
			if(errorList!=null && errorList.length>0)
				{
					reportPaymentResponseWrapper=createFailedResponse(requestId,errorList);
					logger.info(EPWFLogFormatter.logStr(this.getClass().getSimpleName(),"EVENT_RESPONSE",reportPaymentResponseWrapper.getXml(),"","")); 
				}
				else {
				reportPaymentResponseWrapper=createSuccessResponse(requestId,retrieveCustomerBillingInfoResponseWrapper);
				}
		}

		catch(Exception e){
			logger.error("Exception Occured:\n" + MiscUtils.printStackTraceToString(e));
			List<ErrorList> elArrayList = new ArrayList<ErrorList>();
			elArrayList.add(EventHandlerHelper.buildErrorList(EXCEPTION_OCCURED, e.toString()));
			reportPaymentResponseWrapper=createFailedResponse(requestId,elArrayList.toArray(new ErrorList[0]));
		}
		// Runs after both branches and after the catch, so the process variable is set whether
		// validation passed, failed or threw.
		super.setParameterValueAsDocument("ReportPmtServiceResponse", XmlObject.class.getName(),reportPaymentResponseWrapper.getXml());
		logger.info(EPWFLogFormatter.formatEndMethod());
	}



	/**
	 * Collects every failed rule instead of stopping at the first. It resolves the second and
	 * third treatment dates, then parses the payment date, then applies one limit rule chosen by
	 * treatability and region.
	 */
	public ErrorList[] validatePaymentDate(String paymentDate,String billDate, String acctRegion,String secTreatDateStr,String thirdTreatDateStr){
		logger.info(EPWFLogFormatter.formatEndMethod());
		String secondDateStr=null;
		String thirdDateStr=null;
		Date secondDate=DateUtil.getCurrentTimeStamp();
		Date thirdDate=DateUtil.getCurrentTimeStamp();
		Date payDate=DateUtil.getCurrentTimeStamp();
		List<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el=null;

		try 
		{
			secondDateStr=calculateTreatYear(billDate,secTreatDateStr);
			thirdDateStr=calculateTreatYear(billDate,thirdTreatDateStr);
			// A non-treatable second date is replaced by the bill date plus 60 days. A treatable
			// one that DateUtil cannot parse adds an error entry, and checking continues.
			if(secondDateStr.equals("NonTreatable")){
				secondDate=DateUtil.addOrSubtractDaysFromGivenDate(DateUtil.convertStringToDate(billDate),60);
			}else{
				secondDate= DateUtil.convertStringToDate(secondDateStr);
				if(secondDate==null){
					el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SECOND_TREATMENT_DATE_INVALID,COMMON_MESSAGE+"-Second Treatment Date is invalid");			  
					elArrayList.add(el);

				}
			}
			if(thirdDateStr.equals("NonTreatable")){
				thirdDate=DateUtil.addOrSubtractDaysFromGivenDate(DateUtil.convertStringToDate(billDate),60);
			}else{
				thirdDate= DateUtil.convertStringToDate(thirdDateStr);
				if(thirdDate==null){
					el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_THIRD_TREATMENT_INVALID,COMMON_MESSAGE+"-Third Treatment Date is invalid");			  
					elArrayList.add(el);
				}
			}
			// When a limit rule applies, a null payment date also adds that rule's error. The rule
			// calls convertStringToDate again and calls before on the null result, which throws
			// into its local catch.
			payDate=DateUtil.convertStringToDate(paymentDate);
			if(payDate==null){
				el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_DATE_INVALID, COMMON_MESSAGE+"-Payment Date is invalid");
				elArrayList.add(el);
			}

			// If either treatment date is non-treatable, the payment must fall strictly before
			// secondDate, which is the bill date plus 60 when the second date is non-treatable.
			// Region is not consulted in this branch.
			if(secondDateStr.equals("NonTreatable") ||thirdDateStr.equals("NonTreatable")){//if any date is nontreatable
				try{
					if(!DateUtil.convertStringToDate(paymentDate).before(secondDate)){
						// Throwing into the local catch sends both a failed comparison and any
						// exception from parsing to the same error entry.
						throw new Exception();
					}						

				}catch(Exception e){
					el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_60DAYS_FROM_BILLDATE,COMMON_MESSAGE+"-PaymentDate must be less than billDate+60");				  
					elArrayList.add(el);
				}
			}else{
				// Treatable accounts are checked by region: C or W against the second treatment
				// date, E against the third. Any other or empty region gets no limit check.
				if(!MiscUtils.isStringNullOrEmpty(acctRegion)){
					if(acctRegion.equalsIgnoreCase("C") ||acctRegion.equalsIgnoreCase("W"))
					{
						try{
							// Example: a second treatment of 03/15 in year Y gives a limit of
							// 03/13. A payment on 03/13 fails because before is strict; one on
							// 03/12 passes.
							if(!DateUtil.convertStringToDate(paymentDate).before(DateUtil.addOrSubtractDaysFromGivenDate(secondDate, -2))){
								throw new Exception();
							}
						
						}catch(Exception e){
							el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_SECOND_TREATMENT_DATE_PAST_2_DAYS,COMMON_MESSAGE+"-PaymentDate must be less than SecondTreatmentDate-2");				  
							elArrayList.add(el);
						}
					
					}
					else if(acctRegion.equalsIgnoreCase("E"))
					{
						try{
							// Same strict rule using the third treatment date minus three days;
							// for example, 04/10 gives a limit of 04/07.
							if(!DateUtil.convertStringToDate(paymentDate).before(DateUtil.addOrSubtractDaysFromGivenDate(thirdDate, -3))){
								throw new Exception();
							}							
						
						}catch(Exception e){
							el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_DATE_GREATER_THAN_THIRD_TREATMENT_DATE_PAST_3_DAYS,COMMON_MESSAGE+"-PaymentDate must be less than ThirdTreatmentDate-3");
							elArrayList.add(el);						
						}					
					}
				}			
			}
		}catch(Exception e){
			el=EventHandlerHelper.buildErrorList(RESPONSE_ERROR_UNABLE_TO_PARSE_DATES,COMMON_MESSAGE+"-Exception occured while accessing the dates");	
			elArrayList.add(el);
		}		
		if(elArrayList.size()>0) 
		{
			logger.info("Error List is not null");
			logger.info("(-)validateResponse");
			return elArrayList.toArray(new ErrorList[0]);
		}
		logger.info(EPWFLogFormatter.formatEndMethod()); 
		// Null, not an empty array, signals that every rule passed.
		return null;  			
	}
	
	/**
	 * Appends a year: the bill's year when the treatment month is the same as or later than the
	 * bill month, and the next year otherwise. With bill month 11 of year Y, "02/10" gives
	 * "02/10/Y+1" and "12/05" gives "12/05/Y".
	 */
	public String calculateTreatYear(String billDate,String treatDateStr) throws Exception{
		logger.info(EPWFLogFormatter.formatStartMethod());
		String treatDateWithYearStr=null;
		int rIntMonth=0;
		int bIntMonth=0;
		int rIntYear=0;
		int bIntYear=0;
		// Null, blank, all-zero, "  /  " and "02/31" values return "NonTreatable", a sentinel that
		// the caller compares with equals.
		if(treatDateStr!=null && !(treatDateStr.equals("")) && !(treatDateStr.equals("     ")) && !(treatDateStr.equals("00000")) && !(treatDateStr.equals("00/00")) && !(treatDateStr.equals("02/31")) && !(treatDateStr.equals("  /  "))){//if valid value
			// Only the month of the trimmed value is parsed; the untrimmed value is the one placed
			// before the year.
			rIntMonth =  Integer.parseInt(treatDateStr.trim().substring(0, 2));
			bIntMonth = Integer.parseInt(billDate.substring(0, 2));		
			bIntYear = Integer.parseInt(billDate.substring(6,10));			
			if (rIntMonth >= bIntMonth) {
				rIntYear = bIntYear;
			} else if (rIntMonth < bIntMonth) {
				rIntYear = bIntYear + 1;
			}
			treatDateWithYearStr=treatDateStr+"/"+rIntYear;
			logger.info(EPWFLogFormatter.formatEndMethod());
			return treatDateWithYearStr;			
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return "NonTreatable";				
	}
	
	
	 /**
	  * The header is stamped with the current time, and the response holds a single status entry
	  * marked S with no error list.
	  */
	 private ReportPaymentResponseWrapper createSuccessResponse(String requestId,RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper){
		 logger.info(EPWFLogFormatter.formatStartMethod());
			ReportPaymentResponseWrapper reportPaymentResponseWrapper=new ReportPaymentResponseWrapper();
			EPWFHeaderInfo header=EPWFHeaderInfo.Factory.newInstance();
			header.setMessageSrcSystem("EPWF");
			header.setSendTimeStamp(Calendar.getInstance());
			header.setRequestId(requestId);
			reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
			reportPaymentResponseWrapper.getResponse().setRequestType("validatePaymentDate");
			RAPResponseInfo rapResponseInfo=RAPResponseInfo.Factory.newInstance();
			RequestStatusInfo[] requestStatusInfo=new RequestStatusInfo[1];
			requestStatusInfo[0]=RequestStatusInfo.Factory.newInstance();
			requestStatusInfo[0].setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
			rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
			reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);
			logger.info(EPWFLogFormatter.formatEndMethod());
			return reportPaymentResponseWrapper;
		 
	 }
	 
	 /**
	  * Emits one status entry per error, each marked F with its own ErrorList, so the entry count
	  * equals errorList.length. The header is built the same way as in the success response.
	  */
	 private ReportPaymentResponseWrapper createFailedResponse(String requestId,ErrorList[] errorList){
		 logger.info(EPWFLogFormatter.formatStartMethod());
			ReportPaymentResponseWrapper reportPaymentResponseWrapper=new ReportPaymentResponseWrapper();
			EPWFHeaderInfo header=EPWFHeaderInfo.Factory.newInstance();
			header.setMessageSrcSystem("EPWF");
			header.setSendTimeStamp(Calendar.getInstance());
			header.setRequestId(requestId);
			reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
			reportPaymentResponseWrapper.getResponse().setRequestType("validatePaymentDate");
			RAPResponseInfo rapResponseInfo=RAPResponseInfo.Factory.newInstance();
			RequestStatusInfo[] requestStatusInfo=new RequestStatusInfo[errorList.length];
			for(int i=0;i<errorList.length;i++)
			{
				requestStatusInfo[i]=RequestStatusInfo.Factory.newInstance();
				requestStatusInfo[i].setErrorList(errorList[i]);
				requestStatusInfo[i].setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
			}
			rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
			reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);
			logger.info(EPWFLogFormatter.formatEndMethod());
			return reportPaymentResponseWrapper;
	 }

}
