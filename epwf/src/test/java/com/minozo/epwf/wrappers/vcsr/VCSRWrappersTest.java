package com.minozo.epwf.wrappers.vcsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The VCSR reply rules that the account data and AutoPay eligibility processors rest on: a bare
 * reply is read, its error code is trimmed before "00" counts as success, and the first record's
 * account status is cut to four characters.
 */
public class VCSRWrappersTest {

	private static String reply(String errorCode, String status) {
		return "<VirtualCSRReply><VirtualCSRInfo><CustomerServiceRecord><AccountInfo><CustomerAccountStatus>" + status
				+ "</CustomerAccountStatus></AccountInfo></CustomerServiceRecord></VirtualCSRInfo><MessageStatus><ErrorCode>"
				+ errorCode + "</ErrorCode></MessageStatus></VirtualCSRReply>";
	}

	@Test
	public void replyErrorCodeAndAccountStatusAreReadFromTheBareReply() throws Exception {
		VCSRResponseWrapper ok = new VCSRResponseWrapper(reply(" 00 ", "PDISC"));
		assertFalse(ok.containError());
		assertEquals("PDIS", ok.getAccountStatus());
		assertEquals("SNP", new VCSRResponseWrapper(reply("00", "SNP")).getAccountStatus());
		assertTrue(new VCSRResponseWrapper(reply("17", "LIVE")).containError());
	}

	@Test
	public void replyWithoutRecordsOrErrorCodeIsReadAsAnError() throws Exception {
		VCSRResponseWrapper empty = new VCSRResponseWrapper("<VirtualCSRReply><VirtualCSRInfo/></VirtualCSRReply>");
		assertNull(empty.getAccountStatus());
		assertTrue(empty.containError());
	}
}
