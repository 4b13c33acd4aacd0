package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 
 * Class to Save Customer Account Details
 * 
 */
@Entity
@Table(name = "CUST_ACCT_DATA")
public class CustomerAccountData extends CommonPersistable implements Serializable {
	
	/**
	 * Mapping annotations are on the getters, so the provider uses property access. A newly mapped
	 * field needs a getter and setter pair, with its annotations on the getter. This string names
	 * both the generator and the database sequence.
	 */
	public static final String CUST_ACCT_DATA_SEQ = "CUST_ACCT_DATA_SEQ";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null on a new instance until persist assigns the next CUST_ACCT_DATA_SEQ value. With
	 * allocationSize 1, each insert takes one sequence call.
	 */
	private Long custAcctDataId;
	
	/**
	 * ACCT_LKP_ID and BILL_ACCT_ID are the only columns declared not null in this class. Every
	 * other column may be left unset.
	 */
	private String accountLookupId;
	
	private String billingAccountId;
	
	private String oban;
	
	private String vendorCustomerId;
	
	/**
	 * Property names come from the getters, so queries must spell this lastBillCyleDate, as the
	 * getter does. Renaming the getter renames the property.
	 */
	private Date lastBillCyleDate;
	
	/**
	 * Queries likewise spell this property billingApplcationId; the column is BILL_APPL_ID.
	 */
	private String billingApplcationId;

	private String lifeLineCd;
	
	private String customerType;
	
	/**
	 * ACCT_STUS_CD is a separate column from CSR_ACCT_STS, held in customerAccountStatus. The two
	 * are set independently.
	 */
	private String accountStatusCd;
	
	private String paymentMethod;
	
	private String entityFinalCd;
	
	private String wholeSaleRetailCd;
	
	private String customerAddressLine1;
	
	private String customerAddressLine2;
	
	private String customerAddressLine3;
	
	/**
	 * CUST_ADRS_ST_CD is separate from LOC_STATE_CD, held in locationStateCode, so the two may
	 * differ.
	 */
	private String customerAddressState;
	
	private String customerAddressCity;
	
	/**
	 * Zip code and postal code map to separate columns, CUST_ADRS_ZIP_CD and CUST_ADRS_PSTL_CD.
	 */
	private String customerAddressZipCode;
	
	private String customerAddressPostalCode;
	
	private String customerName;
	
	/**
	 * Boxed Double like the amount fields below. A null column reads back as null rather than
	 * zero, and unboxing such a value throws NullPointerException.
	 */
	private Double convenienceFeeNo;
	
	private Double lastBillCurrChrgsAmt;
	
	/**
	 * Stored apart from lastBillCurrChrgsAmt; nothing in this class keeps the amount and its code
	 * in step.
	 */
	private String lastBillCurrChrgsCd;
	
	private Double actualDueAmt;
	
	/**
	 * Stored apart from actualDueAmt; each column is written as set.
	 */
	private String actualDueAmtCd;
	
	/**
	 * A String, not a boolean, so it holds whatever text ACH_ALLOW_FLAG holds and must be compared
	 * as text.
	 */
	private String achAllowedFlag;
	
	private Double lastUnPaidBalanceAmt;
	
	private Double pendingDueAmt;
	
	private Double adjustedDueAmt;
	
	private String creditClass;
	
	private String customerEmail;
	
	private String errorCd;
	
	private String errorDescription;
	
	/**
	 * Maps to CSR_ACCT_STS, independent of accountStatusCd in ACCT_STUS_CD.
	 */
	private String customerAccountStatus;

	private String cajunTreatmentInd;
	
	private String classOfService;
	
	private String locationStateCode;
	
	private String marketUnit;
	
	// Entity Balance fields stored in a child table
	private Set<EntityBalance> entityBalance;
	
	// CustomerAccountMiscData Data stored in a child table
	// This field is created as set because of one-many relationship
	private Set<CustomerAccountMiscData> customerAcctMiscData;
	
	/**
	 * Retrieves Customer Account Data Id.
	 * 
	 * @return long value
	 */
	@Id
	@SequenceGenerator(name = CUST_ACCT_DATA_SEQ, sequenceName = CUST_ACCT_DATA_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = CUST_ACCT_DATA_SEQ)
	@Column(name = "CUST_ACCT_DATA_ID")
	public Long getCustAcctDataId() {
		return custAcctDataId;
	}
	
