/*
 * Reads a DOCS intake service response: its header, transaction status text and host error list.
 * Two checks compare the status against the F and S constants of TransactionStatus. XML is parsed
 * as given, without the namespace rewriting used by the tax wrappers.
 */
package com.minozo.epwf.wrappers.docs;

import com.minozo.docs.bim.xmlSchema.ARTISHeaderDocument;
import com.minozo.docs.bim.xmlSchema.HostErrorListDocument;
import com.minozo.docs.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.docs.xmlSchema.DOCSIntakeSvcResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

public class DocsIntakeSvcResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates the response root, because the accessors below read it without creating it.
	 */
	public DocsIntakeSvcResponseWrapper()	{
		super(DOCSIntakeSvcResponseDocument.Factory.newInstance());
		getResponseDocument().addNewDOCSIntakeSvcResponse();
	}
	
	public DocsIntakeSvcResponseWrapper(DOCSIntakeSvcResponseDocument xmlBean) {
		super(xmlBean);
	}
	
	public DocsIntakeSvcResponseWrapper(String response) throws XmlException {
		this(DOCSIntakeSvcResponseDocument.Factory.parse(response));
	}

	public DOCSIntakeSvcResponseDocument getResponseDocument() {
		return (DOCSIntakeSvcResponseDocument) getXmlBean();
	}

	public DOCSIntakeSvcResponseDocument.DOCSIntakeSvcResponse getResponse() {
		return getResponseDocument().getDOCSIntakeSvcResponse();
	}
	
	public ARTISHeaderDocument.ARTISHeader getARTISHeader(){
		return getResponse().getARTISHeader();
	}
	
	/**
	 * Returns null when the response carries no status, instead of calling toString on null.
	 */
	public String getTransactionStatus() {
		if(getResponse().getTranStatus() == null)
			return null;
		else
			return getResponse().getTranStatus().toString();
	}
	
	/**
	 * Compares case-insensitively, so "f" also counts as failed. A missing status gives false
	 * because equalsIgnoreCase(null) is false, and a status that is neither F nor S makes both
	 * checks false.
	 */
	public boolean isTransactionFailed() {
		if (TransactionStatusDocument.TransactionStatus.F.toString().equalsIgnoreCase(getResponse().getTranStatus()))
			return true;
		else
			return false;
	}
	
	public boolean isTransactionSuccess() {
		if (TransactionStatusDocument.TransactionStatus.S.toString()
				.equalsIgnoreCase(getResponse().getTranStatus()))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the host error list element as stored, without creating it when absent.
	 */
	public HostErrorListDocument.HostErrorList getErrorLists() {
		return getResponse().getHostErrorList();
	}
	
}
