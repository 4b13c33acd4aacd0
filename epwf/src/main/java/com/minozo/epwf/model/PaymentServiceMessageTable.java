package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * This is java adapter class for Table PAYMENT_SERVICE_MESSAGE.
 * 
 * 
 */
@Entity
@Table(name = "PAYMENT_SERVICE_MESSAGE")
public class PaymentServiceMessageTable extends CommonPersistable implements Serializable {
	/**
	 * Used both as the generator name and as the database sequence name, so renaming it changes
	 * which sequence the table draws its keys from.
	 */
	public static final String PAYMENT_SERVICE_MESSAGE_SEQ = "PAYMENT_SERVICE_MESSAGE_SEQ";
	private static final long serialVersionUID = 1L;
	private Long paymentServiceMessageId;
	/**
	 * Every column except the id and PAYMENT_CREATE_DT is declared nullable, insertable and
	 * updatable, so a row can be saved with only some of these fields filled in.
	 */
	private String serviceTransactionId;
	private String serviceStatusCd;
	private Timestamp serviceRequestDttm;
	private Timestamp serviceResponseDttm;
	private String serviceResponseCd;
	private String serviceResponseDsc;
	private String paymentProcessorReferenceNo;
	private String paymentProcessorResponseCd;
	private String serviceTypeCd;
	private String paymentProcessorCd;
	private String serviceActionCd;
	/**
	 * Stored as a plain PAYMENT_ID column rather than a relationship, so setting it does not load
	 * or cascade to a Payment.
	 */
	private Long paymentId;
	/**
	 * Mapped read-only because insertable and updatable are false. JPA never writes
	 * PAYMENT_CREATE_DT. A value set through the setter is kept only in memory and is replaced by
	 * the database value when the row is loaded again.
	 */
	private Date paymentCreateDt;
	private Payment payment;

