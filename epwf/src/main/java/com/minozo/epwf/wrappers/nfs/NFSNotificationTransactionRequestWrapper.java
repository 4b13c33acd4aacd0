/*
 * Builds an outgoing notification transaction as an XMLBeans document, holding the alert keyword,
 * contacts, substitutions, response settings and a test flag. The getters for the alert and its
 * contacts create a missing element on first use, so later setters can chain through them on a new
 * wrapper. As a side effect, even a read through those getters adds empty elements to the
 * document. The response-time and response-data-type setters create nothing, so a notification
 * response must be set first with setNotificationResponse.
 */
package com.minozo.epwf.wrappers.nfs;

import com.biopop.alertInputSchema.ContactType;
import com.biopop.alertInputSchema.NotificationAlertType;
import com.biopop.alertInputSchema.NotificationContactsType;
import com.biopop.alertInputSchema.NotificationResponseType;
import com.biopop.alertInputSchema.NotificationSubstitutionType;
import com.biopop.alertInputSchema.NotificationTransactionDocument;
import com.biopop.alertInputSchema.ResponseDataType;
import com.biopop.alertInputSchema.SubstitutionType;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;
import java.util.List;

import org.apache.xmlbeans.XmlException;

public class NFSNotificationTransactionRequestWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Wraps the given document as it stands; no root element is added, so getRequest returns
     * whatever the document already holds.
     */
    public NFSNotificationTransactionRequestWrapper(NotificationTransactionDocument xmlBean) {
        super(xmlBean);
    }

    public NFSNotificationTransactionRequestWrapper(String requestXml) throws XmlException {
        this(NotificationTransactionDocument.Factory.parse(requestXml));
    }

    /**
     * Adds an empty root element so getRequest is non-null for every setter on a freshly built
     * wrapper.
     */
    public NFSNotificationTransactionRequestWrapper() {
        super(NotificationTransactionDocument.Factory.newInstance());
        getRequestDocument().addNewNotificationTransaction();
    }

    public NotificationTransactionDocument getRequestDocument() {
        return (NotificationTransactionDocument) getXmlBean();
    }

    public NotificationTransactionDocument.NotificationTransaction getRequest() {
        return getRequestDocument().getNotificationTransaction();
    }

    public void setNotificationAlertType(NotificationAlertType notificationAlertType) {
        getRequest().setNotificationAlert(notificationAlertType);
    }

    /**
     * Creates an empty alert when none is present, so each alert setter below works on a new
     * request.
     */
    public NotificationAlertType getNotificationAlert() {
        if (getRequest().getNotificationAlert() == null) {
            getRequest().setNotificationAlert(NotificationAlertType.Factory.newInstance());
        }
        return getRequest().getNotificationAlert();
    }

    public void setAlertKeyword(String alertKeyWord) {
        getNotificationAlert().setAlertKeyword(alertKeyWord);
    }

    /**
     * A null argument is ignored and any existing contacts stay, whereas setNotificationAlertType
     * passes null through.
     */
    public void setNotificationContact(NotificationContactsType notificationContactTypes) {
        if (notificationContactTypes != null) {
            getNotificationAlert().setNotificationContacts(notificationContactTypes);
        }
    }

    /**
     * Goes through getNotificationAlert, so a call on an empty request creates both the alert and
     * the contacts element.
     */
    public NotificationContactsType getNotificationContacts() {
        if (getNotificationAlert().getNotificationContacts() == null) {
            getNotificationAlert().setNotificationContacts(NotificationContactsType.Factory.newInstance());
        }
        return getNotificationAlert().getNotificationContacts();
    }
    /**
     * Always replaces the substitution element; a null or empty array leaves an empty substitution
     * element rather than removing it.
     */
    public void setNotificationSubstitution(SubstitutionType[] substitutionTypes){
        NotificationSubstitutionType notificationSubstitutionType = NotificationSubstitutionType.Factory.newInstance();
        if(substitutionTypes != null && substitutionTypes.length > 0){
            notificationSubstitutionType.setSubstitutionArray(substitutionTypes);
          }
        getNotificationAlert().setNotificationSubstitution(notificationSubstitutionType);
    }

    /**
     * Appends one blank contact when there are none, so on a fresh wrapper the returned list has
     * size 1 for the caller to fill in.
     */
    public List<ContactType> getContactList() {
        if(getNotificationContacts().sizeOfContactArray() == 0){
            getNotificationContacts().addNewContact();
        }
        return getNotificationContacts().getContactList();
    }

    /**
     * Copies the list into an array because setContactArray takes an array, and replaces all
     * existing contacts; a null list throws at size().
     */
    public void setContacts(List<ContactType> contactList){
        ContactType[] contactArray = new ContactType[contactList.size()];
        for(int i=0; i < contactList.size(); i++){
            contactArray[i] = contactList.get(i);
        }
        getNotificationContacts().setContactArray(contactArray);
    }

    public void setNotificationResponse(NotificationResponseType notificationResponseType){
        getNotificationAlert().setNotificationResponse(notificationResponseType);
    }

    /**
     * Requires a notification response to be present already, since this path creates nothing.
     */
    public void setResponseTimeLimit(BigInteger responseTimeLimit){
        getNotificationAlert().getNotificationResponse().setResponseTimeLimit(responseTimeLimit);
    }

    /**
     * Sets the type of the first response-data entry only, so the response needs at least one
     * response-data element.
     */
    public void setResponseDataType(ResponseDataType.Type.Enum responseDataType){
        getNotificationAlert().getNotificationResponse().getResponseDataArray(0).setType(responseDataType);
    }

    public void setTest(Boolean bool){
        getRequest().setTest(bool);
    }
}
