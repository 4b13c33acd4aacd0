/*
 * Handles a wallet delete-content request: it validates the request, finds the vendors and payment
 * methods that apply from each wallet type's payment process rule, retrieves each vendor's wallet
 * contents, and then deletes either every instrument found or the single instrument named in the
 * request. handleDeleteWalletContentRequest drives the flow and calls validateInstrumentID or
 * deleteAllInstrumentIds on each vendor's retrieve response. buildDeleteWalletResponse then turns
 * the map of failed vendors into one response, which is returned as XML. The class holds no
 * per-request state, only a static logger, so all per-request data lives in local variables and
 * method arguments.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.dao.WalletDetailsDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class receives the delete wallet content request and returns a delete content service response.
 */
public class DeleteWalletContentProcessor {

    /**
     * Shared by all instances; used for the entry and exit markers and the request and response
     * XML logged at info level.
     */
    private static Log logger = LogFactory.getLog(DeleteWalletContentProcessor.class);

    /**
     * Validates the request, resolves the vendors for the wallet and deletes either all instruments or the requested
     * instrument at each vendor.
     * 
     * @param request
     *            WalletManagementServiceRequestWrapper request which needs to be deleted
     * @param paymentInstrumentsRequiredFlag
     *            boolean, passed on to the request validation
     * @return Delete Wallet Data Response
     */
    public String handleDeleteWalletContentRequest(WalletManagementServiceRequestWrapper request,
        boolean paymentInstrumentsRequiredFlag) {
        logger.info("handleDeleteWalletContentRequest(+)");
        // Stays null when no vendor is resolved, and the null check before the return then
        // replaces it with the generic 10000 failure.
        WalletManagementServiceResponseWrapper response = null;

        try {
            // Used for the validation and wallet reference failures; the later failure paths read
            // the request id straight from the header instead.
            String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

            if (logger.isInfoEnabled())
                logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT",
                        EPWFWalletCommonHelper.setLogRequestData(request.toString()).toString(),
                        "", ""));

