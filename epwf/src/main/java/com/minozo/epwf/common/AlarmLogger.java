/*
 * Raises application alarms as pipe-delimited log lines and sends notification emails. Numeric
 * alarm keys are resolved to a name, severity, text and id read from an Alarm.properties file that
 * is loaded once and cached in alarmProp. Severity decides whether the line goes to info or error.
 * The email methods prefix the subject with process and uid, call NotificationProcessHelper, and
 * on any failure raise alarm 9004 instead of throwing. The sendEmail...andLogAlarm methods send
 * the email first and then log the alarm. Logging and property lookup share the class lock, so
 * concurrent alarms do not interleave.
 */
package com.minozo.epwf.common;

import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlarmLogger {
    
    private static Log sLog = LogFactory.getLog(AlarmLogger.class);
    private static final String APPID = "EPWF";
    private static final String ALARMNAME = "EPWF_ALARMNAME";
    private static final int ALARMIDDEFAULT = 1999;
    private static final String ALARM = "Alarm"; 
    private static final String NAME = "Name";
    private static final String ID = "Id";
    private static final String TEXT = "Text";
    private static final String SEVERITY = "Severity";
    
    /**
     * Cached alarm definitions; null until the first successful load by getProperty.
     */
    private static Properties alarmProp = null;
    
    /**
     * Example: (MAJOR, "Disk full", "X", 9001, "42") logs "EPWF | X | MAJOR | 9001 | Disk full |
     * 42" at error level. NOVALUE, which toAlarmSevrity returns for an unknown severity string,
     * falls to the default branch, so only a fixed message is logged and the alarm text is lost.
     */
    public static synchronized void sendMessage (AlarmSeverity alarmSeverity, String alarmText, String alarmName, int alarmId, String uid){
        StringBuffer logbuf = new StringBuffer(APPID);
        logbuf.append(" | ");
        logbuf.append(alarmName);
        logbuf.append(" | ");
        logbuf.append(alarmSeverity);
        logbuf.append(" | ");
        logbuf.append(alarmId);
        logbuf.append(" | ");
        logbuf.append(alarmText);
        // The uid segment is added only when MiscUtils.isStringNullOrEmpty reports false for it.
        if(!MiscUtils.isStringNullOrEmpty(uid)){
        	logbuf.append(" | ");
            logbuf.append(uid);
        }
        
        switch(alarmSeverity){
            case NORMAL:
            case WARNING:
            case MINOR:
            case INDETERMINATE:
                sLog.info(logbuf.toString());
                break;
            case MAJOR:
            case CRITICAL:
                sLog.error(logbuf.toString());
                break;
            default:
                sLog.error("EPWF Alarm.propeties has incorrect severity info");
                break;
            
        }
    }
    
    /**
     * Same layout and severity routing as the five-argument form, without the trailing uid
     * segment.
     */
    public static synchronized void sendMessage (AlarmSeverity alarmSeverity, String alarmText, String alarmName, int alarmId){
        StringBuffer logbuf = new StringBuffer(APPID);
        logbuf.append(" | ");
        logbuf.append(alarmName);
        logbuf.append(" | ");
        logbuf.append(alarmSeverity);
        logbuf.append(" | ");
        logbuf.append(alarmId);
        logbuf.append(" | ");
        logbuf.append(alarmText);
        
        switch(alarmSeverity){
            case NORMAL:
            case WARNING:
            case MINOR:
            case INDETERMINATE:
                sLog.info(logbuf.toString());
                break;
            case MAJOR:
            case CRITICAL:
                sLog.error(logbuf.toString());
                break;
            default:
                sLog.error("EPWF Alarm.propeties has incorrect severity info");
                break;
            
        }
    }
    
    
    /**
     * Uses the generic EPWF_ALARMNAME name.
     */
    public static void sendMessage(AlarmSeverity alarmSeverity, String alarmText, int alarmId){
        sendMessage(alarmSeverity, alarmText, ALARMNAME, alarmId);
    }
    
    
    /**
     * Uses both the generic name and the default id 1999.
     */
    public static void sendMessage(AlarmSeverity alarmSeverity, String alarmText){
        sendMessage(alarmSeverity, alarmText, ALARMNAME,ALARMIDDEFAULT);
    }
    
    /**
     * The key must be exactly four digits with a non-zero first digit, since matches() tests the
     * whole string: "9001" passes, "0999" and "10000" fail. Key 9001 reads AlarmName_9001,
     * AlarmSeverity_9001, AlarmText_9001 and AlarmId_9001.
     */
    public static void sendMessage(String alarmKey){
        //regexp: ^[1-9]\d{3} 1000-9999
        String pattern = "[1-9][0-9][0-9][0-9]";
        boolean ok = alarmKey.matches(pattern);
        sLog.debug("key is ok" + ok);
        if(!ok){
            sLog.error("Input wrong alarm key.");
        }
        else{
            String alarmName = getProperty(ALARM + NAME + "_" + alarmKey);
            String alarmSeverityStr = getProperty(ALARM + SEVERITY + "_" + alarmKey);
            String alarmText = getProperty(ALARM + TEXT + "_" + alarmKey);
            String alarmIdStr = getProperty(ALARM + ID + "_" + alarmKey);
            int alarmId = 0;
            if(alarmIdStr != null){
                // A non-numeric id value throws NumberFormatException out of this method to the
                // caller.
                alarmId = new Integer(alarmIdStr).intValue();
            }
            // If any of the four properties is absent, including when the file failed to load,
            // only an error is logged and no alarm line is written.
            if(alarmName == null||alarmSeverityStr == null ||alarmText == null||alarmIdStr == null){
                sLog.error("EPWF: something wrong in Alarm.properties with key " + alarmKey + " Please check Alarm.Properties file.");
            }         
            else{
                sendMessage(AlarmSeverity.toAlarmSevrity(alarmSeverityStr), alarmText, alarmName, alarmId);
            }
                
        }
    }
    
    /**
     * Same lookup as sendMessage(String), but the uid is passed on so it can be appended to the
     * alarm line.
     */
    public static void sendMessage(String alarmKey, String uid){
        //regexp: ^[1-9]\d{3} 1000-9999
        String pattern = "[1-9][0-9][0-9][0-9]";
        boolean ok = alarmKey.matches(pattern);
        sLog.debug("key is ok" + ok);
        if(!ok){
            sLog.error("Input wrong alarm key.");
        }
        else{
            String alarmName = getProperty(ALARM + NAME + "_" + alarmKey);
            String alarmSeverityStr = getProperty(ALARM + SEVERITY + "_" + alarmKey);
            String alarmText = getProperty(ALARM + TEXT + "_" + alarmKey);
            String alarmIdStr = "";
            try {
            	 alarmIdStr = getProperty(ALARM + ID + "_" + alarmKey);	
			} catch (Exception e) {
				 alarmIdStr = getProperty(ALARM + ID + "_" + alarmKey);
			}
            
            int alarmId = 0;
            if(alarmIdStr != null){
                alarmId = new Integer(alarmIdStr).intValue();
            }
            if(alarmName == null||alarmSeverityStr == null ||alarmText == null||alarmIdStr == null){
                sLog.error("EPWF: something wrong in Alarm.properties with key " + alarmKey + " Please check Alarm.Properties file.");
            }         
            else{
                sendMessage(AlarmSeverity.toAlarmSevrity(alarmSeverityStr), alarmText, alarmName, alarmId, uid);
            }
                
        }
    }
    
    
    /**
     * An int key below 1000, such as 999, becomes "999" and fails the four-digit check.
     */
    public static void sendMessage(int alarmKey){
        sendMessage(alarmKey + "");
    }
    
    /**
     * A null payment id raises the alarm without a uid segment; otherwise its string form becomes
     * the uid.
     */
    public static void sendMessage(int alarmKey, Long paymentId){
        if(paymentId == null){
            sendMessage(alarmKey);
        }
        else{
            sendMessage(alarmKey + "", paymentId.toString());
        }
    }
    
    
    /**
     * Example: process "P", uid "42", subject "Failed" gives the subject "P:42-Failed"; a null uid
     * appears as "null". No attachment is sent, and a failed send is logged at info and raises
     * alarm 9004.
     */
    public static void sendEmail(String uid, String process, String emailBody, String emailSubject){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcess(emailBody, emailSubject, null);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    /**
     * Same subject prefixing and 9004 fallback as sendEmail, but uses the RPS notification
     * process.
     */
    public static void sendEmailForRPS(String uid, String process, String emailBody, String emailSubject){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcessForRPS(emailBody, emailSubject, null);
    	}catch(Exception e){
    		sLog.info("EDI: Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    /**
     * Same as sendEmail, but uses the EDI notification process.
     */
    public static void sendEmailForEDI(String uid, String process, String emailBody, String emailSubject){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcessForEDI(emailBody, emailSubject, null);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }

    
    /**
     * Same as the four-argument sendEmail, but passes attachmentFile through to the notification
     * process.
     */
    public static void sendEmail(String uid, String process, String emailBody, String emailSubject, String attachmentFile){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcess(emailBody, emailSubject, attachmentFile);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    public static void sendEmailForRPS(String uid, String process, String emailBody, String emailSubject, String attachmentFile){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcessForRPS(emailBody, emailSubject, attachmentFile);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    public static void sendEmailForEDI(String uid, String process, String emailBody, String emailSubject, String attachmentFile){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFNotificationProcessForEDI(emailBody, emailSubject, attachmentFile);
    	}catch(Exception e){
    		sLog.info("EDI: Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    /**
     * sendEmail already catches its own failures, so this catch mainly covers the alarm step, for
     * example a non-numeric id in Alarm.properties. A null uid takes the no-uid path, while an
     * empty string still goes through the uid overload.
     */
    public static void sendEmailandLogAlarm(String uid, String process, String emailBody, String emailSubject, int alarmKey){
            try{
                sendEmail(uid, process, emailBody, emailSubject);
                if(uid != null){
                    sendMessage(alarmKey + "", uid); 
                }
                else{
                    sendMessage(alarmKey); 
                }
            }
            catch(Exception e){
                sLog.error("Exception caught in sendEmailandLogAlarm", e); 
            }
    }
	
    /**
     * Same order and null-uid rule as sendEmailandLogAlarm, using the RPS email path.
     */
    public static void sendEmailandLogAlarmForRPS(String uid, String process, String emailBody, String emailSubject, int alarmKey){
        try{
            sendEmailForRPS(uid, process, emailBody, emailSubject);
            if(uid != null){
                sendMessage(alarmKey + "", uid); 
            }
            else{
                sendMessage(alarmKey); 
            }
        }
        catch(Exception e){
            sLog.error("Exception caught in sendEmailandLogAlarm", e); 
        }
    }
    
    /**
     * Same order and null-uid rule as sendEmailandLogAlarm, using the EDI email path.
     */
    public static void sendEmailandLogAlarmForEDI(String uid, String process, String emailBody, String emailSubject, int alarmKey){
        try{
        	sendEmailForEDI(uid, process, emailBody, emailSubject);
            if(uid != null){
                sendMessage(alarmKey + "", uid); 
            }
            else{
                sendMessage(alarmKey); 
            }
        }
        catch(Exception e){
            sLog.error("EDI: Exception caught in sendEmailandLogAlarm", e); 
        }
    }
    
    /**
     * Same as sendEmailandLogAlarm, but the email carries the given file.
     */
    public static void sendEmailWithAttachmentandLogAlarm(String uid, String process, String emailBody, String emailSubject, String file, int alarmKey){
        try{
            sendEmail(uid, process, emailBody, emailSubject, file);
            if(uid != null){
                sendMessage(alarmKey + "", uid); 
            }
            else{
                sendMessage(alarmKey); 
            }
        }
        catch(Exception e){
            sLog.error("Exception caught in sendEmailandLogAlarm", e); 
        }
    }
    
    /**
     * RPS variant of the attachment-and-alarm sequence.
     */
    public static void sendEmailWithAttachmentandLogAlarmForRPS(String uid, String process, String emailBody, String emailSubject, String file, int alarmKey){
        try{
        	sendEmailForRPS(uid, process, emailBody, emailSubject, file);
            if(uid != null){
                sendMessage(alarmKey + "", uid); 
            }
            else{
                sendMessage(alarmKey); 
            }
        }
        catch(Exception e){
            sLog.error("Exception caught in sendEmailandLogAlarm", e); 
        }
    }
    
    /**
     * EDI variant of the attachment-and-alarm sequence.
     */
    public static void sendEmailWithAttachmentandLogAlarmForEDI(String uid, String process, String emailBody, String emailSubject, String file, int alarmKey){
        try{
        	sendEmailForEDI(uid, process, emailBody, emailSubject, file);
            if(uid != null){
                sendMessage(alarmKey + "", uid); 
            }
            else{
                sendMessage(alarmKey); 
            }
        }
        catch(Exception e){
            sLog.error("EDI: Exception caught in sendEmailandLogAlarm", e); 
        }
    }
    
    /**
     * Lets the caller supply recipients through a map keyed by emailRecipientMapKeys; subject
     * prefixing and the 9004 fallback match sendEmail.
     */
    public static void sendCustomEmail(String uid, String process, String emailBody, String emailSubject, String attachmentFile, HashMap<EPWFConstants.emailRecipientMapKeys, String> emailReceipientsMap){
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeCustomEPWFNotificationProcess(emailBody, emailSubject, attachmentFile, emailReceipientsMap);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
    
    /**
     * Loads Alarm.properties from user.dir + "/Minozo/config/Alarm.properties" and keeps it for
     * later calls. Defaults chain to the system properties, so a key missing from the file falls
     * back to a system property of the same name. If the file cannot be opened, alarmProp stays
     * null, null is returned, and the next call tries again.
     */
    private static synchronized String getProperty(String alarmKey){
        if(alarmProp == null){
        	Properties sysProp = System.getProperties();
    	    // Chaining to the system properties lets "user.dir" below resolve to the JVM working
    	    // directory.
    	    Properties myProp = new Properties( sysProp );
        	String pwd = myProp.getProperty("user.dir");
        	String location = pwd + "/Minozo/config/Alarm.properties";
    		FileInputStream inStream = null;
        	try{
        		inStream = new FileInputStream(location);
        		Properties loaded = new Properties(myProp);
        		loaded.load(inStream);
        		// Assigned only after load completes, so a file that fails to parse is not cached
        		// and is read again on the next call.
        		alarmProp = loaded;
        		
        		return alarmProp.getProperty(alarmKey);
        		
        	}catch (Exception e){  
        		sLog.error("Loading Alarm.properties failed. Error:" + e.toString());
        		
            }
        	finally{
        		// Closes the stream on success and on failure alike; a close error is logged but
        		// does not change the returned value.
        		try {
        			if (inStream != null) 
        				inStream.close();
		        } catch (IOException ex) {
		            sLog.error("Exception occured while closing bufferedwriter", ex);
		            inStream = null;
		        }
		    }
        	return null;
        }
        else{
            // Later calls read from the cache and never reread the file, so edits to
            // Alarm.properties need a restart to take effect.
            return alarmProp.getProperty(alarmKey);
        }
    }
    
    /**
     * Sends the email notification for reports
     * @param uid
     * @param process
     * @param emailBody
     * @param emailSubject
     * @param template
     * @param file
     */
    public static void sendEmailForReports(String uid, String process, String emailBody, String emailSubject, String template, String file){
    	// Same subject prefixing as sendEmail; note that the helper takes file before template,
    	// the reverse of this method's parameter order.
    	emailSubject = process + ":" + uid + "-" + emailSubject;
    	try{
    		NotificationProcessHelper.invokeEPWFReportsNotificationProcess(emailBody, emailSubject, file, template);
    	}catch(Exception e){
    		sLog.info("Email notification activity failed");
    		AlarmLogger.sendMessage(9004);
    	}
    }
}
