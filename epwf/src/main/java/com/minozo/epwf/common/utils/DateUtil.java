/*
 * Static helpers that format Dates to fixed patterns, parse strings back into Dates or Calendars,
 * validate strings against patterns, and shift dates by whole days. Every method builds its own
 * SimpleDateFormat or Calendar, so no formatter state is shared between calls or threads. Many
 * helpers return null when formatting or parsing fails. formatDate, getTime, getMonthAndYearMMyy
 * and convertMMDDYYYYToCalendar instead let exceptions reach the caller.
 */
package com.minozo.epwf.common.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * This method returns Current Time Stamp
	 * @return
	 */
	 public static Timestamp getCurrentTimeStamp(){
	  	// Builds the Timestamp from the current millisecond time, so its nanosecond part never
	  	// goes below millisecond precision.
	  	return new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis());
	 }
	/**
	 * This method formats the Date in the pattern the caller requires.
	 * @param date , pattern
	 * @return formattedDate
	 */
	public static String formatDate(Date date, String pattern) throws Exception {
		String formattedDate = null;
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException, and that exception propagates to the caller.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
		formattedDate = dateFormatter.format(date);
		return formattedDate;
	}
	
	/* Utility Methods */
	// Date formatter to return "yyyyMMdd"
			public static String convertDateFormatter(Date date) {
				try {
					SimpleDateFormat mysqlFormatter = new SimpleDateFormat("yyyyMMdd");
		
					// A null date yields null instead of reaching the formatter.
					if (date == null || date.equals(""))
						return null;
		
					return (mysqlFormatter.format(date));
				} catch (Exception ex) {
					return null;
				}
			}
			  /**
			   * Gives the 24-hour hour and minute as four digits, so 2:05 PM becomes "1405". The
			   * declared return type is Object, but the value is a String.
			   */
			  public static Object getTime(Date date) {
		            DateFormat dateFormat = new SimpleDateFormat("HHmm");       
		            return dateFormat.format(date);
		        }
		  
		  
			  /**
			   * Produces a two-digit month followed by the last two digits of the year.
			   */
			  public static String getMonthAndYearMMyy(Date date) {
		            DateFormat dateFormat = new SimpleDateFormat("MMyy");      
		            return dateFormat.format(date);
		            
		        }		  
		  /**
			 * This function will check date format for given date string is like 'yyyy-MM-dd' or not.
			 *
			 * @param date String
			 * @return boolean
			 */
			public static boolean isDATE_FORMAT_YYYYMMDD(String date) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Non-lenient parsing rejects out-of-range fields such as month 13 or day 32
				// instead of rolling them over.
				sdf.setLenient(false);
				try {
					ParsePosition pos = new ParsePosition(0);
					// parse with a ParsePosition returns null rather than throwing. The index
					// check rejects text with trailing characters after a valid date.
					if (sdf.parse(date, pos) == null || pos.getIndex() != date.length()) {
						// Thrown only so that every failure path ends in the single false return
						// of the catch below.
						throw new ParseException(date, pos.getErrorIndex());
					}
					return true;

				} catch (ParseException e) {
					return false;
				}

			}
			public static String dateFormatterWithNoSlash(Date paymentProcDt) {
				try {
					SimpleDateFormat slashDtFormatter = new SimpleDateFormat("MMddyyyy");

					if (paymentProcDt == null || paymentProcDt.equals(""))
						return null;

					return (slashDtFormatter.format(paymentProcDt));
				} catch (Exception ex) {
					return null;
				}
			}
			
			/**
			 * Date formatter to return "yyyyMMdd_HHmmss"
			 * @param date
			 * @return
			 */
			public static String dateFormattoString(Date date){
			    String dateString = null;
				try{            
				    SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				    
				    if(date == null || date.equals("")) return null;
					
					dateString = simpleDateFormat.format(date);
					return dateString;
				}catch(Exception ex){
				    return null;
				}
			}
			
			/**
			 * Returns the timestamp in the format YYYYMMDDHHMMSSNN by expanding SecondsTime format(YYYYMMDDHHMMSS) with "00"
			 * @param timeStamp
			 * @return
			 */
			public static String timeStampFormatToHundrethString(Timestamp timeStamp){
				try{            
				     SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				     
				     if(timeStamp == null || timeStamp.equals("")) return null;
				     // The pattern stops at seconds. Appending "00" stands in for hundredths, so
				     // the result is always 16 characters.
				     return ((dateFormat.format(timeStamp)) +"00");
				}catch(Exception e){
					return null;
				}
			}
			/**
			 * Date formatter to return "yyyyMMddHHmm"
			 * @param date
			 * @return
			 */
			public static String dateFormattoStringNoSeconds(Date date){
			    String dateString = null;
				try{            
				    SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				    
				    if(date == null || date.equals("")) return null;
					
					dateString = simpleDateFormat.format(date);
					return dateString;
				}catch(Exception ex){
				    return null;
				}
			}
			/**
			 * A null value, or a null or empty pattern, returns false before any parsing.
			 */
			public static boolean isValidDate(String value, String datePattern,boolean strict) {
				if (value == null
		    			|| datePattern == null || datePattern.length() <= 0) {
		    		return false;
		    	}
		    	SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		    	formatter.setLenient(false);
		    	
		    	try {
		            // parse(String) accepts a valid prefix and ignores trailing text. Only the
		            // strict length check below catches extra or missing characters.
		            formatter.parse(value);
		        } catch (Exception e) {
		        	return false;
		        }
		        // With strict on, a value must be exactly as long as the pattern. An 8-character
		        // value checked against "MM/dd/yyyy", which is 10 characters, fails here even if
		        // it parsed.
		        if (strict && datePattern.length() != value.length()) {
		            return false;
		        }
		        return true;
		    }
			
			/**
			 * This method returns true if the date is two years old or older,
			 * and false if it is less than two years old or cannot be parsed.
			 * @param date
			 * @return
			 */
			public static boolean isDateOlderThanTwoYears(String date){
		    	Date formatedDate = null;
		    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    	try {
		    		// Only ParseException is caught. A null date throws NullPointerException out
		    		// of the method.
		    		formatedDate = dateFormat.parse(date);
		    	} catch (ParseException e2) {
		    		e2.printStackTrace();
		    		return false;
		    	}
		    	Calendar cal = Calendar.getInstance();
		    	cal.setTime(formatedDate);
		    	cal.add(Calendar.YEAR, 2);
		    	// The parsed date is midnight plus two years. The method returns true once the
		    	// current moment is at or past that point, and false while it is still ahead.
		    	if(cal.after(Calendar.getInstance())){
		    		return false;
		    	}else{
		    		return true;
		    	}
		    }
			
			/**
			 * Convert String to Date in format MM/dd/yyyy
			 * @param processDate
			 * @return
			 */
			public static Date convertStringToDate(String processDate) {
				try {				
					DateFormat formatter ; 
			        formatter = new SimpleDateFormat("MM/dd/yyyy");
			        // This formatter is lenient, so out-of-range fields roll over. Month 13, for
			        // example, becomes January of the next year.
			        return formatter.parse(processDate); 
				} catch (Exception ex) {
					return null;
				}
			}
			
			/**
			 * Expects yyMMdd. Characters 0-1 become the year with "20" prepended, 2-3 the month
			 * and 4-5 the day. Input shorter than 6 characters throws
			 * StringIndexOutOfBoundsException before the try.
			 */
			public static Date convertStringYYMMDDToDate(String processDate) {
				StringBuffer customDateBuffer = new StringBuffer();
				customDateBuffer.append(processDate.substring(2, 4));
				customDateBuffer.append("/");
				customDateBuffer.append(processDate.substring(4,6));
				customDateBuffer.append("/");
				customDateBuffer.append("20"+processDate.substring(0,2));
				try {
			        DateFormat formatter ; 
			        formatter = new SimpleDateFormat("MM/dd/yyyy");
			        return formatter.parse(customDateBuffer.toString()); 
				} catch (Exception ex) {
					return null;
				}
			}
			
			/**
			 * Convert Date to String in format MM/dd/yyyy
			 * @param date
			 * @return
			 */
			public static String convertDateToString(Date date) {
				try {
					SimpleDateFormat mysqlFormatter = new SimpleDateFormat("MM/dd/yyyy");
					return (mysqlFormatter.format(date));
				} catch (Exception ex) {
					return null;
				}
			}
			
			public static Date addOrSubtractDaysFromGivenDate(Date date, int days) {
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// A negative days value subtracts, and Calendar carries the change across
					// month and year boundaries.
					cal.add(Calendar.DAY_OF_MONTH, days);
					return cal.getTime();
				} catch (Exception ex) {
					return null;
				}
				
			}		
			
			public static Calendar convertMMDDYYYYToCalendar(String dateStr)  throws ParseException{
				// Returns null when MiscUtils.getNotNullString(dateStr) is empty, before any
				// parsing.
				if(MiscUtils.getNotNullString(dateStr).equals("")){
					return null;
				}
			
				SimpleDateFormat DATE_FORMAT_MMDDYYYY = new SimpleDateFormat("MMddyyyy");				
	    		Date d = DATE_FORMAT_MMDDYYYY.parse(dateStr);
	    		Calendar cal = Calendar.getInstance();
	    		cal.setTime(d);
	    		// The time fields are cleared so the Calendar is exactly midnight of the parsed
	    		// day in the default time zone.
	    		cal.set(Calendar.HOUR_OF_DAY,0);
	    		cal.set(Calendar.MINUTE,0);
	    		cal.set(Calendar.SECOND,0);
	    		cal.set(Calendar.MILLISECOND,0);
	    		return cal;
	    	}
	    
			public static Date addOrSubtractDaysFromDate( Date date, int NoOfDays) {
				Date partialDate = null;
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.DATE, NoOfDays); //minus number would decrement the days
					// Formatting to dd/MM/yyyy and parsing back discards the time of day, so the
					// result is midnight of the shifted day.
					DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					String partial = dateFormat.format(cal.getTime());
					//converting it to date
					partialDate = dateFormat.parse(partial);			
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
				return partialDate;
			}	
	    	
			public static Date formatDateMMddyyyy(Calendar cal ) {
				Date partialDate = null;
				try {				
					DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					// The same format-and-parse round trip truncates the Calendar's time to
					// midnight of its day.
					String partial = dateFormat.format(cal.getTime());
					//converting it to date
					partialDate = dateFormat.parse(partial);			
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
				return partialDate;
			}
			
			/**
			 * A null date causes a NullPointerException, which the catch turns into a null return.
			 */
			public static String formatDateMMddyyyy( Date date ) {
				try {				
					DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					return dateFormat.format(date);						
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
				
			}
			
}
