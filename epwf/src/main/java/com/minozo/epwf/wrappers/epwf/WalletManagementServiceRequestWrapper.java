/*
 * Builds, parses and reads a wallet management service request held as an XmlBeans document, with
 * one typed getter or setter for most fields of its root element. Every field access goes through
 * getRequest, which adds the root element on demand, and session URL access goes through
 * getSessionDetail, which likewise adds the session detail element. Callers that build a request
 * should call validate before using it; when it fails, the schema messages are left in
 * requestWrapperErrorMessage. Address fields are read through helpers that take an address element
 * from the static address list lookup, and optional enum and boolean values come back as null when
 * their text is empty.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.RequestTypeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class WalletManagementServiceRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(WalletManagementServiceRequestWrapper.class);
	/**
	 * Stays null until validate fails or a caller sets it; a later successful validate does not
	 * clear it, so an earlier message can outlive a fix.
	 */
	private String requestWrapperErrorMessage = null;
	/**
	 * Kept only on this wrapper and never written into the XML document, so the parsing
	 * constructors always leave it null.
	 */
	private Long walletRequestId;

	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage = errorMessage;
	}

	/**
	 * Adds the root request element at once, so a freshly built wrapper never has an empty
	 * document.
	 */
	public WalletManagementServiceRequestWrapper() {
		super(WalletMgmtSvcRequestDocument.Factory.newInstance());
		getRequestDocument().addNewWalletMgmtSvcRequest();
	}

	/**
	 * Wraps the bean as given; if it has no root element, the first getRequest call adds one.
	 */
	public WalletManagementServiceRequestWrapper(
			WalletMgmtSvcRequestDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * A malformed string throws XmlException from parse, so no wrapper is created.
	 */
	public WalletManagementServiceRequestWrapper(String reqXml)
			throws XmlException {
		this(WalletMgmtSvcRequestDocument.Factory.parse(reqXml));
	}

	public WalletMgmtSvcRequestDocument getRequestDocument() {
		return (WalletMgmtSvcRequestDocument) getXmlBean();
	}

	public WalletManagementServiceRequestWrapper(File reqXml) throws Exception {
		this(WalletMgmtSvcRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Adding the root when it is absent lets every getter and setter below chain on the result
	 * without a null check, at the cost of changing the document on a read.
	 */
	public WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest getRequest() {
		if (getRequestDocument().getWalletMgmtSvcRequest() == null) {
			getRequestDocument().addNewWalletMgmtSvcRequest();
		}
		return getRequestDocument().getWalletMgmtSvcRequest();
	}

	/**
	 * Returns true when the document passes schema validation; otherwise it logs and stores each
	 * error and returns false.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);

		// The error list is filled by the listener during this validate call, so it is read only
		// after the call returns.
		if (!getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger
						.info("WalletManagementServiceRequestWrapper Validation Error[" + i + "]="
								+ error.getMessage());
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(error.getMessage());
			}
			// For example, two errors with messages A and B are stored as "A,B", with no space
			// after the comma.
			requestWrapperErrorMessage = sb.toString();
			return false;
		} else {
			return true;
		}

	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
	}

	public String getBillingAccountId() {
		return getRequest().getBillingAccountId();
	}

	public BillingApplicationIdDocument.BillingApplicationId.Enum getBillingApplicationId() {
		return getRequest().getBillingApplicationId();
	}

	public CustomerTypeDocument.CustomerType.Enum getCustomerType() {
		return getRequest().getCustomerType();
	}

	public BillingAcctRegionDocument.BillingAcctRegion.Enum getBillingAcctRegion() {
		return getRequest().getBillingAcctRegion();
	}

	public RequestTypeDocument.RequestType.Enum getRequestType() {
		return getRequest().getRequestType();
	}

	public WalletTypeDocument.WalletType.Enum getWalletType() {
		return getRequest().getWalletType();
	}

	public String getWalletReferenceNumber() {
		return getRequest().getWalletReferenceNumber();
	}

	/**
	 * Reading through this method adds an empty session detail element when none exists, so even
	 * the URL getters below can change the document.
	 */
	public SessionDetailDocument.SessionDetail getSessionDetail() {
		if (getRequest().getSessionDetail() == null) {
			getRequest().addNewSessionDetail();
		}

		return getRequest().getSessionDetail();
	}

	public String getSuccessNotificationURL() {
		return getSessionDetail().getSuccessNotificationURL();
	}

	public String getCancelNotificationURL() {
		return getSessionDetail().getCancelNotificationURL();
	}

	public String getFailureNotificationURL() {
		return getSessionDetail().getFailureNotificationURL();
	}

	public String getStyleSheetURL() {
		return getSessionDetail().getStyleSheetURL();
	}

	public String getSrcSystemRefNumber() {
		return getRequest().getSrcSystemRefNumber();
	}

	public WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails getWalletInstrumentDetails() {
		return getRequest().getWalletInstrumentDetails();
	}

	public Long getWalletRequestId() {
		return walletRequestId;
	}

	public String getSrcApplicationId() {
		return getRequest().getSrcApplicationId();
	}

	public void setSrcApplicationId(String srcAppId) {
		getRequest().setSrcApplicationId(srcAppId);
	}

	public String getInputChannelId() {
		return getRequest().getInputChannelId();
	}

	public void setInputChannelId(String inputChnId) {
		getRequest().setInputChannelId(inputChnId);
	}

	public String getCustomerName() {
		return getRequest().getCustomerName();
	}

	/**
	 * Static, so it works on a bare document; it gives null for a null document, a null list or an
	 * empty list, and otherwise the list itself.
	 */
	public static List<EPWFAddressTDocument.EPWFAddressT> getEPWFAddressTList(
			WalletMgmtSvcRequestDocument reqDoc) {
		if (reqDoc != null) {
			List<EPWFAddressTDocument.EPWFAddressT> l = reqDoc
					.getWalletMgmtSvcRequest().getEPWFAddressTList();
			if (l == null) {
				return null;
			} else if (l.size() < 1) {
				return null;
			} else {
				return l;
			}
		} else {
			return null;
		}

	}

	public String getUserId() {
		return getRequest().getUserId();
	}

	public String getStreetAddress1(EPWFAddressTDocument.EPWFAddressT add) {
		if (add != null) {
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(add
					.getStreetAddress1());
		} else {
			return null;
		}
	}

	public String getStreetAddress2(EPWFAddressTDocument.EPWFAddressT add) {
		if (add != null) {
			return WrapperHelper.getXmlValue(add.getStreetAddress2());
		} else {
			return null;
		}
	}

	public String getCity(EPWFAddressTDocument.EPWFAddressT add) {
		if (add != null) {
			return WrapperHelper.getXmlValue(add.getCity());
		} else {
			return null;
		}
	}

	public static StateProvinceDocument.StateProvince.Enum getStateProvince(
			EPWFAddressTDocument.EPWFAddressT add) {

		// The typed value is turned into text and made non-null, so an absent or empty state gives
		// null instead of an enum lookup on an empty string.
		if (add != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(add.xgetStateProvince()));
			if (!s.equals("")) {
				return StateProvinceDocument.StateProvince.Enum.forString(s);
			} else {
				return null;
			}

		} else {

			return null;
		}
	}

	public String getPostal(EPWFAddressTDocument.EPWFAddressT add) {
		if (add != null) {

			return WrapperHelper.getXmlValue(add.getPostalCode());
		} else {
			return null;
		}
	}

	/**
	 * Uses the same text-then-forString pattern as getStateProvince, giving null when the address
	 * or its type text is missing.
	 */
	public EPWFAddressTDocument.EPWFAddressT.AddressType.Enum getAddressType(
			EPWFAddressTDocument.EPWFAddressT add) {
		if (add != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(add.xgetAddressType()));
			if (!s.equals("")) {
				return EPWFAddressTDocument.EPWFAddressT.AddressType.Enum
						.forString(s);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public String getTokenId() {
		return getRequest().getTokenId();
	}

	public void setEPWFHeaderInfo(
			EPWFHeaderInfoDocument.EPWFHeaderInfo eHInfo) {
		getRequest().setEPWFHeaderInfo(eHInfo);
	}

	public void setBillingAccounttId(String billActId) {
		getRequest().setBillingAccountId(billActId);
	}

	public void setBillingApplicationId(
			BillingApplicationIdDocument.BillingApplicationId.Enum billAppId) {
		getRequest().setBillingApplicationId(billAppId);
	}

	public void setCustomerType(CustomerTypeDocument.CustomerType.Enum custType) {
		getRequest().setCustomerType(custType);
	}

	public void setBillingAcctRegion(
			BillingAcctRegionDocument.BillingAcctRegion.Enum billAcctReg) {
		getRequest().setBillingAcctRegion(billAcctReg);
	}

	public void setRequestType(RequestTypeDocument.RequestType.Enum reqType) {
		getRequest().setRequestType(reqType);
	}

	public void setSessionDetail(SessionDetailDocument.SessionDetail wallSesDet) {
		getRequest().setSessionDetail(wallSesDet);
	}

	/**
	 * Each session URL setter goes through getSessionDetail, so the first one called creates the
	 * session detail element.
	 */
	public void setSuccessNotificationURL(String succNotUrl) {
		getSessionDetail().setSuccessNotificationURL(succNotUrl);
	}

	public void setCancelNotificationURL(String canNotUrl) {
		getSessionDetail().setCancelNotificationURL(canNotUrl);
	}

	public void setFailureNotificationURL(String failNotUrl) {
		getSessionDetail().setFailureNotificationURL(failNotUrl);
	}

	public void setStyleSheetURL(String styShtUrl) {
		getSessionDetail().setStyleSheetURL(styShtUrl);
	}

	public void setSessionURL(String sessUrl) {
		getSessionDetail().setSessionURL(sessUrl);
	}

	public void setWalletType(WalletTypeDocument.WalletType.Enum walletType) {
		getRequest().setWalletType(walletType);
	}

	public void setWalletReferenceNumber(String walletReferenceNumber) {
		getRequest().setWalletReferenceNumber(walletReferenceNumber);
	}

	public void setSrcSystemRefNumber(String srcSystemRefNumber) {
		getRequest().setSrcSystemRefNumber(srcSystemRefNumber);
	}

	public void setWalletInstrumentDetails(
			WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails walletInstrumentDetails) {
		getRequest().setWalletInstrumentDetails(walletInstrumentDetails);
	}

	public void setWalletRequestId(Long walletRequestId) {
		this.walletRequestId = walletRequestId;
	}

	public void setAchAllowedFlag(boolean isAchAllowedFlag) {
		getRequest().setACHAllowedFlag(isAchAllowedFlag);
	}

	/**
	 * Returns null when the flag text is empty; otherwise the Boolean string constructor is TRUE
	 * only for "true" in any case, so a stored "1" reads as FALSE.
	 */
	public Boolean isACHAllowed() {
		String s = MiscUtils.getNotNullString(WrapperHelper
				.getXmlValue(getRequest().xgetACHAllowedFlag()));
		if (!s.equals("")) {
			return new Boolean(s);

		} else {
			return null;
		}
	}

	/**
	 * Follows the same rules as isACHAllowed, applied to the card flag.
	 */
	public Boolean isCARDAllowed() {
		String s = MiscUtils.getNotNullString(WrapperHelper
				.getXmlValue(getRequest().xgetCardAllowedFlag()));
		if (!s.equals("")) {
			return new Boolean(s);

		} else {
			return null;
		}
	}

	public void setCustomerName(String customerName) {
		getRequest().setCustomerName(customerName);
	}

	public void setUserId(String userId) {
		getRequest().setUserId(userId);
	}

	public void setTokenId(String tokenId) {
		getRequest().setTokenId(tokenId);
	}

	/**
	 * Replaces the whole address array with a single entry, so any addresses already on the
	 * request are dropped.
	 */
	public void setEPWFAddressInfo(EPWFAddressTDocument.EPWFAddressT addressInfo) {
		EPWFAddressTDocument.EPWFAddressT[] addressArray = new EPWFAddressTDocument.EPWFAddressT[1];
		addressArray[0] = addressInfo;
		getRequest().setEPWFAddressTArray(addressArray);
	}
}
