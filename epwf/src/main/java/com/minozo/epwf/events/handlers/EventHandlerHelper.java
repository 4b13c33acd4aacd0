/*
 * Converts payment data between three shapes: database result-set rows into Payment model objects,
 * Payment models (loaded through a PaymentDao found by ServiceLocator) into XML-schema
 * PaymentDocument.Payment beans, and account-lookup sub-service errors into response error lists.
 * convertPaymentToPayment is the hub. It copies scalar fields one at a time, mostly skipping null
 * or empty values and codes the schema enum does not know. When asked for a complete payment, it
 * also calls the build helpers for entity allocations, addresses, service messages and posting
 * allocations. Those helpers return null rather than an empty array, so the caller sets an element
 * only when there is content. The error helpers feed buildErrorResponse, where the client list
 * picks the status and the backend list is what the response carries.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccoutLookupResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.BankAcctTDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.ConsentMediumCodeDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.PaymentSplitDetailDocument;
import com.minozo.epwf.xmlSchema.PaymentSvcMessageDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.epwf.xmlSchema.PostingAllocationDocument;
import com.minozo.epwf.xmlSchema.TransactionTypeCodeDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static-only helper with no fields, so nothing is shared between calls and the methods may be
 * called in any order.
 */
public class EventHandlerHelper {

	/**
	 * Each call makes a fresh bean, so the two sub-service error builders below never share an
	 * entry between their result arrays.
	 */
	public static ErrorListDocument.ErrorList buildErrorList(
			String errorCode, String errorMessage) {
		ErrorListDocument.ErrorList el = ErrorListDocument.ErrorList.Factory
				.newInstance();
		el.setErrorCode(errorCode);
		el.setErrorMessage(errorMessage);
		return el;
	}

	/**
	 * The DAO is looked up by its class name on every call rather than held in a field. Any
	 * failure in the lookup or the load propagates to the caller as Exception.
	 */
	public static Payment getPaymentRecord(long paymentId) throws Exception {
		PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.PaymentDao");
		return pdb.getCompletePayment(paymentId);
	}

	/**
	 * Builds the XML payment field by field. Most optional source values that are null or empty
	 * leave the target unset, so the element is omitted rather than sent empty. isCompletePayment
	 * gates the four nested collections: entity allocations, addresses, service messages and
	 * posting allocations. Without it, only flat fields are copied. The restoral indicator is the
	 * one field that is always set.
	 */
	public static PaymentDocument.Payment convertPaymentToPayment(
			Payment pdb, boolean isCompletePayment) throws Exception {

		PaymentDocument.Payment p = PaymentDocument.Payment
				.Factory.newInstance();

		// Guard pattern used throughout: isStringNullOrEmpty skips absent text, and
		// getNotNullString wraps the value that passed the check.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getBillingApplicationAccntId())) {
			p.setBillingAcctId(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString((pdb
							.getBillingApplicationAccntId())));
		}

