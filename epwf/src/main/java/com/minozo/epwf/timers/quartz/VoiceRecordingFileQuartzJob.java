/*
 * Quartz job that runs a new VoiceRecordingFileProcessor with an empty argument map and logs entry
 * and exit; it reads nothing from the job data.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.voicerecording.VoiceRecordingFileProcessor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class VoiceRecordingFileQuartzJob implements Job {

	private static Log log = LogFactory.getLog(VoiceRecordingFileQuartzJob.class);

	 /**
	 * Quartz method
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+) VoiceRecordingFileQuartzJob execute()");
			
		//building the map of configured arguments
   		Map<String, String> arguments = new HashMap<String, String>();
 		
 		//calling the SS method
 		VoiceRecordingFileProcessor voiceRecordingBatchProcessor = new VoiceRecordingFileProcessor();
 		// Any unchecked exception from processBatch skips the exit log line and propagates to
 		// Quartz.
 		voiceRecordingBatchProcessor.processBatch(arguments);

 		log.info("(-) VoiceRecordingFileQuartzJob execute()");
 	}
	
}
