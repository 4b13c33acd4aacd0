package com.minozo.epwf.processor.paymentadjhistory;

import com.centurylink.ensadjhistory.AdjustmentDetail;
import com.centurylink.ensadjhistory.ImmediateAdjHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.siapayadj.CustomerPaymentAndAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument.BillingApplicationId;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle.EPWFPaymentAdjustmentDetail;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle.EPWFPaymentAdjustmentDetail.TransactionDetail;
import com.minozo.siapayadj.bus.xmlSchema.ErrorStatusDocument;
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
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * The processRequest() method starts two separate threads to get "Current" and "Previous" Bill data from SIA system and also starts two different threads to get "Payment History" and "Adjustment History" data from ENS System. and consolidates all the
 * data into one response and sends the response.
 */
public class PaymentAdjustmentDataProcessor {

    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(PaymentAdjustmentDataProcessor.class);

    /**
     * Runs the four backend calls in parallel and waits for each with its own timeout. Any
     * Throwable, such as a bad timeout property or a non-numeric ENS amount, is logged and
     * answered with the 90011 failure instead of propagating.
     */
    public PaymentAdjustmentHistoryResponseWrapper processRequest(PaymentAdjustmentHistoryRequestWrapper requestWrapper) {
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

        int ENS_PAY_THREAD_TIME_OUT = 0;
        int ENS_ADJ_THREAD_TIME_OUT = 0;
        int SIA_THREAD_TIME_OUT = 0;

        String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(requestWrapper.getEPWFHeaderInfo());

        try {
            /*
             * Get values from properties file using getApplicationProperty from MiscUtils for TimeOut of ENS & SIA calls.
             */
            String siaCallTimeOut = MiscUtils.getApplicationProperty("PaymentAdjHistoryService", "SIACallTimeOut");
            String ensPayCallTimeOut = MiscUtils.getApplicationProperty("ENSWebService", "ens.PAYMENT_TIMEOUT");
            String ensAdjCallTimeOut = MiscUtils.getApplicationProperty("ENSWebService", "ens.ADJUSTMENT_TIMEOUT");

            // Timeouts are milliseconds passed to Thread.join. A missing or blank property falls
            // back to 5000. A value that is not a plain integer, including one with surrounding
            // spaces, throws NumberFormatException into the catch below.
            if (null != siaCallTimeOut && !siaCallTimeOut.trim().isEmpty()) {
                SIA_THREAD_TIME_OUT = Integer.parseInt(siaCallTimeOut);
            } else {
                SIA_THREAD_TIME_OUT = 5000;
            }
            if (null != ensPayCallTimeOut && !ensPayCallTimeOut.trim().isEmpty()) {
                ENS_PAY_THREAD_TIME_OUT = Integer.parseInt(ensPayCallTimeOut);
            } else {
                ENS_PAY_THREAD_TIME_OUT = 5000;
            }
            if (null != ensAdjCallTimeOut && !ensAdjCallTimeOut.trim().isEmpty()) {
                ENS_ADJ_THREAD_TIME_OUT = Integer.parseInt(ensAdjCallTimeOut);
            } else {
                ENS_ADJ_THREAD_TIME_OUT = 5000;
            }

            LECBTNType reqLECBTN = requestWrapper.getLECBTN();

            // btn joins NPA, NXX, line number and customer code, and is used only in log lines.
            String btn = reqLECBTN.getBTN().getNPA() + reqLECBTN.getBTN().getNXX() + reqLECBTN.getBTN().getLineNumber()
                    + reqLECBTN.getCustomerCode();
            String ban = requestWrapper.getBAN();

            // Create New threads for SIA calls and ENS calls.

            siaCurrentBillProcessThread = new SIAPaymentAdjustmentHistoryProcessor(reqLECBTN, 0, null, null);
            // The second argument is the only difference between the two SIA calls. The logs below
            // label 0 as the current bill cycle and 1 as the previous.
            siaPreviousBillProcessThread = new SIAPaymentAdjustmentHistoryProcessor(reqLECBTN, 1, null, null);
            ensPaymentHistoryProcessThread = new ENSPaymentHistoryProcessor(ban);
            ensAdjustmentHistoryProcessThread = new ENSAdjustmentHistoryProcessor(ban);

            // Start Threads
            siaCurrentBillProcessThread.start();
            logger.info("PaymentAdjustmentHistory[" + btn + " - " + ban
                    + "]::processRequest[Current Bill Cycle] call SIAPaymentAdjustmentHistoryProcessor" + "["
                    + siaCurrentBillProcessThread.getName() + "]");

            siaPreviousBillProcessThread.start();
            logger.info("PaymentAdjustmentHistory[" + btn + " - " + ban
                    + "]::processRequest[Previous Bill Cycle] call SIAPaymentAdjustmentHistoryProcessor" + "["
                    + siaPreviousBillProcessThread.getName() + "]");

            ensPaymentHistoryProcessThread.start();
            logger.info("PaymentAdjustmentHistory[" + btn + " - " + ban
                    + "]::processRequest[Payment History] call ENSPaymentAdjustmentHistoryProcessor" + "["
                    + ensPaymentHistoryProcessThread.getName() + "]");

            ensAdjustmentHistoryProcessThread.start();
            logger.info("PaymentAdjustmentHistory[" + btn + " - " + ban
                    + "]::processRequest[Adjustment History] call ENSPaymentAdjustmentHistoryProcessor" + "["
                    + ensAdjustmentHistoryProcessThread.getName() + "]");

            // Join the Threads before timeOut for SIA calls and ENS calls.

            siaCurrentBillProcessThread.join(SIA_THREAD_TIME_OUT);
            // These joins run one after another, and each timeout starts when its join is called.
            // With the defaults the worst-case wait is 5000 + 5000 + 5000 + 5000 = 20000 ms. A
            // thread that has already ended returns at once.
            siaPreviousBillProcessThread.join(SIA_THREAD_TIME_OUT);

            ensPaymentHistoryProcessThread.join(ENS_PAY_THREAD_TIME_OUT);
            ensAdjustmentHistoryProcessThread.join(ENS_ADJ_THREAD_TIME_OUT);

            // Check for Alive status of threads and log time out error if
            // threads not responding

            if (siaCurrentBillProcessThread.isAlive()) {
                // A timed-out thread is interrupted and its result is never read. The data stays
                // null, so consolidation reports that source as missing.
                siaCurrentBillProcessThread.interrupt();
                logger.error("PaymentAdjustmentHistory[" + btn + " - " + ban
                        + "]::processRequest[Current Bill Cycle]  call SIAPaymentAdjustmentHistoryProcessor Time out error");
            } else {
                // The result is read only after isAlive returns false, so the thread has ended and
                // its writes are visible here.
                siaCurrentBillRespData = siaCurrentBillProcessThread.getRespXml();
            }
            if (siaPreviousBillProcessThread.isAlive()) {
                siaPreviousBillProcessThread.interrupt();
                logger.error("PaymentAdjustmentHistory[" + btn + " - " + ban
                        + "]::processRequest[Previous Bill Cycle]  call SIAPaymentAdjustmentHistoryProcessor Time out error");
            } else {
                siaPreviousBillRespData = siaPreviousBillProcessThread.getRespXml();
            }

            if (ensPaymentHistoryProcessThread.isAlive()) {
                ensPaymentHistoryProcessThread.interrupt();
                logger.error("PaymentAdjustmentHistory[" + btn + " - " + ban
                        + "]::processRequest[Payment History]  call ENSPaymentAdjustmentHistoryProcessor Time out error");
            } else {
                ensPaymentHistoryRespData = ensPaymentHistoryProcessThread.getRespData();
            }

            if (ensAdjustmentHistoryProcessThread.isAlive()) {
                ensAdjustmentHistoryProcessThread.interrupt();
                logger.error("PaymentAdjustmentHistory[" + btn + " - " + ban
                        + "]::processRequest[Adjustment History]  call ENSPaymentAdjustmentHistoryProcessor Time out error");
            } else {
                ensAdjustmentHistoryRespData = ensAdjustmentHistoryProcessThread.getRespData();
            }

            // Consolidate the response from all the threads and send the
            // response back to the client.
            responseWrapper = consolidatePaymentAdjHistoryResp(requestWrapper, siaCurrentBillRespData, siaPreviousBillRespData,
                    ensPaymentHistoryRespData, ensAdjustmentHistoryRespData);
        } catch (Throwable e) {
            logger.error("Exception caught in PaymentAdjustmentDataProcessor :: ", e);
            responseWrapper = buildFailedResponse(requestId, "90011",
                    "Internal EPWF Error, the request was not processed.");
        }

        logger.info("(-) processRequest");
        return responseWrapper;
    }

