/*
 * Wraps an XMLBeans feed-response document that carries dispute data and a message list. The plain
 * accessors pass values straight to and from the root element. The two convenience reads walk
 * nested elements without creating them, so they throw NullPointerException when any intermediate
 * element is absent. The default constructor adds an empty root, so the setters can be used at
 * once.
 */
package com.minozo.epwf.wrappers.opus;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.opus.response.xmlSchema.DisputeDataDocument;
import com.minozo.opus.response.xmlSchema.MessageListDocument;
import com.minozo.opus.response.xmlSchema.MinozoDisputeNumDocument;
import com.minozo.opus.response.xmlSchema.XMLFeedResponseDocument;

import org.apache.xmlbeans.XmlException;

public class OPUSResponseWrapper extends XmlBeanWrapper{
	private static final long serialVersionUID = 1L;
	
	public OPUSResponseWrapper() {
        super(XMLFeedResponseDocument.Factory.newInstance());
        getResponseDocument().addNewXMLFeedResponse();
    }

    public OPUSResponseWrapper(XMLFeedResponseDocument xmlBean) {
        super(xmlBean);
    }

    public OPUSResponseWrapper(String respXml) throws XmlException {
        this(XMLFeedResponseDocument.Factory.parse(respXml));
    }

    public XMLFeedResponseDocument getResponseDocument() {
        return (XMLFeedResponseDocument) getXmlBean();
    }

    public XMLFeedResponseDocument.XMLFeedResponse getResponse() {
        return getResponseDocument().getXMLFeedResponse();
    }
    
    public void setDisputeData(DisputeDataDocument.DisputeData disputeData){
		this.getResponse().setDisputeData(disputeData);
	}
	
	public DisputeDataDocument.DisputeData getDisputeData() {
		return this.getResponse().getDisputeData();
	}
	
	public void setMessageList(MessageListDocument.MessageList messageList){
		this.getResponse().setMessageList(messageList);
	}
	
	public MessageListDocument.MessageList getMessageList() {
		return this.getResponse().getMessageList();
	}
	
	/**
	 * Returns the code of the single message inside the message list; it needs both the list and
	 * the message present.
	 */
	public String getMessageCode() {
		return this.getMessageList().getMessage().getMessageCode();
	}
	
	/**
	 * Walks dispute data, then the bill dispute detail, and returns its dispute number element;
	 * every step must be present.
	 */
	public MinozoDisputeNumDocument.MinozoDisputeNum getTicketNumber(){
		return this.getDisputeData().getBillDisputeDetail().getMinozoDisputeNum();
	}
	
	
}
