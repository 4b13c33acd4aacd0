/*
 * Maps one row of CUST_ACCT_MISC_DATA, a named service and its status tied to a parent
 * CustomerAccountData, whose one-to-many set is mapped by the parent field here. The id is drawn
 * from CUST_ACCT_MISC_DATA_SEQ with an allocation size of 1, so each insert takes one sequence
 * value. Annotations are on the getters, so the provider uses property access.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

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
 * Class to Save Entity Miscellaneous Details contains child element of
 * CustomerAccountData
 * 
 */

@Entity
@Table(name = "CUST_ACCT_MISC_DATA")
public class CustomerAccountMiscData extends CommonPersistable implements Serializable
{
	
	/**
	 * Serves as both the generator name and the database sequence name in the id mapping.
	 */
	public static final String CUST_ACCT_MISC_DATA_SEQ = "CUST_ACCT_MISC_DATA_SEQ";
	
	private static final long serialVersionUID = 1L;
	
	private Long custAcctMiscDataId;
	
	private String serviceName;
	
	private String serviceStatus;
	
	private CustomerAccountData customerAcctData;
	
	/**
	 * No-argument constructor that JPA uses to create the entity when it loads a row.
	 */
	public CustomerAccountMiscData()
	{
		
	}
	
	@Id
	@SequenceGenerator(name = CUST_ACCT_MISC_DATA_SEQ, sequenceName = CUST_ACCT_MISC_DATA_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = CUST_ACCT_MISC_DATA_SEQ)
	@Column(name = "CUST_ACCT_MISC_DATA_ID")
	public Long getCustAcctMiscDataId()
	{
		return custAcctMiscDataId;
	}
	
	public void setCustAcctMiscDataId(Long custAcctMiscDataId)
	{
		this.custAcctMiscDataId = custAcctMiscDataId;
	}
	
	/**
	 * Service name is mapped not null, while the status may be null.
	 */
	@Column(name = "SRVC_NM", nullable = false, insertable = true, updatable = true)
	public String getServiceName()
	{
		return serviceName;
	}
	
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}
	
	@Column(name = "SRVC_STUS_CD", nullable = true, insertable = true, updatable = true)
	public String getServiceStatus()
	{
		return serviceStatus;
	}
	
	public void setServiceStatus(String serviceStatus)
	{
		this.serviceStatus = serviceStatus;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	
	@Override
	public String toString()
	{
		// Leaves out the parent account, so printing does not walk into the parent's fields.
		return new StringBuilder("CustomerAccountMiscData [").append("custAcctMiscDataId= ").append(custAcctMiscDataId).append(", serviceName=")
				.append(serviceName).append(", serviceStatus=").append(serviceStatus).append("]").toString();
	}
	
	/**
	 * This side owns the CUST_ACCT_DATA_ID foreign key, which is declared not null, so the parent
	 * must be set before saving. Cascade here carries persist, merge and refresh up to that
	 * parent account, but not remove.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "CUST_ACCT_DATA_ID", nullable = false, insertable = true, updatable = true)
	public CustomerAccountData getCustomerAcctData()
	{
		return customerAcctData;
	}
	
	/**
	 * Only this side writes the foreign key; the parent's customerAcctMiscData set is not changed
	 * by this setter, so add this object there too if that in-memory set is read afterwards.
	 */
	public void setCustomerAcctData(CustomerAccountData customerAcctData)
	{
		this.customerAcctData = customerAcctData;
	}
	
}
