/*
 * Inserts recurring schedules through the payment service's SOAP 1.2 port. Then, for a given
 * account, it runs SPAYProcessorForRecurringScheduleRetrieval on an autopay request and reads the
 * enrollment status and the bank or card details from the wrapper it fills. Each account number
 * carries one case: a bank schedule inserted once for the class, a card schedule, a schedule with
 * no debit data, and an account with no schedule at all.
 */
package com.minozo.epwf.processor.walletmgmt;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

import com.centurylink.speedpayServices.CustomerInformation;
import com.centurylink.speedpayServices.DebitInformation;
import com.centurylink.speedpayServices.RecurringScheduleInsertRecord;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpayServices.SpeedpayPaymentType;
import com.centurylink.speedpayServices.SpeedpayTranstype;
import com.centurylink.speedpayServices.holders.SpeedpayPaymentPostResultHolder;
import com.minozo.epwf.wrappers.epwf.AutoPayManagementRequestWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;

/**
 * An account's autopay enrollment read from the payment processor's recurring schedules.
 */
public class SPAYProcessorForRecurringScheduleRetrievalTest {

	@BeforeClass
	public static void enrolAnAccount() throws Exception {
		CustomerInformation customer = new CustomerInformation();
		// The credit account is the id that the request later names in BillingAcctId, which is how
		// the retrieval finds this schedule.
		customer.setCreditAccount("3035557000001");
		DebitInformation debit = new DebitInformation();
		// ACH with a CHECKING transaction type is the bank case whose account and routing numbers
		// come back in BACInfo.
		debit.setPaymentType(SpeedpayPaymentType.ACH);
		debit.setTranstype(SpeedpayTranstype.CHECKING);
		debit.setDebitAccount("000123456789");
		debit.setDebitRouting("102000021");
		RecurringScheduleInsertRecord schedule = new RecurringScheduleInsertRecord();
		schedule.setCustomerInformation(customer);
		schedule.setDebitInformation(debit);
		// The insert passes null as its first argument and a fresh result holder whose content is
		// never read; only the later retrieval is checked.
		new SpeedpayExtendedServiceLocator().getSpeedpayExtendedServiceSoap12(new URL("http://127.0.0.1/spay"))
				.insertRecurringSchedule(null, schedule, new SpeedpayPaymentPostResultHolder());
	}

	private static HCDEWebServicesHSDWrapper autoPayOf(String account) throws Exception {
		// The request XML carries only the input channel and the account. Each call gets a new
		// output wrapper, so no state carries over between tests.
		AutoPayManagementRequestWrapper request = new AutoPayManagementRequestWrapper(
				"<AutoPayMangementRequest xmlns=\"http://www.minozo.com/XMLSchema\"><InputChannelId>IVR</InputChannelId>"
						+ "<AccountDetails><BillingAcctId>" + account + "</BillingAcctId></AccountDetails></AutoPayMangementRequest>");
		return new SPAYProcessorForRecurringScheduleRetrieval().process(request, new HCDEWebServicesHSDWrapper());
	}

	@Test
	public void anActiveBankScheduleIsEnrolledWithItsMaskedAccount() throws Exception {
		HCDEWebServicesHSDWrapper autoPay = autoPayOf("3035557000001");
		assertEquals("ENROLLED", autoPay.getAutoPayEnrollmentStatus());
		// The account 000123456789 comes back as twelve asterisks followed by its last four
		// digits, 6789: sixteen characters, not the twelve of the source.
		assertEquals("************6789", autoPay.getBACInfo().getMAC());
		assertEquals("102000021", autoPay.getBACInfo().getRTN());
		// The CHECKING transaction type is reported as 'Checking'.
		assertEquals("Checking", autoPay.getBACInfo().getATP());
	}

	@Test
	public void anActiveCardScheduleCarriesItsExpiryDateToTheMillisecond() throws Exception {
		CustomerInformation customer = new CustomerInformation();
		customer.setCreditAccount("3035557000004");
		DebitInformation debit = new DebitInformation();
		debit.setPaymentType(SpeedpayPaymentType.CC);
		// This GregorianCalendar constructor leaves the millisecond at 0. Setting 123 shows
		// whether the expiry survives without being truncated to seconds.
		Calendar expiry = new GregorianCalendar(2027, Calendar.MARCH, 31, 23, 59, 59);
		expiry.set(Calendar.MILLISECOND, 123);
		debit.setExpDate(expiry);
		RecurringScheduleInsertRecord schedule = new RecurringScheduleInsertRecord();
		schedule.setCustomerInformation(customer);
		schedule.setDebitInformation(debit);
		new SpeedpayExtendedServiceLocator().getSpeedpayExtendedServiceSoap12(new URL("http://127.0.0.1/spay"))
				.insertRecurringSchedule(null, schedule, new SpeedpayPaymentPostResultHolder());
		HCDEWebServicesHSDWrapper autoPay = autoPayOf("3035557000004");
		assertEquals("ENROLLED", autoPay.getAutoPayEnrollmentStatus());
		// Expected as text in the form year-month-day hours:minutes:seconds.millis, with the 123
		// kept.
		assertEquals("2027-03-31 23:59:59.123", autoPay.getCRDInfo().getEXP());
	}

	@Test
	public void anActiveScheduleWithoutDebitInformationIsEnrolled() throws Exception {
		CustomerInformation customer = new CustomerInformation();
		customer.setCreditAccount("3035557000003");
		// No DebitInformation is set, so the retrieval must handle a schedule without it and still
		// report ENROLLED.
		RecurringScheduleInsertRecord schedule = new RecurringScheduleInsertRecord();
		schedule.setCustomerInformation(customer);
		new SpeedpayExtendedServiceLocator().getSpeedpayExtendedServiceSoap12(new URL("http://127.0.0.1/spay"))
				.insertRecurringSchedule(null, schedule, new SpeedpayPaymentPostResultHolder());
		assertEquals("ENROLLED", autoPayOf("3035557000003").getAutoPayEnrollmentStatus());
	}

	@Test
	public void anAccountWithoutScheduleIsNotEnrolled() throws Exception {
		// No test inserts a schedule for this account.
		assertEquals("NOT_ENROLLED", autoPayOf("3035557000002").getAutoPayEnrollmentStatus());
	}
}
