/*
 * Builds a customer's payment-and-adjustment history response from four sources: SIA history for
 * the current bill cycle, SIA history for the previous bill cycle, ENS payment history and ENS
 * adjustment history. processRequest runs one processor thread per source and waits for each with
 * a timeout, then passes whatever came back to consolidatePaymentAdjHistoryResp. That method fails
 * the request if a source is missing, turns SIA failure statuses and ENS error codes into
 * warnings, and sorts the ENS records by bill sequence number. It pairs the newest ENS record with
 * the current cycle and the next with the previous cycle, and builds each cycle through
 * buildEpwfPaymentAdjCycle, which groups transactions by date. Failures become an F-status
 * response through buildFailedResponse, and each call works only on its own locals and threads.
 */
package com.minozo.epwf.workflow.activities.general;

import com.centurylink.ensadjhistory.AdjustmentDetail;
import com.centurylink.ensadjhistory.ImmediateAdjHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument.TransactionStatus;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.processor.paymentadjhistory.ENSAdjustmentHistoryProcessor;
import com.minozo.epwf.processor.paymentadjhistory.ENSPaymentHistoryProcessor;
import com.minozo.epwf.processor.paymentadjhistory.SIAPaymentAdjustmentHistoryProcessor;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.siapayadj.CustomerPaymentAndAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument.BillingApplicationId;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle.EPWFPaymentAdjustmentDetail;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle.EPWFPaymentAdjustmentDetail.TransactionDetail;
import com.minozo.siapayadj.bus.xmlSchema.ErrorStatusDocument.ErrorStatus;
import com.minozo.siapayadj.bus.xmlSchema.PaymentAdjustmentInformationT;
import com.minozo.siapayadj.bus.xmlSchema.PaymentAdjustmentListT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * Has no instance fields, since both declared fields are static, so a call's data lives only in
 * locals and in the processor threads it starts.
 */
public class PaymentAdjustmentDataProcessor  {

	private static final long serialVersionUID = 1L;
	/**
	 * The log category is EPWFPaymentAdjHistoryRetrieverActivity, so this class's messages appear
	 * under that name.
	 */
	private static Log logger = LogFactory.getLog(EPWFPaymentAdjHistoryRetrieverActivity.class);
	
