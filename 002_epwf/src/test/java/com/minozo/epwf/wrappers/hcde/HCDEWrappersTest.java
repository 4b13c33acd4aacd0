package com.minozo.epwf.wrappers.hcde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The HCDE gateway wrappers: session and transaction replies, their error lists, guarded setters. */
public class HCDEWrappersTest {

	private static final String NS = " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"";

	@Test
	public void sessionReplyWithoutNamespaceGivesStatusAndErrors() throws Exception {
		HCDEWebServicesHSDWrapper hsd = new HCDEWebServicesHSDWrapper("<HSD><SID>S1</SID><SEU>https://pay/s1</SEU>"
				+ "<RES><RCD>1</RCD><ELT><ERC>E01</ERC><ERM>Bad amount</ERM></ELT><ELT><ERC>E02</ERC></ELT></RES></HSD>");
		assertEquals("1", hsd.getResponseStatusCode());
		assertEquals(2, hsd.getErrorListAsArray().length);
		assertEquals("Bad amount", hsd.getErrorListAsArray()[0].getERM());
	}

	@Test
	public void transactionReplyErrorsByIndex() throws Exception {
		HCDEWebServicesTRXWrapper trx = new HCDEWebServicesTRXWrapper("<TRX" + NS + "><PMT><AMT>10.00</AMT></PMT>"
				+ "<RES><RCD>0</RCD><ELT><ERC>W1</ERC></ELT><ELT><ERC>W2</ERC></ELT></RES></TRX>");
		assertEquals("0", trx.getResponseCode());
		assertEquals("10.00", trx.getPaymentAmount());
		assertEquals("W2", trx.getErrorAtSpecificIndex(1).getERC());
		assertNull("past the end", trx.getErrorAtSpecificIndex(2));
		assertEquals("absent and empty read as empty", "", trx.getInvoiceDate());
	}

	@Test
	public void settersKeepEarlierValuesOnEmptyInput() {
		HCDEWebServicesTRXWrapper trx = new HCDEWebServicesTRXWrapper();
		trx.setResponseCode("0");
		trx.setResponseCode("");
		trx.setErrorList(null);
		assertEquals("0", trx.getResponseCode());
		assertEquals(0, trx.getErrorList().length);
	}

	@Test
	public void errorAndBatchWrappersReadTheirDocuments() throws Exception {
		HCDEWebServicesERRWrapper err = new HCDEWebServicesERRWrapper("<ERR><RCD>E9</RCD><MSG>Timeout</MSG></ERR>");
		assertEquals("E9", err.getReturnCode());
		assertEquals("Timeout", err.getErrorMessage());

		HCDEWebservicesBATWrapper bat = new HCDEWebservicesBATWrapper("<BAT><SEQ>3</SEQ><BST>C</BST></BAT>");
		assertEquals("3", bat.getSequenceNumber());
		assertEquals("C", bat.getBatchStatus());
	}
}
