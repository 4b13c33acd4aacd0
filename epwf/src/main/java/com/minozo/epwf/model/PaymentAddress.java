/*
 * Maps a PAYMENT_ADDRESS row that links one Payment to one Address through two many-to-one joins,
 * with an address type code, an effective timestamp and an optional end timestamp. Both join
 * columns are mapped as not nullable, so an address and a payment must be set before the row is
 * flushed. The id comes from ADDRESS_SEQ on persist.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "PAYMENT_ADDRESS")
public class PaymentAddress  extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = -944642620111144494L;

	private Long paymentAddressId;

	private Timestamp effectiveDt;

	private Timestamp endDt;

	private String addressTypeCd;

	private Address address;
	
	/**
	 * Held as an entity reference, unlike the raw PAYMENT_ID numbers in the other payment tables,
	 * so JPA resolves the PAYMENT_ID join and fills this field with a Payment.
	 */
	private Payment payment;


	/**
	 * The sequence name is written here as a literal rather than a constant, so a rename must
	 * change all three places it appears on this getter together.
	 */
	@SequenceGenerator(name = "ADDRESS_SEQ", sequenceName = "ADDRESS_SEQ", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ADDRESS_SEQ")
	@Column(name = "PAYMENT_ADDRESS_ID")
	public Long getPaymentAddressId() {
		return paymentAddressId;
	}

	public void setPaymentAddressId(Long paymentAddressId) {
		this.paymentAddressId = paymentAddressId;
	}

	@Column(name = "ADDRESS_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getAddressTypeCd() {
		return this.addressTypeCd;
	}

	public void setAddressTypeCd(String addressTypeCd) {
		this.addressTypeCd = addressTypeCd;
	}

	/**
	 * Only the effective timestamp is required; endDt and addressTypeCd may be null.
	 */
	@Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Timestamp getEffectiveDt() {
		return effectiveDt;
	}

	public void setEffectiveDt(Timestamp effectiveDt) {
		this.effectiveDt = effectiveDt;
	}

	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	public Timestamp getEndDt() {
		return endDt;
	}

	public void setEndDt(Timestamp endDt) {
		this.endDt = endDt;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Persisting, merging or refreshing this row does the same to its Address. Removing it does
	 * not, since other rows may also reference that Address.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name = "ADDRESS_ID", nullable = false, insertable = true, updatable = true)
	public Address getAddress() {
		return address;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	
	/**
	 * The same cascade applies here, so removing a PaymentAddress leaves its Payment in place.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Payment getPayment() {
		return payment;
	}


	@Override
	public String toString() {
		 // Prints only this row's own columns, not address or payment, so logging it reads neither
		 // associated entity.
		 return new StringBuilder("PaymentAddress [addressTypeCd=")
					.append(addressTypeCd).append(", effectiveDt=")
					.append(effectiveDt).append(", endDt=")
					.append(endDt).append(", paymentAddressId=")
					.append(paymentAddressId).append("]")
					.toString();
		
	}
	
	
}
