/*
 * Builds two lookup maps from response and tax codes to message text when the class loads. The
 * static initializer calls the void method CTSConstants on a shared instance. Since fields and
 * static blocks run in source order, the maps and code strings already exist when that method
 * runs.
 */
package com.minozo.epwf.common.constants;

import java.util.HashMap;

public class CTSConstants
{
    /**
     * Created before the maps below exist, which is harmless only because the same-named member
     * further down declares void and so is a method, not a constructor.
     */
    static CTSConstants ctsConstants = new CTSConstants();
    public static HashMap<String,String> CTS_TAX_CODE_MSG = new HashMap<String,String>();
    public static HashMap<String,String> CTS_RETURN_CODE_MSG = new HashMap<String,String>();
    
    
    
    /**
     * These fields are not final; reassigning one later does not change the map, which keeps the
     * key and message read at load time.
     */
    public static String CTS_RESPONSE_SUCCESS_CODE ="0000";
    public static String CTS_RESPONSE_SUCCESS_MSG ="Successful/normal run";
    public static String CTS_RESPONSE_NONSYSTEM_ERROR_CODE ="0001";
    public static String CTS_RESPONSE_NONSYSTEM_ERROR_MSG ="Non-system related incident occurred";
    public static String CTS_RESPONSE_SYSTEM_ERROR_CODE ="0002";
    public static String CTS_RESPONSE_SYSTEM_ERROR_MSG ="System related incident occurred";

    
    
    public static String TRAN_QTY="1";
    public static String ENTERPRISE_ID="USWC";
    public static String ENTITY_CODE="0000";
    public static String BUSINESS_ACTIVITY_CODE="0331";
    public static String MATERIAL_CODE="N";
    public static String COUNTRY="USA";
    public static String TAX_CAT_ID="ECNV";
    public static String OTH_TAX_CAT_ID="ECFB";
    public static String TAX_TYPE_ID="ALL";

    /**
     * Must stay below the map and code fields: moved above them, it would put into null maps and
     * fail class loading with ExceptionInInitializerError.
     */
    static
    {
        ctsConstants.CTSConstants();
    }

   
    
    public void CTSConstants()
    {
        CTS_RETURN_CODE_MSG.put(CTS_RESPONSE_SUCCESS_CODE, CTS_RESPONSE_SUCCESS_MSG);
        CTS_RETURN_CODE_MSG.put(CTS_RESPONSE_NONSYSTEM_ERROR_CODE, CTS_RESPONSE_NONSYSTEM_ERROR_MSG);
        CTS_RETURN_CODE_MSG.put(CTS_RESPONSE_SYSTEM_ERROR_CODE, CTS_RESPONSE_SYSTEM_ERROR_MSG);
        
        
        // mapping codes with error messages
        CTS_TAX_CODE_MSG.put("9501","Invalid program installation version");
        CTS_TAX_CODE_MSG.put("9502","Missing driver id");
        
        CTS_TAX_CODE_MSG.put("9503","Invalid business activity code");
        CTS_TAX_CODE_MSG.put("9504","Invalid transaction date");
        CTS_TAX_CODE_MSG.put("9505","Invalid transaction quantity");
        CTS_TAX_CODE_MSG.put("9518","Invalid tax type id");
        CTS_TAX_CODE_MSG.put("9519","Invalid country code");
        CTS_TAX_CODE_MSG.put("9520","Invalid state code");
        CTS_TAX_CODE_MSG.put("9521","Invalid tax area id");
        CTS_TAX_CODE_MSG.put("9522","Tax area id not found");
        CTS_TAX_CODE_MSG.put("9523","Invalid tax exemption id");
        
        // Two codes share one message, so the text alone cannot tell 9542 from 9549.
        CTS_TAX_CODE_MSG.put("9542","Tax data is not available for that date");
        CTS_TAX_CODE_MSG.put("9549","Tax data is not available for that date");
        CTS_TAX_CODE_MSG.put("9550","Invalid tax jurisdiction id");
        
        
    }
}
