/*
 * Assigns the next available Qrules order number to the enrollment request identified by the
 * master request id. It saves the number on that record and in a process variable, then returns
 * CONTINUE. Any failure in the try, including the two exceptions it throws itself, reaches one
 * catch, whose outcome depends on the CRISAutoPayEnrollmentProcess_IsVcsrCallRequired flag. Unless
 * the flag equals YES ignoring case, the activity throws a ControlledActivityException. When it
 * does equal YES, an error response document is stored through the private setParameterValue
 * overload and the return code is Stop.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.QrulesOrder;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.QrulesOrderDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * This activity assigns the next available Qrules order number to the
 * enrollment request and returns CONTINUE. If that fails and a VCSR call is
 * required, it stores an error response and returns Stop.
 */
public class GetQrulesOrderNumberActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(GetQrulesOrderNumberActivity.class);

	public GetQrulesOrderNumberActivity() {

	}

	public void execute() throws ControlledActivityException {

		String qRulesOrderNum = null;
		QrulesOrder qrulesOrder = null;
		// Parsed before the try, so a non-numeric master request id raises NumberFormatException
		// directly and bypasses the VCSR handling in the catch.
		Long masterReqId = Long.parseLong(super.getMasterRequestId());
        String isVcsrCallRequired = null;

		try {
		    // Read first so the catch can use it; if this lookup fails, the flag stays null and
		    // the catch throws.
		    isVcsrCallRequired = (String)  super.getParameterValue("CRISAutoPayEnrollmentProcess_IsVcsrCallRequired");
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");
			EnrollmentRequest er = null;

			QrulesOrderDao qrulesOrderDao = (QrulesOrderDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.QrulesOrderDao");
			// A null result means no order number is available. An alarm is sent, and the
			// exception thrown next is handled by this method's own catch.
			qrulesOrder = qrulesOrderDao.getNextAvaliableOrderNumber();

			if (qrulesOrder == null) {
				logger.info("Qrules Order Record Returned is Null");
				sendAlarm("6130"); 
				throw new Exception("No Order Number Returned "); 
			} else {

				qRulesOrderNum = qrulesOrder.getqRulesOrderNum();
				logger.info("Qrules Order Record Returned : "
						+ qRulesOrderNum);
				er = enrollmentRequestDao.findEntityById(masterReqId);
				if (er == null) {
					logger.info("EnrollmentRequest Not Found ");
					throw new Exception(
							"EnrollmentRequest Not Found ");
				} else {
					er.setResponseOrdernumber(qRulesOrderNum);
					// merge then flush writes the order number to the database before the process
					// variable is set and CONTINUE is returned, so a write failure lands in the
					// catch instead of following a success code.
					enrollmentRequestDao.merge(er);
					enrollmentRequestDao.flush();
					super.setParameterValue(
							"CRISAutoPayEnrollmentProcess_QrulesOrderNum",
							qRulesOrderNum);
					logger.debug("ReturnCode set to:CONTINUE");
					setReturnCode("CONTINUE");
				}
			}
		} catch (Exception ex) {
			logger.error(
					"Exception Exception While Getting the Order Number "
							+ ex.getMessage(), ex);
            // Example: a null or empty flag throws here, and a flag of NO throws in the next
            // branch. A flag of yes in any case falls through, so the error response is stored and
            // Stop is returned.
            if (MiscUtils.isStringNullOrEmpty(isVcsrCallRequired)){
                throw new ControlledActivityException ( -1,"Exception Exception While Getting QRules Order Number "+ ex.getMessage(), ex);
            }else if (!isVcsrCallRequired.equalsIgnoreCase("YES")){
                throw new ControlledActivityException ( -1,"Exception Exception While Getting the Order Number "+ ex.getMessage(), ex);
            }
            // Calls the private one-argument overload, not the inherited setter, so the fixed text
            // becomes the process response document.
            setParameterValue("Exception Occured in Getting Qrules OrderNumber");
            logger.debug("ReturnCode set to:Stop");
            setReturnCode("Stop");
		}
	}

    /**
     * @param alarmCode
     *            Send Alarm with Given Error Code
     */
    protected void sendAlarm(String alarmCode) {
        AlarmLogger.sendMessage(alarmCode);
    }
    
    /**
     * Wraps the message in an Autopayenrollmentresponse element and stores it
     * as the process response document.
     * 
     * @param responseMessage
     */
    private void setParameterValue(String responseMessage)
            throws ControlledActivityException {

       
        try{
            // The text is wrapped in an Autopayenrollmentresponse element so that it parses as a
            // well-formed XML document. An unescaped < or & in the text would make parse fail and
            // end in the catch.
            responseMessage = "<Autopayenrollmentresponse>" + responseMessage +"</Autopayenrollmentresponse>";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();         
            Document responseDocument = builder.parse(new InputSource(new StringReader(responseMessage)));
            // The response is stored under CRISAutoPayEnrollmentProcessResponse as a DOM Document.
            // A parse or storage failure is rethrown as a ControlledActivityException that carries
            // only the message.
            super.setParameterValueAsDocument("CRISAutoPayEnrollmentProcessResponse", org.w3c.dom.Document.class.getName(), responseDocument);
        }catch(Exception e){
            logger.info("Error occured while building response:"+e.getMessage());
            throw new ControlledActivityException(e.getMessage());
        }
      
    }

}
