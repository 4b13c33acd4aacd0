/*
 * Batch job that keeps a table of pending order numbers stocked from a remote rules service.
 * processBatch counts Pending rows and compares the count with a threshold argument. When the
 * count is lower, processRequest builds a small XML request asking for a set quantity of numbers
 * and sends it through a SOAP stub created by openConnection. processResponse pulls the status and
 * order numbers out of the reply with plain string searches in getSubstring. Each number becomes a
 * new Pending row, and the whole list is inserted in one DAO call. Every failure is logged and
 * reported as an email and log alarm, with a separate code for each exception branch.
 */
package com.minozo.epwf.processor.qrules;

import com.centurylink.qrules.QRulesServicesLocator;
import com.centurylink.qrules.QRulesServicesPort;
import com.centurylink.qrules.QRulesServicesPortStub;
import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.QrulesOrder;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QrulesOrderDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a Batch Processing Java Implementation for Qrules Service order
 * Retrieval from Qrules system
 */
public class QRulesServiceOrderRetrievalBatchProcessor extends EPWFBatchProcessorBase<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS>{
	private static Log logger = LogFactory.getLog(QRulesServiceOrderRetrievalBatchProcessor.class);
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	private static final String EPWF_QRULE_SERVICE ="EPWF.QRULEService";
	private static final String ORD_NUM_START_TAG = "<OrdNum>";
	private static final String ORD_NUM_END_TAG = "</OrdNum>";
	private static final String STATUS_START_TAG = "<Status>";
	private static final String STATUS_END_TAG = "</Status>";
	private static final String ERR_MSG_START_TAG = "<ErrorMessage>";
	private static final String ERR_MSG_END_TAG = "</ErrorMessage>";
	/**
	 * Used to split the text between the first <OrdNum> and the last </OrdNum>. For example,
	 * <OrdNum>1</OrdNum><OrdNum>2</OrdNum> yields 1</OrdNum><OrdNum>2, which splits into 1 and 2.
	 */
	private static final String ORD_NUM_DELIMITER = "</OrdNum><OrdNum>";
	private static final String SUCCESS_STATUS = "Success";
	/**
	 * Looked up again at the start of each processBatch run.
	 */
	QrulesOrderDao qrulesOrderDao=null;
	
