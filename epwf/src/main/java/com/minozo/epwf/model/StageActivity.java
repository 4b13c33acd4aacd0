/*
 * JPA entity mapping one row of STAGE_DESIGNER_ACTIVITY. A row records an activity against a
 * payment: its activity type code, record status, an optional payment status, an optional batch
 * link, a designer process input value and comment text. Mapping is through the annotated getters,
 * and the key comes from STAGE_DESIGNER_ACTIVITY_SEQ at persist. The class otherwise only stores
 * what it is given.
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
@Table(name = "STAGE_DESIGNER_ACTIVITY")
@SequenceGenerator(name = "STAGE_DESIGNER_ACTIVITY_ID_SEQ", sequenceName = "STAGE_DESIGNER_ACTIVITY_SEQ", allocationSize = 1)
public class StageActivity extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	/************** Key/Index *************/
	private Long stageDesignerActivityId;

	/**
	 * paymentId and batchTransactionId are plain Long keys, not mapped relationships, so the rows
	 * they point to are neither loaded nor checked here.
	 */
	private Long paymentId;
	private String designerProcessInputVal;
	private String recordStatusCd;
	private Long batchTransactionId;
	private String activityTypeCd;
	private String paymentStatusCd;
	private String recordComment;
	

	public StageActivity() {
		super();
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "STAGE_DESIGNER_ACTIVITY_ID_SEQ")
	@Column(name = "STAGE_DESIGNER_ACTIVITY_ID")
	public Long getStageDesignerActivityId() {
		return stageDesignerActivityId;
	}

	public void setStageDesignerActivityId(Long stageDesignerActivityId) {
		this.stageDesignerActivityId = stageDesignerActivityId;
	}

	/**
	 * PAYMENT_ID, RECORD_STATUS_CD and ACTIVITY_TYPE_CD are the only columns besides the key
	 * marked nullable = false. The setters do not check them, so all three must be set before the
	 * row is written.
	 */
	@Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	@Column(name = "DESIGNER_PROCESS_INPUT_VAL", nullable = true, insertable = true, updatable = true)
	public String getDesignerProcessInputVal() {
		return designerProcessInputVal;
	}

	public void setDesignerProcessInputVal(String designerProcessInputVal) {
		this.designerProcessInputVal = designerProcessInputVal;
	}

	@Column(name = "RECORD_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	@Column(name = "BATCH_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

	@Column(name = "ACTIVITY_TYPE_CD", nullable = false, insertable = true, updatable = true)
	public String getActivityTypeCd() {
		return activityTypeCd;
	}

	public void setActivityTypeCd(String activityTypeCd) {
		this.activityTypeCd = activityTypeCd;
	}
	
	@Column(name = "PAYMENT_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentStatusCd() {
		return paymentStatusCd;
	}

	public void setPaymentStatusCd(String paymentStatusCd) {
		this.paymentStatusCd = paymentStatusCd;
	}
	
	public void setRecordComment(String recordComment) {
		this.recordComment = recordComment;
	}
	
	@Column(name = "RECORD_COMMENT_TXT", nullable = true, insertable = true, updatable = true)
	public  String getRecordComment() {
		return recordComment;
	}
}
