package com.minozo.epwf.wrappers.iabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.minozo.iabs.bim.xmlSchema.IdentificationT;
import com.minozo.iabs.xmlSchema.IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData;
import com.minozo.iabs.xmlSchema.NotationTypeDocument.NotationType;

/** IABS notation creation: the notation data of a request and its validation. */
public class IABSWrappersTest {

	@Test
	public void notationDataIsReplacedAndValidated() throws Exception {
		IABSNotationCreationRequestWrapper request = new IABSNotationCreationRequestWrapper();
		IABSNotationCreationRequestData data = IABSNotationCreationRequestData.Factory.newInstance();
		IdentificationT key = data.addNewNotationKey();
		key.setType(IdentificationT.Type.GENERIC_ID);
		key.setStringValue("3035551234123");
		data.setNotationType(NotationType.BAN);
		data.setNotationText("Payment received");
		request.setIABSNotationCreationRequestData(new IABSNotationCreationRequestData[] { data, data });
		request.setIABSNotationCreationRequestData(new IABSNotationCreationRequestData[] { data });
		assertEquals(1, request.getIABSNotationCreationRequestData().size());
		assertEquals("3035551234123", request.getIABSNotationCreationRequestData().get(0).getNotationKeyArray(0).getStringValue());

		IABSNotationCreationRequestWrapper bad = new IABSNotationCreationRequestWrapper("<IABSNotationCreationRequest"
				+ " xmlns=\"http://www.minozo.com/XMLSchema\"><IABSNotationCreationRequestData><NotationType>NOTE</NotationType>"
				+ "</IABSNotationCreationRequestData><Unknown/></IABSNotationCreationRequest>");
		assertFalse(bad.validate());
		assertEquals(2, bad.getRequestWrapperErrorMessage().split(",").length);
	}
}
