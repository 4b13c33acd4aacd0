/*
 * Turns a report-payment request into a customer billing info lookup on the SIA bus, and turns the
 * reply or any failure into workflow documents. getRequestData reads the ReportPmtServiceRequest
 * document and keeps its wrapper in a field. It then builds a CustomerBillingInfo request from the
 * billing account details and the SIA properties. handleAdapterSuccess rewrites the raw reply so
 * its elements carry a default namespace and a bim prefix, then parses it. It stores either the
 * billing info as RetrieveCustBillInfoResponse, or a failed ReportPmtServiceResponse with return
 * code ERROR_ACCNT_NOT_FOUND. Both buildErrorResponse overloads read request id and type from the
 * stored request wrapper, so getRequestData must have set it first.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.sia;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument.TransactionStatus;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentResponseWrapper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoRequestWrapper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoResponseWrapper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.RAPTransactionInfoDocument.RAPTransactionInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.sia.bus.bim.xmlSchema.AuthorizationInfoT;
import com.minozo.sia.bus.bim.xmlSchema.LECBTNType;
import com.minozo.sia.bus.bim.xmlSchema.MessageStatusDocument;
import com.minozo.sia.bus.bim.xmlSchema.TNType;
import com.minozo.sia.bus.bim.xmlSchema.TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoRequestDocument;
import com.minozo.sia.bus.xmlSchema.RequestPurposeDocument;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The response handlers read the request wrapper that getRequestData stored in this instance's
 * field.
 */
public class ReportPmtCustomerBillInfoActivity extends EPWFBusAdapterActivityBase {
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(ReportPmtCustomerBillInfoActivity.class);
    /**
     * Error code put into error responses built from caught exceptions. The exception thrown in
     * getRequestData spells 703 separately in its text, so change both together.
     */
    private static final String EXCEPTION_OCCURED = "703";
    /**
     * Assigned only in getRequestData, once the request document is read, and not reset
     * afterwards. Both buildErrorResponse overloads dereference it, so they throw
     * NullPointerException while it is null.
     */
    ReportPaymentRequestWrapper reportPaymentRequestWrapper = null;

