/*
 * Reads and writes an initiate-notification response held in an XMLBeans document, covering
 * message status, request id, target schema version, host errors, timing info and the completion
 * time. Three getters (message status, target schema version and the ARTIS info object) create
 * their element when it is missing. Most scalar getters catch exceptions and return null when the
 * path is incomplete, and several of them create elements as a side effect of reading. Many
 * setters walk getResponse() directly without creating anything, so their parent element must
 * exist first, either from a matching setter or a lazy getter.
 */
package com.minozo.epwf.wrappers.nfs;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.nfs.bim.xmlSchema.ARTISInfoObjectDocument;
import com.minozo.nfs.bim.xmlSchema.HostErrorListDocument;
import com.minozo.nfs.bim.xmlSchema.MessageStatusT;
import com.minozo.nfs.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.nfs.xmlSchema.InitiateNotificationResponseDocument;
import com.minozo.nfs.xmlSchema.InitiateNotificationResponseT;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;

import org.apache.xmlbeans.XmlException;

public class NFSNotificationTransactionResponseWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    public NFSNotificationTransactionResponseWrapper(InitiateNotificationResponseDocument xmlBean) {
        super(xmlBean);
    }

    public NFSNotificationTransactionResponseWrapper(String responseXml) throws XmlException {
        this(InitiateNotificationResponseDocument.Factory.parse(responseXml));
    }

    /**
     * Sets the bean through setXmlBean using the options from getXmlOptions, then adds the root so
     * getResponse is non-null.
     */
    public NFSNotificationTransactionResponseWrapper() {
        setXmlBean(InitiateNotificationResponseDocument.Factory.newInstance(getXmlOptions()));
        getResponseDocument().addNewInitiateNotificationResponse();
    }

    public InitiateNotificationResponseDocument getResponseDocument() {
        return (InitiateNotificationResponseDocument) getXmlBean();
    }

    public InitiateNotificationResponseT getResponse() {
        return getResponseDocument().getInitiateNotificationResponse();
    }

    public MessageStatusT getMessageStatus() {
        if(getResponse().getMessageStatus() == null){
            getResponse().setMessageStatus(MessageStatusT.Factory.newInstance());
        }
        return getResponse().getMessageStatus();
    }


    public void setMessageStatus(MessageStatusT message) {
        getResponse().setMessageStatus(message);
    }

    /**
     * Catches the NullPointerException thrown when getResponse() is null because the document has
     * no root element.
     */
    public String getRequestID() {
        try {
            return getResponse().getRequestId();
        } catch (NullPointerException ne) {
            return null;
        }
    }

    public void setRequestID(String requestID) {
        getResponse().setRequestId(requestID);
    }

    /**
     * getMessageStatus creates the status element whenever a root exists, so after that call only
     * a missing root leads to null.
     */
    public String getMessageSrcSystem(){
        try{
            return getMessageStatus().getSrcSystem();
        }catch (NullPointerException ne){
            return null;
        }
    }

    /**
     * Does not go through getMessageStatus; the status element must already exist.
     */
    public void setMessageSrcSystem(String messageSrcSystem){
        getResponse().getMessageStatus().setSrcSystem(messageSrcSystem);
    }
    /**
     * Any failure, including an absent status value whose toString would throw, is reported as
     * null.
     */
    public String getTransactionStatus(){
        try{
            return getMessageStatus().getTransactionStatus().toString();
        }catch (Exception e){
            return null;
        }
    }

    public void setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchemaVersionUsed){
        getResponse().setTargetSchemaVersionUsed(targetSchemaVersionUsed);
    }

    public TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed getTargetSchemaVersionUsed(){
    	if(getResponse().getTargetSchemaVersionUsed() == null){
            getResponse().setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance());
        }
        return getResponse().getTargetSchemaVersionUsed();
    }

    /**
     * Reads through getResponse directly, so an absent schema-version element yields null and,
     * unlike getTargetSchemaVersionUsed, creates nothing.
     */
    public String getTargetXSDName(){
        try{
            return getResponse().getTargetSchemaVersionUsed().getTargetXSDName().toString();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Requires the schema-version element; calling getTargetSchemaVersionUsed first creates it.
     * The major and minor version setters below have the same requirement.
     */
    public void setTargetXSDName(String targetXSDName){
        getResponse().getTargetSchemaVersionUsed().setTargetXSDName(targetXSDName);
    }

    public BigDecimal getMajorVersionNumber(){
        try{
            return getResponse().getTargetSchemaVersionUsed().getMajorVersionNumber();
        }catch (Exception e){
            return null;
        }
    }

    public void setMajorVersionNumber(BigDecimal majorValue){
        getResponse().getTargetSchemaVersionUsed().setMajorVersionNumber(majorValue);
    }

    public BigDecimal getMinorVersionNumber(){
        try{
            return getResponse().getTargetSchemaVersionUsed().getMinorVersionNumber();
        }catch (Exception e){
            return null;
        }
    }

    public void setMinorVersionNumber(BigDecimal minorValue){
        getResponse().getTargetSchemaVersionUsed().setMinorVersionNumber(minorValue);
    }

    public String getErrorCode(){
        try{
            return getMessageStatus().getErrorCode().toString();
        }catch (Exception e){
            return null;
        }
    }

    public void setErrorCode(String errorCode){
        getResponse().getMessageStatus().setErrorCode(errorCode);
    }

    /**
     * Creates the message status element if it is missing before returning its host error list.
     */
    public List<HostErrorListDocument.HostErrorList> getHostErrorList(){
    	return getMessageStatus().getHostErrorListList();
    }

    public ARTISInfoObjectDocument.ARTISInfoObject getARTISInfoObject(){
    	if(getResponse().getARTISInfoObject()==null)
    	{
    		getResponse().setARTISInfoObject(ARTISInfoObjectDocument.ARTISInfoObject.Factory.newInstance());
    	}
        return getResponse().getARTISInfoObject();
    }

    /**
     * Replaces the whole info object, including any times already set on it.
     */
    public void setARTInfoObject(ARTISInfoObjectDocument.ARTISInfoObject infoObject){
        getResponse().setARTISInfoObject(infoObject);
    }

    /**
     * Reading goes through the lazy getter, so an empty info object is added when none exists.
     */
    public BigInteger getTotalTime(){
        try{
            return getARTISInfoObject().getTotalTime();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Unlike setOverHeadTime, this creates nothing, so the info object must already exist.
     */
    public void setTotalTime(BigInteger totalTime){
        getResponse().getARTISInfoObject().setTotalTime(totalTime);
    }

    public BigInteger getOverHeadTime(){
        try{
            return getARTISInfoObject().getOverheadTime();
        }catch (Exception e){
            return null;
        }
    }

    public void setOverHeadTime(BigInteger overHeadTime){
        getARTISInfoObject().setOverheadTime(overHeadTime);
    }

    public void setCompletedTimeStamp(Calendar completedTimeStamp){
        getResponse().setCompletedTimeStamp(completedTimeStamp);
    }

    /**
     * Has no guard, so it returns whatever the response holds for this element, and throws if the
     * document has no root.
     */
    public Calendar getCompletedTimeStamp(){
        return getResponse().getCompletedTimeStamp();
    }
}
