package com.minozo.epwf.common.utils;

import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.centurylink.speedpay.SpeedpayTranstype;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MiscUtils {

	private static final SimpleDateFormat DATE_FORMAT_YYYYMMDD = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
	private static Log logger = LogFactory.getLog(MiscUtils.class);

	public static synchronized Calendar convertYYYYMMDDToCalendar(String dateStr)
			throws ParseException {
		// A blank string yields null, and the time of day is zeroed after parsing.
		if (getNotNullString(dateStr).equals("")) {
			return null;
		}
		Date d = DATE_FORMAT_YYYYMMDD.parse(dateStr);
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static synchronized String convertCalendarToYYYYMMDD(Calendar cal) {
		if (cal == null) {
			return null;
		}
		// This zeroes the time fields on the caller's Calendar in place, not on a copy.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return DATE_FORMAT_YYYYMMDD.format(cal.getTime());
	}

	/**
	 * Returns the trimmed passed in value, or an empty string if it is null.
	 * 
	 * @param inString
	 *            Input String to be evaluated.
	 * @return trimmed inString, or "" for null.
	 */
	public static final String getNotNullString(String inString) {
		if (inString == null) {
			return "";
		} else {
			inString = inString.trim();
		}

		return inString;
	}

	public static Calendar formatDateYYYYMMDD(String s) {
		if (isStringNullOrEmpty(s)) {
			return null;
		}

		if (s.length() != 8) {
			return null;
		}

		// Fields are set on a calendar holding the current instant, so the time of day is kept,
		// unlike convertYYYYMMDDToCalendar. Non-digit text throws NumberFormatException.
		int y = Integer.parseInt(s.substring(0, 4));
		int m = Integer.parseInt(s.substring(4, 6));
		int d = Integer.parseInt(s.substring(6));

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, m - 1);
		cal.set(Calendar.DAY_OF_MONTH, d);
		cal.set(Calendar.YEAR, y);
		return cal;
	}

	/**
	 * Same as getNotNullString, converted to upper case.
	 * 
	 * @param inString
	 *            Input String to be evaluated.
	 * @return trimmed upper case inString, or "" for null.
	 */
	public static final String getNotNullStringToUpperCase(String inString) {
		return getNotNullString(inString).toUpperCase();
	}

	/**
	 * @param exc
	 *            Exception passed.
	 * @return String containing Stack trace results.
	 */
	public static String printStackTraceToString(Exception exc) {
		StringWriter writer = new StringWriter();
		// A null exception yields only the header and footer lines.
		if (exc != null) {
			exc.printStackTrace(new PrintWriter(writer));
		}
		return "Stack trace follows\n" + writer + "\nend of stack trace\n";
	}

	/**
	 * Simple utility method to check if a String is either null or empty
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isStringNullOrEmpty(String input) {
		if (input == null) {
			return true;
		} else if (input.trim().equals("")) {
			return true;
		}
		return false;
	}

	public static String displayContentsOfMap(Map<String, String> m) {
		// do a basic stringbuffer to see if all keys and values are there.
		StringBuffer sb = new StringBuffer();
		if (m != null) {
			Iterator<String> iter = m.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = m.get(key);
				String s = "[" + key + "]=[" + value + "]\n";
				sb.append(s);
			}
			// An empty map gives an empty string, and a null map gives null.
			return sb.toString();
		}
		return null;
	}

	public static String getContentsFromFile(String fullPathFileName, boolean keepEOLMarker) throws Exception {
		BufferedReader input = null;
		StringBuffer contents = new StringBuffer();

		try {
			File file = new File(fullPathFileName);
			input = new BufferedReader(new FileReader(file));
			String line = null;

			// readLine strips every terminator, so kept line ends are always "\n", and the last
			// line gets one even if the file had none.
			while ((line = input.readLine()) != null) {
				if (keepEOLMarker) {
					contents.append(line).append("\n");
				} else {
					contents.append(line);
				}
			}
		} finally {
			if (input != null) {
				input.close();
			}
		}

		return contents.toString();
	}

	public static Calendar formatDate(String s, String splitString) {
		if (isStringNullOrEmpty(s)) {
			return null;
		}

		// splitString is a regular expression, so a separator such as "." must be escaped. The
		// input must be month, day, year in that order, and the current time of day is kept.
		String[] strs = s.split(splitString);

		int m = Integer.parseInt(strs[0]);
		int d = Integer.parseInt(strs[1]);
		int y = Integer.parseInt(strs[2]);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, m - 1);
		cal.set(Calendar.DAY_OF_MONTH, d);
		cal.set(Calendar.YEAR, y);
		return cal;
	}

	public static boolean isStringInStringArray(String item, String[] searchArray, boolean ignoreCase) {
		boolean itemFound = false;
		boolean didFind = false;
		if (searchArray != null) {
			int arrayLength = searchArray.length;
			int i = 0;
			for (i = 0; i < arrayLength; i++) {
				if (ignoreCase) {
					// Every array element must be non-null. The whole array is scanned even after
					// a match.
					itemFound = searchArray[i].equalsIgnoreCase(item);
				} else {
					itemFound = searchArray[i].equals(item);
				}

				if (itemFound) {
					didFind = true;
				}
			}
			return didFind;
		}
		return didFind;
	}

	public static long dateDiffInSeconds(Calendar c1, Calendar c2) {
		long secondsDiff = 0;
		try {
			// Integer division already truncates toward zero, so 1999 ms counts as 1 second. The
			// result is absolute, so the argument order does not matter, and a null calendar
			// yields 0.
			secondsDiff = (long) Math.floor((c1.getTime().getTime() - c2.getTime().getTime()) / 1000L);
		} catch (Exception e) {
		}
		return Math.abs(secondsDiff);
	}

	public static String zeroPadString(String input, int strLength) {
		String temp = getNotNullString(input);
		String s = temp;
		if ((!temp.equals("")) && (temp.length() > strLength)) {
			// This cuts the text to its first strLength characters before formatting, so "12345"
			// with length 3 gives "123", which differs from zeroPadInteger. Text that is not an
			// int is returned cut but unpadded.
			s = temp.substring(0, strLength);
		}

		if (s.equals("")) {
			s = "0";
		}

		String z = "";

		try {
			// Use the java NumberFormat class to zero pad to strLength digits.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumIntegerDigits(strLength);
			nf.setMinimumIntegerDigits(strLength);
			nf.setParseIntegerOnly(true);
			nf.setGroupingUsed(false);
			int i = Integer.parseInt(s);
			z = nf.format(i);
			return z;
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * This method is not like zeroPadString, in that it doesn't cut the input
	 * string before formatting. It will zero pad if required.
	 * 
	 * @param input
	 * @param strLength
	 * @return
	 */
	public static String zeroPadInteger(String input, int strLength) {
		// returns zero if input == "".
		String temp = getNotNullString(input);

		String s = temp;

		if (s.equals("")) {
			s = "0";
		}

		String z = "";

		try {
			// Use the java NumberFormat class to zero pad to strLength digits.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumIntegerDigits(strLength);
			nf.setMinimumIntegerDigits(strLength);
			nf.setParseIntegerOnly(true);
			nf.setGroupingUsed(false);
			int i = Integer.parseInt(s);
			// Maximum integer digits keeps only the low-order digits, so an over-long number loses
			// its leading digits. For example "12345" with length 3 gives "345", and "7" with
			// length 3 gives "007".
			z = nf.format(i);
			return z;
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * This is another method like zeroPadInteger and zeroPadString that will
	 * zero pad the fraction portion of decimal values to at least fracLength
	 * digits.
	 * 
	 * @return
	 */
	public static String zeroPadDoubleFraction(String input, int fracLength) {
		// returns zero if input == "".
		String temp = getNotNullString(input);

		String s = temp;

		if (s.equals("")) {
			s = "0";
		}

		String z = "";
		try {
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(fracLength);
			nf.setParseIntegerOnly(false);
			nf.setGroupingUsed(false);
			double i = Double.parseDouble(s);
			// NumberFormat keeps its default maximum of three fraction digits, so "1.23456" gives
			// "1.235". The default locale's decimal separator is used, so "12.5" gives "12.50"
			// only where that separator is '.'.
			z = nf.format(i);
			return z;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Gets an application property from the property manager. If the property
	 * is not found, the default value is returned; if that is null too, a
	 * <code>RuntimeException</code> is thrown.
	 * 
	 * @param pGroupName
	 * @param pPropName
	 * @param pDefaultVal
	 * @return
	 */
	public static String getApplicationProperty(String pGroupName, String pPropName, String pDefaultVal) {
		PropertyManager propMgr = null;
		try {
			propMgr = PropertyUtil.getInstance().getPropertyManager();
			String val = propMgr.getStringProperty(pGroupName, pPropName);
			// An empty string counts as found; only a missing property falls back to the default.
			if (val != null) {
				return val;
			}
			if (pDefaultVal == null) {
				RuntimeException ex = new RuntimeException("Failed to locate property for Group:" + pGroupName
						+ " PropertyName:" + pPropName);
				throw ex;
			} else {
				return pDefaultVal;
			}
		} catch (PropertyException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}

	}

	/**
	 * Gets an application property from the property manager without a
	 * default value.
	 * 
	 * @param pGroupName
	 * @param pPropName
	 * @return
	 */
	public static String getApplicationProperty(String pGroupName, String pPropName) {
		PropertyManager propMgr = null;
		try {
			propMgr = PropertyUtil.getInstance().getPropertyManager();
			return propMgr.getStringProperty(pGroupName, pPropName);
		} catch (PropertyException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

	/**
	 * Loads the properties file whose name is given by the application
	 * property.
	 * 
	 * @param pGroupName
	 * @param pPropName
	 * @param pDefaultVal
	 * @return
	 */
	public static synchronized Properties loadPropFile(String pGroupName, String pPropName, String pDefaultVal)
			throws FileNotFoundException, IOException {
		FileInputStream fisIn = null;
		Properties prop = null;

		try {
			String fileName = getApplicationProperty(pGroupName, pPropName, pDefaultVal);
			fisIn = new FileInputStream(fileName);
			prop = new Properties();
			prop.load(fisIn);
		} catch (IOException exc) {
			logger.error("Exception caught in loadPropFile()", exc);
			// FileNotFoundException is an IOException, so a missing file is logged here and
			// rethrown to the caller.
			throw exc;
		} finally {
			if (fisIn != null) {
				fisIn.close();
			}
		}
		return prop;
	}

	public static synchronized Properties loadPropFileFromXml(String fileName) throws FileNotFoundException, IOException {
		FileInputStream fisIn = null;
		Properties prop = null;
		try {
			fisIn = new FileInputStream(fileName);
			prop = new Properties();
			prop.loadFromXML(fisIn);
		} catch (IOException exce) {
			logger.error("Exception caught in loadPropFileFromXml( )", exce);
			// When opening the file fails this returns null. When the XML parse fails it returns
			// the Properties object as loaded so far. Either way the error is only logged.
			return prop;
		} finally {
			if (fisIn != null) {
				fisIn.close();
			}
		}
		return prop;
	}

	/**
	 * <p>
	 * This method will replace any and all runs of whitespace with a single
	 * space. It will also remove leading and trailing spaces.
	 * </p>
	 * 
	 * @return
	 */
	public static String removeMultipleSpacesWithinString(String s) {
		String x = getNotNullString(s);
		if (!x.equals("")) {
			// The input is already trimmed, so the first token is never empty. \s+ also folds tabs
			// and line breaks into one space.
			String[] ss = x.split("\\s+");
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < ss.length; i++) {
				if (i == 0) { // don't start the string off with a space.
					sb.append(ss[i]);
				} else {
					sb.append(" " + ss[i]);
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * This method will return a java.util.Calendar object in the past by the
	 * given amount of the specified calendar field. Example, if you call this
	 * method with 10 and Calendar.DAY_OF_MONTH, the method goes back 10 days in
	 * time. A specific timezone may be given, eg. "GMT" or "EST".
	 * 
	 * @return
	 */
	public static Calendar getCalendarInPastTime(int amountBack, int calendarField, String timeZone) {
		Calendar cal = Calendar.getInstance();
		if (!getNotNullString(timeZone).equals("")) {
			cal = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		}
		cal.add(calendarField, 0 - amountBack);
		return cal;
	}

	/**
	 * Return the date as a string in format MM/dd/yyyy HH:mm:ss
	 * 
	 * @param cal
	 * @return
	 */
	public static String getDateString(Calendar cal) {
		String s = "";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MONTH) + 1), 2);
		s += "/";
		s += zeroPadString(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2);
		s += "/";
		s += zeroPadString(String.valueOf(cal.get(Calendar.YEAR)), 4);
		s += " ";
		s += zeroPadString(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MINUTE)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.SECOND)), 2);
		return s;
	}

	public static String geDateStringyyyymmddhhmmss(Calendar cal) {
		String s = "";
		s += zeroPadString(String.valueOf(cal.get(Calendar.YEAR)), 4);
		s += "-";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MONTH) + 1), 2);
		s += "-";
		s += zeroPadString(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2);
		s += " ";
		s += zeroPadString(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MINUTE)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.SECOND)), 2);
		return s;
	}

	public static String getDateStringyyyymmdd(Calendar cal) {
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormatter.format(cal.getTime());
	}

	public static Calendar convertDateStringToCalendar(String dateStr) {
		if (getNotNullString(dateStr).equals("")) {
			return null;
		}
		// Expected form is "yyyy-MM-dd-HH:mm" in the default time zone. Anything without exactly
		// four '-' parts and one ':' gives null.
		String[] elements = dateStr.split("-");
		if (elements.length != 4) {
			return null;
		}
		String year = elements[0];
		String month = elements[1];
		String day = elements[2];
		String[] parts = elements[3].split(":");
		if (parts.length != 2) {
			return null;
		}
		String hour = parts[0];
		String minute = parts[1];
		return getCalendar(month, day, year, hour, minute, "");
	}

	public static Calendar convertDateStrToCalendar(String dateStr) {
		Calendar cal = null;
		try {
			if (!getNotNullString(dateStr).isEmpty()) {
				String[] elements = dateStr.split("-");
				if (elements.length >= 2) {
					String month = elements[0];
					String year = elements[1];
					cal = Calendar.getInstance();
					// Day 0 rolls back to the last day of the previous month, and the month is not
					// reduced by one, so "MM-yyyy" lands on the last day of month MM itself. For
					// "12-Y", month index 12 rolls into January of Y+1, and day 0 then steps back
					// to 31 December of Y. Any parse error is logged and null is returned.
					cal.set(Integer.parseInt(year), Integer.parseInt(month), 0);
				}
			}
		} catch (Exception e) {
			logger.error("Error Occured While Converting Expiry Date", e);
		}

		return cal;
	}

	/**
	 * This method will return a Calendar object based on values passed in the
	 * parameters. The timezone will be used if passed in. Use the java
	 * standard timezone IDs like "GMT".
	 * 
	 * @param month
	 *            (1-JAN, 2-FEB, etc.)
	 * @param day
	 *            (day of month 1-31)
	 * @param year
	 *            ( 4 digits " 2001")
	 * @param hour
	 *            (24 hour day)
	 * @param minute
	 *            (0-59)
	 * @param timezone
	 *            ("GMT")
	 * @return
	 */
	public static Calendar getCalendar(String month, String day, String year, String hour, String minute, String timezone)
			throws NumberFormatException {
		Calendar cal = Calendar.getInstance();
		if (!getNotNullString(timezone).equals("")) {
			cal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
		}
		// clear() makes seconds and milliseconds zero and drops the current time before the fields
		// are set. The calendar is lenient, so out-of-range values roll over, e.g. month "13"
		// becomes January of the next year.
		cal.clear();
		int m = 0;
		int d = 0;
		int y = 0;
		int h = 0;
		int mm = 0;
		try {
			m = Integer.parseInt(month) - 1;
			d = Integer.parseInt(day);
			y = Integer.parseInt(year);
			h = Integer.parseInt(hour);
			mm = Integer.parseInt(minute);
		} catch (NumberFormatException e) {
			throw e;
		}
		cal.set(y, m, d, h, mm);

		return cal;
	}

	/**
	 * Utility method to remove all space characters from a string.
	 * 
	 * @param input
	 * @return
	 */
	public static String removeSpaces(String input) {
		input.trim();
		StringBuffer sb1 = new StringBuffer(input);

		for (int i = 0; i < sb1.length(); i++) {
			char c = sb1.charAt(i);
			// Only U+0020 is removed. Decrementing i rechecks the character that shifted into this
			// slot after the delete.
			if (c == 32) {
				sb1.deleteCharAt(i);
				i--;
			}
		}
		return sb1.toString();
	}

	/**
	 * This method tests to see if the string search can be found in text.
	 * 
	 * @param text
	 * @param search
	 * @return boolean(true or false)
	 */
	public static boolean containString(String text, String search) {
		if ((text == null) || (search == null)) {
			return false;
		}
		// An empty search string is found in any text, so it returns true.
		int idx = text.indexOf(search);
		if (idx != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces every match of regex in content with replacement. Returns null
	 * if regex is null and regex if replacement is null.
	 * 
	 * @param content
	 * @param regex
	 * @param replacement
	 * @return
	 */
	public static String replaceString(String content, String regex, String replacement) {
		if (regex == null) {
			return null;
		}
		if (replacement == null) {
			return regex;
		}

		return content.replaceAll(regex, replacement);
	}

	/**
	 * Utility method to format XML (used in writing out XML documents)
	 * 
	 * @param s
	 *            xml
	 * @return formatted XML
	 */
	public static String formatXML(String s) {
		StringReader sr = null;
		StringWriter sw = null;

		try {
			sr = new StringReader(s);
			Source xmlInput = new StreamSource(sr);
			sw = new StringWriter();
			StreamResult xmlOutput = new StreamResult(sw);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Block access to external DTDs and stylesheets where supported
			try {
				// An empty value allows no protocols for external DTDs or stylesheets.
				transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (IllegalArgumentException iae) {
				logger.warn("TransformerFactory does not support external access restrictions", iae);
			}
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "testing.dtd");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.transform(xmlInput, xmlOutput);

			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			logger.error("Caught exception", e);
			// On any transform failure the original text is returned unchanged.
			return s;
		} finally {
			try {
				if (sr != null) {
					sr.close();
				}
				if (sw != null) {
					sw.close();
				}
			} catch (IOException ie) {
				logger.error("Exception caught while closing SrringReader and StringWriter", ie);
			}
		}

	}

	/**
	 * check that the string content only include alphabets or number characters
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean isAlphaNumeric(String content) {
		for (int x = 0; x < content.length(); x++) {
			// Only ASCII letters and digits pass. An empty string returns true, and null throws.
			if ((content.charAt(x) >= 97) && (content.charAt(x) <= 122) || (content.charAt(x) >= 65) && (content.charAt(x) <= 90)
					|| (content.charAt(x) >= 48) && (content.charAt(x) <= 57)) {
			} else {
				return false;
			}
		}
		return true;
	}

	// e.g. "001234567" => "1234567"
	public static String removeLeadingZero(String content) {
		int pos = 0;
		// Non-numeric text throws NumberFormatException before any zeros are stripped, and an
		// all-zero value returns "0".
		long value = new Long(content);

		if (value == 0) {
			return "0";
		} else {
			for (int x = 0; x < content.length(); x++) {
				if (content.charAt(x) != 48) {
					pos = x;
					break;
				}
				if ((content.charAt(x) == 48) && (content.charAt(x + 1) != 48)) {
					pos = x + 1;
					break;
				}
				continue;
			}

			return content.substring(pos);
		}
	}

	/**
	 * check that the string only include alphabets characters
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean isChar(String content) {
		for (int x = 0; x < content.length(); x++) {
			if ((content.charAt(x) >= 97) && (content.charAt(x) <= 122) || (content.charAt(x) >= 65) && (content.charAt(x) <= 90)) {
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * check that the amount has exactly the required number of decimal places
	 * 
	 * @param String
	 *            totalAmt
	 * @param int
	 *            requiredPrecision
	 * @return boolean
	 */
	public static boolean validatePrecision(String totalAmt, int requiredPrecision) {
		// Scale counts trailing zeros as written: "12.50" has scale 2, "12.5" has scale 1 and "12"
		// has scale 0.
		BigDecimal amt = new BigDecimal(totalAmt);

		int scale = amt.scale();
		if (requiredPrecision == scale) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Format an amount as a 9 character zero padded string without the decimal
	 * point. The digits before and after the '.' are joined (a single fraction
	 * digit is padded with '0') and leading zeros are added up to 9
	 * characters, e.g. 12.5 becomes "000001250".
	 * 
	 * @param amtValue
	 * @param actualLength
	 * @return
	 */
	public static String formatAmtPerCRISFormat(Double amtValue, int actualLength) {
		String strD = String.valueOf(amtValue);
		StringTokenizer st = new StringTokenizer(strD, ".");
		String beforeDec = st.nextToken();
		String afterDec = st.nextToken();
		String amtFormat = "000000000";
		if (afterDec.length() == 1) {
			afterDec = afterDec.concat("0");
		}

		// The fraction digits are joined as they appear, with no rounding, so 12.05 gives "1205"
		// and 0.0 gives "000000000".
		StringBuffer sb = new StringBuffer(beforeDec + afterDec);
		return amtFormat.substring(0, amtFormat.length() - sb.length()) + sb;
	}

	/**
	 * check that the string only include numeric characters
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean isNumeric(String content) {
		for (int x = 0; x < content.length(); x++) {
			if ((content.charAt(x) >= 48) && (content.charAt(x) <= 57)) {
			} else {
				return false;
			}
		}
		return true;
	}

	/* 
	 * This method will be used to change the String to 0 padding format with the specified 
	 * actual length.
	 * @param String
	 * @param int
	 * @return String
	 */

	public static String formatStrToZeroPadded(String originalString, int actualLength) {
		StringBuffer paddedString = new StringBuffer();

		if (originalString == null || originalString.length() == 0 || originalString.isEmpty()) {

			// Add all Zeros in the padded String
			for (int i = 1; i <= actualLength; i++) {
				paddedString.append("0");
			}

		} else if (originalString.length() == actualLength) {
			// No need to do anything
			return originalString;
		} else if (originalString.length() < actualLength) {

			// Add all Zeros in the padded String
			for (int i = 1; i <= (actualLength - originalString.length()); i++) {
				paddedString.append("0");
			}

			paddedString = paddedString.append(originalString);

		} else if (originalString.length() > actualLength) {

			// An over-long value keeps its rightmost actualLength characters, so "123456" with
			// length 4 gives "3456". Null or empty input gives actualLength zeros.
			paddedString = paddedString.append(originalString.substring(originalString.length() - actualLength,
					originalString.length()));
		}

		return paddedString.toString();

	}

	/**
	 * Returns a Double object based on a BigDecimal object.
	 * 
	 * @param bd
	 * @return
	 */
	public static Double bigDecimalToDouble(BigDecimal bd) {
		if (bd == null) {
			return null;
		}
		try {
			// Conversion goes through the decimal string, so digits beyond double precision are
			// rounded.
			return Double.parseDouble(bd.toString());
		} catch (Exception e) {
			return null;
		}

	}

	public static String[] getDelimtedContent(List arg) {
		String[] consrtuctedParam = null;
		
		if ((arg != null) && (arg.size() > 0)) {

			int arrayPointer = 0;
			int i = 0;
			int j = 0;
			// Split the quoted values into comma separated chunks of at most 900 entries each
			consrtuctedParam = new String[(arg.size() + 899) / 900];

			while (i <= (arg.size() - 1)) {
				consrtuctedParam[arrayPointer] = "";
				while (j <= 899) {
					consrtuctedParam[arrayPointer] = consrtuctedParam[arrayPointer].concat("\'" + arg.get(i++) + "\',");
					j++;
					if (i>(arg.size() - 1)) 
					{break;}
				}
				consrtuctedParam[arrayPointer] = consrtuctedParam[arrayPointer].substring(0,
						consrtuctedParam[arrayPointer].length() - 1);
				j = 0;
				arrayPointer++;

			}
			
		}else {
			return consrtuctedParam;
		}
		return consrtuctedParam;

	}

	public static List<String> getListFromCommaSeparatedString(String input) {
		if (!isStringNullOrEmpty(input)) {
			// The returned list is fixed-size and its items are not trimmed. Trailing empty items
			// are dropped by split, so "a,b,," gives [a, b].
			return Arrays.asList(input.split(","));

		}
		return null;
	}

	public static boolean isProcessDateSameAsCurrentDate(String processDate) throws ParseException {

		Calendar currentDateTime = Calendar.getInstance();

		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Formatting and reparsing drops the time of day, so both dates are midnight and only the
		// calendar day is compared. processDate must start with yyyy-MM-dd, and trailing text
		// after it is ignored by parse.
		Date currentDate = formatter.parse(formatter.format(currentDateTime.getTime()));
		Date procDate = formatter.parse(processDate);

		if (procDate.equals(currentDate)) {
			return true;
		} else {
			return false;
		}
	}

	public static String determineCustomerType(String marketUnit) {
		String customerType = null;
		logger.info("(+) determineCustomerType");
		logger.info("Market Unit" + marketUnit);
		if (!isStringNullOrEmpty(marketUnit)) {
			if (marketUnit.equalsIgnoreCase("H")) {
				customerType = "CON";
			} else if (marketUnit.equalsIgnoreCase("D") || marketUnit.equalsIgnoreCase("V") || marketUnit.equalsIgnoreCase("C")
					|| marketUnit.equalsIgnoreCase("O") || marketUnit.equalsIgnoreCase("P") || marketUnit.equalsIgnoreCase("R")
					|| marketUnit.equalsIgnoreCase("I") || marketUnit.equalsIgnoreCase("W")) {
				customerType = "WBG";
			} else if (marketUnit.equalsIgnoreCase("F") || marketUnit.equalsIgnoreCase("L") || marketUnit.equalsIgnoreCase("G")
					|| marketUnit.equalsIgnoreCase("N") || marketUnit.equalsIgnoreCase("U")) {
				customerType = "BGS";
			} else if (marketUnit.equalsIgnoreCase("S")) {
				customerType = "SBG";
			} else {
				// Any other non-blank code maps to "BGS", the same as the explicit F/L/G/N/U
				// branch. Codes match case-insensitively, and blank input gives null.
				customerType = "BGS";
			}
		}
		logger.info("Customer Type" + customerType);
		logger.info("(-) determineCustomerType");
		return customerType;
	}

	public static String convertYYYYMMDDToDateString(String dateStr) {
		StringBuffer customDateBuffer = new StringBuffer();
		
		// Input must be at least 13 characters laid out as yyyyMMdd, one separator, then HHmm. The
		// character at index 8 is skipped, and the result is "MM/dd/yyyy HH:mm".
		customDateBuffer.append(dateStr.substring(4, 6));
		customDateBuffer.append("/");
		customDateBuffer.append(dateStr.substring(6, 8));
		customDateBuffer.append("/");
		customDateBuffer.append(dateStr.substring(0, 4));
		customDateBuffer.append(" ");
		customDateBuffer.append(dateStr.substring(9, 11));
		customDateBuffer.append(":");
		customDateBuffer.append(dateStr.substring(11, 13));
		
		return customDateBuffer.toString();
		
	}
	
	public static String convertYYYYMMDDToDateStr(String dateStr) {
		StringBuffer customDateBuffer = new StringBuffer();
		
		customDateBuffer.append(dateStr.substring(4, 6));
		customDateBuffer.append("/");
		customDateBuffer.append(dateStr.substring(6, 8));
		customDateBuffer.append("/");
		customDateBuffer.append(dateStr.substring(0, 4));
	
		return customDateBuffer.toString();
		
	}
	

	public static boolean compareTwoDates(Date dt1, Date dt2) throws ParseException {

		// The check is strictly before, so equal dates return false.
		if (dt1.before(dt2)) {
			return true;
		}

		return false;

	}

	/*
	 * ProjectCode = concatenation((BillingApplication,”-“, CustomerTypeCd, “-“,
	 * SourceApplicationCd, “-“, InputChannelCd, “-“, PaymentScheduleCd
	 */
	@SuppressWarnings("unused")
	public static String getProjectCode(BatchPaymentRequest batchPaymentRequest) {

		String projectCode = batchPaymentRequest.getBillingApplicationCd() + "-" + batchPaymentRequest.getCustomerTypeCd()
				+ "-" + batchPaymentRequest.getSourceApplicationCd() + "-" + batchPaymentRequest.getInputChannelCd() + "-"
				+ batchPaymentRequest.getPaymentScheduleCd();

		String key = null;
		try {
			// If any key part is null the cache is not consulted and null is returned. Lookup
			// errors are logged, not thrown.
			if ((batchPaymentRequest.getBillingApplicationCd() != null) && (batchPaymentRequest.getCustomerTypeCd() != null)
					&& (batchPaymentRequest.getSourceApplicationCd() != null)
					&& (batchPaymentRequest.getInputChannelCd() != null) && (batchPaymentRequest.getPaymentScheduleCd() != null)) {

				ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();

				key = cache.buildKey(batchPaymentRequest);
				logger.info("\nProjectCodeDefCacheKey=[" + key + "]");
				ProjectCodeDef pcd = cache.getProjectCodeDef(key);

				if (pcd != null) {
					return pcd.getProjectCode();
				}

			}
		} catch (Exception e) {
			logger.error("Exception Occured While ProjectCode LookUp", e);
		}

		logger.info("No Project Code Exist for " + key);

		return null;
	}

	public static String getPaymentVendorCd(String inputChannelCd, String srcApplicationCd, String ruleNm) {

		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();

		String key = cache.buildKey(inputChannelCd, srcApplicationCd, ruleNm);

		if (key != null && cache.getPaymentProcRule(key) != null) {

			PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRule(key);

			return paymentProcessRuleRef.getInterfaceApplicationCd();
		}

		return null;
	}

	public static Double getActualValueWithDecimalPlaces(String amt) {
		// The input is a whole number of cents, scaled to units. Dividing by 100 is always exact,
		// so "1250" gives 12.5, and HALF_UP only applies to fractional input, e.g. "12.345" gives
		// 0.12.
		BigDecimal actualVal = new BigDecimal(amt.trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
		return actualVal.doubleValue();

	}

	public static String getSiteCode(String billingApplicationCd, String customerTypeCd, String sourceApplicationCd,
			String inputChannelId, String paymentScheduleCd) {

		String key = null;
		try {
			ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();

			key = cache.buildKey(billingApplicationCd, customerTypeCd, sourceApplicationCd, inputChannelId, paymentScheduleCd);
			logger.info("\nProjectCodeDefCacheKey=[" + key + "]");
			ProjectCodeDef pcd = cache.getProjectCodeDef(key);

			if (pcd != null) {
				return pcd.getSiteCode();
			}

		} catch (Exception e) {
			logger.error("Exception Occured While SiteCode LookUp", e);
		}

		logger.info("No Project Code Exist for " + key);

		return null;
	}

	public static String getSpacePadString(String input, int maxPaddingLength, String justifiction) {

		if (input != null) {
			StringBuffer paddedString = new StringBuffer();

			int placesToPad = maxPaddingLength - input.length();
			if (justifiction.equalsIgnoreCase("LEFT")) {
				paddedString.append(input);
			}
			// Input longer than maxPaddingLength gets no padding and is not cut. A justification
			// other than LEFT or RIGHT returns only the spaces.
			for (int i = 0; i < placesToPad; i++) {
				paddedString.append(' ');
			}
			if (justifiction.equalsIgnoreCase("RIGHT")) {
				paddedString.append(input);
			}
			return paddedString.toString();
		}
		return "";
	}

	public static MonetaryT convertDoubleToMonetaryT(Double doubleVal) {

		MonetaryT monetary = MonetaryT.Factory.newInstance();
		// format the Double value with at least two fraction digits
		String amount = zeroPadDoubleFraction(doubleVal.toString(), 2);

		// convert amount to BigDecimal
		BigDecimal bigDecimal = new BigDecimal(amount);
		// Set the converted BigDecimal to MonetaryT Object
		monetary.setBigDecimalValue(bigDecimal);
		return monetary;
	}

	public static Double convertMonetaryTToDouble(MonetaryT monetary) {
		Double doubleVal = null;
		String money = WrapperHelper.getXmlValue(monetary);
		// A blank XML value gives null rather than zero.
		if (!MiscUtils.isStringNullOrEmpty(money)) {
			doubleVal = MiscUtils.bigDecimalToDouble(new BigDecimal(money));
		}

		return doubleVal;
	}

	public static String getRuleTxtValues(String sourceApplicationCd, String inputChannelCd, String constant) {
		String key = null;
		String ruleTxtValues = null;
		if ((sourceApplicationCd != null) && (inputChannelCd != null)) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd,
				constant);
		}

		if ((key != null) && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {

			PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance()
				.getPaymentProcRule(key);
			// Rule text is returned only when the applied indicator is "Y" in any case. Otherwise,
			// and when no rule exists, the result is null.
			if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
				ruleTxtValues = paymentProcessRuleRef.getRuleTxt();

			}
		}
		return ruleTxtValues;
	}
	
	public static String getRuleTxtValues(String sourceApplicationCd, String inputChannelCd, String constant, String addRuleTxt) {
		String key = null;
		String ruleTxtValues = null;
		if ((sourceApplicationCd != null) && (inputChannelCd != null)) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd,
				constant, addRuleTxt);
		}

		if ((key != null) && PaymentProcessRuleRefCache.getInstance().getPaymentProcRuleRefWithAddRuleTxt(key) != null) {

			PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance()
				.getPaymentProcRuleRefWithAddRuleTxt(key);
			// Same rule as above, but the key also includes addRuleTxt and uses the matching cache
			// lookup.
			if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
				ruleTxtValues = paymentProcessRuleRef.getRuleTxt();

			}
		}
		return ruleTxtValues;
	}
	
	/**
	 * This method is used to get the comma separated string having quotes for each element in the input string.
	 * 
	 * @param commaSeparatedString
	 * @return String with quotes
	 */
	public static String getCommaSeparatedStringWithQuotes(String commaSeparatedString){
		
		List<String> valueList = null;
		int listSize=0;
		StringBuffer stringBuf = new StringBuffer("");
		valueList = MiscUtils.getListFromCommaSeparatedString(commaSeparatedString);
		
		if(valueList != null && !valueList.isEmpty()){
			listSize=valueList.size();
			for(int i=0; i< listSize;i++){
				stringBuf.append("'");
				// Values are not trimmed, so "a, b" gives "'a',' b'". Blank input gives an empty
				// string.
				stringBuf.append(valueList.get(i));
				stringBuf.append("'");
				
				if(i != listSize-1){
					stringBuf.append(",");
				}
			}
		}
		return stringBuf.toString();
	}

	public static Integer convertStringToInteger(String inString){
		
		int inValue;
		if (isStringNullOrEmpty(inString)) {
			return null;
		}
		
		try {
			// The blank check trims but the parse does not, so " 5" gives null.
			inValue = Integer.parseInt(inString);

		} catch (NumberFormatException e) {
			return null;
		}

		return inValue;
	}
	
	/**
	 * @param inputString
	 * @param regexPattern
	 * @return
	 */
	public static boolean isRegexMatch(String inputString, String regexPattern){
		
		Pattern pattern = Pattern.compile(regexPattern);
		// find() accepts a match anywhere in the input, so the pattern needs ^ and $ to require a
		// full match.
		return pattern.matcher(inputString).find();
	}
	
	public static Calendar convertDateToCalender(Date date){
		Calendar cal=null;
		if(date !=null){
			cal =  Calendar.getInstance();
			cal.setTime(date);
		}
		return cal;
	}
	
	/**
	 * Method to convert the list of string into a sql 'in' operator value block 
	 * required for injecting into sql queries
	 * 
	 * @param listOfString
	 * @return sql in statement block value string
	 */
	public static String convertListMultiValueToSqlInOperatorValue(List<String> listOfString){

		StringBuffer inStatementBlockStr = new StringBuffer();
		inStatementBlockStr.append("(");

		for(int i=0; i< listOfString.size(); i++){
			
			inStatementBlockStr.append("'");
			// escape embedded single quotes so values cannot break out of the literal
			inStatementBlockStr.append(String.valueOf(listOfString.get(i)).replace("'", "''"));
			inStatementBlockStr.append("'");
			
			if( i < listOfString.size()-1){
				inStatementBlockStr.append(",");
			}
		}
		inStatementBlockStr.append(")");
		
		return inStatementBlockStr.toString();
	}

	/**
	 * Method to derive the projectCode from the SpaySiteRefTable
	 * @param billingAppcd
	 * @param custTypeCd
	 * @param inputChannelCd
	 * @return
	 */
	public static String buildSpaySiteRefprojectCode(String billingAppcd, String custTypeCd, String inputChannelCd) {
		
		StringBuilder projectCode = new StringBuilder("");
		
		// Every billing code starting with "CRIS" collapses to "CRIS", e.g. "CRISX", "C", "W"
		// gives "CRIS_C_W".
		if(billingAppcd.startsWith("CRIS")) {
			projectCode.append("CRIS");
		}else {
			projectCode.append(billingAppcd);
		}
		
		projectCode.append("_").append(custTypeCd).append("_").append(inputChannelCd);
		
		return projectCode.toString();
	}
	
	public static String geDateStringyyyymmddhhmmssms(Calendar cal) {
		String s = "";
		s += zeroPadString(String.valueOf(cal.get(Calendar.YEAR)), 4);
		s += "-";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MONTH) + 1), 2);
		s += "-";
		s += zeroPadString(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2);
		s += " ";
		s += zeroPadString(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MINUTE)), 2);
		s += ":";
		s += zeroPadString(String.valueOf(cal.get(Calendar.SECOND)), 2);
		s += ".";
		s += zeroPadString(String.valueOf(cal.get(Calendar.MILLISECOND)), 3);
		return s;
	}	
	
	public static String getAccountTypeFormatForHCDE(String atp) {

		// Matching is case-insensitive against the transaction type names, and an unmatched or
		// null code gives null.
		if (SpeedpayTranstype.SAVINGS.toString().equalsIgnoreCase(atp)) {
			return EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.toString();
		} else if (SpeedpayTranstype.CHECKING.toString().equalsIgnoreCase(atp)) {
			return EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.toString();
		} else if (SpeedpayTranstype.MONEY_MARKET.toString().equalsIgnoreCase(atp)) {
			return EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.toString();
		} else {
			return null;
		}

	}

	/**
	 * The event instance id that the host hands an event handler (meta info "DocumentID"), or null.
	 */
	public static Long getEventInstanceId(Map<String, String> metaInfo) {
		String documentId = metaInfo == null ? null : metaInfo.get("DocumentID");
		return isStringNullOrEmpty(documentId) ? null : Long.valueOf(documentId.trim());
	}

	/**
	 * One failing sub-service error (10000) telling why the request could not be read.
	 */
	public static AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] buildParseErrorMessage(String message) {
		AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error =
				AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory.newInstance();
		error.setErrorCode("10000");
		error.setErrorMessage(message);
		error.setStatus(AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status.FAILURE);
		return new AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] { error };
	}
}
