/*
 * JPA entity for table ACCT_RSTR_RLS_REF. Each row is a rule keyed by its name, with a
 * description, an optional region code and paired read and write settings: responsible party id,
 * notation text and notation type. Writes also carry a position code and an action code. Because
 * the mapping annotations, including @Id, sit on the getters, the persistence provider uses
 * property access, loading and saving each column through its getter and setter pair rather than
 * the fields. Only the name and description columns are declared non-nullable.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ACCT_RSTR_RLS_REF")
public class AccountRestoralRuleRef extends CommonPersistable implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String ruleNm;
    
    private String ruleDsc;

    private String regionCd;
    
    private String readRespParty;
    
    private String readNotationTxt;
    
    private String readNotationType;
    
    private String writeRespParty;
    
    private String writeNotationTxt;
    
    private String writeNotationType;
    
    private String writePositionNoCd;
    
    private String writeActionCd;
    
    /**
     * RULE_NM is the primary key and has no generator, so ruleNm must be set before the entity is
     * persisted, and two rules with the same name map to the same row.
     */
    @Id
    @Column(name = "RULE_NM", nullable = false, insertable = true, updatable = true)
    public String getRuleNm()
    {
        return ruleNm;
    }

    public void setRuleNm(String ruleNm)
    {
        this.ruleNm = ruleNm;
    }

    @Column(name = "RULE_DSC", nullable = false, insertable = true, updatable = true)
    public String getRuleDsc()
    {
        return ruleDsc;
    }

    public void setRuleDsc(String ruleDsc)
    {
        this.ruleDsc = ruleDsc;
    }

    /**
     * Region and every read and write setting below may be null; a rule with no region code is
     * stored with a null RGN_CD.
     */
    @Column(name = "RGN_CD", nullable = true, insertable = true, updatable = true)
    public String getRegionCd()
    {
        return regionCd;
    }

    public void setRegionCd(String regionCd)
    {
        this.regionCd = regionCd;
    }

    @Column(name = "READ_RSPB_PARTY_ID", nullable = true, insertable = true, updatable = true)
    public String getReadRespParty()
    {
        return readRespParty;
    }

    public void setReadRespParty(String readRespParty)
    {
        this.readRespParty = readRespParty;
    }

    @Column(name = "READ_NOTN_TXT", nullable = true, insertable = true, updatable = true)
    public String getReadNotationTxt()
    {
        return readNotationTxt;
    }

    public void setReadNotationTxt(String readNotationTxt)
    {
        this.readNotationTxt = readNotationTxt;
    }

    @Column(name = "READ_NOTN_TYP", nullable = true, insertable = true, updatable = true)
    public String getReadNotationType()
    {
        return readNotationType;
    }

    public void setReadNotationType(String readNotationType)
    {
        this.readNotationType = readNotationType;
    }

    @Column(name = "WRT_RSPB_PARTY_ID", nullable = true, insertable = true, updatable = true)
    public String getWriteRespParty()
    {
        return writeRespParty;
    }

    public void setWriteRespParty(String writeRespParty)
    {
        this.writeRespParty = writeRespParty;
    }

    @Column(name = "WRT_NOTN_TXT", nullable = true, insertable = true, updatable = true)
    public String getWriteNotationTxt()
    {
        return writeNotationTxt;
    }

    public void setWriteNotationTxt(String writeNotationTxt)
    {
        this.writeNotationTxt = writeNotationTxt;
    }

    @Column(name = "WRT_NOTN_TYP", nullable = true, insertable = true, updatable = true)
    public String getWriteNotationType()
    {
        return writeNotationType;
    }

    public void setWriteNotationType(String writeNotationType)
    {
        this.writeNotationType = writeNotationType;
    }

    @Column(name = "WRT_POS_NO_CD", nullable = true, insertable = true, updatable = true)
    public String getWritePositionNoCd()
    {
        return writePositionNoCd;
    }

    public void setWritePositionNoCd(String writePositionNoCd)
    {
        this.writePositionNoCd = writePositionNoCd;
    }

    @Column(name = "WRT_ACTN_CD", nullable = true, insertable = true, updatable = true)
    public String getWriteActionCd()
    {
        return writeActionCd;
    }

    public void setWriteActionCd(String writeActionCd)
    {
        this.writeActionCd = writeActionCd;
    }
    
    @Override
    public String toString() {
		// Labels each value with its column name and prints null fields as the text null, so a
		// rule named R1 with description D starts as RULE_NM [R1], RULE_DSC[D], RGN_CD[null].
		return "RULE_NM [" + ruleNm + 
				"], RULE_DSC[" + ruleDsc + 
				"], RGN_CD[" + regionCd + 
				"],  READ_RSPB_PARTY_ID[" + readRespParty + "],"
				+ "READ_NOTN_TXT["+ readNotationTxt + 
				"],READ_NOTN_TYP[" + readNotationType + 
				"] WRT_RSPB_PARTY_ID["+writeRespParty+"], "
				+"WRT_NOTN_TXT["+ writeNotationTxt+ 
				"],WRT_NOTN_TYP["+ writeNotationType + 
				"], WRT_POS_NO_CD[" + writePositionNoCd + "], "
				+"WRT_ACTN_CD[" + writeActionCd + "]";
				
	}
    
}
