/*
 * Maps one row of CARD_TYPE_DEF to a JPA entity keyed by the card type code, with a description, a
 * network type and an effective and end date pair, and inherits the embedded audit fields from its
 * mapped superclass. The mapping annotations sit on the getters, so the provider reads and writes
 * state through these accessors.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * {@link Entity} class for the card type definition.
 * 
 */

@Entity
@Table(name = "CARD_TYPE_DEF")
public class CardTypeDef extends CommonPersistable implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	private String cardTypeCd;
	
	private String cardTypeDesc;
	
	private Date effectiveDt;
	
	private Date endDate;
	
	private String networkTyp;
	
	/**
	 * No generator is declared, so the caller must set this primary key before persisting.
	 */
	@Id
	@Column(name = "CARD_TYPE_CD")
	public String getCardTypeCd()
	{
		return cardTypeCd;
	}
	
	public void setCardTypeCd(String cardTypeCd)
	{
		this.cardTypeCd = cardTypeCd;
	}
	
	@Column(name = "CARD_TYPE_DSC", nullable = true)
	public String getCardTypeDesc()
	{
		return cardTypeDesc;
	}
	
	public void setCardTypeDesc(String cardTypeDesc)
	{
		this.cardTypeDesc = cardTypeDesc;
	}
	
	@Column(name = "NETWORK_TYP", nullable = true)
	public String getNetworkTyp()
	{
		return networkTyp;
	}
	
	public void setNetworkTyp(String networkTyp)
	{
		this.networkTyp = networkTyp;
	}
	
	@Column(name = "EFFECTIVE_DT", nullable = false)
	public Date getEffectiveDt()
	{
		return effectiveDt;
	}
	
	public void setEffectiveDt(Date effectiveDt)
	{
		this.effectiveDt = effectiveDt;
	}
	
	/**
	 * Mapped not null, like the effective date, so both must be set before a row is written.
	 */
	@Column(name = "END_DT", nullable = false)
	public Date getEndDate()
	{
		return endDate;
	}
	
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
	
	@Override
	public String toString()
	{
		// Null fields print as the text null, since the buffer appends null objects that way.
		StringBuffer buffer = new StringBuffer();
		buffer.append("CardTypeDef[");
		buffer.append("cardTypeCd = ").append(cardTypeCd);
		buffer.append(" cardTypeDesc = ").append(cardTypeDesc);
		buffer.append(" effectiveDt = ").append(effectiveDt);
		buffer.append(" endDate = ").append(endDate);
		buffer.append(" networkTyp = ").append(networkTyp);
		buffer.append("]");
		return buffer.toString();
	}
}
