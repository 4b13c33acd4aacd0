// Stand-in for the SOAP client of the order system's product update service (OES): the AuthenticationInfoT bean.
package com.minozo.www.XMLSchema.BIM;

public class AuthenticationInfoT implements java.io.Serializable {

	private String authenticationId;
	private String authenticationPassword;

	public String getAuthenticationId() {
		return authenticationId;
	}

	public void setAuthenticationId(String authenticationId) {
		this.authenticationId = authenticationId;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	public void setAuthenticationPassword(String authenticationPassword) {
		this.authenticationPassword = authenticationPassword;
	}
}
