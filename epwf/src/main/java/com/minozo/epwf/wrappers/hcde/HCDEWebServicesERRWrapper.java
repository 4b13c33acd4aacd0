package com.minozo.epwf.wrappers.hcde;

import com.ibm.xmlns.prod.ps.f1.schema.ERR;
import com.ibm.xmlns.prod.ps.f1.schema.ERRDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Date;
import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class HCDEWebServicesERRWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;

	// Static block to define namespace
	static {
		// Built once at class load. Error XML with no namespace still parses into ERRDocument, and
		// on save the namespace is written as the default.
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
	}

	public HCDEWebServicesERRWrapper() {
		super(ERRDocument.Factory.newInstance());
		getErrorDocument().addNewERR();
	}

	/**
	 * Constructs a HCDEWebServicesERRWrapper using an existing XmlBean
	 * 
	 * @param xmlBean
	 */
	public HCDEWebServicesERRWrapper(ERRDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Constructs a HCDEWebServicesERRWrapper from an XML document
	 * 
	 * @param reqXml
	 * @throws XmlException
	 */
	public HCDEWebServicesERRWrapper(String reqXml) throws XmlException {
		this(ERRDocument.Factory.parse(reqXml, options));
	}

	/**
	 * @return the errorDocument Object
	 */
	public ERRDocument getErrorDocument() {
		return (ERRDocument) getXmlBean();
	}

	/**
	 * @return the error info
	 */
	public ERR getErrorInfo() {
		// Adds an empty ERR when it is absent, so the field getters then return null.
		if (getErrorDocument().getERR() == null) {
			getErrorDocument().setERR(ERR.Factory.newInstance());
		}
		return getErrorDocument().getERR();
	}

	/**
	 * @param error
	 *            the error info to set
	 */
	public void setErrorInfo(ERR error) {
		if (error == null) {
			return;
		} else {
			getErrorDocument().setERR(error);
		}
	}

	/**
	 * @return the errorID
	 */
	public String getErrorID() {
		// The ERR fields have no individual setters. They are only read here, or replaced as a
		// whole through setErrorInfo.
		return getErrorInfo().getXID();
	}

	/**
	 * @return the externalTransactionID
	 */
	public String getExternalTransactionID() {
		return getErrorInfo().getXIE();
	}

	/**
	 * @return the returnCode
	 */
	public String getReturnCode() {
		return getErrorInfo().getRCD();
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return getErrorInfo().getMSG();
	}

	/**
	 * @return the startTimeStamp
	 */
	public Date getStartTimeStamp() {
		// Requires STM to be present, because the result of getSTM() is used directly. The same
		// holds for ETM below.
		return getErrorInfo().getSTM().getTime();
	}

	/**
	 * @return the endTimeStamp
	 */
	public Date getEndTimeStamp() {
		return getErrorInfo().getETM().getTime();
	}

}
