package com.minozo.epwf.wrappers.nfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

import com.biopop.alertInputSchema.ContactType;
import com.biopop.alertInputSchema.SubstitutionType;

/** NFS notification: the alert the server sends and the status it reads from the reply. */
public class NFSWrappersTest {

	@Test
	public void alertCarriesContactsAndSubstitutions() {
		NFSNotificationTransactionRequestWrapper request = new NFSNotificationTransactionRequestWrapper();
		request.setAlertKeyword("PAYMENT_CONFIRMATION");
		ContactType first = ContactType.Factory.newInstance();
		first.setAccount("A1");
		ContactType second = ContactType.Factory.newInstance();
		second.setAccount("A2");
		request.setContacts(Arrays.asList(first, second));
		request.setContacts(Arrays.asList(second));
		SubstitutionType amount = SubstitutionType.Factory.newInstance();
		amount.setName("AMOUNT");
		amount.setValue("10.00");
		request.setNotificationSubstitution(new SubstitutionType[] { amount });
		assertEquals("contacts are replaced", 1, request.getNotificationContacts().sizeOfContactArray());
		assertEquals("A2", request.getNotificationContacts().getContactArray(0).getAccount());
		assertEquals("10.00", request.getNotificationAlert().getNotificationSubstitution().getSubstitutionArray(0).getValue());

		request.setNotificationSubstitution(null);
		assertEquals("an empty substitution stays", 0,
				request.getNotificationAlert().getNotificationSubstitution().sizeOfSubstitutionArray());
	}

	@Test
	public void replyStatusAndMissingParts() throws Exception {
		NFSNotificationTransactionResponseWrapper reply = new NFSNotificationTransactionResponseWrapper(
				"<InitiateNotificationResponse xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\">"
				+ "<MessageStatus><bim:SrcSystem>NFS</bim:SrcSystem><bim:TransactionStatus>F</bim:TransactionStatus>"
				+ "<bim:ErrorCode>E5</bim:ErrorCode></MessageStatus><RequestId>R1</RequestId>"
				+ "<bim:ARTISInfoObject><bim:TotalTime>12</bim:TotalTime></bim:ARTISInfoObject></InitiateNotificationResponse>");
		assertEquals("F", reply.getTransactionStatus());
		assertEquals("E5", reply.getErrorCode());
		assertEquals("R1", reply.getRequestID());
		assertEquals(BigInteger.valueOf(12), reply.getTotalTime());
		assertNull("no version block", reply.getTargetXSDName());

		NFSNotificationTransactionResponseWrapper empty = new NFSNotificationTransactionResponseWrapper();
		assertNull(empty.getTransactionStatus());
		assertNull(empty.getErrorCode());
	}
}
