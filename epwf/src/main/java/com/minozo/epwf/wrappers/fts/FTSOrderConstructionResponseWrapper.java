/*
 * Wraps an XmlBeans FTS order construction response document with getters and setters for its
 * ResponseHeader, ErrorInfo and SODetail. Each accessor goes through getResponse, which does not
 * create a missing response element. On a parsed document without that element, they throw
 * NullPointerException. The no-argument constructor adds the element up front.
 */
package com.minozo.epwf.wrappers.fts;

import com.minozo.fts.xmlSchema.FTSOrderConstructionResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class FTSOrderConstructionResponseWrapper extends XmlBeanWrapper {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(FTSOrderConstructionResponseWrapper.class);
	
	public FTSOrderConstructionResponseWrapper() {
		super(FTSOrderConstructionResponseDocument.Factory.newInstance());
		getResponseDocument().addNewFTSOrderConstructionResponse();
	}
	
	/**
	 * Private, so callers reach the document only through getResponse and the typed accessors.
	 */
	private FTSOrderConstructionResponseDocument getResponseDocument() {
		return (FTSOrderConstructionResponseDocument) getXmlBean();
	}
	public FTSOrderConstructionResponseWrapper(FTSOrderConstructionResponseDocument xmlBean) {
		super(xmlBean);
	}
	
	public FTSOrderConstructionResponseWrapper(String respXml) throws XmlException {
		// XmlException from the parse reaches the caller when the text cannot be read as this
		// document.
		this(FTSOrderConstructionResponseDocument.Factory.parse(respXml));
	}
	
	public FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse getResponse() {
		return getResponseDocument().getFTSOrderConstructionResponse();
	
	}

	public FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.ResponseHeader getResponseHeader() {
		return getResponse().getResponseHeader(); 
	}

	public void setResponseHeader(FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.ResponseHeader respHeader) {
		getResponse().setResponseHeader(respHeader);
	}

	public FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.ErrorInfo getErrorInfo() {
		return getResponse().getErrorInfo();
	}

	public void setErrorInfo(FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.ErrorInfo errorInfo) {
		getResponse().setErrorInfo(errorInfo);
	}

	public FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.SODetail getSODetail() {
		return getResponse().getSODetail();
	}

	public void setSODetail(FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse.SODetail soDetail) {
		getResponse().setSODetail(soDetail);
	}

}
