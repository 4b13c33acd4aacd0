/*
 * Sends an XCASH entity balance inquiry built from billing account ids kept in process variables,
 * and writes the reply, or an empty placeholder, to a process variable. getRequestData configures
 * serialisation options and calls buildRequest, then turns the request into text with a qb: prefix
 * and a fresh process date. It records that text before returning it to the bus adapter base
 * class. The reply is handled by handleAdapterSuccess. The invoke override and
 * handleAdapterFailure route connection errors and adapter failures through createErrorResponse,
 * so the response variable holds an empty entity balance document rather than the activity
 * throwing.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever;

import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqResponseWrapper;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.ApplicationParamDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * The Class XCASHEntityBalanceInqAdapterActivity.
 *
 */
public class XCASHEntityBalanceInqAdapterActivity extends EPWFBusAdapterActivityBase {
	private static final long serialVersionUID = 1L;

	/**
     * Instantiates a new XCASH Entity Balance inq adapter activity.
     *
     * @throws ControlledActivityException
     *             the controlled activity exception
     */
    public XCASHEntityBalanceInqAdapterActivity() throws ControlledActivityException {

    }

    private static Log logger = LogFactory.getLog(XCASHEntityBalanceInqAdapterActivity.class);

    /*
     * (non-Javadoc)
     *
     * @see com.minozo.mdw.workflow.activity.ControlledActivity#
     * getRequestData()
     */
    protected Object getRequestData()
            throws ControlledActivityException {
        XcashEntityBalInqRequestWrapper entityBalInqWrapper = new XcashEntityBalInqRequestWrapper();
        // The options are taken and configured before buildRequest runs; only the final xmlText
        // call uses them.
        XmlOptions options = entityBalInqWrapper.getXmlOptions();
        HashMap namespaceMap = new HashMap();
        namespaceMap.put("http://www.minozo.com/XMLSchema", "");
        options.setLoadSubstituteNamespaces(namespaceMap);
        // With the default namespace enabled, xmlText writes the schema namespace without a
        // prefix. The substitute map governs loading, not writing.
        options.setUseDefaultNamespace();
        buildRequest(entityBalInqWrapper);
        String entityBalInqReq = entityBalInqWrapper.getXmlBean().xmlText(options);
        // Elements of the bim schema keep their prefix, so the text replacement renames every bim:
        // occurrence to qb:.
        entityBalInqReq = entityBalInqReq.replaceAll("bim:", "qb:");
        // xmlText emits no XML declaration, so a UTF-8 declaration is prepended.
        entityBalInqReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + entityBalInqReq;
        // This overwrites the date set in buildRequest with the machine date at the moment of
        // serialisation.
        entityBalInqReq = replaceProcessDate(entityBalInqReq);

        // The variable is set before the request is logged and returned, so it holds exactly the
        // text handed to the base class.
        setParameterValue("CRISAccountLookUpProcess_XcashEntityBalInqRequestData", entityBalInqReq);
        super.loggerInfoRequest("Account Inq Req: \n" + entityBalInqReq);
        return entityBalInqReq;
    }

