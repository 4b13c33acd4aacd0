/*
 * Declares an empty class with no fields or methods.
 */
package com.minozo.epwf.speedpay.adapters.trans;

public class SpeedPay4DeletePaymentWSAdapterActityTest {

}
