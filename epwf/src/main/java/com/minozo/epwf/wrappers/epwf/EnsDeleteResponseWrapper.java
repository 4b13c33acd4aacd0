/*
 * Wraps an XMLBeans document for a delete-payment response. The constructors create an empty
 * document with its root, wrap a given one, or parse a string. getResponse returns the root as
 * held and adds nothing. getSpeedpayResult, however, adds a result element when none exists.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EnsDeletePaymentResponseDocument;
import com.minozo.epwf.xmlSchema.SpeedpayResult;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;

import org.apache.xmlbeans.XmlException;

public class EnsDeleteResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	
	public EnsDeleteResponseWrapper() {
		super(EnsDeletePaymentResponseDocument.Factory.newInstance());
		getResponseDocument().addNewEnsDeletePaymentResponse();
	}
	
	public EnsDeleteResponseWrapper(EnsDeletePaymentResponseDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * A malformed string makes parse throw XmlException before any wrapper exists.
	 */
	public EnsDeleteResponseWrapper(String respXml) throws XmlException {
		this(EnsDeletePaymentResponseDocument.Factory.parse(respXml));
	}

	public EnsDeletePaymentResponseDocument getResponseDocument() {
		return (EnsDeletePaymentResponseDocument) getXmlBean();
	}
	
	public EnsDeletePaymentResponseDocument.EnsDeletePaymentResponse getResponse() {
		return getResponseDocument().getEnsDeletePaymentResponse();
	}
	
	/**
	 * Returns the text of the inner response element rather than of the whole document, so
	 * anything outside that element is not included.
	 */
	public String getXmlAsString() {
	    return getResponseDocument().getEnsDeletePaymentResponse().toString();
	}

	public SpeedpayResult getSpeedpayResult(){
		// The handler fills in the result it gets here, so an absent one is added first.
		if (getResponse().getSpResult() == null) {
			getResponse().addNewSpResult();
		}
		return getResponse().getSpResult();
	}
	
	public BigInteger getDeletePaymentResult(){
		return getResponse().getDeletePaymentResult();
	}
	
	public void setSpeedpayResult(SpeedpayResult spResult){
		getResponse().setSpResult(spResult);
	}
	
	/**
	 * Stores the delete result as a BigInteger on the root returned by getResponse.
	 */
	public void setDeletePaymentResult(BigInteger result){
		getResponse().setDeletePaymentResult(result);
	}

}
