/*
 * Holds a multi-payment submit request as an XmlBeans document and reads its header, action,
 * channel, user, wallet, consent and total fields, along with its session detail and list of
 * payments. A request can be built empty, wrapped from a bean or parsed from XML. Every getter
 * reads through getRequest, so a parsed document lacking the root gains an empty one on first
 * read. The Long and Boolean getters read the raw element text first, so a missing or empty
 * element yields null rather than a default. validate records why a request failed in
 * requestWrapperErrorMessage for the caller to read.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.ConsentMediumCodeDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wraps a MultiPaymentSubmitRequestDocument: one session or authorization request for several
 * payments. getRequest creates the root when missing.
 */
public class MultiPaymentSubmitRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(MultiPaymentSubmitRequestWrapper.class);
	/**
	 * Set only when validate fails, and not cleared on a later passing run. The setter lets
	 * callers put their own message here.
	 */
	private String requestWrapperErrorMessage = null;

	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}

	public MultiPaymentSubmitRequestWrapper() {
		super(MultiPaymentSubmitRequestDocument.Factory.newInstance());
		// Adds an empty root, so getters return nulls instead of adding the root lazily.
		getRequestDocument().addNewMultiPaymentSubmitRequest();
	}

	public MultiPaymentSubmitRequestWrapper(MultiPaymentSubmitRequestDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * A parse failure propagates as XmlException and no wrapper is built.
	 */
	public MultiPaymentSubmitRequestWrapper(String reqXml) throws XmlException {
		this(MultiPaymentSubmitRequestDocument.Factory.parse(reqXml));
	}

	public MultiPaymentSubmitRequestDocument getRequestDocument() {
		return (MultiPaymentSubmitRequestDocument) getXmlBean();
	}

	public MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest getRequest() {
		if (getRequestDocument().getMultiPaymentSubmitRequest() == null) {
			getRequestDocument().addNewMultiPaymentSubmitRequest();
		}
		return getRequestDocument().getMultiPaymentSubmitRequest();
	}

	/**
	 * On failure each error is logged and all messages are stored joined with commas.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		// On a pass, the stored message keeps any text from an earlier failure.
		if (!getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("MultiPaymentSubmitRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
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

	public MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.Enum getMultiPaymentSubmitRequestAction() {
		return getRequest().getMultiPaymentSubmitRequestAction();
	}

	public String getSrcApplicationId() {
		return getRequest().getSrcApplicationId();
	}

	public String getInputChannelId() {
		return getRequest().getInputChannelId();
	}

	/**
	 * Null when the element is absent or empty.
	 */
	public Long getSrcSystemTranId() {
		// Text that is present is converted by Long.valueOf. "42" becomes 42, while text such as
		// "12a" throws NumberFormatException.
		String id = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetSrcSystemTranId()));
		return id.equals("") ? null : Long.valueOf(id);
	}

	public String getUserId() {
		return getRequest().getUserId();
	}

	public String getEmail() {
		return getRequest().getEmail();
	}

	public String getInitiationIPAddress() {
		return getRequest().getInitiationIPAddress();
	}

	public String getPaymentVerificationTranId() {
		return getRequest().getPaymentVerificationTranId();
	}

	public String getWalletRef() {
		return getRequest().getWalletRef();
	}

	public ConsentMediumCodeDocument.ConsentMediumCode.Enum getConsentMediumCode() {
		return getRequest().getConsentMediumCode();
	}

	/**
	 * Null when the flag is absent or empty.
	 */
	public Boolean getACHAllowedFlag() {
		// The raw text decides only whether the flag is present; the value itself comes from the
		// typed getter, boxed.
		String flag = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetACHAllowedFlag()));
		return flag.equals("") ? null : Boolean.valueOf(getRequest().getACHAllowedFlag());
	}

	/**
	 * Same rule as the ACH flag: null when the element is absent or has empty text.
	 */
	public Boolean getCardAllowedFlag() {
		String flag = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetCardAllowedFlag()));
		return flag.equals("") ? null : Boolean.valueOf(getRequest().getCardAllowedFlag());
	}

	public MonetaryT getTotalPaymentAmt() {
		return getRequest().getTotalPaymentAmt();
	}

	public SessionDetailDocument.SessionDetail getSessionDetails() {
		return getRequest().getSessionDetail();
	}

	/**
	 * Each item is one MultiPayment element of the request. An empty list means the request
	 * carries no payments.
	 */
	public List<MultiPaymentDocument.MultiPayment> getMultiPaymentList() {
		return getRequest().getMultiPaymentList();
	}
}
