/*
 * Wraps a PaymentHistoryRequest XmlBeans document that is built empty, passed in, or parsed from a
 * string. Each getter reads through getRequest, which adds the root element when a document lacks
 * it. validate checks the document against its schema and, on failure, keeps the joined error
 * messages in requestWrapperErrorMessage. The enum getters read the raw XML text and map it to
 * schema enum constants, giving null for an absent or empty element.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument;
import com.minozo.epwf.xmlSchema.SearchParamDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class interfaces to the <PaymentHistoryRequest> element of the <PaymentHistoryRequest> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean
 * 
 * @see com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument
 */
public class PaymentHistoryRequestWrapper extends XmlBeanWrapper
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and used only by validate, which logs each schema error with its
	 * index.
	 */
	private static Log logger = LogFactory.getLog(PaymentHistoryRequestWrapper.class);
	/**
	 * Set by a failed validate call to the comma-joined error messages; null until then unless the
	 * setter is called.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return this.requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage= errorMessage;
	}

	public PaymentHistoryRequestWrapper()
	{
	    super(PaymentHistoryRequestDocument.Factory.newInstance());
	    // Create the root element now so that getRequest does not have to add it on first read.
	    getRequestDocument().addNewPaymentHistoryRequest();
	}

    /**
     * For created messages, wrap the message document inside the wrapper
     * @param xmlBean
     * @see XmlBeanWrapper 
     */
    public PaymentHistoryRequestWrapper(PaymentHistoryRequestDocument xmlBean)
    {
        super(xmlBean);
    }

    /**
     * For received messages, parse the message XML
     * @param reqXml
     * @throws XmlException
     */
    public PaymentHistoryRequestWrapper(String reqXml) throws XmlException
    {
        this(PaymentHistoryRequestDocument.Factory.parse(reqXml));
    }
	
    public PaymentHistoryRequestDocument getRequestDocument()
    {
        // The cast holds because each constructor hands a PaymentHistoryRequestDocument to the
        // superclass.
        return (PaymentHistoryRequestDocument)this.getXmlBean();
    }

    public PaymentHistoryRequestDocument.PaymentHistoryRequest getRequest()
    {

        // All getters depend on this, so reading a parsed document without the root element adds
        // an empty one to it.
        if (this.getRequestDocument().getPaymentHistoryRequest() == null)
        {
            // Apparently we need to add an element for accessing elements within that section
            this.getRequestDocument().addNewPaymentHistoryRequest();
        }

        return this.getRequestDocument().getPaymentHistoryRequest();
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
        // XmlBeans adds each XmlError it finds during validation to this list, which the loop
        // below turns into text.
        xo.setErrorListener(errList);

        if (!this.getRequestDocument().validate(xo))
        {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < errList.size(); i++)
            {
                XmlError err = errList.get(i);
                logger.info("PaymentHistoryRequestWrapper Validation Error[" + i + "]=" + err.getMessage());

                // The separator goes only between messages: three errors give "A,B,C".
                if (errors.length() > 0)
                {
                    errors.append(",");
                }

                errors.append(err.getMessage());
            }

            // Only failure writes the field, so a later passing call leaves an earlier message in
            // place.
            this.requestWrapperErrorMessage = errors.toString();
            return false;
        }
        else
        {
            return true;
        }
    }
	    
    /*
     * Get methods for GetPaymentHistory - Request
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
    	return getRequest().getEPWFHeaderInfo();
    }
    
    public SearchParamDocument.SearchParam getSearchParam()
    {
        // Returns the element itself, null when absent; getSearchValue below gives its text
        // instead.
        return getRequest().getSearchParam();
    }

    public String getEndPaymentHistoryDate() {
    	if (getRequest().getEndPaymentHistoryDate() != null)
        {
            return(getRequest().getEndPaymentHistoryDate());
        }
        else
        {
            return null;
        }
    }
    
    public PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentHistoryStatus.Enum getPaymentHistoryStatus() {
    	// Null is returned when the element is absent or its text is empty; otherwise forString
    	// maps the text to the matching enum constant.
    	if (getRequest().xgetPaymentHistoryStatus() != null)
        {
    		String value = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetPaymentHistoryStatus()));

    		if (!value.equals("")) {
    			return PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentHistoryStatus.Enum.forString(value);
    		} 
        }
    		return null;
    }
    
    public PaymentHistoryRequestDocument.PaymentHistoryRequest.SearchType.Enum getSearchType() {
    	
    	// Same steps as getPaymentHistoryStatus: presence check, text read, empty text gives null.
    	if (getRequest().xgetSearchType() != null)
        {
    		String value = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetSearchType()));

    		if (!value.equals("")) {
    			return PaymentHistoryRequestDocument.PaymentHistoryRequest.SearchType.Enum.forString(value);
    		} 
        }
		return(null);
	}
    
    public String getSearchValue(){
    	if (getRequest().getSearchParam() != null)
        {
            // Unlike getSearchParam, this passes the whole SearchParam element to WrapperHelper
            // and returns its value as a string.
            return(WrapperHelper.getXmlValue(getRequest().getSearchParam()));
        }
        else
        {
            return null;
        }
    	
    }
    
    public String getStartPaymentHistoryDate()  {
    	if (getRequest().getStartPaymentHistoryDate() != null)
        {
            return(getRequest().getStartPaymentHistoryDate());
        }
        else
        {
            return null;
        }
    }
    
    public PaymentHistoryRequestDocument.PaymentHistoryRequest.TransactionHistoryType.Enum getTransactionHistoryType()  {
    	
    	// Follows the same absent-or-empty gives null rule before the text is mapped to a
    	// TransactionHistoryType constant.
    	if (getRequest().xgetTransactionHistoryType() != null)
        {
    		String value = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetTransactionHistoryType()));

    		if (!value.equals("")) {
    			return PaymentHistoryRequestDocument.PaymentHistoryRequest.TransactionHistoryType.Enum.forString(value);
    		} 
        }
		return(null);  
    }
    
    public PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentScheduleHistoryType.Enum getPaymentScheduleHistoryType()  {
    	
    	// The same rule applies here: null for an absent element or empty text, otherwise a
    	// PaymentScheduleHistoryType constant from forString.
    	if (getRequest().xgetPaymentScheduleHistoryType() != null)
        {
    		String value = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetPaymentScheduleHistoryType()));

    		if (!value.equals("")) {
    			return PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentScheduleHistoryType.Enum.forString(value);
    		} 
        }
		return(null);
    }
}
