/*
 * Runs an account-management lookup and, for combo accounts, an entity-balance lookup on its own
 * thread. run delegates to processData, which puts the AMWS response, email, OBAN,
 * ComboAcctIndicator and InvariantId into the map given to the constructor. It then hands that
 * same map object, not a copy, to the ENS processor.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AcctDataRetrievalActivityHelper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMWSAndENSProcessor extends Thread {

	private Map<String, Object> inputMap = null;
	private static Log logger = LogFactory.getLog(AMWSAndENSProcessor.class);
	/**
	 * Starts true and turns false only when the AMWS step throws; once false it blocks the ENS
	 * step.
	 */
	boolean isAMSCAllSucceded=true;

	public AMWSAndENSProcessor(Map inputMap) {
		this.inputMap = inputMap;
	}

	@Override
	public void run() {
		processData();
	}

	public void processData() {
		if (AcctDataRetrievalActivityHelper.isAMWSCallRequired(inputMap)) {
			// AMWS call
			try{
				AcctDataRetrieverAMWSProcessor amwsProcessor = new AcctDataRetrieverAMWSProcessor();
				AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = null;
				String amwsResponse = amwsProcessor.process(inputMap);
				// A null or empty response writes nothing to the map, yet the ENS step below can
				// still run.
				if (!MiscUtils.isStringNullOrEmpty(amwsResponse)) {
					inputMap.put("AcctMgmntResponseData", amwsResponse);
					amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper(amwsResponse);
					if (amwsResponseWrapper != null
							&& amwsResponseWrapper.getEmailInfo()!=null
							&& amwsResponseWrapper.getEmailInfo().getEmail() != null) {
						inputMap.put("Email", amwsResponseWrapper.getEmailInfo().getEmail());
					}
					logger.info("OBAN:::"+amwsResponseWrapper.getOBAN());
					// combo check
					if (amwsResponseWrapper.getPaymentInfo() != null
							&& !MiscUtils.isStringNullOrEmpty(amwsResponseWrapper.getOBAN())) {
						inputMap.put("OBAN",
								amwsResponseWrapper.getOBAN());
						inputMap.put("ComboAcctIndicator", true);
					} else {
						if (MiscUtils.isStringNullOrEmpty((String) inputMap
								.get("OBAN"))) {
							inputMap.put("ComboAcctIndicator", false);
						} else {
							inputMap.put("ComboAcctIndicator", true);
						}
					}

					// setting InvariantId if it is available
					if (amwsResponseWrapper.getPaymentInfo() != null
							&& !MiscUtils.isStringNullOrEmpty(amwsResponseWrapper.getPaymentInvariantID()))
						inputMap.put("InvariantId", amwsResponseWrapper.getPaymentInvariantID());

				}
			}catch(Exception ex){
				isAMSCAllSucceded = false;
				logger.error("Exception occured in AMWS call",ex);
			}
		}
		// ENS call for combo accounts
		if (AcctDataRetrievalActivityHelper.isComboAccount(inputMap) && isAMSCAllSucceded) {
			AcctDataRetrieverENSEntityBalWSProcessor ensProcessor = new AcctDataRetrieverENSEntityBalWSProcessor(
					this.inputMap);
			ensProcessor.invoke();
		}
	}

}
