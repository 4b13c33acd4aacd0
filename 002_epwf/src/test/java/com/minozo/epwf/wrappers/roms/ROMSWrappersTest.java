package com.minozo.epwf.wrappers.roms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.roms.bim.xmlSchema.IdentificationT;
import com.minozo.roms.bim.xmlSchema.ResponseT;
import com.minozo.roms.bim.xmlSchema.TransactionStatusDocument.TransactionStatus;
import com.minozo.roms.xmlSchema.ServiceOrderDocument.ServiceOrder;

/** ROMS fallout update: request validation and the status of a reply. */
public class ROMSWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"";

	@Test
	public void requestValidation() throws Exception {
		UpdateFalloutOrderRequestWrapper request = new UpdateFalloutOrderRequestWrapper();
		ServiceOrder order = ServiceOrder.Factory.newInstance();
		IdentificationT attribute = order.addNewAttributeList();
		attribute.setType(IdentificationT.Type.GENERIC_ID);
		attribute.setName("EnrollmentId");
		attribute.setStringValue("77");
		request.setServiceOrder(order);
		assertTrue(request.validate());

		UpdateFalloutOrderRequestWrapper bad = new UpdateFalloutOrderRequestWrapper("<UpdateFalloutOrderRequest" + NS
				+ "><ServiceOrder><AttributeList Type=\"OTHER\">1</AttributeList></ServiceOrder></UpdateFalloutOrderRequest>");
		assertFalse(bad.validate());
		assertTrue(bad.getRequestWrapperErrorMessage().length() > 0);
	}

	@Test
	public void replyStatusIsAnEnumeration() throws Exception {
		UpdateFalloutOrderResponseWrapper reply = new UpdateFalloutOrderResponseWrapper("<UpdateFalloutOrderResponse" + NS
				+ "><Response><bim:MessageStatus><bim:ErrorCode>0</bim:ErrorCode><bim:TransactionStatus>W</bim:TransactionStatus>"
				+ "</bim:MessageStatus></Response></UpdateFalloutOrderResponse>");
		ResponseT response = reply.getResponseT();
		assertEquals(TransactionStatus.W, response.getMessageStatus().getTransactionStatus());
		assertEquals("0", response.getMessageStatus().getErrorCode());
	}
}
