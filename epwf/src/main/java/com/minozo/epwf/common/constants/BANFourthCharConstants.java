/*
 * Translates a letter to a digit through a static map filled once at class load.
 */
package com.minozo.epwf.common.constants;

import java.util.HashMap;

public class BANFourthCharConstants {

    public static HashMap<String, String> banFourthCharMap = new HashMap<String, String>();
    static
    {
      banFourthCharMap.put("A", "0");
      banFourthCharMap.put("B", "1");
      banFourthCharMap.put("C", "2");
      banFourthCharMap.put("D", "3");
      banFourthCharMap.put("E", "4");
      banFourthCharMap.put("F", "5");
      banFourthCharMap.put("G", "6");
      banFourthCharMap.put("H", "7");
      banFourthCharMap.put("J", "8");
      banFourthCharMap.put("K", "9");
    }
}
