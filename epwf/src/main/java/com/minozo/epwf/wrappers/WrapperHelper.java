/*
 * Static helpers that the request wrappers use to check field formats and to normalise values read
 * from XMLBeans elements. The validators return false or null on bad, null or failing input and do
 * not throw. The value readers accept either an XMLBeans element or any other object and turn it
 * into a string.
 */
package com.minozo.epwf.wrappers;

import com.minozo.epwf.common.utils.MiscUtils;

import java.net.Inet6Address;

import javax.mail.internet.InternetAddress;

import org.apache.xmlbeans.impl.values.XmlObjectBase;

public class WrapperHelper {
  public static final String EMAIL_VALIDATION_STRING = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

  public static boolean isValidTelephoneNumberCustCode(String tnCustCode) {
    if (MiscUtils.isStringNullOrEmpty(tnCustCode)) {
      return false;
    }
    if (tnCustCode.length() != 13) {
      return false;
    }
    // A customer-coded number is 13 characters, and only its first 10 are checked as the telephone
    // number: "3035551234ABC" is checked as "3035551234".
    return WrapperHelper.isValidTelephoneNumber(tnCustCode.substring(0, 10));
  }
  
  public static boolean isValidTelephoneNumber(String npa, String nxx, String line) {
    String _npa = MiscUtils.getNotNullString(npa);
    String _nxx = MiscUtils.getNotNullString(nxx);
    String _line = MiscUtils.getNotNullString(line);
    // The three parts are joined and checked together, so a 3-, 3- and 4-character split gives the
    // 10 characters needed.
    return WrapperHelper.isValidTelephoneNumber(_npa + _nxx + _line);
  }
  
  public static boolean isValidTelephoneNumber(String tn) {
    if (MiscUtils.isStringNullOrEmpty(tn)) {
      return false;
    }
    // Only the length is checked, so any 10 characters pass, digits or not.
    if (tn.length() != 10) {
      return false;
    }
    return true;    
  }
  
  public static boolean isRequiredElementFilled(Object o) {
    String s = null;
    
    try {
      if(o==null) {
        return false;
      }
      // XMLBeans elements give their text content, and other objects give String.valueOf. Any
      // exception while reading counts as not filled.
      if(o instanceof XmlObjectBase) {
        XmlObjectBase xs = (XmlObjectBase)o;
        s = xs.getStringValue();
      } else {
        s = String.valueOf(o);
      }
    } catch (Exception e) {
      return false;
    }
    if(!MiscUtils.getNotNullString(s).equals(""))
      return true;
    else
      return false;
  }  
  
  public static String getXmlValue(Object o) {
    String s = null;
    try {
      if(o==null) {
        return "";
      }
      if(o instanceof XmlObjectBase) {
        XmlObjectBase xs = (XmlObjectBase)o;
        s = xs.getStringValue();
      } else {
        s = String.valueOf(o);
      }
    } catch (Exception e) {
      return "";
    }
    
    // A null input or a read failure yields "", so callers always get a string back.
    return MiscUtils.removeMultipleSpacesWithinString(s);
  }
  
  public static String getXmlValueAndReplaceSpecialChars(Object o) {
    String s = WrapperHelper.getXmlValue(o);
    return WrapperHelper.replaceSpecialChars(s);
  }

  public static String replaceSpecialChars(String s) {
    // The patterns are not regex metacharacters, so each one is replaced literally; for example
    // "A&B" becomes "A B" before the space clean-up.
    s = s.replaceAll("&", " ");
    s = s.replaceAll("<", " ");
    s = s.replaceAll(">", " ");
    s = s.replaceAll("'", " ");
    s = s.replaceAll("\"", " ");
    s = MiscUtils.removeMultipleSpacesWithinString(s);
    return s;
  }

  public static String getValidZip(String zip) {
    zip = MiscUtils.getNotNullString(zip);
    try {
      // Three forms are accepted: "12345", "12345-6789" and "123456789". Anything else, including
      // "1234", returns null.
      if (zip.matches("^\\d{5}$"))
        return zip;
      if (zip.matches("^\\d{5}-\\d{4}$")) {
        return zip;
      }
      if (zip.matches("^\\d{9}$")) {
        return zip;
      }
    } catch(Exception e)
    {
      return null;
    }
    return null;
  }
  
  public static boolean isValidEmailAddress(String email) {
    if(email==null)
      return false;
    try{
      // The address must pass both InternetAddress.validate and the word-based pattern; a parse or
      // validation failure returns false.
      InternetAddress ia = new InternetAddress(email); 
      ia.validate();
      return email.matches(EMAIL_VALIDATION_STRING);
    } catch (Exception e) {
      return false;
    }
  }
  
  public static boolean isValidServiceOrderNumber (String orderNum) {
    if(orderNum==null)
      return false;
    orderNum = MiscUtils.getNotNullString(orderNum);
    try {
      // ^[cCnNrRtT]\d{8}$ 
      return orderNum.matches("^[cCnNrRtT]\\d{8}$");
    } catch (Exception e) {
      return false;
    }
  }
  
  public static boolean isValidEntityCode (String code) {
    code = MiscUtils.getNotNullString(code);
    if (code == null)
      return false;
    // Lengths 3, 4 and 5 pass.
    if(code.length()>=3 && code.length()<=5)
      return true;
    return false;
  }
  
  public static boolean isValidIPAddress(String ip) {
    if(ip==null)
      return false;
    try {
      // getByName is InetAddress's static method, so IPv4 text passes too; only literal addresses
      // reach it, so no lookup is made.
      String s = MiscUtils.getNotNullString(ip);
      if (s.indexOf(':') < 0
          && !s.matches("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$"))
        return false;
      Inet6Address.getByName(s);
    } catch (Exception e) {
      return false;
    }
    return true;    
  }    
}
