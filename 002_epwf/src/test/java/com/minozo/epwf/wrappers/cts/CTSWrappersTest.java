package com.minozo.epwf.wrappers.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CTS tax request: the bare text the tax service takes is read into the schema and given back bare. */
public class CTSWrappersTest {

	@Test
	public void bareRequestRoundTrip() throws Exception {
		CTSRequestWrapper request = new CTSRequestWrapper("<TaxRequestItems><TaxRequest><AccountInfo>"
				+ "<EntityCode>E1</EntityCode></AccountInfo></TaxRequest></TaxRequestItems>");
		assertEquals("E1", request.getAccountInfo().getEntityCode());
		request.getAccountInfo().setEnterpriseId("ENT9");
		String xml = request.getXml();
		assertTrue(xml.contains("<TaxRequestItems>"));
		assertTrue(xml.contains("<EnterpriseId>ENT9</EnterpriseId>"));
		assertFalse(xml.contains("xs:"));
	}
}