    /**
     * Builds the request object.
     *
     * @param reqt
     *            the reqt
     * @throws ControlledActivityException
     *             the controlled activity exception
     */
    private void buildRequest(XcashEntityBalInqRequestWrapper reqt)
            throws ControlledActivityException {
        logger.debug(EPWFLogFormatter.formatStartMethod());
        try {
            // Each of the three candidate ids may be null; the branches below decide which one is
            // used where.
            String billingAcctIdForXcash = (String) super.getParameterValue("CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash");

            String adrBillingAcctId = (String) super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");
            String billingAcctIdFromMultiInq = (String) super.getParameterValue("CRISAccountLookUpProcess_XCASH_BillingAcctId");

            final CRISInqRequestDocument.CRISInqRequest request = CRISInqRequestDocument.CRISInqRequest.Factory.newInstance();

            // The wrapper's billing id tries the multiple-inquiry id first, then the translated
            // id, then BTN_CC, using null checks only. An empty translated id still wins over
            // BTN_CC here.
            if (billingAcctIdFromMultiInq != null) {
                reqt.setBillingAcctId(billingAcctIdFromMultiInq);
            }
            else if(billingAcctIdForXcash !=null){
                reqt.setBillingAcctId(billingAcctIdForXcash);
            }
            else {
                reqt.setBillingAcctId(adrBillingAcctId);
            }

            final ApplicationParamDocument.ApplicationParam p = ApplicationParamDocument.ApplicationParam.Factory
                    .newInstance();
            p.setApplicationName("EPWF");
            p.setFunctionality("ENTYINQ");
            request.setApplicationParam(p);

            final LECBTNType t = LECBTNType.Factory.newInstance();

            TNType t1 = TNType.Factory.newInstance();
            String billacctId = null;

            // For the parsed LECBTN, the translated id is used only when it is non-empty;
            // otherwise BTN_CC is used. The multiple-inquiry id is ignored in this step.
            if(!MiscUtils.isStringNullOrEmpty(billingAcctIdForXcash)){
                billacctId =  billingAcctIdForXcash;
            }else {
                billacctId = adrBillingAcctId;
            }

            // Account id layout: NPA(3) NXX(3) line(4) customer code(3) [billing suffix]
            final String npa = billacctId.substring(0, 3);

            final String nxx = billacctId.substring(3, 6);

            final String line = billacctId.substring(6, 10);

            final String custcode = billacctId.substring(10, 13);

            // Any characters beyond the 13th become the billing suffix, so 4445556666QRS7 yields
            // suffix 7. A 13-character id leaves the suffix unset.
            if(billacctId.length() > 13) {
                final String billingSuffix = billacctId.substring(13);
                t.setBillingSuffix(billingSuffix);
            }

            t1.setNPA(npa);

            t1.setNXX(nxx);

            t1.setLineNumber(line);

            t.setBTN(t1);

            t.setCustomerCode(custcode);

            request.setLECBTN(t);
            final Date date=new Date();
            final String processDate = DateUtil.formatDate(date, "yyyy-MM-dd");
            request.setProcessDate(processDate);

            reqt.setCRISInqRequest(request);
        } catch (final Exception e) {
            logger.error(e.getMessage());

            // Wrapping every exception keeps the declared contract, so getRequestData aborts
            // instead of sending a request with missing fields.
            if (e instanceof ControlledActivityException) {
                throw (ControlledActivityException) e;
            } else {
                throw new ControlledActivityException(e.getMessage(), e);
            }
        }
        logger.debug(EPWFLogFormatter.formatEndMethod());
    }

    /**
     * Stores the XCASH entity balance response, or an empty error response
     * when the reply is empty or echoes the request.
     *
     * @param response
     *            the XCASH response XML
     * @throws AdapterException
     *             the adapter exception
     */
    @Override
    protected void handleAdapterSuccess(Object response)
            throws ControlledActivityException,
            AdapterException {
        logger.debug(EPWFLogFormatter.formatStartMethod());
        XcashEntityBalInqResponseWrapper resp = null;
        try {
            // The reply is cast to String. A reply of another type throws ClassCastException,
            // which reaches the generic catch and raises the alarm.
            if (response == null || ((String) response).isEmpty()) {
                logger.debug("Null response from XCASH");
                createErrorResponse();
            } else {
                super.loggerInfoResponse((String) response);
                String responseInStringFormat = (String) response;
                // A reply containing the request element name is treated as the request coming
                // back unchanged. It gets the empty response rather than being parsed.
                if (responseInStringFormat.contains("EntityBalancesInqRequest")) {
                    logger.debug("Recieved XcashEntityBalInqRequest XML as Response");
                    createErrorResponse();
                } else {
                    resp = new XcashEntityBalInqResponseWrapper((String) response);
                    loggerInfoResponse(resp.getXml());

                    // The parsed XmlObject is stored, so later steps receive a document rather
                    // than raw text.
                    setParameterValueAsDocument("CRISAccountLookUpProcess_XcashEntityBalInqResponseData", "org.apache.xmlbeans.XmlObject", resp.getXmlBean());
                }
            }

        } catch (final XmlException exp) {
            // An XmlException yields the empty response without an alarm, unlike the generic catch
            // below.
            logger.error("XmlException occured in XCASHCashInquiryAdapterActivity :: " + exp.getMessage());
            createErrorResponse();

        } catch (Exception e) {
            //ePWF Alarm for application exception
            AlarmLogger.sendMessage("5072");
            logger.error(e.getMessage());
            createErrorResponse();
        }
        logger.debug(EPWFLogFormatter.formatEndMethod());
    }

