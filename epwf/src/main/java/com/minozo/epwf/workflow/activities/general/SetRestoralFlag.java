/*
 * Decides whether a restoral is required from the VCSRAccountStatus parameter. It publishes that
 * decision as an UpdatePaymentSubServiceData document in the
 * UpdatePaymentService_UpdatePmtSubSvcData parameter. The flag is "Yes" when the status equals SCD
 * or FTD ignoring case, or contains SNP in any case, and "No" otherwise, including when the
 * parameter is absent or empty.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class SetRestoralFlag extends ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(SetRestoralFlag.class);

	public void execute() throws ControlledActivityException {
		
		logger.info("SetRestoralFlag : execute(+)");
		String vcsrAccntStatus = null;
		try {
			
			UpdatePaymentSubServiceDataDocument updatePaymentSubServiceDataDocument = 
				UpdatePaymentSubServiceDataDocument.Factory.newInstance();
			
			UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData 
					subServicedata=UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.Factory.newInstance();
			String restoralReqFlag = "No";
			
			if (super.getParameterValue("VCSRAccountStatus") != null) {
				// String.valueOf accepts any parameter type, so a non-string value is tested by
				// its text form.
				vcsrAccntStatus = String.valueOf(super.getParameterValue("VCSRAccountStatus"));
			}
			
			logger.info("VCSR Account Status from the ADR Response: "+vcsrAccntStatus);
			if(!MiscUtils.isStringNullOrEmpty(vcsrAccntStatus)) {
			   if ("SCD".equalsIgnoreCase(vcsrAccntStatus) || 
				   "FTD".equalsIgnoreCase(vcsrAccntStatus) || 
				   vcsrAccntStatus.toUpperCase().contains("SNP")){
				   restoralReqFlag = "Yes";
				}          
			}	
			
			subServicedata.setRestoralRequiredFlag(restoralReqFlag);
			
			updatePaymentSubServiceDataDocument.setUpdatePaymentSubServiceData(subServicedata);
			// The new sub-service data has only the restoral flag set before it is stored under
			// this parameter name.
			super.setParameterValueAsDocument("UpdatePaymentService_UpdatePmtSubSvcData", XmlObject.class.getName(),
					updatePaymentSubServiceDataDocument);
		} catch (Exception e) {
			logger.error("Caught exception in SetRestoralFlag activity", e);
			throw new ControlledActivityException(
					"Caught exception in SetRestoralFlag activity", e);
		}		
		logger.info("SetRestoralFlag : execute(-)");
	}

			
}
