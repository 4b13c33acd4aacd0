/*
 * Wraps an XMLFeed request document so callers can set and read its DisputeData and check the
 * document against its schema. validate() stores the joined schema error messages in a field, and
 * callers read them afterwards through getRequestWrapperErrorMessage(). Those messages stay until
 * a setter or a later failing run replaces them.
 */
package com.minozo.epwf.wrappers.opus;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.opus.request.xmlSchema.DisputeDataDocument;
import com.minozo.opus.request.xmlSchema.XMLFeedDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class OPUSRequestWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(OPUSRequestWrapper.class);
	/**
	 * Null until a validate() call fails or the setter stores a value.
	 */
	private String requestWrapperErrorMessage = null;

	public OPUSRequestWrapper() {
		super(XMLFeedDocument.Factory.newInstance());
		// Adds an empty root so the new document has an XMLFeed to fill.
		getRequestDocument().addNewXMLFeed();
	}

	public OPUSRequestWrapper(XMLFeedDocument xmlBean) {
		super(xmlBean);
	}

	public XMLFeedDocument getRequestDocument() {
		return (XMLFeedDocument) getXmlBean();
	}
	
	public OPUSRequestWrapper(String reqXml) throws XmlException {
		this(XMLFeedDocument.Factory.parse(reqXml));
	}

	/**
	 * Recreates the XMLFeed root when it is missing, so a parsed or passed-in document lacking one
	 * still gives a non-null request.
	 */
	public XMLFeedDocument.XMLFeed getRequest() {
		if (getRequestDocument().getXMLFeed() == null){
			getRequestDocument().addNewXMLFeed();
		}
		return getRequestDocument().getXMLFeed();
	}

	/**
	 * On failure, logs each schema error and joins all messages with commas into
	 * requestWrapperErrorMessage, e.g. two errors give "m1,m2". A passing run leaves any earlier
	 * message unchanged.
	 */
	public boolean validate(){
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		// The listener list is filled during the validate call; without it the reasons for a
		// failure would not be available.
		xmlOptions.setErrorListener(errorList);
		
		boolean valid = getRequestDocument().validate(xmlOptions);
		
		if(!valid){
			StringBuffer sb = new StringBuffer();	
			for(int i=0; i<errorList.size(); i++){
				XmlError error = errorList.get(i);
				logger.info("OPUS Request Wrapper Validation Error[" + i + "]=" + error.getMessage());
				// Puts a comma only between messages, so no message starts or ends with one.
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(error.getMessage());
			}
			this.requestWrapperErrorMessage = sb.toString();
			return false;
		}
		
		return true;
	}

	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
		this.requestWrapperErrorMessage = requestWrapperErrorMessage;
	}

	public void setDisputeData(DisputeDataDocument.DisputeData disputeData){
		// Goes through getRequest(), so a missing root is added before the DisputeData is set.
		getRequest().setDisputeData(disputeData);
	}

	public DisputeDataDocument.DisputeData getDisputeData() {
		// Does not create DisputeData, so this is null when the element is absent.
		return getRequest().getDisputeData();
	}
}