	/**
	 * GETTER for paymentServiceMessageId
	 * 
	 * @return the paymentServiceMessageId
	 */
	@SequenceGenerator(name = PAYMENT_SERVICE_MESSAGE_SEQ, sequenceName = PAYMENT_SERVICE_MESSAGE_SEQ, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = PAYMENT_SERVICE_MESSAGE_SEQ)
	@Column(name = "PAYMENT_SERVICE_MESSAGE_ID")
	public Long getPaymentServiceMessageId() {
		return paymentServiceMessageId;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentServiceMessageId
	 *            the paymentServiceMessageId to set
	 */
	public void setPaymentServiceMessageId(Long paymentServiceMessageId) {
		this.paymentServiceMessageId = paymentServiceMessageId;
	}

	/**
	 * GETTER for serviceTransactionId
	 * 
	 * @return the serviceTransactionId
	 */
	@Column(name = "SERVICE_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public String getServiceTransactionId() {
		return serviceTransactionId;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceTransactionId
	 *            the serviceTransactionId to set
	 */
	public void setServiceTransactionId(String serviceTransactionId) {
		this.serviceTransactionId = serviceTransactionId;
	}

	/**
	 * GETTER for serviceStatusCd
	 * 
	 * @return the serviceStatusCd
	 */
	@Column(name = "SERVICE_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceStatusCd() {
		return serviceStatusCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceStatusCd
	 *            the serviceStatusCd to set
	 */
	public void setServiceStatusCd(String serviceStatusCd) {
		this.serviceStatusCd = serviceStatusCd;
	}

	/**
	 * GETTER for serviceRequestDttm
	 * 
	 * @return the serviceRequestDttm
	 */
	@Column(name = "SERVICE_REQUEST_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getServiceRequestDttm() {
		return serviceRequestDttm;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceRequestDttm
	 *            the serviceRequestDttm to set
	 */
	public void setServiceRequestDttm(Timestamp serviceRequestDttm) {
		this.serviceRequestDttm = serviceRequestDttm;
	}

	/**
	 * GETTER for serviceResponseDttm
	 * 
	 * @return the serviceResponseDttm
	 */
	@Column(name = "SERVICE_RESPONSE_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getServiceResponseDttm() {
		return serviceResponseDttm;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceResponseDttm
	 *            the serviceResponseDttm to set
	 */
	public void setServiceResponseDttm(Timestamp serviceResponseDttm) {
		this.serviceResponseDttm = serviceResponseDttm;
	}

	/**
	 * GETTER for serviceResponseCd
	 * 
	 * @return the serviceResponseCd
	 */
	@Column(name = "SERVICE_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceResponseCd() {
		return serviceResponseCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceResponseCd
	 *            the serviceResponseCd to set
	 */
	public void setServiceResponseCd(String serviceResponseCd) {
		this.serviceResponseCd = serviceResponseCd;
	}

	/**
	 * GETTER for serviceResponseDsc
	 * 
	 * @return the serviceResponseDsc
	 */
	@Column(name = "SERVICE_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getServiceResponseDsc() {
		return serviceResponseDsc;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceResponseDsc
	 *            the serviceResponseDsc to set
	 */
	public void setServiceResponseDsc(String serviceResponseDsc) {
		this.serviceResponseDsc = serviceResponseDsc;
	}

	/**
	 * GETTER for paymentProcessorReferenceNo
	 * 
	 * @return the paymentProcessorReferenceNo
	 */
	@Column(name = "PAYMENT_PROCESSOR_REFERENCE_NO", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorReferenceNo() {
		return paymentProcessorReferenceNo;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentProcessorReferenceNo
	 *            the paymentProcessorReferenceNo to set
	 */
	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}

	/**
	 * GETTER for paymentProcessorResponseCd
	 * 
	 * @return the paymentProcessorResponseCd
	 */
	@Column(name = "PAYMENT_PROCESSOR_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorResponseCd() {
		return paymentProcessorResponseCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentProcessorResponseCd
	 *            the paymentProcessorResponseCd to set
	 */
	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}

	/**
	 * GETTER for serviceTypeCd
	 * 
	 * @return the serviceTypeCd
	 */
	@Column(name = "SERVICE_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceTypeCd() {
		return serviceTypeCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceTypeCd
	 *            the serviceTypeCd to set
	 */
	public void setServiceTypeCd(String serviceTypeCd) {
		this.serviceTypeCd = serviceTypeCd;
	}

	/**
	 * GETTER for paymentProcessorCd
	 * 
	 * @return the paymentProcessorCd
	 */
	@Column(name = "PAYMENT_PROCESSOR_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentProcessorCd
	 *            the paymentProcessorCd to set
	 */
	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}

	/**
	 * GETTER for serviceActionCd
	 * 
	 * @return the serviceActionCd
	 */
	@Column(name = "SERVICE_ACTION_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceActionCd() {
		return serviceActionCd;
	}

	/**
	 * SETTER for
	 * 
	 * @param serviceActionCd
	 *            the serviceActionCd to set
	 */
	public void setServiceActionCd(String serviceActionCd) {
		this.serviceActionCd = serviceActionCd;
	}

	/**
	 * GETTER for paymentId
	 * 
	 * @return the paymentId
	 */
	@Column(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentId
	 *            the paymentId to set
	 */
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * GETTER for paymentCreateDt
	 * 
	 * @return the paymentCreateDt
	 */
	@Column(name = "PAYMENT_CREATE_DT", insertable = false, updatable = false)
	public Date getPaymentCreateDt() {
		return paymentCreateDt;
	}

	/**
	 * SETTER for
	 * 
	 * @param paymentCreateDt
	 *            the paymentCreateDt to set
	 */
	public void setPaymentCreateDt(Date paymentCreateDt) {
		this.paymentCreateDt = paymentCreateDt;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out serviceActionCd, paymentCreateDt and payment. A field added to the class
		// appears here only if it is appended by hand.
		return "PaymentServiceMessage [paymentId=" + paymentId + ", paymentProcessorCd=" + paymentProcessorCd
				+ ", paymentProcessorReferenceNo=" + paymentProcessorReferenceNo + ", paymentProcessorResponseCd="
				+ paymentProcessorResponseCd + ", paymentServiceMessageId=" + paymentServiceMessageId
				+ ", serviceRequestDttm=" + serviceRequestDttm + ", serviceResponseCd=" + serviceResponseCd
				+ ", serviceResponseDsc=" + serviceResponseDsc + ", serviceResponseDttm=" + serviceResponseDttm
				+ ", serviceStatusCd=" + serviceStatusCd + ", serviceTransactionId=" + serviceTransactionId
				+ ", serviceTypeCd=" + serviceTypeCd + "]";
	}
}
