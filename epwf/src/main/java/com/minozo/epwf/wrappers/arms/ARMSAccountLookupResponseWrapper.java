/*
 * Wraps a new or parsed account lookup response document and turns its optional fields into plain
 * values. Each getter reaches the root element through getResponse(), then reads one child. String
 * getters map both an absent element and an empty string to null, while amounts, the date and the
 * address come back as the stored objects. There are no setters, so the wrapper only reads. The
 * no-argument constructor adds an empty root; the other two take a ready bean or parse XML text,
 * throwing XmlException when the text does not parse.
 */
package com.minozo.epwf.wrappers.arms;

import com.minozo.arms.bim.xmlSchema.MonetaryT;
import com.minozo.arms.xmlSchema.ARMSAddressTDocument;
import com.minozo.arms.xmlSchema.ARMSOORAccountLookupResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps an ARMSOORAccountLookupResponse document and exposes its fields read only.
 */
public class ARMSAccountLookupResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds the root element at once, since getResponse() never creates one itself.
	 */
	public ARMSAccountLookupResponseWrapper() {
		super(ARMSOORAccountLookupResponseDocument.Factory.newInstance());
		getResponseDocument().addNewARMSOORAccountLookupResponse();
	}

	public ARMSAccountLookupResponseWrapper(ARMSOORAccountLookupResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parsing happens before delegation, so malformed text fails here and no wrapper is built.
	 */
	public ARMSAccountLookupResponseWrapper(String respXml) throws XmlException {
	    	this(ARMSOORAccountLookupResponseDocument.Factory.parse(respXml));
	    }
	
	public ARMSOORAccountLookupResponseDocument getResponseDocument(){
		return (ARMSOORAccountLookupResponseDocument)getXmlBean();
	}
    
	/**
	 * Unlike the request wrapper, this never adds a missing root element, so the wrapped response
	 * must already contain one.
	 */
	public ARMSOORAccountLookupResponseDocument.ARMSOORAccountLookupResponse getResponse() {
	
		// With no root element this returns null, and each getter below then throws
		// NullPointerException on its first call.
		return getResponseDocument().getARMSOORAccountLookupResponse();
	}
        
	  /**
	   * In the String getters an absent element and an empty string both give null, so callers can
	   * test only for null.
	   */
	  public String getErrorCode(){
		  // The element is read twice, once for the test and once for the value; for example, an
		  // ErrorCode of "" gives null and "E1" gives "E1".
		  if (getResponse().getErrorCode() != null) {
			  String s = getResponse().getErrorCode();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getErrorMessage(){
		  String s = null;
		  if (getResponse().getErrorMessage() != null) {
			  s = getResponse().getErrorMessage();
			  if (!s.equals("")){
				  // Returns a new String object with the same characters rather than the stored
				  // instance.
				  return(new String(s));
			  }
		  }
		  return(null);
	  }
	  
	  public String getBillingAccntId(){
		  if (getResponse().getBillingAccntId() != null) {
			  String s = getResponse().getBillingAccntId();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getBillingApplicationId(){
		  String s = null;
		  if (getResponse().getBillingApplicationId() != null) {
			  s = getResponse().getBillingApplicationId();
			  if (!s.equals("")){
				  return(new String(s));
			  }
		  }
		  return(null);
	  }
	  
	  
	  /**
	   * Amounts and dates are returned as stored, and null when the element is absent.
	   */
	  public MonetaryT getActualDueAmt(){
		  if (getResponse().getActualDueAmt() != null) {
			  return(getResponse().getActualDueAmt());
		  }
		  return(null);
	  }
	  
	  /**
	   * Unlike getSendTimeStamp in the account management wrapper, this hands back the Calendar
	   * itself rather than a Date.
	   */
	  public Calendar getLastBillCycleDate(){
		  if (getResponse().getLastBillCycleDate() != null) {
			  return(getResponse().getLastBillCycleDate());
		  }
		  return(null);
	  }
	  
	  public MonetaryT getLastBillCurrentChargesAmt(){
		  if (getResponse().getLastBillCurrentChargesAmt() != null) {
			  return(getResponse().getLastBillCurrentChargesAmt());
		  }
		  return(null);
	  }
	  
	  /**
	   * The customer type is a plain string here, not an enum, so any text other than "" is passed
	   * through unchecked.
	   */
	  public String getCustomerType(){
		  if (getResponse().getCustomerType() != null) {
			  String s = getResponse().getCustomerType();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getPaymentMethod(){
		  if (getResponse().getPaymentMethod() != null) {
			  String s = getResponse().getPaymentMethod();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getWalletRefID(){
		  if (getResponse().getWalletRefID() != null) {
			  String s = getResponse().getWalletRefID();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getBillingAcctRegion(){
		  if (getResponse().getBillingAcctRegion() != null) {
			  String s = getResponse().getBillingAcctRegion();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  /**
	   * Status codes are passed through as text, and no set of allowed values is checked here.
	   */
	  public String getAcctStatusCode(){
		  if (getResponse().getAcctStatusCode() != null) {
			  String s = getResponse().getAcctStatusCode();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getCustomerFirstName(){
		  if (getResponse().getCustomerFirstName() != null) {
			  String s = getResponse().getCustomerFirstName();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getCustomerLastName(){
		  if (getResponse().getCustomerLastName() != null) {
			  String s = getResponse().getCustomerLastName();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  public String getBusinessName(){
		  if (getResponse().getBusinessName() != null) {
			  String s = getResponse().getBusinessName();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
	  
	  /**
	   * Returns the stored address element, or null when the response has none.
	   */
	  public ARMSAddressTDocument.ARMSAddressT getARMSAddressT(){
		  ARMSAddressTDocument.ARMSAddressT address = null;
		  if (getResponse().getARMSAddressT() != null) {
			  address = getResponse().getARMSAddressT();
			  if (!address.equals("")){
				  return(address);
			  }
		  }
		  return(null);
	  }
	  
	  /**
	   * Only an exact "" becomes null, so an address made only of spaces is returned as it stands.
	   */
	  public String getCustomerEmailAddress(){
		  if (getResponse().getCustomerEmailAddress() != null) {
			  String s = getResponse().getCustomerEmailAddress();
			  if (!s.equals("")){
				  return(s);
			  }
		  }
		  return(null);
	  }
        
}