    /**
     * consolidates all the response XML data received from all the threads, build them into the response object of type
     * PaymentAdjustmentHistoryResponseWrapper. In case of no response data or invalid response data received from one or more threads
     * relevant error code and error message is added in the returned response object.
     * 
     * @param requestWrapper - Received request object.
     * @param siaCurrentBillRespData - Response data from SIA thread for current bill cycle.
     * @param siaPreviousBillRespData - Response data from SIA thread for previous bill cycle.
     * @param ensPaymentHistoryRespData - Response data from ENS thread for payment history information.
     * @param ensAdjustmentHistoryRespData - Response data from ENS thread for Adjustment history information.
     * @return PaymentAdjustmentHistoryResponseWrapper
     * @throws XmlException
     * @throws Exception
     */
    public PaymentAdjustmentHistoryResponseWrapper consolidatePaymentAdjHistoryResp(PaymentAdjustmentHistoryRequestWrapper requestWrapper,
            String siaCurrentBillRespData, String siaPreviousBillRespData, PaymentHistoryResponse ensPaymentHistoryRespData,
            ImmediateAdjHistoryResponse ensAdjustmentHistoryRespData) throws XmlException, Exception {
        logger.info("(+) consolidatePaymentAdjHistoryResp");

        PaymentAdjustmentHistoryResponseWrapper responseWrapper = null;
        EPWFPaymentAdjustmentCycle epwfPaymentAdjCycle = null;
        List<EPWFPaymentAdjustmentCycle> epwfPaymentAdjCycleList = null;

        CustomerPaymentAndAdjustmentHistoryResponseWrapper siaCurrentBillRespWrapper = null;
        CustomerPaymentAndAdjustmentHistoryResponseWrapper siaPreviousBillRespWrapper = null;

        // Cycle numbers start at 1 and advance only for non-empty cycles.
        int billCycle = 1;

        String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(requestWrapper.getEPWFHeaderInfo());
        String ensUserFailedErrorCd = MiscUtils.getApplicationProperty("ENSWebService", "ens.USER_FAILED_ERROR_CODE");

        responseWrapper = new PaymentAdjustmentHistoryResponseWrapper();
        epwfPaymentAdjCycleList = new ArrayList<EPWFPaymentAdjustmentCycle>();

        // A response string exists only if its thread finished in time. A null string leaves the
        // wrapper null, which the checks below turn into 90014 or 90015.
        if (null != siaCurrentBillRespData) {
            siaCurrentBillRespWrapper = new CustomerPaymentAndAdjustmentHistoryResponseWrapper(siaCurrentBillRespData);
        }
        if (null != siaPreviousBillRespData) {
            siaPreviousBillRespWrapper = new CustomerPaymentAndAdjustmentHistoryResponseWrapper(siaPreviousBillRespData);
        }

        // Collects warnings from all four sources. Checks run SIA current, then SIA previous, then
        // ENS, and the first hard failure returns at once with only its own error.
        ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        // Adds a warning if SIA reports an error for the current bill cycle; fails if there is no response at all
        if (null != siaCurrentBillRespWrapper && null != siaCurrentBillRespWrapper.getResponse()
                && siaCurrentBillRespWrapper.getResponse().getServiceStatusObject() != null) {
            if (siaCurrentBillRespWrapper.getResponse().getServiceStatusObject().getErrorStatus()
                    .equals(ErrorStatusDocument.ErrorStatus.F)) {

                ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(siaCurrentBillRespWrapper.getResponse()
                        .getServiceStatusObject().getErrorCode(), siaCurrentBillRespWrapper.getResponse().getServiceStatusObject()
                        .getErrorMessage());
                errorArrayList.add(errorList);
            }
        } else {
            responseWrapper = buildFailedResponse(requestId, "90014", "NO RESPONSE FROM SIA FOR CURRENT BILL");
            return responseWrapper;
        }

        // Adds a warning if SIA reports an error for the previous bill cycle; fails if there is no response at all
        if (null != siaPreviousBillRespWrapper && null != siaPreviousBillRespWrapper.getResponse()
                && siaPreviousBillRespWrapper.getResponse().getServiceStatusObject() != null) {
            if (siaPreviousBillRespWrapper.getResponse().getServiceStatusObject().getErrorStatus()
                    .equals(ErrorStatusDocument.ErrorStatus.F)) {

                ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(siaPreviousBillRespWrapper.getResponse()
                        .getServiceStatusObject().getErrorCode(), siaPreviousBillRespWrapper.getResponse().getServiceStatusObject()
                        .getErrorMessage());
                errorArrayList.add(errorList);
            }
        } else {
            responseWrapper = buildFailedResponse(requestId, "90015", "NO RESPONSE FROM SIA FOR PREVIOUS BILL");
            return responseWrapper;
        }

        // Both ENS responses must be present. If either thread timed out or returned nothing,
        // alarm 6109 is raised and the whole request fails, even when SIA data is available.
        if (null != ensPaymentHistoryRespData && null != ensAdjustmentHistoryRespData) {
            // The configured user-failed code turns an ENS error into a full failure, with ENS's
            // own code and message and alarm 6110. Any other ENS error code only adds a warning.
            // When an error is present and the property is missing, ensUserFailedErrorCd is null,
            // so this call throws NullPointerException; processRequest turns that into the 90011
            // failure.
            if (null != ensPaymentHistoryRespData.getError() && ensUserFailedErrorCd.equalsIgnoreCase(ensPaymentHistoryRespData.getError().getErrorCode())) {
                AlarmLogger.sendMessage("6110");
                responseWrapper = buildFailedResponse(requestId, ensPaymentHistoryRespData.getError().getErrorCode(), ensPaymentHistoryRespData
                        .getError().getErrorMessage());
                return responseWrapper;
            } else if (null != ensPaymentHistoryRespData.getError() && null != ensPaymentHistoryRespData.getError().getErrorCode()) {
                ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(ensPaymentHistoryRespData.getError().getErrorCode(),
                        ensPaymentHistoryRespData.getError().getErrorMessage());
                errorArrayList.add(errorList);
            }

            if (null != ensAdjustmentHistoryRespData.getError() && ensUserFailedErrorCd.equalsIgnoreCase(ensAdjustmentHistoryRespData.getError().getErrorCode())) {
                AlarmLogger.sendMessage("6110");
                responseWrapper = buildFailedResponse(requestId, ensAdjustmentHistoryRespData.getError().getErrorCode(),
                        ensAdjustmentHistoryRespData.getError().getErrorMessage());
                return responseWrapper;
            } else if (null != ensAdjustmentHistoryRespData.getError() && null != ensAdjustmentHistoryRespData.getError().getErrorCode()) {
                ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(ensAdjustmentHistoryRespData.getError().getErrorCode(),
                        ensAdjustmentHistoryRespData.getError().getErrorMessage());
                errorArrayList.add(errorList);
            }
            /*
             * Get the payment history array into sorted list and adjustment history array into sorted list and then get the 2 arrays of belonging to current and previous bill cycles
             */

            List<List<PaymentDetails>> sortedEnsPayDetailsList = getSortedEnsPayHistoryRespData(ensPaymentHistoryRespData.getPaymentList());
            List<List<AdjustmentDetail>> sortedEnsAdjDetailsList = getSortedEnsAdjHistoryRespData(ensAdjustmentHistoryRespData
                    .getAdjustmentDetailList());

            List<PaymentDetails> currBillEnsPayDetails = null; // Current Bill Cycle data.
            List<PaymentDetails> prevBillEnsPayDetails = null; // Previous Bill Cycle data.
            List<AdjustmentDetail> currBillEnsAdjDetails = null; // Current Bill Cycle data.
            List<AdjustmentDetail> prevBillEnsAdjDetails = null; // Previous Bill Cycle data.

            if (null != sortedEnsPayDetailsList && sortedEnsPayDetailsList.size() > 0) {
                // Group 0 is used as the current bill and group 1 as the previous one. A null or
                // short list leaves the matching variable null, which buildEpwfPaymentAdjCycle
                // accepts.
                currBillEnsPayDetails = sortedEnsPayDetailsList.get(0);
            }
            if (null != sortedEnsPayDetailsList && sortedEnsPayDetailsList.size() > 1) {
                prevBillEnsPayDetails = sortedEnsPayDetailsList.get(1);
            }
            if (null != sortedEnsAdjDetailsList && sortedEnsAdjDetailsList.size() > 0) {

                currBillEnsAdjDetails = sortedEnsAdjDetailsList.get(0);
            }
            if (null != sortedEnsAdjDetailsList && sortedEnsAdjDetailsList.size() > 1) {
                prevBillEnsAdjDetails = sortedEnsAdjDetailsList.get(1);
            }

            /*
             * build an epwfPaymentAdjCycle structure passing different sets of data like Current Bill SIA data, Current Bill ENS Payment history data and Current Bill ENS Adjustment History data. Do the same for Previous
             * Bill Cycle data.
             */

            epwfPaymentAdjCycle = buildEpwfPaymentAdjCycle(siaCurrentBillRespWrapper, currBillEnsPayDetails, currBillEnsAdjDetails);

            // A cycle without detail entries is left out and uses up no number. So if the current
            // cycle is empty, the previous one is reported as bill cycle 1.
            if (epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList() != null
                    && epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList().size() > 0) {
                // Post-increment: the current cycle gets 1, and billCycle moves to 2 for the
                // previous cycle.
                epwfPaymentAdjCycle.setBillCycle(billCycle++);
                epwfPaymentAdjCycleList.add(epwfPaymentAdjCycle);
            }

            epwfPaymentAdjCycle = buildEpwfPaymentAdjCycle(siaPreviousBillRespWrapper, prevBillEnsPayDetails, prevBillEnsAdjDetails);
            if (epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList() != null
                    && epwfPaymentAdjCycle.getEPWFPaymentAdjustmentDetailList().size() > 0) {
                epwfPaymentAdjCycle.setBillCycle(billCycle);
                epwfPaymentAdjCycleList.add(epwfPaymentAdjCycle);
            }

            responseWrapper.setEPWFPaymentAdjustmentCycleArray(epwfPaymentAdjCycleList
                    .toArray(new EPWFPaymentAdjustmentCycle[epwfPaymentAdjCycleList.size()]));

            EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
            header.setMessageSrcSystem("EPWF");
            header.setRequestId(requestId);
            header.setSendTimeStamp(Calendar.getInstance());
            responseWrapper.setEPWFHeaderInfo(header);
        } else {
            AlarmLogger.sendMessage("6109");
            responseWrapper = buildFailedResponse(requestId, "ENS_TIMEOUT_OR_CONNECTION_EXCEPTION",
                    "ENS Timeout/Connection Exception");
            return responseWrapper;

        }

        // No warnings gives status S; any collected warning gives W, with the cycles still filled
        // in. Hard failures never get here, since they return with F earlier.
        if (null == errorArrayList || errorArrayList.size() == 0) {
            responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
        } else {
            responseWrapper.setErrorList(errorArrayList.toArray(new ErrorListDocument.ErrorList[errorArrayList.size()]));
            responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.W);
        }