	/**
	 * Returns a consolidated response with status S or W, or an F-status response. Any Throwable
	 * thrown while reading properties, running threads or consolidating ends in the general
	 * internal-error response, so callers never see an exception from here.
	 */
	public PaymentAdjustmentHistoryResponseWrapper processRequest(PaymentAdjustmentHistoryRequestWrapper requestWrapper){
		logger.info("(+) processRequest");
		
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = null;
		String siaCurrentBillRespData = null;
		String siaPreviousBillRespData = null;
		PaymentHistoryResponse ensPaymentHistoryRespData = null;
		ImmediateAdjHistoryResponse ensAdjustmentHistoryRespData = null;
		SIAPaymentAdjustmentHistoryProcessor siaCurrentBillProcessThread = null;
		SIAPaymentAdjustmentHistoryProcessor siaPreviousBillProcessThread = null;
		ENSPaymentHistoryProcessor ensPaymentHistoryProcessThread = null;
		ENSAdjustmentHistoryProcessor ensAdjustmentHistoryProcessThread = null;
		// Join timeouts in milliseconds, one for the two SIA threads and one for each ENS thread.
		int ENS_PAY_THREAD_TIME_OUT = 0;
		int ENS_ADJ_THREAD_TIME_OUT = 0;
		int SIA_THREAD_TIME_OUT = 0;
		// Read before the try block so the catch block can echo the request id in the failure
		// response.
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(requestWrapper.getEPWFHeaderInfo());
		try {
			
			String siaCallTimeOut = MiscUtils.getApplicationProperty("PaymentAdjHistoryService", "SIACallTimeOut");
			String ensPayCallTimeOut = MiscUtils.getApplicationProperty("ENSWebService", "ens.PAYMENT_TIMEOUT");
			String ensAdjCallTimeOut = MiscUtils.getApplicationProperty("ENSWebService", "ens.ADJUSTMENT_TIMEOUT");
			
			// Fall back to a 5000 ms wait when no timeout is configured
			if(siaCallTimeOut!=null && !siaCallTimeOut.trim().isEmpty()){
				// A non-numeric value throws NumberFormatException, which the Throwable catch
				// turns into the general failure. A value of 0 makes the later join wait with no
				// limit, and a negative value makes join throw IllegalArgumentException.
				SIA_THREAD_TIME_OUT = Integer.parseInt(siaCallTimeOut.trim());
			}else{
				SIA_THREAD_TIME_OUT = 5000;
			}
			if(ensPayCallTimeOut!=null && !ensPayCallTimeOut.trim().isEmpty()){
				ENS_PAY_THREAD_TIME_OUT = Integer.parseInt(ensPayCallTimeOut);
			}else{
			    ENS_PAY_THREAD_TIME_OUT = 5000;
			}
			if(ensAdjCallTimeOut!=null && !ensAdjCallTimeOut.trim().isEmpty()){
				ENS_ADJ_THREAD_TIME_OUT = Integer.parseInt(ensAdjCallTimeOut);
			}else{
				ENS_ADJ_THREAD_TIME_OUT = 5000;
			}
		   
			// build the BTN from the request LEC BTN
			LECBTNType reqLECBTN = requestWrapper.getLECBTN();
			// The BTN is the NPA, NXX, line number and customer code joined with no separator, and
			// it is used only in the log messages below.
			String btn = reqLECBTN.getBTN().getNPA() + reqLECBTN.getBTN().getNXX() + reqLECBTN.getBTN().getLineNumber() + reqLECBTN.getCustomerCode(); 
			String ban = requestWrapper.getBAN();
			// Create the SIA (current and previous bill cycle) and ENS processor threads
			
			siaCurrentBillProcessThread = new SIAPaymentAdjustmentHistoryProcessor(reqLECBTN, 0, null, null);
			// Both SIA processors take the same LEC BTN and differ only in the second argument: 0
			// for the current-cycle thread, 1 for the previous-cycle thread.
			siaPreviousBillProcessThread = new SIAPaymentAdjustmentHistoryProcessor(reqLECBTN, 1, null, null);
			// The ENS processors are keyed by the BAN, while the SIA processors use the LEC BTN.
			ensPaymentHistoryProcessThread = new ENSPaymentHistoryProcessor(ban);
			ensAdjustmentHistoryProcessThread = new ENSAdjustmentHistoryProcessor(ban);
			
			// Run SIA Adapter call to SIA source system - Current Bill Cycle
			siaCurrentBillProcessThread.start();
			logger.info("PaymentAdjustmentHistory[" + btn + " - " +ban + "]::processRequest[Current Bill Cycle] call SIAPaymentAdjustmentHistoryProcessor" +
					"[" + siaCurrentBillProcessThread.getName() + "]");
			
			// Run SIA Adapter call to SIA source system - Previous Bill Cycle
			siaPreviousBillProcessThread.start();
			logger.info("PaymentAdjustmentHistory[" + btn + " - " +ban + "]::processRequest[Previous Bill Cycle] call SIAPaymentAdjustmentHistoryProcessor" +
					"[" + siaPreviousBillProcessThread.getName() + "]");
			
			// Run ENS payment adapter call to ENS source system
			ensPaymentHistoryProcessThread.start();
			logger.info("PaymentAdjustmentHistory[" + btn + " - " +ban + "]::processRequest[Payment History] call ENSPaymentAdjustmentHistoryProcessor" +
					"[" + ensPaymentHistoryProcessThread.getName() + "]");

			// Run ENS adjustment adapter call to ENS source system
			ensAdjustmentHistoryProcessThread.start();
			logger.info("PaymentAdjustmentHistory[" + btn + " - " +ban + "]::processRequest[Adjustment History] call ENSPaymentAdjustmentHistoryProcessor" +
					"[" + ensAdjustmentHistoryProcessThread.getName() + "]");
			
			// The joins run one after another, and each timeout counts from the moment its own
			// join begins. With the 5000 ms defaults and all four threads hanging, the caller
			// waits up to about 20000 ms, and threads that finish earlier shorten the later joins.
			siaCurrentBillProcessThread.join(SIA_THREAD_TIME_OUT);
			siaPreviousBillProcessThread.join(SIA_THREAD_TIME_OUT);
			ensPaymentHistoryProcessThread.join(ENS_PAY_THREAD_TIME_OUT);
			ensAdjustmentHistoryProcessThread.join(ENS_ADJ_THREAD_TIME_OUT);
			   // Check if SIA call timedout
			if (siaCurrentBillProcessThread.isAlive())
			{
				// SIA call timed out
				siaCurrentBillProcessThread.interrupt();
				// On timeout the response variable stays null. consolidatePaymentAdjHistoryResp
				// then returns the NO_RESPONSE failure for this cycle, so one SIA timeout fails
				// the whole request.
				logger.error("PaymentAdjustmentHistory["+ btn + " - " +ban + "]::processRequest[Current Bill Cycle]"+ 
				"  call SIAPaymentAdjustmentHistoryProcessor Time out error");
			}
			else
			{
				// The result is read only after isAlive is false, that is, after the thread has
				// ended.
				siaCurrentBillRespData =siaCurrentBillProcessThread.getRespXml();
			}
			
			   // Check if SIA call timedout
			if (siaPreviousBillProcessThread.isAlive())
			{
				// SIA call timed out
				siaPreviousBillProcessThread.interrupt();
				logger.error("PaymentAdjustmentHistory["+ btn + " - " +ban + "]::processRequest[Previous Bill Cycle]"+ 
				"  call SIAPaymentAdjustmentHistoryProcessor Time out error");
			}
			else
			{
				siaPreviousBillRespData = siaPreviousBillProcessThread.getRespXml();
			}
		 
			 // Check if ENS call timedout
			if (ensPaymentHistoryProcessThread.isAlive())
			{
				// ENS call timed out
				ensPaymentHistoryProcessThread.interrupt();
				// A timed-out ENS call leaves its data null, which consolidation treats as no
				// response: it raises alarm 6110 and fails the request.
				logger.error("PaymentAdjustmentHistory["+ btn + " - " +ban + "]::processRequest[Payment History]" +
				"  call ENSPaymentAdjustmentHistoryProcessor Time out error");
			}
			else
			{
				// get the ENS response data
				ensPaymentHistoryRespData = ensPaymentHistoryProcessThread.getRespData();
			}
			
			 // Check if ENS call timedout
			if (ensAdjustmentHistoryProcessThread.isAlive())
			{
				// ENS call timed out
				ensAdjustmentHistoryProcessThread.interrupt();
				logger.error("PaymentAdjustmentHistory["+ btn + " - " +ban + "]::processRequest[Adjustment History]" +
				"  call ENSPaymentAdjustmentHistoryProcessor Time out error");
			}
			else
			{
				// get the ENS response data
				ensAdjustmentHistoryRespData = ensAdjustmentHistoryProcessThread.getRespData();
			}

			// The consolidated wrapper is the only result returned on the normal path, whether its
			// status is S, W or F.
			responseWrapper = consolidatePaymentAdjHistoryResp(requestWrapper, siaCurrentBillRespData, siaPreviousBillRespData, ensPaymentHistoryRespData, ensAdjustmentHistoryRespData);
			logger.info("Consolidated response:"+responseWrapper);
		} catch (Throwable e) {
			logger.error("Exception caught in PaymentAdjustmentDataProcessor :: ", e);
			// Parse errors, XmlException from the SIA wrappers and number-format errors in ENS
			// amounts all end up here.
			responseWrapper = buildFailedResponse(requestId, EPWFCommonErrorCodes.PAYMENT_ADJ_HISTORY_RESPONSE_ERROR_GENERAL, "Internal EPWF Error, the request was not processed.");
		} 
		logger.info("(-) processRequest");
		return responseWrapper;
	}
	
