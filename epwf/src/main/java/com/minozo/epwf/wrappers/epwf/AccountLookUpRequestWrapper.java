/*
 * Wraps an account lookup request XML document so callers can read and write its fields as plain
 * Java values. Every accessor goes through getRequest, which adds the request element when the
 * document lacks it, so even reads can change the document. Getters turn absent or empty elements
 * into null. The input channel and source application codes fall back to the header's message
 * source system. validate runs schema validation and leaves the joined error messages in
 * requestWrapperErrorMessage for the caller to read afterwards.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class AccountLookUpRequestWrapper extends XmlBeanWrapper {
	
private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(AccountLookUpRequestWrapper.class);
	
	/**
	 * Holds the comma-joined messages from the last failed validate call. It stays null until
	 * validate fails or the setter is used, and a later successful validate does not clear it.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}


	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage = errorMessage; 
	}

	
	/**
	 * Starts from a fresh document and adds an empty request element, so the accessors have an
	 * element to fill.
	 */
	public AccountLookUpRequestWrapper() {
		super(AcctLookupRequestDocument.Factory.newInstance());
		this.getRequestDocument().addNewAcctLookupRequest();
	}
	
	public AccountLookUpRequestWrapper(AcctLookupRequestDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * Parses the text into a document; malformed XML surfaces as XmlException before the wrapper
	 * exists.
	 */
	public AccountLookUpRequestWrapper(String reqXml) throws XmlException{
		this(AcctLookupRequestDocument.Factory.parse(reqXml));
	}
	
	public AcctLookupRequestDocument getRequestDocument(){
		return (AcctLookupRequestDocument) this.getXmlBean(); 
	}

	/**
	 * Adds an empty request element when the wrapped document has none, so every getter and setter
	 * works on a non-null element.
	 */
	public AcctLookupRequestDocument.AcctLookupRequest getRequest(){
		if (this.getRequestDocument().getAcctLookupRequest() == null){
			this.getRequestDocument().addNewAcctLookupRequest();
		}
		return this.getRequestDocument().getAcctLookupRequest();
	}
	
	/**
	 * Returns true when the document satisfies its schema; otherwise it records the errors and
	 * returns false.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions(); 
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		// The listener collects every validation error into errorList instead of stopping at the
		// first one.
		xmlOptions.setErrorListener(errorList);
		if (!this.getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			
			for (int i=0; i<errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("EPWFAccountInformationWrapper Validation Error[" + i +"]=" + error.getMessage());
			
				// Separates messages with commas, so errors A and B become "A,B".
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(error.getMessage());
			}		
			this.requestWrapperErrorMessage = sb.toString();
			return false;
		} else {
			return true;
		}
	}
	
	// --- EPWFHeaderInfo -------------------------------------------------------
	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
	}
	
	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo hdr) {
		getRequest().setEPWFHeaderInfo(hdr);
	}
	
	// --- InputChannelCode ----------------------------------------------------------------
	public String getInputChannelCode() {
		String inputChannelCode = null;
		
		// A missing or empty channel id falls back to the header's message source system, so the
		// header element must be present in those cases.
		if (getRequest().getInputChannelId() != null) {
			inputChannelCode = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getInputChannelId()));
			if (!MiscUtils.isStringNullOrEmpty(inputChannelCode)) {
				return inputChannelCode;
			} else {
				return getRequest().getEPWFHeaderInfo().getMessageSrcSystem();
			}
		} else {
			inputChannelCode = getRequest().getEPWFHeaderInfo().getMessageSrcSystem();
			return inputChannelCode;
		}
	}
	
	public void setInputChannelCode(String inputChannelCd) {
		getRequest().setInputChannelId(inputChannelCd);
	}

	// --- SourceApplicationCode -----------------------------------------------------------
	public String getSourceApplicationCode() {
		String sourceApplicationCode = null;
		
		// Uses the same fallback as the input channel code: the header's message source system
		// replaces a missing or empty source application id.
		if (getRequest().getSrcApplicationId() != null) {
			sourceApplicationCode = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getSrcApplicationId()));
			if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCode)) {
				return sourceApplicationCode;
			} else {
				return getRequest().getEPWFHeaderInfo().getMessageSrcSystem();
			}
		} else {
			sourceApplicationCode = getRequest().getEPWFHeaderInfo().getMessageSrcSystem();
			return sourceApplicationCode;
		}
	}
	
	public void setSourceApplicationCode(String sourceApplicationCd) {
		getRequest().setSrcApplicationId(sourceApplicationCd);
	}
	
	// --- BillingAcctId -------------------------------------------------------------------
	public String getBillingAccntId() {
		// Returns null both when the element is absent and when its text is empty; otherwise it
		// returns a copy of the text.
		if (getRequest().getBillingAccntId() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getBillingAccntId()));
			if (!tmp.equals("")) {
				return new String(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void setBillingAccntId(String billingAccntId) {
		this.getRequest().setBillingAccntId(billingAccntId);
	}
		
	// --- BillingApplicationId -------------------------------------------------------------
	public BillingApplicationIdDocument.BillingApplicationId.Enum getBillingApplicationId() {
		if (getRequest().getBillingApplicationId() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getBillingApplicationId()));
			if (!tmp.equals("")) {
				// forString looks the text up among the schema's enumeration values and yields
				// null for text that matches none of them.
				return BillingApplicationIdDocument.BillingApplicationId.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
		
	public void setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum billingApplicationId) {
		getRequest().setBillingApplicationId(billingApplicationId);
	}
	
	// --- SrcSystemTranId --------------------------------------------
	public String getSrcSystemTranId() {
		if (getRequest().getSrcSystemTranId() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getSrcSystemTranId()));
			if (!tmp.equals("")) {
				return new String(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void setSrcSystemTranId(String srcSysTransId) {
		this.getRequest().setSrcSystemTranId(srcSysTransId);
	}

	/*** Combo Account Indicator Storage/Retrieval  ***/

	public String getComboAcctInd(){
		String str = null;
		// An unset indicator gives null rather than a default; otherwise the method returns the
		// string form of the stored value.
		if (!(this.getRequest().isSetComboAcctInd()))
			return null;
		
		str = String.valueOf(this.getRequest().getComboAcctInd());
		
		return str;
		
	}
	public AcctLookupRequestDocument.AcctLookupRequest.ComboAcctDetails getComboAcctDetails(){
		return this.getRequest().getComboAcctDetails();
	}
	
	// --- Payment Amount ---------------------------------------
	public BigDecimal getPaymentAmount(){
		if (getRequest().getPaymentAmt() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getPaymentAmt()));
			if (!tmp.equals("")) {
				// Non-numeric text makes the BigDecimal constructor throw NumberFormatException;
				// "12.50" yields 12.50 with scale 2.
				return new BigDecimal(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
		
}
