/*
 * Sends an HTML email built from a named template as one workflow activity step. execute reads the
 * TO, CC, FROM, template, subject and attachment-path parameters, turns the comma-separated lists
 * into address arrays and attachment files, and hands them to TemplatedEmail together with the
 * value of getParams() as the template model. TO, FROM and template are required, while CC,
 * subject and attachments are optional. A missing required value, and any failure while parsing or
 * sending, is logged and then thrown as a ControlledActivityException with code -1.
 * getCCEmailAddresses passes names to UserManager.getEmailAddressesForGroups through an EJB looked
 * up from ServiceLocator.
 */
package com.minozo.epwf.model.data.notice;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.email.TemplatedEmail;
import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.user.UserManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.NotificationActivity;

import java.io.File;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpwfEmailNotificationActivity extends NotificationActivity {
    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(EpwfEmailNotificationActivity.class);

    /**
     * Sends email notification using TemplatedEmail to TO and CC addresses passed using the TemplateName passed.
     */

    @Override
    public void execute() throws ControlledActivityException {
        String emailToValue = null, emailCCValue = null, emailFrom = null, emailSubject = null, templateName = null, attachmentPath = null;
        String[] attachments = null;
        try {
            // The nested checks run in a fixed order: TO first, then FROM, then template, so only
            // the first missing one is reported. Each "Missing ..." exception is thrown inside the
            // try, so the catch below wraps it again and the caller sees code -1 with the same
            // message.
            if (this.getParameterValue("EPWFEmailNotification_TO") != null) {
                emailToValue = (String) this.getParameterValue("EPWFEmailNotification_TO");
                if (this.getParameterValue("EPWFEmailNotification_CC") != null) {
                    emailCCValue = (String) this.getParameterValue("EPWFEmailNotification_CC");
                }
                if (this.getParameterValue("EPWFEmailNotification_FROM") != null) {
                    emailFrom = (String) this.getParameterValue("EPWFEmailNotification_FROM");
                    if (this.getParameterValue("EPWFEmailNotification_Template") != null) {
                        templateName = (String) this.getParameterValue("EPWFEmailNotification_Template");
                        if (this.getParameterValue("EPWFEmailNotification_EmaiSubject") != null)
                            emailSubject = (String) this.getParameterValue("EPWFEmailNotification_EmaiSubject");
                        if (this.getParameterValue("EPWFEmailNotification_AttachmentPath") != null)
                            attachmentPath = (String) this.getParameterValue("EPWFEmailNotification_AttachmentPath");
                        int toAddrLength = emailToValue.split(",").length;
                        String[] toMailIds = new String[toAddrLength];
                        toMailIds = emailToValue.split(",");
                        Address[] toAddress;
                        toAddress = new Address[toAddrLength];
                        for (int i = 0; i < toAddrLength; i++) {
                            toAddress[i] = new InternetAddress(toMailIds[i]);
                        }

                        Address[] ccAddress = null;
                        // CC is left out when it is null, empty or the literal "NONE". In that
                        // case ccAddress stays null and setCcRecipients is never called.
                        if (!(MiscUtils.isStringNullOrEmpty(emailCCValue)) && !"NONE".equals(emailCCValue)) {
                            int noCCLength = emailCCValue.split(",").length;
                            String[] ccMailIds = new String[noCCLength];
                            ccMailIds = emailCCValue.split(",");
                            ccAddress = new Address[noCCLength];
                            for (int i = 0; i < noCCLength; i++) {
                                ccAddress[i] = new InternetAddress(ccMailIds[i]);
                            }
                        }
                        // Attachment paths use the same comma split as the addresses. When the
                        // parameter is absent, attachments stays null and the loop below is
                        // skipped.
                        if (!(MiscUtils.isStringNullOrEmpty(attachmentPath))) {
                            int noOfAttachments = attachmentPath.split(",").length;
                            attachments = new String[noOfAttachments];
                            attachments = attachmentPath.split(",");
                        }
                        final TemplatedEmail email = new TemplatedEmail();
                        email.setRecipients(toAddress);
                        if (ccAddress != null)
                            email.setCcRecipients(ccAddress);
                        email.setFromAddress(emailFrom);
                        email.setHtml(true);
                        email.setTemplateName(templateName);
                        // The subject is set only when the parameter was given. Otherwise
                        // TemplatedEmail is left with whatever subject it already has.
                        if (emailSubject != null)
                            email.setSubject(emailSubject);
                       
                        
                        if(attachments != null && attachments.length > 0) {
                        	for(int x=0;x < attachments.length;x++) {
                                // The attachment name is the text after the last "/". For example,
                                // "/data/out/report.pdf" becomes "report.pdf". A path with no "/"
                                // gives lastIndexOf -1, so the substring starts at 0 and the whole
                                // path is the name.
                                email.addAttachment(attachments[x].substring(
                                                        attachments[x].lastIndexOf("/")+1), new File(attachments[x]));
                                
                        	}
                        }
                        
                        email.setModel(getParams());
                        email.sendEmail();
                    } else {
                        throw new ControlledActivityException("Missing Template attribute.");
                    }
                } else {
                    throw new ControlledActivityException("Missing FROMAddress attribute.");
                }
            } else {
                throw new ControlledActivityException("Missing TOAddress attribute.");
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new ControlledActivityException(-1, ex.getMessage(), ex);
        }
    }

    /**
     * UserManager is looked up again on every call. Only MDWException is logged and wrapped with
     * code -1; any other runtime exception, such as a failed cast of the lookup result, propagates
     * unchanged.
     */
    protected Address[] getCCEmailAddresses(String[] ccUserNames) throws ControlledActivityException {
        try {
            UserManager userManager = (UserManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.user.UserManager");
            return userManager.getEmailAddressesForGroups(ccUserNames);
        } catch (MDWException e) {
            log.error(e.getMessage(), e);
            throw new ControlledActivityException(-1, e.getMessage(), e);
        }
    }

}
