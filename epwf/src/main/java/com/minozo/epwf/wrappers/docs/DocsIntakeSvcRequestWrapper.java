/*
 * Builds and reads a DOCS intake service request document with a single DOCSIntakeSvcRequest root.
 * The root carries source systems, account and order identifiers, company code, service type,
 * request date and a misc attribute list. Unlike the tax wrappers, XML is parsed exactly as given.
 * String setters write only non-empty values, and string getters return null when the root is
 * absent. toString assembles an HTML summary from those getters.
 */
package com.minozo.epwf.wrappers.docs;

import com.minozo.docs.bim.xmlSchema.ARTISHeaderDocument;
import com.minozo.docs.xmlSchema.CompanyCodeDocument;
import com.minozo.docs.xmlSchema.DOCSIntakeSvcRequestDocument;
import com.minozo.docs.xmlSchema.MiscAttributeListDocument;
import com.minozo.docs.xmlSchema.SvcTypeDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.xmlbeans.XmlException;

public class DocsIntakeSvcRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	ArrayList<String> errList = new ArrayList<String>();
		
	/**
	 * Creates the root here, because getRequest never creates it; the other constructors take
	 * whatever root the given document has.
	 */
	public DocsIntakeSvcRequestWrapper()	{
		super(DOCSIntakeSvcRequestDocument.Factory.newInstance());
		getRequestDocument().addNewDOCSIntakeSvcRequest();		
	}
	
	public DocsIntakeSvcRequestWrapper(DOCSIntakeSvcRequestDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * Parses the text as-is with no namespace rewriting; malformed input throws XmlException.
	 */
	public DocsIntakeSvcRequestWrapper(String request) throws XmlException {
		this(DOCSIntakeSvcRequestDocument.Factory.parse(request));
	}

	public DOCSIntakeSvcRequestDocument getRequestDocument() {
		return (DOCSIntakeSvcRequestDocument)getXmlBean();
	}

	public DOCSIntakeSvcRequestDocument.DOCSIntakeSvcRequest getRequest() {
		return getRequestDocument().getDOCSIntakeSvcRequest();
	}

	
	/**
	 * A null header is ignored, leaving any existing header in place.
	 */
	public void setARTISHeader(ARTISHeaderDocument.ARTISHeader artisHeader) {
		if(artisHeader != null)
			getRequest().setARTISHeader(artisHeader);
	}

	/**
	 * The value is written only when MiscUtils.isStringNullOrEmpty reports false. Passing null or
	 * "" therefore keeps the earlier value rather than clearing it, and the other string setters
	 * follow the same rule.
	 */
	public void setBillingAcctNumber(String biilingAcctNo){
		if(!MiscUtils.isStringNullOrEmpty(biilingAcctNo))
		getRequest().setBillingAcctNumber(biilingAcctNo);
	}

	public void setMessageSrcSystem(String msgSrcSystem) {
		if(!MiscUtils.isStringNullOrEmpty(msgSrcSystem))
		getRequest().setMessageSrcSystem(msgSrcSystem);
	}
	
	public void setRequestSrcSystem(String reqSrcSystem){
		if(!MiscUtils.isStringNullOrEmpty(reqSrcSystem))
		getRequest().setRequestSrcSystem(reqSrcSystem);
	}
	
	/**
	 * The enum setters pass their argument straight through with no check, unlike the string
	 * setters.
	 */
	public void setCompanyCode(CompanyCodeDocument.CompanyCode.Enum companyCd){
		getRequest().setCompanyCode(companyCd);
	}
	
	public void setSvcType(com.minozo.docs.xmlSchema.SvcTypeDocument.SvcType.Enum srcType){
		getRequest().setSvcType(srcType);
	}
	
	public void setRequestTypeCode(String reqTypeCd){
		if(!MiscUtils.isStringNullOrEmpty(reqTypeCd))
		getRequest().setRequestTypeCode(reqTypeCd);
	}
	
	public void setServiceOrderNumber(String serviceOrdNum){
		if(!MiscUtils.isStringNullOrEmpty(serviceOrdNum))
		getRequest().setServiceOrderNumber(serviceOrdNum);
	}

	/**
	 * Adds an empty list on first use so callers can append attributes to it; getMiscAttributeData
	 * only reads and never creates the list.
	 */
	public MiscAttributeListDocument.MiscAttributeList getMiscAttrList() {
		if(getRequest().getMiscAttributeList() != null)
			return getRequest().getMiscAttributeList();
		else
			return getRequest().addNewMiscAttributeList();
	}
	
	/**
	 * A null calendar is ignored, keeping any date already set.
	 */
	public void setRequestDate(Calendar cal){
		if(cal != null)
		getRequest().setRequestDate(cal);
	}
	
	/**
	 * Returns null when the document has no root; the three string getters that follow behave the
	 * same way.
	 */
	public String getBillingAcctNumber(){
		String str = null;
		if(getRequest() != null)
			str = getRequest().getBillingAcctNumber();
		return str;
	}
	
	public String getMessageSrcSystem(){
		String str = null;
		if(getRequest() != null)
			str = getRequest().getMessageSrcSystem();
		return str;
	}
	
	public String getRequestSrcSystem(){
		String str = null;
		if(getRequest() != null)
			str = getRequest().getRequestSrcSystem();
		return str;
	}
	
	public String getServiceOrderNumber(){
		String str = null;
		if(getRequest() != null)
			str = getRequest().getServiceOrderNumber();
		return str;
	}
	
	/**
	 * Reads the enum with no check on the root element.
	 */
	public CompanyCodeDocument.CompanyCode.Enum getCompanyCode(){
		CompanyCodeDocument.CompanyCode.Enum str = null;
		str = getRequest().getCompanyCode();
		return str;
	}
	
	/**
	 * Returns the service type's string form under the name of service order type.
	 */
	public String getServiceOrderType(){
		String str = null;
		if(getRequest() != null)
			str = getRequest().getSvcType().toString();
		return str;
	}
	
	/**
	 * Converts the stored Calendar with getTime, and yields null when either the root or the date
	 * is missing.
	 */
	public Date getRequestDate(){
		Date dt = null;
		if(getRequest() != null && getRequest().getRequestDate() != null)
			dt = getRequest().getRequestDate().getTime();
		return dt;
	}
	
	/**
	 * pos is a zero-based index into the MiscAttribute array. The result is null when the list is
	 * absent, and an index past the array's end makes the XmlBeans accessor throw
	 * IndexOutOfBoundsException.
	 */
	public String getMiscAttributeData(int pos){
		String data = null;
		if(getRequest() != null && getRequest().getMiscAttributeList() != null)
			data = getRequest().getMiscAttributeList().getMiscAttributeArray(pos).getAttributeValue();		
		return data;
	}
	
	@Override
	public String toString() {
		// Joins the fields with "<br/>" for HTML display, and takes the enrollment request id from
		// misc attribute 0. A null string value prints as "null" through StringBuilder.append.
		StringBuilder log = new StringBuilder();

		log.append("Message Source System: ").append(getMessageSrcSystem())
				.append("<br/>").append("Request Source System: ").append(
						getRequestSrcSystem()).append("<br/>").append(
						"FTS Order Number: ").append(getServiceOrderNumber())
				.append("<br/>").append("Company Code: ").append(
						getCompanyCode().toString()).append("<br/>").append(
						"Billing Account Number: ").append(
						getBillingAcctNumber()).append("<br/>").append(
						"Enrollment Request Id: ").append(
						getMiscAttributeData(0));

		return log.toString();
	}	
}
