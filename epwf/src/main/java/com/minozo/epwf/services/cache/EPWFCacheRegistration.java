/*
 * Acts as the server startup hook for EPWF. On startup it fills twenty reference-data caches from
 * their DAOs, starts the transaction logger's thread pool, optionally switches Axis to a custom
 * TLS socket factory and tests it, then launches the processes named in a property. On shutdown it
 * clears the same caches in the same order. Each cache is a singleton taken into a field when this
 * object is built, so startup and shutdown act on the same instances the rest of the code reads.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.processor.walletmgmt.SpeedpayRetrieveWalletContentProcessor;
import com.minozo.epwf.common.utils.logger.LoggerUtil;
import com.minozo.epwf.services.cache.admin.BatchJobDetailsCache;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.common.utilities.startup.StartupClass;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.Arrays;
import java.util.List;

import org.apache.axis.AxisProperties;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the EPWF caches on server startup and clears them on shutdown
 * 
 */
public class EPWFCacheRegistration implements StartupClass {

	private static Log logger = LogFactory.getLog(EPWFCacheRegistration.class);

	private static final long serialVersionUID = 1L;
	/* Holds the Property group name for property manager to get property name */
	private static final String PROP_GRP_EPWF_CACHE_REGISTRAION = "EPWF.EPWFCacheRegistration";
	/**
	 * Its value is the comma-separated list of process names that getStartupProcessesAsList reads
	 * under the EPWF.EPWFCacheRegistration group.
	 */
	private static final String PROP_KEY_STARTUP_PROCESSES = "StartupProcesses";

	/**
	 * Used for the transaction logger settings and the TLS flag; the startup process list is read
	 * through PropertyUtil's manager instead.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Each cache field holds the singleton returned at construction, and onStartup and onShutdown
	 * must name the same set so no cache is loaded without being cleared.
	 */
	private CardTypeDefCache cardTypeCache = CardTypeDefCache.getInstance();
	private PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
	private ProjectCodeDefCache projectCodeDefCache = ProjectCodeDefCache.getInstance();
	private StateNPAViewCache stateNPAViewCache = StateNPAViewCache.getInstance();
	private CorporateHolidaysDefCache corporateHolidaysDefCache = CorporateHolidaysDefCache.getInstance();
	private ApplicationDefCache applicationDefCache = ApplicationDefCache.getInstance();
	private InputChannelDefCache inputChannelDefCache = InputChannelDefCache.getInstance();
	private BANStateCodeDefCache banStateCodeDefCache = BANStateCodeDefCache.getInstance();
	private BANEntityCodeDefCache banEntityCodeDefCache = BANEntityCodeDefCache.getInstance();
	private BankResponseDefCache bankResponseDefCache = BankResponseDefCache.getInstance();
	private EntityCdDefCache entityCdDefCache = EntityCdDefCache.getInstance();
	private PaymentProcessorDefCache paymentProcessorDefCache = PaymentProcessorDefCache.getInstance();
	private PaymentSplitRulesCache paymentSplitRulesCache = PaymentSplitRulesCache.getInstance();
	private BatchJobDetailsCache batchJobDetailsCache = BatchJobDetailsCache.getInstance();
	private AccountRestoralRuleRefCache accountRestoralRuleRefCache = AccountRestoralRuleRefCache.getInstance();
	private NocReasonCodeDefCache nocReasonCodeDefCache = NocReasonCodeDefCache.getInstance();
	private EmailRuleRefCache emailRuleRefCache = EmailRuleRefCache.getInstance();
	private ResponseCodesMappingDefCache responseCodesMappingDefCache = ResponseCodesMappingDefCache.getInstance();
	private FalloutReportConfigCache falloutReportConfigCache = FalloutReportConfigCache.getInstance();
	private SpeedpaySiteRefCache spaySiteRefCache = SpeedpaySiteRefCache.getInstance();

	/* Called while the server is shutting down */
	public void onShutdown() {
		logger.info("(+)onShutdown()");
		// One try covers every clear, so an exception from any cache skips the caches after it;
		// the error is only logged and shutdown goes on without rethrowing.
		try {

			cardTypeCache.clearCache();
			paymentProcessRuleRefCache.clearCache();
			projectCodeDefCache.clearCache();
			stateNPAViewCache.clearCache();
			corporateHolidaysDefCache.clearCache();
			applicationDefCache.clearCache();
			inputChannelDefCache.clearCache();
			banStateCodeDefCache.clearCache();
			banEntityCodeDefCache.clearCache();
			bankResponseDefCache.clearCache();
			entityCdDefCache.clearCache();
			paymentProcessorDefCache.clearCache();
			paymentSplitRulesCache.clearCache();
			batchJobDetailsCache.clearCache();
			accountRestoralRuleRefCache.clearCache();
			nocReasonCodeDefCache.clearCache();
			emailRuleRefCache.clearCache();
			responseCodesMappingDefCache.clearCache();
			falloutReportConfigCache.clearCache();
			spaySiteRefCache.clearCache();
		} catch (Exception e) {
			logger.error("EPWFCacheRegistration: onShutdown - Cannot clear the cache on server shutdown", e);
		}
		logger.info("(-)onShutdown()");
	}

