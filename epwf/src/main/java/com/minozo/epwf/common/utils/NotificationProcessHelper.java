/*
 * Launches workflow processes through the ProcessManager EJB obtained from ServiceLocator, mostly
 * the "EPWF Email Notification Process". Each notifier method looks up that process id, derives a
 * master request id from the current time, fills a map of EPWFEmailNotification_* variables
 * (recipients, subject, body, template, attachment) and calls launchProcess. Recipients come
 * either from an application property group chosen by the method or from a map the caller
 * supplies. Two methods launch nothing: setEmailBody builds an HTML detail block from transaction
 * values, and buildLECBTN splits a positional string into an LECBTNType. The logger is the only
 * state the methods share.
 */
package com.minozo.epwf.common.utils;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationProcessHelper {
    private static Log log = LogFactory.getLog(NotificationProcessHelper.class);

    /**
     * Sends the generic file-reject email. Recipients come from the Files.Reject.Notification
     * property group, the attachment is the given file path, and the template is fixed to
     * EPWFFileRejectNotification.html. Any lookup or launch failure propagates to the caller.
     */
    public static void invokeEPWFNotificationProcess(String emailBody, String emailSubject, String file) throws ServiceLocatorException, ProcessException,
            DataAccessException, RemoteException, ControlledActivityException {

        log.info("(+)invokeEPWFNotificationProcess");

        // Get the handle of the ProcessManager bean.
        ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");

        // Search the Process VO by logical name
        Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
        // The 14-digit timestamp, from year down to second, becomes the master request id. For
        // example, a time of 13:05:09 makes the number end in 130509, and calls within the same
        // second get the same id. Creating the formatter on each call keeps one SimpleDateFormat
        // from being shared between threads.
        String DATE_FORMAT = "yyyyMMddHHmmss";
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
        Calendar calendarInstance = Calendar.getInstance();
        String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
        // Fourteen digits stay well below the 19-digit range of a long, so parseLong cannot
        // overflow here.
        Long masterRequestId = Long.parseLong(dateTimeStamp);

        // Set the process variables
        Map<String, Object> processVarMap = new HashMap<String, Object>();
        // Each lookup is dereferenced with toString, so a property that comes back null throws
        // NullPointerException before any process is launched.
        String toAddresses = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.to").toString();
        String ccAddresses = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.cc").toString();
        String fromAddress = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.from").toString();
        String epwfAIPContacts = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.aip").toString();

        String attachments = null;

        attachments = file;

        // The attachment key is put even when file is null, unlike
        // invokeCustomEPWFNotificationProcess, which leaves the key out.
        processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
        processVarMap.put("EPWFEmailNotification_TO", toAddresses);
        if (ccAddresses != null) {
            processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
        }
        processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
        // The key is spelled EmaiSubject in every method of this class, and all of them must keep
        // the same spelling to stay consistent with one another.
        processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
        processVarMap.put("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");
        processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
        processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);
        // The email body is also passed as launchProcess's second argument, whereas
        // invokeTreatmentFailureNotice passes the payment id in that position.
        processMgr.launchProcess(processId, emailBody, "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);
        log.info("(-)invokeEPWFNotificationProcess");
    }

    /**
     * Same flow as invokeEPWFNotificationProcess, but recipients are read from the
     * RPS.Files.Reject.Notification property group.
     */
    public static void invokeEPWFNotificationProcessForRPS(String emailBody, String emailSubject, String file) throws ServiceLocatorException, ProcessException,
            DataAccessException, RemoteException, ControlledActivityException {

        log.info("(+)invokeEPWFNotificationProcessForRPS");
        // Get the handle of the ProcessManager bean.
        ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");

        // Search the Process VO by logical name
        Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);

        String DATE_FORMAT = "yyyyMMddHHmmss";
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
        Calendar calendarInstance = Calendar.getInstance();
        String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
        Long masterRequestId = Long.parseLong(dateTimeStamp);

        // Set the process variables
        Map<String, Object> processVarMap = new HashMap<String, Object>();
        String toAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.to").toString();
        String ccAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.cc").toString();
        String fromAddress = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.from").toString();
        String epwfAIPContacts = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.aip").toString();

        String attachments = null;

        attachments = file;

        processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);

        processVarMap.put("EPWFEmailNotification_TO", toAddresses);
        if (ccAddresses != null) {
            processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
        }
        processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
        processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
        processVarMap.put("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");
        processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
        processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);
        processMgr.launchProcess(processId, emailBody, "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);
        log.info("(-)invokeEPWFNotificationProcessForRPS");
    }

    /**
     * Same flow as invokeEPWFNotificationProcess, but recipients are read from the
     * EDI.Files.Reject.Notification property group.
     */
    public static void invokeEPWFNotificationProcessForEDI(String emailBody, String emailSubject, String file) throws ServiceLocatorException, ProcessException,
            DataAccessException, RemoteException, ControlledActivityException {

        log.info("(+)invokeEPWFNotificationProcessForEDI");
        // Get the handle of the ProcessManager bean.
        ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");

        // Search the Process VO by logical name
        Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);

        String DATE_FORMAT = "yyyyMMddHHmmss";
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
        Calendar calendarInstance = Calendar.getInstance();
        String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
        Long masterRequestId = Long.parseLong(dateTimeStamp);

        // Set the process variables
        Map<String, Object> processVarMap = new HashMap<String, Object>();
        String toAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.to").toString();
        String ccAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.cc").toString();
        String fromAddress = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.from").toString();
        String epwfAIPContacts = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.aip").toString();
        String attachments = null;
        attachments = file;
        processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
        processVarMap.put("EPWFEmailNotification_TO", toAddresses);
        if (ccAddresses != null) {
            processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
        }
        processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
        processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
        processVarMap.put("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");
        processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
        processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);
        processMgr.launchProcess(processId, emailBody, "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);
        log.info("(-)invokeEPWFNotificationProcessForEDI");
    }

    /**
     * Variant in which the caller supplies recipients in a map keyed by
     * EPWFConstants.emailRecipientMapKeys instead of application properties. The map itself must
     * not be null. A missing To or From entry just yields a null variable value, while CC,
     * attachment and AIP are left out of the process map entirely when null.
     */
    public static void invokeCustomEPWFNotificationProcess(String emailBody, String emailSubject, String file,
            Map<EPWFConstants.emailRecipientMapKeys, String> emailReceipientsMap) throws ServiceLocatorException, ProcessException, DataAccessException, RemoteException,
            ControlledActivityException {

        log.info("(+)invokeCustomEPWFNotificationProcess");

        // Get the handle of the ProcessManager bean.
        ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");

        // Search the Process VO by logical name
        Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
        String DATE_FORMAT = "yyyyMMddHHmmss";
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
        Calendar calendarInstance = Calendar.getInstance();
        String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
        Long masterRequestId = Long.parseLong(dateTimeStamp);

        // Set the process variables
        Map<String, Object> processVarMap = new HashMap<String, Object>();

        String toAddresses = emailReceipientsMap.get(EPWFConstants.emailRecipientMapKeys.To);
        String ccAddresses = emailReceipientsMap.get(EPWFConstants.emailRecipientMapKeys.Cc);
        String fromAddress = emailReceipientsMap.get(EPWFConstants.emailRecipientMapKeys.From);
        String epwfAIPContacts = emailReceipientsMap.get(EPWFConstants.emailRecipientMapKeys.AIP);

        // Skipping the key for a null file means the process receives no attachment variable at
        // all, rather than one holding null.
        if (file != null) {

            processVarMap.put("EPWFEmailNotification_AttachmentPath", file);

        }

        processVarMap.put("EPWFEmailNotification_TO", toAddresses);
        if (ccAddresses != null) {
            processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
        }
        processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
        processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
        processVarMap.put("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");
        processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
        if (epwfAIPContacts != null) {
            processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);
        }
        processMgr.launchProcess(processId, emailBody, "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);
        log.info("(-)invokeCustomEPWFNotificationProcess");
    }

    /**
     * Starts NotesAndNotificationsSubProcess for one payment and passes only the status as a
     * variable. The payment id is both the second launch argument and, parsed with Long.valueOf,
     * the master request id, so a non-numeric or null id fails before the launch.
     */
    public static void launchNotesAndNotificationsSubProcess(String paymentId, String paymentStatus) throws Exception {
        log.info("launchNotesAndNotificationsSubProcess (+)");
        try {

            Map<String, Object> processVarMap = new HashMap<String, Object>();
            processVarMap.put("NotesAndNotifications_PaymentStatus", paymentStatus);
            // Get the handle of the ProcessManager bean.
            ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
            processMgr.launchProcess(processMgr.findProcessId("NotesAndNotificationsSubProcess", 0), paymentId, "EXTERNAL_EVENT", Long.valueOf(paymentId), null, null,
                    processVarMap);

            log.info("launchNotesAndNotificationsSubProcess (-)");
        } catch (Exception e) {
            // Failures are logged with the full stack trace and then rethrown unchanged, unlike
            // invokeTreatmentFailureNotice, which logs its errors and discards them.
            log.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw e;
        }
    }

    /**
     * This Method will send Email if there is a treatment failure exception.
     * 
     * @param emailBody
     * @param emailSubject
     * @throws ServiceLocatorException
     * @throws ProcessException
     * @throws DataAccessException
     * @throws RemoteException
     * @throws ControlledActivityException
     */

    public static void invokeTreatmentFailureNotice(String emailBody, String emailSubject) throws ServiceLocatorException, ProcessException, DataAccessException,
            RemoteException, ControlledActivityException {

        // The whole body sits inside this try. Every exception, including lookup failures and a
        // null subject, is logged by message only and discarded, so callers never receive the
        // exceptions the signature declares.
        try {
            log.info("(+)involkeTreatmentFailureNotice");

            // Default Email Group
            String defaultGroup = "Fallout.Report.Notification";
            String bossCarsNotationInquiryGroup = "BOSSCARS.NotationInquiry.Fallout.Notification";
            String bossCarsNotationUpdateGroup = "BOSSCARS.NotationUpdate.Fallout.Notification";
            String dvarMngCustInfoGroup = "DVAR.MngCustTreatInfo.Fallout.Notification";

            String defaultEmailBody = null;

            // Get the handle of the ProcessManager bean.
            ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
            // Search the Process VO by logical name
            Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
            String DATE_FORMAT = "yyyyMMddHHmmss";
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
            Calendar calendarInstance = Calendar.getInstance();
            String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
            Long masterRequestId = Long.parseLong(dateTimeStamp);
            // Set the process variables
            Map<String, Object> processVarMap = new HashMap<String, Object>();
            // A non-empty body is scanned for three markers in order, and the first match wins; a
            // body that matches none keeps the default Fallout group. For example, a body
            // containing both "BossCars Notation Update" and "DVAR Management Customer Treatment"
            // goes to the NotationUpdate group.
            String emailGroup = defaultGroup;
            if (!MiscUtils.isStringNullOrEmpty(emailBody)) {

                if (emailBody.trim().contains("BossCars Notation Inquiry")) {

                    emailGroup = bossCarsNotationInquiryGroup;

                } else if (emailBody.trim().contains("BossCars Notation Update")) {

                    emailGroup = bossCarsNotationUpdateGroup;

                } else if (emailBody.trim().contains("DVAR Management Customer Treatment")) {

                    emailGroup = dvarMngCustInfoGroup;

                }

            } else {

                // Only a null or empty body is replaced, and always from the default group,
                // because emailGroup is unchanged on this branch.
                defaultEmailBody = MiscUtils.getApplicationProperty(emailGroup, "email.body").toString();

                emailBody = defaultEmailBody;

            }

            log.info("Applicable Email group is  " + emailGroup);
            String toAddresses = MiscUtils.getApplicationProperty(emailGroup, "email.to").toString();
            String ccAddresses = MiscUtils.getApplicationProperty(emailGroup, "email.cc").toString();
            String fromAddress = MiscUtils.getApplicationProperty(emailGroup, "email.from").toString();
            String epwfAIPContacts = MiscUtils.getApplicationProperty(emailGroup, "email.aip").toString();
            // The payment id is the text after the first colon: "Treatment failure:12345" gives
            // "12345" and "Fail: 42" keeps the leading space as " 42". With no colon, indexOf
            // returns -1, so the start index is 0 and the whole subject is used.
            String paymentId = emailSubject.substring(emailSubject.indexOf(":") + 1, emailSubject.length());
            String attachments = null;

            attachments = null;

            // No attachment is sent on this path, but the key is still put with a null value.
            processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
            processVarMap.put("EPWFEmailNotification_TO", toAddresses);
            if (ccAddresses != null) {
                processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
            }
            processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
            processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
            // Uses TreatmentRejectNotification.html rather than the file-reject template used by
            // the other notifiers.
            processVarMap.put("EPWFEmailNotification_Template", "TreatmentRejectNotification.html");
            processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
            processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);

            // Wrapping paymentId in String.valueOf and a StringBuilder only reproduces it as text.
            // Here it becomes the second launch argument, while masterRequestId still comes from
            // the timestamp.
            processMgr.launchProcess(processId, new StringBuilder(String.valueOf(paymentId)).toString(), "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);

            log.info("(-)involkeTreatmentFailureNotice");
        } catch (Exception e) {
            String message = e.getMessage();
            log.error("ERROR:\n" + message);
        }

    }

    /**
     * This Method will Set the Email Body with additional details
     * 
     * @param errormessage
     * @param paymentId
     * @param paymentAmt
     * @param billingAppAcctId
     * @param accountStatus
     * @param cajInd
     * @param notationInfo
     * @throws ServiceLocatorException
     * @throws ProcessException
     * @throws DataAccessException
     * @throws RemoteException
     * @throws ControlledActivityException
     */
    @SuppressWarnings("unused")
	public static String setEmailBody(String errormessage, String paymentId, String paymentAmt, String billingAppAcctId, String accountStatus, String cajInd,
            String notationInfo, String primaryClassOfService) throws ServiceLocatorException, ProcessException, DataAccessException, RemoteException,
            ControlledActivityException {
        // Appends an HTML transaction-details block to the error message and returns the result. A
        // null errormessage throws NullPointerException from the StringBuffer constructor, before
        // the try; null detail values are appended as the literal text null.
        StringBuffer emailBody = new StringBuffer(errormessage);

        String emailBodyReturnValue = null;

        try {
            emailBody.append("<br><br><u><b>Transaction Details</u> :</b><br><br>Payment Id: " + paymentId);
            emailBody.append("<br> Payment Amt: " + paymentAmt);
            emailBody.append("<br> Billing Account Number: " + billingAppAcctId);
            emailBody.append("<br> VCSR Status : " + accountStatus);
            emailBody.append("<br> Cajun Indicator : " + cajInd);
            emailBody.append("<br>  primaryClassOfService : " + primaryClassOfService);

            // Notation info is listed only when it is non-empty and contains "[": for example,
            // "[ACCT1, ACCT2]" is shown, but "none" is dropped.
            if (!MiscUtils.isStringNullOrEmpty(notationInfo) && notationInfo.contains("[")) {

                emailBody.append("<br>Entities with PERM notes: " + notationInfo);

            }

            emailBodyReturnValue = emailBody.toString();

        } catch (Exception e) {
            String message = e.getMessage();
            log.error("ERROR:\n" + message);
        }

        // If anything inside the try fails, the error is logged and null is returned instead of a
        // partial body.
        return emailBodyReturnValue;
    }

    /**
     * Splits a string by position into the BTN parts of lbt: characters 0-2 go to NPA, 3-5 to NXX
     * and 6-9 to the line number. Characters 10-12 become the customer code when the length is at
     * least 13, and everything from 13 on becomes the billing suffix when the length is at least
     * 14. For "3035551234ABCX1" this yields 303, 555, 1234, ABC and X1, while lengths 11 and 12
     * set only the BTN. A null string throws NullPointerException.
     */
    public static void buildLECBTN(String btnCustCode, LECBTNType lbt) throws ControlledActivityException {

        log.info("buildLECBTN()(+)");

        if (btnCustCode.length() >= 10) {

            // The three setters below reach the element through getBTN, so addNewBTN has to run
            // first.
            lbt.addNewBTN();
            lbt.getBTN().setNPA(btnCustCode.substring(0, 3));
            lbt.getBTN().setNXX(btnCustCode.substring(3, 6));
            lbt.getBTN().setLineNumber(btnCustCode.substring(6, 10));
            if (btnCustCode.length() >= 13) {

                lbt.setCustomerCode(btnCustCode.substring(10, 13));
            }

            if (btnCustCode.length() >= 14) {

                lbt.setBillingSuffix(btnCustCode.substring(13, btnCustCode.length()));

            }

            log.info("buildLECBTN()(-)");

        } else {
            // Inputs shorter than 10 characters, including the empty string, end here with an
            // HTML-formatted message, and nothing is added to lbt.
            String message = "<b> buildLECBTN Error: BTN is missing </b>";
            log.error(message);
            throw new ControlledActivityException(message);
        }

    }

    /**
     * Same as invokeEPWFNotificationProcess, with Files.Reject.Notification recipients, except
     * that the caller chooses the template. It also logs with invokeEPWFNotificationProcess's
     * entry and exit markers, so the log lines of the two methods look alike.
     */
    public static void invokeEPWFReportsNotificationProcess(String emailBody, String emailSubject, String file, String template) throws ServiceLocatorException,
            ProcessException, DataAccessException, RemoteException, ControlledActivityException {

        log.info("(+)invokeEPWFNotificationProcess");

        // Get the handle of the ProcessManager bean.
        ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");

        // Search the Process VO by logical name
        Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
        String DATE_FORMAT = "yyyyMMddHHmmss";
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_FORMAT);
        Calendar calendarInstance = Calendar.getInstance();
        String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
        Long masterRequestId = Long.parseLong(dateTimeStamp);

        // Set the process variables
        Map<String, Object> processVarMap = new HashMap<String, Object>();
        String toAddresses = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.to").toString();
        String ccAddresses = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.cc").toString();
        String fromAddress = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.from").toString();
        String epwfAIPContacts = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.aip").toString();

        String attachments = null;

        attachments = file;

        processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
        processVarMap.put("EPWFEmailNotification_TO", toAddresses);
        if (ccAddresses != null) {
            processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
        }
        processVarMap.put("EPWFEmailNotification_FROM", fromAddress);
        processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
        processVarMap.put("EPWFEmailNotification_Template", template);
        processVarMap.put("EPWFEmailNotification_EmailBody", emailBody);
        processVarMap.put("EPWFEmailNotification_AipContacts", epwfAIPContacts);
        processMgr.launchProcess(processId, emailBody, "EXTERNAL_EVENT", masterRequestId, null, null, processVarMap);
        log.info("(-)invokeEPWFNotificationProcess");
    }

}
