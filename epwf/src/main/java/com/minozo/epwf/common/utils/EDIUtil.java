package com.minozo.epwf.common.utils;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Util class used to construct individual elements for batches for all
 * payment automation.
 * 
 */
public class EDIUtil {

	private static Log logger = LogFactory.getLog(EDIUtil.class);

	/**
	 * Read once when the class loads, so property changes after that are not picked up.
	 */
	private static String elementSeparator = MiscUtils.getApplicationProperty("EDIProps", "EDI_ElementSeparator");

	/**
	 * 
	 * This method is used to construct an the element based on pre-edi key and
	 * element name from the application property file. Here, record denotes the
	 * single record i.e. line record from the input file.
	 * 
	 * @param record
	 * @param preEdiKey
	 * @param elementName
	 * @return
	 */
	public static String constructEDIElement(String record, final String preEdiKey, final String elementName) {

		String[] transElementKey;
		final StringBuilder elementSb = new StringBuilder();
		transElementKey = null;
		// String.valueOf turns a null preEdiKey into "null", so the lookup key is still built.
		String key = new StringBuilder(String.valueOf(preEdiKey)).append(elementSeparator).append(elementName).toString();
		final List<String> transKeyElementList = MiscUtils.getListFromCommaSeparatedString(MiscUtils
				.getApplicationProperty("EDIElementPosition", key));
		// If the key is missing, nothing is appended and the result is "".
		if (null != transKeyElementList) {
			for (String transElementsKey : transKeyElementList) {

				int startIndex = 0;
				int endIndex = 0;
				// String.split treats the separator as a regular expression, not a literal.
				transElementKey = transElementsKey.split(elementSeparator);

				// An entry must have exactly three parts: a label that is ignored, a start offset
				// and a length. For example, start 10 and length 4 reads substring(10, 14).
				// Malformed entries are logged and skipped, so the element is built from the rest.
				if ((transElementKey.length == 3) && MiscUtils.isNumeric(transElementKey[1])
						&& MiscUtils.isNumeric(transElementKey[2])) {
					startIndex = Integer.parseInt(transElementKey[1]);
					endIndex = startIndex + Integer.parseInt(transElementKey[2]);
					// Slices are appended in the order the property lists them, with no separator
					// between them.
					elementSb.append(getRecordPositionVal(record, startIndex, endIndex));
				} else {
					logger.info("Value is not properly configured in propertyGroup EDIElementPosition for key : "
							+ key + " in ApplicationProperties.xml");
					logger.error("Value is not properly configured in propertyGroup EDIElementPosition for key : "
							+ key + " in ApplicationProperties.xml");
				}
			}
		} else {
			logger.info(" key/value is not configured in propertyGroup EDIElementPosition for key : " + key
					+ " in ApplicationProperties.xml");
			logger.error(" key/value is not configured in propertyGroup EDIElementPosition for key : " + key
					+ " in ApplicationProperties.xml");
		}

		return elementSb.toString();

	}

	private static String getRecordPositionVal(final String record, final int startPosition, final int endPosition) {
		// Throws StringIndexOutOfBoundsException if the record is shorter than endPosition.
		// Surrounding blanks are removed, so a slice of spaces adds nothing.
		return record.substring(startPosition, endPosition).trim();
	}

