package com.minozo.epwf.wrappers.ibm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ibm.xmlns.prod.ps.f1.schema.TRX;

/** The IBM gateway wrappers: replies without a namespace, the tri-state flags, guarded setters. */
public class IBMWrappersTest {

	@Test
	public void transactionReplyWithoutNamespaceIsRead() throws Exception {
		IBMWebservicesTRXWrapper trx = new IBMWebservicesTRXWrapper("<TRX><RES><RCD>0000</RCD><MSG>Approved</MSG></RES>"
				+ "<XID>X1</XID><AUT><AUC>A12</AUC></AUT><BAC><ACN>123</ACN><DEF>true</DEF></BAC><REC>yes</REC><ATM>false</ATM></TRX>");
		assertEquals("0000", trx.getReturnCd());
		assertEquals("Approved", trx.getMessage());
		assertEquals("X1", trx.getTransactionID());
		assertEquals(Boolean.TRUE, trx.getIsBacDefault());
		assertNull("only true/false count", trx.isRecurring());
		assertEquals(Boolean.FALSE, trx.isATMRoutingAllowed());
	}

	@Test
	public void emptyValuesDoNotOverwrite() {
		IBMWebservicesTRXWrapper trx = new IBMWebservicesTRXWrapper();
		trx.setTransactionID("X1");
		trx.setTransactionID("");
		trx.setIsRecurring(Boolean.TRUE);
		assertEquals("X1", trx.getTransactionID());
		assertEquals(Boolean.TRUE, trx.isRecurring());
	}

	@Test
	public void errorAndBatchRepliesAreRead() throws Exception {
		IBMWebservicesERRWrapper err = new IBMWebservicesERRWrapper(
				"<ERR><XID>X9</XID><RCD>E100</RCD><MSG>Invalid card</MSG></ERR>");
		assertEquals("E100", err.getReturnCode());
		assertEquals("Invalid card", err.getErrorMessage());
		assertNull(err.getExternalTransactionID());

		IBMWebservicesBATWrapper bat = new IBMWebservicesBATWrapper("<BAT><SRC>EPWF</SRC><SEQ>7</SEQ><CNT>2</CNT>"
				+ "<TRX><XID>1</XID></TRX><TRX><XID>2</XID></TRX><ERR><RCD>E1</RCD></ERR></BAT>");
		assertEquals(7, bat.getSequenceNumber());
		assertEquals(2, bat.getTransactionInfo().size());
		assertEquals("E1", bat.getErrorInfo().get(0).getRCD());
		bat.setTransactionInfo(new TRX[0]);
		assertEquals("an empty array keeps the entries", 2, bat.getTransactionInfo().size());
	}

	@Test
	public void profileListsBankAccountsAndCards() throws Exception {
		IBMWebservicesPROWrapper pro = new IBMWebservicesPROWrapper(
				"<PRO><PID>P1</PID><BAC><ACN>1</ACN></BAC><CRD><SCN>4111</SCN></CRD><CRD><SCN>5500</SCN></CRD></PRO>");
		assertEquals("P1", pro.getPID());
		assertEquals(1, pro.getBACList().size());
		assertEquals("5500", pro.getCRDList().get(1).getSCN());
	}
}
