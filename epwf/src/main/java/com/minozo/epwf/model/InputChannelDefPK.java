/*
 * Embeddable composite key for INPUT_CHANNEL_DEF made of two string codes. equals treats two keys
 * as equal when each code matches, with null matching only null, and hashCode multiplies the two
 * codes' hashes, taking 0 for a null code, so equal keys always hash alike and any key with a null
 * code hashes to 0. toString prints both codes in one bracketed line.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key of the INPUT_CHANNEL_DEF  table.
 * 
 */
@Embeddable
public class InputChannelDefPK implements Serializable
{

	private String inputChannelCd;
	private String sourceApplicationCd;
	
	@Column(name = "INPUT_CHANNEL_CD", nullable = false, insertable = true, updatable = true)
	public String getInputChannelCd()
	{
		return inputChannelCd;
	}

	public void setInputChannelCd(String inputChannelCd)
	{
		this.inputChannelCd = inputChannelCd;
	}

	@Column(name = "SOURCE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSourceApplicationCd()
	{
		return sourceApplicationCd;
	}

	public void setSourceApplicationCd(String sourceApplicationCd)
	{
		this.sourceApplicationCd = sourceApplicationCd;
	}
	
    /**
     * Overriding method for testing the equality of Objects
     */
    @Override
    public boolean equals(Object obj)
    {        
        if(obj == this) return true;
        if(obj == null) return false;
        // instanceof also lets instances of subclasses through; the null check above has already
        // returned before this point.
        if(!(obj instanceof InputChannelDefPK)) return false;
        
        InputChannelDefPK pk = (InputChannelDefPK)obj;
        // Each code is compared null-safely through the other key's getters: keys ("A", null) and
        // ("A", null) are equal, while ("A", null) and ("A", "B") are not.
        if(   (inputChannelCd == null ? pk.getInputChannelCd() == null : inputChannelCd.equals(pk.getInputChannelCd())) && 
              (sourceApplicationCd == null ? pk.getSourceApplicationCd() == null : sourceApplicationCd.equals(pk.getSourceApplicationCd())) )
            return true;
        else return false;
    }
    
    /**
     * Returns the hashcode of Object.
     * This method is overridden just to maintain the contract between equals and hashcode
     */
    @Override
    public int hashCode() { return (inputChannelCd == null ? 0 : inputChannelCd.hashCode()) * (sourceApplicationCd == null ? 0 : sourceApplicationCd.hashCode()); }
    
    /**
     * Returns the string representing the object.
     */
    @Override
    public String toString()
    {
        // For codes W and S this yields InputChannelDefPK[inputChannelCd = W sourceApplicationCd =
        // S]; a null code prints as null.
        StringBuffer buffer = new StringBuffer();
        buffer.append("InputChannelDefPK[");
        buffer.append("inputChannelCd = ").append(inputChannelCd);
        buffer.append(" sourceApplicationCd = ").append(sourceApplicationCd);
        buffer.append("]");
        return buffer.toString();
    }
	
}
