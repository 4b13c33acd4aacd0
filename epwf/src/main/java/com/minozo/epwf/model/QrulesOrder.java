/*
 * Maps a row of qrules_order holding a sequence-generated id plus an order number and status, all
 * read and written through the annotated getters.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="qrules_order")
public class QrulesOrder  extends CommonPersistable implements Serializable {

	// Fields
	private static final long serialVersionUID = 1L;
	/**
	 * Null until the entity is persisted, when the provider fills it from the sequence.
	 */
	private Long qRulesOrderId;
	private String qRulesOrderNum = null;
	private String qRulesOrderStatus = null;

	/**
	 * Used as both the generator name and the database sequence name; allocationSize=1 makes every
	 * insert take the next sequence value, so ids match the sequence one for one.
	 */
	private static final String QRULES_ORDER_SEQ = "QRULES_ORDER_SEQ";
	
	@Id
	@SequenceGenerator(name=QRULES_ORDER_SEQ, sequenceName=QRULES_ORDER_SEQ, allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = QRULES_ORDER_SEQ)
	@Column(name="QRULES_ORDER_ID")
	public Long getqRulesOrderId() {
		return qRulesOrderId;
	}
	public void setqRulesOrderId(Long qRulesOrderId) {
		this.qRulesOrderId = qRulesOrderId;
	}
	@Column(name="QRULES_ORDER_NUM")
	public String getqRulesOrderNum() {
		return qRulesOrderNum;
	}
	public void setqRulesOrderNum(String qRulesOrderNum) {
		this.qRulesOrderNum = qRulesOrderNum;
	}
	@Column(name="QRULES_ORDER_STATUS")
	public String getqRulesOrderStatus() {
		return qRulesOrderStatus;
	}
	public void setqRulesOrderStatus(String qRulesOrderStatus) {
		this.qRulesOrderStatus = qRulesOrderStatus;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		// Separates the id and order number with a tab, but the number and status with a space.
		String qRulesOrder = new StringBuilder()
				.append("[qRulesOrderId:").append(qRulesOrderId)
				.append("\tqRulesOrderNum:").append(qRulesOrderNum)
				.append(" qRulesOrderStatus:").append(qRulesOrderStatus)
				.append("]").toString();
		return qRulesOrder;
	}
}
