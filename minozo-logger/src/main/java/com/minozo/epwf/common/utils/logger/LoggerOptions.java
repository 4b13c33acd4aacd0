/*
 * Enumerations that fix the allowed values for transaction log calls: delivery mode, payload
 * formats, destination system, log level, identifier kind, transaction direction and API, status,
 * and the thread pool kind. LoggerUtil switches on MODE, LEVEL and THREAD_POOL_TYPE to choose
 * behaviour. It resolves FORMAT, MODE and THREAD_POOL_TYPE from plain strings with valueOf, so
 * those constant names are part of the configuration contract. The other enums travel unchanged
 * into the subclass's format method.
 */
package com.minozo.epwf.common.utils.logger;

public interface LoggerOptions {
    /**
     * SYNC formats and writes on the caller's thread and returns the text. ASYNC submits the work
     * to the shared executor and returns the Future. A configured mode string must match one of
     * these names exactly, or valueOf throws.
     */
    public static enum MODE {
        SYNC, ASYNC
    }
    /**
     * Passed as input and output format to getTransVal, which converts the payload. A configured
     * format string overrides the caller's argument and must match a constant name exactly.
     */
    public static enum FORMAT {
        OBJECT, XML, JSON, CSV, STRING
    }
    /**
     * Supplied as the destination argument of a log call and handed unchanged to format.
     */
    public static enum SYSTEM {
        EPWF, 
        HCDE, 
        CRIS, 
        LATIS, 
        EPP, 
		ARMS,
        XCASH,
        RCR,
        ENS,
        VCSR,
        SIA,
        UNKNOWN, 
        SPEEDPAY,
		DVAR,
		BOSSCARS,
		FTS,
		DOCS,
		NFS,
        NTFWF, PPP, OES,
		CLOU, CPAL, VIPR
    }
    public static enum EXCEPTION {
        IGNORE, PRINT
    }
    /**
     * LoggerUtil.init looks these up by name; an unknown name throws IllegalArgumentException.
     */
    public static enum THREAD_POOL_TYPE {
        SINGLE, FIXED, CACHED
    }
    /**
     * LoggerUtil.log(LEVEL, String) sends each constant to the commons-logging method of the same
     * name. A constant added here without a matching case reaches the switch default and nothing
     * is written.
     */
    public static enum LEVEL {
        DEBUG, INFO, WARN, ERROR
    }
    public static enum EXCEPTION_FORMAT {
        CSV, JSON, STRING
    }
    /**
     * Names what kind of value the identifierValue string of a log call holds, for example a
     * PAYMENT_ID next to the payment's id.
     */
    public static enum IDENTIFIER_TYPE {
        BILLING_ACCOUNT_ID, 
        PAYMENT_ID,
        HCDE_SESSION_ID,
        PMT_VERIFICATION_TRANS_ID,
        WALLET_ID,
        USER_ID,
        ORDER_NUMBER,
        SERIAL_NUMBER,
        CUSTOMER_NAME,
        TOTAL_AMOUNT_PAID,
        ASSOCIATED_PAYMENTS,
        E_PAY_CONFIRMATION_ID,
        UNKNOWN,
        INSTRUMENT_ID,
        EMAIL_ID
    }
    /**
     * Marks whether the logged payload is the outgoing request or the incoming response of the
     * transaction.
     */
    public static enum TRANSACTION_TYPE {
      REQUEST, RESPONSE
    }
    /**
     * Names the operation being logged; passed to format together with the destination system.
     */
    public static enum TRANSACTION_API {
        SUBMIT_PAYMENT,
        ACCT_LOOKUP,
        XCASH_ACCOUNT_INQUIRY,
        GET_ACCOUNT_INFO,
        INITIATE_PAYMENT_SESSION,
        AUTHORIZE_PAYMENT,
        REFUND_PAYMENT,
        VIRTUAL_CSR,
        GET_CUSTOMER_DATA,
        ACCOUNT_DATA_INQ,
        ENS_BAL_INQUIRY,
        LATIS_ACCT_LOOK_UP,
        CANCEL_PAYMENT,
        GET_SESSION,
        WALLET_MANAGEMENT,
        ACCT_MGMNT_RESPONSE,
        MULTIPLE_ACCT_INQ,
        ENTITY_BALANCES_INQ,
        CRIS_ENTITY_BALANCES,
        CASH_DATA_INQ,
        UPDATE_EPWF,
        INITIATE_WALLET_SESSION,
        PAYMENT_ID_INFO,
        CUSTOMER_BILLING_INFO,
        ARMS_ACCT_LOOKUP,
        TREATMENT_DATA_INQ,
        AMWS_INQUIRY,
        SIA_INQUIRY,
        INITIATE_MULTIPAYMENT_SESSION,
        MULTI_PMT_SESSION_COMPLETION,
        AUTO_PAY_MANAGEMENT,
        INITIATE_AUTO_PAY_SESSION,
        AUTO_PAY_SESSION_COMPLELTION,
        INITIATE_TOKEN_SESSION,
        MULTI_PAYMENT_SUBMIT,
        GET_PAYMENT_HISTORY,
        DELETE_PAYMENT,
        VOID_PAYMENT,
        INSERT_PAYMENT,
        GET_RECURRING_SCHEDULE_DETAILS,
        INTIALIZE_CUSTOMER_SESSION,
        INSERT_WALLET,
        GET_WALLET_INFO,
        UPDATE_WALLET,
        DELETE_WALLET,
        INSERT_RECURRING_SCHEDULE,
        UPDATE_RECURRING_SCHEDULE,
        CHANGE_RECURRING_SCHEDULE,
        PAYMENT_ADJUSTMENT_HISTORY,
        PAYMENT_HISTORY,
        POST_ACCOUNT_INFORMATION,
        ADD_NEW_MEMO,
        POST_ENSEMBLE_PAYMENT,
        ENS_REFUND_PAYMENT,
        GET_IMMEDIATE_ADJ_HISTORY,
        GET_CUSTOMER_DETAILS,
        ORDER_ACTIVATION,
        MANAGE_CUSTOMER_TREATMENT_INFO,
        NOTATION_INQUIRY,
        NOTATION_UPDATE,
        CUSTOMER_PAYMENT_AND_ADJUSTMENT_HISTORY,
		FTS_ORDER_CONSTRUCTION,
		DOCS_INTAKE_SVC,
		INIATE_WALLET_SESSION,
		AUTOPAY_ENROLLMENT,
        IVR_PAYMENT,
		NOTIFICATION_TRANSACTION,
		NOTIFICATION_WF_SERVICE,
		MULTI_PMT_NOTIFICATION,
        PMT_NOTIFICATION_TRANSACTION,
        OES_AUTOPAY,
        GET_ACCOUNT_DETAILS,
        WALLET_INFO,
        CUSTOMER_ACCOUNT_COMMENT,
        AUTO_PAY_REQUEST_STATUS_UPDATE,
        PROCESS_CUSTOMER_PAYMENT_ALLOCATIONS,
        ACCOUNT_IS_EXIST,
        GET_CUSTOMER,
        SAVE_ACCOUNT
    }
    public static enum TRANSACTION_VALUE {
        NO_DATA
    }
    public static enum DEFAULT_LOGGER_FORMAT {
        OBJECT, XML, JSON, CSV, STRING
    }
    /**
     * Outcome of the logged transaction, passed straight through to format.
     */
    public static enum STATUS {
        SUCCESS, FAILURE, UNKNOWN
    }
    public static enum STATUS_MESSAGE {
        NO_RESPONSE
    }
    
}
