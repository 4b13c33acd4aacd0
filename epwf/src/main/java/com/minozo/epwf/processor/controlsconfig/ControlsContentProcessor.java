/*
 * Builds and sends the notification emails for controls. The list-based sendMail serves REPORT
 * controls: it may write the query rows to an XLS or CSV file under the configured report path and
 * attach it. The threshold-based sendMail serves ALARM controls and mails only when the value
 * falls outside its bounds. Both build the same recipient map, with To from the caller and From
 * and AIP from application properties, and hand it to NotificationProcessHelper, whose exceptions
 * propagate to the caller.
 */
package com.minozo.epwf.processor.controlsconfig;

import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is user to generate the report in XLS,CSV format and sending mail for input type SQL for Alarms
 * 
 * 
 */
public class ControlsContentProcessor {
	private static Log logger = LogFactory.getLog(ControlsContentProcessor.class);
	/**
	 * Read once when the class loads; both file builders use it as the directory prefix.
	 */
	private static final String REPORT_FILE_PATH = MiscUtils.getApplicationProperty("ControlsConfigProcessor","ReportPath");

	public void sendMail(String outputValue,String controlName,List<HashMap<Integer,String>> resultValue, String emailId) throws ControlledActivityException, ServiceLocatorException,ProcessException, DataAccessException, RemoteException{
		logger.info("(+)sendMail(+)");
		String reportFileName = null;
		String emailBody = null;
		String emailSubject = null;
		Map<EPWFConstants.emailRecipientMapKeys, String> emailReceipientsMap = null;
		// An attachment is built only when there is more than one row, since the first row is
		// written as the header and a single row carries no data. An output value other than XLS
		// or CSV leaves reportFileName null.
		if(!MiscUtils.isStringNullOrEmpty(outputValue) &&  outputValue.equalsIgnoreCase("XLS") && resultValue.size()>1){
			reportFileName = bulidXLS(controlName,resultValue);
		}
		else if(!MiscUtils.isStringNullOrEmpty(outputValue) && outputValue.equalsIgnoreCase("CSV") && resultValue.size()>1){
			reportFileName = bulidCSV(controlName,resultValue);
		}
	
		emailReceipientsMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.To,emailId);
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.From,MiscUtils.getApplicationProperty("ControlsConfigProcessor","FROMAddress"));
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.AIP,MiscUtils.getApplicationProperty("ControlsConfigProcessor","AIPAddress"));
		
		// Example: three rows with output CSV give the body Report For X Attached, while one row
		// gives No Data For X and no file. If a builder failed, the body still says attached but
		// the file name passed on is null.
		if(resultValue.size()>1){
			emailBody = "Report For "+controlName+" Attached";
		}
		else{
			emailBody = "No Data For "+controlName;
		}
		emailSubject = controlName;

		NotificationProcessHelper.invokeCustomEPWFNotificationProcess(
				emailBody, emailSubject, reportFileName, emailReceipientsMap);
		logger.info("(-)sendMail(-)");
	}

	/**
	 * Returns the written file path, or null on any failure, in which case the mail is sent
	 * without an attachment.
	 */
	private String bulidXLS(String controlName,
			List<HashMap<Integer, String>> resultValue) {
		logger.info("(+)bulidXLS(+)");
		String controlsReportDest = REPORT_FILE_PATH;
		File controlsReportFile = null;
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");

		String fileName = null;
		WritableWorkbook workbook = null;
			try {
			// Produces a path such as <ReportPath>/Ctrl_<yyyy_MM_dd_HHmmss>_.xls, so two runs for
			// the same control within the same second map to the same name.
			fileName = controlsReportDest+ "/" + controlName + "_"+ simpleDateFormatter.format(Calendar.getInstance().getTime()) + "_"+ ".xls";
			controlsReportFile = new File(fileName);
			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("en", "EN"));
			workbook = Workbook.createWorkbook(controlsReportFile, ws);
			WritableSheet sheet = workbook.createSheet(controlsReportFile.getName(), 0);
			WritableFont writeablefont = new WritableFont(WritableFont.TIMES,10,WritableFont.BOLD);
			WritableCellFormat cellformat = new WritableCellFormat(writeablefont);
			cellformat.setWrap(false);
			
			int column = 0;
			int row = 0;
			Iterator<HashMap<Integer, String>> iterator = resultValue.iterator();
			while(iterator.hasNext()){
				HashMap<Integer, String> columnArray = iterator.next();
				for (Map.Entry<Integer, String> columvalue : columnArray.entrySet()){
					// Row 0 uses the bold Times 10 format and later rows use the default cell
					// format; cells follow the entry order of each row's HashMap.
					if(row==0){
						sheet.addCell(new Label(column++,row, columvalue.getValue(), cellformat));
					}
					else if(row!=0){
						sheet.addCell(new Label(column++,row, columvalue.getValue()));
					}
				}
				column = 0;
				row++;
			}
			workbook.write();
			workbook.close();
			// Nulled after a successful close so the finally block does not close it a second
			// time; on failure it stays set and finally closes it.
			workbook = null;
		}catch(Exception e){
			e.printStackTrace();
			fileName = null;
		}finally{
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		logger.info("(-)bulidXLS(-)");
		return fileName;
	}
	
	private String bulidCSV(String controlName,List<HashMap<Integer,String>> resultValue){
		logger.info("(+)bulidCSV(+)");
		String controlsReportDest = REPORT_FILE_PATH;
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");

		String fileName = null;
		FileWriter fileWriter = null;
		String commaDelimiter = ",";
		String newLineSeparator = "\n";
		try{
			fileName = controlsReportDest+ "/" + controlName + "_"+ simpleDateFormatter.format(Calendar.getInstance().getTime()) + "_"+ ".csv";
			fileWriter = new FileWriter(fileName);
			Iterator<HashMap<Integer, String>> iterator = resultValue.iterator();
			while(iterator.hasNext()){
				HashMap<Integer, String> columnArray = iterator.next();
				for (Map.Entry<Integer, String> columvalue : columnArray.entrySet()){
					// Every value, the last in a row included, is followed by a comma, and values
					// are written unquoted; a null value is written as the text null by
					// Writer.append.
					fileWriter.append(columvalue.getValue());
					fileWriter.append(commaDelimiter);					
				}
				fileWriter.append(newLineSeparator);			
			}
		}
		catch(Exception e){
			e.printStackTrace();
			fileName = null;
		}
		finally{
			// Flush and close run whether or not writing failed, so a partial file may remain even
			// when null is returned.
			try {
				if (fileWriter != null) {
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.info("(+)bulidCSV(+)");
		return fileName;
	}
	/**
	 * Only output value EMAIL triggers anything. The message is set by the first breached bound
	 * and stays null otherwise, in which case no mail is sent. Example: with min 10 and max 100, a
	 * result of 5 gives the lower-than message and 150 the higher-than message, while 50, 10 or
	 * 100 give none.
	 */
	public void sendMail(Long thresholdMin,Long thresholdMax, Long result, String outputValue, String controlName,String emailIds) throws ControlledActivityException, ServiceLocatorException,ProcessException, DataAccessException, RemoteException{
		logger.info("(+)sendMail(+)");
		String message = null;
		String emailBoby = null;
		String emailSubject = null;
		Map<EPWFConstants.emailRecipientMapKeys, String> emailReceipientsMap = null;
		if(!MiscUtils.isStringNullOrEmpty(outputValue) &&  outputValue.equalsIgnoreCase("EMAIL")){
			// The minimum is checked first, so if both bounds are breached, which can happen only
			// when min exceeds max, the minimum message wins.
			if (isMinThresholdViolated(thresholdMin, result)) {
				message = "Actual value for "+controlName+" - "+result+" is lower than its minimum expected value of "+thresholdMin;
			} else if (isMaxThresholdViolated(thresholdMax, result)) {
				message = "Actual value for "+controlName+" - "+result+" is higher than its maximum expected value of "+thresholdMax;
			}
			logger.info("Message :"+message);
			if(!MiscUtils.isStringNullOrEmpty(message)){
				emailReceipientsMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();
				emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.To,emailIds);
				emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.From,MiscUtils.getApplicationProperty("ControlsConfigProcessor","FROMAddress"));
				emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.AIP,MiscUtils.getApplicationProperty("ControlsConfigProcessor","AIPAddress"));
				emailBoby = message;
				emailSubject = controlName;

				NotificationProcessHelper.invokeCustomEPWFNotificationProcess(
						emailBoby, emailSubject, null, emailReceipientsMap);
			}
		}
		logger.info("(-)sendMail(-)");
	}
	/**
	 * The comparison is strict: a null bound or null result never counts as a violation, and a
	 * value equal to the bound is within range.
	 */
	private boolean isMaxThresholdViolated(Long thresholdMax, Long result) {
		logger.info("(+)isMaxThresholdViolated(+)");
		boolean thresholdViolated = false;
		if(thresholdMax!=null && result!=null && thresholdMax < result){
			thresholdViolated = true;
		}
		logger.info("(-)isMaxThresholdViolated(-)");
		return thresholdViolated;
	}
	private boolean isMinThresholdViolated(Long thresholdMin, Long result) {
		logger.info("(+)isMinThresholdViolated(+)");
		boolean thresholdViolated = false;
		if(thresholdMin!=null && result!=null && thresholdMin > result){
			thresholdViolated = true;
		}
		logger.info("(-)isMinThresholdViolated(-)");
		return thresholdViolated;
	}


}