        logger.info("(-) consolidatePaymentAdjHistoryResp");
        return responseWrapper;
    }

    /**
     * method build an epwfPaymentAdjCycle structure passing different sets of data like Current Bill SIA data, Current Bill ENS Payment history data and Current Bill ENS Adjustment History data. Do the same for Previous Bill
     * Cycle data.
     * 
     * @param siaRespWrapper - SIA Response Data.
     * @param ensPayDetailsList - ENS Payment History Data.
     * @param ensAdjDetailsList - ENS Adjustment History Data.
     * @return EPWFPaymentAdjustmentCycle - The structure that holds the details of payment Adjustment history.
     * @throws Exception
     */

    public EPWFPaymentAdjustmentCycle buildEpwfPaymentAdjCycle(CustomerPaymentAndAdjustmentHistoryResponseWrapper siaRespWrapper,
            List<PaymentDetails> ensPayDetailsList, List<AdjustmentDetail> ensAdjDetailsList) throws Exception {
        logger.info("(+) buildEpwfPaymentAdjCycle");

        EPWFPaymentAdjustmentDetail epwfPaymentAdjustmentDetail = null;
        PaymentAdjustmentListT paymentAdjustmentList = null;
        String transDate = null;
        PaymentAdjustmentInformationT paymentAdjustmentInfo = null;
        TransactionDetail transDetail = null;

        // Entries are added in a fixed order: SIA first, then ENS adjustments, then ENS payments.
        // Within one date, the list keeps that order.
        List<EPWFPaymentAdjustmentDetail> epwfPaymentAdjDetailList = new ArrayList<EPWFPaymentAdjustmentDetail>();
        EPWFPaymentAdjustmentCycle epwfPaymentAdjustmentCycle = EPWFPaymentAdjustmentCycle.Factory.newInstance();
        List<TransactionDetail> transDetailList = new ArrayList<TransactionDetail>();

        List<TransactionDetail> transDetailsList = null;

        /*
         * Map is used to group the transaction details payment/adjustment details for every transaction date. This acts as source for epwfPaymentAdjustmentDetail.
         */
        Map<String, List<TransactionDetail>> transDetailsMap = new TreeMap<String, List<TransactionDetail>>(new Comparator<String>() {
            public int compare(String o1, String o2) {
                int result = dateSortKey(o2).compareTo(dateSortKey(o1));
                return result != 0 ? result : o2.compareTo(o1); // Descending Order.
            }
        });

        int pmtAdjCount = 0;

        // ENS payment and adjustment entries are merged only inside this block. If the SIA
        // response has no return data set, the cycle comes back without details and its ENS
        // entries are dropped.
        if (null != siaRespWrapper && null != siaRespWrapper.getResponse() && siaRespWrapper.getResponse().getReturnDataSet() != null) {
            paymentAdjustmentList = siaRespWrapper.getResponse().getReturnDataSet().getPaymentAdjustmentList();
            /*
             * Start processing the SIA response and build these details into epwfpymtAdjHistory.
             * 
             * 1st Step : Populate the data supplied by SIA.
             */

            if (null != paymentAdjustmentList) {
                pmtAdjCount = paymentAdjustmentList.getPaymentAdjustmentCount();
            }
            // pmtAdjCount stays 0 when the SIA list is null, so this loop is skipped and only ENS
            // entries are added.
            for (int item = 0; item < pmtAdjCount; item++) {
                paymentAdjustmentInfo = paymentAdjustmentList.getPaymentAdjustmentInfoArray(item);
                if (paymentAdjustmentInfo != null) {
                    // A null effective date comes back from convertCalendarToString as an
                    // empty-string key.
                    transDate = convertCalendarToString(paymentAdjustmentInfo.getTransactionEffectiveDate());
                    transDetail = TransactionDetail.Factory.newInstance();
                    // SIA entries are tagged CRIS; the ENS entries below are tagged ENS.
                    transDetail.setBillingApplicationId(BillingApplicationId.CRIS);
                    transDetail.setTransactionType(paymentAdjustmentInfo.getDescription());
                    transDetail.setTransactionTypeCode(paymentAdjustmentInfo.getCode());
                    if (paymentAdjustmentInfo.getAmount() != null) {
                        transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(paymentAdjustmentInfo.getAmount().doubleValue()));
                    }
                    if (paymentAdjustmentInfo.getPaymentNumber() != null) {
                        transDetail.setTransactionId(paymentAdjustmentInfo.getPaymentNumber());
                    }
                }

                // The lookup runs only once the map has entries. A null result starts a new list
                // stored under this date; otherwise the entry joins the existing list.
                if (transDetailsMap != null && !transDetailsMap.isEmpty()) {
                    transDetailsList = transDetailsMap.get(transDate);
                }
                if (transDetailsList == null) {
                    transDetailsList = new ArrayList<TransactionDetail>();
                    transDetailsList.add(transDetail);
                    transDetailsMap.put(transDate, transDetailsList);
                } else {
                    transDetailsList.add(transDetail);
                }
            }

            /*
             * 2nd Step : Pick the Adjustment Details supplied by ENS and populate the transaction details of adjustment details into epwf payment Adjustment Details stored in a map Reference.
             */

            if (null != ensAdjDetailsList) {
                for (AdjustmentDetail ensAdjDetails : ensAdjDetailsList) {
                    if (null != ensAdjDetails && null != ensAdjDetails.getAdjCreateDate()) {
                        transDate = ensAdjDetails.getAdjCreateDate();
                        transDetail = TransactionDetail.Factory.newInstance();
                        transDetail.setBillingApplicationId(BillingApplicationId.ENS);

                        if (null != ensAdjDetails.getAdjAmount()) {
                            // The amount text goes through Double.parseDouble. A non-numeric value
                            // throws NumberFormatException, which reaches processRequest and turns
                            // into the 90011 failure.
                            transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(Double.parseDouble(ensAdjDetails.getAdjAmount())));
                        }
                        transDetail.setTransactionType("ENSEMBLE ADJUSTMENT"); // Set
                                                                                          // the
                                                                                          // name
                                                                                          // of
                                                                                          // the
                                                                                          // transaction
                                                                                          // type
                                                                                          // to
                                                                                          // Ensemble
                                                                                          // Adjustment.
                        if (transDetailsMap != null && !transDetailsMap.isEmpty()) {
                            transDetailsList = transDetailsMap.get(transDate);
                        }
                        if (transDetailsList == null) {
                            transDetailsList = new ArrayList<TransactionDetail>();
                            transDetailsList.add(transDetail);
                            transDetailsMap.put(transDate, transDetailsList);
                        } else {
                            transDetailsList.add(transDetail);
                        }
                    }
                }
            }

            /*
             * 3rd Step : Pick the Payment Details supplied by ENS and populate the transaction details into epwf payment Adjustment Details
             */
            if (null != ensPayDetailsList) {
                for (PaymentDetails ensPayDetails : ensPayDetailsList) {
                    if (null != ensPayDetails && null != ensPayDetails.getDatePaid()) {
                        transDate = ensPayDetails.getDatePaid();

                        transDetail = TransactionDetail.Factory.newInstance();
                        transDetail.setBillingApplicationId(BillingApplicationId.ENS);
                        transDetail.setTransactionId(ensPayDetails.getPaymentID());
                        if (null != ensPayDetails.getAmountPaid()) {
                            // Same parsing as for adjustments: a non-numeric amount ends the whole
                            // request with 90011.
                            transDetail.setAmount(MiscUtils.convertDoubleToMonetaryT(Double.parseDouble(ensPayDetails.getAmountPaid())));
                        }
                        transDetail.setTransactionType("ENSEMBLE PAYMENT"); // Set
                                                                                          // the
                                                                                          // name
                                                                                          // of
                                                                                          // the
                                                                                          // transaction
                                                                                          // type
                                                                                          // to
                                                                                          // Ensemble
                                                                                          // Payment.
                        if (transDetailsMap != null && !transDetailsMap.isEmpty()) {
                            transDetailsList = transDetailsMap.get(transDate);
                        }
                        if (transDetailsList == null) {
                            transDetailsList = new ArrayList<TransactionDetail>();
                            transDetailsList.add(transDetail);
                            transDetailsMap.put(transDate, transDetailsList);
                        } else {
                            transDetailsList.add(transDetail);
                        }
                    }
                }
            }

            /*
             * Last Step : all steps prior to this is just a preparation. we need to use the map of transactionList and put this into an Array of epwf Payment Adjustment Details. We donot need to set any header level information here.
             */

            for (Entry<String, List<TransactionDetail>> entry : transDetailsMap.entrySet()) {
                epwfPaymentAdjustmentDetail = EPWFPaymentAdjustmentDetail.Factory.newInstance();
                transDetailList = entry.getValue();
                epwfPaymentAdjustmentDetail.setTransactionDetailArray(transDetailList.toArray(new TransactionDetail[transDetailList.size()]));
                // A key that convertDateStringToCalendar cannot parse yields a null transaction
                // date for that detail.
                epwfPaymentAdjustmentDetail.setTransactionDate(convertDateStringToCalendar(entry.getKey()));
                epwfPaymentAdjDetailList.add(epwfPaymentAdjustmentDetail);
            }

            // The detail array is set only inside the SIA block; otherwise the returned cycle
            // carries no details.
            epwfPaymentAdjustmentCycle.setEPWFPaymentAdjustmentDetailArray(epwfPaymentAdjDetailList
                    .toArray(new EPWFPaymentAdjustmentDetail[epwfPaymentAdjDetailList.size()]));
        }
        logger.info("(-) buildEpwfPaymentAdjCycle");
        return epwfPaymentAdjustmentCycle;
    }

    /**
     * This method sort the Array of payment details data supplied by ENS, sort them in a descending order using the sequence number of bill and build them into different list storing each bill cycle specific data.
     * 
     * @param ensPayDetailsArray
     * @return List<List<PaymentDetails>>.
     */
    private List<List<PaymentDetails>> getSortedEnsPayHistoryRespData(PaymentDetails[] ensPayDetailsArray) {
        if (null == ensPayDetailsArray) {
            return null;
        }
        // Arrays.asList is a view over the given array, so the sort below reorders that array in
        // place.
        List<PaymentDetails> ensPayDetailsList = Arrays.asList(ensPayDetailsArray);

        List<List<PaymentDetails>> ensFormatedPayDetailsList = new ArrayList<List<PaymentDetails>>();

        List<PaymentDetails> ensPayDetailsListTemp = null;

        String billSeqNumber = "";
        boolean isFirstOccurrence = true;

        if (null != ensPayDetailsList && ensPayDetailsList.size() > 0) {
            // Sorts by the bill sequence number parsed as int, highest first, so group 0 holds the
            // highest number and group 1 the next one down.
            Collections.sort(ensPayDetailsList, new Comparator<PaymentDetails>() {
                @Override
                public int compare(PaymentDetails paymentDetails1, PaymentDetails paymentDetails2) {
                    return compareBillSeqDescending(paymentDetails1.getBillSeqNumber(), paymentDetails2.getBillSeqNumber());
                }
            });

            for (PaymentDetails paymentDetails : ensPayDetailsList) {
                // A blank or non-numeric sequence number ends grouping and returns the groups
                // built so far, which may be none.
                if (MiscUtils.isStringNullOrEmpty(paymentDetails.getBillSeqNumber()) || !MiscUtils.isNumeric(paymentDetails.getBillSeqNumber().trim())) {
                    logger.info(new StringBuilder("Invalid bill sequence number::").append(paymentDetails.getBillSeqNumber()).toString());
                    return ensFormatedPayDetailsList;
                }
                // Groups are runs of equal bill sequence numbers in the descending list, and a new
                // group opens only when the number drops by exactly one. Example: 12, 12, 11, 9
                // gives [[12, 12], [11]]; the 9 ends the scan, so every later cycle is left out.
                // On the first item, isFirstOccurrence short-circuits the test, so the empty
                // billSeqNumber is never parsed.
                if ((isFirstOccurrence) || ((!billSeqNumber.equalsIgnoreCase(paymentDetails.getBillSeqNumber().trim()))
                        && ((Integer.parseInt(billSeqNumber) - 1) == (Integer.parseInt(paymentDetails.getBillSeqNumber().trim()))))) {
                    ensPayDetailsListTemp = new ArrayList<PaymentDetails>();
                    ensPayDetailsListTemp.add(paymentDetails);
                    ensFormatedPayDetailsList.add(ensPayDetailsListTemp);
                    billSeqNumber = paymentDetails.getBillSeqNumber().trim();
                    isFirstOccurrence = false;
                } else if (billSeqNumber.equalsIgnoreCase(paymentDetails.getBillSeqNumber().trim())) {
                    ensPayDetailsListTemp.add(paymentDetails);
                    billSeqNumber = paymentDetails.getBillSeqNumber().trim();
                } else {
                    return ensFormatedPayDetailsList;
                }
            }
        }
        return ensFormatedPayDetailsList;
    }

    /**
     * This method sort the Array of Adjustment details data supplied by ENS, sort them in a descending order using the sequence number of bill and build them into different list storing each bill cycle specific data.
     * 
     * @param ensAdjDetailsArray
     * @return List<List<AdjustmentDetail>>
     */
    private List<List<AdjustmentDetail>> getSortedEnsAdjHistoryRespData(AdjustmentDetail[] ensAdjDetailsArray) {
        if (null == ensAdjDetailsArray) {
            return null;
        }

        // As with payments, this list is a view over the given array, and sorting it reorders the
        // array itself.
        List<AdjustmentDetail> ensAdjDetailsList = Arrays.asList(ensAdjDetailsArray);
        List<List<AdjustmentDetail>> ensFormattedAdjDetailsList = new ArrayList<List<AdjustmentDetail>>();
        List<AdjustmentDetail> ensAdjDetailsListTemp = new ArrayList<AdjustmentDetail>();
        String billSeqNumber = "";
        boolean isFirstOccurrence = true;
        if (null != ensAdjDetailsList && ensAdjDetailsList.size() > 0) {
            Collections.sort(ensAdjDetailsList, new Comparator<AdjustmentDetail>() {
                @Override
                public int compare(AdjustmentDetail adjustmentDetail1, AdjustmentDetail adjustmentDetail2) {
                    // Sequence numbers are compared as numbers, in reverse order.
                    return compareBillSeqDescending(adjustmentDetail1.getBillSeqNumber(), adjustmentDetail2.getBillSeqNumber());
                }
            });
            for (AdjustmentDetail adjustmentDetail : ensAdjDetailsList) {
                // Any change of value opens a new group, with no check for gaps. Example: "3",
                // "3", "2", "1" gives [[3, 3], [2], [1]].
                if ((isFirstOccurrence) || (!billSeqNumber.equalsIgnoreCase(adjustmentDetail.getBillSeqNumber()))) {
                    ensAdjDetailsListTemp = new ArrayList<AdjustmentDetail>();
                    ensAdjDetailsListTemp.add(adjustmentDetail);
                    ensFormattedAdjDetailsList.add(ensAdjDetailsListTemp);
                    billSeqNumber = adjustmentDetail.getBillSeqNumber();
                    isFirstOccurrence = false;
                } else if (billSeqNumber.equalsIgnoreCase(adjustmentDetail.getBillSeqNumber())) {
                    ensAdjDetailsListTemp.add(adjustmentDetail);
                    billSeqNumber = adjustmentDetail.getBillSeqNumber();
                }
            }
        }

        return ensFormattedAdjDetailsList;
    }

    /**
     * This method builds the failure response for an issue occured with error code and error message
     * 
     * @param requestId
     *            - Request id.
     * @param errorCode
     *            - Error code.
     * @param errorMsg
     *            - Error Message.
     * @return PaymentAdjustmentHistoryResponseWrapper
     */
    private PaymentAdjustmentHistoryResponseWrapper buildFailedResponse(String requestId, String errorCode, String errorMsg) {
        logger.info("(+) buildFailedResponse");

        // build ErrorList object
        ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(errorCode, errorMsg);

        ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        errorArrayList.add(errorList);

        // Create a response wrapper object
        PaymentAdjustmentHistoryResponseWrapper responseWrapper = createFailedResponseWrapper(requestId,
                errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

        // Log and return the response wrapper object
        if (logger.isInfoEnabled()) {
            // The isInfoEnabled guard skips serializing the response XML when info logging is off.
            logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
        }

        logger.info("(-) buildFailedResponse");
        return responseWrapper;
    }

    /**
     * This method creates the response wrapper data for invalid response like an error code in the response returned from a thread or Timeout exception for a thread. The XML response object contains the transaction status as 'Failed' and error details as
     * part of the response object.
     * 
     * @param requestId
     *            - Request id
     * @param errorList
     *            - List of details containing error code and error message.
     * @return PaymentAdjustmentHistoryResponseWrapper - A response wrapper object containing all the details of why the service
     *         failed.
     */
    private PaymentAdjustmentHistoryResponseWrapper createFailedResponseWrapper(String requestId, ErrorListDocument.ErrorList[] errorList) {
        logger.info("(+) createFailedResponseWrapper");

        PaymentAdjustmentHistoryResponseWrapper responseWrapper = new PaymentAdjustmentHistoryResponseWrapper();
        EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();

        header.setMessageSrcSystem("EPWF");
        header.setRequestId(requestId);
        header.setSendTimeStamp(Calendar.getInstance());

        responseWrapper.setEPWFHeaderInfo(header);
        // Every failure response carries status F, a fresh header with source EPWF and the request
        // id, and the given errors.
        responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
        responseWrapper.setErrorList(errorList);

        logger.info("(-) createFailedResponseWrapper");
        return responseWrapper;
    }

    private static String dateSortKey(String date) {
        String[] parts = date.split("/");
        return parts.length == 3 ? parts[2] + "/" + parts[0] + "/" + parts[1] : date;
    }

    private static long billSeqValue(String seq) {
        if (MiscUtils.isStringNullOrEmpty(seq) || !MiscUtils.isNumeric(seq.trim())) {
            return Long.MIN_VALUE;
        }
        return Integer.parseInt(seq.trim());
    }

    private static int compareBillSeqDescending(String seq1, String seq2) {
        long value1 = billSeqValue(seq1);
        long value2 = billSeqValue(seq2);
        if (value1 != value2) {
            return value2 < value1 ? -1 : 1;
        }
        return value1 == Long.MIN_VALUE ? 0 : seq2.compareTo(seq1);
    }

    /**
     * converts given calendar date to String format
     * 
     * @param Calendar
     * @return String
     */
    private String convertCalendarToString(Calendar cal) {
        if (cal == null) {
            return "";
        }
        String str = "";
        // A new SimpleDateFormat per call, because that class is not thread-safe and this code
        // runs for concurrent requests. Output is always MM/dd/yyyy, the form
        // convertDateStringToCalendar reads back.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        str = sdf.format(cal.getTime());
        return str;
    }

    /**
     * converts the given date as string in the format MM/dd/yyyy to Calendar format
     * 
     * @param dateStr
     * @return Calendar
     */
    public static Calendar convertDateStringToCalendar(String dateStr) {
        // Returns null for blank input, for text that "/" does not split into exactly three parts,
        // and for non-numeric parts.
        if (MiscUtils.getNotNullString(dateStr).equals("")) {
            return null;
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                String[] elements = dateStr.split("/");
                if (elements.length != 3) {
                    return null;
                }
                // Calendar months start at 0, so "12" becomes 11. Calendar is lenient by default,
                // so out-of-range values roll over; month "13" becomes January of the next year.
                int month = Integer.parseInt(elements[0]) - 1;
                int day = Integer.parseInt(elements[1]);
                int year = Integer.parseInt(elements[2]);
                cal.set(year, month, day);
                // Clears the time of day so that equal dates give equal Calendars.
                cal.set(Calendar.HOUR_OF_DAY, 00);
                cal.set(Calendar.MINUTE, 00);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 00);
                return cal;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
