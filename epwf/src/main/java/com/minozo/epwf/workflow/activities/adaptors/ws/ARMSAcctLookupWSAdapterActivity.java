/*
 * Calls the ARMS account lookup SOAP service for one billing account as a step of a workflow.
 * getRequestData builds the ARMS request XML from the incoming account-lookup document and stores
 * it in a process variable, openConnection builds a SOAP port with a timeout, invoke sends the
 * request string, and handleAdapterSuccess or handleAdapterFailure turns the outcome into a
 * document in the EPWFAccountLookupProcess_ARMSResponseData variable plus, on the success path, a
 * Continue or Skip return code. The billingAccntId field is set by getRequestData and read by
 * every later transaction-log call, so logs carry the id only once that method has run. Errors in
 * openConnection and invoke are caught and answered with an error-response document rather than
 * thrown.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.arms.acctlookup.ARMSOORAccountInfo;
import com.minozo.arms.acctlookup.ARMSOORAccountLookupServiceLocator;
import com.minozo.arms.acctlookup.ARMSOORAccountLookupServiceSoapBindingStub;
import com.minozo.arms.xmlSchema.ARMSOORAccountLookupResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupRequestWrapper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * The adapter class for ARMSAcctLookup service.
 * 
 */

public class ARMSAcctLookupWSAdapterActivity extends MDWWebServiceAdapter {

    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(ARMSAcctLookupWSAdapterActivity.class);
    private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(ARMSAcctLookupWSAdapterActivity.class,
            LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
    /**
     * Name of the activity attribute that getTimeOut reads to get the SOAP call timeout.
     */
    private static final String TIMEOUT = "TIMEOUT";

    /**
     * Per-instance state shared between methods: stays null until getRequestData runs, after which
     * the success and failure handlers put it into each transaction-log entry.
     */
    String billingAccntId = null;

    static{
        // Runs once when the class loads and sets JVM-wide system properties, so the trust store
        // chosen here applies to every SSL connection in the process, not only ARMS calls. Should
        // any of these properties come back null, System.setProperty throws NullPointerException
        // and the class fails to initialize.
        String trustStore = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters", "ARMSAcctLookup.trustStore");
        String trustStorePassword = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters",
                "ARMSAcctLookup.trustStorePassword");
        String trustStoreType = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters", "ARMSAcctLookup.trustStoreType");

        // Makes java.net.URL look for protocol handlers in the weblogic.net package, which governs
        // the URL built in openConnection.
        System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        System.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
    }

    @Override
    protected Object openConnection() throws ConnectionException {
        ARMSOORAccountInfo service = null;
        try {
            ARMSOORAccountLookupServiceLocator serviceLocator = new ARMSOORAccountLookupServiceLocator();
            // The WSDL URL from the base adapter doubles as the SOAP port address.
            URL portAddress = new URL(super.getWsdlUrl());
            service = serviceLocator.getARMSOORAccountInfoSoapPort(portAddress);

            // The locator returns the service interface; the cast to the binding stub is needed to
            // reach setTimeout. Integer.valueOf throws NumberFormatException if the TIMEOUT
            // attribute is missing or not numeric, which lands in the catch below.
            ARMSOORAccountLookupServiceSoapBindingStub stub = (ARMSOORAccountLookupServiceSoapBindingStub) service;
            stub.setTimeout(Integer.valueOf(getTimeOut()));
            return service;
        } catch (Exception ce) {
            logger.debug("Exception occurred while opening connection with ARMSAccountLookupService.");
            AlarmLogger.sendMessage("5076");
            // Besides building the error document, this call writes it into the ARMSResponseData
            // process variable, so later steps see the failure code even though the connection
            // failed.
            ARMSAccountLookupResponseWrapper resp =
                    createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
            logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super
                    .getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
            ce.printStackTrace();
            // The error XML is returned in place of a service port. invoke then fails its cast to
            // ARMSOORAccountInfo, catches that exception and produces another error response, so
            // the failure still ends in an error document.
            return resp.getXml();
        }
    }

    /**
     * Retrieve data of request document parse it and set the values to request wrapper
     * 
     * @throws ControlledActivityException
     */

