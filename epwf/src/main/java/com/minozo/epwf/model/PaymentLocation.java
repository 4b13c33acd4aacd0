/*
 * Maps one row of the PAY_LOC table to a JPA entity that holds a location's identifying number,
 * name, postal address, free-text notes, three day/open/close slots and two dates. Property access
 * applies because @Id sits on the getter getpayLocSeqId, so the provider works through the
 * accessor pairs rather than the fields. The key comes from a database sequence when the row is
 * inserted. Every other value is a plain String, Long or Date that the setters assign with no
 * parsing or validation. toString renders the values for logging.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/*
 * PaymentLocation Entity declaration with all annotations
 * 
 * This is a simple POJO declaration with all mapping annotation for JPA style mapping.
 * The @Entity,@Table, @SequenceGenerator annotation on bean name and declaring persistence 
 * related information.
 */


@Entity
@Table(name = "PAY_LOC")
public class PaymentLocation implements Serializable {

	/**
	 * Used as both the generator name and the database sequence name in the key annotations, so
	 * renaming it changes which sequence is read.
	 */
	public static final String PAY_LOC_SEQ_ID = "PAY_LOC_SEQ_ID";

	/**
	 * Fixed at 1 so that serialized instances keep matching this class across rebuilds; change it
	 * only when the serialized field layout becomes incompatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Surrogate key, filled from the sequence when the entity is persisted and null on a new,
	 * unsaved instance.
	 */
	private Long payLocSeqId;

	private Long Idno;

	private String name;
	
	private String city;

	private String addr1;

	private String addr2;

	private String state;

	private String zip;

	private String notes;

	private String adminNotes;

	/**
	 * Each numbered group of days, open and close holds one schedule slot as free text. Only the
	 * shared suffix ties a days value to its open and close values, so keep all three in step when
	 * editing a slot.
	 */
	private String days1;

	private String open1;

	private String close1;

	private String days2;

	private String open2;

	private String close2;

	private String days3;

	private String open3;

	private String close3;

	private Long recNo;

	private Date agentDate;

	private Date lastUpdate;
	
	/**
	 * allocationSize=1 makes the provider ask the sequence for a new value on every insert instead
	 * of caching a block. For example, if the sequence next returns 42, that row gets key 42, and
	 * the following insert queries the sequence again rather than using 43 from a cache.
	 */
	@Id
	@SequenceGenerator (name = PAY_LOC_SEQ_ID, sequenceName = PAY_LOC_SEQ_ID, allocationSize=1)
	@GeneratedValue ( strategy=GenerationType.SEQUENCE, generator = PAY_LOC_SEQ_ID )
	@Column(name = "PAY_LOC_SEQ_ID")
	public Long getpayLocSeqId() {
		return payLocSeqId;
	}
	
	/**
	 * Paired with getpayLocSeqId under the lowercase-p property name payLocSeqId, and both
	 * accessors must keep that spelling for property access to match them.
	 */
	public void setpayLocSeqId(Long payLocSeqId) {
		this.payLocSeqId=payLocSeqId;
	}
	
	@Column(name = "IDNO", nullable = true, insertable = false, updatable = false)
	public void setIdno(Long Idno) {
		this.Idno = Idno;
	}

	public Long getIdno() {
		return this.Idno;
	}
	
	@Column(name = "NAME", nullable = true, insertable = false, updatable = false)
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	@Column(name = "CITY", nullable = true, insertable = false, updatable = false)
	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	@Column(name = "ADDR1", nullable = true, insertable = false, updatable = false)
	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr1() {
		return this.addr1;
	}
	
	@Column(name = "ADDR2", nullable = true, insertable = false, updatable = false)
	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getAddr2() {
		return this.addr2;
	}
	
