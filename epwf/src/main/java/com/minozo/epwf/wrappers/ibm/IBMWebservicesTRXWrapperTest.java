/*
 * JUnit 3 test that builds TRX wrappers by hand through their setters and prints the resulting XML
 * for inspection. testAll is the method the runner discovers by its "test" prefix, and it drives
 * only the ACH scenario. The other scenario fills nearly every TRX field, then parses the printed
 * XML into a second wrapper to show the data round-trips through text. The output is printed
 * rather than asserted, so a run fails only if a setter, the serializer or the parser throws.
 */
package com.minozo.epwf.wrappers.ibm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class IBMWebservicesTRXWrapperTest extends TestCase
{
	private static String DEF_USER_ID = "JUNIT-TEST";
			
	protected void setUp() throws Exception 
	{
		super.setUp();
	}
	
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}
	
	/**
	 * JUnit 3 runs only public no-argument methods whose names begin with "test". The run_ methods
	 * run only when called from here, and just the ACH one is called.
	 */
	public void testAll()
	{
		run_IBMWebservicesACHVerifyWrapper();
	}

	/**
	 * Fills nearly every TRX setter with placeholder values, then round-trips the XML. Only an
	 * XmlException from parsing is caught; any exception a setter throws reaches JUnit and fails
	 * the run.
	 */
	public void run_IBMWebservicesTRXWrapper()
	{
		IBMWebservicesTRXWrapper trxBean1 = new IBMWebservicesTRXWrapper();
		// A single Date instance is reused for the order, invoice, maturity, birth and response
		// times, so all of them serialize to the same instant.
		Date beforeTax1 = new Date();
		// One Double of 100 is reused for the net, tax, gross and installment gross amounts, so
		// the printed amounts are all equal.
		Double taxID = new Double("100");		
		trxBean1.setTransactionID("TransID1");
		trxBean1.setService("NewService");
		trxBean1.setProjectCd("NewProj");
		trxBean1.setMerchantCountry("NewYork");
		trxBean1.setTransactionReference("Reference1");
		trxBean1.setProfileReference("Profile1");
		trxBean1.setInstrumentReference("InsReference");
		trxBean1.setSessionReference("SessionReference");
		trxBean1.setConsentMedium("consentMedium");
		trxBean1.setOrderNumber("orderNumber");
		trxBean1.setOrderDate(beforeTax1);
		trxBean1.setInvoiceNumber("invoiceNumber");
		trxBean1.setInvoiceDate(beforeTax1);
		trxBean1.setPaymentNumber("paymentNumber");
		trxBean1.setCostCenter("costCenter");
		trxBean1.setCustomerCode("customerCd");
		trxBean1.setTransactionLabel0("transLabel");
		trxBean1.setTransactionLabel1("transLabel");
		trxBean1.setTransactionLabel2("transLabel");
		trxBean1.setTransactionLabel3("transLabel");
		trxBean1.setTransactionLabel4("transLabel");
		trxBean1.setTransactionLabel5("transLabel");
		trxBean1.setTransactionLabel6("transLabel");
		trxBean1.setTransactionLabel7("transLabel");
		trxBean1.setTransactionLabel8("transLabel");
		trxBean1.setTransactionLabel9("transLabel");
		trxBean1.setCurrency("currency");
		trxBean1.setNetAmount(taxID);
		trxBean1.setTaxAmount(taxID);
		trxBean1.setGrossAmount(taxID);
		trxBean1.setCVCMatchFlag(true);
		trxBean1.setAuthorizationCd("authorizationcd");
		trxBean1.setMaturityDate(beforeTax1);
		trxBean1.setPaymentMethod("paymentMethod");
		trxBean1.setCustNumber("custNumber");
		trxBean1.setCustType("custType");
		trxBean1.setCusFirstName("Example");
		trxBean1.setCusLastName("Customer");
		trxBean1.setCusCity("Denver");
		trxBean1.setCusCompanyName("Acme");
		trxBean1.setCusAddressLine1("addressLine1");
		trxBean1.setCusZipCode("522426");
		trxBean1.setCusState("NA");
		trxBean1.setCusCountry("NA1");
		trxBean1.setCusPhoneNumber("5550100000");
		trxBean1.setCusEmail("user@mail.example");
		trxBean1.setShtFirstName("Example");
		trxBean1.setShtLastName("Customer");
		trxBean1.setShtCity("Denver");
		trxBean1.setShtCompanyName("Acme");
		trxBean1.setShtAddressLine1("addressLine1");
		trxBean1.setShtZipCode("522426");
		trxBean1.setShtState("NA");
		trxBean1.setShtCountry("NA1");
		trxBean1.setShtPhoneNumber("5550100000");
		trxBean1.setShtEmail("user@mail.example");
		trxBean1.setNumberOfInstallments(12);
		trxBean1.setBipGrossAmount(taxID);
		trxBean1.setBacInstrumentID("Inst1");
		trxBean1.setAcctNumber("12344545");
		trxBean1.setScrambledAcctNumber("124345325477676");
		trxBean1.setRoutingNumber("213wqew3213132");
		trxBean1.setBankName("ICICI");
		trxBean1.setMandateNumber("23124dsfew231");
		trxBean1.setIsBacDefault(true);
		trxBean1.setCardInstrumentID("2313dr342");
		trxBean1.setCardNumber("342567");
		trxBean1.setScrambledCardNumber("32434233");
		trxBean1.setIssueNumber("1232sdewrer");
		trxBean1.setExpirationDate("12/12/1212");
		trxBean1.setCardBrand("VISA");
		trxBean1.setIsCRDDefault(false);
		trxBean1.setCardVerificationCd("21323sddsf21312");
		trxBean1.setCardNumLast4Digits("12gr");
		trxBean1.setDateOfBirth(beforeTax1);
		trxBean1.setDriverLicenseNum("32142432");
		trxBean1.setDriverLicenseState("NA");
		trxBean1.set3DSecureXID("reqrewqre");
		trxBean1.set3DSecureStatus("Com");
		trxBean1.setECommerceIndicator(1);
		trxBean1.setAcctHolderAuthValue("acctHolderAuthValue");
		trxBean1.setReturnCd("ReturnCd");
		trxBean1.setMessage("message");
		trxBean1.setResStartTime(beforeTax1);
		trxBean1.setENDTime(beforeTax1);
		trxBean1.setProcessor("processor");
		trxBean1.setContactNumber("5550100000");
		trxBean1.setBankRespondCd("Success");
		trxBean1.setCVCRespondCd("Success");
		trxBean1.setAVSRespondCd("Success");
		
		// getXml comes from the base wrapper and gives the serialized document that the next step
		// parses.
		System.out.println("\n Before ============> \n"+trxBean1.getXml()+"\n");
		try 
		{
			// Parsing the printed text into a second wrapper checks that the XML is well-formed
			// and loads as a TRX document; comparing the two printouts shows whether any field was
			// lost.
			IBMWebservicesTRXWrapper trxBean2 = new IBMWebservicesTRXWrapper(trxBean1.getXml());
			System.out.println("After ============> \n"+trxBean2.getXml());
		} 
		catch (XmlException e) 
		{
			// A parse failure is only printed, so the test still passes when the round-trip fails.
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a minimal request with the ACHVerify service, business customer details and bank
	 * account and routing numbers, and no card data. It prints the result without parsing it back.
	 */
	public void run_IBMWebservicesACHVerifyWrapper()
	{
		IBMWebservicesTRXWrapper trxBean1 = new IBMWebservicesTRXWrapper();
		
		trxBean1.setService("ACHVerify");
		trxBean1.setProjectCd("QWESTEXT");
		trxBean1.setConsentMedium("Internet");
		trxBean1.setOrderNumber("12345");
		trxBean1.setMerchantCountry("US");
		
		trxBean1.setCurrency("USD");
		// The gross amount is set to net plus tax: 1000.00 + 100.00 = 1100.00. The setter itself
		// does not enforce this.
		trxBean1.setNetAmount(new Double(1000.00));
		trxBean1.setTaxAmount(new Double(100.00));
		trxBean1.setGrossAmount(new Double(1100.00));
		
		trxBean1.setCustNumber("1");
		trxBean1.setCustType("Business"); 
		
		trxBean1.setCusCity("Denver");
		trxBean1.setCusCompanyName("Acme");
		trxBean1.setCusAddressLine1("100 Example Street");
		trxBean1.setCusZipCode("00000");
		trxBean1.setCusState("CO");
		trxBean1.setCusCountry("US");
		trxBean1.setCusPhoneNumber("5550100001");
		trxBean1.setCusEmail("contact@mail.example");
		
		trxBean1.setAcctNumber("123456789");
		trxBean1.setRoutingNumber("123123123");
 
		// Adjusts the wrapper's XmlOptions before printing. The empty substitute map affects only
		// loading, while setUseDefaultNamespace makes the printed XML declare the schema namespace
		// as the default namespace rather than through a prefix.
		XmlOptions options = trxBean1.getXmlOptions();
		Map<String,String> namespaceMap = new HashMap<String,String>();
		options.setUseDefaultNamespace();
		options.setLoadSubstituteNamespaces(namespaceMap);
		
		// Serializes the bean directly with the adjusted options rather than through getXml, so
		// the output reflects the option changes above.
		System.out.println("\n Before ========> \n"+trxBean1.getXmlBean().xmlText(options)+"\n");
	}
}
