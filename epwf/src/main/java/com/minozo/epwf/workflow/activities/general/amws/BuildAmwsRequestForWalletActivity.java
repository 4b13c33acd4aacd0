/*
 * Turns a wallet-management request into an AMWS account-management request and stores its XML for
 * the workflow. It reads the wallet request document from a process variable and takes the billing
 * application, the account id, the customer type and the message source system from it. It then
 * adds a fixed header, the target schema details and credentials read from properties. If the
 * credentials can't be read, it stores an error document and ends with return code "SkipIBM".
 * Otherwise it stores the request XML and ends with "CONTINUE".
 */
package com.minozo.epwf.workflow.activities.general.amws;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class BuildAmwsRequestForWalletActivity extends ControlledActivityImpl{
    
    /**generated serial id**/
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(BuildAmwsRequestForWalletActivity.class);
    /**
     * Instance fields, created once per activity object; only the credential-failure path uses the
     * two sub-service data objects.
     */
    PropertyManager propertyManager = PropertyManagerImpl.getInstance();
    WalletManagementSubServiceDataDocument walletManagementSubServiceDataDocument = WalletManagementSubServiceDataDocument.Factory.newInstance();
    WalletManagementSubServiceDataDocument.WalletManagementSubServiceData walletManagementSubServiceData = WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.Factory.newInstance();
 
    public void execute() throws ControlledActivityException {
        logger.info("BuildAmwsRequestForWalletActivity(+)");
        // The wallet request must already be in this process variable; without it the activity
        // fails outright rather than taking the error-document path.
        DocumentReference docref = (DocumentReference) super.getParameterValue("WalletManagementServiceProcess_WalletMngSvcReq");
        if(docref ==null){
            logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
            throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
        }else{
            WalletMgmtSvcRequestDocument walletReqDoc = (WalletMgmtSvcRequestDocument) super.getDocument(docref); 
            WalletManagementServiceRequestWrapper walletRequestWrapper = new WalletManagementServiceRequestWrapper(walletReqDoc);
            // The billing application enum is turned into its string name so it can be compared
            // case-insensitively below and passed to the AMWS enum lookup.
            String billingApplicationId = walletRequestWrapper.getRequest().getBillingApplicationId().toString();
            String billingAccountId = walletRequestWrapper.getRequest().getBillingAccountId();
            CustomerTypeDocument.CustomerType.Enum custType = walletRequestWrapper.getRequest().getCustomerType();
            AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();
            ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
            header.setHierarchyCalloutFlag(false);
            // Every request from this activity carries the same fixed correlation id and sets the
            // hierarchy callout flag to false.
            header.setARTISCorrelationId("EPWF");
            BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
            com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();
            // The schema file name and the version numbers 1 and 0 are fixed values, shared with
            // the authorize-payment request builder.
            targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
            targetSchema.setMajorVersionNumber(new BigDecimal(1));
            targetSchema.setMinorVersionNumber(new BigDecimal(0));
    
            AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
            try{
                 // Both credentials come from the "EPWF.AMWSAdapters" property group; a failure on
                 // either one goes to the error path below.
                 authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.UserName"));
                 authInfo.setAuthenticationPassword(propertyManager.getStringProperty("EPWF.AMWSAdapters", "amws.Password"));
            }catch(PropertyException e1){
                // Alarm code "5006" is also used as the error code in the document, so alarms and
                // stored errors can be matched.
                AlarmLogger.sendMessage("5006");
                logger.error("Exception occured while reading AMWS authentication info from the properties", e1);
                // The error list holds exactly one entry; it is the only error set on this object
                // in this method.
                WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.ErrorList [] errorList = new WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.ErrorList[1];                 
                errorList[0] = WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.ErrorList.Factory.newInstance();
                errorList[0].setErrorCode("5006");
                errorList[0].setErrorMessage("Cannot access property file");
                walletManagementSubServiceData.setErrorListArray(errorList);             
                walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
                // The error document replaces the normal output, so
                // "WalletManagementServiceProcess_AcctMgmntRequestData" is not written on this
                // path.
                super.setParameterValueAsDocument( "WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument );
                setReturnCode("SkipIBM");
                // Returning here skips the exit log line at the end of the method.
                return;
            }
    
            // All four CRIS variants collapse to the single AMWS name CRIS, for example "CRIS_W"
            // (in any letter case) becomes CRIS.
            if(billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString())
            || billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString())
            || billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString())
            || billingApplicationId.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString())){
                 billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
            }else{
                 // Any other billing application is matched to the AMWS enum constant with the
                 // same string name.
                 billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum.forString(billingApplicationId.toString())); 
            }
            billingIdInfo.setBillingAcctId(billingAccountId);
            amwsReq.setARTISReqHeaderInfo(header);
            amwsReq.setTargetSchemaVersionUsed(targetSchema);
            amwsReq.setAuthenticationInfo(authInfo);
            // The action is always GETCREATE for this request.
            amwsReq.setAction(ActionDocument.Action.GETCREATE);
            amwsReq.setBillingIdInfo(billingIdInfo);
            try{
                // BLS is the only customer type that is renamed, to SBG; every other type is
                // looked up by the same string name in the AMWS customer-type enum.
                if(CustomerTypeDocument.CustomerType.BLS.toString().equals(custType.toString())){
                    amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG);
                }
                else{
                    amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum.forString(custType.toString()));
                }
            }catch(Exception e){
                // A failed customer-type mapping is only logged, and the request is still built
                // and stored, with no customer type set by this step.
                logger.error("Invalid Customer Type For AMWS request. Customer Type in DB =  "+custType);
            }
            // The message source system is copied from the EPWF header of the incoming wallet
            // request, not fixed.
            String msgSrc = walletRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem();
            amwsReq.setMessageSrcSystem(msgSrc);
            // the request XML carries the AMWS credentials, so it is not logged
            logger.info("AWMS Request built");
            // The request is stored as an XML string produced by the wrapper, after every field
            // above has been set.
            setParameterValue("WalletManagementServiceProcess_AcctMgmntRequestData",amwsReq.getXml());
            setReturnCode("CONTINUE"); 
         }
        logger.info("BuildAmwsRequestForWalletActivity(-)");
        

    }

}
