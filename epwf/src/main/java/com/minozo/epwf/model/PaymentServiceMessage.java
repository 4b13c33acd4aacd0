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

/**
 * 
 * Payment Service Message entity declaration with all annotations.
 * This is a simple POJO declaration with all mapping annotation for JPA style mapping.
 * 
 * The @Entity,@Table, @SequenceGenerator annotation on bean name and declaring persistence related information. 
 */
@Entity
@Table(name="PAYMENT_SERVICE_MESSAGE")
public class PaymentServiceMessage extends CommonPersistable implements Serializable {
	/**
	 * Serves as both generator name and database sequence name. With allocationSize 1, each insert
	 * draws one sequence value.
	 */
	public static final String PAYMENT_SERVICE_MESSAGE_SEQ = "PAYMENT_SERVICE_MESSAGE_SEQ";
	private static final long serialVersionUID = 1L;
	private Long paymentServiceMessageId;
	private String serviceTransactionId;
	private String serviceStatusCd;
	private Timestamp serviceRequestDttm;
	private Timestamp serviceResponseDttm;
	private String serviceResponseCd;
	private String serviceResponseDsc;
	private String paymentProcessorReferenceNo;
	private String paymentProcessorResponseCd;
	private String serviceTypeCd;	
	/**
	 * A plain code column, not an association to PaymentProcessorDef, so no matching processor row
	 * is loaded or checked here.
	 */
	private String paymentProcessorCd;
	private String serviceActionCd;
	/**
	 * Mapped through getPayment on the nullable PAYMENT_ID join column, so a message may have no
	 * payment. Cascade ALL includes persist, merge and remove. Saving a message with a new Payment
	 * inserts the payment. Removing a message removes its Payment even if other messages still
	 * point to it. The default many-to-one fetch is eager, so the payment loads with the message.
	 */
	private Payment payment;

	/**
	 * No-argument constructor required by JPA to build instances from rows.
	 */
	public PaymentServiceMessage() {
	}

