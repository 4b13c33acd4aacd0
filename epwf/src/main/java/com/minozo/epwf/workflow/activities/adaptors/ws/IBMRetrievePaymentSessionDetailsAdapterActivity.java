/*
 * Workflow adapter activity that asks the payment service for the status of a payment session and
 * records the outcome against the payment whose id is the master request id. getQueryString and
 * getRequestData both resolve the session id once and cache it in a field, so the request path
 * becomes the session id followed by ?view=status. When a response arrives, handleAdapterSuccess
 * parses the SES document and maps its session status and transaction result to a payment status.
 * It then inserts a service message row first and updates the payment row second. An ERR response
 * or an adapter failure marks the payment Session_Error instead, and adapter failures also raise
 * an alarm, while a unique-constraint clash on the message insert is reported upward as
 * DuplicateRequestAtSameTime.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesSESWrapper;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * The master request id, the session transaction id lookup and updatePaymentStatus come from the
 * inherited base; this subclass supplies the session-specific request building and response
 * handling.
 */
public class IBMRetrievePaymentSessionDetailsAdapterActivity extends IBMPaymentServcieAdapterActivityBase {

    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(IBMRetrievePaymentSessionDetailsAdapterActivity.class);
    /**
     * Session id cached for the life of the instance; null means it has not been looked up yet.
     * Whichever of getQueryString or getRequestData runs first performs the lookup, and later
     * calls reuse the same value.
     */
    String sessionId = null;

    @Override
    protected Object openConnection() throws ConnectionException {
        // Adds no behaviour; the connection comes from the base class unchanged.
        return super.openConnection();
    }

    @Override
    public String getQueryString() {

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::getQueryString()(+)");

        // A lookup failure is logged and swallowed here, so the method returns null instead of
        // throwing; with a resolved id such as S1 the result is S1?view=status.
        String queryString = null;
        try {
            if (sessionId == null) {
              sessionId = retrieveServiceTransactionId(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.toString());
            }

            logger.info("sessionId=" + sessionId);
            queryString = sessionId + "?view=status";
            logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::getQueryString()(-)");

        } catch (ControlledActivityException e) {
            logger.fatal(e.getMessage(), e);
        }

        return queryString;
    }