	/* Called while the server starts. */
	public void onStartup() throws StartupException {
		logger.info("(+)onStartup()");
		// Loads run in a fixed order inside one try, so the first load that throws stops the
		// remaining loads, and the logger, TLS setup and startup processes are not run either.
		try {

			cardTypeCache.loadCache();
			paymentProcessRuleRefCache.loadCache();
			projectCodeDefCache.loadCache();
			stateNPAViewCache.loadCache();
			corporateHolidaysDefCache.loadCache();
			applicationDefCache.loadCache();
			inputChannelDefCache.loadCache();
			banStateCodeDefCache.loadCache();
			banEntityCodeDefCache.loadCache();
			bankResponseDefCache.loadCache();
			entityCdDefCache.loadCache();
			paymentProcessorDefCache.loadCache();
			paymentSplitRulesCache.loadCache();
			batchJobDetailsCache.loadCache();
			accountRestoralRuleRefCache.loadCache();
			nocReasonCodeDefCache.loadCache();
			emailRuleRefCache.loadCache();
			responseCodesMappingDefCache.loadCache();
			falloutReportConfigCache.loadCache();
			spaySiteRefCache.loadCache();
			
			// The transaction log's pool, which its ASYNC records need
			LoggerUtil.init(propertyManager.getStringProperty("TransactionLogger", "ThreadPoolType"),
					propertyManager.getIntegerProperty("TransactionLogger", "ThreadPoolSize"));

			// A failure in this step aborts startup before any startup process is launched.
			runSetupAxisSSLFactory();
			
			// Failures in this step are only logged, so startup can succeed even when no process
			// launches.
			runStartupProcesses();
			
		} catch (Exception e) {
			logger.error("Exception caught onStartup", e);
			// The new exception keeps only the cause's message; the full stack trace survives only
			// in the log entry above.
			throw new StartupException("Failed to load the cache on start up, " + e.getMessage());
		}
		logger.info("(+)onStartup()");
	}

	/**
	 * Acts only when IsTLSUpdateReq in EPWF.SpeedpayAdapters equals Y, ignoring case; any other
	 * value leaves Axis as it is. Throwable is caught, so errors as well as exceptions are turned
	 * into a StartupException.
	 */
	private void runSetupAxisSSLFactory() throws StartupException {
		logger.info("(+)runSetupAxisSSLFactory");
		
		String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
		
		try {
			if ("Y".equalsIgnoreCase(propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"IsTLSUpdateReq"))) {
		        logger.info("runSetupAxisSSLFactory:IsTLSUpdateReq=Y");
		        
		        // Class.forName loads the factory class first, so a factory class that cannot be
		        // loaded fails startup before the Axis property is set.
		        AxisProperties.setProperty("axis.socketSecureFactory",
		        		Class.forName("com.minozo.epwf.common.utils.CustomAxisTLSLSSocketSecureFactory").getName());
				// A wallet retrieval is run once with a fixed argument right after the switch, so
				// a failure of that call aborts startup; its result is only logged.
				SpeedpayRetrieveWalletContentProcessor processor = new SpeedpayRetrieveWalletContentProcessor();
				Object walletResult = processor.process("12345678");
				logger.info("runSetupAxisSSLFactory:SpeedpayRetrieveWalletContentProcessor test walletResult object is: " + walletResult);
			} 
		} catch (Throwable e) {		
			logger.error("Exception caught while runSetupAxisSSLFactory. ",e);
			throw new StartupException(-1,"Exception caught while runSetupAxisSSLFactory",e);
		}
		logger.info("(-)runSetupAxisSSLFactory");
		return;
	}

	/**
	 * Each process gets its own try, so one failing process is logged and the loop moves on; a
	 * failure to read the list skips all of them. Exceptions never leave this method, so this step
	 * cannot fail startup.
	 */
	private void runStartupProcesses() {
		
		logger.info("START EPWF Startup Processes...");

		try {
			List<String> procList = this.getStartupProcessesAsList();

			for(String proc : procList) {

				try {
					logger.info("Launching EPWF Startup Process: " + proc);
					// The ProcessManager is looked up again for every process, inside the
					// per-process try, so a lookup failure only skips that one process.
					ProcessManager procMgr = (ProcessManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager"); 
					// The name is passed exactly as split from the property, including any
					// surrounding spaces.
					Long procId = procMgr.findProcessId(proc,0);
					procMgr.launchProcess(procId, "1", "INTERNAL_EVENT", 1L, null, null, null);
					logger.info("Launching EPWF Startup Process: " + proc + " SUCCESS!!!");
				} catch (Exception e) {
					logger.info("Launching EPWF Startup Process: " + proc + " FAIL!!! SKIP!!! " + e.getMessage());
				} 
			}
		} catch (PropertyException e) {
			logger.info("WARNING EPWF Startup Processes... Unable to get EPWF Startup Processes from property, SKIP!!! " + e.getMessage());
		} catch (Exception e) {
			logger.info("WARNING EPWF Startup Processes... General exception occurred, SKIP!!! " + e.getMessage());
		} 

		logger.info("FINISH EPWF Startup Processes...");
	}

	/**
	 * Splits the raw value on commas without trimming: "ProcA,ProcB" gives ProcA and ProcB, while
	 * "ProcA, ProcB" gives a second name with a leading space. A null value raises
	 * NullPointerException, which runStartupProcesses catches as a general exception.
	 * Arrays.asList returns a fixed-size list.
	 */
	private List<String> getStartupProcessesAsList() throws PropertyException {

		// comma separated list of process names
		String startupProcs = PropertyUtil.getInstance().getPropertyManager().getStringProperty(PROP_GRP_EPWF_CACHE_REGISTRAION,PROP_KEY_STARTUP_PROCESSES);
		return Arrays.asList(startupProcs.split(","));
	}
}