	/**
	 * constructor
	 */
	public QRulesServiceOrderRetrievalBatchProcessor(){}
	
	
	/**
	 * Returns a new, empty map on each call.
	 */
	@Override
	public Map<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS, ArrayList<String>> getKeyValues(){
		return new HashMap<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS, ArrayList<String>>();
	}

	
	@Override
	public void processBatch(Map<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS, String> arguments) {
		logger.info("(+)QRulesServiceOrderRetrievalBatchProcessor processBatch()");
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.QRulesServiceOrderRetrivalProc.toString(), "QRulesServiceOrderRetrievalBatchProcessor.class"));
		
			try {
				 // A null lookup result is only logged; no alarm is sent and nothing else runs.
				 qrulesOrderDao = (QrulesOrderDao)ServiceLocator.getInstance ().getEJB("com.minozo.epwf.services.dao.QrulesOrderDao");
				if (qrulesOrderDao != null) {
					Integer recordCount = null;
					recordCount = qrulesOrderDao.getQRulesOrderRecordsCountByRecordStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
					// A null count ends the run silently, without a log line.
					if (recordCount != null) {
						logger.info("Pending Records Count from QRules Table is = "+recordCount);
						// The threshold is kept as an Integer and the quantity is unboxed to int.
						// A null from either conversion causes a NullPointerException, which is
						// handled by the last catch block.
						Integer thresholdLimit = MiscUtils.convertStringToInteger(arguments.get(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Threshold_Limit));
						int qrulesOrdNumQty = MiscUtils.convertStringToInteger(arguments.get(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Order_Numbers_Quantity));
						logger.info("Threshold Limit = " + thresholdLimit + "\n Total Number of Service orders Needs to be Retrieved From QRules = " + qrulesOrdNumQty);
						
						// The comparison is strict. With a threshold of 50, a pending count of 49
						// triggers a request, while a count of 50 skips the call.
						if (recordCount.intValue() < thresholdLimit.intValue()) {
							String response = null;
							response = processRequest(qrulesOrdNumQty);
							if (!MiscUtils.isStringNullOrEmpty(response)) {
								List<QrulesOrder> qrulesServiceOrderList = processResponse(response);
								if (qrulesServiceOrderList != null) {
									// All rows go into one DAO call; an EPWFDAOException from it
									// goes to the second catch block.
									qrulesOrderDao.insertQrulesOrder(qrulesServiceOrderList);
								} else {
									logger.info("There is no Data found to insert into Qrules Table");
								}
							} else {
								logger.info("Got Empty Response from QRULES system");
							}
						} else {
							logger.info("There are Pending Records Greater Than or Equal to Threshold Records");
						}
					}
				} else {
					logger.info("QrulesOrderDao is null");
				}
			} catch (ServiceLocatorException e) {
				logger.error("Exception Occurred While locating Service", e);
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.QRulesServiceOrderRetrivalProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e).toString(), "Exception Occurred while Locating Service", 9000);
			} catch (EPWFDAOException e) {
				logger.error("Exception Occurred While Inserting a Service orders into QRules", e);
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.QRulesServiceOrderRetrivalProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e).toString(), "Exception Occurred While Inserting a Service orders into QRules", 9001);
			} catch (Exception e) {
				logger.error("Exception Occurred in Qrules Service Order Insertion Batch Process", e);
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.QRulesServiceOrderRetrivalProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e).toString(), "Exception Occurred in Qrules Service Order Insertion Process", 6131);

			}
		logger.info("(-)QRulesServiceOrderRetrievalBatchProcessor processBatch()");
	}

	/**
	 * Returns null in three cases: the status is not Success (compared case-insensitively), the
	 * status is missing, or no order numbers are present. Otherwise it returns one Pending
	 * QrulesOrder per number.
	 */
	private List<QrulesOrder> processResponse(String response) {
		logger.info("(+)QRulesServiceOrderRetrievalBatchProcessor processResponse");
		String[] serviceOrdNumArr = null;
		String resStatus = null;
		List<QrulesOrder> qrulesOrderObjList = null;
		resStatus =  getSubstring(response,STATUS_START_TAG,STATUS_END_TAG);
		if (!MiscUtils.isStringNullOrEmpty(resStatus) && SUCCESS_STATUS.equalsIgnoreCase(resStatus)) {
			String servOrdNums = getSubstring(response,ORD_NUM_START_TAG,ORD_NUM_END_TAG);//retrieve the order numbers from the response
			if (!MiscUtils.isStringNullOrEmpty(servOrdNums)) {
				serviceOrdNumArr = servOrdNums.split(ORD_NUM_DELIMITER); //convert the order number into an array
				if (serviceOrdNumArr != null && serviceOrdNumArr.length > 0) {
					//prepare the data to write into qrules order table
					QrulesOrder qrulesOrderObj = null;
					qrulesOrderObjList = new ArrayList<QrulesOrder>();
					for(int i = 0; i < serviceOrdNumArr.length; i++) {
						qrulesOrderObj = new QrulesOrder();
						// Each number is stored with an R prefix, so 12345 becomes R12345. The
						// Pending status means these rows count toward the threshold on later
						// runs.
						qrulesOrderObj.setqRulesOrderNum("R"+serviceOrdNumArr[i]);
						qrulesOrderObj.setqRulesOrderStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
						// Each order gets its own new AuditingFields instance.
						AuditingFields auditingFieldsObj = new AuditingFields();
						qrulesOrderObj.setAuditFields(auditingFieldsObj);
						qrulesOrderObjList.add(qrulesOrderObj);
					}
				} else {
					logger.info("There is a problem while retrieving data from Qrules Order array");
				}
			} else {
				logger.info("There are no order numbers recieved from QRULES");
			}
		} else {
			// This branch is also taken when no Status element exists, in which case resStatus is
			// logged as null.
			String errorMsg = getSubstring(response,ERR_MSG_START_TAG,ERR_MSG_END_TAG);
			logger.info("Error response Recieved From QRULES with Error Message = " + errorMsg + "and with status = " + resStatus);
		}
		logger.info("(-)QRulesServiceOrderRetrievalBatchProcessor processResponse");
		return qrulesOrderObjList;
	}
	/**
	 * this method returns sub string for a given string
	 * taking in to consideration the start string and end string
	 * 
	 * @param inputString
	 * @param startPattern
	 * @param endPattern
	 * @return
	 */
	private String getSubstring(String inputString, String startPattern,String endPattern) {
		String resultString = null;
		if (MiscUtils.isStringNullOrEmpty(inputString) || 
				MiscUtils.isStringNullOrEmpty(startPattern) || 
				MiscUtils.isStringNullOrEmpty(endPattern)) 
		{
			return null;
		}
		// Both tags must be present and the end must follow the start. Otherwise null is
		// returned.
		int startIndex = inputString.indexOf(startPattern);
		// The start tag is searched from the front and the end tag from the back, so the result
		// can span several elements, as with OrdNum. If the two indexes meet, the result is empty:
		// <OrdNum></OrdNum> returns an empty string, which processResponse treats as no order
		// numbers.
		int endIndex   = inputString.lastIndexOf(endPattern);
		if ( startIndex != -1 )
		{
			// The start index is moved past the tag before the comparison. For
			// <Status>Success</Status>, start becomes 8 and end is 15, which gives Success.
			startIndex = startIndex + startPattern.length();
		}
		if ( startIndex == -1 || endIndex < startIndex )
		{
			return null;
		}
		resultString = inputString.substring(startIndex, endIndex);
		return resultString;
	}
	
	/**
	 * Reads the endpoint URL and the millisecond timeout on every call and builds a new stub each
	 * time. The cast to the stub type is what allows the timeout to be set. Any failure, such as a
	 * malformed URL or a non-numeric timeout, is rethrown as a plain Exception keeping the
	 * original message and cause.
	 */
	public Object openConnection () throws Exception {
		logger.info("(+)QRulesServiceOrderRetrievalBatchProcessor  openConnection()" );
		QRulesServicesPort servicePort = null;
		QRulesServicesPortStub qRulesServicesPortStub= null;
		try {
			String wsdlUrl = propertyManager.getStringProperty(EPWF_QRULE_SERVICE, "qrule.WSURL");
			URL endPoint = new URL(wsdlUrl);
			QRulesServicesLocator qruleLocater = new QRulesServicesLocator();
			servicePort =   qruleLocater.getQRulesServicesPort(endPoint);
			qRulesServicesPortStub = (QRulesServicesPortStub )servicePort;
			String timeOut = propertyManager.getStringProperty(EPWF_QRULE_SERVICE, "qrule.TimeOutInMilliSec");	
			qRulesServicesPortStub.setTimeout(Integer.valueOf(timeOut));
		} catch (Exception e) {
			logger.info("(-)openConnection()");
			throw new Exception(e.getMessage(), e);
		}
	    logger.info("(-)QRulesServiceOrderRetrievalBatchProcessor  openConnection()" );
		return qRulesServicesPortStub;
	}

	public String processRequest(int ordNumQty) throws Exception  {
		logger.info("(+)QRulesServiceOrderRetrievalBatchProcessor processRequest()" );
		Calendar cal;
		String response = null;
		cal = Calendar.getInstance();
		// The request ID comes from the current time through MiscUtils, so it changes with each
		// call.
		String requestId = MiscUtils.geDateStringyyyymmddhhmmss(cal);
		StringBuffer buf = new StringBuffer(); 
		buf.append("<OrdNumRequest>") ;
		buf.append("<RequestID>").append(requestId).append("</RequestID>");
		buf.append("<ClientSysID>EPWF</ClientSysID>");
		// The quantity is written in as an unescaped number, and the client system ID is fixed.
		buf.append("<OrdNumQuantity>").append(ordNumQty).append("</OrdNumQuantity>");
		buf.append("</OrdNumRequest>") ;
		logger.info("Request from EPWF to QRules is = " + buf.toString());
		try {
			// A new connection is opened for every request. Failures from openConnection or getONS
			// are rethrown unchanged, so processBatch handles them in its generic catch block.
			QRulesServicesPortStub  qRulesServicesPortStub  = (QRulesServicesPortStub ) openConnection();
			response = qRulesServicesPortStub.getONS(buf.toString());
			logger.info("QRules Response: " + response);
		} catch (Exception e) {
			logger.info("(-)processRequest()");
			throw e;
		}
		logger.info("(-)QRulesServiceOrderRetrievalBatchProcessor processRequest()" );
		return response;
	}
	
}
