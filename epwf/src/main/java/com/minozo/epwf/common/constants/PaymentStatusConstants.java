/*
 * Text labels for payment statuses, running from Approved through the capture, settlement and
 * posting stages to Void_Failed and Canceled.
 */
package com.minozo.epwf.common.constants;

public class PaymentStatusConstants {
	  
	  
	   /**
	    * These fields are static but not final, so each reader gets the current value at run time
	    * rather than an inlined copy; comparison with String.equals is case-sensitive, so
	    * Capture_Ready and CAPTURE_READY do not match.
	    */
	   public static String PAY_STATUS_APPROVED 					   				 				= "Approved";
	   public static String PAY_STATUS_CAPTURE_READY								 				= "Capture_Ready";
	   public static String PAY_STATUS_CAPTURE_REQU								 				= "Capture_Requested";
	   public static String PAY_STATUS_CAPTURE_COMPLETED							 				= "Capture_Completed";
	   public static String PAY_STATUS_CAPTURE_INPROGESS							 				= "Capture_Inprogress";
	   public static String PAY_STATUS_CAPTURE_ERROR								 				= "Capture_Error";
	   public static String PAY_STATUS_SETTLEMENT_PENDING						 				= "Settlement_Pending";
	   public static String PAY_STATUS_SETTLEMENT_COMPLETED						 				= "Settlement_Completed";	   
	   public static String PAY_STATUS_POSTING_REQU	  							 				= "Posting_Requested";	   	   
	   public static String PAY_STATUS_POSTED		  							 				= "Posted";	   	   
	   public static String PAY_STATUS_VOID_FAILED		  							 			= "Void_Failed";
	   public static String PAY_STATUS_CANCELED		  							 				= "Canceled";	   	   	   	   	   
}
