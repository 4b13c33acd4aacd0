/*
 * Wraps an XMLBeans entity balances inquiry request document so it can be created, parsed,
 * schema-checked and filled with a billing account and a CRIS inquiry element. The three
 * constructors start from an empty document, an existing bean, or XML text. Each accessor reaches
 * the data through getRequest, which adds the root element when it is absent. A failed validate
 * stores the joined schema errors, which callers then read from getRequestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.EntityBalancesInqRequestDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XcashEntityBalInqRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashEntityBalInqRequestWrapper.class);
	
	/**
	 * Written by a failed validate or by the setter; a passing validate does not clear it, so an
	 * older message can remain.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage =  errorMessage;
	}

	public XcashEntityBalInqRequestWrapper() {
		super(EntityBalancesInqRequestDocument.Factory.newInstance());
		// The root is added at once, so setters on a new wrapper write into an existing element.
		getRequestDocument().addNewEntityBalancesInqRequest();
    }
	
	public XcashEntityBalInqRequestWrapper(EntityBalancesInqRequestDocument xmlBean) {
		super(xmlBean);
    }
		
	public XcashEntityBalInqRequestWrapper(String reqXml) throws XmlException {
		// Throws XmlException for text that cannot be parsed; schema validity is left to validate.
		this(EntityBalancesInqRequestDocument.Factory.parse(reqXml));
	}
	
	public EntityBalancesInqRequestDocument getRequestDocument() {
		return (EntityBalancesInqRequestDocument)getXmlBean();
	}
	
	/**
	 * Returns the root element, adding one first if the wrapped document has none, so the result
	 * is not null and repeated calls share it.
	 */
	public EntityBalancesInqRequestDocument.EntityBalancesInqRequest getRequest() {
		if (getRequestDocument().getEntityBalancesInqRequest() == null)
			getRequestDocument().addNewEntityBalancesInqRequest();
 		return getRequestDocument().getEntityBalancesInqRequest();
	}
	
    public boolean validate()
    {
    	XmlOptions validationOptions = new XmlOptions();
    	ArrayList validationErrors = new ArrayList();
    	// XMLBeans fills this list with one XmlError for each schema problem that the validate
    	// call below finds.
    	validationOptions.setErrorListener(validationErrors);
    	
    	if (getRequestDocument().validate(validationOptions) == false) {
    		StringBuffer errorsBuf = new StringBuffer();
    		for (int i=0; i < validationErrors.size(); i++)
    		{
    			XmlError xmlErr = (XmlError)validationErrors.get(i);
    			logger.info("XCashDataRequestWrapper Validation Error[" + i + "]=" + 
    					xmlErr.getMessage());
    			// The separator is added only once the buffer holds text, so messages a and b
    			// produce "a,b".
    			if (errorsBuf.length() > 0)
    				errorsBuf.append(",");
    			errorsBuf.append(xmlErr.getMessage());
    		}
    		requestWrapperErrorMessage = errorsBuf.toString();
    		return false;
    	}
    	return true;
    }
    
    public CRISInqRequestDocument.CRISInqRequest getCRISInqRequest() {
    	return getRequest().getCRISInqRequest();
    }
    public void setCRISInqRequest(com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest crisReq) {
    	getRequest().setCRISInqRequest(crisReq);
    }
      	
	public String getBillingAcctId() {
		String str = null;
		if (getRequest().getBillingAcctId() != null) {
			str = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getBillingAcctId()));
			// Turns an empty value into null, so callers see null both for a missing element and
			// for an empty one; any other value is returned as a new String copy.
			if (!str.equals(""))
				return new String(str);
		}
		return null;
	}
	public void setBillingAcctId(String billingAccntId) {
		getRequest().setBillingAcctId(billingAccntId);
    }

}
