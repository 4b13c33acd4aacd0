// Stand-in for the SOAP client of the payment processor (Speedpay): the AuthenticationInformation bean.
package com.centurylink.speedpay;

public class AuthenticationInformation implements java.io.Serializable {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
