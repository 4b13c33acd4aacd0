/*
 * Load generator: main starts a batch of worker threads, and each worker posts the same request
 * file to one endpoint through EPWFAppWebserviceTest.testPost, pausing one second between posts.
 * main counts the planned requests, sleeps thirty seconds and then leaves its loop; the workers
 * are not daemon threads, so the JVM keeps running until they finish.
 */
package com.minozo.epwf.util;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EPWFAppWebserviceRequestor extends Thread {
	static Log  logger=LogFactory.getLog(EPWFAppWebserviceRequestor.class);
	public static final int NUM_THREADS_PER_BATCH = 50;
	public static final int NUM_REQUESTS_PER_THREAD = 200;
	/**
	 * 1800 × 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	public static final long TOTAL_RUNTIME = 1800 * 1000; // 0.5 hrs * 3600 Secs * 1000 Millis
	
	private static String TEST_FILE = "C:\\Development\\WorkspaceEPWF\\EPWF_3.0.0\\EPWFEar\\data\\epwf\\DirectPaymentSvcRequest.xml";
	private static String URI = "https://itv3.example/EPWFAppWeb/EPWFPaymentServices";
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		
		// Each thread builds its own test object, so threads share no request state.
		EPWFAppWebserviceTest testEPWFAppWebServices= new EPWFAppWebserviceTest(TEST_FILE, URI);
		
		// With the one-second pause, one thread takes at least 200 × 1 s = 200 s, plus the time of
		// the requests.
		for (int j=0; j<NUM_REQUESTS_PER_THREAD; j++) {
			testEPWFAppWebServices.testPost();
			
			
			try {
				logger.info("Working Thread Sleeping for :  1000 ms");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is only printed and the loop goes on, so interrupting a worker does
				// not stop it.
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		long start, now;
		boolean keepGoing = true;	
		
		long totalNumOfRequests = 0;
		long totalNumOfThreads = 0;
		
		try {
			start=Calendar.getInstance().getTimeInMillis();
			while (keepGoing) {

				for(int i=0; i < NUM_THREADS_PER_BATCH; i++) {
					EPWFAppWebserviceRequestor ewsRequestor = new EPWFAppWebserviceRequestor();
					ewsRequestor.start();
				}
				
				// Counts requests scheduled, not completed: 50 × 200 = 10,000 per batch, added
				// before any thread has finished.
				totalNumOfRequests += (NUM_THREADS_PER_BATCH*NUM_REQUESTS_PER_THREAD);
				totalNumOfThreads  += NUM_THREADS_PER_BATCH;
				logger.info("totalNumOfThreads created so far:  " + totalNumOfThreads);
				logger.info("totalNumOfRequests (NumOfThreadPerBatch x NumOfReqPerThread) created so far:  " + totalNumOfRequests);

				
				//Go to sleep for 30 secs in current thread
				logger.info("Main Thread Sleeping for :  30000 ms");
				Thread.sleep(30000);
				
				now=Calendar.getInstance().getTimeInMillis();
				long diff = now-start;
				logger.info("NOW - START =  " + diff);				
				
				if ( (now - start) > TOTAL_RUNTIME) {
					keepGoing = false;
				}
				
				// only a single batch is run
				keepGoing = false;
			}
		} catch (Exception e) {
			logger.error("ERROR: ", e);
		}
	}

}
