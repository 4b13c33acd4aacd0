/*
 * Wraps an XMLBeans TRXDocument so callers read and write transaction fields through flat getters
 * and setters instead of walking the generated tree. Field accessors go through
 * getTransactionInfo, which adds an empty TRX element when the document has none. Each nested
 * section (customer, shipping, billing plan, bank account, card, verification, 3-D Secure, result,
 * hosted session, authorization) is likewise added by its own section getter the first time it is
 * reached, so even a read can change the document. Most setters return without writing when a
 * String argument is flagged by MiscUtils.isStringNullOrEmpty or a boxed argument is null, which
 * leaves any earlier value in place; the setters that write unconditionally are noted where they
 * appear. Text input is parsed with shared XmlOptions that let XML without a namespace load
 * against this schema.
 */
package com.minozo.epwf.wrappers.ibm;

import com.ibm.xmlns.prod.ps.f1.schema.AUT;
import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.BIP;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.ibm.xmlns.prod.ps.f1.schema.CUS;
import com.ibm.xmlns.prod.ps.f1.schema.RES;
import com.ibm.xmlns.prod.ps.f1.schema.S3D;
import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.ibm.xmlns.prod.ps.f1.schema.SHT;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.ibm.xmlns.prod.ps.f1.schema.TRXDocument;
import com.ibm.xmlns.prod.ps.f1.schema.VER;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class acts as a wrapper for the XMLBeans TRXDocument object generated
 * via TRXDocument XSD.
 *
 */
