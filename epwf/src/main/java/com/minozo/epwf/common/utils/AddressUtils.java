/*
 * Returns the given address unchanged as its query form.
 */
package com.minozo.epwf.common.utils;

public class AddressUtils
{
  public static String formatQueryAddr(String inAddr)
  {
    return inAddr;
  }
}