    /**
     * Unlike getQueryString, a lookup failure here is rethrown as ControlledActivityException
     * carrying only the original message, and the cached session id itself is the request payload.
     */
    protected Object getRequestData() throws ControlledActivityException {

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::getRequestData()(+)");
        try {

        if (sessionId == null) {
          sessionId = retrieveServiceTransactionId(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.toString());
        }

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::getQueryString()(-)");

        } catch (ControlledActivityException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::getRequestData()(-)");
        return sessionId;
    }

    protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::handleAdapterSuccess()(+)");

        // assumedApprovalFlag starts as FALSE but is read only after being replaced by the ASA
        // value from the response.
        String sessionStatus = null,
                authStatus = null,
                assumedApprovalFlag = "FALSE",
                newPaymentStatus = null;

        String masterReqId = getMasterRequestId();
        // Parsed before the try, so a master request id that is not a decimal long escapes as
        // NumberFormatException instead of being wrapped as ControlledActivityException.
        Long paymentId = Long.valueOf(masterReqId);

        try {
            IBMWebservicesSESWrapper sesWrapper = null;
            IBMWebservicesERRWrapper errWrapper = null;

            if (response != null) {
                String strResponse = (String) response;
                loggerInfoResponse(strResponse);

                // Anything before the first <SES> tag is dropped; when no SES element is present
                // the response is checked for an ERR element instead.
                int sesIndex = strResponse.indexOf("<SES>");
                if (sesIndex != -1) {
                    // add the schema namespace to the SES element so it can be parsed
                    String subStr = strResponse.substring(sesIndex);
                    // Offset 4 falls right after the four characters <SES, so <SES><SST>...
                    // becomes <SES xmlns="..."><SST>..., letting the wrapper bind it to the schema
                    // types.
                    StringBuffer newStr = new StringBuffer(new StringBuffer(subStr).insert(4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());

                    sesWrapper = new IBMWebservicesSESWrapper(newStr.toString());

                    logger.info("RESP---->" + sesWrapper.getXml());

                    TRX trx = sesWrapper.getSessionDocument().getSES().getTRX();

                    sessionStatus = sesWrapper.getSessionDocument().getSES().getSST();

                    // Session status is matched case-insensitively: Error, Created and
                    // RetryCountExceeded give Session_Error, Canceled gives Session_Canceled,
                    // Declined gives Denied, Expired gives Session_Expired, and Completed depends
                    // on the transaction result; any other value leaves newPaymentStatus null.
                    if ("Error".equalsIgnoreCase(sessionStatus)) {
                        newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString();
                    } else if ("Canceled".equalsIgnoreCase(sessionStatus)) {
                        // cancel session
                        newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled.toString();
                    } else if ("Declined".equalsIgnoreCase(sessionStatus)) {
                        newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString();
                    } else if ("Created".equalsIgnoreCase(sessionStatus)
                            || "RetryCountExceeded".equalsIgnoreCase(sessionStatus)) {
                        newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString();
                    } else if ("Expired".equalsIgnoreCase(sessionStatus)) {
                        newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired.toString();
                    } else if ("Completed".equalsIgnoreCase(sessionStatus)) {
                        // A Completed session without TRX/RES is thrown as a failure, which the
                        // generic catch below logs and rewraps with the same message.
                        if (trx != null && trx.getRES() != null) {
                            authStatus = trx.getRES().getRCD();
                            // Result code 0 gives Approved; any other code falls back to the
                            // assumed-approval flag, where TRUE gives Assumed_Approval, FALSE
                            // gives Denied, missing or empty gives Session_Error, and any other
                            // text leaves the status null.
                            if ("0".equalsIgnoreCase(authStatus)) {
                                newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString();
                            } else {
                                assumedApprovalFlag = trx.getRES().getASA();
                                if ("TRUE".equalsIgnoreCase(assumedApprovalFlag)) {
                                    newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString();
                                } else if ("FALSE".equalsIgnoreCase(assumedApprovalFlag)) {
                                    newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString();
                                } else if (assumedApprovalFlag == null || assumedApprovalFlag.equals("")) {
                                    newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString();
                                }
                            }
                        } else {
                            String msg = "TRX/RES element is not there in the response. Throwing an exception.";
                            logger.info(msg);
                            throw new ControlledActivityException(msg);
                        }
                    }
                    logger.info("newPaymentStatus=" + newPaymentStatus);
                    // When no status was chosen nothing is written. The message row is inserted
                    // before the payment is updated, so a duplicate-insert clash aborts before the
                    // payment row changes.
                    if (newPaymentStatus != null) {
                        // create/update records
                        createPaymentServiceMessageRecord(paymentId, sesWrapper, newPaymentStatus);
                        updatePaymentRecord(paymentId, trx, newPaymentStatus);
                    }
                } else {
                    // check for ERR element in response
                    int errIndex = strResponse.indexOf("<ERR>");
                    if (errIndex != -1) {
                        // The ERR wrapper receives the whole response rather than a
                        // namespace-patched substring; the payment is marked Session_Error but
                        // nothing is thrown, so the activity still ends normally.
                        errWrapper = new IBMWebservicesERRWrapper((String) response);
                        String msg = "IBM RetrieveSessionDetails Service returned an Error Response:" + errWrapper.toString()
                                + " ErrorId:" + errWrapper.getErrorID() + " ErrorMessage:" + errWrapper.getErrorMessage() +
                                " ReturnCode:" + errWrapper.getReturnCode();

                        logger.info(msg);
                        updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
                    }
                }
            } else {
                // A null response changes no records and does not fail the activity.
                logger.info("Got a NULL response from IBM PS Retrieve Payment Session Details sevice.");
            }
        } catch (XmlException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch (EPWFDAOException e) {
            // The duplicate marker from createPaymentServiceMessageRecord is passed on with the
            // exact text DuplicateRequestAtSameTime; other DAO errors keep their own message.
            if (e.getMessage().equalsIgnoreCase("DuplicateRequestAtSameTime")) {
                throw new ControlledActivityException("DuplicateRequestAtSameTime");
            }
            throw new ControlledActivityException(e.getMessage());
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }
        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::handleAdapterSuccess()(-)");
    }

    protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {

        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::handleAdapterFailure()(+)");
        // A duplicate is rethrown before the status update and alarm, so the payment status is not
        // overwritten and no alarm is sent.
        if ("DuplicateRequestAtSameTime".equalsIgnoreCase(errorCause.getMessage())) {
            throw new ControlledActivityException("DuplicateRequestAtSameTime");
        }
        updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
        String message = "IBMRetrievePaymentSessionDetailsAdapterActivity Failed.";
        logger.fatal(message);
        sendAlarm();
        logger.info("IBMRetrievePaymentSessionDetailsAdapterActivity::handleAdapterFailure()(-)");
        // Thrown after the status update and alarm, carrying the adapter error code and the
        // original cause.
        throw new ControlledActivityException(errorCode, message, errorCause);
    }

    @Override
    public String getResourceType() {
        return "ses";
    }

    @Override
    protected void sendAlarm() {
        // The same alarm code is sent for every adapter failure of this activity.
        AlarmLogger.sendMessage("4000");
    }

    /**
     * Loads the payment by id, sets the new status and, when a TRX is present, copies payment
     * method details from it, then merges with audit fields stamped as EPWF_APP. Locator, DAO and
     * any other failures all surface as ControlledActivityException.
     */
    protected void updatePaymentRecord(Long paymentId, TRX trx, String paymentStatus) throws ControlledActivityException {

        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
            payment = paymentDao.findEntityById(paymentId);
            payment.setPaymentStatusCd(paymentStatus);
            if (trx != null) {
                // MPY is compared with the ACH code case-insensitively, so ach also counts; ACH
                // stores the bank account type and masked number from BAC, while any other
                // non-null MPY is stored as the card type with method CARD.
                if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equalsIgnoreCase(trx.getMPY())) {
                    payment.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString());
                    if (trx.getBAC() != null) {
                        payment.setBankAcctTypeCd(trx.getBAC().getATP());
                        payment.setMaskedPaymentAcctNo(trx.getBAC().getSAN());
                    }
                } else {
                    if (trx.getMPY() != null) {
                        payment.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
                        payment.setCardTypeCd(trx.getMPY());
                    }
                }
                // CRD is applied whatever the method, so when present its masked card number
                // replaces any masked number taken from BAC.
                if (trx.getCRD() != null) {
                    payment.setCardLevelVal(trx.getCRD().getCLV());
                    payment.setMaskedPaymentAcctNo(trx.getCRD().getSCN());
                }
                // The raw MPY value is stored as the process method, including when it is null.
                payment.setPaymentProcessMethodCd(trx.getMPY());
            }
            payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
            payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));

            paymentDao.mergeEntity(payment);

        } catch (ServiceLocatorException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch (EPWFDAOException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }
    }

    /**
     * Builds one service message row from the SES document: action code and processor from SES;
     * transaction id, timestamps, result codes and authorization code from TRX when those elements
     * exist; and the new payment status as the service status.
     */
    protected void createPaymentServiceMessageRecord(Long paymentId, IBMWebservicesSESWrapper resp, String newPaymentStatus)
            throws ControlledActivityException, EPWFDAOException {

        try {
            TRX trx = resp.getSessionDocument().getSES().getTRX();

            PaymentServiceMessageTableDao paymentSvcMsgDao = null;

            paymentSvcMsgDao =
                    (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");


            PaymentServiceMessageTable psmt = new PaymentServiceMessageTable();
            psmt.setServiceActionCd(resp.getSessionDocument().getSES().getACT());
            if (trx != null) {
                psmt.setServiceTransactionId(trx.getXID());
            }

            if (trx != null && trx.getRES() != null) {
                // RES/STM supplies the value stored as both the request and the response
                // timestamp.
                Timestamp requestDttm = new Timestamp(trx.getRES().getSTM().getTime().getTime());
                psmt.setServiceRequestDttm(requestDttm);

                Timestamp responseDttm = new Timestamp(trx.getRES().getSTM().getTime().getTime());
                psmt.setServiceResponseDttm(responseDttm);

                psmt.setServiceResponseCd(trx.getRES().getRCD());
                psmt.setServiceResponseDsc(trx.getRES().getMSG());
                psmt.setPaymentProcessorResponseCd(trx.getRES().getBRC());
            }

            psmt.setServiceStatusCd(newPaymentStatus);
            psmt.setPaymentId(paymentId);

            if (trx != null && trx.getAUT() != null) {
                psmt.setPaymentProcessorReferenceNo(trx.getAUT().getAUC());
            }
            // The row is typed Authorization, while the session id lookup used the Session service
            // type.
            psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
            psmt.setPaymentProcessorCd(resp.getSessionDocument().getSES().getAVP());

            AuditingFields auditingFields = new AuditingFields();
            auditingFields.setCreatedBy("EPWF_APP");
            auditingFields.setCreationDate(new Timestamp(new Date().getTime()));
            psmt.setAuditFields(auditingFields);

            try {
                paymentSvcMsgDao.createPmtSvcMsgRec(psmt);
            } catch (Exception e) {
                // A constraint violation, detected by its name in the cause's message, becomes the
                // DuplicateRequestAtSameTime marker; any other insert failure becomes
                // ControlledActivityException, which the outer generic catch logs and rewraps with
                // the same message.
                if (e.getCause() != null && e.getCause().getMessage() != null
                    && e.getCause().getMessage().indexOf("ConstraintViolationException") != -1) {
                    throw new EPWFDAOException(-1, "DuplicateRequestAtSameTime");
                } else {
                    throw new ControlledActivityException(e.getMessage());
                }
            }
        } catch (ServiceLocatorException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch (EPWFDAOException e) {
            logger.fatal(e.getMessage(), e);
            // The duplicate marker stays an EPWFDAOException so handleAdapterSuccess can recognise
            // it and rethrow it under the same name.
            if (e.getMessage().equalsIgnoreCase("DuplicateRequestAtSameTime")) {
                throw new EPWFDAOException(-1, "DuplicateRequestAtSameTime");
            }
            throw new ControlledActivityException(e.getMessage());
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }
    }
}