            // user validations
            ErrorList[] el = EPWFWalletCommonHelper.validateWalletContentRequest(request, paymentInstrumentsRequiredFlag);
            // Any validation error ends the request here, before any rule lookup or vendor call.
            if (el != null && el.length > 0) {
                response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId, el);
                if (logger.isInfoEnabled())
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
                            "EVENT_RESPONSE", response.getXml(), "",
                            ""));
                return response.getXml();
            }

            String instrIdFrmRequest = null;
            // Both payment kinds start allowed, and naming an instrument narrows the choice: a
            // card instrument id turns ACH off and a bank account id turns card off. If the
            // request carries both, both flags end false and instrIdFrmRequest holds the bank
            // account id, because that check runs second.
            boolean isCARDAllowed = Boolean.TRUE;
            boolean isACHAllowed = Boolean.TRUE;

            if (request.getWalletInstrumentDetails() != null && request.getWalletInstrumentDetails().getCardDetails() != null
                    && request.getWalletInstrumentDetails().getCardDetails().getInstrumentId() != null) {
                isACHAllowed = Boolean.FALSE;
                instrIdFrmRequest = request.getWalletInstrumentDetails().getCardDetails().getInstrumentId();
            }

            if (request.getWalletInstrumentDetails() != null && request.getWalletInstrumentDetails().getBankAcctDetails() != null
                    && request.getWalletInstrumentDetails().getBankAcctDetails().getInstrumentId() != null) {
                isCARDAllowed = Boolean.FALSE;
                instrIdFrmRequest = request.getWalletInstrumentDetails().getBankAcctDetails().getInstrumentId();
            }

            // Get allowed APMS based on Request
            Map<String,Boolean> allowedAPMs = EPWFWalletCommonHelper.getWalletAPMs(isACHAllowed, isCARDAllowed);

            String vendor = null;
            String extVendorCd = null;
            // Groups APM keys by vendor code across every wallet type, so a vendor reached through
            // several APMs is retrieved and deleted from only once.
            Map<String,Set<String>> vendorCdMap = new HashMap<String,Set<String>>();
            List<String> walletTypList = new ArrayList<String>();

            // With no wallet type on the request, every wallet type allowed for the request's
            // payment types is tried; otherwise only the requested one is used.
            if (request.getWalletType() == null) {
                // get allowed payment process rules matching any requested payment types/wallet types
                walletTypList = EPWFWalletCommonHelper.getAllowedListOfWalletTypesByRequestType(request);
            } else {
                walletTypList.add(request.getWalletType().toString());
            }

            for (String walletType : walletTypList) {

                logger.info("Wallet Type " + walletType);
                // get payment process rules
                PaymentProcessRuleRef ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(request, walletType);

                // Wallet types that have no payment process rule add no vendors.
                if (ruleRec != null) {
                    // extVendorCd and vendor are overwritten on each pass, so after the loop they
                    // hold the values from the last rule and vendor entry visited, and those
                    // values feed the wallet reference lookup.
                    extVendorCd = ruleRec.getExternalInterfaceVendorCd(); // get Extr Vendor Code
                    // get applicable vendor codes based on vendor code, request parameter
                	Map<String,String> vendorCds = EPWFWalletCommonHelper.getVendorCodesFromExternalInterfaceVendorCd(extVendorCd, allowedAPMs);
                    if (vendorCds != null && !vendorCds.isEmpty()) {
                        for (Entry<String, String> vendorCdEntry : vendorCds.entrySet()) {
                            Set<String> apmSet = null;
                        	String apm = vendorCdEntry.getKey();
                            vendor = vendorCdEntry.getValue();
                            // The helper map is keyed by APM with the vendor as value, so it is
                            // inverted here. For example, {CARD=V1} from one wallet type and
                            // {ACH=V1} from another merge into V1 -> {CARD, ACH}.
                            if (vendorCdMap.containsKey(vendor)) {
                            	apmSet = vendorCdMap.get(vendor);
                            	apmSet.add(apm);
                            } else {
                            	apmSet = new HashSet<String>();
                            	apmSet.add(apm);
                            }
                            // Needed for a new vendor; for an existing vendor it puts back the
                            // same set that was just updated.
                            vendorCdMap.put(vendor, apmSet);
                        }
                    }
                }
            }

            // determine wallet reference number
            String walletRefNumber = EPWFWalletCommonHelper.determineWalletReferenceNumber(requestId, request, vendor, extVendorCd);
           
            // if wallet reference number is empty errors
            response = EPWFWalletCommonHelper.validateWalletReferenceNumber(requestId, walletRefNumber);
            // A non-null response means the wallet reference number determined from the last
            // vendor and external vendor code was rejected, and that response is returned at once.
            if (response != null)
                return response.getXml();
            
            // If no vendor was collected, no vendor is called and the request ends with the
            // generic failure.
            if(!vendorCdMap.isEmpty()) {
            	Iterator<Entry<String, Set<String>>> itvendorCds = vendorCdMap.entrySet().iterator();
            	// Keyed by vendor code; holds the failing retrieve or delete response, which may
            	// itself be null when a retrieve returned nothing.
            	Map<String, WalletManagementServiceResponseWrapper> errorResponseMap = new HashMap<String, WalletManagementServiceResponseWrapper>();
            	// Reassigned for each vendor that has an instrument id to check, and the loop
            	// stops at the first match, so after the loop it is true only if some vendor held
            	// the requested instrument.
            	boolean isInstrumentIDMatched = Boolean.FALSE;
                while(itvendorCds.hasNext()) {
                	
                	Map.Entry<String, Set<String>> vendorAPMs = itvendorCds.next();
                	String vendorCd = vendorAPMs.getKey();
                
                	logger.info("Vendor Code " + vendorCd);
                	Set<String> apm = vendorAPMs.getValue();

                    // validate vendor
                    response = EPWFWalletCommonHelper.validateVendor(vendorCd, request);

                    // A vendor rejected by validateVendor is skipped without an entry in
                    // errorResponseMap, and the response it produced is replaced by the one built
                    // after the loop.
                    if (response == null) {
                        // getInstance(vendorCd) picks the vendor implementation; the same factory
                        // serves the retrieve and delete calls for this vendor.
                        WalletManagementVendorFactory walletManagementProcessor = new WalletManagementVendorFactory();

                        boolean limitData = Boolean.TRUE;

                        WalletManagementServiceResponseWrapper retrieveResponseWrapper = walletManagementProcessor.getInstance(
                        		vendorCd).retriveWalletContent(request, apm, limitData);

                        // Only a response with a non-null, empty error list counts as a successful
                        // retrieve; a null wrapper or a null error list is recorded as a failure
                        // like a non-empty one.
                        if (retrieveResponseWrapper == null || retrieveResponseWrapper.getErrorList() == null
                                || (!retrieveResponseWrapper.getErrorList().isEmpty())) {
                    
                        	logger.info("error in retrieve response");
                        	errorResponseMap.put(vendorCd, retrieveResponseWrapper);

                        } else {
                            WalletManagementServiceResponseWrapper deleteResponseWrapper = null;
                            // With no instrument id in the request, every instrument the retrieve
                            // returned is deleted at this vendor.
                            if (MiscUtils.isStringNullOrEmpty(instrIdFrmRequest)) {
                                // if alone wallet id is passed
                                deleteResponseWrapper = deleteAllInstrumentIds(retrieveResponseWrapper, request, walletManagementProcessor,
                                        vendorCd);
                                // A null result, which happens when no instrument had an id,
                                // counts as success here.
                                if ((deleteResponseWrapper != null) && (deleteResponseWrapper.getErrorList() != null)
                                        && (!deleteResponseWrapper.getErrorList().isEmpty())) {
                              	  
                                    errorResponseMap.put(vendorCd, deleteResponseWrapper);
                                  
                                } else {
                                    // if JPMC vendor invalidate the wallet reference number
                                    if ("JPMC".equalsIgnoreCase(vendorCd)) {
                                        // Only for JPMC and only after a delete-all with no
                                        // errors, the wallet reference number is invalidated
                                        // through the DAO looked up by name.
                                        WalletDetailsDao walletDetailsDao = (WalletDetailsDao) ServiceLocator.getInstance().getEJB(
                                                "com.minozo.epwf.services.dao.WalletDetailsDao");
                                        walletDetailsDao.invalidateWalletRefVal(walletRefNumber);
                                    }
                                }
                            } else {
                                // if wallet id and instrument id is passed
                                isInstrumentIDMatched = validateInstrumentID(retrieveResponseWrapper, instrIdFrmRequest, isCARDAllowed, isACHAllowed);
                                logger.info("Valid instrument id " + isInstrumentIDMatched);
                                // Once a vendor holds the requested instrument, only that vendor
                                // performs the delete and the loop ends, whether or not the delete
                                // succeeded. Vendors without a match fall through to the next one.
                                if (isInstrumentIDMatched) {
                                    deleteResponseWrapper = walletManagementProcessor.getInstance(vendorCd).deleteWalletContent(request,
                                            instrIdFrmRequest);
                                    if ((deleteResponseWrapper != null) && (deleteResponseWrapper.getErrorList() != null)
                                            && (!deleteResponseWrapper.getErrorList().isEmpty()))
                                    	errorResponseMap.put(vendorCd, deleteResponseWrapper);
                                    break;  
                                }
                            }
                        }
                    }
                 }  
                 // The final response depends on which vendors failed, how many vendors there
                 // were, whether an instrument was matched, and whether an instrument id was
                 // requested.
                 response = buildDeleteWalletResponse(errorResponseMap, vendorCdMap, request, isInstrumentIDMatched, instrIdFrmRequest);
            }
        } catch (Exception e) {
            // log the exception
            logger.error("Failed at handleDeleteWalletContentRequest", e);
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));

            // build the error response
            response = EPWFWalletCommonHelper.buildFailedResponse(request.getEPWFHeaderInfo().getRequestId(), "10000",
                    "Internal EPWF Error, the request was not processed.");
            // Any exception thrown in the flow, including from vendor calls or the DAO, becomes a
            // 10000 internal error response.
            return response.getXml();
        }
        logger.info("DeleteWalletContentProcessor:::" + ((response != null && response.getXml() != null) ? response.getXml() : "Null Response"));
        logger.info("handleDeleteWalletContentRequest(-)");
        // Reached when no vendor was resolved, so the caller always gets XML back.
        if (response == null) {
            response = EPWFWalletCommonHelper.buildFailedResponse(request.getEPWFHeaderInfo().getRequestId(), "10000",
                    "Internal EPWF Error, the request was not processed.");
        }
        return response.getXml();
    }

    /**
     * This method is used when alone wallet Id is passed. It delegates the delete operation for each of the instrument
     * id in the retrieve response
     * 
     * @param retrieveResponseWrapper
     *            Object of WalletManagementServiceResponseWrapper
     * @param request
     *            the delete request
     * @param walletManagementProcessor
     *            factory for the vendor implementation
     * @param vendorCd
     *            vendor code
     * @return the last delete response, carrying the collected errors if any
     * @throws Exception
     */
    private WalletManagementServiceResponseWrapper deleteAllInstrumentIds(WalletManagementServiceResponseWrapper retrieveResponseWrapper,
            WalletManagementServiceRequestWrapper request, WalletManagementVendorFactory walletManagementProcessor, String vendorCd)
            throws Exception {

        logger.info("deleteAllInstrumentIds (+)");
        // Holds the most recent delete response and is returned as the result, so with no errors
        // the caller sees the status of the last instrument deleted.
        WalletManagementServiceResponseWrapper deleteResponseWrapper = null;
        // Errors from every failed instrument, across both bank accounts and cards, are collected
        // here and later placed on the returned response.
        List<ErrorList> errorDetailList = new ArrayList<ErrorList>();
        if ((retrieveResponseWrapper != null) && (retrieveResponseWrapper.getResponse() != null)) {
            // if there are Bank Account Details
            if ((retrieveResponseWrapper.getResponse().getBankAcctDetailsList() != null)
                    && (!retrieveResponseWrapper.getResponse().getBankAcctDetailsList().isEmpty())) {

                Iterator<BankAcctDetails> bankAcctDetailsIterator = retrieveResponseWrapper.getResponse().getBankAcctDetailsList()
                        .iterator();
                while (bankAcctDetailsIterator.hasNext()) {
                    BankAcctDetails bankAccDetails = bankAcctDetailsIterator.next();
                    logger.info("delete operation in Process ");
                    String instrumentId = bankAccDetails.getInstrumentId();

                    logger.info("Bank Acc Instrument ID " + instrumentId);

                    // A blank instrument id makes no delete call, and deleteResponseWrapper keeps
                    // the previous instrument's response. Its errors are not added again, because
                    // the prefixing step below requires a non-empty instrument id.
                    if (!MiscUtils.isStringNullOrEmpty(instrumentId)) {
                        deleteResponseWrapper = walletManagementProcessor.getInstance(vendorCd)
                                .deleteWalletContent(request, instrumentId);
                    }

                    // On the bank account path a delete counts as failed only when the wrapper's
                    // own error list is non-empty; only then are the error entries of the inner
                    // response read.
                    if ((deleteResponseWrapper != null) && (deleteResponseWrapper.getErrorList() != null)
                            && (!deleteResponseWrapper.getErrorList().isEmpty())) {// if error
                        logger.info("delete operation failed for InstrumentId " + instrumentId);
                        if ((deleteResponseWrapper.getResponse() != null) && (deleteResponseWrapper.getResponse().getErrorListList() != null)
                                && (!deleteResponseWrapper.getResponse().getErrorListList().isEmpty())) {
                            Iterator<ErrorList> errorDetailsIterator = deleteResponseWrapper.getResponse().getErrorListList().iterator();
                            while (errorDetailsIterator.hasNext()) {

                                ErrorList errorDetail = errorDetailsIterator.next();
                                if ((errorDetail != null) && (!MiscUtils.isStringNullOrEmpty(instrumentId))
                                        && (!MiscUtils.isStringNullOrEmpty(errorDetail.getErrorMessage()))) {
                                    // The vendor's ErrorList entry is changed in place. For
                                    // example, id 123 with message "Not found" becomes
                                    // "InstrumentID-123:Not found", so the caller can tell which
                                    // instrument failed.
                                    String errorMsg = "InstrumentID-" + instrumentId + ":" + errorDetail.getErrorMessage();
                                    errorDetail.setErrorMessage(errorMsg);
                                    errorDetailList.add(errorDetail);
                                }
                            }
                        }
                    }
                } // end of bank acc details
            }

            // if there are Card Details
            if ((retrieveResponseWrapper != null) && (retrieveResponseWrapper.getResponse() != null)) {
                if ((retrieveResponseWrapper.getResponse().getCardDetailsList() != null)
                        && (!retrieveResponseWrapper.getResponse().getCardDetailsList().isEmpty())) {
                    Iterator<CardDetails> cardDetailsIterator = retrieveResponseWrapper.getResponse().getCardDetailsList().iterator();
                    while (cardDetailsIterator.hasNext()) {
                        CardDetails cardDetails = cardDetailsIterator.next();
                        String instrumentId = cardDetails.getInstrumentId();
                        logger.info("Card Instrument ID " + instrumentId);
                        logger.info("delete operation in Process ");
                        if (!MiscUtils.isStringNullOrEmpty(instrumentId)) {
                            deleteResponseWrapper = walletManagementProcessor.getInstance(vendorCd)
                                    .deleteWalletContent(request, instrumentId);
                        }
                        logger.info("delete operation failed for InstrumentId " + instrumentId);
                        // On the card path, errors are read whenever the inner response has a
                        // non-empty error list, without checking the wrapper's error list first.
                        if ((deleteResponseWrapper != null) && (deleteResponseWrapper.getResponse() != null)
                                && (deleteResponseWrapper.getResponse().getErrorListList() != null)
                                && (!deleteResponseWrapper.getResponse().getErrorListList().isEmpty())) {
                            Iterator<ErrorList> errorDetailsIterator = deleteResponseWrapper.getResponse().getErrorListList().iterator();
                            while (errorDetailsIterator.hasNext()) {

                                ErrorList errorDetail = errorDetailsIterator.next();
                                if ((errorDetail != null) && (!MiscUtils.isStringNullOrEmpty(instrumentId))
                                        && (!MiscUtils.isStringNullOrEmpty(errorDetail.getErrorMessage()))) {
                                    String errorMsg = "InstrumentID-" + instrumentId + ":" + errorDetail.getErrorMessage();
                                    errorDetail.setErrorMessage(errorMsg);
                                    errorDetailList.add(errorDetail);
                                }
                            }
                        }
                    } // end of card details

                }
            }
        }
        // When any instrument failed, the last delete response is reused as the carrier: its error
        // list is replaced with all collected errors and its status is set to F. If no instrument
        // had an id, null is returned.
        if ((deleteResponseWrapper != null) && (errorDetailList != null) && (!errorDetailList.isEmpty())) {
            // update the delete operation response with errorlist
            deleteResponseWrapper.setErrorList(errorDetailList);
            deleteResponseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
        }
        logger.info("deleteAllInstrumentIds (-)");
        return deleteResponseWrapper;
    }

    /**
     * This method is used to validate the instrument id in the request is same as the instrument ids present in the
     * response
     * 
     * @param retrieveResponseWrapper
     *            Object of WalletManagementServiceResponseWrapper
     * @param instrIdFrmRequest
     *            instrument id from the request
     * @param isCrdIID
     *            whether card instruments are checked
     * @param isAchIId
     *            whether bank account instruments are checked
     * @return true if the instrument id was found
     * @throws Exception
     */
    private boolean validateInstrumentID(WalletManagementServiceResponseWrapper retrieveResponseWrapper, String instrIdFrmRequest,
            boolean isCrdIID, boolean isAchIId) throws Exception {
        logger.info("validateInstrumentID (+) ");
        // The bank account list is searched only when isAchIId is set, and the card list only when
        // isCrdIID is set. Because the caller passes a non-empty id, at most one flag is true, so
        // a card id never matches a bank account and both false yields false.
        boolean isValid = Boolean.FALSE;
        // if there are Bank Account Details
        if ((retrieveResponseWrapper != null) && (retrieveResponseWrapper.getResponse() != null)) {
            if ((retrieveResponseWrapper.getResponse().getBankAcctDetailsList() != null)
                    && (!retrieveResponseWrapper.getResponse().getBankAcctDetailsList().isEmpty()) && (isAchIId)) {

                Iterator<BankAcctDetails> bankAcctDetailsIterator = retrieveResponseWrapper.getResponse().getBankAcctDetailsList()
                        .iterator();
                while (bankAcctDetailsIterator.hasNext()) {
                    BankAcctDetails bankAccDetails = bankAcctDetailsIterator.next();
                    String instrumentId = bankAccDetails.getInstrumentId();
                    logger.info("Bank Acc Instrument ID " + instrumentId);
                    // Entries with a blank id are skipped and leave the current result unchanged.
                    if (!MiscUtils.isStringNullOrEmpty(instrumentId) && (!MiscUtils.isStringNullOrEmpty(instrIdFrmRequest))) {
                        // Exact, case-sensitive comparison; the loop stops at the first equal id.
                        isValid = instrumentId.equals(instrIdFrmRequest);
                    }
                    if (isValid) {
                        break;
                    }
                }
            }

            // if there are Card Details
            if ((retrieveResponseWrapper != null) && (retrieveResponseWrapper.getResponse() != null)) {
                if ((retrieveResponseWrapper.getResponse().getCardDetailsList() != null)
                        && (!retrieveResponseWrapper.getResponse().getCardDetailsList().isEmpty()) && (isCrdIID)) {
                    Iterator<CardDetails> cardDetailsIterator = retrieveResponseWrapper.getResponse().getCardDetailsList().iterator();
                    while (cardDetailsIterator.hasNext()) {
                        CardDetails cardDetails = cardDetailsIterator.next();
                        String instrumentId = cardDetails.getInstrumentId();
                        logger.info("Card Instrument ID " + instrumentId);
                        if (!MiscUtils.isStringNullOrEmpty(instrumentId) && (!MiscUtils.isStringNullOrEmpty(instrIdFrmRequest))) {
                            // Same exact matching as for bank accounts, stopping at the first card
                            // whose id equals the requested one.
                            isValid = instrumentId.equals(instrIdFrmRequest);
                        }
                        if (isValid) {
                            break;
                        }
                    }
                }
            }
        }
        logger.info("validateInstrumentID (-) ");
        return isValid;
    }

    /**
     * This method builds the Delete wallet response and returns
     * 
     * @param errorResponseMap
     *            failed responses by vendor code
     * @param vendorMap
     *            APMs by vendor code
     * @param request
     *            the delete request
     * @param isInstrumentIDMatched
     *            boolean
     * @param instrIdFrmRequest
     *            instrument id from the request
     * @return the delete wallet response
     * @throws Exception
     */
    private WalletManagementServiceResponseWrapper buildDeleteWalletResponse(Map<String,WalletManagementServiceResponseWrapper> errorResponseMap, Map<String, Set<String>> vendorMap,
            WalletManagementServiceRequestWrapper request, boolean isInstrumentIDMatched, String instrIdFrmRequest) throws Exception {
        logger.info("buildDeleteWalletResponse (+) ");
        WalletManagementServiceResponseWrapper response = null;

        // Flattens the error entries of all failing vendors into one list. Entries whose response
        // is null or has no error list add nothing, though they still count as failed vendors in
        // the size checks below.
        List<ErrorList> errorDetailList = new ArrayList<ErrorList>();
        
        if(errorResponseMap != null && !errorResponseMap.isEmpty()) {
        	  Iterator<Entry<String, WalletManagementServiceResponseWrapper>> itrMap = errorResponseMap.entrySet().iterator();

          while(itrMap.hasNext()) {
            Map.Entry<String, WalletManagementServiceResponseWrapper> entry = itrMap.next();
            WalletManagementServiceResponseWrapper respWrap = entry.getValue();
            if ((respWrap != null) && (respWrap.getResponse() != null) && (respWrap.getResponse().getErrorListList() != null)
                    && (!respWrap.getResponse().getErrorListList().isEmpty())) {
                
            	Iterator<ErrorList> errorDetailsIterator = respWrap.getResponse().getErrorListList().iterator();
                while (errorDetailsIterator.hasNext()) {
                	 errorDetailList.add(errorDetailsIterator.next());
                }
            }
          }
        }
        // For a delete-all: with no failed vendor, a success response is built; when every vendor
        // failed, a failure response carries all errors; otherwise some vendor succeeded. For
        // example, with two vendors and one failure, a success response carries the errors with
        // status W.
        if (MiscUtils.isStringNullOrEmpty(instrIdFrmRequest)) {
            if ((errorResponseMap != null) && (errorResponseMap.isEmpty())) { // if no vendor returned errors
                response = EPWFWalletCommonHelper.buildCommonResponse(request.getWalletReferenceNumber(), request);
            } else if((errorResponseMap != null) && (errorResponseMap.size() == vendorMap.size())) {
            	response = EPWFWalletCommonHelper.createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(), errorDetailList.toArray(new ErrorList[0]));
            } else if((vendorMap.size() > errorResponseMap.size())) {
            	logger.info("One Vendor is success");
            	response = EPWFWalletCommonHelper.buildCommonResponse(request.getWalletReferenceNumber(), request);
            	if(!errorDetailList.isEmpty()) {
            		response.setErrorList(errorDetailList);
            		response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.W);
            	}
            }
        } else if ((errorDetailList != null) && (errorDetailList.isEmpty()) && (!isInstrumentIDMatched)) {// Instrument
                                                                                                          // id
                                                                                                          // didn't
                                                                                                          // match
            ErrorList[] errorCd = EPWFWalletCommonHelper.getErrorList("10003", "Invalid Instrument ID");
            // An instrument id was requested, no vendor held it, and no retrieve or delete
            // produced errors, so the result is error 10003.
            response = EPWFWalletCommonHelper.createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(), errorCd);
        } else if ((errorDetailList != null) && (!errorDetailList.isEmpty())) {// if any failure errors from the
                                                                               // delete operation
            response = EPWFWalletCommonHelper.createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(),
                    errorDetailList.toArray(new ErrorList[0]));
        } else { // if instrument id passed from the request is matching
            // The requested instrument was found and its delete produced no errors.
            response = EPWFWalletCommonHelper.buildCommonResponse(request.getWalletReferenceNumber(), request);
        }

        logger.info("buildDeleteWalletResponse (-) ");
        return response;
    }

}
