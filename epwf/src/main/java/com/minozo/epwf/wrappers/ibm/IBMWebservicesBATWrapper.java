/*
 * Wraps a BATDocument XMLBean and exposes the single BAT element's fields through typed getters
 * and setters, converting between plain Java values (int, Date, String) and the BigInteger and
 * Calendar values the bean stores. Every accessor goes through getBatch, which creates an empty
 * BAT if the document has none. The three constructors build an empty document, adopt an existing
 * one, or parse XML text using the shared namespace options. Most setters ignore null or empty
 * input, so they can add or overwrite a value but not clear it.
 */
package com.minozo.epwf.wrappers.ibm;

import com.ibm.xmlns.prod.ps.f1.schema.BAT;
import com.ibm.xmlns.prod.ps.f1.schema.BATDocument;
import com.ibm.xmlns.prod.ps.f1.schema.ERR;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class IBMWebservicesBATWrapper extends XmlBeanWrapper 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance and used only when parsing. The "" key makes elements with no
	 * namespace load as if they were in the schema namespace, so unqualified BAT XML still binds
	 * to the typed classes.
	 */
	private static XmlOptions options = null;		
	static 
	{
		Map<String,String> namespaceMap = new HashMap<String,String>();
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
	}
	
	public IBMWebservicesBATWrapper() 
	{
		super(BATDocument.Factory.newInstance());
		// Adds an empty BAT right away so getBatch never has to create one for a freshly built
		// wrapper.
		getBatchDocument().addNewBAT();
	}

	public IBMWebservicesBATWrapper(BATDocument document) 
	{
		super(document);
	}
	
	public IBMWebservicesBATWrapper(String xmlContents) throws XmlException
	{
		// Throws XmlException if the text is not well-formed or cannot be loaded as a BATDocument.
		this(BATDocument.Factory.parse(xmlContents, options));		
	}	
	
	public BATDocument getBatchDocument() 
	{
		return (BATDocument) getXmlBean();
	}
	
	public BAT getBatch()
	{
		// Creates and attaches an empty BAT when the document has none, so callers always get a
		// non-null element to read or write.
		if(getBatchDocument().getBAT() == null)
		{
			getBatchDocument().setBAT(BAT.Factory.newInstance());
		}
		return getBatchDocument().getBAT();
	}
	
	public void setBatch(BAT bat)
	{
		if(bat != null)
		{
			getBatchDocument().setBAT(bat);
		}
	}
	
	public String getSource()
	{
		return getBatch().getSRC() == null ? null : getBatch().getSRC();
	}

	public void setSource(String source)
	{
		// Null or empty input is skipped, leaving any earlier SRC value in place; setBatchStatus
		// follows the same rule for BST.
		if(!MiscUtils.isStringNullOrEmpty(source))
		{
			getBatch().setSRC(source);
		}
	}
	
	public int getSequenceNumber()
	{
		// BigInteger.intValue keeps only the low 32 bits, so a SEQ of 2^32 + 5 comes back as 5;
		// getTransactionCount works the same way for CNT.
		return getBatch().getSEQ().intValue();
	}

	public void setSequenceNumber(int sequenceNum)
	{
		getBatch().setSEQ(BigInteger.valueOf(sequenceNum));
	}
	
	public String getBatchStatus()
	{
		return (getBatch().getBST() == null ? null : getBatch().getBST());
	}

	public void setBatchStatus(String batchStatus)
	{
		if(!MiscUtils.isStringNullOrEmpty(batchStatus))
		{
			getBatch().setBST(batchStatus);
		}
	}
	
	public int getTransactionCount()
	{
		return getBatch().getCNT().intValue();
	}

	public void setTransactionCount(int transactionCount)
	{
		getBatch().setCNT(BigInteger.valueOf(transactionCount));
	}
	
	public java.util.Date getReceivedTime()  
	{ 
		// Calls getTime on the stored Calendar directly, so RTM must be present; getBatStartTime
		// and getEndTime need STM and ETM in the same way.
		return getBatch().getRTM().getTime();
	}	
	
	public void setReceivedTime(java.util.Date receivedTime) 
	{
		if(receivedTime != null)
		{
			// The Calendar carries the JVM default time zone, which is stored along with the
			// instant.
			Calendar cal = Calendar.getInstance();	
			cal.setTime(receivedTime);
			getBatch().setRTM(cal);
		}
	}
	
	public java.util.Date getBatStartTime()  
	{ 
		return getBatch().getSTM().getTime();
	}	
	
	public void setBatStartTime(java.util.Date batStartTime) 
	{
		if(batStartTime != null)
		{
			Calendar cal = Calendar.getInstance();	
			cal.setTime(batStartTime);
			getBatch().setSTM(cal);
		}
	}
	
	public java.util.Date getEndTime()  
	{ 
		return getBatch().getETM().getTime();
	}	
	
	public void setEndTime(java.util.Date endTime) 
	{
		if(endTime != null)
		{
			Calendar cal = Calendar.getInstance();	
			cal.setTime(endTime);
			getBatch().setETM(cal);
		}
	}
	
	public List<TRX> getTransactionInfo()
	{
		// XMLBeans returns a list backed by the underlying XML, so edits to it change the BAT's
		// TRX elements.
		return getBatch().getTRXList();
	}
	
	public void setTransactionInfo(TRX trx[])
	{
		// An empty array leaves the existing TRX elements untouched; a non-empty one replaces all
		// of them.
		if(trx.length > 0)
		{
			getBatch().setTRXArray(trx);
		}
	}
	
	public List<ERR> getErrorInfo()
	{
		return getBatch().getERRList();
	}
	
}
