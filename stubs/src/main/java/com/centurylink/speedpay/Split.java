// Stand-in for the SOAP client of the payment processor (Speedpay): the Split bean.
package com.centurylink.speedpay;

public class Split implements java.io.Serializable {

}