	/**
	 * Sets the Customer Account Data Id.
	 * 
	 * @param custAcctDataId
	 */
	public void setCustAcctDataId(Long custAcctDataId) {
		this.custAcctDataId = custAcctDataId;
	}
	
	/**
	 * Retrieves the Account Lookup ID
	 * 
	 * @return String value
	 */
	@Column(name = "ACCT_LKP_ID", nullable = false, insertable = true, updatable = true)
	public String getAccountLookupId() {
		return accountLookupId;
	}
	
	/**
	 * Sets the Account Lookup ID.
	 * 
	 * @param accountLookupId
	 */
	public void setAccountLookupId(String accountLookupId) {
		this.accountLookupId = accountLookupId;
	}
	
	/**
	 * Retrieves the Billing Account
	 * 
	 * @return String value
	 */
	@Column(name = "BILL_ACCT_ID", nullable = false, insertable = true, updatable = true)
	public String getBillingAccountId() {
		return billingAccountId;
	}
	
	/**
	 * Sets the Billing Account.
	 * 
	 * @param billingAccountId
	 */
	public void setBillingAccountId(String billingAccountId) {
		this.billingAccountId = billingAccountId;
	}
	
	/**
	 * Retrieves the OBAN
	 * 
	 * @return String value
	 */
	@Column(name = "OTHR_BILL_APPL_NO", nullable = true, insertable = true, updatable = true)
	public String getOban() {
		return oban;
	}
	
	/**
	 * Sets the OBAN.
	 * 
	 * @param oban
	 */
	public void setOban(String oban) {
		this.oban = oban;
	}
	
	/**
	 * Retrieves Vendor Customer Id
	 * 
	 * @return String value
	 */
	@Column(name = "VNDR_CUST_ID", nullable = true, insertable = true, updatable = true)
	public String getVendorCustomerId() {
		return vendorCustomerId;
	}
	
	/**
	 * Sets Vendor Customer Id
	 * 
	 * @param vendorCustomerId
	 */
	public void setVendorCustomerId(String vendorCustomerId) {
		this.vendorCustomerId = vendorCustomerId;
	}
	
	/**
	 * Retrieves the Last Bill Cycle Date
	 * 
	 * @return Last Bill Cycle Date
	 */
	@Column(name = "LST_BILL_CYC_DT", nullable = true, insertable = true, updatable = true)
	public Date getLastBillCyleDate() {
		return lastBillCyleDate;
	}
	
	/**
	 * Sets the Last Bill Cycle Date.
	 * 
	 * @param lastBillCyleDate
	 */
	public void setLastBillCyleDate(Date lastBillCyleDate) {
		this.lastBillCyleDate = lastBillCyleDate;
	}
	
	/**
	 * Queries refer to this as billingApplcationId.
	 */
	@Column(name = "BILL_APPL_ID", nullable = true, insertable = true, updatable = true)
	public String getBillingApplcationId() {
		return billingApplcationId;
	}
	
	public void setBillingApplcationId(String billingApplcationId) {
		this.billingApplcationId = billingApplcationId;
	}
	
	@Column(name = "LFLN_CD", nullable = true, insertable = true, updatable =  true)
	public String getLifeLineCd() {
		return lifeLineCd;
	}

	public void setLifeLineCd(String lifeLineCd) {
		this.lifeLineCd = lifeLineCd;
	}
	
	/**
	 * Retrieves Customer Type
	 * 
	 * @return String valaue
	 */
	@Column(name = "CUST_TYP", nullable = true, insertable = true, updatable = true)
	public String getCustomerType() {
		return customerType;
	}
	
	/**
	 * Sets the Customer Type.
	 * 
	 * @param customerType
	 */
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	
	/**
	 * Retrieves the Account Status Code
	 * 
	 * @return String value
	 */
	@Column(name = "ACCT_STUS_CD", nullable = true, insertable = true, updatable = true)
	public String getAccountStatusCd() {
		return accountStatusCd;
	}
	
	/**
	 * Sets Account Status Code
	 * 
	 * @param accountStatusCd
	 */
	public void setAccountStatusCd(String accountStatusCd) {
		this.accountStatusCd = accountStatusCd;
	}
	
	/**
	 * Retrieves the Payment Method
	 * 
	 * @return String value
	 */
	@Column(name = "PMT_MTHD_NM", nullable = true, insertable = true, updatable = true)
	public String getPaymentMethod() {
		return paymentMethod;
	}
	
