/*
 * Routes on the VCSRAccountStatus process variable, returning SNP, SCD or FTD as the return code
 * and OTHER for anything else. Any status that contains SNP, in any case, is first normalised to
 * SNP and written back to the variable.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerAccountStatusEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CustomerAccountStatusEvaluator.class);


	public void evaluate() throws ControlledActivityException {
		logger.info("(+) evaluate");
		String accountStatus = (String) super.getParameterValue("VCSRAccountStatus");
		if (accountStatus != null) {
			// Trimming runs before the checks, so " snp-hold " contains SNP and becomes "SNP", and
			// the variable is rewritten.
			accountStatus = accountStatus.trim();
			if (accountStatus.toUpperCase().contains("SNP")) {
				accountStatus = "SNP";
				super.setParameterValue("VCSRAccountStatus", "SNP");
			}
		}
		if ("SNP".equalsIgnoreCase(accountStatus) || "SCD".equalsIgnoreCase(accountStatus) || "FTD".equalsIgnoreCase(accountStatus)) {
			// The return code is the trimmed value in its stored case, so "scd" stays lowercase;
			// only statuses containing SNP are normalised. A null status gives OTHER.
			setReturnCode(accountStatus);
		} else {
			setReturnCode("OTHER");
		}
		logger.info("(-) evaluate");		
	}

}