	/**
	 * Checks the sources in a fixed order: SIA current, SIA previous, ENS payment, ENS adjustment.
	 * The first missing source returns an F response at once, and sources later in that order are
	 * never inspected. Source errors that do not stop the request go into errorArrayList and make
	 * the final status W.
	 */
	public PaymentAdjustmentHistoryResponseWrapper consolidatePaymentAdjHistoryResp(PaymentAdjustmentHistoryRequestWrapper requestWrapper,
			String siaCurrentBillRespData,
			String siaPreviousBillRespData,
			PaymentHistoryResponse ensPaymentHistoryRespData,
			ImmediateAdjHistoryResponse ensAdjustmentHistoryRespData) throws XmlException, Exception {
		logger.info("(+) consolidatePaymentAdjHistoryResp");
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = null;
		PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle epwfPaymentAdjCycle = null;
		List<EPWFPaymentAdjustmentCycle> epwfPaymentAdjCycleList = null;
		CustomerPaymentAndAdjustmentHistoryResponseWrapper siaCurrentBillRespWrapper = null;
		CustomerPaymentAndAdjustmentHistoryResponseWrapper siaPreviousBillRespWrapper = null;
		// Cycle numbers are given only to cycles that have details, so numbering starts at 1 with
		// no gaps.
		int billCycle = 1;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(requestWrapper.getEPWFHeaderInfo());

		//prepare to build Response object
		responseWrapper = new PaymentAdjustmentHistoryResponseWrapper();
		epwfPaymentAdjCycleList = new ArrayList<EPWFPaymentAdjustmentCycle>();
		
		if(siaCurrentBillRespData!=null){
			// Parses the SIA XML text; a parse failure throws out of this method and becomes the
			// general failure in processRequest.
			siaCurrentBillRespWrapper = new CustomerPaymentAndAdjustmentHistoryResponseWrapper(siaCurrentBillRespData);
		}
		if(siaPreviousBillRespData!=null){
			siaPreviousBillRespWrapper = new CustomerPaymentAndAdjustmentHistoryResponseWrapper(siaPreviousBillRespData);
		}
		
		ArrayList <ErrorList> errorArrayList = new ArrayList <ErrorList>();
		ErrorList errorList;

		/*
		 * Verify the SIA and ENS responses and collect their errors
		 */				
		if(siaCurrentBillRespWrapper == null || 
		   siaCurrentBillRespWrapper.getResponse() == null || 
		   siaCurrentBillRespWrapper.getResponse().getServiceStatusObject() == null) {
			
			// The early return leaves out any errors already collected and the results of the
			// remaining sources.
			responseWrapper = buildFailedResponse(requestId, EPWFCommonErrorCodes.NO_RESPONSE_FROM_SIA_FOR_CURRENT_BILL, "NO RESPONSE FROM SIA FOR CURRENT BILL");
			return responseWrapper;
		}
		
		// An F status from SIA is recorded as a warning, not a failure, and the cycle is still
		// built from whatever data the response holds.
		if(siaCurrentBillRespWrapper.getResponse().getServiceStatusObject().getErrorStatus().equals(ErrorStatus.F)) {
			errorList = EventHandlerHelper.buildErrorList(
										  	siaCurrentBillRespWrapper.getResponse().getServiceStatusObject().getErrorCode(),
										  	siaCurrentBillRespWrapper.getResponse().getServiceStatusObject().getErrorMessage());
			errorArrayList.add(errorList);
		}
		
		if(siaPreviousBillRespWrapper == null || 
		   siaPreviousBillRespWrapper.getResponse() == null || 
		   siaPreviousBillRespWrapper.getResponse().getServiceStatusObject() == null) {
			
			responseWrapper = buildFailedResponse(requestId, EPWFCommonErrorCodes.NO_RESPONSE_FROM_SIA_FOR_PREVIOUS_BILL, "NO RESPONSE FROM SIA FOR PREVIOUS BILL");
			return responseWrapper;
		}
		
		if(siaPreviousBillRespWrapper.getResponse().getServiceStatusObject().getErrorStatus().equals(ErrorStatus.F)) {
			errorList = EventHandlerHelper.buildErrorList(
					  							siaPreviousBillRespWrapper.getResponse().getServiceStatusObject().getErrorCode(),
					  							siaPreviousBillRespWrapper.getResponse().getServiceStatusObject().getErrorMessage());
			errorArrayList.add(errorList);
		}
		
		// A user validation failure from ENS raises alarm "6110" and fails the request with the
		// ENS error code and message, instead of being listed as a warning; no ENS response fails
		// it as no response.
		if(ensPaymentHistoryRespData==null || (ensPaymentHistoryRespData.getError()!=null && 
				"USER_VALIDATION_FAILED".equalsIgnoreCase(ensPaymentHistoryRespData.getError().getErrorCode()))){
			AlarmLogger.sendMessage("6110");
			responseWrapper = ensPaymentHistoryRespData==null
					? buildFailedResponse(requestId, EPWFCommonErrorCodes.NO_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS, EPWFCommonErrorCodes.NO_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS_MSG)
					: buildFailedResponse(requestId, ensPaymentHistoryRespData.getError().getErrorCode(), ensPaymentHistoryRespData.getError().getErrorMessage());
			return responseWrapper;
		}
		
		// Past the check above, ensPaymentHistoryRespData is non-null, and any other ENS error
		// code becomes a warning instead of stopping the request.
		if(ensPaymentHistoryRespData!=null && ensPaymentHistoryRespData.getError()!=null && ensPaymentHistoryRespData.getError().getErrorCode()!=null) {
			errorList = EventHandlerHelper.buildErrorList(ensPaymentHistoryRespData.getError().getErrorCode(),ensPaymentHistoryRespData.getError().getErrorMessage());
			errorArrayList.add(errorList);
		}
		
		if(ensAdjustmentHistoryRespData==null || (ensAdjustmentHistoryRespData.getError()!=null && 
				"USER_VALIDATION_FAILED".equalsIgnoreCase(ensAdjustmentHistoryRespData.getError().getErrorCode()))){
			AlarmLogger.sendMessage("6110");
			responseWrapper = ensAdjustmentHistoryRespData==null
					? buildFailedResponse(requestId, EPWFCommonErrorCodes.NO_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS, EPWFCommonErrorCodes.NO_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS_MSG)
					: buildFailedResponse(requestId, ensAdjustmentHistoryRespData.getError().getErrorCode(), ensAdjustmentHistoryRespData.getError().getErrorMessage());
			return responseWrapper;
		}
		
		if(ensAdjustmentHistoryRespData!=null && ensAdjustmentHistoryRespData.getError()!=null && ensAdjustmentHistoryRespData.getError().getErrorCode()!=null) {
			errorList = EventHandlerHelper.buildErrorList(ensAdjustmentHistoryRespData.getError().getErrorCode(),ensAdjustmentHistoryRespData.getError().getErrorMessage());
			errorArrayList.add(errorList);
		}
		
		//Sort ENS Payment History data on Bill Sequence number
		List<PaymentDetails> sortedEnsPayDetailsList = getSortedEnsPayHistoryRespData(ensPaymentHistoryRespData.getPaymentList());
		
		//Sort ENS Adjustment History data on Bill Sequence number
		List<AdjustmentDetail> sortedEnsAdjDetailsList = getSortedEnsAdjHistoryRespData(ensAdjustmentHistoryRespData.getAdjustmentDetailList());

		// Each ENS list is in descending bill sequence order, so index 0 goes with the current
		// cycle and index 1 with the previous one. For sequence numbers 7, 9, 8 the sorted order
		// is 9, 8, 7: 9 is current, 8 is previous and 7 is not used. Shorter or null lists leave
		// these as null.
		PaymentDetails currBillEnsPayDetails = null;
		PaymentDetails prevBillEnsPayDetails = null;
		AdjustmentDetail currBillEnsAdjDetails = null;
		AdjustmentDetail prevBillEnsAdjDetails = null;
		
		if(sortedEnsPayDetailsList!=null && sortedEnsPayDetailsList.size()>0){
			currBillEnsPayDetails = sortedEnsPayDetailsList.get(0);
		}
		
		if(sortedEnsPayDetailsList!=null && sortedEnsPayDetailsList.size()>1){
			prevBillEnsPayDetails = sortedEnsPayDetailsList.get(1);
		}
		
		if(sortedEnsAdjDetailsList!=null && sortedEnsAdjDetailsList.size()>0){
			currBillEnsAdjDetails = sortedEnsAdjDetailsList.get(0);
		}
		
		if(sortedEnsAdjDetailsList!=null && sortedEnsAdjDetailsList.size()>1){
			prevBillEnsAdjDetails = sortedEnsAdjDetailsList.get(1);
		}

		// A cycle with no details is left out of the response.
		epwfPaymentAdjCycle = buildEpwfPaymentAdjCycle(siaCurrentBillRespWrapper, currBillEnsPayDetails, currBillEnsAdjDetails);
		
		if(epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList() != null &&
				epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList().size() > 0){
			// The post-increment gives the current cycle 1 and moves the counter to 2. If the
			// current cycle is empty, the previous cycle below takes number 1 instead.
			epwfPaymentAdjCycle.setBillCycle(billCycle++);
			epwfPaymentAdjCycleList.add(epwfPaymentAdjCycle);
		}
		
		epwfPaymentAdjCycle = buildEpwfPaymentAdjCycle(siaPreviousBillRespWrapper, prevBillEnsPayDetails, prevBillEnsAdjDetails);
		if(epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList() != null &&
				epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList().size() > 0){
			epwfPaymentAdjCycle.setBillCycle(billCycle);
			epwfPaymentAdjCycleList.add(epwfPaymentAdjCycle);
		}
				
		// The response header has the same form as the one createFailedResponseWrapper builds,
		// with a fresh send timestamp.
		responseWrapper.setEPWFPaymentAdjustmentCycleArray(epwfPaymentAdjCycleList.toArray(new EPWFPaymentAdjustmentCycle[epwfPaymentAdjCycleList.size()]));
		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		
		/*
		 * Set the transaction status
		 */
		if(errorArrayList != null && errorArrayList.size() != 0) {
			// Any collected source error gives status W, with the errors listed alongside the
			// data. Otherwise the status is S and no error list is set.
			responseWrapper.setErrorList(errorArrayList.toArray(new ErrorList[0]));
			responseWrapper.setTransactionStatus(TransactionStatus.W);
		} else {												
			responseWrapper.setTransactionStatus(TransactionStatus.S);
		}
		
		logger.info("(-) consolidatePaymentAdjHistoryResp");
		return responseWrapper;
	}
	