    protected Object getRequestData() throws ControlledActivityException {

        logger.debug(EPWFLogFormatter.formatStartMethod());
        // The request arrives as a document reference in a process variable and must be resolved
        // through getDocument before it can be read.
        DocumentReference docref = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
        AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument) super.getDocument(docref);
        AccountLookUpRequestWrapper accountLookUpRequest = new AccountLookUpRequestWrapper(acctLookupDoc);

        ARMSAccountLookupRequestWrapper armsAccountLookupRequestWrapper = new ARMSAccountLookupRequestWrapper();
        armsAccountLookupRequestWrapper.setBillingAccntId(accountLookUpRequest.getBillingAccntId());
        // Kept for the transaction logs written by the response handlers.
        billingAccntId = accountLookUpRequest.getBillingAccntId();
        XmlOptions options = armsAccountLookupRequestWrapper.getXmlOptions();
        // Mapping the company schema namespace to the empty namespace only affects XML loaded with
        // these options; for the xmlText call below, setUseDefaultNamespace is what shapes the
        // output, writing the namespace as a default xmlns instead of a prefix.
        HashMap<String, String> namespaceMap = new HashMap<String, String>();
        namespaceMap.put("http://www.minozo.com/XMLSchema", "");
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
        String armsAccountLookupReq = armsAccountLookupRequestWrapper.getXmlBean().xmlText(options);
        logger.info("ARMSAcctLookupRequest=" + armsAccountLookupReq);

        // The request text is stored in a process variable as well as returned, so it can be
        // inspected from the workflow instance.
        setParameterValue("EPWFAccountLookupProcess_ARMSRequestData", armsAccountLookupReq);
        logger.debug(EPWFLogFormatter.formatEndMethod());
        // Transaction logging is best-effort: any exception is swallowed so a logging problem
        // never changes the request that is sent.
        try {
            transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                    LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
                    billingAccntId, LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                    armsAccountLookupRequestWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
        } catch (Exception e) {

        }

