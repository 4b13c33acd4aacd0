/*
 * Wraps an SESDocument XMLBean and gives typed access to its SES element: the STY, SUU, FAU and
 * CAU strings, LAN, CVI, ACT and the MPY list. getHostedSessionInfo is the shared entry point and
 * creates an empty SES if the document has none. Each string setter skips null or empty input, so
 * a field can be set or overwritten through this class but never cleared. Unlike its sibling
 * wrappers, this class has no namespace-substitution options.
 */
package com.minozo.epwf.wrappers.ibm;

import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.ibm.xmlns.prod.ps.f1.schema.SESDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

public class IBMWebservicesSESWrapper extends XmlBeanWrapper
{
	
	private static final long serialVersionUID = 1L;

	public IBMWebservicesSESWrapper() 
	{
		super(SESDocument.Factory.newInstance());
		getSessionDocument().addNewSES();
	}

	public IBMWebservicesSESWrapper(SESDocument document) 
	{
		super(document);
	}
	
	public IBMWebservicesSESWrapper(String xml) throws XmlException 
	{
		// Parsed without substitute-namespace options, so the XML text must already be in the SES
		// schema namespace to bind to the typed classes.
		this(SESDocument.Factory.parse(xml));
	}
	
	/**
	 * Returns the wrapped XMLBean which backs this object.
	 * 
	 * @return the wrapped XMLBean which backs this object
	 */
	public SESDocument getSessionDocument() 
	{
		return (SESDocument) getXmlBean();
	}	
	
	public SES getHostedSessionInfo()
	{
		if(getSessionDocument().getSES() == null)
		{
			// Creates the SES only on demand. Getters on a document parsed without one therefore
			// still return null fields instead of failing.
			getSessionDocument().setSES(SES.Factory.newInstance());
		}
		return getSessionDocument().getSES();
	}
	public void setHostedSessionInfo(SES session)
	{
		if(session != null)
		{
			getSessionDocument().setSES(session);
		}
	}
	
	public String getStyleSheetURL()
	{
		return getHostedSessionInfo().getSTY();
	}

	public void setStyleSheetURL(String styleSheetURL)
	{
		// Skipping null or empty values keeps any earlier STY; every other setter below uses the
		// same check.
		if(!MiscUtils.isStringNullOrEmpty(styleSheetURL))
		{
			getHostedSessionInfo().setSTY(styleSheetURL);
		}
	}
	
	public String getSuccessNotificationURL()
	{
		return getHostedSessionInfo().getSUU();
	}

	
	public void setSuccessNotificationURL(String successNotificationURL)
	{
		if(!MiscUtils.isStringNullOrEmpty(successNotificationURL))
		{
			getHostedSessionInfo().setSUU(successNotificationURL);
		}
	}
	
	public String getFailureNotificationURL()
	{
		return getHostedSessionInfo().getFAU();
	}
	
	public void setFailureNotificationURL(String failureNotificationURL)
	{
		if(!MiscUtils.isStringNullOrEmpty(failureNotificationURL))
		{
			getHostedSessionInfo().setFAU(failureNotificationURL);
		}
	}
	
	public String getCancelNotificationURL()
	{
		return getHostedSessionInfo().getCAU();
	}
	
	public void setCancelNotificationURL(String cancelNotificationURL)
	{
		if(!MiscUtils.isStringNullOrEmpty(cancelNotificationURL))
		{
			getHostedSessionInfo().setCAU(cancelNotificationURL);
		}
	}
	
	public String getSESLanguage()
	{
		return getHostedSessionInfo().getLAN();
	}
	public void setSESLanguage(String language)
	{
		if(!MiscUtils.isStringNullOrEmpty(language))
		{
			getHostedSessionInfo().setLAN(language);
		}
	}
	public String getCVCInput()
	{
		return getHostedSessionInfo().getCVI();
	}
	public void setCVCInput(String cvcInput)
	{
		if(!MiscUtils.isStringNullOrEmpty(cvcInput))
		{
			getHostedSessionInfo().setCVI(cvcInput);
		}
	}
	public String getSESAction()
	{
		return getHostedSessionInfo().getACT();
	}

	public void setSESAction(String action)
	{
		if(!MiscUtils.isStringNullOrEmpty(action))
		{
			getHostedSessionInfo().setACT(action);
		}
	}
	public List<String> getSESPaymentMethod()
	{
		// The list is backed by the XML, so adding or removing strings here edits the MPY elements
		// directly.
		return getHostedSessionInfo().getMPYList();
	}
	
}
