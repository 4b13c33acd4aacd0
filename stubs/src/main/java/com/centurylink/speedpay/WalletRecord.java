// Stand-in for the SOAP client of the payment processor (Speedpay): the WalletRecord bean.
package com.centurylink.speedpay;

import java.util.Calendar;

/**
 * Equality is identity here, so two wallets with the same fields are unequal; Axis-generated beans
 * compare all fields in equals and hashCode.
 */
public class WalletRecord implements java.io.Serializable {

	private String debitAccount;
	private SpeedpayPaymentType paymentType;
	private SpeedpayTranstype transType;
	private String cardType;
	private String debitRouting;
	private Calendar expirationDate;
	private String debitZip;
	private boolean defaultWallet;
	private String creditAccount;
	private String walletId;
	private String cvv;
	private String accountNickName;
	private Calendar createdDate;
	private String createdBy;
	private Calendar modifiedDate;
	private String modifiedBy;
	private boolean isCreditAccountUnauthorized;
	private boolean isCreditPerDebitVelocityFailure;
	private boolean isDebitAccountUnauthorized;
	private boolean isDebitVelocityFailure;

	public String getDebitAccount() {
		return debitAccount;
	}

	public void setDebitAccount(String debitAccount) {
		this.debitAccount = debitAccount;
	}

	public SpeedpayPaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(SpeedpayPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public SpeedpayTranstype getTransType() {
		return transType;
	}

	public void setTransType(SpeedpayTranstype transType) {
		this.transType = transType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getDebitRouting() {
		return debitRouting;
	}

	public void setDebitRouting(String debitRouting) {
		this.debitRouting = debitRouting;
	}

	public Calendar getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Calendar expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getDebitZip() {
		return debitZip;
	}

	public void setDebitZip(String debitZip) {
		this.debitZip = debitZip;
	}

	public boolean getDefaultWallet() {
		return defaultWallet;
	}

	public void setDefaultWallet(boolean defaultWallet) {
		this.defaultWallet = defaultWallet;
	}

	public String getCreditAccount() {
		return creditAccount;
	}

	public void setCreditAccount(String creditAccount) {
		this.creditAccount = creditAccount;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getAccountNickName() {
		return accountNickName;
	}

	public void setAccountNickName(String accountNickName) {
		this.accountNickName = accountNickName;
	}

	public Calendar getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Calendar createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Calendar getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Calendar modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public boolean getIsCreditAccountUnauthorized() {
		return isCreditAccountUnauthorized;
	}

	public void setIsCreditAccountUnauthorized(boolean isCreditAccountUnauthorized) {
		this.isCreditAccountUnauthorized = isCreditAccountUnauthorized;
	}

	public boolean getIsCreditPerDebitVelocityFailure() {
		return isCreditPerDebitVelocityFailure;
	}

	public void setIsCreditPerDebitVelocityFailure(boolean isCreditPerDebitVelocityFailure) {
		this.isCreditPerDebitVelocityFailure = isCreditPerDebitVelocityFailure;
	}

	public boolean getIsDebitAccountUnauthorized() {
		return isDebitAccountUnauthorized;
	}

	public void setIsDebitAccountUnauthorized(boolean isDebitAccountUnauthorized) {
		this.isDebitAccountUnauthorized = isDebitAccountUnauthorized;
	}

	public boolean getIsDebitVelocityFailure() {
		return isDebitVelocityFailure;
	}

	public void setIsDebitVelocityFailure(boolean isDebitVelocityFailure) {
		this.isDebitVelocityFailure = isDebitVelocityFailure;
	}
}
