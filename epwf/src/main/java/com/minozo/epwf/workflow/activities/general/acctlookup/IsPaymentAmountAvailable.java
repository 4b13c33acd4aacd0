/*
 * Decision activity that branches the account lookup process on whether the request carries a
 * payment amount. It resolves the lookup request document from its process variable reference and
 * wraps it. It returns YES when the amount is present and NO when it is null.
 */
package com.minozo.epwf.workflow.activities.general.acctlookup;

import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsPaymentAmountAvailable extends ControlledEvaluationActivityImpl
{
	 private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsPaymentAmountAvailable.class);
	

	@Override
	public void evaluate() throws ControlledActivityException
	{
		DocumentReference docref = (DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
		AcctLookupRequestDocument acctLookupDoc = (AcctLookupRequestDocument)super.getDocument(docref);
		AccountLookUpRequestWrapper accReqt = new AccountLookUpRequestWrapper(acctLookupDoc);
		
		BigDecimal paymentAmount = accReqt.getPaymentAmount();
		// Only null counts as missing, so a zero amount still yields YES.
		if(paymentAmount != null)
		{			
			this.setReturnCode("YES");
		}
		else
		{	
			this.setReturnCode("NO");
		}
		
	}

}
