package com.minozo.epwf.common.utils;

import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.model.PaymentLocation;
import com.minozo.epwf.wrappers.epwf.PaymentLocationsResponseWrapper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentLocationDocument;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentLocationsHelper {
    
	private static Log log = LogFactory.getLog(PaymentLocationsHelper.class);
    /*
	Function name:    CleanData()
	Inputs:          Raw data 
	Outputs :      Returns cleaned data 
	Description : Trims input data ,converts to uppercase , removes % & replaces with spaces 
	
	*/  
	public static String CleanData(String data)
	{
		log.info("(+)CleanData");
		// A null input throws NullPointerException here. Example: "  12%main st " becomes "12 MAIN
		// ST".
		String temp = data.trim();   //trim leading and trailing spaces
		temp = temp.replace('%', ' ');   // replace the wildcard character with a space
		temp = temp.toUpperCase();  // convert to uppercase
		log.info("(-)CleanData");
		return temp;
		
    }
     
    /*
	Function Name : BuildPmtLocResponse()
	Inputs:        List of PaymentLocation, requestId
	Output     :  Build the PaymentLoc Response object
	Description : Build the PaymentLoc Response object from incoming PaymentLocation from DB layer 
	*/  
public static PaymentLocationsResponseWrapper BuildPmtLocResponse(List<PaymentLocation> payLocList, String requestId) {
	log.info("(+)BuildPmtLocResponse");
	
        PaymentLocationsResponseWrapper responseWrapper=new PaymentLocationsResponseWrapper();
	 
	    //-- Construct The EPWFHeaderInfo
	    EPWFHeaderInfoDocument.EPWFHeaderInfo header=EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
	    // The header names EPWF as the source, echoes the caller's request id and is stamped with
	    // the time the response is built.
	    header.setMessageSrcSystem("EPWF");
	    header.setRequestId(requestId);
	    header.setSendTimeStamp(Calendar.getInstance());
	    responseWrapper.setEPWFHeaderInfo(header);
	    
	    //-- set transaction status
	    responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
	    
	 //-- Go through the list of payment locations and add them to the response
	 //-- Construct the PaymentLocations objects
	 log.info("payLocList size: " + payLocList.size());
	  // The response gets exactly one element per location, in list order, and an empty list gives
	  // an empty array. A null list throws NullPointerException at size().
	  PaymentLocationDocument.PaymentLocation paylocations[] = new PaymentLocationDocument.PaymentLocation[payLocList.size()];
	    for(int j=0; j<payLocList.size(); j++){
	    	paylocations[j] = PaymentLocationDocument.PaymentLocation.Factory.newInstance();
	   	   	 
	 //-- check name  
	      String name=payLocList.get(j).getName();
		  // Each field is copied only when MiscUtils.isStringNullOrEmpty reports false. Otherwise
		  // that field stays unset on the element and is never set to an empty value.
		  if(MiscUtils.isStringNullOrEmpty(name)==false) {
		      paylocations[j].setName(name);
			 } 
	
	 //-- check city
		  String city= payLocList.get(j).getCity();
		  if(MiscUtils.isStringNullOrEmpty(city)==false) {
			  paylocations[j].setCity(city); 
		  }  
	
	 //-- check address1
		 String address1= payLocList.get(j).getAddr1();
		 if(MiscUtils.isStringNullOrEmpty(address1)==false) {
			 paylocations[j].setAddr1(address1); 
		}  
	
	//-- check address2
		 String address2= payLocList.get(j).getAddr2();
		 if(MiscUtils.isStringNullOrEmpty(address2)==false) {
			 paylocations[j].setAddr2(address2); 
		}  
		 
	//-- check state
		 String state= payLocList.get(j).getState();
		  if(MiscUtils.isStringNullOrEmpty(state)==false) {
				 // The state string is not trimmed or uppercased here, so it must match a
				 // StateProvince enum string exactly for forString to find it.
				 paylocations[j].setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(state)); 
			} 

		 // -- check zip
		  String zip= payLocList.get(j).getZip();
		  if(MiscUtils.isStringNullOrEmpty(zip)==false) {
				 paylocations[j].setZip(zip); 
			} 
		  
	//-- check notes
		  String notes=payLocList.get(j).getNotes();
		  if(MiscUtils.isStringNullOrEmpty(notes)==false) {
				 paylocations[j].setNotes(notes); 
			} 
		
	//-- check days1
		  String days1=payLocList.get(j).getDays1();
		  if(MiscUtils.isStringNullOrEmpty(days1)==false) {
				 paylocations[j].setDays1(days1); 
			} 
		  
	//-- check open1
		  String open1=payLocList.get(j).getOpen1();
		  if(MiscUtils.isStringNullOrEmpty(open1)==false) {
				 paylocations[j].setOpen1(open1); 
			} 
		
	//-- check close1
		  String close1=payLocList.get(j).getClose1();
		  if(MiscUtils.isStringNullOrEmpty(close1)==false) {
				 paylocations[j].setClose1(close1); 
			} 
		 
	//-- check days2
		  String days2=payLocList.get(j).getDays2();
		  if(MiscUtils.isStringNullOrEmpty(days2)==false) {
				 paylocations[j].setDays2(days2); 
			} 
		
	//-- check open2
		  String open2=payLocList.get(j).getOpen2();
		  if(MiscUtils.isStringNullOrEmpty(open2)==false) {
				 paylocations[j].setOpen2(open2); 
			} 
		
	//-- check close2
		  String close2=payLocList.get(j).getClose2();
		  if(MiscUtils.isStringNullOrEmpty(close2)==false) {
				 paylocations[j].setClose2(close2); 
			}	 
		
	//-- check days3
		  String days3=payLocList.get(j).getDays3();
		  if(MiscUtils.isStringNullOrEmpty(days3)==false) {
				 paylocations[j].setDays3(days3); 
			} 
		
	//-- check open3
		  String open3=payLocList.get(j).getOpen3();
		  if(MiscUtils.isStringNullOrEmpty(open3)==false) {
				 paylocations[j].setOpen3(open3); 
			} 
		 
	//-- check close3
		  String close3=payLocList.get(j).getClose3();
		  if(MiscUtils.isStringNullOrEmpty(close3)==false) {
				 paylocations[j].setClose3(close3); 
			}   
	} //-- end build payment response array
	    
	 //-- Assign payment location to response
	 responseWrapper.setPaymentLocationArray(paylocations);
	   
     // Return the response object
	log.info("(-)BuildPmtLocResponse");
	
	return responseWrapper;  
}//-- end method

	   
 }    //--- end PaymentLocationsHelper class
