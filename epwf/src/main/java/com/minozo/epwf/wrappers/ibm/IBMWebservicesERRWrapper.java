/*
 * Wraps an ERRDocument XMLBean and offers read access to the fields of its single ERR element.
 * getErrorInfo sits under every getter and creates an empty ERR when the document has none.
 * Parsing uses static namespace options that let XML with no namespace load as if it were in the
 * schema namespace.
 */
package com.minozo.epwf.wrappers.ibm;

import com.ibm.xmlns.prod.ps.f1.schema.ERR;
import com.ibm.xmlns.prod.ps.f1.schema.ERRDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class IBMWebservicesERRWrapper extends XmlBeanWrapper
{	
	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;		
	static 
	{
		Map<String,String> namespaceMap = new HashMap<String,String>();
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
	}
	
	public IBMWebservicesERRWrapper() 
	{
		super(ERRDocument.Factory.newInstance());
		// Starts the new document with an empty ERR so the getters have an element to read.
		getErrorDocument().addNewERR();
	}

	public IBMWebservicesERRWrapper(ERRDocument document) 
	{
		super(document);
	}
	
	public IBMWebservicesERRWrapper(String xmlContents) throws XmlException
	{
		this(ERRDocument.Factory.parse(xmlContents, options));		
	}	
	
	public ERRDocument getErrorDocument() 
	{
		return (ERRDocument) getXmlBean();
	}
	
	public ERR getErrorInfo()
	{
		if(getErrorDocument().getERR() == null)
		{
			// Lazily attaches an empty ERR, so the field getters return null for missing string
			// fields rather than failing on a missing parent.
			getErrorDocument().setERR(ERR.Factory.newInstance());
		}
		return getErrorDocument().getERR();
	}
	
	public void setErrorInfo(ERR error)
	{
		if(error != null)
		{
			getErrorDocument().setERR(error);
		}
	}
	
	public String getErrorID()
	{
		// Both branches of the conditional give the same value, so the result is simply XID, or
		// null when it is absent; the other string getters behave the same way.
		return (getErrorInfo().getXID() == null ? null : getErrorInfo().getXID()) ;
	}

	public String getExternalTransactionID()
	{
		return (getErrorInfo().getXIE() == null ? null : getErrorInfo().getXIE()) ;
	}
	
	public String getReturnCode()
	{
		return (getErrorInfo().getRCD() == null ? null : getErrorInfo().getRCD()) ;
	}
	
	public String getErrorMessage()
	{
		return (getErrorInfo().getMSG() == null ? null : getErrorInfo().getMSG()) ;
	}
	
	public java.util.Date getStartTimeStamp()  
	{ 
		// getTime is called on STM directly, so the element must be present; getEndTimeStamp has
		// the same requirement for ETM.
		return getErrorInfo().getSTM().getTime();
	}	
		
	public java.util.Date getEndTimeStamp()  
	{ 
		return getErrorInfo().getETM().getTime();
	}	
}