	/**
	 * @return the paymentServiceMessageId
	 */
	@SequenceGenerator(name=PAYMENT_SERVICE_MESSAGE_SEQ, sequenceName=PAYMENT_SERVICE_MESSAGE_SEQ,allocationSize=1)
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator=PAYMENT_SERVICE_MESSAGE_SEQ)
	@Column(name="PAYMENT_SERVICE_MESSAGE_ID")
	public Long getPaymentServiceMessageId() {
		return this.paymentServiceMessageId;
	}

	/**
	 * @param paymentServiceMessageId the paymentServiceMessageId to set
	 */
	public void setPaymentServiceMessageId(Long paymentServiceMessageId) {
		this.paymentServiceMessageId = paymentServiceMessageId;
	}

	/**
	 * @return the serviceTransactionId
	 */
	@Column(name="SERVICE_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public String getServiceTransactionId() {
		return this.serviceTransactionId;
	}

	/**
	 * @param serviceTransactionId the serviceTransactionId to set
	 */
	public void setServiceTransactionId(String serviceTransactionId) {
		this.serviceTransactionId = serviceTransactionId;
	}

	/**
	 * @return the serviceStatusCd
	 */
	@Column(name="SERVICE_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceStatusCd() {
		return this.serviceStatusCd;
	}

	/**
	 * @param serviceStatusCd the serviceStatusCd to set
	 */
	public void setServiceStatusCd(String serviceStatusCd) {
		this.serviceStatusCd = serviceStatusCd;
	}

	/**
	 * @return the serviceRequestDttm
	 */
	@Column(name="SERVICE_REQUEST_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getServiceRequestDttm() {
		return this.serviceRequestDttm;
	}

	/**
	 * @param serviceRequestDttm the serviceRequestDttm to set
	 */
	public void setServiceRequestDttm(Timestamp serviceRequestDttm) {
		this.serviceRequestDttm = serviceRequestDttm;
	}

	/**
	 * @return the serviceResponseDttm
	 */
	@Column(name="SERVICE_RESPONSE_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getServiceResponseDttm() {
		return this.serviceResponseDttm;
	}

	/**
	 * @param serviceResponseDttm the serviceResponseDttm to set
	 */
	public void setServiceResponseDttm(Timestamp serviceResponseDttm) {
		this.serviceResponseDttm = serviceResponseDttm;
	}

	/**
	 * @return the serviceResponseCd
	 */
	@Column(name="SERVICE_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceResponseCd() {
		return this.serviceResponseCd;
	}

	/**
	 * @param serviceResponseCd the serviceResponseCd to set
	 */
	public void setServiceResponseCd(String serviceResponseCd) {
		this.serviceResponseCd = serviceResponseCd;
	}

	/**
	 * @return the serviceResponseDsc
	 */
	@Column(name="SERVICE_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getServiceResponseDsc() {
		return this.serviceResponseDsc;
	}

	/**
	 * @param serviceResponseDsc the serviceResponseDsc to set
	 */
	public void setServiceResponseDsc(String serviceResponseDsc) {
		this.serviceResponseDsc = serviceResponseDsc;
	}

	/**
	 * @return the paymentProcessorReferenceNo
	 */
	@Column(name="PAYMENT_PROCESSOR_REFERENCE_NO", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorReferenceNo() {
		return this.paymentProcessorReferenceNo;
	}

	/**
	 * @param paymentProcessorReferenceNo the paymentProcessorReferenceNo to set
	 */
	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}

	/**
	 * @return the paymentProcessorResponseCd
	 */
	@Column(name="PAYMENT_PROCESSOR_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorResponseCd() {
		return this.paymentProcessorResponseCd;
	}

	/**
	 * @param paymentProcessorResponseCd the paymentProcessorResponseCd to set
	 */
	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}

	/**
	 * @return the serviceTypeCd
	 */
	@Column(name="SERVICE_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceTypeCd() {
		return this.serviceTypeCd;
	}

	/**
	 * @param serviceTypeCd the serviceTypeCd to set
	 */
	public void setServiceTypeCd(String serviceTypeCd) {
		this.serviceTypeCd = serviceTypeCd;
	}

	/**
	 * @return the paymentProcessorCd
	 */
	@Column(name="PAYMENT_PROCESSOR_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorCd() {
		return this.paymentProcessorCd;
	}

	/**
	 * @param paymentProcessorCd the paymentProcessorCd to set
	 */
	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}

	/**
	 * @return the serviceActionCd
	 */
	@Column(name="SERVICE_ACTION_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceActionCd() {
		return this.serviceActionCd;
	}

	/**
	 * @param serviceActionCd the serviceActionCd to set
	 */
	public void setServiceActionCd(String serviceActionCd) {
		this.serviceActionCd = serviceActionCd;
	}

	/**
	 * @return the payment
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name="PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Payment getPayment() {
		return this.payment;
	}

	/**
	 * @param payment the payment to set
	 */
	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	
	
	/**
	 * The payment is left out, so logging a message never touches the association. serviceActionCd
	 * is not printed either.
	 */
	@Override
	public String toString() {
		return new StringBuilder("PaymentServiceMessage [")
				.append("paymentServiceMessageId=")
				.append(paymentServiceMessageId).append(", ")
				.append("paymentProcessorCd=").append(paymentProcessorCd)
				.append(", ").append("paymentProcessorReferenceNo=")
				.append(paymentProcessorReferenceNo).append(", ")
				.append("paymentProcessorResponseCd=")
				.append(paymentProcessorResponseCd).append(", ")
				.append("serviceRequestDttm=").append(serviceRequestDttm)
				.append(", ").append("serviceResponseCd=")
				.append(serviceResponseCd).append(", ")
				.append("serviceResponseDsc=").append(serviceResponseDsc)
				.append(", ").append("serviceResponseDttm=")
				.append(serviceResponseDttm).append(", ")
				.append("serviceStatusCd=").append(serviceStatusCd)
				.append(", ").append("serviceTransactionId=")
				.append(serviceTransactionId).append(", ")
				.append("serviceTypeCd=").append(serviceTypeCd).append("]")
				.toString();
	}
}