	@Column(name = "STATE", nullable = true, insertable = false, updatable = false)
	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}
	
	@Column(name = "ZIP", nullable = true, insertable = false, updatable = false)
	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getZip() {
		return this.zip;
	}
	
	@Column(name = "NOTES", nullable = true, insertable = false, updatable = false)
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return this.notes;
	}
	
	@Column(name = "ADMINNOTES", nullable = true, insertable = false, updatable = false)
	public void setAdminNotes(String adminNotes) {
		this.adminNotes = adminNotes;
	}

	public String getAdminNotes() {
		return this.adminNotes;
	}
	
	@Column(name = "DAYS1", nullable = true, insertable = false, updatable = false)
	public void setDays1(String days1) {
		this.days1 = days1;
	}

	public String getDays1() {
		return this.days1;
	}
	
	@Column(name = "OPEN1", nullable = true, insertable = false, updatable = false)
	public void setOpen1(String open1) {
		this.open1 = open1;
	}

	public String getOpen1() {
		return this.open1;
	}
	
	@Column(name = "CLOSE1", nullable = true, insertable = false, updatable = false)
	public void setClose1(String close1) {
		this.close1 = close1;
	}

	public String getClose1() {
		return this.close1;
	}
	
	@Column(name = "DAYS2", nullable = true, insertable = false, updatable = false)
	public void setDays2(String days2) {
		this.days2 = days2;
	}

	public String getDays2() {
		return this.days2;
	}
	
	@Column(name = "OPEN2", nullable = true, insertable = false, updatable = false)
	public void setOpen2(String open2) {
		this.open2 = open2;
	}

	public String getOpen2() {
		return this.open2;
	}
	
	@Column(name = "CLOSE2", nullable = true, insertable = false, updatable = false)
	public void setClose2(String close2) {
		this.close2 = close2;
	}

	public String getClose2() {
		return this.close2;
	}
	
	@Column(name = "DAYS3", nullable = true, insertable = false, updatable = false)
	public void setDays3(String days3) {
		this.days3 = days3;
	}

	public String getDays3() {
		return this.days3;
	}
	
	@Column(name = "OPEN3", nullable = true, insertable = false, updatable = false)
	public void setOpen3(String open3) {
		this.open3 = open3;
	}

	public String getOpen3() {
		return this.open3;
	}
	
	@Column(name = "CLOSE3", nullable = true, insertable = false, updatable = false)
	public void setClose3(String close3) {
		this.close3 = close3;
	}

	public String getClose3() {
		return this.close3;
	}
	
	@Column(name = "RECNO", nullable = true, insertable = false, updatable = false)
	public void setRecNo(Long recNo) {
		this.recNo = recNo;
	}

	public Long getRecNo() {
		return this.recNo;
	}
	
	@Column(name = "AGENTDATE", nullable = true, insertable = false, updatable = false)
	public void setAgentDate(Date agentDate) {
		this.agentDate = agentDate;
	}

	public Date getAgentDate() {
		return this.agentDate;
	}
	
	@Column(name = "LASTUPDATE", nullable = true, insertable = false, updatable = false)
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Date getLastUpdate() {
		return this.lastUpdate;
	}

	  /**
	   * Builds one line with every value except the surrogate key, in field order;
	   * StringBuilder.append turns null members into the text null. Example: Idno 7 and name Main
	   * give a string starting PaymentlOCATION [IdNo=7,Name=Main, City=... with no space after the
	   * first comma.
	   */
	  @Override
	  public String toString() {
	    return new StringBuilder("PaymentlOCATION [IdNo=").append(Idno).append(",")
	      .append("Name=").append(name).append(", ")
	      .append("City=").append(city).append(", ")
	      .append("Address1=").append(addr1).append(", ")
	      .append("Address2=").append(addr2).append(", ")
	      .append("State=").append(state).append(", ")
	      .append("Zip=").append(zip).append(", ")
	      .append("Notes=").append(notes).append(", ")
	      .append("AdminNotes=").append(adminNotes).append(", ")
	      .append("Days1=").append(days1).append(", ")
	      .append("Open1=").append(open1).append(", ")
	      .append("Close1=").append(close1).append(", ")
	      .append("Days2=").append(days2).append(", ")
	      .append("Open2=").append(open2).append(", ")
	      .append("Close2=").append(close2).append(", ")
	      .append("Days3=").append(days3).append(", ")
	      .append("Open3=").append(open3).append(", ")
	      .append("Close3=").append(close3).append(", ")
	      .append("RecNo=").append(recNo).append(", ")
	      .append("AgentDate=").append(agentDate).append(", ")
	      .append("LastUpdate=").append(lastUpdate)
	      .append("]")
	      .toString();
	  } 
}
