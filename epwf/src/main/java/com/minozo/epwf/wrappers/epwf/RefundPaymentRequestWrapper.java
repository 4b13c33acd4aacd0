/*
 * Wraps an XmlBeans refund-payment request document behind typed getters and setters for one
 * RefundPaymentRequest element: original and vendor payment ids, user id, reason code, header info
 * and three monetary amounts. Every accessor goes through getRequest(), which adds that element
 * when the document lacks it, so reads and writes reach a live node of the same document. The
 * wrapper can start empty, wrap an existing bean, or parse XML text. validate() checks it against
 * the schema and stores the joined error text, which getRequestWrapperErrorMessage() reads back.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class RefundPaymentRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(RefundPaymentRequestWrapper.class);
	/**
	 * Comma-joined messages from the last failed validate(). It is null until a validation fails,
	 * and a later passing validate() leaves it unchanged.
	 */
	private String requestWrapperErrorMessage = null;
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}
	 
	/**
	 * Adds the root element at once, so the empty document already has a node for the setters.
	 */
	public RefundPaymentRequestWrapper() {
		super(RefundPaymentRequestDocument.Factory.newInstance());
		getRequestDocument().addNewRefundPaymentRequest();
	}
	public RefundPaymentRequestWrapper(RefundPaymentRequestDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Parsing raises XmlException on malformed XML; schema checks wait for validate().
	 */
	public RefundPaymentRequestWrapper(String reqXml) throws XmlException {
		this(RefundPaymentRequestDocument.Factory.parse(reqXml));
	}
	/**
	 * Casts the bean held by the base class, so a bean of another document type fails here with
	 * ClassCastException.
	 */
	public RefundPaymentRequestDocument getRequestDocument() {
		return (RefundPaymentRequestDocument)getXmlBean();
	}
	/**
	 * Creates the element on first access when it is absent, so this never returns null and even a
	 * getter call can change the document.
	 */
	public RefundPaymentRequestDocument.RefundPaymentRequest getRequest() {
		if (getRequestDocument().getRefundPaymentRequest() == null) {
			getRequestDocument().addNewRefundPaymentRequest();
		}
		return getRequestDocument().getRefundPaymentRequest();
	}
	
	/**
	 * Errors gathered by the XmlOptions listener are logged one by one and joined with commas; two
	 * messages "a" and "b" become "a,b". Returns false in that case, and true with the stored
	 * message untouched otherwise.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		if (!getRequestDocument().validate(xmlOptions)) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < errorList.size(); i++) {
	        	XmlError error = errorList.get(i);
	        	logger.info("RefundPaymentRequestWrapper Validation Error["+i+"]="+error.getMessage());
	        	if (sb.length() > 0) {
	        		sb.append(",");
	        	}
	        	sb.append(error.getMessage());
	        }
	        requestWrapperErrorMessage = sb.toString();
			return false;
		}
		return true;
	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
		 
	}

	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
	     getRequest().setEPWFHeaderInfo(header);
	}

	/**
	 * Empty text gives null. Other text goes to new Long, which throws NumberFormatException when
	 * it is not a decimal long; for example "12345" yields 12345L.
	 */
	public Long getOriginalPaymentId() {
		if ( getRequest().xgetOriginalPaymentId()!=null) {
            String s= MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetOriginalPaymentId()));
            if(!s.equals("")) return (new Long(s));
        }
		return null;
	}

	/**
	 * Despite the name, this writes the original payment id field.
	 */
	public void setPayment(Long paymentId) {
		getRequest().setOriginalPaymentId( paymentId);
	}

	/**
	 * Returns the live element, so changes made to it write into this request; null when the
	 * element is absent.
	 */
	public MonetaryT getConvenienceFeeAmt() {
		if ( getRequest().getConvenienceFeeAmt()!=null) {
            return getRequest().getConvenienceFeeAmt();
        }
		return null;
	}

	public void setConvenienceFeeAmt(MonetaryT ammount) {
		getRequest().setConvenienceFeeAmt(ammount);
	}

	public MonetaryT getTotalTaxAmt() {
		if ( getRequest().getTotalTaxAmt()!=null) {
            return getRequest().getTotalTaxAmt();
        }
		return null;
	}

	public void setTotalTaxAmt(MonetaryT ammount) {
		getRequest().setTotalTaxAmt(ammount);
	}

	public MonetaryT getRefundPaymentAmt() {
		if ( getRequest().getRefundPaymentAmt()!=null) {
            return getRequest().getRefundPaymentAmt();
        }
		return null;
	}

	 public void setRefundPaymentAmt(MonetaryT ammount) {
			getRequest().setRefundPaymentAmt(ammount);
	}

	public String getRefundRequestReasonCd() {
		if ( getRequest().getRefundRequestReasonCd()!=null) {
            return getRequest().getRefundRequestReasonCd();
        }
		return null;
	}

	 public void setRefundRequestReasonCd(String reasonCd) {
			getRequest().setRefundRequestReasonCd(reasonCd);
	}

	/**
	 * Unlike the payment-id getters, this returns the value as given, with no step that turns
	 * empty text into null.
	 */
	public String getUserId() {
		if ( getRequest().xgetUserId()!=null) {
			return WrapperHelper.getXmlValue( getRequest().xgetUserId());
        }
		return null;
	}

	 public void setUserId(String userId) {
		getRequest().setUserId(userId);
	}

	/**
	 * Takes the same path as getOriginalPaymentId but keeps the value as a string; empty text
	 * gives null.
	 */
	public String getVendorOriginalPaymentId() {
		if ( getRequest().xgetVendorOriginalPaymentId()!=null) {
            String s= MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetVendorOriginalPaymentId()));
            if(!s.equals("")) return s;
        }
		return null;
	}

	public void setVendorOriginalPaymentId(String vendpaymentId) {
		getRequest().setVendorOriginalPaymentId( vendpaymentId);
	}
}