    /**
     * Any exception while building the request is logged and replaced by a
     * ControlledActivityException whose text names error 703.
     */
    @Override
    protected Object getRequestData() throws ControlledActivityException {
        logger.info(EPWFLogFormatter.formatStartMethod());
        RetrieveCustomerBillingInfoRequestWrapper reqWrapper = new RetrieveCustomerBillingInfoRequestWrapper();
        try {

            // The parameter must hold a DocumentReference to a ReportPaymentRequestDocument. If a
            // cast here fails, the field is never assigned, so the catch block does not store an
            // error response.
            DocumentReference docref = (DocumentReference) super.getParameterValue("ReportPmtServiceRequest");
            ReportPaymentRequestDocument doc = (ReportPaymentRequestDocument) super.getDocument(docref);
            reportPaymentRequestWrapper = new ReportPaymentRequestWrapper(doc);
            RAPTransactionInfo rapTrans = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo();
            RAPTransactionInfo.BillingAccountDetails billAccnt = rapTrans.getBillingAccountDetails();
            RAPTransactionInfo.BillingAccountDetails.BillingAccountNumber bAN = rapTrans.getBillingAccountDetails().getBillingAccountNumber();
            // Declares schema version 1.30 of CustomerBillingInfo as the target; the same name is
            // set as the web service name below.
            TargetSchemaVersionUsed tarSchema = TargetSchemaVersionUsed.Factory.newInstance();
            tarSchema.setMajorVersionNumber(new BigDecimal(1));
            tarSchema.setMinorVersionNumber(new BigDecimal(30));
            tarSchema.setTargetXSDName("CustomerBillingInfo");
            // All four settings come from the EPWF.SIAAdapters group. A null sia.ENV fails at the
            // equalsIgnoreCase checks, and a null or non-numeric sia.TIME_OUT fails in new
            // BigInteger. Both failures land in the catch as error 703.
            final PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
            final String siaEnv = propMgr.getStringProperty("EPWF.SIAAdapters", "sia.ENV"); 
            final String siaUserId = propMgr.getStringProperty("EPWF.SIAAdapters", "sia.USERID"); 
            final String siaPwd = propMgr.getStringProperty("EPWF.SIAAdapters", "sia.PWD");
            String siaTimeOut = propMgr.getStringProperty("EPWF.SIAAdapters", "sia.TIME_OUT");
            // Only environment and user id are logged here; the password is not.
            logger.info("Connecting SIA Env with Credentails..." + siaEnv + "-" + siaUserId);
            AuthorizationInfoT authInfo = com.minozo.sia.bus.bim.xmlSchema.AuthorizationInfoT.Factory.newInstance();
            authInfo.setUserid(siaUserId);
            authInfo.setPassword(siaPwd);
            // The lookup key is the billing telephone number, split into NPA, NXX and line number,
            // plus state code, suffix and customer code. All of these are copied unchanged from
            // the request's billing account details.
            final com.minozo.sia.bus.xmlSchema.CustomerBillingInfoRequestDocument.CustomerBillingInfoRequest.InputData ipData = CustomerBillingInfoRequestDocument.CustomerBillingInfoRequest.InputData.Factory.newInstance();
            LECBTNType bTNTyp = com.minozo.sia.bus.bim.xmlSchema.LECBTNType.Factory.newInstance();
            TNType tN = com.minozo.sia.bus.bim.xmlSchema.TNType.Factory.newInstance();
            tN.setNPA(bAN.getNPA());
            tN.setNXX(bAN.getNXX());
            tN.setLineNumber(bAN.getLineNumber());
            bTNTyp.setBTN(tN);
            bTNTyp.setBillingStateCode(billAccnt.getBillingStateCode());
            bTNTyp.setBillingSuffix(billAccnt.getBillingAccountSuffix());
            bTNTyp.setCustomerCode(billAccnt.getCustomerCode());
            ipData.setLECBTN(bTNTyp);
            // The string parses to zero, so month index 0 is sent; the leading zeros do not change
            // the value.
            ipData.setRetrieveMonthIndex(new BigInteger("00000"));
            // The SIA request reuses the EPWF request id, so the lookup and any error response
            // built later carry the same id.
            reqWrapper.getRequest().setRequestId(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo().getRequestId());
            // Only DEVNTEST and PROD, compared without case, choose a purpose. Any other
            // environment value leaves RequestPurpose unset.
            if (siaEnv.equalsIgnoreCase("DEVNTEST")) {
                reqWrapper.getRequest().setRequestPurpose(RequestPurposeDocument.RequestPurpose.TS);
            }
            if (siaEnv.equalsIgnoreCase("PROD")) {
                reqWrapper.getRequest().setRequestPurpose(RequestPurposeDocument.RequestPurpose.PD);
            }
            reqWrapper.getRequest().setSendTimeStamp(Calendar.getInstance());
            reqWrapper.getRequest().setTimeOutSecond(new BigInteger(siaTimeOut));
            reqWrapper.getRequest().setWebServiceName("CustomerBillingInfo");
            reqWrapper.getRequest().setAuthorizationInfo(authInfo);
            reqWrapper.getRequest().setInputData(ipData);
            reqWrapper.getRequest().setTargetSchemaVersionUsed(tarSchema);
            // the request carries the SIA password, keep it out of the log
            String reqXml = reqWrapper.getXml();
            // The empty check matters because String.replace with an empty target inserts the mask
            // between every character. An empty password would then garble the logged XML instead
            // of hiding anything.
            if (reqXml != null && siaPwd != null && !siaPwd.isEmpty()) {
                reqXml = reqXml.replace(siaPwd, "****");
            }
            logger.info("SIA Request: \n" + reqXml);
            logger.info(EPWFLogFormatter.formatEndMethod());
        } catch (Exception e) {
            logger.error("Exception occured in getRequestData()", e);
            // When the payment request was read, the error response is stored before throwing so
            // the workflow has a ReportPmtServiceResponse even when no request was sent.
            if (reportPaymentRequestWrapper != null) {
                ReportPaymentResponseWrapper errorResponse = buildErrorResponse(EXCEPTION_OCCURED,
                        "Downstream system is unavailable. Exception occured while building request data");
                super.setParameterValueAsDocument("ReportPmtServiceResponse",
                        "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
            }
            // Thrown in both cases, so the caller sees a failure from request building whether or
            // not a response document was stored.
            throw new ControlledActivityException("Error Code: 703 Erro Messge:Downstream system is unavailable. Exception occured while building request data for SIA");
        }
        // The wrapper's string form is the value handed back to the base class as request data.
        return reqWrapper.toString();
    }

    /**
     * Decides which document the workflow gets from the raw SIA reply. Every path except the
     * success branch stores a failed ReportPmtServiceResponse and sets ERROR_ACCNT_NOT_FOUND, and
     * nothing inside the try is rethrown.
     */
    @Override
    protected void handleAdapterSuccess(Object response) throws ControlledActivityException,AdapterException {
        logger.info(EPWFLogFormatter.formatStartMethod());
        try {
            // The reply is cast to String. A non-String value throws ClassCastException, which the
            // generic catch turns into a 703 error response. A null or empty reply takes the else
            // branch.
            if (response != null && !((String)response).isEmpty()) {
                StringBuffer siaResp = new StringBuffer(response.toString());
                logger.info("sia response..." + siaResp);
                // Replaces the 28-character start tag name plus the one character after it,
                // normally the closing bracket, with a start tag declaring the default namespace
                // and the bim prefix. If the tag is absent, indexOf returns -1 and replace throws
                // StringIndexOutOfBoundsException, which ends in a 703 response.
                siaResp.replace(siaResp.indexOf("<CustomerBillingInfoResponse"), siaResp.indexOf("<CustomerBillingInfoResponse") + 29, "<CustomerBillingInfoResponse xmlns = \"http://www.minozo.com/XMLSchema\" xmlns:bim = \"http://www.minozo.com/XMLSchema/BIM\">");
                // Each replaceAll matches plain substrings, so opening and closing tags both
                // change. For example, <MessageStatus> becomes <bim:MessageStatus> and
                // </MessageStatus> becomes </bim:MessageStatus>. The StringBuffer copies in
                // between only carry the text forward.
                response = siaResp.toString().replaceAll("MessageStatus", "bim:MessageStatus");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("ErrorStatus", "bim:ErrorStatus");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("ErrorCode", "bim:ErrorCode");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("ErrorMessage", "bim:ErrorMessage");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("SeverityLevel", "bim:SeverityLevel");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("ErrorList", "bim:ErrorList");
                siaResp = new StringBuffer(response.toString());
                // The ErrorList pass above also turned HostErrorList into Hostbim:ErrorList. This
                // pass rewrites that to bim:HostErrorList, so it must run after the ErrorList
                // pass.
                response = siaResp.toString().replaceAll("Hostbim:ErrorList", "bim:HostErrorList");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("BTN", "bim:BTN");
                siaResp = new StringBuffer(response.toString());
                // Same repair as for HostErrorList: the BTN pass turned LECBTN into LECbim:BTN,
                // and this pass rewrites it to bim:LECBTN.
                response = siaResp.toString().replaceAll("LECbim:BTN", "bim:LECBTN");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("NPA", "bim:NPA");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("NXX", "bim:NXX");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("LineNumber", "bim:LineNumber");
                siaResp = new StringBuffer(response.toString());
                response = siaResp.toString().replaceAll("CustomerCode", "bim:CustomerCode");
                siaResp = new StringBuffer(response.toString());
                logger.info("sia response after adding namespace..." + siaResp.toString());
                // Parses the fully rewritten text held in siaResp; any exception from parsing ends
                // in the generic catch with a 703 response.
                final RetrieveCustomerBillingInfoResponseWrapper resWrapper = new RetrieveCustomerBillingInfoResponseWrapper(siaResp.toString());
                logger.info("resWrapper..." + resWrapper.getResponse());
                final MessageStatusDocument.MessageStatus msgStat = resWrapper.getResponse().getMessageStatus();
                logger.info("ErrorStatus..." + msgStat.getErrorStatus());
                // Only F, in any case, counts as failure; any other status, including S, stores
                // the billing info. A missing status makes equalsIgnoreCase throw, which also ends
                // in the generic catch.
                if (msgStat.getErrorStatus().equalsIgnoreCase("F")) {
                    logger.info("SIA Call Status == F");
                    // Passing the parsed reply selects the account-not-found branch of
                    // buildErrorResponse, whose message includes SIA's status fields and host
                    // errors.
                    ReportPaymentResponseWrapper errorResponse = buildErrorResponse(resWrapper);
                    super.setParameterValueAsDocument("ReportPmtServiceResponse",
                            "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
                    super.setReturnCode("ERROR_ACCNT_NOT_FOUND");
                } else {
                    logger.info("SIA Call Status == S");
                    // The success path sets no return code and stores the billing info document
                    // rather than a ReportPmtServiceResponse.
                    super.setParameterValueAsDocument("RetrieveCustBillInfoResponse",
                            "org.apache.xmlbeans.XmlObject", resWrapper.getXmlBean());
                }

            } else {
                logger.info("Received Null Response From SIA");
                // A null or empty reply is handled like a failed call: null selects the
                // downstream-unavailable codes in buildErrorResponse.
                ReportPaymentResponseWrapper errorResponse = buildErrorResponse(null);
                super.setParameterValueAsDocument("ReportPmtServiceResponse", "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
                super.setReturnCode("ERROR_ACCNT_NOT_FOUND");
            }

        } catch (ControlledActivityException e) {
            // Both catches build the same 703 response with the exception message after a dash, or
            // the text null when the exception has none. Neither rethrows, so the workflow
            // continues on the return code.
            ReportPaymentResponseWrapper errorResponse = buildErrorResponse(EXCEPTION_OCCURED,
                    "Downstream system is unavailable." + "-" + e.getMessage());
            super.setParameterValueAsDocument("ReportPmtServiceResponse",
                    "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
            super.setReturnCode("ERROR_ACCNT_NOT_FOUND");
        } catch (Exception e) {
            ReportPaymentResponseWrapper errorResponse = buildErrorResponse(EXCEPTION_OCCURED,
                    "Downstream system is unavailable." + "-" + e.getMessage());
            super.setParameterValueAsDocument("ReportPmtServiceResponse",
                    "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
            super.setReturnCode("ERROR_ACCNT_NOT_FOUND");
        }
        logger.info(EPWFLogFormatter.formatEndMethod());
    }

    /**
     * Stores the downstream-unavailable response and the return code before throwing, so both are
     * in place even though the activity ends in an exception. The adapter's error code and cause
     * go into the new exception.
     */
    @Override
    protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
        logger.info("Exception occured while invoking SIA service");
        logger.error("SIA Connection Exception", errorCause);
        ReportPaymentResponseWrapper errorResponse = buildErrorResponse(null);
        super.setParameterValueAsDocument("ReportPmtServiceResponse",
                "org.apache.xmlbeans.XmlObject", errorResponse.getXmlBean());
        super.setReturnCode("ERROR_ACCNT_NOT_FOUND");
        throw new ControlledActivityException(errorCode, "SIA Connection Exception", errorCause);
    }

    public String getAccount() {
        return "INVOC96";
    }

    /**
     * Builds a failed ReportPaymentResponse carrying the caller's code and message. Request id and
     * type are copied from the stored request wrapper, so this throws NullPointerException until
     * getRequestData has set it.
     */
    public ReportPaymentResponseWrapper buildErrorResponse(String errorCode, String errorMsg) {
        logger.info(EPWFLogFormatter.formatStartMethod());
        ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();
        EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
        header.setMessageSrcSystem("EPWF");
        header.setSendTimeStamp(Calendar.getInstance());
        header.setRequestId(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo().getRequestId());
        reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
        reportPaymentResponseWrapper.getResponse().setRequestType(
                reportPaymentRequestWrapper.getRequest().getRequestType().toString());
        // Exactly one status entry is sent, with transaction status F.
        ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo requestStatusInfo[] = new ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo[1];
        requestStatusInfo[0] = ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo.Factory.newInstance();
        requestStatusInfo[0].setTransactionStatus(TransactionStatus.F);
        ErrorList siaErrorList = ErrorList.Factory.newInstance();
        siaErrorList.setErrorCode(errorCode);
        siaErrorList.setErrorMessage(errorMsg);
        requestStatusInfo[0].setErrorList(siaErrorList);
        ReportPaymentResponse.RAPResponseInfo rapResponseInfo = ReportPaymentResponse.RAPResponseInfo.Factory.newInstance();
        rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
        reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);
        logger.info("Error Response from buildErrorResponse..." + reportPaymentResponseWrapper.getXml());
        logger.info(EPWFLogFormatter.formatEndMethod());
        return reportPaymentResponseWrapper;
    }

    /**
     * Builds the same failed response shape as the other overload but picks the code and message
     * itself. A parsed SIA reply means the account was not found; null means the call itself
     * failed. It also depends on the stored request wrapper.
     */
    public ReportPaymentResponseWrapper buildErrorResponse(RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper) {
        logger.info(EPWFLogFormatter.formatStartMethod());
        final ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();
        final EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
        header.setMessageSrcSystem("EPWF");
        header.setSendTimeStamp(Calendar.getInstance());
        header.setRequestId(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo().getRequestId());
        reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
        reportPaymentResponseWrapper.getResponse().setRequestType(
                reportPaymentRequestWrapper.getRequest().getRequestType().toString());
        ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo requestStatusInfo[] = new ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo[1];
        requestStatusInfo[0] = ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo.Factory.newInstance();
        requestStatusInfo[0].setTransactionStatus(TransactionStatus.F);
        final ErrorList siaErrorList = ErrorList.Factory.newInstance();
        if (retrieveCustomerBillingInfoResponseWrapper != null)/** Account Not Found in BOSS/CARS scenario */
        {
            siaErrorList.setErrorCode(EPWFCommonErrorCodes.RAP_ACCNT_NOT_FOUND_BOSS_CARS);
            StringBuffer errMsg = new StringBuffer();
            RAPTransactionInfo.BillingAccountDetails.BillingAccountNumber bAN = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getBillingAccountNumber();
            String custCode = reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails().getCustomerCode();
            errMsg.append(bAN.getNPA() + "-" + bAN.getNXX() + "-" + bAN.getLineNumber() + "-" + custCode + " ");
            errMsg.append("Account Not Found in Boss/Cars.");
            errMsg.append("$$$");
            errMsg.append("ErrorCode:" + retrieveCustomerBillingInfoResponseWrapper.getResponse().getMessageStatus().getErrorCode());
            errMsg.append(" ErrorMessage:" + retrieveCustomerBillingInfoResponseWrapper.getResponse().getMessageStatus().getErrorMessage());
            // F is written as a literal; the only caller in this class passes a reply whose status
            // already tested as F.
            errMsg.append(" ErrorStatus:F");
            errMsg.append(" SeverityLevel:" + retrieveCustomerBillingInfoResponseWrapper.getResponse().getMessageStatus().getSeverityLevel());
            final List<com.minozo.sia.bus.bim.xmlSchema.HostErrorListDocument.HostErrorList> hostErrList = retrieveCustomerBillingInfoResponseWrapper.getResponse().getMessageStatus().getHostErrorListList();
            // Each host adds its id and then each of its errors, joined with no separators, e.g.
            // 'HostId: H1HostErrorCode: E1Host Error Message: ...'. An empty host list adds
            // nothing.
            for (com.minozo.sia.bus.bim.xmlSchema.HostErrorListDocument.HostErrorList hostErr : hostErrList) {
                final List<com.minozo.sia.bus.bim.xmlSchema.ErrorListDocument.ErrorList> hostErrorList = hostErr.getErrorListList();
                errMsg.append("HostId: " + hostErr.getId());
                for (com.minozo.sia.bus.bim.xmlSchema.ErrorListDocument.ErrorList errList : hostErrorList) {
                    errMsg.append("HostErrorCode: " + errList.getErrorCode());
                    errMsg.append("Host Error Message: " + errList.getErrorMessage());
                }
            }
            logger.info("SIA Complete Error Message.." + errMsg.toString());
            siaErrorList.setErrorMessage(errMsg.toString());
            requestStatusInfo[0].setErrorList(siaErrorList);

        } else { /** Unhandled condition SIA call error */
            // Code and text come from EPWFCommonErrorCodes, with no data from the SIA reply.
            siaErrorList.setErrorCode(EPWFCommonErrorCodes.RAP_DOWNSTREAM_SYSTEMS_UNAVAILABLE);
            siaErrorList.setErrorMessage(EPWFCommonErrorCodes.RAP_DOWNSTREAM_SYSTEMS_UNAVAILABLE_MSG);
            requestStatusInfo[0].setErrorList(siaErrorList);
        }
        final ReportPaymentResponse.RAPResponseInfo rapResponseInfo = ReportPaymentResponse.RAPResponseInfo.Factory.newInstance();
        rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
        reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);
        logger.info("Error Response from buildErrorResponse..." + reportPaymentResponseWrapper.getXml());
        logger.info(EPWFLogFormatter.formatEndMethod());
        return reportPaymentResponseWrapper;
    }

    /**
     * Raises a fixed alarm code through AlarmLogger.
     */
    protected void sendAlarm() { 
        AlarmLogger.sendMessage("4001"); 
    } 
}
