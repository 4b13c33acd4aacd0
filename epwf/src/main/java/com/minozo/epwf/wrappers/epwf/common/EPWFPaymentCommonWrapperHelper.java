/*
 * Static accessors that read fields from XMLBeans-generated Payment, PaymentSvcMessage and
 * EPWFAddressT objects and turn them into plain Java values: strings, Long and BigDecimal numbers,
 * Booleans, schema enums, Calendars and lists. Every method accepts a null argument and returns
 * null for it, so lookups can be chained, for example getPaymentSvcMessage and then
 * getServiceTranId on each element, without a check in between. Scalar fields are read through
 * WrapperHelper.getXmlValue. The typed getters then pass the text through
 * MiscUtils.getNotNullString and an empty-string check, so a blank value becomes null and a
 * non-blank one is parsed and can throw if malformed. List getters also turn an empty list into
 * null.
 */
package com.minozo.epwf.wrappers.epwf.common;

import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument.StateProvince;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument.BillingAcctRegion;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument.BillingApplicationId;
import com.minozo.epwf.xmlSchema.ConsentMediumCodeDocument.ConsentMediumCode;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument.CustomerType;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument.DestinationApplicationId;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument.EPWFAddressT;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument.EntityAllocation;
import com.minozo.epwf.xmlSchema.PaymentActionDocument.PaymentAction;
import com.minozo.epwf.xmlSchema.PaymentDocument.Payment;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument.PaymentMethodCode;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument.PaymentScheduleType;
import com.minozo.epwf.xmlSchema.PaymentSplitDetailDocument.PaymentSplitDetail;
import com.minozo.epwf.xmlSchema.PaymentSvcMessageDocument.PaymentSvcMessage;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument.PaymentTypeCode;
import com.minozo.epwf.xmlSchema.ServiceTypeCodeDocument.ServiceTypeCode;
import com.minozo.epwf.xmlSchema.TransactionTypeCodeDocument.TransactionTypeCode;
import com.minozo.epwf.xmlSchema.WalletTypeDocument.WalletType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * The class has no fields and every method is static, so no call depends on an earlier one; each
 * method reads only the object passed to it.
 */
public class EPWFPaymentCommonWrapperHelper {

