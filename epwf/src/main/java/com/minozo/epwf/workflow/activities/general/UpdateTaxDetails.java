/*
 * Workflow activity that stores a payment's tar code and tax-exempt codes. execute reads both from
 * process variables and rejects a missing tar code. It then passes them to updateTaxDetails, which
 * reformats the exempt codes and writes both values through the PaymentDao EJB. The payment
 * written is the one whose id equals the master request id.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateTaxDetails extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static final String DEF_USER_ID = "EPP";
	private static Log logger = LogFactory.getLog(UpdateTaxDetails.class);

	/**
	 * (-) execute
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException
	{
		String tarcode;
		String taxExemptId;
		try
		{
			logger.info(EPWFLogFormatter.formatStartMethod());
			 
			// The tar code is required. The exempt id read next may be null or empty, and in that
			// case it is passed on unchanged.
			tarcode = (String)getParameterValue("TaxSubProcess_TarCode");
        	if(tarcode == null){
        		logger.error("Throwing Exception due to missing input process variable EPWFAccountLookupProcess_XcashAcctInqResponseData");
        		throw new ControlledActivityException("Could not get response from XCash");
        	}
			taxExemptId = (String)getParameterValue("TaxSubProcess_TaxExemptId");
			updateTaxDetails(tarcode,taxExemptId);
			
		} 
		catch(Exception e)
		{
			logger.error(e.getMessage());
			// A ControlledActivityException from the tar code check is rethrown as is, and any
			// other failure is wrapped, so the engine sees one exception type. The end log line is
			// reached only on success.
			if(e instanceof ControlledActivityException) {
				throw ((ControlledActivityException)e);
			}else {
				throw new ControlledActivityException(e.getMessage(),e);
			}
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
	
	/**
	 * (-)updateTaxDetails
	 * @param tarcode
	 * @param taxExemptCd
	 * @throws Exception
	 */
	private void updateTaxDetails(String tarcode, String taxExemptCd) throws Exception
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		StringBuffer formattedtaxExemptCd=null;
		
		// Builds a comma-separated list of the non-space characters: for "A B", index 0 appends
		// "A,", the space is skipped, and index 2 is the last, so "B" is appended without a comma,
		// giving "A,B".
		if(!MiscUtils.isStringNullOrEmpty(taxExemptCd)){
			  formattedtaxExemptCd=new StringBuffer("");
	
			  for(int i = 0; i<= taxExemptCd.length()-1; i++)
	          {
	             char taxExemptCdValue = taxExemptCd.charAt(i);
	             if(taxExemptCdValue != ' '){
	            	 if(i != taxExemptCd.length()-1)
	    					 formattedtaxExemptCd.append(taxExemptCdValue).append(",");
	    				 else{
	    					 formattedtaxExemptCd.append(taxExemptCdValue);
	    				 }
	             }
	    			 
	          }
	      }
		
		// The master request id must be a decimal long; otherwise parseLong throws
		// NumberFormatException, which execute wraps.
		Long paymentId = Long.parseLong(getMasterRequestId());
		
		if(formattedtaxExemptCd !=null )
		 taxExemptCd=formattedtaxExemptCd.toString();
		
		//Getting the appropriate EJB reference and invoke logic method
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		paymentDao.updatetaxDetails(paymentId,tarcode,taxExemptCd);
	}
		
	
}
