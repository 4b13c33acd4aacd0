/*
 * Wraps an XmlBeans MDWProcessMapping document and gives access to its ProcessVariable entries.
 * getRequest() creates the MDWProcessMapping element when it is missing, so the list getter and
 * the array setter always target the same live node. The wrapper starts empty, wraps a bean, or
 * parses XML text. validate() saves the comma-joined schema errors for
 * getRequestWrapperErrorMessage().
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class StagingBatchActivityWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger =LogFactory.getLog(StagingBatchActivityWrapper.class);
	/**
	 * Comma-joined messages from the last failed validate(). It is null until one fails and is
	 * kept unchanged after a pass.
	 */
	private String requestWrapperErrorMessage = null;
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}
	 
	public StagingBatchActivityWrapper() {
		super(MDWProcessMappingDocument.Factory.newInstance());
		getRequestDocument().addNewMDWProcessMapping();
	}
	public StagingBatchActivityWrapper(MDWProcessMappingDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException on malformed XML.
	 */
	public StagingBatchActivityWrapper(String reqXml) throws XmlException {
		this(MDWProcessMappingDocument.Factory.parse(reqXml));
	}
	public MDWProcessMappingDocument getRequestDocument() {
		return (MDWProcessMappingDocument)getXmlBean();
	}
	 
	public MDWProcessMappingDocument.MDWProcessMapping getRequest() {
		if (getRequestDocument().getMDWProcessMapping() == null) {
			getRequestDocument().addNewMDWProcessMapping();
		}
		return getRequestDocument().getMDWProcessMapping();
	}
	/**
	 * Returns the list XmlBeans backs with the document, so adding or removing entries edits the
	 * mapping. A new entry is added only when the list comes back null.
	 */
	public List<MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable> getProcessVariable() {
		if (getRequest().getProcessVariableList() == null) {
			getRequest().addNewProcessVariable();
		}
		return getRequest().getProcessVariableList();
	}

	/**
	 * Replaces all existing ProcessVariable entries with the given array.
	 */
	public void setProcessVariable(MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] processVar) {
		 getRequest().setProcessVariableArray(processVar);
	}

	/**
	 * Logs each collected XmlError and comma-joins the messages, for example "a,b". Returns false
	 * when the schema check fails and true otherwise.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		if (!getRequestDocument().validate(xmlOptions)) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < errorList.size(); i++) {
	        	XmlError error = errorList.get(i);
	        	logger.info("Activity Param Request Validation Error["+i+"]="+error.getMessage());
	        	if (sb.length() > 0) {
	        		sb.append(",");
	        	}
	        	sb.append(error.getMessage());
	        }
	        requestWrapperErrorMessage = sb.toString();
			return false;
		}
		return true;
	}
	
}
