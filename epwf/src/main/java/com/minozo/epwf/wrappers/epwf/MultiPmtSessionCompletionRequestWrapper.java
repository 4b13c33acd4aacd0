/*
 * Wraps a MultiPmtSessionCompletionRequest XmlBeans document, either built empty, parsed from a
 * file or string, or passed in ready-made. Every field getter reaches the data through getRequest,
 * which adds the root element if it is missing, so reads never meet a null root. validate runs
 * schema validation and, on failure, stores the joined error messages in
 * requestWrapperErrorMessage for callers to read afterwards. Getters turn schema-typed values into
 * plain strings or a BigDecimal and return null for absent elements.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.MultiPmtSessionCompletionRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This wrapper interfaces to the <MultiPmtSessionCompletionRequest> element of the <MultiPmtSessionCompletionRequest> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean
 * @see com.minozo.epwf.xmlSchema.MultiPmtSessionCompletionRequestDocument
 */
public class MultiPmtSessionCompletionRequestWrapper extends XmlBeanWrapper
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances; in this class only validate writes to it, once per schema error.
	 */
	private static Log logger = LogFactory.getLog(MultiPmtSessionCompletionRequestWrapper.class);
	/**
	 * Holds the comma-joined schema errors from the last failed validate call; it stays null until
	 * then unless the setter is used.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return this.requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage= errorMessage;
	}

	public MultiPmtSessionCompletionRequestWrapper()
	{
	    // Add the root element straight away so that getRequest finds it instead of adding one on
	    // first read.
	    super(MultiPmtSessionCompletionRequestDocument.Factory.newInstance());
	    getRequestDocument().addNewMultiPmtSessionCompletionRequest();
	}
	
	public MultiPmtSessionCompletionRequestWrapper(File filepath) throws XmlException, IOException
	{
	    // Parse the file, then delegate to the document constructor; malformed XML raises
	    // XmlException and a read failure raises IOException.
	    this(MultiPmtSessionCompletionRequestDocument.Factory.parse(filepath));
	}
	
    /**
     * For created messages, wrap the message document inside the wrapper
     * 
     * @param xmlBean
     * @see XmlBeanWrapper 
     */
    public MultiPmtSessionCompletionRequestWrapper(MultiPmtSessionCompletionRequestDocument xmlBean)
    {
        super(xmlBean);
    }

    /**
     * For received messages, parse the message XML
     * 
     * @param reqXml
     * @throws XmlException
     */
    public MultiPmtSessionCompletionRequestWrapper(String reqXml) throws XmlException
    {
        this(MultiPmtSessionCompletionRequestDocument.Factory.parse(reqXml));
    }
	
    public MultiPmtSessionCompletionRequestDocument getRequestDocument()
    {
        // The cast holds as long as the document given to the superclass is a
        // MultiPmtSessionCompletionRequestDocument, which all four constructors ensure.
        return (MultiPmtSessionCompletionRequestDocument) getXmlBean();
    }

    public MultiPmtSessionCompletionRequestDocument.MultiPmtSessionCompletionRequest getRequest()
    {
        // Every getter below calls this, so if a parsed document lacks the root element, an empty
        // one is added; a read can thus change the document.
        if (this.getRequestDocument().getMultiPmtSessionCompletionRequest() == null)
        {
            // Apparently we need to add an element for accessing elements within that section
        	this.getRequestDocument().addNewMultiPmtSessionCompletionRequest();
        }

        return this.getRequestDocument().getMultiPmtSessionCompletionRequest();
    }
	    
    /**
     * Ensure that this Xml Bean is valid
     * @return ok <code>true</code> if the bean is valid
     * @see XmlObject#validate()
     */
    public boolean validate()
    {
        // Schema validation, collecting the errors
        XmlOptions xo = new XmlOptions();
        ArrayList<XmlError> errList = new ArrayList<XmlError>();
        // With this listener set, XmlBeans adds each XmlError found during validation to errList,
        // which the loop below reads.
        xo.setErrorListener(errList);

        if (!this.getRequestDocument().validate(xo))
        {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < errList.size(); i++)
            {
                XmlError err = errList.get(i);
                logger.info("EPWFMultiPmtSessionCompletionRequestWrapper Validation Error[" + i + "]=" + err.getMessage());

                // Put a comma only between messages: errors "A" and "B" give "A,B".
                if (errors.length() > 0)
                {
                    errors.append(",");
                }

                errors.append(err.getMessage());
            }

            // Only a failed validation writes this field; a passing call leaves any earlier value
            // in place.
            this.requestWrapperErrorMessage = errors.toString();
            return false;
        }
        else
        {
            return true;
        }
    }
	    
    /*
     * Get methods for GetMultiPmtSessionCompletion Request
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
    	return getRequest().getEPWFHeaderInfo();
    }
           
    public String getPaymentVerificationTranId() {
    	return getRequest().getPaymentVerificationTranId();
    }
   
    public String getUserId() {
    	// The x-getter returns the typed XML value, null when the element is absent, and that
    	// check comes before WrapperHelper reads it.
    	if (getRequest().xgetUserId() != null)
        {
            return (WrapperHelper.getXmlValue(getRequest().xgetUserId()));
        }
        else
        {
            return null;
        }
    }
    
    public String getWalletReferenceVal() {
    	return getRequest().getWalletReferenceNumber();
    }

    public String getPmtInstrumentId() {
    	return getRequest().getInstrumentId();
    }
    
    public String getPaymentMethodCode() {
    	if (getRequest().getPaymentMethodCode() != null)
        {
            // The typed value is turned into its string form; an absent element gives null instead
            // of an exception from toString.
            return(getRequest().getPaymentMethodCode().toString());
        }
        else
        {
            return null;
        }
    }
    
    public String getBankRoutingNo() {
    	if (getRequest().getBankRoutingNo() != null)
        {
            return(getRequest().getBankRoutingNo().toString());
        }
        else
        {
            return null;
        }
    }
    
    public String getBankAccntType() {
    	if (getRequest().getAccountType() != null)
        {
            return(getRequest().getAccountType().toString());
        }
        else
        {
            return null;
        }
    }
    
    public String getVendorCd() {
    	return getRequest().getVendorCd();
    }
    
    public String getMaskedPmtAcctId() {
    	return getRequest().getMaskedPaymentAcctId();
    }
    
    public String getPaymentScheduleCode() {
    	if (getRequest().getPaymentScheduleType() != null)
        {
            // The element is read through WrapperHelper only when present, so an absent schedule
            // type yields null.
            return WrapperHelper.getXmlValue(getRequest().getPaymentScheduleType());
        }
        else
        {
            return null;
        }
    }
    
    public String getPaymentProcessDate() {
    	if (getRequest().getPaymentProcessDateTime() != null)
        {
            return WrapperHelper.getXmlValue(getRequest().getPaymentProcessDateTime());
        }
        else
        {
            return null;
        }
    }
    
    public BigDecimal getConvenienceFeeAmt() {
    	if (getRequest().getConvenienceFeeAmt() != null) {
    		// The value from WrapperHelper passes through MiscUtils.getNotNullString and is
    		// compared with "", so an empty element gives null instead of reaching the BigDecimal
    		// constructor.
    		String amount = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getConvenienceFeeAmt()));
    		if (!amount.equals("")){
    			// Text such as "2.50" becomes 2.50 with its scale of two kept; text that is not a
    			// number makes the constructor throw NumberFormatException.
    			return new BigDecimal(amount);
    		}
        }
        return(null);
    }
    
    public String getRequestType() {
    	if (getRequest().getRequestType() != null)
        {
            return WrapperHelper.getXmlValue(getRequest().getRequestType());
        }
        else
        {
            return null;
        }
    }
}
