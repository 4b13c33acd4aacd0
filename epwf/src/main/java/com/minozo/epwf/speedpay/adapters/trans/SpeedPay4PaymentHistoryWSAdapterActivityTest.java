/*
 * Declares an empty class that has no fields or methods.
 */
package com.minozo.epwf.speedpay.adapters.trans;

public class SpeedPay4PaymentHistoryWSAdapterActivityTest {

}
