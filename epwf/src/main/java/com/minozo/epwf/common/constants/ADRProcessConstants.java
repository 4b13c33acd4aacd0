/*
 * Defines shared string constants, most of whose values spell their own names, along with one
 * three-value enum. Each field is static final and set from a literal, so it is a compile-time
 * constant that Java copies into every class that reads it. A changed value therefore only takes
 * effect in callers once they are recompiled too.
 */
package com.minozo.epwf.common.constants;

public class ADRProcessConstants {
    /**
     * Most values in this group equal the constant name exactly, so code holding only the text,
     * such as "BillingAccountId", matches the constant with equals.
     */
    public static final String BillingAccountId="BillingAccountId";
    public static final String TranslatedBillingAcctIdForXcash="TranslatedBillingAcctIdForXcash";
    public static final String BillingAcctIdFromMultiInq="BillingAcctIdFromMultiInq";
    public static final String BillingApplicationId="BillingApplicationId";
    public static final String ErrorCode ="ErrorCode";
    public static final String CustomerAcctDataId="CustomerAcctDataId";
    public static final String SkipAccountLookUpCall="SkipAccountLooUpCall";
    public static final String OBAN="OBAN";
    public static final String InvariantId="InvariantId";
    public static final String Email="Email";
    public static final String ComboAcctIndicator="ComboAcctIndicator";
    public static final String MsgSrcSystem="MsgSrcSystem";

    public static final String AccountLookUpId="AccountLookUpId";
    public static final String IsAMWSCallRequired="IsAMWSCallRequired";
    public static final String CustomerType="CustomerType";
    public static final String InputChannelCode ="InputChannelCode";
    public static final String MasterRequestId= "MasterRequestId";
    public static final String AcctDataRetrievalSubSvcData="AcctDataRetrievalSubSvcData";
    /**
     * Unlike its neighbours this name starts with a lowercase prefix, and its value keeps that
     * case, so "isMultiInqCallSucceed" and "IsMultiInqCallSucceed" are different strings to
     * equals.
     */
    public static final String isMultiInqCallSucceed="isMultiInqCallSucceed";
    public static final String XcashMultInqRequestData="XcashMultInqRequestData";
    public static final String XcashMultInqResponseData="XcashMultInqResponseData";
    public static final String XcashCashInqRequestData="XcashCashInqRequestData";
    public static final String XcashCashInqResponseData="XcashCashInqResponseData";
    public static final String XcashTreatmentDataInqRequestData="XcashTreatmentDataInqRequestData";
    public static final String XcashTreatmentDataInqResponseData="XcashTreatmentDataInqResponseData";
    public static final String XcashEntityBalInqRequestData="XcashEntityBalInqRequestData";
    public static final String XcashEntityBalInqResponseData="XcashEntityBalInqResponseData";
    public static final String AcctMgmntRequestData="AcctMgmntRequestData";
    public static final String AcctMgmntResponseData="AcctMgmntResponseData";
    public static final String ENSEntityBalInqRequestData="ENSEntityBalInqRequestData";
    public static final String ENSEntityBalInqResponseData="ENSEntityBalInqResponseData";
    public static final String ENSResponse="ENSResponse";

    
    public static final String ServiceOrderNumber="ServiceOrderNumber";
    /**
     * The status values drop the prefix of their names, so STATUS_SUCCESS yields "SUCCESS", not
     * "STATUS_SUCCESS".
     */
    public static final String STATUS_SUCCESS="SUCCESS";
    public static final String STATUS_FAILURE="FAILURE";

    public static final String CustomerAccountData="CustomerAccountData";


    
    /**
     * System codes follow; for the CRIS variants the Java name uses an underscore but the value a
     * hyphen, so CRIS_E holds "CRIS-E" and the text "CRIS_E" would not match it.
     */
    public static final String XCASH_TREATMENT= "XCASH_TREATMENT";
    public static final String XCASH_ENTITY="XCASH_ENTITY";
    public static final String XCASH_CASH="XCASH_CASH";
    public static final String XCASH_MULTI= "XCASH_MULTI";
    public static final String AMWS = "AMWS";
    public static final String ENS = "ENS";
    public static final String VCSR ="VCSR";
    public static final String SIA ="SIA";
    public static final String CRIS = "CRIS";
    public static final String CRIS_E = "CRIS-E";
    public static final String CRIS_W = "CRIS-W";
    public static final String CRIS_C ="CRIS-C";
    public static final String LATIS="LATIS"; 
    public static final String REG = "REG";
    public static final String UNREG="UNREG";
    public static final String LD="LD";

 public static final String isSIACallSucceed ="isSIACallSucceed";
   public static final String isENSCallSuccess = "isENSCallSuccess";

 public static final String VCSRAccountStatus = "VCSRAccountStatus";
 public static final String VCSRRequest = "VCSRRequest";
 public static final String VCSRResponse = "VCSRResponse";
 public static final String SIARequest = "SIARequest";
 public static final String SIAResponse = "SIAResponse";



    public static final String CustomerAccountStatus = "CustomerAccountStatus";
    public static final String PrimaryClassOfService = "PrimaryClassOfService";    
    public static final String ENSLastBillDate= "ENSBillDate";

    
    /**
     * name() returns the bare letters "C", "X" or "E", and valueOf accepts only those exact
     * uppercase strings, throwing IllegalArgumentException for others such as "c" and
     * NullPointerException for null.
     */
    public enum CajunTreatmentInd{
        C,X,E;
    }
    
    
}