        // invoke casts its requestData back to String, which matches this return type.
        return armsAccountLookupReq;
    }

    /**
     * This method is responsible for invoking the web service.
     * 
     * @param conn
     * @param requestData
     * @return The Object, which represents the response from the request that was
     *         made of the web service
     * @throws AdapterException
     */
    @Override
    public Object invoke(Object conn, Object requestData) throws AdapterException {

        ARMSOORAccountInfo service = null;
        String svcResp = null;
        try {
            // conn is the object openConnection returned; the cast fails if that was an error
            // document.
            service = (ARMSOORAccountInfo) conn;
            String reqt = (String) requestData;
            logger.info(reqt);
            // Sends the request XML as one string and gets the raw response XML back as a string.
            svcResp = service.getAccountInfo(reqt);
            return svcResp;
        } catch (Exception ce) {
            logger.debug("Exceptin occurred while invoking the GetAccountInfo service of ARMS.");
            AlarmLogger.sendMessage("5076");
            ARMSAccountLookupResponseWrapper resp =
                    createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
            logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), super
                    .getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
            ce.printStackTrace();
            // Returning the error XML rather than throwing AdapterException hands the failure on
            // as if it were the service reply.
            return resp.getXml();
        }
    }

    /**
     * handles succesful response from ARMS
     * 
     * @param response
     * @throws ControlledActivityException
     * @throws AdapterException
     */
    protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
        logger.debug(EPWFLogFormatter.formatStartMethod());
        ARMSAccountLookupResponseWrapper armsAccountLookupResponse;
        logger.info((String) response);
        // A null or empty reply skips parsing and goes to the no-response branch, which ends with
        // return code Skip.
        if (response != null && !((String) response).isEmpty()) {
            try {
                armsAccountLookupResponse = new ARMSAccountLookupResponseWrapper((String) response);
                // Only error code "0" counts as success; a null error code takes the error branch.
                // For example, code "0" stores the reply and sets Continue, while code "12" stores
                // a new document holding 12 and the service's message and sets Skip.
                if (armsAccountLookupResponse.getErrorCode() != null && armsAccountLookupResponse.getErrorCode().equalsIgnoreCase("0")) {
                    logger.debug("armsAccountLookupResponse.getErrorCode()" + armsAccountLookupResponse.getErrorCode());
                    // Stores the reply as parsed for the next workflow steps; the error branch
                    // writes its own document to this same variable instead.
                    setParameterValueAsDocument("EPWFAccountLookupProcess_ARMSResponseData", "org.apache.xmlbeans.XmlObject",
                            armsAccountLookupResponse.getXml());
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
                                LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccntId,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                                armsAccountLookupResponse.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                    } catch (Exception e) {

                    }
                    setReturnCode("Continue");
                    logger.debug("ReturnCode set to:" + "Continue");

                } else {
                    // Overwrites the response variable with a fresh document holding only the
                    // service's code and message; the returned wrapper is not used.
                    createARMSErrorResponse(armsAccountLookupResponse.getErrorCode(),
                            armsAccountLookupResponse.getErrorMessage());
                    setReturnCode("Skip");
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
                                LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccntId,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                                armsAccountLookupResponse.getXml(), LoggerOptions.STATUS.FAILURE, armsAccountLookupResponse
                                        .getErrorCode() + " : " + armsAccountLookupResponse.getErrorMessage());
                    } catch (Exception e) {

                    }
                    logger.debug("ReturnCode set to:" + "Skip");
                }
            } catch (XmlException exp) {
                logger.error("XmlException occured in ARMSAcctLookupWSAdapterActivity - handleAdapterSuccess  :: ", exp);
                exp.printStackTrace();
                createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
                setReturnCode("Skip");
            } catch (Exception e) {
                logger.error("Exception caught in ARMSAcctLookupWSAdapterActivity - handleAdapterSuccess  :: ", e);
                e.printStackTrace();
                createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
                setReturnCode("Skip");
            }
        } else {
            // Logged at WARN with the NO_DATA value and the NO_RESPONSE message, since there is no
            // reply body to record.
            logger.debug("Null response from ARMS");
            try {
                transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
                        billingAccntId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                        LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
                        LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
            } catch (Exception e) {

            }
            createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
            setReturnCode("Skip");
        }
        logger.debug(EPWFLogFormatter.formatEndMethod());
    }

    /**
     * Builds a new, empty ARMS response document carrying only the given code and message, and
     * stores it in the ARMSResponseData process variable. If storing fails the error is only
     * logged and the wrapper is still returned, so callers that rely on the variable see no change
     * in that case.
     */
    private ARMSAccountLookupResponseWrapper createARMSErrorResponse(String errorCode, String errorMessage) {

        logger.debug(EPWFLogFormatter.formatStartMethod());
        ARMSOORAccountLookupResponseDocument armsOORAccountLookupResponseDocument =
                ARMSOORAccountLookupResponseDocument.Factory.newInstance();
        armsOORAccountLookupResponseDocument.addNewARMSOORAccountLookupResponse();
        ARMSAccountLookupResponseWrapper armsAccountLookupResponseWrapper =
                new ARMSAccountLookupResponseWrapper(armsOORAccountLookupResponseDocument);
        armsAccountLookupResponseWrapper.getResponse().setErrorCode(errorCode);
        armsAccountLookupResponseWrapper.getResponse().setErrorMessage(errorMessage);
        try {
            super.setParameterValueAsDocument("EPWFAccountLookupProcess_ARMSResponseData", "org.apache.xmlbeans.XmlObject",
                    armsAccountLookupResponseWrapper.getXml());
        } catch (Exception e) {
            logger.error("Error occured while setting the values to Process Variable in ARMSAcctLookupWSAdapterActivity:" + e.getMessage());
            e.printStackTrace();
        }

        logger.debug(EPWFLogFormatter.formatEndMethod());
        return armsAccountLookupResponseWrapper;
    }

    /**
     * Records the generic call-failure document and a WARN transaction entry that carries the
     * cause's message, or NO_RESPONSE when the cause is null. Unlike the success handler, it sets
     * no return code and throws nothing.
     */
    protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
        logger.debug(EPWFLogFormatter.formatStartMethod());
        logger.debug("ARMSAcctLookupWSAdapterActivity Failed.");
        createARMSErrorResponse(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE, EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG);
        try {
            if (errorCause != null) {
                transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
                        billingAccntId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                        LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, errorCause.getMessage());
            } else {
                transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
                        billingAccntId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO,
                        LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
                        LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the TIMEOUT attribute through getAttributeValueSmart; openConnection parses the result
     * with Integer.valueOf, so it must be an integer string.
     */
    protected String getTimeOut() throws PropertyException {
        return getAttributeValueSmart(ARMSAcctLookupWSAdapterActivity.TIMEOUT);

    }
}
