/*
 * Wraps a PRODocument XMLBean and exposes its PRO element's PRJ, CTY and PID strings and its BAC
 * and CRD lists. Every accessor goes through getProfile, which adds a PRO when the document has
 * none. Unlike the other wrappers, these setters pass values through without null or empty checks.
 * List setters copy the given list into an array and replace the matching child elements.
 */
package com.minozo.epwf.wrappers.ibm;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.ibm.xmlns.prod.ps.f1.schema.PRO;
import com.ibm.xmlns.prod.ps.f1.schema.PRODocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class IBMWebservicesPROWrapper extends XmlBeanWrapper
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
	
	public IBMWebservicesPROWrapper() 
	{
		super(PRODocument.Factory.newInstance());
		getProfileDocument().addNewPRO();
	}

	public IBMWebservicesPROWrapper(PRODocument document) 
	{
		super(document);
	}
	
	public IBMWebservicesPROWrapper(String xml) throws XmlException 
	{
		// Uses the static options so XML with no namespace still binds to the typed PRO classes;
		// throws XmlException on unreadable input.
		this(PRODocument.Factory.parse(xml, options));
	}	
	
	public PRODocument getProfileDocument() 
	{
		return (PRODocument) getXmlBean();
	}
	
	public PRO getProfile()
	{
		if(getProfileDocument().getPRO() == null)
		{
			// Uses addNewPRO, which creates the element inside the document in place, before the
			// re-read below.
			getProfileDocument().addNewPRO();
		}
		return getProfileDocument().getPRO();
	}
	
	public void setProfile(PRO profile)
	{
		// Passes the argument straight through with no null check.
		getProfileDocument().setPRO(profile);
	}
	
	public String getPRJ()
	{
		return getProfile().getPRJ() ;
	}
	
	public String getCTY()
	{
		return getProfile().getCTY();
	}
	
	public String getPID()
	{
		return getProfile().getPID();
	}
	
	public List<BAC> getBACList()
	{
		return getProfile().getBACList();
	}
	
	public List<CRD> getCRDList()
	{
		return getProfile().getCRDList();
	}

	public void setPRJ(String prj)
	{
		getProfile().setPRJ(prj);
	}
	
	public void setCTY(String cty)
	{
		getProfile().setCTY(cty);
	}
	
	public void setPID(String pid)
	{
		getProfile().setPID(pid);
	}

	public void setBACList(List<BAC> bankList)
	{
		// bankList must not be null. Its contents replace every existing BAC element, so an empty
		// list leaves none; setCRDList does the same for CRD.
		getProfile().setBACArray(bankList.toArray(new BAC[bankList.size()]));
	}
	
	public void setCRDList(List<CRD> cardList)
	{
		getProfile().setCRDArray(cardList.toArray(new CRD[cardList.size()]));
	}
}