	/**
	 * Sets the Payment Method.
	 * 
	 * @param paymentMethod
	 */
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	
	/**
	 * Retrieves the Entity Final Code
	 * 
	 * @return String Value
	 */
	@Column(name = "ENT_FINL_CD", nullable = true, insertable = true, updatable = true)
	public String getEntityFinalCd() {
		return entityFinalCd;
	}
	
	/**
	 * Sets the Entity Final Code.
	 * 
	 * @param entityFinalCd
	 */
	public void setEntityFinalCd(String entityFinalCd) {
		this.entityFinalCd = entityFinalCd;
	}
	
	/**
	 * Retrieves the Wholesale Retail Code
	 * 
	 * @return String value
	 * */
	@Column(name = "WHLSL_RTAIL_CD", nullable = true, insertable = true, updatable = true)
	public String getWholeSaleRetailCd() {
		return wholeSaleRetailCd;
	}
	
	/**
	 * Sets the Wholesale Retail Code.
	 * 
	 * @param wholeSaleRetailCd
	 */
	public void setWholeSaleRetailCd(String wholeSaleRetailCd) {
		this.wholeSaleRetailCd = wholeSaleRetailCd;
	}
	
	/**
	 * Retrieves the Customer Address Line 1
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_LN1", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressLine1() {
		return customerAddressLine1;
	}
	
	/**
	 * Sets the Customer Address Line 1.
	 * 
	 * @param customerAddressLine1
	 */
	public void setCustomerAddressLine1(String customerAddressLine1) {
		this.customerAddressLine1 = customerAddressLine1;
	}
	
	/**
	 * Retrieves Customer Address Line 2
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_LN2", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressLine2() {
		return customerAddressLine2;
	}
	
	/**
	 * Sets Customer Address Line 2.
	 * 
	 * @param customerAddressLine2
	 */
	public void setCustomerAddressLine2(String customerAddressLine2) {
		this.customerAddressLine2 = customerAddressLine2;
	}
	
	/**
	 * Retrieves Customer Address Line 3
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_LN3", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressLine3() {
		return customerAddressLine3;
	}
	
	/**
	 * Sets Customer Address Line 3.
	 * 
	 * @param customerAddressLine3
	 */
	public void setCustomerAddressLine3(String customerAddressLine3) {
		this.customerAddressLine3 = customerAddressLine3;
	}
	
	/**
	 * Retrieves Customer Address City
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_CITY", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressCity() {
		return customerAddressCity;
	}
	
	/**
	 * Sets Customer Address City.
	 * 
	 * @param customerAddressCity
	 */
	public void setCustomerAddressCity(String customerAddressCity) {
		this.customerAddressCity = customerAddressCity;
	}
	
	/**
	 * Retrieves Customer Address State
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_ST_CD", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressState() {
		return customerAddressState;
	}
	
	/**
	 * Sets Customer Address State.
	 * 
	 * @param customerAddressState
	 */
	public void setCustomerAddressState(String customerAddressState) {
		this.customerAddressState = customerAddressState;
	}
	
	/**
	 * Retrieves Customer Address Zip Code
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_ADRS_ZIP_CD", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressZipCode() {
		return customerAddressZipCode;
	}
	
	/**
	 * Sets the Customer Address Zip Code.
	 * 
	 * @param customerAddressZipCode
	 */
	public void setCustomerAddressZipCode(String customerAddressZipCode) {
		this.customerAddressZipCode = customerAddressZipCode;
	}
	
	/**
	 *  Retrieves Customer Address Postal Code
	 *  
	 *  @return String value
	 */
	@Column(name = "CUST_ADRS_PSTL_CD", nullable = true, insertable = true, updatable = true)
	public String getCustomerAddressPostalCode() {
		return customerAddressPostalCode;
	}
	
	/**
	 * Sets the Customer Address Postal Code.
	 * 
	 * @param customerAddressPostalCode
	 */
	public void setCustomerAddressPostalCode(String customerAddressPostalCode) {
		this.customerAddressPostalCode = customerAddressPostalCode;
	}
	
	/**
	 * Retrieves Customer Name
	 * 
	 * @return String value
	 */
	@Column(name = "CUST_NM", nullable = true, insertable = true, updatable = true)
	public String getCustomerName() {
		return customerName;
	}
	
	/**
	 * Sets the Customer Name.
	 * 
	 * @param customerName
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	/**
	 * Retrieves Convenience Fee Number
	 * 
	 * @return Double value
	 */
	@Column(name = "CNVNC_FEE_NO", nullable = true, insertable = true, updatable = true)
	public Double getConvenienceFeeNo() {
		return convenienceFeeNo;
	}
	