	/**
	 * Reads the payment id as text and converts it to a Long: "42" gives 42L and a blank value
	 * gives null. A non-numeric value such as "4a" makes new Long throw NumberFormatException,
	 * which is not caught here.
	 */
	public static Long getPaymentId(Payment payment) {
		if (payment != null) {
			String id = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentId()));
			// Only non-blank text reaches the Long constructor, because new Long("") would throw.
			if (!id.equals("")) {
				return new Long(id);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the raw XML text with no blank-to-null mapping, unlike the typed getters in this
	 * class.
	 */
	public static String getPaymentStatus(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetPaymentStatus());
		} else {
			return null;
		}
	}

	public static String getBillingAccountId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetBillingAcctId());
		} else {
			return null;
		}
	}

    /**
     * Turns the text into the schema enum. In XMLBeans, forString yields null for a string outside
     * the enumeration, so callers get null both for an absent value and for an unrecognised one.
     */
    public static BillingApplicationId.Enum getBillingApplicationId(Payment payment) {
        if (payment != null) {
            String type = MiscUtils.getNotNullString(WrapperHelper
                    .getXmlValue(payment.xgetBillingApplicationId()));
            if (!type.equals("")) {
                return BillingApplicationId.Enum.forString(type);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Same text-to-enum pattern as getBillingApplicationId, applied to the billing account region.
     */
    public static BillingAcctRegion.Enum getBillingAccountRegion(Payment payment){
    	if (payment != null) {
            String type = MiscUtils.getNotNullString(WrapperHelper
                    .getXmlValue(payment.xgetBillingAcctRegion()));
            if (!type.equals("")) {
                return BillingAcctRegion.Enum.forString(type);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
	/**
	 * The business name goes through the special-character replacing variant of getXmlValue.
	 * Customer first and last name and street address 1 do the same; payer names and the other
	 * address fields use plain getXmlValue.
	 */
	public static String getBusinessName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(payment
					.xgetBusinessName());
		} else {
			return null;
		}
	}

	public static ConsentMediumCode.Enum getConsentMediumCode(Payment payment) {
		if (payment != null) {
			String code = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetConsentMediumCode()));
			if (!code.equals("")) {
				return ConsentMediumCode.Enum.forString(code);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Parses the amount text with BigDecimal, which keeps its exact scale: "12.50" gives 12.50
	 * with scale 2. A blank value gives null and non-numeric text throws NumberFormatException.
	 * The value is read through getConvenienceFeeAmt rather than an xget accessor, as in
	 * getPaymentAmt and getTotalTaxAmt.
	 */
	public static BigDecimal getConvenienceFeeAmt(Payment payment) {
		if (payment != null) {
			String amt = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.getConvenienceFeeAmt()));
			if (!amt.equals("")) {
				return new BigDecimal(amt);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getCustomerFirstName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(payment
					.xgetCustomerFirstName());
		}else{
		return null;
		}
	}

	public static String getVendorCustomerId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetVendorCustomerId());
		} else {
			return null;
		}
	}

	public static String getCustomerLastName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(payment
					.xgetCustomerLastName());
		} else {
			return null;
		}
	}

	/**
	 * Blank text gives null and any other text is looked up with forString, which may also give
	 * null.
	 */
	public static CustomerType.Enum getCustomerType(Payment payment) {
		if (payment != null) {
			String type = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetCustomerType()));
			if (!type.equals("")) {
				return CustomerType.Enum.forString(type);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static DestinationApplicationId.Enum getDestinationApplicationId(
			Payment payment) {
		if (payment != null) {
			String id = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetDestinationApplicationId()));
			if (!id.equals("")) {
				return DestinationApplicationId.Enum.forString(id);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getEmail(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetEmail());
		} else {
			return null;
		}
	}

	/**
	 * An empty list and a missing list both come back as null, so callers need a single null check
	 * before iterating. A non-empty list is the same object the bean returned; nothing is copied
	 * here.
	 */
	public static List<EntityAllocation> getEntityAllocationList(
			Payment payment) {
		if (payment != null) {
			List<EntityAllocation> eaList = payment.getEntityAllocationList();
			// The null check must come before size(), otherwise a missing list would throw
			// NullPointerException.
			if (eaList == null) {
				return null;
			} else if (eaList.size() < 1) {
				return null;
			} else {
				return eaList;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same empty-to-null rule as getEntityAllocationList. Each element can be passed to the
	 * address getters further down.
	 */
	public static List<EPWFAddressT> getEPWFAddressTList(Payment payment) {
		if (payment != null) {
			List<EPWFAddressT> addrList = payment.getEPWFAddressTList();
			if (addrList == null) {
				return null;
			} else if (addrList.size() < 1) {
				return null;
			} else {
				return addrList;
			}
		} else {
			return null;
		}
	}

	public static String getInitiationIPAddress(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetInitiationIPAddress());
		} else {
			return null;
		}
	}

	public static String getInputChannelId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetInputChannelId());
		} else {
			return null;
		}
	}

	public static String getOrderNumber(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetOrderNumber());
		} else {
			return null;
		}
	}
	
	/**
	 * Payer names are returned without the special-character replacement applied to the customer
	 * names.
	 */
	public static String getPayerFirstName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetPayerFirstName());
		} else {
			return null;
		}
	}

	public static String getPayerLastName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetPayerLastName());
		} else {
			return null;
		}
	}

	public static PaymentAction.Enum getPaymentAction(Payment payment) {
		if (payment != null) {
			String pmt = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentAction()));
			if (!pmt.equals("")) {
				return PaymentAction.Enum.forString(pmt);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same parsing as getConvenienceFeeAmt: "100" gives 100 with scale 0 and "100.00" gives 100.00
	 * with scale 2. The two are unequal under BigDecimal.equals but compare as equal with
	 * compareTo.
	 */
	public static BigDecimal getPaymentAmt(Payment payment) {
		if (payment != null) {
			String amt = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.getPaymentAmt()));
			if (!amt.equals("")) {
				return new BigDecimal(amt);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static PaymentMethodCode.Enum getPaymentMethodCode(Payment payment) {
		if (payment != null) {
			String code = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentMethodCode()));
			if (!code.equals("")) {
				return PaymentMethodCode.Enum.forString(code);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Calendar values are returned straight from the bean without getXmlValue, so no blank
	 * handling applies; a missing date is whatever the bean's getter returns.
	 */
	public static Calendar getPaymentProcessDateTime(Payment payment) {
		if (payment != null) {
			return payment.getPaymentProcessDateTime();
		} else {
			return null;
		}
	}

	public static Calendar getPaymentCreatedDateTime(Payment payment) {
		if (payment != null) {
			return payment.getPaymentCreatedDateTime();
		} else {
			return null;
		}
	}
	
	public static PaymentScheduleType.Enum getPaymentScheduleType(Payment payment) {
		if (payment != null) {
			String type = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentScheduleType()));
			if (!type.equals("")) {
				return PaymentScheduleType.Enum.forString(type);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Empty and missing message lists both map to null. Each element can be passed to the
	 * PaymentSvcMessage getters further down.
	 */
	public static List<PaymentSvcMessage> getPaymentSvcMessage(Payment payment) {
		if (payment != null) {
			List<PaymentSvcMessage> msgList = payment
					.getPaymentSvcMessageList();
			if (msgList == null) {
				return null;
			} else if (msgList.size() < 1) {
				return null;
			} else {
				return msgList;
			}
		} else {
			return null;
		}
	}

	public static PaymentTypeCode.Enum getPaymentTypeCode(Payment payment) {
		if (payment != null) {
			String type = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentTypeCode()));
			if (!type.equals("")) {
				return PaymentTypeCode.Enum.forString(type);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same parsing as getPaymentId, for example "1001" gives 1001L. The value must fit in a long,
	 * or the constructor throws NumberFormatException.
	 */
	public static Long getPaymentVerificationTransactionId(Payment payment) {
		if (payment != null) {
			String id = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetPaymentVerificationTranId()));
			if (!id.equals("")) {
				return new Long(id);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getSrcApplicationId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetSrcApplicationId());
		} else {
			return null;
		}
	}

	/**
	 * Same parsing as getPaymentId; the source system transaction id must be a whole number within
	 * the long range.
	 */
	public static Long getSrcSystemTranId(Payment payment) {
		if (payment != null) {
			String id = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetSrcSystemTranId()));
			if (!id.equals("")) {
				return new Long(id);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getTaxExemptionId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetTaxExemptionId());
		} else {
			return null;
		}
	}

	/**
	 * Same BigDecimal parsing as the other amounts; a blank tax amount gives null, not zero.
	 */
	public static BigDecimal getTotalTaxAmt(Payment payment) {
		if (payment != null) {
			String amt = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.getTotalTaxAmt()));
			if (!amt.equals("")) {
				return new BigDecimal(amt);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static TransactionTypeCode.Enum getTransactionTypeCode(Payment payment) {
		if (payment != null) {
			String code = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetTransactionTypeCode()));
			if (!code.equals("")) {
				return TransactionTypeCode.Enum.forString(code);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getUserId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetUserId());
		} else {
			return null;
		}
	}

	public static String getWalletRef(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetWalletRef());
		} else {
			return null;
		}
	}

	public static String getTaxAreaCode(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.xgetTaxAreaCode());
		} else {
			return null;
		}
	}

	/**
	 * new Boolean(String) yields true only for "true" in any letter case. So "TRUE" gives
	 * Boolean.TRUE, "yes" or "1" gives Boolean.FALSE, and a blank value gives null, which makes
	 * three outcomes.
	 */
	public static Boolean getACHAllowedFlag(Payment payment) {
		if (payment != null) {
			String ownFlow = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetACHAllowedFlag()));
			if (!ownFlow.equals("")) {
				return new Boolean(ownFlow);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same three-way result as getACHAllowedFlag: true, false, or null when blank.
	 */
	public static Boolean getCardAllowedFlag(Payment payment) {
		if (payment != null) {
			String ownFlow = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetCardAllowedFlag()));
			if (!ownFlow.equals("")) {
				return new Boolean(ownFlow);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads through getPaymentCreatedUserName rather than an xget accessor and returns the text
	 * with no blank-to-null mapping.
	 */
	public static String getPaymentCreatedUserName(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.getPaymentCreatedUserName());
		} else {
			return null;
		}
	}

	public static String getPaymentInstrumentReferenceId(Payment payment) {
		if (payment != null) {
			return WrapperHelper.getXmlValue(payment.getPaymentInstrumentReferenceId());
		} else {
			return null;
		}
	}

	public static WalletType.Enum getWalletType(Payment payment) {
		if (payment != null) {
			String type = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(payment.xgetWalletType()));
			if (!type.equals("")) {
				return WalletType.Enum.forString(type);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * A null payment and a blank check id both fall through to the single return null at the end.
	 * A non-numeric id still throws from new Long.
	 */
	public static Long getcheckNo(Payment payment){
		if(payment!=null)
		{
		String Id= MiscUtils.getNotNullString(WrapperHelper.getXmlValue(payment.xgetCheckId()));
			
			if(!Id.equals(""))
			{
				
				return new Long(Id);
			}
		}
		return null;
		
	}
	/**
	 * Prepends four asterisks to the stored value, so "1234" gives "****1234". A blank stored
	 * value returns null rather than the bare prefix.
	 */
	public static String getMaskedPaymentAcctId(Payment payment) {
		if (payment != null) {
			String maskedPaymentAcctId = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(payment.xgetMaskedPaymentAcctId()));
			// Masked account id is returned with a "****" prefix
			String appendedMaskedPaymentAcctId = "****";
			if (!maskedPaymentAcctId.equals("")) {
				appendedMaskedPaymentAcctId += maskedPaymentAcctId;
				return appendedMaskedPaymentAcctId;
			} else {
				return null;
			}

		} else {
			return null;
		}
	}

    
	/**
	 * The following getters each read one PaymentSvcMessage, such as an element of the list from
	 * getPaymentSvcMessage.
	 */
	public static String getServiceTranId(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg.xgetSvcTranId());
		} else {
			return null;
		}
	}

	public static String getServiceStatusCode(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg.xgetSvcStatusCode());
		} else {
			return null;
		}
	}

	/**
	 * Same text-to-enum pattern as the payment enums, applied to the service type code of one
	 * message.
	 */
	public static ServiceTypeCode.Enum getServiceTypeCode(
			PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			String code = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(paymentMsg.xgetServiceTypeCode()));
			if (!code.equals("")) {
				return ServiceTypeCode.Enum.forString(code);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Unlike getServiceStatusCode and getServiceResponseCode, this maps a blank action code to
	 * null and otherwise returns the text unchanged.
	 */
	public static String getServiceActionCode(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			String action = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(paymentMsg.xgetSvcActionCode()));
			if (!action.equals("")) {

				return action;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getServiceResponseCode(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg.xgetSvcResponseCode());
		} else {
			return null;
		}
	}

	public static String getServiceResponseDescription(
			PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg.xgetSvcResponseDesc());
		} else {
			return null;
		}
	}

	/**
	 * Request and response times come straight from the message bean as Calendar objects.
	 */
	public static Calendar getServiceRequestDateTime(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return paymentMsg.getSvcRequestDateTime();
		} else {
			return null;
		}
	}

	public static Calendar getServiceResponseDateTime(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return paymentMsg.getSvcResponseDateTime();
		} else {
			return null;
		}

	}

	public static String getPaymentProcessorRefNum(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg
					.xgetPaymentProcessorRefNum());
		} else {
			return null;
		}
	}

	public static String getPaymentProcessorRespCode(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg
					.xgetPaymentProcessorRespCode());
		} else {
			return null;
		}
	}

	/**
	 * Reads through getPaymentProcessorCode rather than the xget accessors used by the two
	 * processor getters above.
	 */
	public static String getPaymentProcessorCode(PaymentSvcMessage paymentMsg) {
		if (paymentMsg != null) {
			return WrapperHelper.getXmlValue(paymentMsg.getPaymentProcessorCode());
		} else {
			return null;
		}
	}

	/**
	 * The following getters each read one EPWFAddressT, such as an element of getEPWFAddressTList.
	 * Only street address 1 gets special-character replacement.
	 */
	public static String getStreetAddress1(EPWFAddressT address) {
		if (address != null) {
			return WrapperHelper.getXmlValueAndReplaceSpecialChars(address
					.getStreetAddress1());
		} else {
			return null;
		}
	}

	public static String getStreetAddress2(EPWFAddressT address) {
		if (address != null) {
			return WrapperHelper.getXmlValue(address.getStreetAddress2());
		} else {
			return null;
		}
	}

	public static String getCity(EPWFAddressT address) {
		if (address != null) {
			return WrapperHelper.getXmlValue(address.getCity());
		} else {
			return null;
		}
	}

	/**
	 * The StateProvince enum comes from the bim schema package rather than xmlSchema. Blank text
	 * gives null, and unknown text gives whatever forString yields.
	 */
	public static StateProvince.Enum getStateProvince(EPWFAddressT address) {
		if (address != null) {
			String state = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(address.xgetStateProvince()));
			if (!state.equals("")) {
				return StateProvince.Enum.forString(state);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getPostal(EPWFAddressT address) {
		if (address != null) {
			return WrapperHelper.getXmlValue(address.getPostalCode());
		} else {
			return null;
		}
	}

	/**
	 * The address type enum is nested inside EPWFAddressT. Blank text gives null; anything else is
	 * resolved with forString.
	 */
	public static EPWFAddressT.AddressType.Enum getAddressType(EPWFAddressT address) {
		if (address != null) {
			String type = MiscUtils.getNotNullString(WrapperHelper
					.getXmlValue(address.xgetAddressType()));
			if (!type.equals("")) {
				return EPWFAddressT.AddressType.Enum.forString(type);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * Keeps the vendor payment id as text rather than parsing it; blank gives null.
	 */
	public static String getVendorPaymentId(Payment payment){
		if(payment!=null){
			String id=MiscUtils.getNotNullString(WrapperHelper.getXmlValue(payment.xgetVendorPaymentId()));
			if(!id.equals("")){
				return id;
			}else{
				return null;
			}
		}
		return null;

	}
	
	/**
	 * Reads the card type through getCardType rather than an xget accessor and returns it as text,
	 * with blank mapped to null.
	 */
	public static String getCardTypeCd(Payment payment){
        if(payment!=null)
        {
             String str=MiscUtils.getNotNullString(WrapperHelper.getXmlValue(payment.getCardType()));
             if(!"".equals(str))
             {
                 return str;    
             }
        }
        return null;
 }
	/**
	 * Posting allocation is checked before it is used, so a payment without one returns null
	 * instead of throwing. As with the other list getters, an empty split list also gives null.
	 */
	public static List<PaymentSplitDetail> getPaymentSplitDetailsList(Payment payment){
		if ( payment != null && null != payment.getPostingAllocation()) {
			List<PaymentSplitDetail> pSplit = payment.getPostingAllocation().getPaymentSplitDetailList();
            if (pSplit == null) {
                return null;
            } else if (pSplit.size() < 1) {
                return null;
            } else {
                return pSplit;
            }
        } else {
            return null;
        }
		
	}


}
