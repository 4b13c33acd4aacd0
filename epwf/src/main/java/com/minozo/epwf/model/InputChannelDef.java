/*
 * Maps INPUT_CHANNEL_DEF rows, each identified by the pair of input channel code and source
 * application code held in an embedded InputChannelDefPK. Alongside the key sit a description, an
 * effective date, an optional end date and an agent id, all read and written through the getters
 * because the key annotation is on a getter.
 */
package com.minozo.epwf.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * This is a model class that corresponds to INPUT_CHANNEL_DEF  table.
 * 
 */
@Entity
@Table(name = "INPUT_CHANNEL_DEF")
public class InputChannelDef extends CommonPersistable 
{

	private static final long serialVersionUID = 1L;

	/**
	 * Identity is decided by this key object's equals and hashCode, which compare both codes, so
	 * two rows with the same pair of codes stand for the same entity.
	 */
	private InputChannelDefPK inputChannelDefPK;
    private String inputChannelDesc;
    private Date effectiveDt;
    private Date endDt;
    private String agentId;
    
    @EmbeddedId
    public InputChannelDefPK getInputChannelDefPK()
    {
        return inputChannelDefPK;
    }
    public void setInputChannelDefPK(InputChannelDefPK inputChannelDefPK)
    {
        this.inputChannelDefPK = inputChannelDefPK;
    }

    @Column(name = "INPUT_CHANNEL_DSC", nullable = true, insertable = true, updatable = true)
	public String getInputChannelDesc()
	{
		return inputChannelDesc;
	}
	public void setInputChannelDesc(String inputChannelDesc)
	{
		this.inputChannelDesc = inputChannelDesc;
	}
	/**
	 * EFFECTIVE_DT is declared non-null, while END_DT below may be left null.
	 */
	@Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveDt()
	{
		return effectiveDt;
	}
	public void setEffectiveDt(Date effectiveDt)
	{
		this.effectiveDt = effectiveDt;
	}
	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEndDt()
	{
		return endDt;
	}
	public void setEndDt(Date endDt)
	{
		this.endDt = endDt;
	}
	@Column(name = "AGENT_ID", nullable = true, insertable = true, updatable = true)
	public String getAgentId()
	{
		return agentId;
	}
	public void setAgentId(String agentId)
	{
		this.agentId = agentId;
	}
}
