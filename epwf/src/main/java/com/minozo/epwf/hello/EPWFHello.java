/*
 * Builds a greeting by putting the fixed "Hello, " before the given name.
 */
package com.minozo.epwf.hello;

public class EPWFHello {

	public String helloMethod(String name){
		return "Hello, " + name;
	}

}
