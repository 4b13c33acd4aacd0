/*
 * Static, null-tolerant accessors that turn fields of a MultiPayment XML bean into Java values:
 * enum codes, BigDecimal amounts, strings and child lists. Every method returns null when the
 * payment is null. The enum and amount readers also return null when the field text is empty, so
 * callers need only a null check. Values are read through WrapperHelper and then converted with
 * the schema enum's forString or the BigDecimal constructor. No state is kept, so calls can come
 * in any order.
 */
package com.minozo.epwf.wrappers.epwf.common;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;

import java.math.BigDecimal;
import java.util.List;

public class EPWFMultiPaymentWrapperHelper {

	/**
	 * Used to get the PaymentTypeCode-Enum object value
	 * @param p multiPayment
	 * @return PaymentTypeCode.Enum
	 */
	public static PaymentTypeCodeDocument.PaymentTypeCode.Enum getPaymentTypeCode( MultiPaymentDocument.MultiPayment p){
		// Same pattern as the other enum getters: read the typed value, normalise it with
		// getNotNullString, and convert only non-empty text.
		if (p != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p.xgetPaymentTypeCode()));
			// Empty text returns null rather than being handed to forString.
			if (!s.equals(""))
				return PaymentTypeCodeDocument.PaymentTypeCode.Enum.forString(s);
		}
		return null;
	}
	
	
	/**
	 * Reads CustomerType through the same read, normalise and forString steps as
	 * getPaymentTypeCode.
	 */
	public static CustomerTypeDocument.CustomerType.Enum getCustomerType(MultiPaymentDocument.MultiPayment p) {

		if (p != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.xgetCustomerType()));
			if (!s.equals(""))
				return CustomerTypeDocument.CustomerType.Enum.forString(s);
		}
		return null;
	}

	/**
	 * Used to get the DestinationApplicationId-Enum object value
	 * 
	 * @param p multiPayment
	 * @return DestinationApplicationId.Enum
	 */
	public static DestinationApplicationIdDocument.DestinationApplicationId.Enum getDestinationApplicationId(MultiPaymentDocument.MultiPayment p) {
		if (p != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.xgetDestinationApplicationId()));
			if (!s.equals(""))
				return DestinationApplicationIdDocument.DestinationApplicationId.Enum.forString(s);
		}
		return null;
	}

	/**
	 * Used to get the BillingAcctRegion-Enum object value
	 * @param p multiPayment
	 * @return BillingAcctRegion.Enum
	 */
	public static BillingAcctRegionDocument.BillingAcctRegion.Enum getBillingAccountRegion(MultiPaymentDocument.MultiPayment p){
		if (p != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.xgetBillingAcctRegion()));
			if (!s.equals(""))
				return BillingAcctRegionDocument.BillingAcctRegion.Enum.forString(s);
		}
		return null;
	}
	
	/**
	 * Used to get the BillingApplicationId-Enum object value
	 * @param p multiPayment
	 * @return BillingApplicationId.Enum
	 */
	public static BillingApplicationIdDocument.BillingApplicationId.Enum getBillingApplicationId(MultiPaymentDocument.MultiPayment p){
		if (p != null) {
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.xgetBillingApplicationId()));
			if (!s.equals(""))
				return BillingApplicationIdDocument.BillingApplicationId.Enum.forString(s);
		}
		return null;
	}
	
	/**
	 * The account id and order number are returned as WrapperHelper gives them, with no emptiness
	 * check, unlike the enum and amount getters.
	 */
	public static String getBillingAccountId(MultiPaymentDocument.MultiPayment p){
		if (p != null)
			return WrapperHelper.getXmlValue(p.xgetBillingAcctId());
		else
			return null;
	}
	
	public static String getOrderNumber(MultiPaymentDocument.MultiPayment p){
		if (p != null)
			return WrapperHelper.getXmlValue(p.xgetOrderNumber());
		else
			return null;
	}
	
	/**
	 * Reads the amount through the plain getter, not the xget form, and parses it as BigDecimal,
	 * so text like 12.50 gives 12.50 with scale 2 and non-numeric text throws
	 * NumberFormatException.
	 */
	public static BigDecimal getPaymentAmt(MultiPaymentDocument.MultiPayment p){
		if (p !=null){
			
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.getPaymentAmt()));
			if (!s.equals(""))
				return new BigDecimal(s);
		}
		return null;	
	}
	/**
	 * Same parsing as getPaymentAmt; an empty fee yields null, not zero.
	 */
	public static BigDecimal getConvenienceFeeAmt(MultiPaymentDocument.MultiPayment p){
		if (p !=null){
			
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p
					.getConvenienceFeeAmt()));
			if (!s.equals(""))
				return new BigDecimal(s);
		}
		return null;	
	}
	
	/**
	 * The tax total follows the same empty-to-null and BigDecimal parsing rules.
	 */
	public static BigDecimal getTotalTaxAmt(MultiPaymentDocument.MultiPayment p){
		if (p != null){
			
			String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(p.getTotalTaxAmt()));
			if (!s.equals(""))
				return new BigDecimal(s);
		}
		return null;
	}
	
	/**
	 * @param p multiPayment
	 * @return the entity allocations, or null when there are none
	 */
	public static List<EntityAllocationDocument.EntityAllocation> getEntityAllocationList( MultiPaymentDocument.MultiPayment p){
		// An absent list and an empty list both give null, so a payment with zero allocations
		// looks the same as one without the element; a two-element list is returned as the same
		// list object.
		if (p != null){
			List<EntityAllocationDocument.EntityAllocation> l = p.getEntityAllocationList();
			if (l == null) return null;
			if (l.size() < 1) return null;
			return l;
		}
		return null;
	}
	
	/**
	 * Name fields go through getXmlValueAndReplaceSpecialChars instead of getXmlValue, unlike the
	 * id getters.
	 */
	public static String getBusinessName(MultiPaymentDocument.MultiPayment p){
		if (p != null)
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(p.xgetBusinessName());
		else
			return null;
	}
	
	public static String getCustomerFirstName(MultiPaymentDocument.MultiPayment p){
		if (p != null)
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(p.xgetCustomerFirstName());
		else
			return null;
	}
	
	public static String getCustomerLastName(MultiPaymentDocument.MultiPayment p){
		if (p != null)
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(p.xgetCustomerLastName());
		else
			return null;
	}
	
	/**
	 * @param p multiPayment
	 * @return the addresses, or null when there are none
	 */
	public static List<EPWFAddressTDocument.EPWFAddressT> getEPWFAddressTList(MultiPaymentDocument.MultiPayment p){
		// Same null-for-empty rule as getEntityAllocationList.
		if (p != null) {
			List<EPWFAddressTDocument.EPWFAddressT > l = p.getEPWFAddressTList();
			if (l == null) return null;
			if (l.size() < 1) return null;
			return l;
		}
		return null;	
	}
	
	/**
	 * Returns the raw string from the bean without WrapperHelper or any parsing.
	 */
	public static String getPaymentProcessDateTime( MultiPaymentDocument.MultiPayment payment){
		if (payment != null)
			return payment.getPaymentProcessDateTime();
		return null;
	}

}