public class IBMWebservicesTRXWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Built once in the static block and shared by every instance; in this class it is only handed
	 * to TRXDocument.Factory.parse by the String constructor.
	 */
	private static XmlOptions options = null;
	
	static {
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
        
		// The empty key stands for "no namespace". As a load substitution it makes elements
		// written without any namespace be read as if they were in the schema namespace, so a bare
		// TRX request still binds to TRXDocument.
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
		 
		options = new XmlOptions();
	    options.setLoadSubstituteNamespaces(namespaceMap);
	    // This is a save-side option for writing the namespace as the default rather than with a
	    // prefix; within this class the options object only reaches parse.
	    options.setUseDefaultNamespace(); 
	}
	// Date format to be used to format the date strings
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Starts from a fresh document and adds the TRX root at once, so the wrapper holds a complete
	 * root before any field is set.
	 */
	public IBMWebservicesTRXWrapper()
    {
		super(TRXDocument.Factory.newInstance());
		getTransactionDocument().addNewTRX();
    }
    /**
     * Wraps the given document as is, with no check; if it has no TRX yet, the first field access
     * adds one through getTransactionInfo.
     */
    public IBMWebservicesTRXWrapper(TRXDocument xmlBean)
    {
    	super(xmlBean);
    }
    /**
     * Parses the text with the shared namespace-substituting options; XML that cannot be parsed
     * ends in XmlException and no wrapper is built.
     */
    public IBMWebservicesTRXWrapper(String reqXml) throws XmlException
    {
        this(TRXDocument.Factory.parse(reqXml, options));
    }
    /**
     * Casts whatever XmlBeanWrapper holds; every constructor here passes a TRXDocument, which is
     * what makes the cast hold.
     */
    public TRXDocument getTransactionDocument()
    {
        return (TRXDocument)getXmlBean();
    }
    // TRX Helper Methods ---------------------------------------------------------------
    public TRX getTransactionInfo() {
    	// When TRX is missing a new empty one is attached first, and the result is always read
    	// back from the document after the set rather than taken from the new instance. Every
    	// field getter and setter below relies on this, so no caller has to create TRX itself.
    	if (getTransactionDocument().getTRX() == null) {
    		getTransactionDocument().setTRX(TRX.Factory.newInstance());
    	}
    	return getTransactionDocument().getTRX();
    }
    
    public void setTransactionInfo(TRX transaction) {
    	// A null TRX is ignored and the current one kept, so this method cannot remove the TRX
    	// element.
    	if (transaction == null) {
    		return;
    	}
    	getTransactionDocument().setTRX(transaction);
    }
    
    public String getExternalTransactionID() {
    	return getTransactionInfo().getXIE();
    }
    
    public void setExternalTransactionID(String extTransactionID) {
    	// Flagged input is skipped, so this cannot clear XIE once it is set. The same skip rule
    	// holds for the other String setters that follow unless a comment says otherwise.
    	if (MiscUtils.isStringNullOrEmpty(extTransactionID)) {
    		return;
    	}
    	getTransactionInfo().setXIE(extTransactionID);
    }
    
    public String getTransactionID() {
    	return getTransactionInfo().getXID();
    }
    
    public void setTransactionID(String transactionID) {
    	// XID on TRX is separate from the 3-D Secure S3I value written by set3DSecureXID.
    	if (MiscUtils.isStringNullOrEmpty(transactionID)) {
    		return;
    	}
    	getTransactionInfo().setXID(transactionID);
    }
    
    public String getService() {
    	return getTransactionInfo().getSVC();
    }
    
    public void setService(String service) {
    	if (MiscUtils.isStringNullOrEmpty(service)) {
    		return;
    	}
    	getTransactionInfo().setSVC(service);
    }

    public String getProjectCd() {
    	return getTransactionInfo().getPRJ();
    }
    
    public void setProjectCd(String projectCd) {
    	if (MiscUtils.isStringNullOrEmpty(projectCd)) {
    		return;
    	}
    	getTransactionInfo().setPRJ(projectCd);
    }
    
    public String getMerchantCountry() {
    	return getTransactionInfo().getCTY();
    }
    
    /**
     * Writes the same TRX-level CTY field as setCounty, but unlike that method it skips flagged
     * input.
     */
    public void setMerchantCountry(String country) {
    	if (MiscUtils.isStringNullOrEmpty(country)) {
    		return;
    	}
    	getTransactionInfo().setCTY(country);
    }
    
    public String getTransactionReference() {
    	return getTransactionInfo().getXRF();
    }
    
    public void setTransactionReference(String transactionRef){
    	if (MiscUtils.isStringNullOrEmpty(transactionRef)) {
    		return;
    	}
    	getTransactionInfo().setXRF(transactionRef);
    }
    
    public String getProfileReference() {
    	return getTransactionInfo().getPRF();
    }
    
    public void setProfileReference(String profileRef) {
    	if (MiscUtils.isStringNullOrEmpty(profileRef)) {
    		return;
    	}
    	getTransactionInfo().setPRF(profileRef);
    }
    
    /**
     * IRF is read here, while its setter setInstrumentReference comes after the recurring and ATM
     * pairs.
     */
    public String getInstrumentReference() {
    	return getTransactionInfo().getIRF();
    }
    
    public void setIsRecurring(Boolean isRecurring) {
    	if (isRecurring == null) {
    		return;
    	}
    	// Stored as lowercase text "true" or "false"; setIsATMRoutingAllowed stores uppercase, and
    	// both readers compare ignoring case, so either style reads back.
    	if (isRecurring.equals(Boolean.TRUE)) {
    		getTransactionInfo().setREC("true");
    	} else {
    		getTransactionInfo().setREC("false");
    	}
    }
    
    public Boolean isRecurring() {
    	Boolean isRecurring = null;
    	// Three outcomes: absent REC gives null, "true" or "false" in any case gives the matching
    	// Boolean, and any other text also gives null because neither branch matches. For example
    	// "True" gives TRUE while "yes" or "1" gives null, so null does not tell an absent value
    	// from an unrecognised one.
    	if (getTransactionInfo().getREC() == null) {
    		isRecurring = null;
    	} else if(getTransactionInfo().getREC().equalsIgnoreCase("TRUE")) {
    		isRecurring = Boolean.TRUE;
    	} else if(getTransactionInfo().getREC().equalsIgnoreCase("FALSE")) {
    		isRecurring = Boolean.FALSE;
    	}
    	return isRecurring;
    }

    public void setIsATMRoutingAllowed(Boolean isATMRoutingAllowed) {
    	if (isATMRoutingAllowed == null) {
    		return;
    	}
    	// Stored as uppercase "TRUE" or "FALSE"; a null argument leaves ATM unchanged.
    	if (isATMRoutingAllowed.equals(Boolean.TRUE)) {
    		getTransactionInfo().setATM("TRUE");
    	} else {
    		getTransactionInfo().setATM("FALSE");
    	}
    }
    
    public Boolean isATMRoutingAllowed() {
    	Boolean isATMRoutingAllowed = null;
    	// Same three-way reading as isRecurring: absent or unrecognised text such as "Y" gives
    	// null, and "true" or "false" in any case gives the matching Boolean.
    	if (getTransactionInfo().getATM() == null) {
    		isATMRoutingAllowed = null;
    	} else if(getTransactionInfo().getATM().equalsIgnoreCase("TRUE")) {
    		isATMRoutingAllowed = Boolean.TRUE;
    	} else if(getTransactionInfo().getATM().equalsIgnoreCase("FALSE")) {
    		isATMRoutingAllowed = Boolean.FALSE;
    	}
    	return isATMRoutingAllowed;
    }

    public void setInstrumentReference(String instrumentRef) {
    	if (MiscUtils.isStringNullOrEmpty(instrumentRef)) {
    		return;
    	}
    	getTransactionInfo().setIRF(instrumentRef);
    }
    
    public String getUser() {
    	return getTransactionInfo().getUSR();
    }
    
    public void setUser(String user) {
    	if (MiscUtils.isStringNullOrEmpty(user)) {
    		return;
    	}
    	getTransactionInfo().setUSR(user);
    }
    /**
     * SRF is read here, and its setter setSessionReference follows the county pair.
     */
    public String getSessionReference() {
    	return getTransactionInfo().getSRF();
    }
    /**
     * Reads CTY, the same TRX-level field as getMerchantCountry.
     */
    public String getCounty() {
    	return getTransactionInfo().getCTY();
    }
    public void setCounty(String cty) {
    	// Writes unconditionally, so null or empty text is passed straight to setCTY, in contrast
    	// to setMerchantCountry, which skips it.
    	getTransactionInfo().setCTY(cty);
    }
    public void setSessionReference(String sessionRef) {
    	 if (MiscUtils.isStringNullOrEmpty(sessionRef)) {
    	 return;
    	 }
    	 getTransactionInfo().setSRF(sessionRef);
    	}
    public String getConsentMedium() {
    	return getTransactionInfo().getCOM();
    }
    public void setConsentMedium(String consentMedium) {
    	if (MiscUtils.isStringNullOrEmpty(consentMedium)) {
    		return;
    	}
    	getTransactionInfo().setCOM(consentMedium);
    }
    public String getOrderNumber() {
    	return getTransactionInfo().getORD();
    }
    public void setOrderNumber(String orderNumber) {
    	if (MiscUtils.isStringNullOrEmpty(orderNumber)) {
    		return;
    	}
    	getTransactionInfo().setORD(orderNumber);
    }
    public Date getOrderDate() {
    	try {
    		// Parses ODT with this wrapper's yyyy-MM-dd formatter (four-digit year, two-digit
    		// month and day). DateFormat.parse reads from the start and ignores trailing text, so
    		// a value with a time part after the date still gives midnight of that day in the
    		// default time zone. Any exception is swallowed and null returned. The formatter is
    		// shared with the invoice date methods and SimpleDateFormat keeps mutable state, so
    		// one wrapper should not be used from several threads at once.
    		return simpleDateFormat.parse(getTransactionInfo().getODT());
    	} catch (Exception e) {
    		return null;
    	}
    }
    public void setOrderDate(Date orderDate) {
    	try {
    		// Only the date part is written, so any time of day is dropped. A null date makes
    		// format throw, and the catch then passes null to setODT, so unlike the String setters
    		// a null here does not leave an earlier ODT untouched.
    		getTransactionInfo().setODT(simpleDateFormat.format(orderDate));
    	} catch (Exception e) {
    		getTransactionInfo().setODT(null);
    	}
    }
    public String getInvoiceNumber() {
    	return getTransactionInfo().getINV();
    }
    public void setInvoiceNumber(String invoiceNumber) {
    	if (MiscUtils.isStringNullOrEmpty(invoiceNumber)) {
    		return;
    	}
    	getTransactionInfo().setINV(invoiceNumber);
    }	
    public Date getInvoiceDate() {
    	try {
    		// Same parsing and null-on-any-failure rule as getOrderDate, applied to IDT.
    		return simpleDateFormat.parse(getTransactionInfo().getIDT());
    	} catch (Exception e) {
    		return null;
    	}
    }
    public void setInvoiceDate(Date invoiceDate) {
    	try {
    		// Same as setOrderDate for IDT: the time of day is dropped, and a failed format passes
    		// null to setIDT.
    		getTransactionInfo().setIDT(simpleDateFormat.format(invoiceDate));
    	} catch (Exception e) {
    		getTransactionInfo().setIDT(null);
    	}
    }
    public String getPaymentNumber() {
    	return getTransactionInfo().getPNO();
    }
    public void setPaymentNumber(String paymentNumber) {
    	if (MiscUtils.isStringNullOrEmpty(paymentNumber)) {
    		return;
    	}
    	getTransactionInfo().setPNO(paymentNumber);
    }
    public String getCostCenter() {
    	return getTransactionInfo().getCOC();
    }
    public void setCostCenter(String costCenter) {
    	if (MiscUtils.isStringNullOrEmpty(costCenter)) {
    		return;
    	}
    	getTransactionInfo().setCOC(costCenter);
    }
    public String getCustomerCode() {
    	return getTransactionInfo().getCUC();
    }
    public void setCustomerCode(String customerCd) {
    	if (MiscUtils.isStringNullOrEmpty(customerCd)) {
    		return;
    	}
    	getTransactionInfo().setCUC(customerCd);
    }
    /**
     * TL0 through TL9 are ten independent label fields; each setter writes only its own slot and
     * never shifts values between them.
     */
    public String getTransactionLabel0() {
    	return getTransactionInfo().getTL0();
    }
    public void setTransactionLabel0(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL0(transLabel);
    }
    public String getTransactionLabel1() {
    	return getTransactionInfo().getTL1();
    }
    public void setTransactionLabel1(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL1(transLabel);
    }
    public String getTransactionLabel2() {
    	return getTransactionInfo().getTL2();
    }
    public void setTransactionLabel2(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL2(transLabel);
    }
    public String getTransactionLabel3() {
    	return getTransactionInfo().getTL3();
    }
    public void setTransactionLabel3(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL3(transLabel);
    }
    public String getTransactionLabel4() {
    	return getTransactionInfo().getTL4();
    }
    public void setTransactionLabel4(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL4(transLabel);
    }
    public String getTransactionLabel5() {
    	return getTransactionInfo().getTL5();
    }
    public void setTransactionLabel5(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL5(transLabel);
    }
    public String getTransactionLabel6() {
    	return getTransactionInfo().getTL6();
    }
    public void setTransactionLabel6(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL6(transLabel);
    }
    public String getTransactionLabel7() {
    	return getTransactionInfo().getTL7();
    }	
    public void setTransactionLabel7(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL7(transLabel);
    }
    public String getTransactionLabel8() {
    	return getTransactionInfo().getTL8();
    }
    public void setTransactionLabel8(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL8(transLabel);
    }
    public String getTransactionLabel9() {
    	return getTransactionInfo().getTL9();
    }
    public void setTransactionLabel9(String transLabel) {
    	if (MiscUtils.isStringNullOrEmpty(transLabel)) {
    		return;
    	}
    	getTransactionInfo().setTL9(transLabel);
    }
    public String getCurrency() {
    	return getTransactionInfo().getCUR();
    }
    public void setCurrency(String currency) {
    	if (MiscUtils.isStringNullOrEmpty(currency)) {
    		return;
    	}
    	getTransactionInfo().setCUR(currency);
    }
    public Double getNetAmount() {
    	// Converts the stored BigDecimal to a double, so the two-place scale does not survive the
    	// read: a stored 10.50 comes back as 10.5.
    	return getTransactionInfo().getNET().doubleValue();
    }
    public void setNetAmount(Double netAmt) {
    	if (netAmt == null) {
    		return;
    	}
    	// BigDecimal.valueOf uses the shortest decimal form of the double, and the two-place
    	// HALF_UP rounding then works on that value. For example, 2.675 is stored as 2.68,
    	// and 1.005 as 1.01.
    	BigDecimal bd = BigDecimal.valueOf(netAmt);
    	getTransactionInfo().setNET(bd.setScale(2,RoundingMode.HALF_UP));
    }	
    public Double getTaxAmount() {
    	// Same BigDecimal-to-double read as getNetAmount, for TAX; nothing here checks that net
    	// plus tax equals gross.
    	return getTransactionInfo().getTAX().doubleValue();
    }
    public void setTaxAmount(Double taxAmt) {
    	if (taxAmt == null) {
    		return;
    	}
    	// Same two-place HALF_UP rounding on the decimal form of the double as setNetAmount.
    	BigDecimal bd = BigDecimal.valueOf(taxAmt);
    	getTransactionInfo().setTAX(bd.setScale(2,RoundingMode.HALF_UP));
    }
    public Double getGrossAmount() {
    	// Reads the TRX-level GRS, separate from the billing plan GRS returned by
    	// getBipGrossAmount.
    	return getTransactionInfo().getGRS().doubleValue();
    }
   public void setGrossAmount(Double grossAmt) {
    	if (grossAmt == null) {
    		return;
    	}
    	// Same two-place HALF_UP rounding on the decimal form of the double as setNetAmount.
    	BigDecimal bd = BigDecimal.valueOf(grossAmt);
    	getTransactionInfo().setGRS(bd.setScale(2,RoundingMode.HALF_UP));
    }
    public boolean getCVCMatchFlag() {
    	// Returns CVM from TRX as a primitive boolean.
    	return getTransactionInfo().getCVM();
    }
    public void setCVCMatchFlag(boolean flag) {
    	// Both branches pass the flag through unchanged, so this amounts to setCVM(flag); as a
    	// primitive it has no skip case and every call writes CVM.
    	if (flag == true) {
    	    getTransactionInfo().setCVM(true);
    	}
    	else { 
    		 getTransactionInfo().setCVM(false);
    	}
    }
    /**
     * Reads AUC on the TRX element itself; getAuthorizationCode reads the separate AUC inside the
     * AUT section.
     */
    public String getAuthorizationCd() {
    	return getTransactionInfo().getAUC(); 
    }
    /**
     * Writes TRX-level AUC only, leaving the AUT section's AUC, which setAuthorizationCode writes,
     * untouched.
     */
    public void setAuthorizationCd(String authorizationcd) {
    	if (MiscUtils.isStringNullOrEmpty(authorizationcd)) {
    		return;
    	}
    	getTransactionInfo().setAUC(authorizationcd);
    }
    public Date getMaturityDate() {
    	// Turns the stored Calendar into a Date instant with getTime.
    	return getTransactionInfo().getMDT().getTime();
    }
    public void setMaturityDate(Date maturityDate) {
    	if (maturityDate == null) {
    		return;
    	}
    	// Calendar.getInstance carries the default time zone and locale; setTime then fixes the
    	// instant, which is what gets stored as MDT.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(maturityDate);
    	getTransactionInfo().setMDT(cal);
    }
    public String getPaymentMethod() {
    	return getTransactionInfo().getMPY(); 
    }
    public void setPaymentMethod(String paymentMethod) {
    	if (MiscUtils.isStringNullOrEmpty(paymentMethod)) {
    		return;
    	}
    	getTransactionInfo().setMPY(paymentMethod);
    }
    
    public CUS getCustomerInfo() {
    	// Adds an empty CUS through setCustomerInfo when absent and then reads it back from TRX,
    	// so each customer accessor below adds a CUS element the first time it runs, getters
    	// included.
    	if (getTransactionInfo().getCUS() == null) {
    		setCustomerInfo(CUS.Factory.newInstance());
    	}
    	return getTransactionInfo().getCUS();
    }
    
    public void setCustomerInfo(CUS customerInfo) {
    	// Null is ignored and the current CUS kept, so this cannot remove the customer section.
    	if (customerInfo == null) {
    		return;
    	}
    	getTransactionInfo().setCUS(customerInfo);
    }
    
    public String getPRG() {
    	return getTransactionInfo().getPRG();
    }
    /**
     * Skips flagged input like the other String setters.
     */
    public void setPRG(String transactionPrg) {
    	if (MiscUtils.isStringNullOrEmpty(transactionPrg)) {
    		return;
    	}
    	getTransactionInfo().setPRG(transactionPrg);
    }	 
    public String getCustomerId() {
    	// getCustomerInfo is called both in the test and in the return, and the first call adds a
    	// CUS section if none exists, so this read leaves a CUS element behind.
    	if (getCustomerInfo()!= null) {
    		return getCustomerInfo().getCID();	
    	}
    	return null;
    }
    
    public void setCustomerId(String customerId) {
    	// Writes CID with no skip check, so null or empty text reaches setCID; setCustNumber
    	// writes the same field but skips flagged input.
    	getCustomerInfo().setCID(customerId);
    }
    
    public String getCompanyName() {
    	// Reads CNM, the same field as getCusCompanyName, going through getCustomerInfo in the
    	// same way as getCustomerId.
    	if (getCustomerInfo()!= null) {
    		return getCustomerInfo().getCNM();
    	}
    	return null;
    }
    
    public void setCompanyName(String companyName) {
    	// Writes CNM unconditionally, unlike setCusCompanyName, which writes the same field but
    	// skips flagged input.
    	getCustomerInfo().setCNM(companyName);
    }
    
    public String getCustNumber() {
    	// Reads the same CID as getCustomerId, with no null test on the section.
    	return getCustomerInfo().getCID();
    }
    
    public void setCustNumber(String custNumber) {
    	if (MiscUtils.isStringNullOrEmpty(custNumber)) {
    		return;
    	}
    	getCustomerInfo().setCID(custNumber);
    }
    
    public String getCustType() {
    	// CTP on CUS; no other section in this class carries a customer type.
    	return getCustomerInfo().getCTP();
    }
    
    public void setCustType(String custType) {
    	if (MiscUtils.isStringNullOrEmpty(custType)) {
    		return;
    	}
    	getCustomerInfo().setCTP(custType);
    }
    
    public String getCusFirstName() {
    	return getCustomerInfo().getFNM();
    }
    
    public void setCusFirstName(String firstName) {
    	if (MiscUtils.isStringNullOrEmpty(firstName)) {
    		return;
    	}
    	getCustomerInfo().setFNM(firstName);
    }
    
    public String getCusLastName() {
    	return getCustomerInfo().getLNM();
    }
    
    public void setCusLastName(String lastName) {
    	if (MiscUtils.isStringNullOrEmpty(lastName)) {
    		return;
    	}
    	getCustomerInfo().setLNM(lastName);
    }
    
    public String getCusCompanyName() {
    	return getCustomerInfo().getCNM();
    }
    
    public void setCusCompanyName(String companyName) {
    	if (MiscUtils.isStringNullOrEmpty(companyName)) {
    		return;
    	}
    	getCustomerInfo().setCNM(companyName);
    }
    
    /**
     * AD1 to AD4 are four separate address lines; each setter fills only its own line, so skipping
     * one leaves a gap rather than moving later lines up.
     */
    public String getCusAddressLine1() {
    	return getCustomerInfo().getAD1();
    }
    
    public void setCusAddressLine1(String addressLine1) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine1)) {
    		return;
    	}
    	getCustomerInfo().setAD1(addressLine1);
    }
    
    public String getCusAddressLine2() {
    	return getCustomerInfo().getAD2();
    }
    
    public void setCusAddressLine2(String addressLine2) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine2)) {
    		return;
    	}
    	getCustomerInfo().setAD2(addressLine2);
    }
    
    public String getCusAddressLine3() {
    	return getCustomerInfo().getAD3();
    }
    
    public void setCusAddressLine3(String addressLine3) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine3)) {
    		return;
    	}
    	getCustomerInfo().setAD3(addressLine3);
    }
    
    public String getCusAddressLine4() {
    	return getCustomerInfo().getAD4();
    }
    
    public void setCusAddressLine4(String addressLine4) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine4)) {
    		return;
    	}
    	getCustomerInfo().setAD4(addressLine4);
    }
    
    public String getCusCity() {
    	return getCustomerInfo().getCIT();
    }
    
    public void setCusCity(String city) {
    	if (MiscUtils.isStringNullOrEmpty(city)) {
    		return;
    	}
    	getCustomerInfo().setCIT(city);
    }
    
    public String getCusZipCode() {
    	return getCustomerInfo().getZIP();
    }
    
    public void setCusZipCode(String zipCode) {
    	if (MiscUtils.isStringNullOrEmpty(zipCode)) {
    		return;
    	}
    	getCustomerInfo().setZIP(zipCode);
    }
    
    public String getCusState() {
    	return getCustomerInfo().getSTA();
    }
    
    public void setCusState(String state) {
    	if (MiscUtils.isStringNullOrEmpty(state)) {
    		return;
    	}
    	getCustomerInfo().setSTA(state);
    }
    
    public String getCusCountry() {
    	// The customer's own CTY, separate from the TRX-level CTY used by getMerchantCountry and
    	// getCounty.
    	return getCustomerInfo().getCTY();
    }
    
    public void setCusCountry(String country) {
    	if (MiscUtils.isStringNullOrEmpty(country)) {
    		return;
    	}
    	getCustomerInfo().setCTY(country);
    }
    
    public String getCusPhoneNumber() {
    	// TEL here belongs to CUS; shipping and result each have their own TEL.
    	return getCustomerInfo().getTEL();
    }
    
    public void setCusPhoneNumber(String phoneNum){
    	if (MiscUtils.isStringNullOrEmpty(phoneNum)) {
    		return;
    	}
    	getCustomerInfo().setTEL(phoneNum);
    }
    
    public String getCusEmail() {
    	return getCustomerInfo().getEMA();
    }
    
    public void setCusEmail(String email) {
    	if (MiscUtils.isStringNullOrEmpty(email)) {
    		return;
    	}
    	getCustomerInfo().setEMA(email);
    }
    
    /* [[start] Shipping Information */
    
    public SHT getShippingInfo() {
    	// Same lazy creation as getCustomerInfo, for the shipping section. SHT uses the same name,
    	// address and contact field names as CUS but is a separate element, so customer and
    	// shipping details never overwrite each other.
    	if (getTransactionInfo().getSHT() == null) {
    		setShippingInfo(SHT.Factory.newInstance());
    	}
    	return getTransactionInfo().getSHT();
    }
    
    public void setShippingInfo(SHT shippingInfo) {
    	if (shippingInfo== null) {
    		return;
    	}
    	getTransactionInfo().setSHT(shippingInfo);
    }
    
    public String getShtFirstName() {
    	return getShippingInfo().getFNM();
    }
    
    public void setShtFirstName(String firstName) {
    	// Writes FNM in SHT only; the customer's FNM is untouched.
    	if (MiscUtils.isStringNullOrEmpty(firstName)) {
    		return;
    	}
    	getShippingInfo().setFNM(firstName);
    }
    
    public String getShtLastName() {
    	return getShippingInfo().getLNM();
    }
    
    public void setShtLastName(String lastName) {
    	if (MiscUtils.isStringNullOrEmpty(lastName)) {
    		return;
    	}
    	getShippingInfo().setLNM(lastName);
    }
    
    public String getShtCompanyName() {
    	return getShippingInfo().getCNM();
    }
    
    public void setShtCompanyName(String companyName) {
    	if (MiscUtils.isStringNullOrEmpty(companyName)) {
    		return;
    	}
    	getShippingInfo().setCNM(companyName);
    }
    
    public String getShtAddressLine1() {
    	// Shipping address lines follow the same one-line-per-field rule as the customer lines:
    	// each setter writes only its own AD field.
    	return getShippingInfo().getAD1();
    }
    
    public void setShtAddressLine1(String addressLine1) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine1)) {
    		return;
    	}
    	getShippingInfo().setAD1(addressLine1);
    }

    public String getShtAddressLine2() {
    	return getShippingInfo().getAD2();
    }
    
    public void setShtAddressLine2(String addressLine2) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine2)) {
    		return;
    	}
    	getShippingInfo().setAD2(addressLine2);
    }
    
    public String getShtAddressLine3() {
    	return getShippingInfo().getAD3();
    }
    
    public void setShtAddressLine3(String addressLine3) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine3)) {
    		return;
    	}
    	getShippingInfo().setAD3(addressLine3);
    }
    
    public String getShtAddressLine4() {
    	return getShippingInfo().getAD4();
    }
    
    public void setShtAddressLine4(String addressLine4) {
    	if (MiscUtils.isStringNullOrEmpty(addressLine4)) {
    		return;
    	}
    	getShippingInfo().setAD4(addressLine4);
    }
       
    public String getShtCity() {
    	return getShippingInfo().getCIT();
    }
    
    public void setShtCity(String city) {
    	if (MiscUtils.isStringNullOrEmpty(city)) {
    		return;
    	}
    	getShippingInfo().setCIT(city);
    }
    
    public String getShtZipCode() {
    	return getShippingInfo().getZIP();
    }
    
    public void setShtZipCode(String zipCode) {
    	if (MiscUtils.isStringNullOrEmpty(zipCode)) {
    		return;
    	}
    	getShippingInfo().setZIP(zipCode);
    }
    
    public String getShtState() {
    	return getShippingInfo().getSTA();
    }
    
    public void setShtState(String state) {
    	if (MiscUtils.isStringNullOrEmpty(state)) {
    		return;
    	}
    	getShippingInfo().setSTA(state);
    }
    
    public String getShtCountry() {
    	return getShippingInfo().getCTY();
    }
    
    public void setShtCountry(String country) {
    	if (MiscUtils.isStringNullOrEmpty(country)) {
    		return;
    	}
    	getShippingInfo().setCTY(country);
    }
    
    public String getShtPhoneNumber() {
    	return getShippingInfo().getTEL();
    }
    
    public void setShtPhoneNumber(String phoneNum){
    	if (MiscUtils.isStringNullOrEmpty(phoneNum)) {
    		return;
    	}
    	getShippingInfo().setTEL(phoneNum);
    }
    
    public String getShtEmail() {
    	return getShippingInfo().getEMA();
    }
    
    public void setShtEmail(String email) {
    	if (MiscUtils.isStringNullOrEmpty(email)) {
    		return;
    	}
    	getShippingInfo().setEMA(email);
    }   
    
    /* [[start] Billing Plan Information */
    public BIP getBillingPlanInfo() {
    	// Adds an empty BIP on first access and reads it back, as the other section getters do.
    	if (getTransactionInfo().getBIP() == null) {
    		setBillingPlanInfo(BIP.Factory.newInstance());
    	}
    	return getTransactionInfo().getBIP();
    }
    
    public void setBillingPlanInfo(BIP billingPlanInfo) {
    	if (billingPlanInfo == null) {
    		return;
    	}
    	getTransactionInfo().setBIP(billingPlanInfo);
    }
    public int getNumberOfInstallments() {
    	// BigInteger.intValue keeps only the low 32 bits when INS is beyond int range; values
    	// written by setNumberOfInstallments always fit.
    	return getBillingPlanInfo().getINS().intValue();
    }
    public void setNumberOfInstallments(int numOfInstallments) {
    	// Takes a primitive int, so there is no skip case: every call writes INS, including zero
    	// or negative counts.
    	getBillingPlanInfo().setINS(BigInteger.valueOf(numOfInstallments));
    }
    public Double getBipGrossAmount() {
    	// Reads BIP's own GRS, distinct from the TRX-level gross amount, and converts it to a
    	// double, losing any trailing zeros of the stored scale.
    	return getBillingPlanInfo().getGRS().doubleValue();
    }
    public void setBipGrossAmount(Double grossAmt) {
    	if (grossAmt == null) {
    		return;
    	}
    	// Unlike the TRX amount setters, this does no rounding. The shortest decimal form of the
    	// double is stored, so 0.1 stays 0.1.
    	BigDecimal bd = BigDecimal.valueOf(grossAmt);
    	getBillingPlanInfo().setGRS(bd);
    }
    
    /*[[End] Billing Plan Information */
    /*[[START] Bank Account Information */
    public BAC getBankAcctInfo() {
    	// Adds an empty BAC on first access; getACHMaskedAcctNumber also goes through here, so
    	// even that read can add the section.
    	if (getTransactionInfo().getBAC() == null) {
    		setBankAcctInfo(BAC.Factory.newInstance());
    	}
    	return getTransactionInfo().getBAC();
    }
    
    public void setBankAcctInfo(BAC bankAcctInfo) {
    	if (bankAcctInfo == null) {
    		return;
    	}
    	getTransactionInfo().setBAC(bankAcctInfo);
    }
    public String getBacInstrumentID() {
    	return getBankAcctInfo().getIID();
    }
    public void setBacInstrumentID(String instID) {
    	if (MiscUtils.isStringNullOrEmpty(instID)) {
    		return;
    	}
    	getBankAcctInfo().setIID(instID);
    }
    
    public String getAcctNumber() {
    	// ACN holds the account number as given; the scrambled form lives in the separate SAN
    	// field and is never derived from ACN here.
    	return getBankAcctInfo().getACN();
    }
    public void setAcctNumber(String acctNumber) {
    	if (MiscUtils.isStringNullOrEmpty(acctNumber)) {
    		return;
    	}
    	getBankAcctInfo().setACN(acctNumber);
    }
    public String getScrambledAcctNumber() {
    	return getBankAcctInfo().getSAN();
    }
    public void setScrambledAcctNumber(String scrambledAcctNum) {
    	// Setting SAN leaves ACN unchanged, and the reverse holds for setAcctNumber.
    	if (MiscUtils.isStringNullOrEmpty(scrambledAcctNum)) {
    		return;
    	}
    	getBankAcctInfo().setSAN(scrambledAcctNum);
    }
    public String getRoutingNumber() {
    	return getBankAcctInfo().getRTN();
    }
    public void setRoutingNumber(String routingNum) {
    	if (MiscUtils.isStringNullOrEmpty(routingNum)) {
    		return;
    	}
    	getBankAcctInfo().setRTN(routingNum);		
    }
    public String getBankName() {
    	return getBankAcctInfo().getBNM();
    }
    public void setBankName(String bankName) {
    	if (MiscUtils.isStringNullOrEmpty(bankName)) {
    		return;
    	}
    	getBankAcctInfo().setBNM(bankName);
    }
    public String getMandateNumber() {
    	return getBankAcctInfo().getMAN();
    }
    public void setMandateNumber(String mandateNum) {
    	if (MiscUtils.isStringNullOrEmpty(mandateNum)) {
    		return;
    	}
    	getBankAcctInfo().setMAN(mandateNum);
    }
    public Boolean getIsBacDefault() {
    	// Returns getDEF's result as a Boolean, read from the BAC section.
    	return getBankAcctInfo().getDEF();
    }
    public void setIsBacDefault(Boolean defaultValue) {
    	// Passes the Boolean straight through with no null skip, unlike the String setters of this
    	// section.
    	getBankAcctInfo().setDEF(defaultValue);
    }
    
    /*[[End] Bank Account Information */
    /* [[start] Card Information */
    public CRD getCardInfo() {
    	// Adds an empty CRD on first access; getCardMaskedAcctNumber also goes through here.
    	if (getTransactionInfo().getCRD() == null) {
    		setCardInfo(CRD.Factory.newInstance());
    	}
    	return getTransactionInfo().getCRD();
    }
    
    public void setCardInfo(CRD cardInfo) {
    	if (cardInfo == null) {
    		return;
    	}
    	getTransactionInfo().setCRD(cardInfo);
    }
    public String getCardInstrumentID() {
    	return getCardInfo().getIID();
    }
    public void setCardInstrumentID(String instID) {
    	if (MiscUtils.isStringNullOrEmpty(instID)) {
    		return;
    	}
    	getCardInfo().setIID(instID);
    }
    
    public String getCardNumber() {
    	// PAN and the scrambled SCN are separate fields; setting one never fills or clears the
    	// other.
    	return getCardInfo().getPAN();
    }
    public void setCardNumber(String cardNum) {
    	if (MiscUtils.isStringNullOrEmpty(cardNum)) {
    		return;
    	}
    	getCardInfo().setPAN(cardNum);
    }
    
    public String getScrambledCardNumber() {
    	return getCardInfo().getSCN();
    }
    public void setScrambledCardNumber(String cardNum) {
    	if (MiscUtils.isStringNullOrEmpty(cardNum)) {
    		return;
    	}
    	getCardInfo().setSCN(cardNum);
    }
  	
    public String getIssueNumber() {
    	return getCardInfo().getISU();
    }
    public void setIssueNumber(String issueNum) {
    	if (MiscUtils.isStringNullOrEmpty(issueNum)) {
    		return;
    	}
    	getCardInfo().setISU(issueNum);
    }
    public String getExpirationDate() {
    	// EXP is kept as free text; no format is checked or converted in this class, unlike the
    	// date-typed fields.
    	return getCardInfo().getEXP();
    }
    public void setExpirationDate(String expirationDate) {
    	if (MiscUtils.isStringNullOrEmpty(expirationDate)) {
    		return;
    	}
    	getCardInfo().setEXP(expirationDate);	
    }
    
    public String getCardBrand() {
    	return getCardInfo().getCBR();
    }
    public void setCardBrand(String cardBrand) {
    	if (MiscUtils.isStringNullOrEmpty(cardBrand)) {
    		return;
    	}
    	getCardInfo().setCBR(cardBrand);
    }
    public Boolean getIsCRDDefault() {
    	return getCardInfo().getDEF();
    }
    public void setIsCRDDefault(Boolean defaultValue) {
    	// Passes the Boolean straight through with no null skip, like setIsBacDefault.
    	getCardInfo().setDEF(defaultValue);
    }
    
    /*[[end] Card Information */
    /*[[start] Verification Information */
    public VER getVerificationInfo() {
    	// Adds an empty VER on first access and reads it back.
    	if (getTransactionInfo().getVER() == null) {
    		setVerificationInfo(VER.Factory.newInstance());
    	}
    	return getTransactionInfo().getVER();
    }
    
    public void setVerificationInfo(VER verificationInfo) {
    	if (verificationInfo == null) {
    		return;
    	}
    	getTransactionInfo().setVER(verificationInfo);
    }
    
    public String getCardVerificationCd() {
    	return getVerificationInfo().getCVC();
    }
    public void setCardVerificationCd(String cardVerificationCd) {
    	if (MiscUtils.isStringNullOrEmpty(cardVerificationCd)) {
    		return;
    	}
    	getVerificationInfo().setCVC(cardVerificationCd);
    }
    
    public String getCardNumLast4Digits() {
    	// CL4 is stored exactly as given; it is not taken from PAN or checked to be four
    	// characters.
    	return getVerificationInfo().getCL4();
    }
    public void setCardNumLast4Digits(String cardNumLast4Digits) {
    	if (MiscUtils.isStringNullOrEmpty(cardNumLast4Digits)) {
    		return;
    	}
    	getVerificationInfo().setCL4(cardNumLast4Digits);
    }
    
    public Date getDateOfBirth() {
    	// Turns the stored BDT Calendar into a Date instant.
    	return getVerificationInfo().getBDT().getTime();
    }
    public void setDateOfBirth(Date dateOfBirth) {
    	if (dateOfBirth == null) {
    		return;
    	}
    	// As in setMaturityDate, the Calendar carries the default time zone around the given
    	// instant.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(dateOfBirth);
    	getVerificationInfo().setBDT(cal);
    }
    
    public String getDriverLicenseNum() {
    	return getVerificationInfo().getDLN();
    }
    public void setDriverLicenseNum(String driverLicenseNum) {
    	if (MiscUtils.isStringNullOrEmpty(driverLicenseNum)) {
    		return;
    	}
    	getVerificationInfo().setDLN(driverLicenseNum);
    }
    
    public String getDriverLicenseState() {
    	return getVerificationInfo().getDLS();
    }
    
    public void setDriverLicenseState(String driverLicenseState) {
    	if (MiscUtils.isStringNullOrEmpty(driverLicenseState)) {
    		return;
    	}
    	getVerificationInfo().setDLS(driverLicenseState);
    }
    /*[[End] Verification Information */
    /*[[Start] 3D secure Authentication Information */
    public S3D get3DSecureAuthenticationInfo() {
    	// Adds an empty S3D on first access and reads it back.
    	if (getTransactionInfo().getS3D() == null) {
    		set3DSecureAuthenticationInfo(S3D.Factory.newInstance());
    	}
    	return getTransactionInfo().getS3D();
    }
    
    public void set3DSecureAuthenticationInfo(S3D secureAuthenticationInfo) {
    	if (secureAuthenticationInfo == null) {
    		return;
    	}
    	getTransactionInfo().setS3D(secureAuthenticationInfo);
    }
    
    public String get3DSecureXID() {
    	return get3DSecureAuthenticationInfo().getS3I();
    }
    public void set3DSecureXID(String xid) {
    	// Writes S3I in the 3-D Secure section, separate from the TRX-level XID written by
    	// setTransactionID.
    	if (MiscUtils.isStringNullOrEmpty(xid)) {
    		return;
    	}
    	get3DSecureAuthenticationInfo().setS3I(xid);
    }
    public String get3DSecureStatus() {
    	return get3DSecureAuthenticationInfo().getS3R();
    }
    public void set3DSecureStatus(String secureStatus) {
    	if (MiscUtils.isStringNullOrEmpty(secureStatus)) {
    		return;
    	}
    	get3DSecureAuthenticationInfo().setS3R(secureStatus);
    }
    
    public int getECommerceIndicator() {
    	// Reads ECI as a BigInteger and narrows it with intValue.
    	return get3DSecureAuthenticationInfo().getECI().intValue();
    }
    public void setECommerceIndicator(int eCommerceIndicator) {
    	// Primitive int, so every call writes ECI, zero included; no value is skipped.
    	get3DSecureAuthenticationInfo().setECI(BigInteger.valueOf(eCommerceIndicator));
    }
    public String getAcctHolderAuthValue() {
    	return get3DSecureAuthenticationInfo().getAAV();
    }
    public void setAcctHolderAuthValue(String acctHolderAuthValue) {
    	if (MiscUtils.isStringNullOrEmpty(acctHolderAuthValue)) {
    		return;
    	}
    	get3DSecureAuthenticationInfo().setAAV(acctHolderAuthValue);
    }
    /* [[End]  3D secure Authentication Information */
    /*[[Start] Result Information*/
    public RES getResultInfo() {
    	// Adds an empty RES on first access and reads it back.
    	if (getTransactionInfo().getRES() == null) {
    		setResultInfo(RES.Factory.newInstance());
    	}
    	return getTransactionInfo().getRES();
    }
    
    public void setResultInfo(RES resultInfo) {
    	if (resultInfo == null) {
    		return;
    	}
    	getTransactionInfo().setRES(resultInfo);
    }

    public String getReturnCd() {
    	// RCD is read here; its setter setReturnCd follows the ASA pair.
    	return getResultInfo().getRCD();
    }
    
    public String getAssumedApprovalStatus() {
    	return getResultInfo().getASA();
    }
    public void setAssumedApprovalStatus(String asaStatus) {
    	if (MiscUtils.isStringNullOrEmpty(asaStatus)) {
    		return;
    	}
    	getResultInfo().setASA(asaStatus);
    }
    public void setReturnCd(String returnCd) {
    	if (MiscUtils.isStringNullOrEmpty(returnCd)) {
    		return;
    	}
    	getResultInfo().setRCD(returnCd);
    }
    
    public String getMessage() {
    	return getResultInfo().getMSG();
    }
    public void setMessage(String message) {
    	if (MiscUtils.isStringNullOrEmpty(message)) {
    		return;
    	}
    	getResultInfo().setMSG(message);
    }
    
    public Date getResStartTime() {
    	// Turns the stored STM Calendar into a Date instant.
    	return getResultInfo().getSTM().getTime();
    }
    public void setResStartTime(Date startTime) {
    	if (startTime == null) {
    		return;
    	}
    	// Same Calendar wrapping as the other date setters, with the default time zone.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(startTime);
    	getResultInfo().setSTM(cal);
    }
    public Date getENDTime() {
    	// Turns the stored ETM Calendar into a Date instant.
    	return getResultInfo().getETM().getTime();
    }
    public void setENDTime(Date endTime) {
    	if (endTime == null) {
    		return;
    	}
    	// Same Calendar wrapping as setResStartTime, for ETM.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(endTime);
    	getResultInfo().setETM(cal);
    }
    public String getProcessor() {
    	return getResultInfo().getPRC();
    }
    
    public void setProcessor(String processor) {
    	if (MiscUtils.isStringNullOrEmpty(processor)) {
    		return;
    	}
    	getResultInfo().setPRC(processor);
    }
    
    public String getContactNumber() {
    	// TEL in RES, separate from the customer and shipping TEL fields.
    	return getResultInfo().getTEL();
    }
    
    public void setContactNumber(String contactNumber) {
    	if (MiscUtils.isStringNullOrEmpty(contactNumber)) {
    		return;
    	}
    	getResultInfo().setTEL(contactNumber);
    }
    
    public String getBankRespondCd() {
    	return getResultInfo().getBRC();
    }
    
    public void setBankRespondCd(String bankRespondCd) {
    	if (MiscUtils.isStringNullOrEmpty(bankRespondCd)) {
    		return;
    	}
    	getResultInfo().setBRC(bankRespondCd);
    }
    
    public String getCVCRespondCd() {
    	// CVR in RES holds the response to the card verification value, while setCVCMatchFlag
    	// writes the separate CVM flag on TRX.
    	return getResultInfo().getCVR();
    }
    
    public void setCVCRespondCd(String cvcRespondCd) {
    	if (MiscUtils.isStringNullOrEmpty(cvcRespondCd)) {
    		return;
    	}
    	getResultInfo().setCVR(cvcRespondCd);
    }
    
    public String getAVSRespondCd() {
    	return getResultInfo().getAVR();
    }
    public void setAVSRespondCd(String avsRespondCd) {
    	if (MiscUtils.isStringNullOrEmpty(avsRespondCd)) {
    		return;
    	}
    	getResultInfo().setAVR(avsRespondCd);
    }
    /*[[end] Result Information*/
    /* [[Start]Hosted Session Information*/
    public SES getHostedSessionInfo() {
    	// Adds an empty SES on first access and reads it back.
    	if (getTransactionInfo().getSES() == null) {
    		setHostedSessionInfo(SES.Factory.newInstance());
    	}
    	return getTransactionInfo().getSES();
    }

    public void setHostedSessionInfo(SES sessionInfo) {
    	if (sessionInfo == null) {
    		return;
    	}
    	getTransactionInfo().setSES(sessionInfo);
    }
    
    public void setHostedSessionInfo(IBMWebservicesSESWrapper sessionInfo) {
    	// Takes the SES held by another wrapper; when that wrapper returns null, nothing changes,
    	// matching the null rule of the SES overload.
    	if (sessionInfo.getHostedSessionInfo() == null) {
    		return;
    	}
    	getTransactionInfo().setSES(sessionInfo.getHostedSessionInfo());
    }
    /* [[End]Hosted Session Information*/
    /* [[Start]Authorization Information*/
    public AUT getAuthorizationInfo() {
    	// Adds an empty AUT on first access and reads it back.
    	if (getTransactionInfo().getAUT() == null) {
    		setAuthorizationInfo(AUT.Factory.newInstance());
    	}
    	return getTransactionInfo().getAUT();
    }
    
    public void setAuthorizationInfo(AUT resultInfo) {
    	// Null is ignored and the current AUT kept.
    	if (resultInfo == null) {
    		return;
    	}
    	getTransactionInfo().setAUT(resultInfo);
    }
    
    public String getAuthorizationCode() {
    	// AUC inside AUT, a different field from the TRX-level AUC read by getAuthorizationCd.
    	return getAuthorizationInfo().getAUC();
    }
    
    public void setAuthorizationCode(String authorizationCd) {
    	if (MiscUtils.isStringNullOrEmpty(authorizationCd)) {
    		return;
    	}
    	getAuthorizationInfo().setAUC(authorizationCd);
    }
    
    public String getMerchantId() {
    	// MID is read from and written to AUT only.
    	return getAuthorizationInfo().getMID();
    }
    public void setMerchantId(String marchantId) {
    	if (MiscUtils.isStringNullOrEmpty(marchantId)) {
    		return;
    	}
    	getAuthorizationInfo().setMID(marchantId);
    }
    /* [[end]Authorization Information*/
    // returns the scrambled account number, or an empty string when none is set.
    public String getACHMaskedAcctNumber()  {
		// getBankAcctInfo is reached twice here and adds an empty BAC first if none exists, so
		// this read can add a section to the document.
		if (!MiscUtils.isStringNullOrEmpty(getBankAcctInfo().getSAN())) {
			return getBankAcctInfo().getSAN();
		}
		return "";		
	}
    // returns the scrambled card number, or an empty string when none is set.
    public String getCardMaskedAcctNumber()  {
		// getCardInfo is reached twice here and adds an empty CRD first if none exists, so this
		// read can add a section to the document.
		if (!MiscUtils.isStringNullOrEmpty(getCardInfo().getSCN())) {
			return getCardInfo().getSCN();
		}
		return "";		
	}
}
