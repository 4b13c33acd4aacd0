/*
 * Unchecked logging exception that keeps its own message field, which getMessage and toString
 * report instead of Throwable's detail message. When no message is given, the cause's toString is
 * used, or null if there is no cause.
 */
package com.minozo.epwf.common.utils.logger;

@SuppressWarnings("serial")
public class TransactionLoggerException extends RuntimeException
{
    private String message = null;
    
    public TransactionLoggerException()
    {
    }
    
    public TransactionLoggerException(String message)
    {
        super(message);
        this.message = message;
    }
    
    public TransactionLoggerException(Throwable cause)
    {
        super(cause);
        this.message = (cause == null ? null : cause.toString());
    }
    
    public TransactionLoggerException(String message, Throwable cause)
    {
        super(message, cause);
        this.message = (message != null ? message : (cause == null ? null : cause.toString()));
    }
    
    /**
     * The superclass detail message is transactionValue, while getMessage returns message or the
     * cause text. Code reading Throwable's stored message directly sees a different value.
     */
    public TransactionLoggerException(String message, String transactionValue, Throwable cause)
    {
        super(transactionValue, cause);
        this.message = (message != null ? message : (cause == null ? null : cause.toString()));
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    /**
     * Changes what both getMessage and toString report afterwards.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    /**
     * A message of "boom" prints as "TransactionLoggerException [Root Cause : boom]", with no
     * package name, and stack traces print this form too.
     */
    public String toString()
    {
        return new StringBuilder("TransactionLoggerException [Root Cause : ").append(this.message).append("]").toString();
    }
}
