/*
 * Checks the static field checks that the payment handlers use on a request. Each validator
 * returns null when the value passes. Otherwise it returns an array of error lists, and the code
 * helper reads the first error's code from it. convertCRISBTN instead returns the normalised
 * account number, or INVALID_BAN.
 */
package com.minozo.epwf.common.validations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument.BillingAcctRegion;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument.CustomerType;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument.PaymentTypeCode;
import com.minozo.epwf.xmlSchema.WalletTypeDocument.WalletType;

/** The request validations that the payment handlers rest on. */
public class PaymentValidationsHelperTest {

    @Test
    public void paymentAmountIsRequiredAtLeastACentAndDepositsComeInFives() {
        // A missing amount gives 10005. An amount of 0.009, below one cent, gives 10006.
        assertEquals("10005", code(PaymentValidationsHelper.validatePaymentAmt(null, null, null, null, "")));
        assertEquals("10006", code(PaymentValidationsHelper.validatePaymentAmt(new BigDecimal("0.009"), null, null, null, "")));
        // With PaymentTypeCode.D, region IR and customer type CON, 25.50 fails with 10029 and
        // 25.00 passes. With type P, the same 25.50 passes.
        assertEquals("10029", code(PaymentValidationsHelper.validatePaymentAmt(new BigDecimal("25.50"), BillingAcctRegion.IR,
                PaymentTypeCode.D, CustomerType.CON, "")));
        assertNull(PaymentValidationsHelper.validatePaymentAmt(new BigDecimal("25.00"), BillingAcctRegion.IR, PaymentTypeCode.D,
                CustomerType.CON, ""));
        assertNull(PaymentValidationsHelper.validatePaymentAmt(new BigDecimal("25.50"), BillingAcctRegion.IR, PaymentTypeCode.P,
                CustomerType.CON, ""));
    }

    @Test
    public void feesAndTaxesMayNotBeNegative() {
        // Zero is allowed; only amounts below zero fail, 10004 for the fee and 10045 for the total
        // tax.
        assertEquals("10004", code(PaymentValidationsHelper.validateConvenienceFeeAmt(new BigDecimal("-1"), "")));
        assertEquals("10045", code(PaymentValidationsHelper.validateTotalTaxAmt(new BigDecimal("-0.01"), "")));
        assertNull(PaymentValidationsHelper.validateConvenienceFeeAmt(BigDecimal.ZERO, ""));
    }

    @Test
    public void walletRefIsRequiredWithAWalletTypeOrWhenNoInstrumentIsAllowed() {
        // No reference with both flags false gives 10022. An empty reference with a wallet type
        // counts as missing too.
        assertEquals("10022", code(PaymentValidationsHelper.validateWalletRef(null, null, Boolean.FALSE, Boolean.FALSE)));
        assertEquals("10022", code(PaymentValidationsHelper.validateWalletRef("", WalletType.REC, null, null)));
        // With the first flag true, a missing reference is allowed.
        assertNull(PaymentValidationsHelper.validateWalletRef(null, null, Boolean.TRUE, Boolean.FALSE));
    }

    @Test
    public void givenContactDetailsMustBeWellFormed() {
        assertEquals("10017", code(PaymentValidationsHelper.validateEmail("nobody-at-example")));
        // The email is optional: null passes and only a malformed address fails. A blank billing
        // account id fails with 10030.
        assertNull(PaymentValidationsHelper.validateEmail(null));
        assertEquals("10030", code(PaymentValidationsHelper.validateBillingAccountId(" ")));
    }

    @Test
    public void crisAccountNumbersAreNormalisedByLength() {
        // A 14-character number loses a leading S or 9, and one ending in U is kept whole. Any
        // other 14-character form, and a 10-digit number, give INVALID_BAN.
        assertEquals("3035551234567", PaymentValidationsHelper.convertCRISBTN("S3035551234567"));
        assertEquals("3035551234567", PaymentValidationsHelper.convertCRISBTN("93035551234567"));
        assertEquals("3035551234567U", PaymentValidationsHelper.convertCRISBTN("3035551234567U"));
        assertEquals("INVALID_BAN", PaymentValidationsHelper.convertCRISBTN("3035551234567X"));
        assertEquals("INVALID_BAN", PaymentValidationsHelper.convertCRISBTN("3035551234"));
    }

    @Test
    public void aPaymentWithoutScheduleTypeOrDestinationGetsItsValidationError() {
        // A new, empty Payment lacks both fields, so each validator reports its own code.
        PaymentDocument.Payment payment = PaymentDocument.Payment.Factory.newInstance();
        assertEquals("10036", code(PaymentValidationsHelper.validatePaymentScheduleType(payment)));
        assertEquals("10052", code(PaymentValidationsHelper.validateDestinationApplicationId(payment)));
    }

    /**
     * Throws NullPointerException when the validator passed, because the array is then null.
     * Callers use it only where an error is expected.
     */
    private static String code(ErrorListDocument.ErrorList[] errors) {
        return errors[0].getErrorCode();
    }
}
