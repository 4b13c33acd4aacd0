/*
 * Decides whether a billing account may change AutoPay online and, if it may, which AutoPay it
 * already has. process builds a VCSR account-status request, calls the service and hands the
 * response XML to isAutopayExist. isAutopayExist parses that XML into a VCSRResponseWrapper and
 * checks the account status and the bill section's left-hand FIDs. The result is a pipe-separated
 * string: an error code and message when a blocking rule matches, a payment method code with the
 * stored FID value when AutoPay is found, or the not-exist marker. Exceptions in either method are
 * logged and produce null instead of propagating.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.VCSRServiceHelper;
import com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper;
import com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xmlSchema.LeftHandFIDDocument;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VCSRProcessorForAutoPayEligibility {

	private static Log logger = LogFactory.getLog(VCSRProcessorForAutoPayEligibility.class);
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Marker returned, followed by "|", when the response is empty or has neither a TCK nor an APT
	 * FID.
	 */
	public final static String AUTOPAY_DOES_NOT_EXIST = "AutoPayNotExist";

	public String process(String billingAccntId) {

		// This empty wrapper is filled by buildVCSRRequest, and the wrapper that method returns is
		// the one sent.
		VCSRRequestWrapper vcsrWrapper = new VCSRRequestWrapper();
		String exsistedAutopayType = null;

		try {

			VCSRServiceHelper vcsrHelper = new VCSRServiceHelper();
			vcsrWrapper = vcsrHelper.buildVCSRRequest(vcsrWrapper, billingAccntId);
			String responseXml = vcsrHelper.callVCSRForAccctStatus(vcsrWrapper);
			exsistedAutopayType = isAutopayExist(responseXml);

		} catch (Exception ex) {
			// Any failure in building, calling or parsing is logged here and the method returns
			// null, so null, not the not-exist marker, signals a failed lookup.
			logger.error("Exception occured in VCSR Call", ex);
		}

		return exsistedAutopayType;
	}

	/**
	 * Blocking rules are tried in else-if order and the first match sets the error; a set error
	 * replaces any AutoPay result at the end. An exception, such as a missing billing section, is
	 * logged and the method returns whatever value was assigned so far, null at first.
	 */
	public String isAutopayExist(String responseXml) {

		String errorMsg = null;
		String exsistedAutopayType = null;
		try {
			// If VCSR Is down it will just end up here.
			if (!MiscUtils.isStringNullOrEmpty(responseXml)) {

				VCSRResponseWrapper respWrapper = new VCSRResponseWrapper(responseXml);
				logger.info("Is VCSR contains error:" + respWrapper.containError());
				// First check for error. if contain error then also ends here.
				if (respWrapper.containError()) {
					// Reached when the response carries an error, before any status or FID is
					// read.
					errorMsg = "AP005|Sorry - this account is not eligible to make AutoPay changes online.  If you have questions or concerns, please chat with us so we can help get things back on track for you.";
				} else if (respWrapper.getAccountStatus() != null
						&& (respWrapper.getAccountStatus().startsWith("DISC") || respWrapper.getAccountStatus()
								.startsWith("FIN") || respWrapper.getAccountStatus().startsWith("CA")
								|| respWrapper.getAccountStatus().startsWith("OCA") || respWrapper.getAccountStatus()
								.startsWith("PDISC"))) {

					// Status prefixes are matched with startsWith, so "DISC" also matches any
					// longer status beginning with it; "PDISC" and "OCA" are listed separately
					// because they do not begin with "DISC" or "CA".
					errorMsg = "AP001|Sorry - the AutoPay functionality has been disabled because this is a closed account. Please check to make sure you're managing the correct CenturyLink account number.  If you have a newer account number, you can manage it online by adding it to your profile. If you need help, please chat with us.";

				} else if (respWrapper.isLeftHandFidFoundInBillSection("CBA1")
						|| respWrapper.isLeftHandFidFoundInBillSection("CBA")
						|| respWrapper.isLeftHandFidFoundInBillSection("CPO")
						|| respWrapper.isLeftHandFidFoundInBillSection("CBN")
						|| (respWrapper.isLeftHandFidFoundInBillSection("CBN1")
								&& !(respWrapper.isLeftHandFidFoundInBillSection("BN1")
								&& respWrapper.isLeftHandFidFoundInBillSection("BA") && respWrapper
								.isLeftHandFidFoundInBillSection("PO")))) {

					// CBN1 alone blocks only when BN1, BA and PO are not all present; for example,
					// CBN1 with BN1 and BA but no PO still blocks, while CBN1 with all three does
					// not.
					errorMsg = "AP001|Sorry - the AutoPay functionality has been disabled because this is a closed account. Please check to make sure you're managing the correct CenturyLink account number.  If you have a newer account number, you can manage it online by adding it to your profile. If you need help, please chat with us.";

				} else if (respWrapper.getAccountStatus() != null
						&& (respWrapper.getAccountStatus().startsWith("W-OFF")
						|| respWrapper.getAccountStatus().startsWith("SNP")
						|| respWrapper.getAccountStatus().startsWith("PSNP")
						|| respWrapper.getAccountStatus().startsWith("SUS")
						|| respWrapper.getAccountStatus().startsWith("PSUS"))) {

					errorMsg = "AP003|Sorry - the AutoPay functionality has been disabled. There is an issue with your account that we aren't able to resolve without your input, please chat with us so we can get things back on track for you";

				} else if (respWrapper.isLeftHandFidFoundInBillSection("GRP")
						|| respWrapper.isLeftHandFidFoundInBillSection("SGRP")
						|| respWrapper.isLeftHandFidFoundInBillSection("GBG")
						|| respWrapper.isLeftHandFidFoundInBillSection("BTN")) {

					// Any one of GRP, SGRP, GBG or BTN in the bill section is enough to block.
					errorMsg = "AP004|Sorry - the AutoPay functionality has been disabled. The bill for this account is already set up to be paid through a different CenturyLink account. If you need help, please chat with us.";

				} else if (respWrapper.isLeftHandFidFoundInBillSection("MCN")) {

					// Every MCN FID in the list is checked; a match on any one sets the error and
					// later ones cannot clear it.
					List<LeftHandFIDDocument.LeftHandFID> leftHandFIDList = respWrapper.getBillingInfo().getLeftHandFIDList();
					for (LeftHandFIDDocument.LeftHandFID fid : leftHandFIDList) {
						if (fid.getFIDValuePair().getFID().equalsIgnoreCase("MCN")) {
							String value = fid.getFIDValuePair().getValue();
							if (value != null) {
								// split("") breaks the value into one-character strings, and the
								// length guard keeps index 5 in range for short values.
								String[] splittedValues = value.split("");
								if (splittedValues != null && splittedValues.length > 5) {
									// The element at index 5 is compared case-insensitively
									// against eight letters.
									if ("D".equalsIgnoreCase(splittedValues[5])
											|| "I".equalsIgnoreCase(splittedValues[5])
											|| "N".equalsIgnoreCase(splittedValues[5])
											|| "O".equalsIgnoreCase(splittedValues[5])
											|| "P".equalsIgnoreCase(splittedValues[5])
											|| "R".equalsIgnoreCase(splittedValues[5])
											|| "U".equalsIgnoreCase(splittedValues[5])
											|| "V".equalsIgnoreCase(splittedValues[5])) {
										errorMsg = "AP006|Sorry, this account is not eligible to make AutoPay changes online.  If you have questions or concerns, please chat with us so we can help get things back on track for you.";
									}
								}
							}
						}
					}
				}

				if (errorMsg == null) {
					// With no error, TCK FIDs give an ACH result and APT FIDs a CARD result. The
					// APT loop runs second, so when both are present CARD wins, and among repeated
					// FIDs of one kind the last one wins.
					List<LeftHandFIDDocument.LeftHandFID> leftHandFIDList = respWrapper.getBillingInfo().getLeftHandFIDList();
					for (LeftHandFIDDocument.LeftHandFID fid : leftHandFIDList) {
						if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK")) {
							String value = fid.getFIDValuePair().getValue();
							if (value != null) {
								// Example: a TCK value of 1234 with a CSN FID present gives the
								// ACH code followed by "|1234|CSN"; a null value gives the ACH
								// code and "|" before any suffix.
								exsistedAutopayType = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
										+ "|" + value;
							} else {
								exsistedAutopayType = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
										+ "|";
							}
							if (respWrapper.isLeftHandFidFoundInBillSection("CSN")) {
								exsistedAutopayType += "|" + "CSN".toString();
							}
						}
					}
					for (LeftHandFIDDocument.LeftHandFID fid : leftHandFIDList) {
						if (fid.getFIDValuePair().getFID().equalsIgnoreCase("APT")) {
							String value = fid.getFIDValuePair().getValue();
							if (value != null) {
								exsistedAutopayType = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString()
										+ "|" + value;
							} else {
								exsistedAutopayType = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString()
										+ "|";
							}
							if (respWrapper.isLeftHandFidFoundInBillSection("MRP")) {
								exsistedAutopayType += "|" + "MRP".toString();
							}
						}
					}

					// This check uses isLeftHandFidFoundInBillSection, not the loops, and when
					// neither FID is found it overwrites any earlier value with the marker.
					if (!respWrapper.isLeftHandFidFoundInBillSection("TCK")
							&& !respWrapper.isLeftHandFidFoundInBillSection("APT")) {
						exsistedAutopayType = (AUTOPAY_DOES_NOT_EXIST + "|");
					}

				}

				if (errorMsg != null) {
					// An error string replaces the AutoPay result, so callers tell the two apart
					// by the leading field.
					exsistedAutopayType = errorMsg;
				}

			} else {
				// A null or empty response is reported as no AutoPay, not as an error or as null.
				exsistedAutopayType = (AUTOPAY_DOES_NOT_EXIST + "|");
			}
		} catch (Exception ex) {
			logger.error("Error Occured While parsing VCSR response::", ex);
		}

		return exsistedAutopayType;
	}

	/**
	 * Returns a fixed literal and reads no state.
	 */
	public String getAccount() {
		return "INVOC63";
	}
}