	/**
	 * Sets the Convenience Fee Number
	 * 
	 * @param convenienceFeeNo
	 */
	public void setConvenienceFeeNo(Double convenienceFeeNo) {
		this.convenienceFeeNo = convenienceFeeNo;
	}
	
	/**
	 * Queries refer to this as lastBillCurrChrgsAmt; the column is LST_BILL_CURR_CHRGS_AMT.
	 */
	@Column(name = "LST_BILL_CURR_CHRGS_AMT", nullable = true, insertable = true, updatable = true)
	public Double getLastBillCurrChrgsAmt() {
		return lastBillCurrChrgsAmt;
	}
	
	public void setLastBillCurrChrgsAmt(Double lastBillCurrChrgsAmt) {
		this.lastBillCurrChrgsAmt = lastBillCurrChrgsAmt;
	}
	
	@Column(name = "LST_BILL_CURR_CHRGS_CD", nullable = true, insertable = true, updatable = true)
	public String getLastBillCurrChrgsCd() {
		return lastBillCurrChrgsCd;
	}
	
	public void setLastBillCurrChrgsCd(String lastBillCurrChrgsCd) {
		this.lastBillCurrChrgsCd = lastBillCurrChrgsCd;
	}
	
	/**
	 * Retrieves Actual Due Amount
	 * 
	 * @return Double value
	 */
	@Column(name = "ACTL_DUE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getActualDueAmt() {
		return actualDueAmt;
	}
	
	/**
	 * Sets Actual Due Amount.
	 * 
	 * @param actualDueAmt
	 */
	public void setActualDueAmt(Double actualDueAmt) {
		this.actualDueAmt = actualDueAmt;
	}
	
	/**
	 * Retrieves Actual Due Amount Code
	 * 
	 * @return String value
	 */
	@Column(name = "ACTL_DUE_AMT_CD", nullable = true, insertable = true, updatable = true)
	public String getActualDueAmtCd() {
		return actualDueAmtCd;
	}
	
	/**
	 * Sets Actual Due Amount Code.
	 * 
	 * @param actualDueAmtCd
	 */
	public void setActualDueAmtCd(String actualDueAmtCd) {
		this.actualDueAmtCd = actualDueAmtCd;
	}
	
	@Column(name = "ACH_ALLOW_FLAG", nullable = true, insertable = true, updatable = true)
	public String getAchAllowedFlag() {
		return achAllowedFlag;
	}
	
	public void setAchAllowedFlag(String achAllowedFlag) {
		this.achAllowedFlag = achAllowedFlag;
	}
	
	@Column(name = "LST_UNPD_BAL_AMT", nullable = true, insertable = true, updatable = true)
	public Double getLastUnPaidBalanceAmt() {
		return lastUnPaidBalanceAmt;
	}
	
	public void setLastUnPaidBalanceAmt(Double lastUnPaidBalanceAmt) {
		this.lastUnPaidBalanceAmt = lastUnPaidBalanceAmt;
	}
	
	@Column(name = "PNDG_DUE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getPendingDueAmt() {
		return pendingDueAmt;
	}
	
	public void setPendingDueAmt(Double pendingDueAmt) {
		this.pendingDueAmt = pendingDueAmt;
	}
	
	@Column(name = "ADJ_DUE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getAdjustedDueAmt() {
		return adjustedDueAmt;
	}
	
	public void setAdjustedDueAmt(Double adjustedDueAmt) {
		this.adjustedDueAmt = adjustedDueAmt;
	}

	/**
	 * The property is creditClass, while the column is CR_CLASS_CD; queries use the property name.
	 */
	@Column(name = "CR_CLASS_CD", nullable = true, insertable = true, updatable = true)
	public String getCreditClass() {
		return creditClass;
	}
	
	public void setCreditClass(String creditClass) {
		this.creditClass = creditClass;
	}

	/**
	 * Retrieves Customer Email.
	 * 
	 * @return String value
	 */ 
	@Column(name = "CUST_EMAIL_ADRS", nullable = true, insertable = true, updatable = true)
	public String getCustomerEmail() {
		return customerEmail;
	}
	
