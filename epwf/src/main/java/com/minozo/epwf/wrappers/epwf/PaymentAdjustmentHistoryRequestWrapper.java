package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class interfaces to the <PaymentAdjustmentHistoryRequest> element of the <PaymentAdjustmentHistoryRequest> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean
 * 
 * @see com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryRequestDocument
 */
public class PaymentAdjustmentHistoryRequestWrapper extends XmlBeanWrapper
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentAdjustmentHistoryRequestWrapper.class);
	/**
	 * Holds the comma-joined schema errors from the last failed validate(). It stays null until a
	 * validation fails or a caller sets it.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return this.requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage= errorMessage;
	}

	/**
	 * Builds an empty document that already holds the root element, so the setters can fill it
	 * right away.
	 */
	public PaymentAdjustmentHistoryRequestWrapper()
	{
	    super(PaymentAdjustmentHistoryRequestDocument.Factory.newInstance());
	    getRequestDocument().addNewPaymentAdjustmentHistoryRequest();
	}

    /**
     * For created messages, wrap the message document inside the wrapper
     * @param xmlBean
     * @see XmlBeanWrapper 
     */
    public PaymentAdjustmentHistoryRequestWrapper(PaymentAdjustmentHistoryRequestDocument xmlBean)
    {
        super(xmlBean);
    }

    /**
     * For received messages, parse the message XML
     * @param reqXml
     * @throws XmlException
     */
    public PaymentAdjustmentHistoryRequestWrapper(String reqXml) throws XmlException
    {
        // Parsing does not check the schema; call validate() for that. Malformed XML throws
        // XmlException.
        this(PaymentAdjustmentHistoryRequestDocument.Factory.parse(reqXml));
    }
	
    public PaymentAdjustmentHistoryRequestDocument getRequestDocument()
    {
        return (PaymentAdjustmentHistoryRequestDocument)this.getXmlBean();
    }

    /**
     * All setters and getters go through this, so both create the root element when it is missing.
     */
    public PaymentAdjustmentHistoryRequestDocument.PaymentAdjustmentHistoryRequest getRequest()
    {

        if (this.getRequestDocument().getPaymentAdjustmentHistoryRequest() == null)
        {
            // Apparently we need to add an element for accessing elements within that section
            this.getRequestDocument().addNewPaymentAdjustmentHistoryRequest();
        }

        return this.getRequestDocument().getPaymentAdjustmentHistoryRequest();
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
        xo.setErrorListener(errList);

        // Each schema error is logged at info level and collected. For example, errors "A" and "B"
        // leave the message "A,B".
        if (!this.getRequestDocument().validate(xo))
        {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < errList.size(); i++)
            {
                XmlError err = errList.get(i);
                logger.info("PaymentAdjustmentHistoryRequestWrapper Validation Error[" + i + "]=" + err.getMessage());

                if (errors.length() > 0)
                {
                    errors.append(",");
                }

                errors.append(err.getMessage());
            }

            this.requestWrapperErrorMessage = errors.toString();
            return false;
        }
        else
        {
            return true;
        }
    }
	    
    /*
     * Set and get methods for PaymentAdjustmentHistory - Request
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo epwfHeaderInfo)
    {
    	getRequest().setEPWFHeaderInfo(epwfHeaderInfo);
    }

    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo()
    {
    	return getRequest().getEPWFHeaderInfo();
    }
    
    public void setBAN(String ban)
    {
    	getRequest().setBAN(ban);
    }
    
    public String getBAN()
    {
        return getRequest().getBAN();
    }
    
    /**
     * The wrapper's LECBTN property is stored in the request's BTN element.
     */
    public void setLECBTN(LECBTNType value)
    {
    	getRequest().setBTN(value);
    }
    
    public LECBTNType getLECBTN()
    {
    	return getRequest().getBTN();	
    }
    
    public void setBillCycleCount(int value)
    {
    	getRequest().setBillCycleCount(value);
    }
    
    /**
     * Returns a primitive int, so an absent element cannot come back as null.
     */
    public int getBillCycleCount()
    {
    	return getRequest().getBillCycleCount();
    }
    
}
