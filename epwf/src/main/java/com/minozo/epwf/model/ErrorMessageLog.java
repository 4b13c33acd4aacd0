/*
 * Maps one row of ERROR_MESSAGE_LOG: an error code, its text and a date, optionally tied to a
 * payment id and a session id. Because @Id sits on a getter, the provider uses property access and
 * reads and writes every column through these getter and setter pairs rather than through the
 * fields. The key is drawn from a database sequence when the row is persisted.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * This is a model class that corresponds to ERROR_MESSAGE_LOG table.
 */
@Entity
@Table(name = "ERROR_MESSAGE_LOG")
public class ErrorMessageLog extends CommonPersistable implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    /**
     * Serves as both the generator name and the database sequence name, so the annotations on
     * getErrorMessageId refer to this one string twice.
     */
    public static final String ERROR_MESSAGE_SEQ = "ERROR_MESSAGE_SEQ";
    
    private Long errorMessageId;
    
    private String errorMessageCode;
    private String errorMessageText;
    
    private Date errorMessageDate;

    private Long paymentId;
    private Long sessionId;
    
    /**
     * With allocationSize=1 the provider asks the sequence for a new value on each insert instead
     * of reserving a block, so ids follow the sequence one by one.
     */
    @SequenceGenerator(name = ERROR_MESSAGE_SEQ, sequenceName = ERROR_MESSAGE_SEQ, allocationSize=1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = ERROR_MESSAGE_SEQ)
    @Column(name = "ERROR_MESSAGE_ID")
    public Long getErrorMessageId()
    {
        return errorMessageId;
    }
    public void setErrorMessageId(Long errorMessageId)
    {
        this.errorMessageId = errorMessageId;
    }
    
    @Column(name = "ERROR_MESSAGE_CD", nullable = false, insertable = true, updatable = true)
    public String getErrorMessageCode()
    {
        return errorMessageCode;
    }
    public void setErrorMessageCode(String errorMessageCode)
    {
        this.errorMessageCode = errorMessageCode;
    }
    
    @Column(name = "ERROR_MESSAGE_TXT", nullable = false, insertable = true, updatable = true)
    public String getErrorMessageText()
    {
        return errorMessageText;
    }
    public void setErrorMessageText(String errorMessageText)
    {
        this.errorMessageText = errorMessageText;
    }
    
    @Column(name = "ERROR_MESSAGE_DT", nullable = false, insertable = true, updatable = true)
    public Date getErrorMessageDate()
    {
        return errorMessageDate;
    }
    public void setErrorMessageDate(Date errorMessageDate)
    {
        this.errorMessageDate = errorMessageDate;
    }

    
    /**
     * Payment and session ids are plain nullable numbers, not associations, so a log row can be
     * written with neither link and no other entity is loaded with it.
     */
    @Column(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
    public Long getPaymentId()
    {
        return paymentId;
    }
    public void setPaymentId(Long paymentId)
    {
        this.paymentId = paymentId;
    }
    @Column(name = "SESSION_ID", nullable = true, insertable = true, updatable = true)
    public Long getSessionId()
    {
        return sessionId;
    }
    public void setSessionId(Long sessionId)
    {
        this.sessionId = sessionId;
    }
}
