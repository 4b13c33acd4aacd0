/*
 * JPA entity for the ADDRESS table, whose numeric key comes from the ADDRESS_SEQ database
 * sequence. The setters for the two delivery lines, the city and the state trim and upper-case
 * their input and ignore null. The postal code and the effective and end timestamps are stored as
 * given. Each address owns a lazily loaded set of PaymentAddress rows linked from the
 * PaymentAddress side. The mapping sits on the getters, so the provider goes through these
 * accessors.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "ADDRESS")
public class Address extends CommonPersistable implements Serializable {

    private static final long serialVersionUID = -944642620111144494L;

    /**
     * Serves as both the generator name and the database sequence name in the key mapping.
     */
    public static final String ADDRESS_SEQ = "ADDRESS_SEQ";
    
    private Long addressId;

    private String primaryDeliveryAdrs;

    private String secondaryDeliveryAdrs;

    private String cityNm;

    private String stateCd;

    private String postalCd;

    private Timestamp effectiveDt;
    
    private Timestamp endDt;
    
    private Set<PaymentAddress> paymentAddresses;

    /**
     * With allocationSize 1 the provider asks the sequence for a new value on every insert, so
     * each key is one sequence value, with no preallocated block.
     */
    @SequenceGenerator(name = ADDRESS_SEQ, sequenceName = ADDRESS_SEQ, allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = ADDRESS_SEQ)
    @Column(name = "ADDRESS_ID")
    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    @Column(name = "PRIMARY_DELIVERY_ADRS", nullable = true, insertable = true, updatable = true)
    public String getPrimaryDeliveryAdrs() {
        return primaryDeliveryAdrs;
    }

    public void setPrimaryDeliveryAdrs(String primaryDeliveryAdrs) {
        // A null argument leaves the current value untouched rather than clearing it; for example
        // "  12 Main St " is stored as "12 MAIN ST".
        if (primaryDeliveryAdrs != null) {
            this.primaryDeliveryAdrs = primaryDeliveryAdrs.trim().toUpperCase();
        }
    }

    @Column(name = "SECONDARY_DELIVERY_ADRS", nullable = true, insertable = true, updatable = true)
    public String getSecondaryDeliveryAdrs() {
        return secondaryDeliveryAdrs;
    }

    public void setSecondaryDeliveryAdrs(String secondaryDeliveryAdrs) {
        if (secondaryDeliveryAdrs != null) {
            this.secondaryDeliveryAdrs = secondaryDeliveryAdrs.trim().toUpperCase();
        }
    }

    @Column(name = "CITY_NM", nullable = true, insertable = true, updatable = true)
    public String getCityNm() {
        return cityNm;
    }

    public void setCityNm(String cityNm) {
        if (cityNm != null) {
            this.cityNm = cityNm.trim().toUpperCase();
        }
    }

    @Column(name = "STATE_CD", nullable = true, insertable = true, updatable = true)
    public String getStateCd() {
        return stateCd;
    }

    public void setStateCd(String stateCd) {
        if (stateCd != null) {
            this.stateCd = stateCd.trim().toUpperCase();
        }
    }

    @Column(name = "POSTAL_CD", nullable = true, insertable = true, updatable = true)
    public String getPostalCd() {
        return postalCd;
    }

    /**
     * Unlike the other address parts, the postal code is neither trimmed nor upper-cased.
     */
    public void setPostalCd(String postalCd) {
        this.postalCd = postalCd;
    }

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
    
    /**
     * The property is named paymentAddress after this getter. mappedBy points at PaymentAddress's
     * address property, which holds the join, and cascade ALL carries persist, merge and remove
     * from this address to its payment addresses.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="address")
    public Set<PaymentAddress> getPaymentAddress() {
        return paymentAddresses;
    }

    public void setPaymentAddress(Set<PaymentAddress> paymentAddresses) {
        this.paymentAddresses = paymentAddresses;
    }

    @Override
	public String toString() {
		// Leaves out the payment address set, so printing an address does not load that lazy
		// collection.
		return "Address [addressId=" + addressId + ", cityNm=" + cityNm + ", effectiveDt=" + effectiveDt + ", endDt="
				+ endDt + ", postalCd=" + postalCd + ", primaryDeliveryAdrs=" + primaryDeliveryAdrs
				+ ", secondaryDeliveryAdrs=" + secondaryDeliveryAdrs + ", stateCd=" + stateCd + "]";
	}

}
