/*
 * Holds the six non-null code columns that together form the embedded primary key of
 * ProjectCodeDef. Equality and hashing are defined over all six values, so the persistence
 * provider and hash-based collections treat two instances with the same codes as the same key.
 * Because every setter mutates a component, a key should not be changed while it sits in a HashSet
 * or HashMap or is attached to a managed entity, since its hash would no longer match its bucket.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * ProjectCodeDefPK Project Code Definition constraint(primary key) class.
 */

@Embeddable
public class ProjectCodeDefPK implements Serializable {
	
	/**
	 * Fixed version so serialized keys stay readable across rebuilds of the class, as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String billingApplicationId;
	private String customerTypeCd;
	private String sourceApplicationCd;
	private String inputChannelCd;
	private String paymentScheduleCd;
	private String currencyCd;
	/**
	 * Annotations on getters follow the owning entity's property access; each component column is
	 * declared non-null.
	 */
	@Column(name="BILLING_APPLICATION_CD", nullable=false, insertable=true, updatable=true)
	public String getBillingApplicationId() {
		return billingApplicationId;
	}
	public void setBillingApplicationId(String billingApplicationId) {
		this.billingApplicationId = billingApplicationId;
	}
	
	@Column(name="CUSTOMER_TYPE_CD", nullable=false, insertable=true, updatable=true)
	public String getCustomerTypeCd() {
		return customerTypeCd;
	}
	public void setCustomerTypeCd(String customerTypeCd) {
		this.customerTypeCd = customerTypeCd;
	}
	
	@Column(name="SOURCE_APPLICATION_CD", nullable=false, insertable=true, updatable=true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}
	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}
	
	@Column(name="INPUT_CHANNEL_CD", nullable=false, insertable=true, updatable=true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}
	
	@Column(name="PAYMENT_SCHEDULE_CD", nullable=false, insertable=true, updatable=true)
	public String getPaymentScheduleCd() {
		return paymentScheduleCd;
	}
	public void setPaymentScheduleCd(String paymentScheduleCd) {
		this.paymentScheduleCd = paymentScheduleCd;
	}
	
	@Column(name="CURRENCY_CD", nullable=false, insertable=true, updatable=true)
	public String getCurrencyCd() {
		return currencyCd;
	}
	public void setCurrencyCd(String currencyCd) {
		this.currencyCd = currencyCd;
	}
	
	/**
	 * Two keys are equal only when all six codes match by String.equals; a null code matches
	 * only a null code.
	 */
	public boolean equals(Object obj) { 
		// The same instance short-circuits to true before any field comparison.
		if (obj == this) return true;
		
		// instanceof is false for null and for unrelated types, so both return false here.
		if (!(obj instanceof ProjectCodeDefPK)) return false;
		
		if (obj == null) return false;
		ProjectCodeDefPK pk = (ProjectCodeDefPK) obj;
		if (Objects.equals(pk.billingApplicationId, this.billingApplicationId) &&
		    Objects.equals(pk.customerTypeCd, this.customerTypeCd) &&
		    Objects.equals(pk.sourceApplicationCd, this.sourceApplicationCd) &&
		    Objects.equals(pk.inputChannelCd, this.inputChannelCd) &&
		    Objects.equals(pk.paymentScheduleCd, this.paymentScheduleCd) &&
		    Objects.equals(pk.currencyCd, this.currencyCd)) {
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		// Sums the six component hashes, with null counting as 0, and int overflow simply wraps.
		// Equal keys therefore get equal hashes, but the sum ignores position: "A" in
		// customerTypeCd with "B" in currencyCd gives the same hash as the reverse, so such keys
		// collide while still being unequal.
		return (Objects.hashCode(billingApplicationId) + Objects.hashCode(customerTypeCd) + Objects.hashCode(sourceApplicationCd) +
				Objects.hashCode(inputChannelCd) + Objects.hashCode(paymentScheduleCd) + Objects.hashCode(currencyCd));
	}
	
	/**
	 * Lists all six components in declaration order; ProjectCodeDef.toString embeds this output.
	 */
	public String toString() {       
        StringBuffer buffer = new StringBuffer();
        buffer.append("ProjectCodeDefPK[");
        buffer.append("billingApplicationId = ").append(billingApplicationId);
        buffer.append(" customerTypeCd = ").append(customerTypeCd);
        buffer.append(" sourceApplicationCd = ").append(sourceApplicationCd);
        buffer.append(" inputChannelCd = ").append(inputChannelCd);
        buffer.append(" paymentScheduleCd = ").append(paymentScheduleCd);
        buffer.append(" currencyCd = ").append(currencyCd);
        buffer.append("]");
        return buffer.toString();
    }
}
