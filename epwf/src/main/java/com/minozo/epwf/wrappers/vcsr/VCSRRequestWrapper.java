/*
 * Builds and serializes a virtual CSR request document through XmlBeans. The no-arg constructor
 * creates the element skeleton (header, authorization, LECBTN with BTN, and criteria) that the
 * setters write into. The other constructors keep whatever the given or parsed document holds, so
 * getters and setters on them may reach absent elements. Flag setters convert text to schema
 * enums, the BTN setters split a phone number string at fixed positions, and getXml strips the
 * root start tag down to its bare name when serializing.
 */
package com.minozo.epwf.wrappers.vcsr;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.ARTISRequestHeader;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.ARTISRequestHeader.HierarchyCalloutFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.EntityCode;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.IgnoreFormattingErrorFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.LineGroupingFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.MergeCompletedOrdersOnlyFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.MergeZeroDueDateFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.MultipleCSRFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.CSRRequestCriteria.USOCEnglishDescFlag;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.LECBTN;
import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument.VirtualCSRRequest.LECBTN.BTN;

import org.apache.xmlbeans.XmlException;

public class VCSRRequestWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 0L;
	public static final String REQUEST_WRAPPER = "REQUEST_WRAPPER";

	/**
	 * Order matters here: LECBTN must exist before BTN is added under it. Every element must exist
	 * before the setters run, because the setters navigate to it without creating anything.
	 */
	public VCSRRequestWrapper() {
		super(VirtualCSRRequestDocument.Factory.newInstance());
		this.getRequestDocument().addNewVirtualCSRRequest();
		this.getRequest().addNewARTISRequestHeader();
		this.getRequest().addNewAuthorizationInfo();
		this.getRequest().addNewLECBTN();
		this.getRequest().getLECBTN().addNewBTN();
		this.getRequest().addNewCSRRequestCriteria();
	}

	public VCSRRequestWrapper(VirtualCSRRequestDocument xmlBean) {
		super(xmlBean);
	}

	public VCSRRequestWrapper(String request) throws XmlException {
		this(VirtualCSRRequestDocument.Factory.parse(request));
	}

	public VirtualCSRRequestDocument getRequestDocument() {
		return (VirtualCSRRequestDocument) this.getXmlBean();
	}

	public VirtualCSRRequest getRequest() {
		return this.getRequestDocument().getVirtualCSRRequest();
	}

	public ARTISRequestHeader getARTISRequestHeader() {
		return this.getRequest().getARTISRequestHeader();
	}

	public void setARTISCorrelationId(String id) {
		this.getARTISRequestHeader().setARTISCorrelationId(id);
	}

	/**
	 * forString maps the text to the schema enum, and text outside the enum gives null, which is
	 * then passed to the setter. The other flag and code setters below work the same way.
	 */
	public void setHierarchyCalloutFlag(String flag) {
		HierarchyCalloutFlag.Enum flagEnum = HierarchyCalloutFlag.Enum
				.forString(flag);
		this.getARTISRequestHeader().setHierarchyCalloutFlag(flagEnum);
	}

	public void setTimeOutSecond(String sec) {
		this.getRequest().setTimeOutSecond(sec);
	}

	public LECBTN getLECBTN() {
		return this.getRequest().getLECBTN();
	}

	public BTN getBTN() {
		return this.getRequest().getLECBTN().getBTN();
	}

	/**
	 * Needs btn to have at least ten characters, or substring throws. For example, "3035551234"
	 * gives NPA "303", NXX "555" and line "1234". The customer code passes through
	 * getNotNullString before it is set.
	 */
	public void setBtnCus(String btn, String cus) {
		this.getBTN().setNPA(btn.substring(0, 3));
		this.getBTN().setNXX(btn.substring(3, 6));
		this.getBTN().setLineNumber(btn.substring(6, 10));
		this.getLECBTN().setCustomerCode(MiscUtils.getNotNullString(cus));
	}

	/**
	 * Splits a BTN into NPA, NXX and line number, and a customer code when
	 * the string is long enough; parts missing from a short string are left
	 * unset.
	 * 
	 * @param btn
	 */
	public void setBtn(String btn) {

		// Each part is set only when the string reaches that part's end index. So "30355" sets NPA
		// "303" alone and leaves NXX, line and customer code unchanged, and a null or empty string
		// sets nothing.
		if (!MiscUtils.isStringNullOrEmpty(btn)) {
			if (btn.length() >= 3) {
				String npa = btn.substring(0, 3);
				this.getBTN().setNPA(npa);
			}
			if (btn.length() >= 6) {
				String nxx = btn.substring(3, 6);
				this.getBTN().setNXX(nxx);
			}
			if (btn.length() >= 10) {
				String line = btn.substring(6, 10);
				this.getBTN().setLineNumber(line);
			}
			// Characters 10 to 12 form the customer code, so "3035551234ABC" sets customer code
			// "ABC". Characters beyond the thirteenth are ignored.
			if (btn.length() >= 13) {
				String custcode = btn.substring(10, 13);
				this.getLECBTN().setCustomerCode(custcode);
			}
		}
	}
	
	/**
	 * Like setBtnCus, this needs at least ten characters, but it always sets the customer code to
	 * an empty string.
	 */
	public void setBtn10(String btn) {

		this.getBTN().setNPA(btn.substring(0, 3));
		this.getBTN().setNXX(btn.substring(3, 6));
		this.getBTN().setLineNumber(btn.substring(6, 10));
		this.getLECBTN().setCustomerCode("");
	}

	/**
	 * Reads the authorization element without creating it, so it relies on the no-arg constructor
	 * or on a parsed document that contains one.
	 */
	public void setUserIdPassword(String userId, String password) {
		this.getRequest().getAuthorizationInfo().setUserId(userId);
		this.getRequest().getAuthorizationInfo().setPassword(password);
	}

	public CSRRequestCriteria getCSRRequestCriteria() {
		return this.getRequest().getCSRRequestCriteria();
	}

	public void setRequestPurpose(String purpose) {
		this.getCSRRequestCriteria().setRequestPurpose(purpose);
	}

	public void setRecordCount(String count) {
		this.getCSRRequestCriteria().setRecordCount(count);
	}

	public void setUSOCEnglishDescFlag(String flag) {
		USOCEnglishDescFlag.Enum flagEnum = USOCEnglishDescFlag.Enum
				.forString(flag);
		this.getCSRRequestCriteria().setUSOCEnglishDescFlag(flagEnum);
	}

	public void setMultipleCSRFlag(String flag) {
		MultipleCSRFlag.Enum flagEnum = MultipleCSRFlag.Enum.forString(flag);
		this.getCSRRequestCriteria().setMultipleCSRFlag(flagEnum);
	}

	public void setLineGroupingFlag(String flag) {
		LineGroupingFlag.Enum flagEnum = LineGroupingFlag.Enum.forString(flag);
		this.getCSRRequestCriteria().setLineGroupingFlag(flagEnum);
	}

	public void setIgnoreFormattingErrorFlag(String flag) {
		IgnoreFormattingErrorFlag.Enum flagEnum = IgnoreFormattingErrorFlag.Enum
				.forString(flag);
		this.getCSRRequestCriteria().setIgnoreFormattingErrorFlag(flagEnum);
	}

	public void setEntityCode(String code) {
		EntityCode.Enum codeEnum = EntityCode.Enum.forString(code);
		this.getCSRRequestCriteria().setEntityCode(codeEnum);
	}

	public void setMergeZeroDueDateFlag(String flag) {
		MergeZeroDueDateFlag.Enum flagEnum = MergeZeroDueDateFlag.Enum
				.forString(flag);
		this.getCSRRequestCriteria().setMergeZeroDueDateFlag(flagEnum);
	}

	public void setMergeCompletedOrdersOnlyFlag(String flag) {
		MergeCompletedOrdersOnlyFlag.Enum flagEnum = MergeCompletedOrdersOnlyFlag.Enum
				.forString(flag);
		this.getCSRRequestCriteria().setMergeCompletedOrdersOnlyFlag(flagEnum);
	}

	@Override
	public String getXml() {
		String req = this.getRequestDocument().toString();
		// The "." in the pattern does not match line breaks, so this rewrites only from the first
		// "<VirtualCSRRequest" to the end of that line. A start tag such as <VirtualCSRRequest
		// xmlns="..."> becomes a bare <VirtualCSRRequest>, and anything else on that line is
		// dropped too.
		req = req.replaceFirst(
				"<VirtualCSRRequest.*",
				"<VirtualCSRRequest>");
		return req;
	}

}
