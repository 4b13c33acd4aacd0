package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.CUSDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * wrapper for the customer details (CUS) xml
 * 
 */
public class HCDEWebServicesCUSWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and set once at class load. Only the String constructor uses it.
	 */
	private static XmlOptions options = null;

	// Static block to define namespace
	static {
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		// Input elements without a namespace are loaded into this namespace, so a CUS document
		// with no namespace declaration still parses into CUSDocument.
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		// Saved output declares the namespace as the default rather than with a prefix.
		options.setUseDefaultNamespace();
	}

	public HCDEWebServicesCUSWrapper() {
		super(CUSDocument.Factory.newInstance());
		// Adds the CUS child so the getters and setters on a new wrapper find an element.
		getCustomerDetailsDocument().addNewCUS();
	}

	/**
	 * @return the xmlbean as a CUSDocument
	 */

	private CUSDocument getCustomerDetailsDocument() {
		// The cast holds because every constructor stores a CUSDocument.
		return (CUSDocument) getXmlBean();
	}

	/**
	 * Constructs a HCDEWebServicesCUSWrapper using an existing XmlBean
	 * 
	 * @param xmlBean
	 */
	public HCDEWebServicesCUSWrapper(CUSDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Constructs a HCDEWebServicesCUSWrapper from an XML document
	 * 
	 * @param reqXml
	 * @throws XmlException
	 */
	public HCDEWebServicesCUSWrapper(String reqXml) throws XmlException {
		// Throws XmlException when reqXml cannot be parsed as a CUS document.
		this(CUSDocument.Factory.parse(reqXml, options));
	}

	/**
	 * @return the custDet Object
	 */
	public CUSDocument.CUS getCustomerDetails() {
		// A document lacking CUS gets an empty one here, so even a read through any getter can add
		// the element.
		if (getCustomerDetailsDocument().getCUS() == null) {
			getCustomerDetailsDocument().setCUS(CUSDocument.CUS.Factory.newInstance());
		}
		return getCustomerDetailsDocument().getCUS();
	}

	/**
	 * @param custDet
	 *            the customer details to set
	 */
	public void setCustomerDetails(CUSDocument.CUS custDet) {
		// Null leaves the current CUS in place.
		if (custDet == null) {
			return;
		} else {
			getCustomerDetailsDocument().setCUS(custDet);
		}
	}

	/**
	 * @return the custID
	 */
	public String getCustomerId() {
		// Returns null if the CUS carries no CID.
		return getCustomerDetails().getCID();
	}

	/**
	 * @param custID
	 *            the custID to set
	 */
	public void setCustomerId(String custID) {
		// Null or empty values are skipped and the stored CID stays unchanged, so no field can be
		// cleared this way. Every setter below follows the same rule.
		if (MiscUtils.isStringNullOrEmpty(custID)) {
			return;

		} else {
			getCustomerDetails().setCID(custID);
		}
	}

	/**
	 * @return the custName
	 */
	public String getCustomerName() {
		return getCustomerDetails().getCNM();
	}

	/**
	 * @param custName
	 *            the custName to set
	 */
	public void setCustomerName(String custName) {
		if (MiscUtils.isStringNullOrEmpty(custName)) {
			return;

		} else {
			getCustomerDetails().setCNM(custName);
		}
	}

	/**
	 * @return the address1
	 */
	public String getAddress1() {
		return getCustomerDetails().getAD1();
	}

	/**
	 * @param address1
	 *            the address1 to set
	 */
	public void setAddress1(String address1) {
		if (MiscUtils.isStringNullOrEmpty(address1)) {
			return;

		} else {
			getCustomerDetails().setAD1(address1);
		}
	}

	/**
	 * @return the address2
	 */
	public String getAddress2() {
		return getCustomerDetails().getAD2();
	}

	/**
	 * @param address2
	 *            the address2 to set
	 */
	public void setAddress2(String address2) {
		if (MiscUtils.isStringNullOrEmpty(address2)) {
			return;

		} else {
			getCustomerDetails().setAD2(address2);
		}
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return getCustomerDetails().getCIT();
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		if (MiscUtils.isStringNullOrEmpty(city)) {
			return;

		} else {
			getCustomerDetails().setCIT(city);
		}
	}

	/**
	 * @return the state
	 */
	public String getstate() {
		return getCustomerDetails().getSTA();
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setstate(String state) {
		if (MiscUtils.isStringNullOrEmpty(state)) {
			return;

		} else {
			getCustomerDetails().setSTA(state);
		}
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return getCustomerDetails().getCTY();
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		if (MiscUtils.isStringNullOrEmpty(country)) {
			return;

		} else {
			getCustomerDetails().setCTY(country);
		}
	}

	/**
	 * @return the ZIP
	 */
	public String getZipCode() {
		return getCustomerDetails().getZIP();
	}

	/**
	 * @param zip
	 *            the zip to set
	 */
	public void setZipCode(String zip) {
		if (MiscUtils.isStringNullOrEmpty(zip)) {
			return;

		} else {
			getCustomerDetails().setZIP(zip);
		}
	}

	/**
	 * @return the EMAIL
	 */
	public String getEmailId() {
		return getCustomerDetails().getEMA();
	}

	/**
	 * @param email
	 *            the emailId to set
	 */
	public void setEmailId(String email) {
		if (MiscUtils.isStringNullOrEmpty(email)) {
			return;

		} else {
			getCustomerDetails().setEMA(email);
		}
	}

	/**
	 * @return the telephone
	 */
	public String getTelephone() {
		return getCustomerDetails().getTEL();
	}

	/**
	 * @param telephone
	 *            the telephone to set
	 */
	public void setTelephone(String telephone) {
		if (MiscUtils.isStringNullOrEmpty(telephone)) {
			return;

		} else {
			getCustomerDetails().setTEL(telephone);
		}
	}

	/**
	 * @return the customerTP
	 */
	public String getCustomerTP() {
		return getCustomerDetails().getCTP();
	}

	/**
	 * @param customerTP
	 *            the customerTP to set
	 */
	public void setCustomerTP(String customerTP) {
		if (MiscUtils.isStringNullOrEmpty(customerTP)) {
			return;

		} else {
			getCustomerDetails().setCTP(customerTP);
		}
	}

}