	/**
	 * This method will construct the EDI data element based on preEDIkey and
	 * Element name for EDI and getting pre/post edi key from elementPosition
	 * properties file. All the conditions to cover all kind of codes including
	 * EDI have constructed in this method from the transType value.
	 * 
	 * @param record
	 * @param elementName
	 * @return
	 */
	public static String constructEDIDataElement(final String record, final String elementName) {

		String elementValue = "";
		String preEdiKey = "";
		// The transaction type is read from the generic EDI layout first, because it decides which
		// layout the requested element is read from.
		String transType = constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.EDI.name(),
				EPWFReferenceDataConstants.EDI_ELEMENT_NAME.TRANSTYPE.name());
		// Codes are compared as exact strings, so "022" does not match "22". An unlisted numeric
		// code leaves preEdiKey empty and the method returns "".
		if (!MiscUtils.isStringNullOrEmpty(transType) && MiscUtils.isNumeric(transType)) {

			// check for 22/32 code
			if ("22".equals(transType) || "32".equals(transType)) {
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_22_32.name();
			} else if ("27".equals(transType) || "37".equals(transType)) { // 27/37
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_27_37.name();
			} else if ("28".equals(transType) || "38".equals(transType)) { // 28/38
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_28_38.name();
			} else if ("29".equals(transType) || "39".equals(transType)) { // 29/39
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_29_39.name();
			} else if ("442".equals(transType) || "62".equals(transType) || "82".equals(transType)) { // code
				// 442/62/82
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_442_62_82.name();
			} else if ("447".equals(transType) || "67".equals(transType) || "87".equals(transType)) { // code
				// 447/67/87
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_447_67_87.name();
			} else if ("448".equals(transType) || "68".equals(transType) || "88".equals(transType)) {// code
				// 448/68/88
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_448_68_88.name();
			} else if ("449".equals(transType) || "69".equals(transType) || "89".equals(transType)) {// code
				// 449/69/89
				// type
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_449_69_89.name();
			} else if ("772".equals(transType)) {// 772 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_772.name();
			} else if ("777".equals(transType)) {// 777 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_777.name();
			} else if ("778".equals(transType)) {// 778 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_778.name();
			} else if ("779".equals(transType)) {// 779 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_779.name();
			} else if ("191".equals(transType)) {// 191 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_191.name();
			} else if ("95".equals(transType)) { // 95 code
				preEdiKey = EPWFReferenceDataConstants.PRE_EDI_KEY.DTransType_95.name();
			}

			// Both keys are needed to build the lookup key for the element in that transaction
			// type's layout.
			if (!MiscUtils.isStringNullOrEmpty(preEdiKey) && !MiscUtils.isStringNullOrEmpty(elementName)) {
				elementValue = constructEDIElement(record, preEdiKey, elementName);
			}
		}

