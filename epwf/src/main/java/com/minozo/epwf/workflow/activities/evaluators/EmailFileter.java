/*
 * Decides whether a notification email is sent or dropped by matching its subject against wildcard
 * rules from EmailRuleRefCache. Rules are tried in list order, and the first whose pattern accepts
 * the subject decides the result. A suppress flag of exactly Y returns DROP; otherwise the rule's
 * non-empty addresses are copied into process variables and SEND is returned. When no rule
 * matches, the result is SEND.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EmailRuleRef;
import com.minozo.epwf.services.cache.EmailRuleRefCache;
import com.minozo.mdw.common.utilities.file.WildcardFilenameFilter;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailFileter extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(EmailFileter.class);
	
	public void evaluate() throws ControlledActivityException {
		String emailSubject = null;
		
		// The subject stays null when this process variable is unset, and that null is what each
		// pattern is then asked to accept.
		if(getParameterValue("EPWFEmailNotification_EmaiSubject")!=null)
			emailSubject = (String)getParameterValue("EPWFEmailNotification_EmaiSubject");
		
		WildcardFilenameFilter filenameFilter = null;
		
		EmailRuleRefCache emailRuleRefCache = EmailRuleRefCache.getInstance();
		List<EmailRuleRef> emailRuleRefList = emailRuleRefCache.getEmailRuleRefList();
		
		for (EmailRuleRef emailRuleRef : emailRuleRefList) {
			if (emailRuleRef == null ) {
				continue;
			}
			//match the subject against the rule's wildcard pattern
			filenameFilter = new WildcardFilenameFilter(emailRuleRef.getRuleTxt());
			if (filenameFilter.accept(null, emailSubject)) {
				// The flag comparison is case-sensitive, so only an upper-case Y suppresses; any
				// other value sends.
				if ("Y".equals(emailRuleRef.getSupressEmail())) {
					setReturnCode("DROP"); //suppress the email
				} else {
					//persisting email notification related info into process level variables  
					if(!MiscUtils.isStringNullOrEmpty(emailRuleRef.getFromAddress())) {
						setParameterValue("EPWFEmailNotification_FROM", emailRuleRef.getFromAddress());
					}
					if(!MiscUtils.isStringNullOrEmpty(emailRuleRef.getToAddress())) {
						setParameterValue("EPWFEmailNotification_TO", emailRuleRef.getToAddress());
					}
					if(!MiscUtils.isStringNullOrEmpty(emailRuleRef.getCcAddress())) {
						setParameterValue("EPWFEmailNotification_CC", emailRuleRef.getCcAddress());
					}
					setReturnCode("SEND");
				}
				// Returning here makes the first matching rule win; later rules are not checked.
				return;
			}
		}
		logger.info(new StringBuilder("Subject pattern not found: ").append(emailSubject).toString());
		setReturnCode("SEND");
	}
}
