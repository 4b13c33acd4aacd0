/*
 * Holds short codes and a marker file name as strings; digit codes such as "5" are text, so they
 * match with equals, not by numeric comparison.
 */
package com.minozo.epwf.common.constants;

public class EDIConstants{
    public static final String NO_FALLOUT_FILE_NAME = "NoFalloutFileCreated";
    public static final String STR_N = "N";
    public static final String STR_O = "O";
    public static final String STR_B = "B";
    public static final String STR_D = "D";
    public static final String STR_FB = "FB";
    public static final String STR_P = "P";
    public static final String STR_ONE = "1";
    public static final String STR_FIVE = "5";
    public static final String STR_SIX = "6";
    public static final String STR_EIGHT = "8";
    public static final String STR_NINE = "9";
}