		return elementValue;
	}

	/**
	 * Validates that the amount is present, numeric and not negative.
	 * 
	 * @param amount
	 * @return
	 */
	public static boolean isValidAmount(final String amount) {
		if (MiscUtils.isStringNullOrEmpty(amount)) {
			logger.info("The amount is empty/null");
			return false;
		} else {
			try {

				// Anything Double.parseDouble accepts passes when it is not below zero, and zero
				// passes too.
				Double amt = Double.parseDouble(amount);
				if (amt < 0) {

					logger.error("Amount [" + amount + "] is greater than 0");
					return false;
				}
			} catch (Exception e) {

				logger.error("Exception occured while validatating the amount :" + amount, e);
				return false;
			}

		}

		return true;

	}

	/**
	 * Validates that the transaction type element is present, numeric and not
	 * in the configured reject list.
	 * 
	 * @param elementName
	 * @param element
	 * @param recIndex
	 * @param fileProcessStatusReport
	 * @return
	 */
	public static boolean isValidTransactionTypeElement(final String elementName, final String element,
			final int recIndex, final FileProcessStatusReport fileProcessStatusReport) {

		if (MiscUtils.isStringNullOrEmpty(element)) {
			logger.info("The " + elementName + " is invalid " + element + " for the record [" + recIndex + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName + " is invalid " + element
					+ " for the record [" + recIndex + "]");
			return false;
		} else {

			try {

				// The parsed value is discarded; this call only checks that the element is
				// numeric.
				Double.parseDouble(element);
			} catch (Exception e) {

				logger.error("Exception occured as elment is :" + element, e);
				logger.info("The " + elementName + " is invalid " + element + " for the record [" + recIndex + "]");
				fileProcessStatusReport.setfailureReasons("The " + elementName
						+ " is invalid i.e. not in number " + element + " for the record [" + recIndex + "]");
				return false;
			}

			final List<String> rejectTransTypeList = MiscUtils.getListFromCommaSeparatedString(MiscUtils
					.getApplicationProperty("EDIProps", "RejectTransactionTypeList"));
			// Spaces are removed from the element before the lookup, so reject list entries must
			// be written without spaces.
			if (rejectTransTypeList.contains(MiscUtils.removeSpaces(element))) {

				logger.info("The " + elementName + " is invalid " + element + " for the record [" + recIndex + "]");
				fileProcessStatusReport.setfailureReasons("The " + elementName + " is invalid " + element
						+ " for the record [" + recIndex + "]");
				return false;
			}
		}

		return true;

	}

	/**
	 * Validating the Billing Application Account Id
	 * 
	 * @param btn
	 * @param recIndex
	 * @param fileProcessStatusReport
	 * @return
	 */
	public static boolean isValidBillingAppAccountId(final String btn, final int recIndex,
			final FileProcessStatusReport fileProcessStatusReport) {

		if (MiscUtils.isStringNullOrEmpty(btn)) {

			logger.info("The Billing Application Account Id " + btn + " is invalid for the record [" + recIndex + "]");
			logger.error("The Billing Application Account Id " + btn + " is invalid for the record [" + recIndex + "]");
			fileProcessStatusReport.setfailureReasons("The Billing Application Account Id " + btn
					+ " is invalid for the record [" + recIndex + "]");
			return false;
		}

		return true;
	}

	/**
	 * This method is used to compare the two amounts as convert to double
	 * values.
	 * 
	 * @param amountOne
	 * @param amountTwo
	 * @return
	 */
	public static boolean validateToCompareAmt(Double amountOne, Double amountTwo) {

		// compareTo differs from ==: two NaN values count as equal, 0.0 and -0.0 count as
		// different, and a null argument throws NullPointerException.
		if (amountOne.compareTo(amountTwo) != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Chooses the fallout file name from which configured site and system marker appears in the
	 * EDI file name.
	 */
	public static String getFalloutFileNameByEnv(String ediFileName) {

		String falloutFileName = "";
		final String rpsSeattle = MiscUtils.getApplicationProperty("EDIProps", "FileName_for_rps_seattle");
		final String rpsPhoenix = MiscUtils.getApplicationProperty("EDIProps", "FileName_for_rps_phoenix");
		final String ipsSeattle = MiscUtils.getApplicationProperty("EDIProps", "FileName_for_ips_seattle");
		final String ipsPhoenix = MiscUtils.getApplicationProperty("EDIProps", "FileName_for_ips_phoenix");

		logger.info("getFalloutFileNameByEnv ************* " + ediFileName);

		if (!MiscUtils.isStringNullOrEmpty(ediFileName)) {

			// Branches are tried in order and the first match wins. Only the file name is
			// lowercased, so the STR_* property values must be lowercase to match. With no match,
			// or an empty name, the result is "".
			if (ediFileName.toLowerCase().contains(
					MiscUtils.getApplicationProperty("EDIProps", "STR_RPS_SEATTLE"))) {// Check
																						// RPS
																						// &
																						// Seattle
				falloutFileName = rpsSeattle;

			} else if (ediFileName.toLowerCase().contains(
					MiscUtils.getApplicationProperty("EDIProps", "STR_IPS_SEATTLE"))) {// Check
																						// IPS
																						// &
																						// Seattle
				falloutFileName = ipsSeattle;

			} else if (ediFileName.toLowerCase().contains(
					MiscUtils.getApplicationProperty("EDIProps", "STR_RPS_PHOENIX"))) {// Check
																						// RPS
																						// &
																						// Phoenix
				falloutFileName = rpsPhoenix;

			} else if (ediFileName.toLowerCase().contains(
					MiscUtils.getApplicationProperty("EDIProps", "STR_IPS_PHOENIX"))) {// Check
																						// IPS
																						// &
																						// Phoenix
				falloutFileName = ipsPhoenix;

			}

		}

		return falloutFileName;

	}

	/**
	 * This method will return the new file name. From the Input file name, we
	 * will get the file name without suffix.
	 * 
	 * @param fileName
	 * @param fileSuffix
	 * @return
	 */
	public static String getFileNameWithNewExtension(String fileName, String fileSuffix) {

		String fullyQualifiedFile = "";

		// Only the text after the last dot is replaced. "a.b.edi" becomes "a.b." plus the suffix,
		// "a.edi" becomes "a." plus the suffix, and "a" becomes "a." plus the suffix.
		String[] fileNameArray = fileName.split("\\.");
		if (fileNameArray.length > 2) {

			for (int i = 0; i < fileNameArray.length - 1; i++) {

				fullyQualifiedFile = fullyQualifiedFile + fileNameArray[i] + ".";

			}

		} else {
			fullyQualifiedFile = fileNameArray[0] + ".";
		}

		logger.debug("File with new name: " + fullyQualifiedFile + fileSuffix);

		return fullyQualifiedFile + fileSuffix;
	}
	
	
    /**
     * Utility Method to convert the trimmed amount string, e.g.
	 * "00000000004000" from the input file, to its Double value.
	 */
    public static Double getActualValueWithoutDecimal(final String amt) {
	    // BigDecimal drops the leading zeros, so "00000000004000" gives 4000.0. No implied decimal
	    // places are applied, and null or non-numeric input throws.
	    String actualVal = new BigDecimal(amt.trim()).toPlainString();
	    return Double.valueOf(actualVal);
    }
}
