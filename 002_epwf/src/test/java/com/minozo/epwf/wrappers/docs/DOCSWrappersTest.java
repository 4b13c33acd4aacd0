package com.minozo.epwf.wrappers.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.docs.xmlSchema.CompanyCodeDocument.CompanyCode;
import com.minozo.docs.xmlSchema.MiscAttributeDocument.MiscAttribute;

/** DOCS intake: the request's empty-value rule and attributes, the status of a reply. */
public class DOCSWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"";

	@Test
	public void requestIgnoresEmptyValuesAndReadsAttributes() {
		DocsIntakeSvcRequestWrapper request = new DocsIntakeSvcRequestWrapper();
		request.setBillingAcctNumber("3035551234123");
		request.setBillingAcctNumber(" ");
		request.setCompanyCode(CompanyCode.LQ);
		MiscAttribute attribute = request.getMiscAttrList().addNewMiscAttribute();
		attribute.setAttributeName("EnrollmentRequestId");
		attribute.setAttributeValue("42");
		assertEquals("3035551234123", request.getBillingAcctNumber());
		assertEquals("42", request.getMiscAttributeData(0));
		assertTrue(request.toString().contains("Company Code: LQ"));
	}

	@Test
	public void replyStatusFailedOrSuccess() throws Exception {
		DocsIntakeSvcResponseWrapper failed = new DocsIntakeSvcResponseWrapper("<DOCSIntakeSvcResponse" + NS + "><TranStatus>f</TranStatus>"
				+ "<bim:HostErrorList><bim:ErrorList><bim:ErrorCode>D1</bim:ErrorCode></bim:ErrorList></bim:HostErrorList></DOCSIntakeSvcResponse>");
		assertTrue(failed.isTransactionFailed());
		assertFalse(failed.isTransactionSuccess());
		assertEquals("D1", failed.getErrorLists().getErrorListArray(0).getErrorCode());

		DocsIntakeSvcResponseWrapper none = new DocsIntakeSvcResponseWrapper();
		assertFalse(none.isTransactionFailed());
		assertFalse(none.isTransactionSuccess());
	}
}
