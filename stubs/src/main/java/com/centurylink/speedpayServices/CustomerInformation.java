// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the CustomerInformation bean.
package com.centurylink.speedpayServices;

/**
 * Equality is identity here, so two customers with the same fields are unequal; Axis-generated
 * beans compare all fields in equals and hashCode.
 */
public class CustomerInformation implements java.io.Serializable {

	private String creditAccount;
	private String debitAddress1;
	private String debitAddress2;
	private String debitCity;
	private String debitState;
	private String debitZip;
	private String debitName;
	private String debitJointName;
	private String creditFirstname;
	private String creditMiddle;
	private String creditLastname;
	private String creditCity;
	private String creditState;
	private String creditZip;
	private String phone;
	private String phone2;
	private String debitFirstName;
	private String debitLastName;

	public String getCreditAccount() {
		return creditAccount;
	}

	public void setCreditAccount(String creditAccount) {
		this.creditAccount = creditAccount;
	}

	public String getDebitAddress1() {
		return debitAddress1;
	}

	public void setDebitAddress1(String debitAddress1) {
		this.debitAddress1 = debitAddress1;
	}

	public String getDebitAddress2() {
		return debitAddress2;
	}

	public void setDebitAddress2(String debitAddress2) {
		this.debitAddress2 = debitAddress2;
	}

	public String getDebitCity() {
		return debitCity;
	}

	public void setDebitCity(String debitCity) {
		this.debitCity = debitCity;
	}

	public String getDebitState() {
		return debitState;
	}

	public void setDebitState(String debitState) {
		this.debitState = debitState;
	}

	public String getDebitZip() {
		return debitZip;
	}

	public void setDebitZip(String debitZip) {
		this.debitZip = debitZip;
	}

	public String getDebitName() {
		return debitName;
	}

	public void setDebitName(String debitName) {
		this.debitName = debitName;
	}

	public String getDebitJointName() {
		return debitJointName;
	}

	public void setDebitJointName(String debitJointName) {
		this.debitJointName = debitJointName;
	}

	public String getCreditFirstname() {
		return creditFirstname;
	}

	public void setCreditFirstname(String creditFirstname) {
		this.creditFirstname = creditFirstname;
	}

	public String getCreditMiddle() {
		return creditMiddle;
	}

	public void setCreditMiddle(String creditMiddle) {
		this.creditMiddle = creditMiddle;
	}

	public String getCreditLastname() {
		return creditLastname;
	}

	public void setCreditLastname(String creditLastname) {
		this.creditLastname = creditLastname;
	}

	public String getCreditCity() {
		return creditCity;
	}

	public void setCreditCity(String creditCity) {
		this.creditCity = creditCity;
	}

	public String getCreditState() {
		return creditState;
	}

	public void setCreditState(String creditState) {
		this.creditState = creditState;
	}

	public String getCreditZip() {
		return creditZip;
	}

	public void setCreditZip(String creditZip) {
		this.creditZip = creditZip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getDebitFirstName() {
		return debitFirstName;
	}

	public void setDebitFirstName(String debitFirstName) {
		this.debitFirstName = debitFirstName;
	}

	public String getDebitLastName() {
		return debitLastName;
	}

	public void setDebitLastName(String debitLastName) {
		this.debitLastName = debitLastName;
	}
}