    /**
     * Logs the failure, raises an alarm and stores an empty error response.
     */
    @Override
    protected void handleAdapterFailure(int errorCode,
            Throwable errorCause) throws ControlledActivityException {
        logger.debug(EPWFLogFormatter.formatStartMethod());

        final String message = "Call Xcash Entity Bal inquiry failed";
        logger.fatal(message, errorCause);
        // The alarm precedes storing the empty response; errorCode is not examined.
        sendAlarm();
        createErrorResponse();
        logger.debug(EPWFLogFormatter.formatEndMethod());
    }

    /**
     * Creates the error response.
     *
     * @return the xcash entity balance inquiry response wrapper
     */
    public XcashEntityBalInqResponseWrapper createErrorResponse() {
        logger.debug(EPWFLogFormatter.formatStartMethod());
        // The document contains only an empty root element, which is enough for later steps to
        // find a valid but empty reply.
        final CRISEntityBalancesResponseDocument inqDoc=CRISEntityBalancesResponseDocument.Factory.newInstance();
        inqDoc.addNewCRISEntityBalancesResponse();
        XcashEntityBalInqResponseWrapper resp = new XcashEntityBalInqResponseWrapper(inqDoc);
        PaymentIdInfoResponseDocument payResp=PaymentIdInfoResponseDocument.Factory.newInstance();
        payResp.addNewPaymentIdInfoResponse();
        AccountManagementInvariantIdResponseWrapper acctResp=new AccountManagementInvariantIdResponseWrapper(payResp);
        try {
            // Here XML text is stored, while handleAdapterSuccess stores an XmlObject under the
            // same variable name. Only this entity balance variable is set by this method.
            setParameterValueAsDocument("CRISAccountLookUpProcess_XcashEntityBalInqResponseData", "org.apache.xmlbeans.XmlObject",
                    resp.getXml());

        }
        catch (final Exception e) {
            // A storage failure is logged and otherwise ignored; the wrapper is still returned.
            logger.error("Error occured while setting the values to Process Variable in XCASHCashInquiryAdapterActivity:"+e.getMessage());
        }

        logger.debug(EPWFLogFormatter.formatEndMethod());

        return resp;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.minozo.mdw.connector.ConnectorCallBack#getAccount()
     */
    public String getAccount() {
        return "INVOC63";
    }
    /**
     * Overrides parent method to catch bus timeout exceptions.
     * If a bus time out exception occurs, an empty error response is returned.
     *
     * @param conn
     *            the connection
     * @param requestData
     *            the request data
     *
     * @return the response XML
     *
     * @throws AdapterException
     *             the adapter exception
     */
    @Override
    public Object invoke(Object conn, Object requestData)
            throws AdapterException, ConnectionException {

        try {
            // Only ConnectionException is intercepted; an AdapterException from the base invoke
            // propagates unchanged.
            return super.invoke(conn, requestData);
        } catch (ConnectionException ce) {
            logger.debug("Handling Bus timeout Exception");
            XcashEntityBalInqResponseWrapper resp;
            // createErrorResponse stores the empty document as a side effect. Its XML is then
            // returned as though it were the bus reply.
            resp = createErrorResponse();
            logger.error(EPWFLogFormatter.logStr(this.getClass().getSimpleName(), "ERROR", ce.getMessage(), 
            		super.getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
            sendAlarm();
            return resp.getXml();
        }
    }

    /**
     * replace the ProcessDate string with Machine Date
     */
    private String replaceProcessDate(String InqReq){
        String startprocessDateElement = "<ProcessDate>";
        String endprocessDateElement = "</ProcessDate>";
        // Without a ProcessDate element the request passes through untouched.
        if(InqReq.contains(startprocessDateElement)){
            SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            String currDate = df.format(new Date());
            // The text between the first opening and first closing ProcessDate tags is treated as
            // the stale date. It is replaced by the current date in yyyy-MM-dd form, using the JVM
            // default time zone.
            String calendarDate = InqReq.substring(InqReq.indexOf(startprocessDateElement)+startprocessDateElement.length(),InqReq.indexOf(endprocessDateElement) ); 
            InqReq = InqReq.replace(calendarDate, currDate);
        }
        return InqReq;
    }
    
    /**
 	 * Send alarm.
 	 */
 	@Override
 	protected void sendAlarm()
 	{
 		// Sent by handleAdapterFailure and by invoke on connection errors. handleAdapterSuccess
 		// sends its own code directly instead.
 		AlarmLogger.sendMessage("5078");
 	}
}
