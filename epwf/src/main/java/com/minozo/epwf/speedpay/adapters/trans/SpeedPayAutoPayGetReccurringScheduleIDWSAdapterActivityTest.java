/*
 * Declares an empty class; it has no fields or methods.
 */
package com.minozo.epwf.speedpay.adapters.trans;

public class SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivityTest {

}
