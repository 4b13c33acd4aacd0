package com.minozo.epwf.wrappers.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.opus.request.xmlSchema.DisputeDataDocument.DisputeData;

/** OPUS dispute feed: request validation and the ticket number and message code of a reply. */
public class OPUSWrappersTest {

	@Test
	public void requestValidationJoinsErrors() throws Exception {
		OPUSRequestWrapper request = new OPUSRequestWrapper();
		DisputeData data = DisputeData.Factory.newInstance();
		data.addNewBillDisputeInfo().setRequestorName("Acme");
		request.setDisputeData(data);
		assertTrue(request.validate());

		OPUSRequestWrapper bad = new OPUSRequestWrapper("<XMLFeed xmlns=\"http://www.minozo.com/XMLSchema\"><DisputeData><BillDisputeInfo>"
				+ "<InquiryIndicator>MAYBE</InquiryIndicator></BillDisputeInfo><Attachments><AttachmentIsPresent>NO</AttachmentIsPresent>"
				+ "</Attachments></DisputeData></XMLFeed>");
		assertFalse(bad.validate());
		assertEquals(2, bad.getRequestWrapperErrorMessage().split(",").length);
	}

	@Test
	public void replyTicketAndMessageCode() throws Exception {
		OPUSResponseWrapper reply = new OPUSResponseWrapper("<XMLFeedResponse><DisputeData><BillDisputeDetail>"
				+ "<MinozoDisputeNum>T-100</MinozoDisputeNum></BillDisputeDetail></DisputeData>"
				+ "<MessageList><Message><MessageCode>0</MessageCode></Message></MessageList></XMLFeedResponse>");
		assertEquals("T-100", reply.getTicketNumber().getStringValue());
		assertEquals("0", reply.getMessageCode());
	}
}