	/**
	 * Sets Customer Email.
	 * 
	 * @param customerEmail
	 */
	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}
	
	@Column(name = "ERROR_CD", nullable = true, insertable = true, updatable = true)
	public String getErrorCd() {
		return errorCd;
	}
	
	public void setErrorCd(String errorCd) {
		this.errorCd = errorCd;
	}
	
	@Column(name = "ERROR_DSC", nullable = true, insertable = true, updatable = true)
	public String getErrorDescription() {
		return errorDescription;
	}
	
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	
	/**
	 * Retrieves the Entity Balance.
	 * 
	 * @return Set of type EntityBalance
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "customerAcctData")
	public Set<EntityBalance> getEntityBalance() {
		// Null until a set is assigned; nothing here creates an empty one. The link column is
		// owned by the customerAcctData property on the child side. Adding a balance to this set
		// alone does not link it, so set the child's parent as well. Cascade ALL carries persist,
		// merge and remove from this account to every balance in the set.
		return entityBalance;
	}
	
	/**
	 * Sets the Entity Balance.
	 * 
	 * @param entityBalance
	 */
	public void setEntityBalance(Set<EntityBalance> entityBalance) {
		// Keeps the caller's set itself, so later changes to that set are what the provider sees
		// on flush.
		this.entityBalance = entityBalance;
	}
	
	/**
	 * Retrieves Customer Account Misc Data
	 * 
	 * @return Set of type CustomerAccountMiscData
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "customerAcctData")
	public Set<CustomerAccountMiscData> getCustomerAcctMiscData() {
		// Follows the same rules as entityBalance. CustomerAccountMiscData.customerAcctData owns
		// the not-null CUST_ACCT_DATA_ID column, so each misc row must reference this account
		// before it is saved. Cascade ALL applies persist, merge and remove to every row in the
		// set.
		return customerAcctMiscData;
	}
	
	/**
	 * Sets Customer Account Misc Data
	 * 
	 * @param customerAcctMiscData
	 */
	public void setCustomerAcctMiscData(
			Set<CustomerAccountMiscData> customerAcctMiscData) {
		// Keeps the caller's set itself rather than a copy.
		this.customerAcctMiscData = customerAcctMiscData;
	}
	
	/**
	 * Retrieves the Customer Account Status.
	 * 
	 * @return String value
	 * */
	@Column(name = "CSR_ACCT_STS", nullable = true, insertable = true, updatable = true)
	public String getCustomerAccountStatus() {
		return customerAccountStatus;
	}
	
	/**
	 * Sets the Customer Account Status.
	 * 
	 * @param customerAccountStatus
	 */
	public void setCustomerAccountStatus(String customerAccountStatus) {
		this.customerAccountStatus = customerAccountStatus;
	}
	
	/**
	 * Retrieves Cajun Treatment Indicator.
	 * 
	 * @return String value
	 */
	@Column(name = "CAJUN_TRMT_IND", nullable = true, insertable = true, updatable = true)
	public String getCajunTreatmentInd() {
		return cajunTreatmentInd;
	}
	
	/**
	 * Sets Cajun Treatment Indicator
	 * 
	 * @param cajunTreatmentInd
	 */
	public void setCajunTreatmentInd(String cajunTreatmentInd) {
		this.cajunTreatmentInd = cajunTreatmentInd;
	}
	
	/**
	 * Retrieves Class of Service Code
	 * 
	 * @return String value
	 */
	@Column(name = "CLASS_OF_SRVC", nullable = true, insertable = true, updatable = true)
	public String getClassOfService() {
		return classOfService;
	}
	
	/**
	 * Sets Class of Service Code
	 * 
	 * @param classOfService
	 */
	public void setClassOfService(String classOfService) {
		this.classOfService = classOfService;
	}
	
	/**
	 * Retrieves Location State Code
	 * 
	 * @return String value
	 */
	@Column(name = "LOC_STATE_CD", nullable = true, insertable = true, updatable = true)
	public String getLocationStateCode() {
		return locationStateCode;
	}
	
	/**
	 * Sets Location State Code
	 * 
	 * @param locationStateCode
	 */
	public void setLocationStateCode(String locationStateCode) {
		this.locationStateCode = locationStateCode;
	}
	
	/**
	 * Retrieves Market Unit Code
	 * 
	 * @return String value
	 */
	@Column(name = "MARKET_UNIT", nullable = true, insertable = true, updatable = true)
	public String getMarketUnit() {
		return marketUnit;
	}
	
	/**
	 * Sets Market Unit Code
	 * 
	 * @param marketUnit
	 */
	public void setMarketUnit(String marketUnit) {
		this.marketUnit = marketUnit;
	}
	
}
