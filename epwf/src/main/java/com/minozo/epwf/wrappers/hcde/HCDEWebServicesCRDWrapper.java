package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.CRDDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class HCDEWebServicesCRDWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;

	// Static block to define namespace
	static {
		// Built once at class load and shared by every instance. Only the String constructor
		// passes these options.
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		// Elements read with no namespace are loaded as if they were in this namespace, so input
		// without a namespace declaration still parses into CRDDocument.
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		// On save, the namespace is written as the default instead of with a prefix.
		options.setUseDefaultNamespace();
	}

	public HCDEWebServicesCRDWrapper() {
		super(CRDDocument.Factory.newInstance());
		// Creates the CRD child so the field accessors work on a fresh wrapper.
		getCrdDocument().addNewCRD();
	}

	/**
	 * Constructs a HCDEWebServicesCRDWrapper using an existing
	 * XmlBean
	 * 
	 * @param xmlBean
	 */
	public HCDEWebServicesCRDWrapper(CRDDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Constructs a HCDEWebServicesCRDWrapper from an XML document
	 * 
	 * @param reqXml
	 * @throws XmlException
	 */
	public HCDEWebServicesCRDWrapper(String reqXml) throws XmlException {
		// Throws XmlException when reqXml cannot be parsed as a CRD document.
		this(CRDDocument.Factory.parse(reqXml, options));
	}

	/**
	 * @return the crdDocument
	 */
	public CRDDocument getCrdDocument() {
		return (CRDDocument) getXmlBean();
	}

	/**
	 * @return the crd info
	 */
	public CRDDocument.CRD getCRDInfo() {
		// A wrapped or parsed document may lack CRD. An empty one is added here, so even a getter
		// call can change the document.
		if (getCrdDocument().getCRD() == null) {
			getCrdDocument().setCRD(CRDDocument.CRD.Factory.newInstance());
		}
		return getCrdDocument().getCRD();
	}

	/**
	 * @param crd
	 *            the crd info to set
	 */
	public void setCRDInfo(CRDDocument.CRD crd) {
		// Null is ignored and the current CRD is kept.
		if (crd == null) {
			return;
		} else {
			getCrdDocument().setCRD(crd);
		}
	}

	/**
	 * @return the instrumentId
	 */
	public String getInstrumentId() {
		// Returns null when the CRD carries no IID.
		return getCRDInfo().getIID();
	}

	/**
	 * @param instrumentId
	 *            the instrumentId to set
	 */
	public void setInstrumentId(String instrumentId) {
		// Null or empty values are ignored and the current IID stays in place, so no field can be
		// cleared through these setters. Every setter below follows the same rule.
		if (MiscUtils.isStringNullOrEmpty(instrumentId)) {
			return;
		} else {
			getCRDInfo().setIID(instrumentId);
		}
	}

	/**
	 * @return the cardPrimaryAccountNumber
	 */
	public String getCardPrimaryAccountNumber() {
		return getCRDInfo().getPAN();
	}

	/**
	 * @param cardPrimaryAccountNumber
	 *            the cardPrimaryAccountNumber to set
	 */
	public void setCardPrimaryAccountNumber(String cardPrimaryAccountNumber) {
		if (MiscUtils.isStringNullOrEmpty(cardPrimaryAccountNumber)) {
			return;
		} else {
			getCRDInfo().setPAN(cardPrimaryAccountNumber);
		}
	}

	/**
	 * @return the tokenID
	 */
	public String getTokenID() {
		return getCRDInfo().getTKN();
	}

	/**
	 * @param tokenID
	 *            the tokenID to set
	 */
	public void setTokenID(String tokenID) {
		if (MiscUtils.isStringNullOrEmpty(tokenID)) {
			return;
		} else {
			getCRDInfo().setTKN(tokenID);
		}
	}

	/**
	 * @return the maskedAccountNumber
	 */
	public String getMaskedAccountNumber() {
		return getCRDInfo().getMAN();
	}

	/**
	 * @param maskedAccountNumber
	 *            the maskedAccountNumber to set
	 */
	public void setMaskedAccountNumber(String maskedAccountNumber) {
		if (MiscUtils.isStringNullOrEmpty(maskedAccountNumber)) {
			return;
		} else {
			getCRDInfo().setMAN(maskedAccountNumber);
		}
	}

	/**
	 * @return the expirationDate
	 */
	public String getExpirationDate() {
		return getCRDInfo().getEXP();
	}

	/**
	 * @param expirationDate
	 *            the expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		if (MiscUtils.isStringNullOrEmpty(expirationDate)) {
			return;
		} else {
			getCRDInfo().setEXP(expirationDate);
		}
	}

	/**
	 * @return the cardBrand
	 */
	public String getCardBrand() {
		return getCRDInfo().getCBR();
	}

	/**
	 * @param cardBrand
	 *            the cardBrand to set
	 */
	public void setCardBrand(String cardBrand) {
		if (MiscUtils.isStringNullOrEmpty(cardBrand)) {
			return;
		} else {
			getCRDInfo().setCBR(cardBrand);
		}
	}

	/**
	 * @return the cardLevel
	 */
	public String getCardLevel() {
		return getCRDInfo().getCLV();
	}

	/**
	 * @param cardLevel
	 *            the cardLevel to set
	 */
	public void setCardLevel(String cardLevel) {
		if (MiscUtils.isStringNullOrEmpty(cardLevel)) {
			return;
		} else {
			getCRDInfo().setCLV(cardLevel);
		}
	}

	/**
	 * @return the cardSecurityCode
	 */
	public String getCardSecurityCode() {
		return getCRDInfo().getCVV();
	}

	/**
	 * @param cardSecurityCode
	 *            the cardSecurityCode to set
	 */
	public void setCardSecurityCode(String cardSecurityCode) {
		if (MiscUtils.isStringNullOrEmpty(cardSecurityCode)) {
			return;
		} else {
			getCRDInfo().setCVV(cardSecurityCode);
		}
	}

}
