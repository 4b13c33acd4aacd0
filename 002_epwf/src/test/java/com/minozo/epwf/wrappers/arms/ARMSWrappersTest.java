package com.minozo.epwf.wrappers.arms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** ARMS account lookup: empty values read as absent, the amounts and address of a reply. */
public class ARMSWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\"";

	@Test
	public void requestAccountIdEmptyReadsAsNull() {
		ARMSAccountLookupRequestWrapper request = new ARMSAccountLookupRequestWrapper();
		request.setBillingAccntId(" ");
		assertNull(request.getBillingAccntId());
		request.setBillingAccntId("B77");
		assertEquals("B77", request.getBillingAccntId());
	}

	@Test
	public void replyFieldsAndErrors() throws Exception {
		ARMSAccountLookupResponseWrapper reply = new ARMSAccountLookupResponseWrapper("<ARMSOORAccountLookupResponse" + NS
				+ "><ErrorCode></ErrorCode><BillingAccntId>B77</BillingAccntId><ActualDueAmt>40.10</ActualDueAmt>"
				+ "<LastBillCycleDate>2024-02-15</LastBillCycleDate><ARMSAddressT><City>Denver</City></ARMSAddressT></ARMSOORAccountLookupResponse>");
		assertNull("empty code means no error", reply.getErrorCode());
		assertEquals("B77", reply.getBillingAccntId());
		assertEquals("40.10", reply.getActualDueAmt().getStringValue());
		assertEquals(15, reply.getLastBillCycleDate().get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals("Denver", reply.getResponse().getARMSAddressT().getCity());
	}
}
