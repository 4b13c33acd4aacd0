/*
 * Wraps an XmlBeans FTS order construction request so callers can parse, build and schema-check it
 * through typed accessors. getRequest adds the request element when a document lacks it, so every
 * accessor reaches a live element. The header, SODetail and customer getters still return whatever
 * that element holds, including null. validate records a comma-joined error text in
 * requestWrapperErrorMessage on failure. setLineInfoList replaces the whole set of line entries at
 * once.
 */
package com.minozo.epwf.wrappers.fts;

import com.minozo.fts.xmlSchema.FTSOrderConstructionRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wrapper around an FTS Order Construction Request document.
 */

public class FTSOrderConstructionRequestWrapper extends XmlBeanWrapper {

		private static final long serialVersionUID = 1L;
		private static Log logger = LogFactory.getLog(FTSOrderConstructionRequestWrapper.class);
		
		/**
		 * Set only by a failed validate or through the setter. A later passing validate does not
		 * clear it.
		 */
		private String requestWrapperErrorMessage = null;
		
		public String getRequestWrapperErrorMessage() {
			return requestWrapperErrorMessage;
		}

		public void setRequestWrapperErrorMessage(String errorMessage) {
			requestWrapperErrorMessage = errorMessage;
		}
		/**
		 * Constructs a FTSOrderConstructionRequestWrapper from a FTSOrderConstructionRequestDocument.
		 */
		public FTSOrderConstructionRequestWrapper(FTSOrderConstructionRequestDocument xmlBean) {
	        super(xmlBean);
	    }
		/**
		 * Constructs a FTSOrderConstructionRequestWrapper from a String containing xml
		 */
		public FTSOrderConstructionRequestWrapper(String reqXml) throws XmlException {
			// XmlException from the parse reaches the caller when the text cannot be read as this
			// document.
			this(FTSOrderConstructionRequestDocument.Factory.parse(reqXml));
		}
		/**
		 * Constructs a empty FTSOrderConstructionRequestWrapper.  
		 */
		 public FTSOrderConstructionRequestWrapper() {
		    	super(FTSOrderConstructionRequestDocument.Factory.newInstance());
		    	// Adds the request element immediately, so the empty document already has its root
		    	// child.
		    	getRequestDocument().addNewFTSOrderConstructionRequest();
		 }
		/**
		 * Returns the document element wrapped by this wrapper.
		 */
		public FTSOrderConstructionRequestDocument getRequestDocument() {
			return (FTSOrderConstructionRequestDocument) getXmlBean();
		}
		
		 public FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest getRequest() {
			 // Lazy creation keeps the accessors below from dereferencing null on a document that
			 // was parsed without the request element.
			 if (getRequestDocument().getFTSOrderConstructionRequest() == null) {
		    	getRequestDocument().addNewFTSOrderConstructionRequest();
			 }
			 return getRequestDocument().getFTSOrderConstructionRequest();
		 }
		
	    /**
	     * Validate XML against schema, output all validation errors
	     */
	    public boolean validate() {
	        XmlOptions xmlOptions = new XmlOptions();
	        ArrayList<XmlError> errorList = new ArrayList<XmlError>(); 
	        // With an error listener set, XmlBeans collects every validation problem into
	        // errorList for the loop below.
	        xmlOptions.setErrorListener(errorList);

	        if (getRequestDocument().validate(xmlOptions) == false) {
	        	StringBuffer sb = new StringBuffer();
	            for (int i=0; i < errorList.size(); i++) {
	            	XmlError error = errorList.get(i);
					logger.info("FTSOrderConstructionRequestWrapper Validation Error[" + i + "]=" + error.getMessage());            
					//log the validation error
	            	if (sb.length() > 0) {
	            		// Messages are joined with a bare comma, so errors "X" and "Y" give "X,Y".
	            		sb.append(",");
	            	}
	            	sb.append(error.getMessage());
	            }
	            requestWrapperErrorMessage = sb.toString();
	            return false;
	        }
	        else 
	        	return true;
		}
		
		public FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.RequestHeader getRequestHeader() {
			return getRequest().getRequestHeader();
		}
		
		public void setRequestHeader(FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.RequestHeader requestHeader) {
			getRequest().setRequestHeader(requestHeader);
		}

		public FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail getSODetail() {
			return getRequest().getSODetail();
		}
		
		public void setSODetail(FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.SODetail soDetail) {
			getRequest().setSODetail(soDetail);
		}
		
		public FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.CustomerDetail getCustomerDetail() {
			return getRequest().getCustomerDetail();
		}
		public void setCustomerDetail(FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.CustomerDetail customerDetail) {
			getRequest().setCustomerDetail(customerDetail);
		}
		
		public List<FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.LineInfo> getLineInfoList() {
			return getRequest().getLineInfoList();  
		}

		public void setLineInfoList(List<FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.LineInfo> lineInfoList) {
			// The zero-length array only supplies the element type. toArray returns a new array of
			// the list's size, so a list of three entries becomes a three-element array. A null
			// list fails with NullPointerException here.
			FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.LineInfo[] lineInfoArray = new FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.LineInfo[0];
			lineInfoArray = lineInfoList.toArray(lineInfoArray);
			
			// Replaces all existing LineInfo elements with the array. An empty list therefore
			// removes them all.
			getRequest().setLineInfoArray(lineInfoArray);
			
		}
		
}
