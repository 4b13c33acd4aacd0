/*
 * Wraps an XMLBeans auto-pay session completion response document for building or reading the
 * response. The constructors create an empty document with its root, wrap a given one, or parse a
 * string. Each getter and setter works on the root returned by getResponse. Unlike the request
 * wrappers, that method adds no root when one is missing.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.xmlSchema.AccountDetailsDocument;
import com.minozo.epwf.xmlSchema.AutoPaySessionCompletionResponseDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

public class AutoPaySessionCompletionResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
			
	public AutoPaySessionCompletionResponseWrapper() {
		super(AutoPaySessionCompletionResponseDocument.Factory.newInstance());
		getResponseDocument().addNewAutoPaySessionCompletionResponse();
	}
	
	public AutoPaySessionCompletionResponseWrapper(AutoPaySessionCompletionResponseDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * A malformed string throws XmlException from parse, so no wrapper is created.
	 */
	public AutoPaySessionCompletionResponseWrapper(String respXml) throws XmlException {
		this(AutoPaySessionCompletionResponseDocument.Factory.parse(respXml));
	}
	
	public AutoPaySessionCompletionResponseDocument getResponseDocument() {
		return (AutoPaySessionCompletionResponseDocument) getXmlBean();
	}
	
	/**
	 * Returns the root as the document holds it. Wrappers made by the no-argument constructor
	 * always have it, but a parsed or passed-in document is not given one here.
	 */
	public AutoPaySessionCompletionResponseDocument.AutoPaySessionCompletionResponse getResponse() {
		return getResponseDocument().getAutoPaySessionCompletionResponse();
	}
	
	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getResponse().getEPWFHeaderInfo();
	}
	
	public String getStatusCd() {
		return getResponse().getStatusCd();
	}	
	
	public List<AccountDetailsDocument.AccountDetails> getAccountDetails()
	{
		return getResponse().getAccountDetailsList();
	}
	
	public List<ErrorListDocument.ErrorList> getErrorList()
	{
		return getResponse().getErrorListList();
	}
	
	
	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		getResponse().setEPWFHeaderInfo(header);
	}
	
	public void setStatusCd(String statusCd) {
		getResponse().setStatusCd(statusCd);
	}	
	
	/**
	 * Replaces every existing account details entry with the given array in one call. The error
	 * list setter below works the same way for error entries.
	 */
	public void setAccountDetails(AccountDetailsDocument.AccountDetails[] accntDetailsList)
	{
		getResponse().setAccountDetailsArray(accntDetailsList);
	}
	
	public void setErrorList(ErrorListDocument.ErrorList[] errorList)
	{
		getResponse().setErrorListArray(errorList);
	}
}
