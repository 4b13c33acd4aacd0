// Stand-in for the workflow framework's templated mail: sendEmail writes the message (headers, the template's
// name and its model, attachments) as a MIME file into the folder of setting MDWFramework.Email/OutboxFolder
// instead of sending it (host program, not rebuilt).
package com.minozo.mdw.common.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

public class TemplatedEmail {

    public static final String GROUP = "MDWFramework.Email";
    private static final AtomicLong sent = new AtomicLong();

    private Address[] recipients;
    private Address[] ccRecipients;
    private String fromAddress;
    private String subject;
    private String templateName;
    private boolean html;
    private Map<String, Object> model;
    private final Map<String, File> attachments = new LinkedHashMap<String, File>();

    public void setRecipients(Address[] recipients) {
        this.recipients = recipients;
    }

    public void setCcRecipients(Address[] ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public void setModel(Map<String, Object> model) {
        this.model = model;
    }

    public void addAttachment(String name, File file) {
        attachments.put(name, file);
    }

    /** Writes the mail into the outbox folder; the file is named after the time and a count. */
    public void sendEmail() throws MDWException {
        try {
            String folder = PropertyManagerImpl.getInstance().getStringProperty(GROUP, "OutboxFolder");
            File outbox = new File(folder);
            outbox.mkdirs();
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(fromAddress));
            message.setRecipients(Message.RecipientType.TO, recipients);
            if (ccRecipients != null) {
                message.setRecipients(Message.RecipientType.CC, ccRecipients);
            }
            message.setSubject(subject == null ? templateName : subject);
            message.setHeader("X-Template", templateName);
            StringBuilder body = new StringBuilder();
            if (model != null) {
                for (Map.Entry<String, Object> entry : model.entrySet()) {
                    body.append(entry.getKey()).append(": ").append(entry.getValue()).append(html ? "<br/>\n" : "\n");
                }
            }
            MimeMultipart parts = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setContent(body.toString(), html ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
            parts.addBodyPart(text);
            for (Map.Entry<String, File> attachment : attachments.entrySet()) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(attachment.getValue());
                part.setFileName(attachment.getKey());
                parts.addBodyPart(part);
            }
            message.setContent(parts);
            File file = new File(outbox, System.currentTimeMillis() + "-" + sent.incrementAndGet() + ".eml");
            try (OutputStream out = new FileOutputStream(file)) {
                message.writeTo(out);
            }
        } catch (Exception e) {
            throw new MDWException(-1, "Cannot write the mail " + templateName + ": " + e.getMessage(), e);
        }
    }
}
