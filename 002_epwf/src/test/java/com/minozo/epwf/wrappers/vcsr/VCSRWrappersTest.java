package com.minozo.epwf.wrappers.vcsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** VCSR: the BTN split and bare root of the request, the status and live account of a reply. */
public class VCSRWrappersTest {

	private static String reply(String errorCode, String... statuses) {
		StringBuilder xml = new StringBuilder("<VirtualCSRReply><VirtualCSRInfo>");
		for (String status : statuses) {
			xml.append("<CustomerServiceRecord><AccountInfo><CustomerAccountStatus>").append(status)
					.append("</CustomerAccountStatus><PrimaryClassOfService>1FR</PrimaryClassOfService></AccountInfo></CustomerServiceRecord>");
		}
		return xml.append("</VirtualCSRInfo><MessageStatus><ErrorCode>").append(errorCode)
				.append("</ErrorCode><ErrorMessage>msg</ErrorMessage></MessageStatus></VirtualCSRReply>").toString();
	}

	@Test
	public void requestSplitsTheBtnByLength() {
		VCSRRequestWrapper request = new VCSRRequestWrapper();
		request.setBtn("3035551");
		assertEquals("555", request.getBTN().getNXX());
		assertNull(request.getBTN().getLineNumber());
		request.setBtn("3035551234ABC9");
		assertEquals("1234", request.getBTN().getLineNumber());
		assertEquals("ABC", request.getLECBTN().getCustomerCode());
		request.setEntityCode("EALL");
		assertTrue("sent without namespace declarations", request.getXml().contains("<VirtualCSRRequest>"));
	}

	@Test
	public void replyStatusIsReadFromTheBareReply() throws Exception {
		VCSRResponseWrapper ok = new VCSRResponseWrapper(reply(" 00 ", "PDISC", "LIVE"));
		assertFalse(ok.containError());
		assertEquals("PDIS", ok.getAccountStatus());
		assertEquals("LIVE", ok.getLiveAccount().getAccountInfo().getCustomerAccountStatus());
		assertTrue(ok.isAcctFinalorDisconnected());

		VCSRResponseWrapper failed = new VCSRResponseWrapper(reply("17", "LIVE"));
		assertTrue(failed.containError());
		assertEquals("msg", failed.getErrorMessage());
		assertNull(failed.getLiveAccount());
	}
}