		// XMLBeans Enum.forString returns null for text outside the schema enumeration. This check
		// therefore drops an unknown region code silently instead of setting a null enum.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getAcctRegionTypeCd())
				&& BillingAcctRegionDocument.BillingAcctRegion.Enum
						.forString(pdb.getAcctRegionTypeCd()) != null) {
			p.setBillingAcctRegion((BillingAcctRegionDocument.BillingAcctRegion.Enum
					.forString(pdb
							.getAcctRegionTypeCd())));

		}
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getBillingApplicationAccntId())
				&& BillingApplicationIdDocument.BillingApplicationId.Enum
						.forString(pdb.getBillingApplicationCd()) != null) {
			p.setBillingApplicationId((BillingApplicationIdDocument.BillingApplicationId.Enum
					.forString(pdb
							.getBillingApplicationCd())));

		}
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getBusinessNm()))
			p.setBusinessName(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString((pdb.getBusinessNm())));

		// Consent medium follows the same rule: only a code matching the ConsentMediumCode
		// enumeration is copied.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getConsentMediumCd())
				&& ConsentMediumCodeDocument.ConsentMediumCode.Enum
						.forString(pdb.getConsentMediumCd()) != null) {
			p.setConsentMediumCode((ConsentMediumCodeDocument.ConsentMediumCode.Enum
					.forString(pdb.getConsentMediumCd())));

		}

		// A single MonetaryT instance is created here and given each amount's value just before
		// that amount's setter: convenience fee, payment amount and total tax.
		MonetaryT mone = MonetaryT.Factory.newInstance();

		BigDecimal bd = null;
		String s = null;
		// The Double goes through its text form and zeroPadDoubleFraction(…, 2) before becoming a
		// BigDecimal. Building from text keeps the decimal as printed: 0.1 stays 0.1, whereas new
		// BigDecimal(0.1) would carry the binary expansion 0.1000000000000000055511….
		if (pdb.getConvenienceFeeAmt() != null) {
			s = com.minozo.epwf.common.utils.MiscUtils
					.zeroPadDoubleFraction(pdb.getConvenienceFeeAmt()
							.toString(), 2);
			bd = new BigDecimal(s);
			mone.setBigDecimalValue(bd);
			p.setConvenienceFeeAmt(mone);
		}

		if (pdb.getPaymentAmt() != null) {

			s = com.minozo.epwf.common.utils.MiscUtils
					.zeroPadDoubleFraction(pdb.getPaymentAmt().toString(),
							2);
			bd = new BigDecimal(s);
			mone.setBigDecimalValue(bd);
			p.setPaymentAmt(mone);
		}

		// Masked account number and card type are copied without getNotNullString, since the guard
		// already proved them non-empty.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getMaskedPaymentAcctNo()))
			p.setMaskedPaymentAcctId(pdb.getMaskedPaymentAcctNo());

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getCardTypeCd()))
			p.setCardType(pdb.getCardTypeCd());

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getFirstNm()))
			p.setCustomerFirstName(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getFirstNm()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getLastNm()))
			p.setCustomerLastName(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getLastNm()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getCustomerTypeCd())
				&& CustomerTypeDocument.CustomerType.Enum
						.forString(pdb.getCustomerTypeCd()) != null)
			p.setCustomerType(CustomerTypeDocument.CustomerType.Enum
					.forString(pdb.getCustomerTypeCd()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getDestApplicationCd())
				&& DestinationApplicationIdDocument.DestinationApplicationId.Enum
						.forString(pdb.getDestApplicationCd()) != null)
			p.setDestinationApplicationId(
					DestinationApplicationIdDocument.DestinationApplicationId.Enum
					.forString(pdb.getDestApplicationCd()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getEmailAdrs()))
			p.setEmail(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getEmailAdrs()));

		// Nested collections are converted only for a complete payment. Callers passing false get
		// a payment without allocations or addresses even if the model holds them.
		if (isCompletePayment) {
			EntityAllocationDocument.EntityAllocation[] entityArray = null;
			// Requires a non-null payment type code whenever isCompletePayment is true, because
			// equalsIgnoreCase is called on it. Only AP or AD, in any letter case, makes
			// buildEntityAllocation copy serial numbers; for example, "ap" qualifies and "CC" does
			// not.
			if (pdb.getPaymentTypeCd().equalsIgnoreCase(
					PaymentTypeCodeDocument.PaymentTypeCode.AP.toString())
					|| pdb.getPaymentTypeCd()
							.equalsIgnoreCase(
									PaymentTypeCodeDocument.PaymentTypeCode.AD
											.toString())) {
				entityArray = buildEntityAllocation(
						pdb.getEntityAllocations(), true);
			} else {
				entityArray = buildEntityAllocation(
						pdb.getEntityAllocations(), false);
			}
			// The helper returns null for a null or empty set, so an empty allocation set leaves
			// the array element absent rather than present with zero entries.
			if (entityArray != null) {
				p.setEntityAllocationArray(entityArray);
			}

			EPWFAddressTDocument.EPWFAddressT[] addressArray = buildEPWFAddressT(pdb
					.getPaymentAddresses());
			if (addressArray != null) {
				p.setEPWFAddressTArray(addressArray);
			}
		}

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getInitiatingIp()))
			p.setInitiationIPAddress(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getInitiatingIp()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getInputChannelCd()))
			p.setInputChannelId(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getInputChannelCd()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getOrderNo()))
			p.setOrderNumber(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getOrderNo()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPayerFirstName()))
			p.setPayerFirstName(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getPayerFirstName()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPayerLastName()))
			p.setPayerLastName(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getPayerLastName()));

		// The boxed id is unboxed only when present, so a payment that has no id yet produces XML
		// without one instead of failing.
		Long paymentId = pdb.getPaymentId();
		if (paymentId != null) {
			p.setPaymentId(paymentId.longValue());
		}
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentMethodCd())
				&& PaymentMethodCodeDocument.PaymentMethodCode.Enum
						.forString(pdb.getPaymentMethodCd()) != null)
			p.setPaymentMethodCode((PaymentMethodCodeDocument.PaymentMethodCode.Enum
					.forString(pdb
							.getPaymentMethodCd())));

		// Calendar.getInstance uses the default time zone. setTime keeps the stored instant, and
		// only the zone attached for serialization comes from the JVM.
		if (pdb.getPaymentProcDt() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(pdb.getPaymentProcDt());
			p.setPaymentProcessDateTime(cal);
		}
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentScheduleCd())
				&& PaymentScheduleTypeDocument.PaymentScheduleType.Enum
						.forString(pdb.getPaymentScheduleCd()) != null)
			p.setPaymentScheduleType(
					PaymentScheduleTypeDocument.PaymentScheduleType.Enum
							.forString(pdb
									.getPaymentScheduleCd()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentStatusCd())) {
			if (pdb.getPaymentStatusCd() != null)
				p.setPaymentStatus(pdb.getPaymentStatusCd());
		}

		// Service messages and posting allocations are likewise limited to complete payments. Each
		// is set only when its builder found at least one entry.
		if (isCompletePayment) {
			PaymentSvcMessageDocument.PaymentSvcMessage[] psm = buildPaymentSvcMessage(pdb
					.getPaymentServiceMessages());
			if (psm != null)
				p.setPaymentSvcMessageArray(psm);

			PostingAllocationDocument.PostingAllocation paXml = getPaymentPostingAllocations(pdb
					.getPostingAllocations());
			if (paXml != null) {
				p.setPostingAllocation(paXml);
			}
		}
		// The payment type enum is set only for a known code. The earlier AP/AD comparison works
		// on the raw text, independent of this check.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentTypeCd())
				&& PaymentTypeCodeDocument.PaymentTypeCode.Enum
						.forString(pdb.getPaymentTypeCd()) != null)
			p.setPaymentTypeCode(PaymentTypeCodeDocument.PaymentTypeCode.Enum
					.forString(pdb.getPaymentTypeCd()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentVerificationRefVal()))
			p.setPaymentVerificationTranId(pdb.getPaymentVerificationRefVal());

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getSourceApplicationCd())) {
			if (pdb.getSourceApplicationCd() != null)
				p.setSrcApplicationId(com.minozo.epwf.common.utils.MiscUtils
						.getNotNullString(pdb.getSourceApplicationCd()));
		}
		// The source system transaction id is copied only when present, to avoid unboxing a null
		// Long.
		Long sstid = pdb.getSourceSysTransactionId();
		if (sstid != null)
			p.setSrcSystemTranId(sstid.longValue());

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getTarCd()))
			p.setTaxAreaCode(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getTarCd()));

		if (pdb.getTotalTaxAmt() != null) {
			s = com.minozo.epwf.common.utils.MiscUtils
					.zeroPadDoubleFraction(pdb.getTotalTaxAmt()
							.toString(), 2);
			bd = new BigDecimal(s);
			mone.setBigDecimalValue(bd);
			p.setTotalTaxAmt(mone);
		}

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getTransactionTypCd())
				&& TransactionTypeCodeDocument.TransactionTypeCode.Enum
						.forString(pdb.getTransactionTypCd()) != null)
			p.setTransactionTypeCode((TransactionTypeCodeDocument.TransactionTypeCode.Enum
					.forString(pdb
							.getTransactionTypCd())));

		// The user id is the creator's name from the audit fields. A payment without audit fields
		// has no user id.
		AuditingFields af = pdb.getAuditFields();
		if (af != null) {
			String createdBy = com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(af.getCreatedBy());
			com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(af.getLastUpdatedBy());
			p.setUserId(createdBy);

		}

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getVendorCustomerId()))
			p.setVendorCustomerId(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getVendorCustomerId()));

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getWalletReferenceVal()))
			p.setWalletRef(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(pdb.getWalletReferenceVal()));

		if (pdb.getAssociatedPaymentId() != null)
			p.setAssociatedPaymentId(pdb.getAssociatedPaymentId().longValue());

		// Creation time and creator name come from the same audit fields as the user id above. The
		// created user name therefore always equals the user id when both are set.
		if (af != null) {
			// set payment created date and user name
			Calendar cal = Calendar.getInstance();
			cal.setTime(af.getCreationDate());
			p.setPaymentCreatedDateTime(cal);
			String createdBy = com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(af.getCreatedBy());
			com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(af.getLastUpdatedBy());
			p.setPaymentCreatedUserName(createdBy);
		}

		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getPaymentInstrumentRefVal()))
			p.setPaymentInstrumentReferenceId(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString((pdb
							.getPaymentInstrumentRefVal())));
		// Any letter case of "Y" gives true. Any other non-empty value, for example "N" or "X",
		// gives false. Null or empty leaves the flag unset.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getAchAllowedInd())) {
			if (pdb.getAchAllowedInd().equalsIgnoreCase("Y"))
				p.setACHAllowedFlag(true);
			else
				p.setACHAllowedFlag(false);
		}
		// Card allowed flag follows the same Y-means-true rule as the ACH flag.
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getCardAllowedInd())) {
			if (pdb.getCardAllowedInd().equalsIgnoreCase("Y"))
				p.setCardAllowedFlag(true);
			else
				p.setCardAllowedFlag(false);
		}
		if (!com.minozo.epwf.common.utils.MiscUtils
				.isStringNullOrEmpty(pdb.getWalletTypeCd())
				&& WalletTypeDocument.WalletType.Enum.forString(pdb
						.getWalletTypeCd()) != null) {
			p.setWalletType((WalletTypeDocument.WalletType.Enum.forString(pdb
					.getWalletTypeCd())));
		}
		if (!MiscUtils.isStringNullOrEmpty(pdb.getVendorCd())) {
			p.setVendorCd(MiscUtils.getNotNullString(pdb.getVendorCd()));
		}
		// The check number and vendor payment id are tested only for null. Unlike most text fields
		// here, an empty vendor payment id is still copied.
		Long checkNo = pdb.getCheckNo();
		if (checkNo != null) {
			p.setCheckId(pdb.getCheckNo());
		}
		String vendorPaymentId = pdb.getVendorPaymentId();
		if (vendorPaymentId != null) {
			p.setVendorPaymentId(pdb.getVendorPaymentId());
		}
		// Posted time is converted to a Calendar in the same way as the process date.
		if (pdb.getPostedDttm() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(pdb.getPostedDttm());
			p.setPaymentPostedDateTime(cal);
		}
		// Bank account type needs a non-null code that forString recognizes. Unrecognized codes
		// are dropped.
		if (pdb.getBankAcctTypeCd() != null
				&& BankAcctTDocument.BankAcctT.Enum.forString(pdb
						.getBankAcctTypeCd()) != null) {
			p.setBankAcctT((BankAcctTDocument.BankAcctT.Enum.forString(pdb
					.getBankAcctTypeCd())));
		}
		// Restoral indicator defaults to "N"
		if (pdb.getRestoralInd() != null) {
			// A non-null indicator is copied as it stands, with no check of its value.
			p.setRestoralInd(pdb.getRestoralInd());
		} else {
			p.setRestoralInd("N");
		}

		return p;
	}

	/**
	 * Produces one XML message per model message, in the set's iteration order. A null set and an
	 * empty set both yield null. Processor reference number and response code are set on every
	 * message through getNotNullString, even when the source value is absent.
	 */
	public static PaymentSvcMessageDocument.PaymentSvcMessage[] buildPaymentSvcMessage(
			Set<PaymentServiceMessage> psms) throws Exception {
		if (psms == null) {
			return null;
		}

		ArrayList<PaymentSvcMessageDocument.PaymentSvcMessage> psmList = new ArrayList<PaymentSvcMessageDocument.PaymentSvcMessage>();
		Iterator<PaymentServiceMessage> it = psms.iterator();
		while (it.hasNext()) {
			PaymentServiceMessage psm = it.next();
			PaymentSvcMessageDocument.PaymentSvcMessage message = PaymentSvcMessageDocument.PaymentSvcMessage.Factory
					.newInstance();

			// Processor code, action, response and status fields are copied only when non-empty.
			// Timestamps are copied only when non-null.
			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getPaymentProcessorCd())
					&& psm.getPaymentProcessorCd() != null)
				message.setPaymentProcessorCode(com.minozo.epwf.common.utils.MiscUtils
						.getNotNullString(psm.getPaymentProcessorCd()));

			message.setPaymentProcessorRefNum(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(psm.getPaymentProcessorReferenceNo()));

			message.setPaymentProcessorRespCode(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(psm.getPaymentProcessorResponseCd()));

			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getServiceActionCd()))
				message.setSvcActionCode((psm.getServiceActionCd()));

			if (psm.getServiceRequestDttm() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(psm.getServiceRequestDttm());
				message.setSvcRequestDateTime(cal);
			}

			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getServiceResponseCd()))
				message.setSvcResponseCode(com.minozo.epwf.common.utils.MiscUtils
						.getNotNullString(psm.getServiceResponseCd()));

			if (psm.getServiceResponseDttm() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(psm.getServiceResponseDttm());
				message.setSvcResponseDateTime(cal);
			}

			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getServiceResponseDsc()))
				message.setSvcResponseDesc(com.minozo.epwf.common.utils.MiscUtils
						.getNotNullString(psm.getServiceResponseDsc()));

			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getServiceStatusCd())) {
				if (psm.getServiceStatusCd() != null)
					message.setSvcStatusCode(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(psm.getServiceStatusCd()));
			}
			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(psm.getServiceTypeCd())) {
				if (psm.getServiceTypeCd() != null)
					message.setServiceTypeCode(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(psm.getServiceTypeCd()));
			}
			psmList.add(message);
		}
		// Returning null for an empty list lets convertPaymentToPayment skip setting the array.
		if (psmList.size() > 0) {
			return psmList
					.toArray(new PaymentSvcMessageDocument.PaymentSvcMessage[0]);
		}
		return null;

	}

	/**
	 * Every PaymentAddress yields one XML address, even when it has no Address object. Such an
	 * entry carries at most its address type. A null or empty set gives null.
	 */
	public static EPWFAddressTDocument.EPWFAddressT[] buildEPWFAddressT(
			Set<PaymentAddress> addresses) {
		if (addresses == null) {
			return null;
		}

		ArrayList<EPWFAddressTDocument.EPWFAddressT> addressArrayList = new ArrayList<EPWFAddressTDocument.EPWFAddressT>();
		Iterator<PaymentAddress> it = addresses.iterator();
		while (it.hasNext()) {
			PaymentAddress pa = it.next();
			EPWFAddressTDocument.EPWFAddressT address = EPWFAddressTDocument.EPWFAddressT.Factory
					.newInstance();

			// The address type is set only when it matches the schema's AddressType enumeration.
			// Otherwise the entry has no type.
			if (!com.minozo.epwf.common.utils.MiscUtils
					.isStringNullOrEmpty(pa.getAddressTypeCd())
					&& EPWFAddressTDocument.EPWFAddressT.AddressType.Enum
							.forString(pa.getAddressTypeCd()) != null)
				// ADDRESS_TYPE_CD
				address.setAddressType((EPWFAddressTDocument.EPWFAddressT.AddressType.Enum
						.forString(pa.getAddressTypeCd())));

			Address a = pa.getAddress();
			// Only the guarded lookup of the Address avoids a null dereference. Every location
			// field below depends on it.
			if (a != null) {

				if (!com.minozo.epwf.common.utils.MiscUtils
						.isStringNullOrEmpty(a.getCityNm())) {
					address.setCity(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(a.getCityNm()));
				}

				if (!com.minozo.epwf.common.utils.MiscUtils
						.isStringNullOrEmpty(a.getPostalCd()))
					address.setPostalCode(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(a.getPostalCd()));

				// A state code must match the StateProvince enumeration to be copied. An unknown
				// code leaves the state unset while the other address fields still fill in.
				if (!com.minozo.epwf.common.utils.MiscUtils
						.isStringNullOrEmpty(a.getStateCd())
						&& StateProvinceDocument.StateProvince.Enum
								.forString(a.getStateCd()) != null)
					address.setStateProvince(
							StateProvinceDocument.StateProvince.Enum
									.forString(a.getStateCd()));

				// The primary and secondary delivery lines map to street address 1 and 2
				// respectively.
				if (!com.minozo.epwf.common.utils.MiscUtils
						.isStringNullOrEmpty(a.getPrimaryDeliveryAdrs()))
					address.setStreetAddress1(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(a.getPrimaryDeliveryAdrs()));

				if (!com.minozo.epwf.common.utils.MiscUtils
						.isStringNullOrEmpty(a.getSecondaryDeliveryAdrs()))
					address.setStreetAddress2(com.minozo.epwf.common.utils.MiscUtils
							.getNotNullString(a.getSecondaryDeliveryAdrs()));

			}
			addressArrayList.add(address);
		}
		if (addressArrayList.size() > 0) {
			return addressArrayList
					.toArray(new EPWFAddressTDocument.EPWFAddressT[0]);
		}
		return null;
	}

	/**
	 * One XML allocation per model allocation, in set iteration order. The entity code is always
	 * set through getNotNullString. A null or empty set returns null.
	 */
	public static EntityAllocationDocument.EntityAllocation[] buildEntityAllocation(
			Set<EntityAllocation> entities, boolean isAPOrADPayment)
			throws Exception {
		if (entities == null) {
			return null;
		}

		ArrayList<EntityAllocationDocument.EntityAllocation> entityList = new ArrayList<EntityAllocationDocument.EntityAllocation>();
		Iterator<EntityAllocation> it = entities.iterator();
		while (it.hasNext()) {
			EntityAllocationDocument.EntityAllocation entity = EntityAllocationDocument.EntityAllocation.Factory
					.newInstance();
			EntityAllocation ea = it.next();

			Double d = ea.getAllocationAmt();
			// The amount uses the same text-based BigDecimal conversion as the payment amounts.
			if (d != null) {
				MonetaryT mone = MonetaryT.Factory.newInstance();
				String s = com.minozo.epwf.common.utils.MiscUtils
						.zeroPadDoubleFraction(d.toString(), 2);
				BigDecimal bd = new BigDecimal(s);
				mone.setBigDecimalValue(bd);
				entity.setEntityAmt(mone);

				// The serial number sits inside the amount check. An allocation without an amount
				// never carries a serial number, even for an AP or AD payment.
				if (isAPOrADPayment && ea.getSerialNo() != null) {
					entity.setSerialNumber(ea.getSerialNo());
				}

			}

			entity.setEntityCodeId(com.minozo.epwf.common.utils.MiscUtils
					.getNotNullString(ea.getEntityCd()));
			entityList.add(entity);
		}
		if (entityList.size() > 0) {
			return entityList
					.toArray(new EntityAllocationDocument.EntityAllocation[0]);
		}
		return null;
	}

	/**
	 * Reads every remaining row from the cursor's current position and leaves the cursor past the
	 * last row. It does not close the ResultSet. Every column is read as text. Null or empty text
	 * leaves the model field unset. Parse failures escape as NumberFormatException or
	 * ParseException.
	 */
	public static List<Payment> convertPmtResultSetToPayment(ResultSet rs)
			throws SQLException, ParseException {
		List<Payment> result = new ArrayList<Payment>();
		while (rs.next()) {
			Payment p = new Payment();
			// A new formatter is built per row, so no SimpleDateFormat instance is shared. That
			// class is not safe for concurrent use.
			final SimpleDateFormat DATE_FORMAT_YYYYMMDD = new SimpleDateFormat(
					"yyyy-MM-dd");

			AuditingFields auditFields = new AuditingFields();
			// CREATED_DTTM is read unconditionally, unlike every other column, so each row must
			// have a parsable creation value. The day-only pattern parses just the leading date.
			// Any time part is ignored, and the timestamp lands at midnight in the default time
			// zone.
			auditFields.setCreationDate(new Timestamp(DATE_FORMAT_YYYYMMDD
					.parse(rs.getString("CREATED_DTTM")).getTime()));

			auditFields.setCreatedBy(rs.getString("CREATED_USER_NM"));
			auditFields.setLastUpdatedBy(rs.getString("LAST_MODIFIED_USER_NM"));
			// Ids are parsed with Long.parseLong, so "1234" gives 1234. Any non-integer text
			// throws NumberFormatException and ends the whole conversion.
			if (!MiscUtils.isStringNullOrEmpty(rs.getString("PAYMENT_ID")))
				p.setPaymentId(Long.parseLong(rs.getString("PAYMENT_ID")));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("PAYMENT_STATUS_CD")))
				p.setPaymentStatusCd(rs.getString("PAYMENT_STATUS_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("ASSOCIATED_PAYMENT_ID")))
				p.setAssociatedPaymentId(Long.parseLong(rs
						.getString("ASSOCIATED_PAYMENT_ID")));

			if (!MiscUtils
					.isStringNullOrEmpty(rs.getString("INITIATING_IP_ADRS")))
				p.setInitiatingIp(rs.getString("INITIATING_IP_ADRS"));

			if (!MiscUtils
					.isStringNullOrEmpty(rs.getString("PAYER_FIRST_NM")))
				p.setPayerFirstName(rs.getString("PAYER_FIRST_NM"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("PAYER_LAST_NM")))
				p.setPayerLastName(rs.getString("PAYER_LAST_NM"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("MASKED_PAYMENT_ACCNT_NO")))
				p.setMaskedPaymentAcctNo(rs.getString("MASKED_PAYMENT_ACCNT_NO"));

			// Amounts are parsed as Double from text, so "12.50" becomes 12.5.
			// convertPaymentToPayment later restores two fraction digits through
			// zeroPadDoubleFraction.
			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("CONVENIENCE_FEE_AMT")))
				p.setConvenienceFeeAmt(Double.parseDouble(rs
						.getString("CONVENIENCE_FEE_AMT")));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("TAR_CD")))
				p.setTarCd(rs.getString("TAR_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("TOTAL_TAX_AMT")))
				p.setTotalTaxAmt(Double.parseDouble(rs
						.getString("TOTAL_TAX_AMT")));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("PAYMENT_AMT")))
				p.setPaymentAmt(Double.parseDouble(rs.getString("PAYMENT_AMT")));

			// The process date uses the same day-only pattern as the creation date, so a time part
			// is dropped here too.
			if (!MiscUtils.isStringNullOrEmpty(rs.getString("PAYMENT_PROCESS_DT")))
				p.setPaymentProcDt(DATE_FORMAT_YYYYMMDD.parse(rs
						.getString("PAYMENT_PROCESS_DT")));

			p.setAuditFields(auditFields);

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("TRANSACTION_TYPE_CD")))
				p.setTransactionTypCd(rs.getString("TRANSACTION_TYPE_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("PAYMENT_METHOD_CD")))
				p.setPaymentMethodCd(rs.getString("PAYMENT_METHOD_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("INPUT_CHANNEL_CD")))
				p.setInputChannelCd(rs.getString("INPUT_CHANNEL_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("PAYMENT_TYPE_CD")))
				p.setPaymentTypeCd(rs.getString("PAYMENT_TYPE_CD"));
			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("CONSENT_MEDIUM_CD")))
				p.setConsentMediumCd(rs.getString("CONSENT_MEDIUM_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("SOURCE_APPLICATION_CD")))
				p.setSourceApplicationCd(rs.getString("SOURCE_APPLICATION_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("CUSTOMER_TYPE_CD")))
				p.setCustomerTypeCd(rs.getString("CUSTOMER_TYPE_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("PAYMENT_SCHEDULE_CD")))
				p.setPaymentScheduleCd(rs.getString("PAYMENT_SCHEDULE_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("VENDOR_CUSTOMER_ID")))
				p.setVendorCustomerId(rs.getString("VENDOR_CUSTOMER_ID"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("ORDER_NO")))
				p.setOrderNo(rs.getString("ORDER_NO"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("BUSINESS_NM")))
				p.setBusinessNm(rs.getString("BUSINESS_NM"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("FIRST_NM")))
				p.setFirstNm(rs.getString("FIRST_NM"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("LAST_NM")))
				p.setLastNm(rs.getString("LAST_NM"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("BILLING_APPLICATION_CD")))
				p.setBillingApplicationCd(rs.getString("BILLING_APPLICATION_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("BILLING_APPLICATION_ACCNT_ID")))
				p.setBillingApplicationAccntId(rs
						.getString("BILLING_APPLICATION_ACCNT_ID"));

			// The REGION_CD column fills the account region type that convertPaymentToPayment
			// checks against the BillingAcctRegion enumeration.
			if (!MiscUtils.isStringNullOrEmpty(rs.getString("REGION_CD")))
				p.setAcctRegionTypeCd(rs.getString("REGION_CD"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("ACH_ALLOWED_IND")))
				p.setAchAllowedInd(rs.getString("ACH_ALLOWED_IND"));

			if (!MiscUtils.isStringNullOrEmpty(rs.getString("VENDOR_CD"))) {
				p.setVendorCd(rs.getString("VENDOR_CD"));
			}
			if (!MiscUtils.isStringNullOrEmpty(rs
					.getString("VENDOR_PAYMENT_ID"))) {
				p.setVendorPaymentId(rs.getString("VENDOR_PAYMENT_ID"));
			}
			// The check number is parsed as a long, the same as the payment ids.
			if (!MiscUtils.isStringNullOrEmpty(rs.getString("CHECK_NO"))) {
				p.setCheckNo(Long.parseLong(rs.getString("CHECK_NO")));
			}

			result.add(p);
		}
		return result;
	}

	/**
	 * Unlike the other builders, wraps all splits in a single PostingAllocation container. A null
	 * or empty set returns null before any bean is created.
	 */
	public static PostingAllocationDocument.PostingAllocation getPaymentPostingAllocations(
			Set<PostingAllocation> allocations) throws Exception {

		if (allocations == null || allocations.isEmpty()) {
			return null;
		}

		PostingAllocationDocument.PostingAllocation postAllocationXml = PostingAllocationDocument.PostingAllocation.Factory
				.newInstance();

		ArrayList<PaymentSplitDetailDocument.PaymentSplitDetail> allocationList = new ArrayList<PaymentSplitDetailDocument.PaymentSplitDetail>();
		String amount;
		PostingAllocation postingAllocation = null;
		Double totalAmount = null;
		BigDecimal bigDecimal = null;
		final Iterator<PostingAllocation> entityIterator = allocations
				.iterator();

		while (entityIterator.hasNext()) {
			PaymentSplitDetailDocument.PaymentSplitDetail details = PaymentSplitDetailDocument.PaymentSplitDetail.Factory
					.newInstance();
			postingAllocation = entityIterator.next();
			// The total amount uses the text-based two-digit BigDecimal conversion. An allocation
			// without a total leaves that element unset but is still added.
			totalAmount = postingAllocation.getTotalAmt();
			if (totalAmount != null) {
				MonetaryT mone = MonetaryT.Factory.newInstance();
				amount = com.minozo.epwf.common.utils.MiscUtils
						.zeroPadDoubleFraction(totalAmount.toString(), 2);
				bigDecimal = new BigDecimal(amount);
				mone.setBigDecimalValue(bigDecimal);
				details.setTotalAmt(mone);

			}
			// Billing application, account id and posting status are each copied only when
			// non-null.
			if (postingAllocation.getBillingAppCd() != null) {
				details.setBillingApplicationId(
						BillingApplicationIdDocument.BillingApplicationId.Enum
								.forString(postingAllocation
										.getBillingAppCd()));
			}

			if (postingAllocation.getBillingAppAcctId() != null) {
				details.setBillingAcctId(postingAllocation
						.getBillingAppAcctId());
			}
			if (postingAllocation.getPostingStatusCd() != null) {
				details.setPostingStatusCd(postingAllocation
						.getPostingStatusCd());
			}

			// Every allocation contributes one split detail, so the detail count equals the set
			// size.
			allocationList.add(details);
		}
		if (allocationList.size() > 0) {
			postAllocationXml
					.setPaymentSplitDetailArray(allocationList
							.toArray(new PaymentSplitDetailDocument.PaymentSplitDetail[allocationList
									.size()]));
			return postAllocationXml;
		}

		return null;

	}

	/**
	 * The master request of an external event is the event instance itself: its id as text, or
	 * null when there is none.
	 */
	public static String getMasterRequestIdByEventInstanceId(Long eventInstanceId) {
		// For example, 42 gives "42", and null gives null.
		return eventInstanceId == null ? null : eventInstanceId.toString();
	}

	/**
	 * Every sub-service error as a response error, code and message.
	 */
	public static ErrorListDocument.ErrorList[] buildBackendErrorList(
			AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] errors) {
		List<ErrorListDocument.ErrorList> errorList = new ArrayList<ErrorListDocument.ErrorList>();
		// errors must be non-null, because the for-each loop dereferences it. An empty array gives
		// an empty result, not null, unlike the payment builders above.
		for (AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error : errors) {
			errorList.add(buildErrorList(error.getErrorCode(), error.getErrorMessage()));
		}
		return errorList.toArray(new ErrorListDocument.ErrorList[0]);
	}

	/**
	 * The sub-service errors that fail the client's request (status FAILURE).
	 */
	public static ErrorListDocument.ErrorList[] buildClientErrorList(
			AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[] errors) {
		List<ErrorListDocument.ErrorList> errorList = new ArrayList<ErrorListDocument.ErrorList>();
		for (AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error : errors) {
			// Only FAILURE qualifies. Any other status, and a null status, is excluded, because
			// equals on the enum constant returns false for null.
			if (AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status.FAILURE
					.equals(error.getStatus())) {
				errorList.add(buildErrorList(error.getErrorCode(), error.getErrorMessage()));
			}
		}
		// Returns an empty array when nothing failed, which buildErrorResponse treats as status W.
		return errorList.toArray(new ErrorListDocument.ErrorList[0]);
	}

	/**
	 * An account lookup answer carrying the errors: status F when any of them fails the client's
	 * request, else W.
	 */
	public static AccoutLookupResponseWrapper buildErrorResponse(
			ErrorListDocument.ErrorList[] backendErrorList, ErrorListDocument.ErrorList[] clientErrorList) {
		// The header always names EPWF as the source system and stamps the current time.
		AccoutLookupResponseWrapper response = new AccoutLookupResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setSendTimeStamp(Calendar.getInstance());
		response.setEPWFHeaderInfo(header);
		// The response carries the backend list, while the client list only picks the status. With
		// lists from the two builders, two warnings and one failure give three errors and status
		// F. Two warnings alone give two errors and status W.
		response.setErrorList(backendErrorList);
		response.setTransactionStatus(clientErrorList != null && clientErrorList.length > 0
				? TransactionStatusDocument.TransactionStatus.F : TransactionStatusDocument.TransactionStatus.W);
		return response;
	}
}
