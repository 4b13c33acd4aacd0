/*
 * Declares an empty class with no fields or methods at all.
 */
package com.minozo.epwf.speedpay.adapters.trans;

public class TransactionLoggerUtilityTest {

}
