/*
 * Reads the primary class of service from the customer account data document, stores it in
 * PrimaryClassOfService, and routes 1FR or 1FB to SNPSTATIC and anything else to OTHER. The
 * document reference is looked up under ProcessName plus "_CustomerAccountData". Without a
 * reference it still runs: the class of service stays null, the variable is set to null and the
 * return code is OTHER. Exceptions inside the try are logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ClassOfServiceEvaluatorActivity to evaluate the primary class of service and set the return code based on that.
 */
public class ClassOfServiceEvaluatorActivity extends ControlledEvaluationActivityImpl{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ClassOfServiceEvaluatorActivity.class);
	public void evaluate() throws ControlledActivityException {
		logger.info("ClassOfServiceEvaluatorActivity : evaluate(+)");
		String processName;
		String classOfService = null;
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		// A null ProcessName gives "null_CustomerAccountData". This lookup and the next one run
		// before the try, so their failures are not wrapped.
		processName = (String) super.getParameterValue("ProcessName") + "_CustomerAccountData";
		docRef = ((DocumentReference) getParameterValue(processName));
		try{	
		  	  if(docRef!=null){
		  		acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef));
		  		if(acctDataRetrieveWrapper!=null){
		  		classOfService = acctDataRetrieveWrapper.getPrimaryClassOfService();
		  		}
		  	  }
			  // The variable is written even when the value is null, so any earlier value is
			  // replaced when no document is found.
			  super.setParameterValue("PrimaryClassOfService", classOfService);
			  logger.info("Primary Class Of Service is :" + classOfService);
	
			  // The comparison ignores case, so "1fr" gives SNPSTATIC and null gives OTHER.
			  if("1FR".equalsIgnoreCase(classOfService) || "1FB".equalsIgnoreCase(classOfService)){
			  	  setReturnCode("SNPSTATIC");
			  }
			  else{
				  setReturnCode("OTHER");
			  }	 	  
		}catch(Exception e){
			logger.error("Caught exception in ClassOfServiceEvaluatorActivity",e);
			throw new ControlledActivityException("Caught exception in ClassOfServiceEvaluatorActivity",e);
		}
		logger.info("ClassOfServiceEvaluatorActivity : evaluate(-)");
	}

}