	/**
	 * This method builds one bill cycle by grouping the SIA entries and at most one ENS adjustment
	 * and one ENS payment by transaction date, newest date first.
	 */
	public EPWFPaymentAdjustmentCycle buildEpwfPaymentAdjCycle(CustomerPaymentAndAdjustmentHistoryResponseWrapper siaRespWrapper,
			PaymentDetails ensPayDetails, AdjustmentDetail ensAdjDetails) throws Exception{
		// If the SIA response or its return data set is missing, the cycle comes back with no
		// details. The ENS entries are also dropped in that case, because they are added only
		// inside that branch.
		logger.info("(+) buildEpwfPaymentAdjCycle");
		EPWFPaymentAdjustmentDetail epwfPaymentAdjustmentDetail = null;
		PaymentAdjustmentListT paymentAdjustmentList = null;
		String transDate = null; 
		PaymentAdjustmentInformationT paymentAdjustmentInfo = null;
		TransactionDetail transDetail = null;
		List<EPWFPaymentAdjustmentDetail> epwfPaymentAdjDetailList = new ArrayList<EPWFPaymentAdjustmentDetail>();
		EPWFPaymentAdjustmentCycle epwfPaymentAdjustmentCycle = EPWFPaymentAdjustmentCycle.Factory.newInstance();
		List<TransactionDetail> transDetailList = new ArrayList<TransactionDetail>();
		List<TransactionDetail> transDetailsList = null;
		// Transactions grouped by date, keys in descending order
		Map<String,List<TransactionDetail>> transDetailsMap = new TreeMap<String,List<TransactionDetail>>(new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				// Each comparison parses both keys, and the TreeMap calls it on every get and put.
				Calendar c1 = convertDateStringToCalendar(o1);
				Calendar c2 = convertDateStringToCalendar(o2);
				// Reversing the comparison puts later dates first, so the map iterates newest date
				// first.
				if (c1 != null && c2 != null && c1.compareTo(c2) != 0) {
					return c2.compareTo(c1);
				}
				// A key that does not parse sorts after every key that does.
				if ((c1 == null) != (c2 == null)) {
					return c1 == null ? 1 : -1;
				}
				// Ties fall back to reverse string order. This keeps keys that are different
				// strings for the same day, such as month and day written with and without leading
				// zeros, as separate groups.
				return o2.compareTo(o1);
			}
		
		});
		// The count stays 0 when the SIA list is null, so the loop does not run.
		int pmtAdjCount = 0;
		if(siaRespWrapper != null &&
				siaRespWrapper.getResponse() != null &&
				siaRespWrapper.getResponse().getReturnDataSet() != null){
			paymentAdjustmentList = siaRespWrapper.getResponse().getReturnDataSet().getPaymentAdjustmentList();
			if(paymentAdjustmentList != null){
				pmtAdjCount = paymentAdjustmentList.getPaymentAdjustmentCount();
			}	
			for(int item = 0; item < pmtAdjCount; item++){
				paymentAdjustmentInfo = paymentAdjustmentList.getPaymentAdjustmentInfoArray(item);
				if(paymentAdjustmentInfo != null){
					// SIA dates are formatted as MM/dd/yyyy keys. A null date gives an empty key,
					// which does not parse and so sorts after the dated groups.
					transDate = convertCalendarToString(paymentAdjustmentInfo.getTransactionEffectiveDate());
					transDetail = TransactionDetail.Factory.newInstance();
					transDetail.setBillingApplicationId(BillingApplicationId.CRIS);
					transDetail.setTransactionType(paymentAdjustmentInfo.getDescription());
					if(paymentAdjustmentInfo.getAmount() != null){
						// SIA amounts are numeric objects and are converted through their double
						// value.
						transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(paymentAdjustmentInfo.getAmount().doubleValue()));
					}
					if(paymentAdjustmentInfo.getPaymentNumber() != null){
						transDetail.setTransactionId(paymentAdjustmentInfo.getPaymentNumber());
					}
				}
				// While the map is empty, transDetailsList is still null, so the first entry
				// always starts a new group. After that, get finds the group for this date or
				// returns null.
				if(transDetailsMap != null && !transDetailsMap.isEmpty()){
					transDetailsList = transDetailsMap.get(transDate);
				}
				if(transDetailsList == null){
					transDetailsList = new ArrayList<TransactionDetail>();
					transDetailsList.add(transDetail);
					transDetailsMap.put(transDate, transDetailsList);
				} else {
					transDetailsList.add(transDetail);
				}
			}// End payment adjustment info for loop
			
			// The ENS adjustment create date is used as a key exactly as received. It joins an SIA
			// group only if it is the same string or a string for the same day, which the
			// comparator treats as equal.
			if(ensAdjDetails!=null && ensAdjDetails.getAdjCreateDate()!=null){
				transDate = ensAdjDetails.getAdjCreateDate();
				transDetail = TransactionDetail.Factory.newInstance();
				transDetail.setBillingApplicationId(BillingApplicationId.ENS);
				if(ensAdjDetails.getAdjAmount()!=null){
					// A non-numeric ENS amount makes parseDouble throw, and processRequest turns
					// that into the general failure.
					transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(Double.parseDouble(ensAdjDetails.getAdjAmount())));
				}
				transDetail.setTransactionType("ENSEMBLE ADJUSTMENT");
				if(transDetailsMap != null && !transDetailsMap.isEmpty()){
					transDetailsList = transDetailsMap.get(transDate);
				}
				if(transDetailsList == null){
					transDetailsList = new ArrayList<TransactionDetail>();
					transDetailsList.add(transDetail);
					transDetailsMap.put(transDate, transDetailsList);
				} else {
					transDetailsList.add(transDetail);
				}
			}
			
			// The ENS payment is grouped by its bill date, not by a payment date.
			if(ensPayDetails!=null && ensPayDetails.getBillDate()!=null){
				transDate = ensPayDetails.getBillDate();
				transDetail = TransactionDetail.Factory.newInstance();
				transDetail.setBillingApplicationId(BillingApplicationId.ENS);
				// Only the ENS payment gets a transaction id; the ENS adjustment entry has none.
				transDetail.setTransactionId(ensPayDetails.getPaymentID());
				if(ensPayDetails.getAmountPaid()!=null){
					transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(Double.parseDouble(ensPayDetails.getAmountPaid())));
				}
				transDetail.setTransactionType("PAYMENT");
				if(transDetailsMap != null && !transDetailsMap.isEmpty()){
					transDetailsList = transDetailsMap.get(transDate);
				}
				if(transDetailsList == null){
					transDetailsList = new ArrayList<TransactionDetail>();
					transDetailsList.add(transDetail);
					transDetailsMap.put(transDate, transDetailsList);
				} else {
					transDetailsList.add(transDetail);
				}
			}
			
			// Iterating the TreeMap gives one detail per date, newest first, and transactions
			// within a date keep the order they were added: SIA first, then the ENS adjustment,
			// then the ENS payment.
			Set<Entry<String,List<TransactionDetail>>> s = transDetailsMap.entrySet();
			for(Map.Entry<String, List<TransactionDetail>> entry : s){
				epwfPaymentAdjustmentDetail = EPWFPaymentAdjustmentDetail.Factory.newInstance();
				transDetailList = entry.getValue();
				epwfPaymentAdjustmentDetail.setTransactionDetailArray(transDetailList.toArray(new TransactionDetail[transDetailList.size()]));
				// The key is parsed back into a Calendar, so a key that does not parse gives a
				// detail with a null transaction date.
				epwfPaymentAdjustmentDetail.setTransactionDate(convertDateStringToCalendar(entry.getKey()));
				epwfPaymentAdjDetailList.add(epwfPaymentAdjustmentDetail);
			}
			
			epwfPaymentAdjustmentCycle.setEPWFPaymentAdjustmentDetailArray(epwfPaymentAdjDetailList.toArray(new EPWFPaymentAdjustmentDetail[epwfPaymentAdjDetailList.size()]));
		}
		logger.info("(-) buildEpwfPaymentAdjCycle");
		return epwfPaymentAdjustmentCycle;
	}

	/**
	 * Arrays.asList is a view over the array, so the sort also reorders the array it was given.
	 * Records are ordered by descending bill sequence number using its natural order. A null array
	 * returns null, which the caller treats as no ENS records, and a single element is returned
	 * unsorted.
	 */
	private List<PaymentDetails> getSortedEnsPayHistoryRespData(PaymentDetails[] ensPayDetailsArray) {
		if(ensPayDetailsArray == null){
			return null;
		}
		List<PaymentDetails> ensPayDetailsList = Arrays.asList(ensPayDetailsArray);
		if(ensPayDetailsList!=null && ensPayDetailsList.size()>1){
			Collections.sort(ensPayDetailsList, new Comparator<PaymentDetails>() {   
				@Override
				public int compare(PaymentDetails paymentDetails1, PaymentDetails paymentDetails2) {
					return paymentDetails2.getBillSeqNumber().compareTo(paymentDetails1.getBillSeqNumber());
				}    
			});
		}

		return ensPayDetailsList;
	}
	
	/**
	 * Same ordering as the payment sort, highest bill sequence number first.
	 */
	private List<AdjustmentDetail> getSortedEnsAdjHistoryRespData(AdjustmentDetail[] ensAdjDetailsArray) {
		
		if(ensAdjDetailsArray == null){
			return null;
		}
		
		List<AdjustmentDetail> ensAdjDetailsList = Arrays.asList(ensAdjDetailsArray);
		if(ensAdjDetailsList!=null && ensAdjDetailsList.size()>1){
			Collections.sort(ensAdjDetailsList, new Comparator<AdjustmentDetail>() {   
				@Override
				public int compare(AdjustmentDetail adjustmentDetail1, AdjustmentDetail adjustmentDetail2) {
					return adjustmentDetail2.getBillSeqNumber().compareTo(adjustmentDetail1.getBillSeqNumber());
				}    
			});
		}

		return ensAdjDetailsList;
	}
	
	/**
	 * Wraps one error code and message into a single-entry error list and returns an F-status
	 * response carrying the given request id.
	 */
	private PaymentAdjustmentHistoryResponseWrapper buildFailedResponse(String requestId, String errorCode, String errorMsg) {
		logger.info("(+) buildFailedResponse");
		ErrorList errorList = EventHandlerHelper.buildErrorList(errorCode,errorMsg);
		ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
		errorArrayList.add(errorList);
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
		// The response XML is built for logging only when INFO is enabled.
		if(logger.isInfoEnabled()) {
	    	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
	    } 
		logger.info("(-) buildFailedResponse");
		return responseWrapper;
	}
	
	/**
	 * The header has the same fields as a successful response, while the status is F and the body
	 * carries only the error list, with no cycles.
	 */
	private PaymentAdjustmentHistoryResponseWrapper createFailedResponseWrapper(String requestId, ErrorList[] errorList) {
		logger.info("(+) createFailedResponseWrapper");
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = new PaymentAdjustmentHistoryResponseWrapper();
		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatus.F);
		responseWrapper.setErrorList(errorList);	
		logger.info("(-) createFailedResponseWrapper");
		return responseWrapper;
	}

	/**
	 * Formats with the Calendar's time in the default time zone, and returns an empty string for
	 * null.
	 */
	private String convertCalendarToString(Calendar cal) {
		if(cal == null) {
			return "";
		}
		String str = "";
		
		// A new formatter is created on each call, so no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		str = sdf.format(cal.getTime());
		
		return str;
	}
	/**
	 * To convert string dates of format MM/dd/yyyy to Calendar object
	 * 
	 * @param dateStr date in MM/dd/yyyy format
	 * @return the Calendar at midnight of that date, or null if the string is empty or invalid
	 */
	public static Calendar convertDateStringToCalendar(String dateStr) {
		// Null or empty input returns null before any parsing.
		if (MiscUtils.getNotNullString(dateStr).equals(""))
			return null;
		try {
			Calendar cal = Calendar.getInstance();
			// Input that does not split into exactly three parts, such as a value with only month
			// and year, returns null.
			String[] elements = dateStr.split("/");
			if (elements.length != 3)
				return null;
			// Calendar months start at 0, so a month of 12 becomes index 11. The Calendar is
			// lenient by default, so a month of 13 rolls over into January of the next year.
			int month = Integer.parseInt(elements[0]) - 1;
			int day = Integer.parseInt(elements[1]);
			int year = Integer.parseInt(elements[2]);
			// This call sets only year, month and day; the time fields still hold the current
			// time, and the zeroing below makes dates on the same day compare equal.
			cal.set(year, month, day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal;
		} catch (Exception e) {
			return null;
		}
	}
}
