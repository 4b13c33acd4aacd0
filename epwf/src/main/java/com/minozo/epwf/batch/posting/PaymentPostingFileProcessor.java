/*
 * Builds a fixed-width payment posting file for one destination application (XCASH, ARMS, PPP or
 * AVS) and records the run as a batch transaction, with one membership row per detail line
 * written. processBatch refuses to start while another run of the same kind is active, moves
 * matching payments into Posting_Inprogress through PaymentDao, reloads them and passes them to
 * populateFileDetails. That method loads each complete payment and picks at most one non-ENS
 * entity allocation. It turns each non-ENS posting allocation into an EPWFPaymentPostingFile bean
 * using populateEPWFPaymentPostingList and the determine* helpers, then writes header, detail and
 * trailer lines and updates the batch status. ENS-billed posting allocations launch an
 * ENSPostingSubProcess instead of producing a line. Most failures are reported through AlarmLogger
 * and come back as a false return rather than as an exception.
 */
package com.minozo.epwf.batch.posting;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.ADDRESS_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.Billing_App_Cd;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.POSTING_REQUEST_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.EPWFPaymentPostingFile;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.EntityCdDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EntityCdDefDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Batch processor keyed by PAYMENT_POSTING_BATCH_REQUEST_KEYS. Only getKeyValues and processBatch
 * are instance methods; every helper is static, and the static mutable fields below are reassigned
 * during a run and shared by all callers.
 */
public class PaymentPostingFileProcessor extends
		EPWFBatchProcessorBase<PAYMENT_POSTING_BATCH_REQUEST_KEYS> {

	private enum REC_TYPE {
		H, I, T
	};

	private static Log log = LogFactory
			.getLog(PaymentPostingFileProcessor.class);

	/**
	 * Directory for the posting file, read once when the class loads from the
	 * EPWFPaymentPostingFile property group, so a changed property takes effect only after a
	 * reload. The ARMS copy folder name is appended straight onto this string.
	 */
	private static String epwfPmtPostingFileDestLoc = MiscUtils
			.getApplicationProperty("EPWFPaymentPostingFile",
					"destinationLocation");
	/**
	 * Keys in the EPWFPaymentPostingFile property group, not file names themselves:
	 * populateFileDetails picks one key per destination and combo indicator, then resolves it to
	 * the base name that gets the date and extension.
	 */
	private static final String XCASH_FILE_NAME = "XCASHFileName";
	private static final String XCASH_COMBO_PAYMENT_FILE_NAME = "XCASHComboPaymentFileName";
	private static final String ARMS_FILE_NAME = "ARMSFileName";
	private static final String ARMS_FOLDER = "ARMSFOLDER";
	private static final String ARCHIVE_DIR = "ARCHIVE_DIR";
	private static final String PPP_FILE_NAME = "PPPFileName";
	private static final String AVS_FILE_NAME = "AVSFileName";
	/**
	 * Alarm subject shared across calls. Several failure paths store a property value here right
	 * before alarming, while populateTrailerRecord and the IOException branch of
	 * writeToPaymentPostingFile send whatever an earlier step last stored.
	 */
	private static String paymentPostingFileEmailSubject = null;
	/**
	 * A single space with two jobs: it is the blank value of a field, which String.format then
	 * pads to the field width, and writeToPaymentPostingFile compares against it to decide whether
	 * a key or serial number is blank or must be zero-padded.
	 */
	private static String filler = " ";
	/**
	 * Numeric blank: it becomes the interest amount and, when the payment has no check number, the
	 * check number written on ARMS lines.
	 */
	private static int dfiller = 0;
    /**
     * Widths used in the fixed-width records: the header's batch sequence, the amount passed to
     * the amount formatter, the CRIS serial number, and the two 15-character transaction keys.
     */
    private static int BATCH_SEQ_NUM_LENGTH = 4;
    private static int TRANSACTION_AMT_LENGTH = 11;
    private static int SERIAL_NO_LENGTH = 7;
    private static int ORIGINAL_TRANS_KEY_LENGTH = 15;
    private static int TRANS_KEY_LENGTH = 15;
	/**
	 * Alarm body used by createBatchTransactionRecord; populateFileDetails declares a local of the
	 * same name, so its own alarms do not use this one.
	 */
	private static String emailContent = "POSTING REQUEST FAILURE: There was an error while creating the payment posting file  ";
    /**
     * Static holder reassigned for every detail line in populateFileDetails; each instance is
     * handed to the DAO right after it is filled in.
     */
    private static BatchMemebership batchMemebership = null;

    

	@Override
	public Map<PAYMENT_POSTING_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		// Lists the values accepted for each request key: XCASH, ARMS and PPP as destinations, and
		// "Y" or a single space as the combo account indicator.
		Map<PAYMENT_POSTING_BATCH_REQUEST_KEYS, ArrayList<String>> keyVals = new HashMap<PAYMENT_POSTING_BATCH_REQUEST_KEYS, ArrayList<String>>();
		ArrayList<String> destAppl = new ArrayList<String>();
		destAppl.add((APPLICATION_CD.XCASH).toString());
		destAppl.add((APPLICATION_CD.ARMS).toString());
		destAppl.add((APPLICATION_CD.PPP).toString());
		keyVals.put(
				PAYMENT_POSTING_BATCH_REQUEST_KEYS.Destination_Application_Cd,
				destAppl);

		ArrayList<String> comboInd = new ArrayList<String>();
		comboInd.add("Y");
		comboInd.add(" ");

		keyVals.put(PAYMENT_POSTING_BATCH_REQUEST_KEYS.ComboAccountIndicator,
				comboInd);
		return keyVals;
	}

	/**
	 * This method does the follwing:
	 * 	Gets the payments in Settlement_Completed state.
	 * 	Marks them Posting_Inprogress.
	 * 	Creates payment posting file
	 * 	Creates Batch transaction record and batch membership records.
	 */
	@Override
	public void processBatch(
			Map<PAYMENT_POSTING_BATCH_REQUEST_KEYS, String> arguments) {
		log.info(EPWFBatchLogFormatter.formatBatchProcessStart(
				EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString(),
				"PaymentPostingFileProcessor"));
		
		try{
			// The destination string drives every later branch. Matching is case-insensitive, and
			// any value other than XCASH, PPP or AVS is checked against ARMS posting batches
			// below.
			String destination = arguments
					.get(PAYMENT_POSTING_BATCH_REQUEST_KEYS.Destination_Application_Cd);
			log.info("Destination_Application_Cd :" + destination);
			String comboAccntInd = arguments.get(PAYMENT_POSTING_BATCH_REQUEST_KEYS.ComboAccountIndicator);
			log.info("ComboIndicator from properties:" + comboAccntInd);
			//Getting required EJBs
			PaymentDao paymentDao = (PaymentDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentDao");
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");
			
			//check for Inprogress batch
			List<String> batchStatuses = new ArrayList<String>();
			// Looks for batches of this destination's type that are still Inprogress; finding any
			// means another run is active, so this run emails a notice and returns without
			// touching payments.
			batchStatuses.add(BATCH_STATUS_CD.Inprogress.name());
			List<String> batchType = new ArrayList<String>();
			if(APPLICATION_CD.XCASH.name().equalsIgnoreCase(destination)){
				batchType.add(BATCH_TRANSACTION_TYP.XCASHPostingRequest.name());
			}else if(APPLICATION_CD.PPP.name().equalsIgnoreCase(destination)){
				batchType.add(BATCH_TRANSACTION_TYP.PPPPostingRequest.name());
			}else if(APPLICATION_CD.AVS.name().equalsIgnoreCase(destination)){
				batchType.add(BATCH_TRANSACTION_TYP.AVSPostingRequest.name());
			}else{
				batchType.add(BATCH_TRANSACTION_TYP.ARMSPostingRequest.name());
			}			
			List<BatchTransaction> batchTransList = batchTransactionDao.getBatchTransactionbyTrxStatusAndType(batchType, batchStatuses);
			if(batchTransList != null && batchTransList.size() > 0){
				log.info(destination +"PostingRequest Batch is failed: " +
						"Another "+ destination +"PostingRequest batch is currently in progress. " +
								"Please launch the batch after some time.");
				AlarmLogger.sendEmail(null, destination + EPWFProcessDef.BatchProcesses.PostingRequestFileProc
						.toString(), "Another "+ destination +"PostingRequest batch is currently is in progress."
								+" Please trigger the batch after some time.",
							EPWFProcessDef.BatchProcesses.PostingRequestFileProc
								.toString()
								+ " Failed !!! ");
				return;
			}
			
			//check for partial run
			List<Payment> paymentList = paymentDao.getAllPaymentsByStatusandDestnAppl(PAYMENT_STATUS.Posting_Inprogress.toString(), destination,comboAccntInd);
			if(paymentList !=null && paymentList.size() > 0){
				log.info(destination +"PostingRequest Batch is failed: " +paymentList.size() +" records in"+
							PAYMENT_STATUS.Posting_Inprogress.toString()+ " status for the matching criteria destinationApplicationCd: "+
								destination + " comboAccntInd: " +comboAccntInd+
								"Please launch the batch after some time.");
				AlarmLogger.sendEmail(null, destination + EPWFProcessDef.BatchProcesses.PostingRequestFileProc
						.toString(), "Another "+ destination +"PostingRequest batch is currently is in progress."
								+" Please trigger the batch after some time.",
							EPWFProcessDef.BatchProcesses.PostingRequestFileProc
								.toString()
								+ " Failed !!! ");
				return;
			}
	
			//Changing the payment status from Settlement_Completed to Posting_Inprogress
			paymentDao.updatePaymentStatusWithSQL(destination,comboAccntInd);
			List<Payment> paymentList1 = paymentDao.getAllPaymentsByStatusandDestnAppl(PAYMENT_STATUS.Posting_Inprogress.toString(), destination,comboAccntInd);
			log.info("PaymentList Size :" +paymentList1.size());
	
			// PPP and AVS go on even with no payments, so they get a file holding just a header
			// and a trailer. XCASH and ARMS with no payments only send the "No payments found"
			// email.
			if ( (paymentList1 !=null && paymentList1.size() > 0) || 
				 (destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())) || 
				 (destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString()))
			   ) {
				// A false result is only logged here. Most false paths inside populateFileDetails
				// have already raised an alarm; the one where no detail beans were built and the
				// destination is XCASH or ARMS has not.
				if(!populateFileDetails(paymentList1, destination,comboAccntInd)){
					log.info("No payments Payments have CRIS/LATIS record in posting allocation table " +
										"OR  There was an error while creating the payment posting file ");
				}
			}else{
				log.info("There are no records in Settlement_Completed status. Exiting job.");
				AlarmLogger.sendEmail(null, destination + " - " + EPWFProcessDef.BatchProcesses.PostingRequestFileProc
						.toString(), "No payments found in \"Settlement_Completed\" status to process",
							EPWFProcessDef.BatchProcesses.PostingRequestFileProc
								.toString()
								+ " Failed !!! ");
			}
		}catch (ServiceLocatorException e) {
			// Catches lookup and DAO failures from this method's own calls and the
			// ServiceLocatorException from populateFileDetails' DAO lookup, which sits outside
			// that method's try block. Runtime exceptions are not caught here.
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm("",
					EPWFProcessDef.BatchProcesses.PostingRequestFileProc
							.toString(),
					"Caught ServiceLocatorException: \n" + e,
					"PostingRequestFileProc FAILURE - ServiceLocatorException",
					9000);
		} catch (EPWFDAOException e) {
			log.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			AlarmLogger
					.sendEmailandLogAlarm(
							"",
							EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Caught EPWFDAOException: \n" + e,
							"PostingRequestFileProc FAILURE - EPWFDAOException",
							9001);
		}
		// Reached after normal completion and after either caught exception, but not after the
		// early returns taken by the two in-progress guards.
		log.info(EPWFBatchLogFormatter.formatBatchProcessEnd(
				EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString(),
				"PaymentPostingFileProcessor"));
	}

	/**
	 * This method generates the payment posting file.
	 * 	Posting allocations billed by ENS launch an ENSPostingSubProcess instead of
	 *		being written to the file.
	 * 
	 * @param paymentList
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public static boolean populateFileDetails(List<Payment> paymentList,
			String destination,String comboAccntInd) throws ServiceLocatorException,
			EPWFDAOException {
		// Runs in two phases. First, each payment is reloaded in full, its posting allocations are
		// updated and merged, and one bean is built per non-ENS posting allocation. Then, if there
		// is anything to write, the method creates the file, takes a batch sequence number,
		// creates the batch row, writes the header, detail lines with their membership rows and
		// the trailer, and sets the final batch status; ARMS files are then copied out. Returns
		// true only when every step succeeds, or when a PPP or AVS run finishes with an empty
		// file.
		log.info("(+) populateFileDetails()");

		File epwfDataFileDestination = null;
		File epwfCopyFileDestination = null;
		File paymentpostingFile = null;
		File paymentPostingFileCopy = null;
		File paymentPostingFileArchive = null;
		
		String actualEPWFPaymentPostingFileName = null;
		String paymentpostingFileName = null;
		// Unlike the destination directory, the archive path is read from properties on every
		// call; only the ARMS branch uses it.
		String archiveDirectoryPath=MiscUtils.getApplicationProperty("EPWFPaymentPostingFile","ARCHIVE_DIR");
		InputStream fileInputStream = null;
		OutputStream fileOutputStream1 = null;
		OutputStream fileOutputStream2 = null;
		FileWriter paymentPostingFileWritter = null;
		BufferedWriter paymentPostingFileBufferedWriter = null;
		String batchTransactionType = null;
		String fileName = null;
		String completeDestPath = null;
		StringBuffer failedPaymentIdStr = new StringBuffer();
		List<EPWFPaymentPostingFile> epwfPaymentPostingFileList = new ArrayList<EPWFPaymentPostingFile>();
		// Date text from DateUtil, appended to both the temporary and the final file names, so two
		// runs on the same day produce the same name.
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		String emailContent = "There was an error while creating the payment posting file  ";
		String failedPaymentsContent = "Following are the payment ids for which wait notification failed : ";

		// This lookup is outside the try block below, so a failure here propagates to processBatch
		// instead of becoming a false return.
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

		
		//Get the property file name required for file creation.
		if(destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())){
			// A combo indicator other than "Y" selects the regular XCASH file. "Y", in any
			// letter case, selects the combo payment file.
			if(!"Y".equalsIgnoreCase(comboAccntInd)){
			fileName = XCASH_FILE_NAME;
			}else{
			fileName = XCASH_COMBO_PAYMENT_FILE_NAME;	
			}
			// The batch type chosen here is used both for the sequence number and for the batch
			// row, and it matches the type that processBatch's in-progress check queries.
			batchTransactionType = BATCH_TRANSACTION_TYP.XCASHPostingRequest
					.toString();
		}else if(destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())){
			fileName = ARMS_FILE_NAME;
			batchTransactionType = BATCH_TRANSACTION_TYP.ARMSPostingRequest
			.toString();
		}else if(destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())){
			fileName = PPP_FILE_NAME;
			batchTransactionType = BATCH_TRANSACTION_TYP.PPPPostingRequest
			.toString();
		}else if(destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString())){
			fileName = AVS_FILE_NAME;
			batchTransactionType = BATCH_TRANSACTION_TYP.AVSPostingRequest
			.toString();
		}
		// Base name from properties; the naming block further down adds the date and extension.
		String epwfPaymentPostingFileName = MiscUtils.getApplicationProperty(
				"EPWFPaymentPostingFile",fileName);
		Long batchTransactionSeqNum = null;
		int totalNumberOfRecords = 0;
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			EntityCdDefDao entityCdDao = (EntityCdDefDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EntityCdDefDao");

			EntityCdDef entityCdDefFromDB = null;
			// Creating workable sets of entity and posting allocation records.
			Set<EntityAllocation> entityAllocSet = null;

			// Counts used to decide which entity allocation is written to the file.
			int ensEntityCount = 0;
			int crisEntityCount = 0;

			Set<PostingAllocation> postingAllocationSet = null;
			EntityAllocation entityAllocToPopulateInFile = null;

			// The per-payment variables are reset at the top of each iteration so nothing chosen
			// for one payment carries over to the next.
			for (Payment paymentDetails : paymentList) {
				log.info(paymentDetails);
				entityCdDefFromDB = null;
				entityAllocSet = null;
				ensEntityCount = 0;
				crisEntityCount = 0;
				postingAllocationSet = null;
				entityAllocToPopulateInFile = null;

				// Replaces the list element with a fully loaded payment, whose entity and posting
				// allocation sets are used below.
				paymentDetails = paymentDao.getCompletePayment(paymentDetails
						.getPaymentId());
				entityAllocSet = paymentDetails.getEntityAllocations();
				postingAllocationSet = paymentDetails
						.getPostingAllocations();

				if (entityAllocSet != null && !entityAllocSet.isEmpty()) {
					// Counts ENS-billed entities by looking each entity code up in EntityCdDef.
					// Every other allocation, including one whose code is not found, overwrites
					// the chosen allocation, so the last non-ENS one in iteration order wins.
					for (EntityAllocation entityAllocRec : entityAllocSet) {
						entityCdDefFromDB = entityCdDao
								.findEntityById(entityAllocRec.getEntityCd()
										.toString());
						if ((entityCdDefFromDB != null)
								&& (Billing_App_Cd.ENS.name())
										.equals(entityCdDefFromDB
												.getBillingAppCd())) {
							ensEntityCount++;
						} else {
							entityAllocToPopulateInFile = entityAllocRec;
						}
					}
					crisEntityCount = entityAllocSet.size() - ensEntityCount;

					// The chosen entity allocation is kept only when exactly one non-ENS
					// allocation exists. For example, three allocations with one ENS give
					// crisEntityCount 2, so none is kept and the amount comes from the posting
					// allocation; two allocations with one ENS give 1, and that allocation's
					// amount and entity code are written.
					if (crisEntityCount != 1) {
						entityAllocToPopulateInFile = null;
					}
				}

				PostingAllocation newPostingAllocationRec = null;
				EPWFPaymentPostingFile epwfPaymentPostingFile = null;
				// create posting request for the corresponding entities of the
				// payment.
				if (postingAllocationSet != null
						&& !postingAllocationSet.isEmpty()) {
					// update each posting record for the entities
					for (PostingAllocation postingAllocation : postingAllocationSet) {
						// ENS-billed posting allocations launch the sub-process and produce no
						// line. Every other allocation produces its own bean, so a payment with
						// two non-ENS allocations gets two detail lines carrying the same payment
						// id and, later, two membership rows.
						if ((postingAllocation != null)
								&& (Billing_App_Cd.ENS.name()).equals(postingAllocation
										.getBillingAppCd())) {
							launchENSPostingSubProcess(postingAllocationSet,
									paymentDetails);
						} else {					
							// The same chosen entity allocation is passed for every posting
							// allocation of the payment; when it is non-null, its amount takes
							// precedence over each posting allocation's total.
							epwfPaymentPostingFile = populateEPWFPaymentPostingList(
									paymentDetails,
									entityAllocToPopulateInFile, postingAllocation, destination);
							epwfPaymentPostingFileList
							.add(epwfPaymentPostingFile);
							// updatePostingAllocations walks the whole set, not just this
							// allocation, and merge persists the result; this repeats once for
							// each non-ENS allocation.
							paymentDetails = updatePostingAllocations(
									postingAllocationSet, paymentDetails);
							paymentDao.merge(paymentDetails);
						}
					}
				} else {
					// create new posting alloc record
					newPostingAllocationRec = createPostingAllocationRecord(
							paymentDetails, destination);
					postingAllocationSet.add(newPostingAllocationRec);
					paymentDetails.setPostingAllocations(postingAllocationSet);
					paymentDao.merge(paymentDetails);
					epwfPaymentPostingFile = populateEPWFPaymentPostingList(
							paymentDetails, entityAllocToPopulateInFile,
							newPostingAllocationRec, destination);
					epwfPaymentPostingFileList.add(epwfPaymentPostingFile);
				}
			}
			log.info("Number of payments write to posting request file : "+epwfPaymentPostingFileList.size());
			// Write payment details to file
			if ((epwfPaymentPostingFileList != null && epwfPaymentPostingFileList
					.size() != 0) ||  
					(destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())) || 
					(destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString()))) {
				// create file using the epwfPaymentPostingFileList
				epwfDataFileDestination = new File(epwfPmtPostingFileDestLoc);
				log.info("epwfPmtPostingFileDestLoc " + epwfPmtPostingFileDestLoc);
				if (!epwfDataFileDestination.isDirectory()) {
					epwfDataFileDestination.mkdirs();
				}
				// PPP and AVS names are base + "_" + date + ".TXT"; XCASH and ARMS are base + date
				// + ".txt". For example, base POST and destination PPP give POST_<date>.TXT. This
				// name is what the batch row stores.
				if (APPLICATION_CD.PPP.toString().equalsIgnoreCase(destination)) {
					actualEPWFPaymentPostingFileName = epwfPaymentPostingFileName
							+ "_" + currentDate + ".TXT";
				} else if (APPLICATION_CD.AVS.toString().equalsIgnoreCase(destination)) {
					actualEPWFPaymentPostingFileName = epwfPaymentPostingFileName
							+ "_" + currentDate + ".TXT";
				} else {
					actualEPWFPaymentPostingFileName = epwfPaymentPostingFileName
							+ currentDate + ".txt";
				}
			
				// Xcash requires file to be creted as .tmp and then renamed to .txt
				if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())){
					epwfPaymentPostingFileName = epwfPaymentPostingFileName
							+ currentDate + ".TMP";
				}else{
					epwfPaymentPostingFileName = actualEPWFPaymentPostingFileName;
				}
					
				log.info("epwfPaymentPostingFileName "
						+ epwfPaymentPostingFileName);
				paymentpostingFileName = epwfDataFileDestination + "/"
						+ epwfPaymentPostingFileName;
				log.info("paymentpostingFileName " + paymentpostingFileName);
	
				// File creation.
				try {
					// createNewFile only runs when the file is absent. An existing file with the
					// same name is kept here and then truncated when FileWriter opens it without
					// append.
					paymentpostingFile = new File(paymentpostingFileName);
					if (!paymentpostingFile.exists()) {
						paymentpostingFile.createNewFile();
					}
				} catch (IOException ioEx) {
					log.error("Error While creating the Payment Posting File "
							+ epwfPaymentPostingFileName, ioEx);
					paymentPostingFileEmailSubject = MiscUtils
							.getApplicationProperty("EPWFPaymentPostingFile",
									"email.subject.ioexception");
					AlarmLogger.sendEmailandLogAlarm("", destination
							+ " - "
							+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to create Posting file : \n" + ioEx,
							paymentPostingFileEmailSubject, 5000);
					return false;
				}
	
				// Generate batch sequence number to be inserted in batch record otherwise abort file creation.
				
				try {
					// The sequence number is generated per batch type and goes into both the batch
					// row and the header. By this point posting allocations have already been
					// merged, and the payments stay in Posting_Inprogress if this step fails.
					batchTransactionSeqNum = batchTransactionDao
							.generateBatchTransactionSeqNumber(batchTransactionType);
					log.info("Batch sequence number is : "
							+ batchTransactionSeqNum);
				} catch (EPWFDAOException daoEx) {
					log.error("Error occured while persisting/Updating/Retrieving records to/from database"
							+ daoEx);
					AlarmLogger.sendEmailandLogAlarm("", destination
							+ " - "
							+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to generate batch sequence number: \n"
									+ daoEx, emailContent, 9001);
					return false;
				}
	
				// if batch sequence number is created, create batch transaction record with status updated as "INProgress".
				BatchTransaction batchTransaction = createBatchTransactionRecord(
						batchTransactionSeqNum, paymentList,
						actualEPWFPaymentPostingFileName,
						new Long(epwfPaymentPostingFileList.size()),
						destination, batchTransactionType,comboAccntInd);
				log.info("Batch transaction Id created is : "
						+ batchTransaction.getBatchTransactionId());
	
				// Populate header record.
				try {
	
					// The writer is opened only after the batch row exists. The finally block at
					// the end of the method closes it on every exit.
					paymentPostingFileWritter = new FileWriter(paymentpostingFile);
					paymentPostingFileBufferedWriter = new BufferedWriter(
							paymentPostingFileWritter);
				} catch (IOException ioEx) {
					log.error("Error While creating the Payment Posting FileWritter object ", ioEx);
					paymentPostingFileEmailSubject = MiscUtils
							.getApplicationProperty("EPWFPaymentPostingFile",
									"email.subject.ioexception");
					AlarmLogger.sendEmailandLogAlarm("", destination
							+ " - "
							+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to create Posting file : \n" + ioEx,
							paymentPostingFileEmailSubject, 5000);
					return false;
				}
	
				// The header receives the on-disk name, so an XCASH header shows the name without
				// its .TMP extension.
				if (!populateHeaderRecord(paymentPostingFileBufferedWriter,
						batchTransactionSeqNum, epwfPaymentPostingFileName, destination)) {
					return false;
				}
	
				// populate detail record.
	
				for (EPWFPaymentPostingFile epwfPaymentPostingFile : epwfPaymentPostingFileList) {
					if (!writeToPaymentPostingFile(
							paymentPostingFileBufferedWriter,
							epwfPaymentPostingFile,destination)) {
						return false;
					} else {
						totalNumberOfRecords++;
	
						// create batch membership record corresponding to the batch transaction record
						batchMemebership = new BatchMemebership();
						batchMemebership.setPaymentId(Long.valueOf(epwfPaymentPostingFile
								.getTransKey()));
	
						batchMemebership.setAuditFields(new AuditingFields());
						batchTransactionDao.creatBatchMembershipForBatchTransaction(
								batchTransaction.getBatchTransactionId(),
								batchMemebership);
					}
				}
				// update the payment status against the batchTransactionId
				paymentDao.updatePaymentStatus(batchTransaction.getBatchTransactionId().toString(),destination);
				// The trailer count equals the detail lines written, which for a completed loop is
				// the size of epwfPaymentPostingFileList.
				if (!populateTrailerRecord(paymentPostingFileBufferedWriter,
						totalNumberOfRecords, epwfPaymentPostingFileName,destination)) {
					return false;
				}
				
				// AVS batches end as Processed and the others as Sent. This happens before the
				// ARMS copy, so a failed copy still leaves an ARMS batch marked Sent.
				if ((destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString()))) {
					batchTransactionDao.updateBatchTransactionStatus(
							batchTransaction.getBatchTransactionId(),
							BATCH_STATUS_CD.Processed.toString(), "EPWF_APP",
							new Timestamp(Calendar.getInstance()
									.getTimeInMillis()), null);
				} else {
					batchTransactionDao.updateBatchTransactionStatus(
							batchTransaction.getBatchTransactionId(),
							BATCH_STATUS_CD.Sent.toString(), "EPWF_APP",
							new Timestamp(Calendar.getInstance()
									.getTimeInMillis()), null);
				}				
	
				// ARMS only: the file is copied to the ARMS folder and to the archive in one pass,
				// then the original is deleted.
				if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {
					try {
						log.info("COPYING TO ARMS FOLDER");
						if (destination
								.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {
							completeDestPath = epwfPmtPostingFileDestLoc
									+ MiscUtils.getApplicationProperty(
											"EPWFPaymentPostingFile",
											ARMS_FOLDER);
						}
						log.info("completeDestPath " + completeDestPath);
						epwfCopyFileDestination = new File(completeDestPath);
						if (!epwfCopyFileDestination.exists()) {
							epwfCopyFileDestination.mkdirs();
						}
						File archiveDestination= new File(archiveDirectoryPath);
						if (!archiveDestination.exists()) {
							archiveDestination.mkdirs();
						}
						// Directory and file name are joined by plain concatenation with no
						// separator, so the ARMS folder value appended to the destination
						// location, and the archive directory, must end with a path separator for
						// the files to land inside those directories.
						paymentPostingFileCopy = new File(completeDestPath
								+ epwfPaymentPostingFileName);
						paymentPostingFileArchive = new File(archiveDirectoryPath
								+ epwfPaymentPostingFileName);
						fileInputStream = new FileInputStream(paymentpostingFile);
						fileOutputStream1 = new FileOutputStream(paymentPostingFileCopy);
						fileOutputStream2 = new FileOutputStream(paymentPostingFileArchive);
						// Reads 1024-byte chunks and writes each chunk to both copies; read
						// returns -1 at end of file, which ends the loop. The writer is still
						// open, but populateTrailerRecord flushed it, so the whole content is on
						// disk.
						byte[] buffer = new byte[1024];
	
						int len = 0;
						while ((len = fileInputStream.read(buffer)) > 0) {
							fileOutputStream1.write(buffer, 0, len);
							fileOutputStream2.write(buffer, 0, len);
						}
						log.info("FILES COPIED");
						// The second argument false grants execute and write permission to every
						// user, not only the owner.
						paymentPostingFileCopy.setExecutable(true, false);
						paymentPostingFileCopy.setWritable(true, false);
						paymentPostingFileArchive.setExecutable(true, false);
						paymentPostingFileArchive.setWritable(true, false);
	
						// A failed delete is only logged; the copies remain and the method goes on
						// to return true.
						if (paymentpostingFile.delete()) {
							log.info("** Deleted " + epwfPaymentPostingFileName
									+ " **  from " + epwfDataFileDestination);
						} else {
							log.info("Failed to delete "
									+ epwfPaymentPostingFileName + " **  from "
									+ epwfDataFileDestination);
						}
					} catch (IOException ioEx) {
						log.error("Exception Occured while copying file to FTP location ", ioEx);
						paymentPostingFileEmailSubject = MiscUtils
								.getApplicationProperty("EPWFPaymentPostingFile",
										"email.subject.ioexception");
						AlarmLogger
								.sendEmailandLogAlarm(
										null,
										destination
												+ " - "
												+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
														.toString(),
										"Caught Exception while copying the posting request file to ftp location : \n"
												+ ioEx,
										paymentPostingFileEmailSubject, 5000);
						return false;
					} catch (Exception e) {
						log.error("Exception Occured while copying file to FTP location ", e);
						paymentPostingFileEmailSubject = MiscUtils
								.getApplicationProperty("EPWFPaymentPostingFile",
										"email.subject.exception");
						AlarmLogger
								.sendEmailandLogAlarm(
										null,
										destination
												+ " - "
												+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
														.toString(),
										"Runtime Exception caught while copying the posting request file to ftp location: \n"
												+ e,
										MiscUtils.getApplicationProperty(
												"EPWFPaymentPostingFile",
												"email.subject.exception"), 5000);
						return false;
					} finally {
						// Each stream is closed in its own try so one failing close does not skip
						// the others.
						try {
							if (fileInputStream != null) {
								fileInputStream.close();
							}
						} catch (IOException fileInputStreamExc) {
							log.error("Exception occured while closing FileInputStream resource",fileInputStreamExc);
						}
	
						try {
							if (fileOutputStream1 != null) {
								fileOutputStream1.close();
							}
						} catch (IOException fileOutputStream1Exc) {
							log.error("Exception occured while closing FileInputStream resource",fileOutputStream1Exc);
						}
						try{
							if(fileOutputStream2 != null){
								fileOutputStream2.close();
							}
						} catch (IOException fileOutputStream2Exc) {
							log.error("Exception occured while closing FileInputStream resource",fileOutputStream2Exc);
						}
					}
				}
	
			} else {
				return false;
			}
	
		} catch (Exception exception) {
			// Any failure inside the outer try, including DAO exceptions from the per-payment
			// work, ends here as an alarm and a false return instead of propagating.
			log.error("Exception Occured in populateFileDetails ",exception);
			paymentPostingFileEmailSubject = MiscUtils
					.getApplicationProperty("EPWFPaymentPostingFile",
							"email.subject.exception");
			AlarmLogger.sendEmailandLogAlarm(null, destination + " - "
					+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString(),
					"Runtime Exception caught while populating file details",
					MiscUtils.getApplicationProperty("EPWFPaymentPostingFile",
							"email.subject.exception"), 5000);
			return false;
		} finally {
			// Runs on every exit from the try, including early false returns. Both writers are
			// closed only when both were created, and the XCASH suffix change runs even when
			// writing stopped partway.
			try {
				if (paymentPostingFileWritter != null
						&& paymentPostingFileBufferedWriter != null) {
					paymentPostingFileWritter.close();
					paymentPostingFileBufferedWriter.close();

				}
				// Renaming the XCASH .TMP file to .txt
				if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())) {
					FileProcessUtil.appendFileSuffix(paymentpostingFileName,"txt");		 
				}
			} catch (IOException e) {
				log.error("Buffered writers are not closed properly", e);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc
												.toString(),
								"Exception caught while while closing the buffered writers: \n"
										+ e,
								MiscUtils.getApplicationProperty(
										"EPWFPaymentPostingFile",
										"email.subject.exception"), 5000);
			} 
		}
		// Sends a summary of wait-notification failures when the buffer holds any ids; the
		// substring drops the last character, which assumes a separator follows the final id.
		if(failedPaymentIdStr != null && failedPaymentIdStr.length() >  0){
			emailContent = emailContent.concat(failedPaymentsContent)
			.concat(failedPaymentIdStr.substring(0, failedPaymentIdStr.length() - 1));
			paymentPostingFileEmailSubject = MiscUtils
			.getApplicationProperty("EPWFPaymentPostingFile",
					"email.subject.triggerwaitfail");
			AlarmLogger.sendEmail(null, destination + " - "
					+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString(),
					emailContent, paymentPostingFileEmailSubject);
		}
		log.info("(-)populateFileDetails");
		return true;
	}

	// This method is used to launch notification process for a failure paymentID.
	public static void sendFailureNotification(String emailContent,String subject) {
		// Any exception from the notification helper is logged and reported with an alarm message;
		// nothing is rethrown to the caller.
		try{
			NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent,
						subject, null);
		}catch(Exception e){
			log.error("RemoteException while invoking the EPWF NotificationProcess",e);
			AlarmLogger.sendMessage(9004);
		}
				
	}
	/**
	 * This method writes header record value to the file.
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param batchTransactionSeqNum
	 * @return
	 */
	public static boolean populateHeaderRecord(
			BufferedWriter paymentPostingFileBufferedWriter,
			Long batchTransactionSeqNum, String epwfPaymentPostingFileName, String destination) {
		// Header layout, in minimum widths: H (1), "EPWF" (8), file name without its last four
		// characters (44), date (8), time (4), batch sequence zero-padded to 4, and 281 spaces,
		// giving 350 characters. For example, POST_D.TXT is written as POST_D. %-Ns pads but never
		// truncates, so a longer value widens the line.
		log.info("(+) populatHeaderRecord");
		boolean headerRecordInsertStatus = true;
		try {
			StringBuffer headerRecord = new StringBuffer();
			headerRecord
					.append(String.format("%-1s", REC_TYPE.H.name()));
			headerRecord.append(String.format("%-8s", "EPWF"));
			headerRecord.append(String.format("%-44s", epwfPaymentPostingFileName.substring(0, epwfPaymentPostingFileName.length() - 4)));
			headerRecord.append(String.format("%-8s",
					DateUtil.dateFormatterWithNoSlash(new Date(System
							.currentTimeMillis()))));
			headerRecord.append(String.format("%-4s",
					DateUtil.getTime(new Date(System.currentTimeMillis()))));

			headerRecord.append(String.format("%-4s", MiscUtils
					.zeroPadString(
							String.valueOf(batchTransactionSeqNum),
							BATCH_SEQ_NUM_LENGTH)));
			headerRecord.append(String.format("%-281s", filler));
			paymentPostingFileBufferedWriter.write(headerRecord.toString());
			paymentPostingFileBufferedWriter.newLine();
			paymentPostingFileBufferedWriter.flush();
		} catch (Exception ioEx) {
			// Any exception here, not only IOException, turns into a false return after an alarm.
			headerRecordInsertStatus = false;
			log.error("Problem Occured while inserting the Header Record to the file"
					+epwfPaymentPostingFileName
					+" \n Caugth IOException : ",ioEx);
			AlarmLogger.sendEmailandLogAlarm(null, destination + " - "
					+ EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString(),
					"Failed to create Posting file [IOException occured while creating Header record] : \n"
							+ ioEx, destination + " - " + EPWFProcessDef.BatchProcesses.PostingRequestFileProc.toString()
							+ ": Caught IOException", 5000);
		}
		log.error("(-) populatHeaderRecord");
		return headerRecordInsertStatus;
	}
	
	/**
	 * This method writes Trailer record value to the file.
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param totalRecords
	 * @return
	 */
	public static boolean populateTrailerRecord(
			BufferedWriter paymentPostingFileBufferedWriter, int totalRecords,
			String epwfPaymentPostingFileName, String destination) {

		// Trailer layout: T, then (detail count + 2) zero-padded to 9 so that header and trailer
		// are included, a space, the detail count zero-padded to 9, and 330 spaces, for 350
		// characters. Three detail lines give T000000005 000000003. No newline is written after
		// the trailer.
		log.info("(+) populateTrailerRecord");
		boolean trailerRecordInsertStatus = true;
		try {
			StringBuffer trailerRecord = new StringBuffer();
			trailerRecord.append(String.format("%-1s", REC_TYPE.T
					.name()));
			trailerRecord.append(String.format("%09d", totalRecords + 2));
			trailerRecord.append(String.format("%-1s", filler));
			trailerRecord.append(String.format("%09d", totalRecords));
			trailerRecord.append(String.format("%-330s", filler));
			paymentPostingFileBufferedWriter.write(trailerRecord.toString());
			paymentPostingFileBufferedWriter.flush();
		} catch (IOException ioEx) {
			trailerRecordInsertStatus = false;
			log.error("Problem Occured while inserting the Trailer Record to the file :"
					+ epwfPaymentPostingFileName, ioEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							null, destination + " - " + EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to create Posting file [Exception occured while creating Trailer record] : \n"
									+ ioEx,
							paymentPostingFileEmailSubject, 5000);
		}
		log.info("(-) populateTrailerRecord");
		return trailerRecordInsertStatus;
	}

	/**
	 * Populate EPWFPaymentPosting file bean
	 * 
	 * @param paymentDetails
	 * @param entityDetails
	 * @param postingAllocation
	 * @param destination
	 * @return EPWFPaymentPostingFile
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public static EPWFPaymentPostingFile populateEPWFPaymentPostingList(
			Payment paymentDetails, EntityAllocation entityDetails,
			PostingAllocation postingAllocation, String destination) throws ServiceLocatorException,
			EPWFDAOException {
		// Builds one detail bean from a payment, the chosen entity allocation (possibly null) and
		// a posting allocation. Fields with no value get the one-space filler or 0, which the
		// writer later pads to width.
		log.info("(+) populateEPWFPaymentPostingList()");
		log.info("Populating EPWFPaymentPostingFile for the payment Id :" + paymentDetails.getPaymentId());
		Address addressDetails = null;
		String transRtnCd = null;
		EPWFPaymentPostingFile epwfPaymentPostingFile = new EPWFPaymentPostingFile();
		log.info("Payment Details " + paymentDetails);

		Iterator<PaymentAddress> paymentAddressIterator = paymentDetails
				.getPaymentAddresses().iterator();
		// Each address overwrites addressDetails, and a non-BLG address resets it to null, so a
		// billing address survives only when it is the last one the iterator returns.
		while (paymentAddressIterator.hasNext()) {
			PaymentAddress paymentAddress = paymentAddressIterator
					.next();
			if (paymentAddress.getAddressTypeCd().equalsIgnoreCase(
					(ADDRESS_TYPE.BLG).toString())) {
				addressDetails = paymentAddress.getAddress();
				log.info("Address Details " + addressDetails);
			}else{
				addressDetails = null;
				log.info("Address Details :" +addressDetails);
			}

		}

		// XCASH takes the input channel from the PostingPmtSrcId rule's description when the rule
		// is marked "Y" (in any case) and otherwise from the payment. PPP, ARMS and AVS use the
		// payment's channel and also fill vendor, masked card and card type, which the other
		// branch leaves unset.
		if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())){
			PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache
					.getInstance();
			PaymentProcessRuleRef rule = cache.getPaymentProcRule(
					paymentDetails.getInputChannelCd(), paymentDetails
							.getSourceApplicationCd(), "PostingPmtSrcId",
					paymentDetails.getBillingApplicationCd(), paymentDetails.getPaymentMethodCd());

			if (rule != null && rule.getRuleAppliedInd() != null && rule.getRuleAppliedInd().equalsIgnoreCase("Y")){
				log.info("getting from PPRF");
				epwfPaymentPostingFile.setInputChannelCd(rule
						.getRuleDsc());
			}else{
				epwfPaymentPostingFile.setInputChannelCd(paymentDetails
						.getInputChannelCd());
			}
		}else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString()) || 
				  destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString()) || 
				  destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString())){
			epwfPaymentPostingFile.setInputChannelCd(paymentDetails.getInputChannelCd());
			epwfPaymentPostingFile.setVendorId("EPWF");
			if (paymentDetails.getMaskedPaymentAcctNo()!= null){
				String last4Digits = paymentDetails.getMaskedPaymentAcctNo();
				int x=4;
				// Takes the last four characters of the masked account number; a value shorter
				// than four leaves the masked card field unset.
				if (last4Digits != null && last4Digits.length() >= 4) {
					epwfPaymentPostingFile.setMaskedCardNum(last4Digits.trim().substring(last4Digits.length() - x, last4Digits.length()));
				}
			}else{
				epwfPaymentPostingFile.setMaskedCardNum(filler);
			}
			if (paymentDetails.getCardTypeCd()!= null){
				epwfPaymentPostingFile.setCardType(paymentDetails.getCardTypeCd());
			}else{
				epwfPaymentPostingFile.setCardType(filler);
			}
		}
		
		epwfPaymentPostingFile
				.setTransMethodType(determineTransactionMethodType(paymentDetails));

		epwfPaymentPostingFile
				.setTransVoucherType(determineTransVoucherType(paymentDetails));

		epwfPaymentPostingFile.setTransKey(paymentDetails.getPaymentId()
				.toString());

		// The original key and status come from the associated payment. Its status is looked up
		// only when this payment's own status is non-null; otherwise both blank fields are used.
		if (paymentDetails.getAssociatedPaymentId() != null) {
			epwfPaymentPostingFile.setOriginalTransKey(paymentDetails
					.getAssociatedPaymentId().toString());
			if (paymentDetails.getPaymentStatusCd() != null) {
				epwfPaymentPostingFile.setOriginalStatus(determineOriginalStatus(paymentDetails
						.getAssociatedPaymentId()));
			} else {
				epwfPaymentPostingFile.setOriginalStatus(filler);
			}
		} else {

			epwfPaymentPostingFile.setOriginalTransKey(filler);
			epwfPaymentPostingFile.setOriginalStatus(filler);
		}

		epwfPaymentPostingFile.setTransDate(DateUtil
				.dateFormatterWithNoSlash(paymentDetails.getPaymentProcDt()));

		// The amount comes from the single chosen entity allocation when there is one, otherwise
		// from the posting allocation total, and is formatted by MiscUtils with length 11.
		if (entityDetails != null) {
			epwfPaymentPostingFile.setTransAmt(MiscUtils.formatAmtPerCRISFormat(
					entityDetails.getAllocationAmt(), TRANSACTION_AMT_LENGTH));
		}else if (postingAllocation != null) {
			
			epwfPaymentPostingFile.setTransAmt(MiscUtils.formatAmtPerCRISFormat(
					postingAllocation.getTotalAmt(), TRANSACTION_AMT_LENGTH));
		}
		epwfPaymentPostingFile.setTransAmtCrdDbt(paymentDetails
				.getTransactionTypCd());

		// A return code is looked up only for ACH or CHK chargebacks: the first settlement
		// message's response code, cut to three characters, so ABCD becomes ABC. Every other
		// payment gets a blank.
		if (!MiscUtils.isStringNullOrEmpty(paymentDetails
				.getPaymentMethodCd())
				&& (paymentDetails.getPaymentMethodCd()
						.equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()) || paymentDetails.getPaymentMethodCd()
						.equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.name()))
				&& paymentDetails.getTransactionTypCd().equals(
						EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.name())) {
			transRtnCd = determineTransRtnCd(paymentDetails.getPaymentId());
			log.info("determined TransRtnCd is :"+transRtnCd);
			if (transRtnCd != null) {
				if(transRtnCd.length() > 3){
					epwfPaymentPostingFile.setTransRtnCd(transRtnCd.substring(0,
							3));
				}else{
					epwfPaymentPostingFile.setTransRtnCd(transRtnCd);
				}
				
			} else {
				epwfPaymentPostingFile.setTransRtnCd(filler);
			}

		} else {
			epwfPaymentPostingFile.setTransRtnCd(filler);
		}

		if (paymentDetails.getBillingApplicationAccntId() != null) {
			epwfPaymentPostingFile.setBillingAcctId(paymentDetails
					.getBillingApplicationAccntId().toString());
		} else {
			epwfPaymentPostingFile.setBillingAcctId(filler);
		}
		epwfPaymentPostingFile.setSortCd(filler);

		// FB is written as transaction type P with a blank serial. FB then falls through to the
		// final else below, which sets no serial number, which is why it is set here.
		if (paymentDetails.getPaymentTypeCd().equals(
				EPWFReferenceDataConstants.PAYMENT_TYPE.FB.name())) {
			epwfPaymentPostingFile
					.setTransType(EPWFReferenceDataConstants.PAYMENT_TYPE.P.name());
			epwfPaymentPostingFile.setSerialNo(filler);
		} else {
			epwfPaymentPostingFile
					.setTransType(paymentDetails.getPaymentTypeCd());
		}

		epwfPaymentPostingFile.setCashDpc(filler);
		epwfPaymentPostingFile.setJrlDpc(filler);
		epwfPaymentPostingFile.setInterestAmt(dfiller);
		epwfPaymentPostingFile.setInterestAmtCrdDbt(filler);
		epwfPaymentPostingFile.setSecDepositApplyCd(filler);
		// Entity code from the chosen allocation, cut to four characters to match the 4-wide
		// entity field.
		if(entityDetails != null){
			if(entityDetails.getEntityCd().length() > 4){
				epwfPaymentPostingFile.setEntity(entityDetails.getEntityCd().substring(0,
						4));
			}else{
				epwfPaymentPostingFile.setEntity(entityDetails.getEntityCd());
			}
		}else{
			epwfPaymentPostingFile.setEntity(filler);
		}

		// P payments get blank order, name, address and serial. AD, AP and D fill them from the
		// payment, billing address and entity allocation. Any other type gets blank order, name
		// and address, and only FB has a serial set.
		if (EPWFReferenceDataConstants.PAYMENT_TYPE.P.name().equals(
				paymentDetails.getPaymentTypeCd())) {
			epwfPaymentPostingFile.setServiceOrderNbr(filler);
			epwfPaymentPostingFile.setCustomerName(filler);
			epwfPaymentPostingFile.setCustomerAddress(filler);
			epwfPaymentPostingFile.setSerialNo(filler);
		} else if (EPWFReferenceDataConstants.PAYMENT_TYPE.AD.name().equals(
				paymentDetails.getPaymentTypeCd())
				|| EPWFReferenceDataConstants.PAYMENT_TYPE.AP.name().equals(
						paymentDetails.getPaymentTypeCd())
				|| EPWFReferenceDataConstants.PAYMENT_TYPE.D.name().equals(
						paymentDetails.getPaymentTypeCd())) {
			if (paymentDetails.getOrderNo() != null) {
				epwfPaymentPostingFile.setServiceOrderNbr(paymentDetails
						.getOrderNo());
			} else {
				epwfPaymentPostingFile.setServiceOrderNbr(filler);
			}

			// Name precedence: "first last" with one space between, then last name alone, then
			// first name alone, then business name, then blank.
			if (paymentDetails.getLastNm() != null) {
				if(paymentDetails.getFirstNm() != null) {
					epwfPaymentPostingFile.setCustomerName(paymentDetails.getFirstNm() 
							+ filler + paymentDetails.getLastNm());
				}else {
					epwfPaymentPostingFile.setCustomerName(paymentDetails.getLastNm());
				}
			} else if(paymentDetails.getFirstNm() != null) {
				epwfPaymentPostingFile.setCustomerName(paymentDetails.getFirstNm());
			} else if(paymentDetails.getBusinessNm() != null && paymentDetails.getBusinessNm() != "") {
				epwfPaymentPostingFile.setCustomerName(paymentDetails.getBusinessNm());
			} else {
				epwfPaymentPostingFile.setCustomerName(filler);
			}

			// The address is formatted only when the kept billing address has a primary line;
			// formatCustomerAddress keeps it within the 60-wide field.
			if (addressDetails != null) {
				if (addressDetails.getPrimaryDeliveryAdrs() != null) {
					epwfPaymentPostingFile
							.setCustomerAddress(formatCustomerAddress(addressDetails));
				} else {
					epwfPaymentPostingFile.setCustomerAddress(filler);
				}
			} else {
				epwfPaymentPostingFile.setCustomerAddress(filler);
			}

			if(entityDetails != null){
				if (entityDetails.getSerialNo() != null) {
					epwfPaymentPostingFile
							.setSerialNo(entityDetails.getSerialNo().toString());
					log.info("SerialNo "+entityDetails.getSerialNo().toString());
				} else {
					epwfPaymentPostingFile.setSerialNo(filler);
				}
			}else{
				epwfPaymentPostingFile.setSerialNo(filler);
			}
		} else {
			epwfPaymentPostingFile.setServiceOrderNbr(filler);
			epwfPaymentPostingFile.setCustomerName(filler);
			epwfPaymentPostingFile.setCustomerAddress(filler);
		}
		// The raw billing application code, with CRIS variants not merged, is stored so that the
		// writer can tell CRIS-E apart when formatting the serial number.
		epwfPaymentPostingFile.setBillingAcctCode(paymentDetails.getBillingApplicationCd());

		if (paymentDetails.getSourceSysTransactionId() != null) {
			epwfPaymentPostingFile.setSrcSystemTranId(paymentDetails
					.getSourceSysTransactionId().toString());
		} else {
			epwfPaymentPostingFile.setSrcSystemTranId(filler);
		}
		if (paymentDetails.getBankRoutingCd() != null){
			epwfPaymentPostingFile.setBankRoutingCd(paymentDetails
					.getBankRoutingCd().toString());
		} else {
			epwfPaymentPostingFile.setBankRoutingCd(filler);
		}
		if (paymentDetails.getCheckNo() != null) {
			epwfPaymentPostingFile.setCheckNo(paymentDetails.getCheckNo());
		} else {
			// With no check number the value is 0, which the ARMS branch of the writer prints as
			// "0" followed by four spaces.
			epwfPaymentPostingFile.setCheckNo((long)dfiller);
		}
		log.info("(-) populateEPWFPaymentPostingList()");
		return epwfPaymentPostingFile;
	}

	/**
	 * This method writes to the payment posting file.
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param epwfPaymentPostingFile
	 * @return
	 */
	public static boolean writeToPaymentPostingFile(
			BufferedWriter paymentPostingFileBufferedWriter,
			EPWFPaymentPostingFile epwfPaymentPostingFile, String destination) {
		// Writes one detail line. Its minimum width is 364 characters, and the ARMS-only columns
		// take the same 68 characters as the blank run used for other destinations, so the
		// trailing masked card and card type columns line up. Returns false after an alarm on any
		// exception.
		log.info("(+) writeToPaymentPostingFile");
		log.info("Payment Id :" + epwfPaymentPostingFile.getTransKey()
				+ " is writing To file");
		boolean detailRecordInsertStatus = true;
		String transAmountCrdOrDbt = null;
		try {
			// Payment and ChargebackReversal are credits (CR), Refund and Chargeback are debits
			// (DB), and anything else is blank. A null transaction type throws here, and the
			// generic catch turns that into a false return.
			if (epwfPaymentPostingFile
					.getTransAmtCrdDbt()
					.equals(
							EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment
									.toString())
					|| epwfPaymentPostingFile
							.getTransAmtCrdDbt()
							.equals(
									EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
											.toString())) {
				transAmountCrdOrDbt = "CR";
			} else if (epwfPaymentPostingFile
					.getTransAmtCrdDbt()
					.equals(
							EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund
									.toString())
					|| epwfPaymentPostingFile
							.getTransAmtCrdDbt()
							.equals(
									EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
											.toString())) {
				transAmountCrdOrDbt = "DB";
			} else {
				transAmountCrdOrDbt = filler;
			}

			StringBuffer paymentPostingFileBuffer = new StringBuffer();
			paymentPostingFileBuffer.append(String.format("%-1s",
					REC_TYPE.I.name()));
			// All four known destinations write the input channel in this 8-character column; the
			// vendor id appears only for other destination values.
			if(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString().equals(destination) 
					|| EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString().equals(destination) 
					|| EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString().equals(destination)
					|| EPWFReferenceDataConstants.APPLICATION_CD.AVS.toString().equals(destination) 
					){
				paymentPostingFileBuffer.append(String.format("%-8s", epwfPaymentPostingFile.getInputChannelCd()));
			} else {
				paymentPostingFileBuffer.append(String.format("%-8s", epwfPaymentPostingFile.getVendorId()));
			}
			paymentPostingFileBuffer.append(String.format("%-4s",
					epwfPaymentPostingFile.getTransMethodType()));
			paymentPostingFileBuffer.append(String.format("%-4s",
					epwfPaymentPostingFile.getTransVoucherType()));

			// A blank key is written as spaces; any other value is zero-padded by MiscUtils to 15
			// before formatting. The original key below follows the same rule.
			if (filler.equalsIgnoreCase(epwfPaymentPostingFile.getTransKey())) {
				paymentPostingFileBuffer.append(String.format("%-"
						+ TRANS_KEY_LENGTH + "s", epwfPaymentPostingFile
						.getTransKey()));
			} else {
				paymentPostingFileBuffer.append(String.format("%-"
						+ TRANS_KEY_LENGTH + "s", MiscUtils
						.formatStrToZeroPadded(epwfPaymentPostingFile
								.getTransKey(), TRANS_KEY_LENGTH)));
			}
			if (filler.equalsIgnoreCase(epwfPaymentPostingFile
					.getOriginalTransKey())) {
				paymentPostingFileBuffer.append(String.format("%-"
						+ ORIGINAL_TRANS_KEY_LENGTH + "s",
						epwfPaymentPostingFile.getOriginalTransKey()));
			} else {
				paymentPostingFileBuffer.append(String.format("%-"
						+ ORIGINAL_TRANS_KEY_LENGTH + "s", MiscUtils
						.formatStrToZeroPadded(epwfPaymentPostingFile
								.getOriginalTransKey(),
								ORIGINAL_TRANS_KEY_LENGTH)));
			}
			paymentPostingFileBuffer.append(String.format("%-8s",
					epwfPaymentPostingFile.getOriginalStatus()));
			paymentPostingFileBuffer.append(String.format("%-4s", filler));
			paymentPostingFileBuffer.append(String.format("%-8s",
					epwfPaymentPostingFile.getTransDate()));
			// The amount column is 9 wide while the amount was formatted with length 11; %-9s
			// never truncates, so a longer value shifts every later column.
			paymentPostingFileBuffer.append(String.format("%-9s",
					epwfPaymentPostingFile.getTransAmt()));
			paymentPostingFileBuffer.append(String.format("%-2s",
					transAmountCrdOrDbt));
			paymentPostingFileBuffer.append(String.format("%-3s",
					epwfPaymentPostingFile.getTransRtnCd()));
			paymentPostingFileBuffer.append(String.format("%-24s",
					epwfPaymentPostingFile.getBillingAcctId()));
			paymentPostingFileBuffer.append(String.format("%-1s",
					epwfPaymentPostingFile.getSortCd()));
			// The only right-aligned text field: P is written as " P".
			paymentPostingFileBuffer.append(String.format("%2s",
					epwfPaymentPostingFile.getTransType()));
			paymentPostingFileBuffer.append(String.format("%-2s",
					epwfPaymentPostingFile.getCashDpc()));
			paymentPostingFileBuffer.append(String.format("%-2s",
					epwfPaymentPostingFile.getJrlDpc()));
			paymentPostingFileBuffer.append(String.format("%-4s",
					epwfPaymentPostingFile.getEntity()));
			// populateEPWFPaymentPostingList always sets this to 0, so the column is nine zeros.
			paymentPostingFileBuffer.append(String.format("%09d",
					epwfPaymentPostingFile.getInterestAmt().intValue()));
			paymentPostingFileBuffer.append(String.format("%-2s",
					epwfPaymentPostingFile.getInterestAmtCrdDbt()));
			paymentPostingFileBuffer.append(String.format("%-1s",
					epwfPaymentPostingFile.getSecDepositApplyCd()));
			String billingAppCode = epwfPaymentPostingFile.getBillingAcctCode();
			log.info("BillingApplicationCd " +billingAppCode);
			// Serial numbers are written only for CRIS, CRIS-W, CRIS-E and CRIS-C, compared
			// without case. A blank stays blank, CRIS-E is written unpadded, and the other
			// variants are zero-padded to 7; every other billing code gets seven spaces.
			if (billingAppCode.equalsIgnoreCase("CRIS") ||
				billingAppCode.equalsIgnoreCase("CRIS-W") ||  
				billingAppCode.equalsIgnoreCase("CRIS-E") ||  
				billingAppCode.equalsIgnoreCase("CRIS-C")) {
				log.info("Adding serial no. for CRIS billingAppCodes to posting files only");			
				if (filler.equalsIgnoreCase(epwfPaymentPostingFile
						.getSerialNo())) {
					paymentPostingFileBuffer.append(String.format("%-"
							+ SERIAL_NO_LENGTH + "s", epwfPaymentPostingFile
							.getSerialNo()));
				} else if(billingAppCode.equalsIgnoreCase("CRIS-E")) {
					paymentPostingFileBuffer.append(String.format("%-"
							+ SERIAL_NO_LENGTH + "s", epwfPaymentPostingFile
							.getSerialNo()));
				} else {
					paymentPostingFileBuffer.append(String.format("%-"
							+ SERIAL_NO_LENGTH + "s", MiscUtils
							.formatStrToZeroPadded(epwfPaymentPostingFile
									.getSerialNo(), SERIAL_NO_LENGTH)));
				}
			} else {
				paymentPostingFileBuffer.append(String.format("%-7s", filler));
			}

			paymentPostingFileBuffer.append(String.format("%-9s",
					epwfPaymentPostingFile.getServiceOrderNbr()));
			paymentPostingFileBuffer.append(String.format("%-60s",
					epwfPaymentPostingFile.getCustomerName()));
			paymentPostingFileBuffer.append(String.format("%-60s",
					epwfPaymentPostingFile.getCustomerAddress()));
			paymentPostingFileBuffer.append(String.format("%-18s",
					epwfPaymentPostingFile.getSrcSystemTranId()));
			// ARMS lines carry the routing code (15), the first five characters of the check
			// number (5) and 48 spaces, which adds up to the 68 spaces written for other
			// destinations.
			if(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString().equals(destination)){
				paymentPostingFileBuffer.append(String.format("%-15s",
						epwfPaymentPostingFile.getBankRoutingCd()));
				if(epwfPaymentPostingFile.getCheckNo().toString().length() > 5){
					paymentPostingFileBuffer.append(String.format("%-5s",epwfPaymentPostingFile.getCheckNo().toString().substring(0, 5)));
				}else{
					paymentPostingFileBuffer.append(String.format("%-5s",
						epwfPaymentPostingFile.getCheckNo()));
				}
				paymentPostingFileBuffer.append(String.format("%-48s", filler));
			} else {
				paymentPostingFileBuffer.append(String.format("%-68s", filler));
			}
			paymentPostingFileBuffer.append(String.format("%-4s",
					epwfPaymentPostingFile.getMaskedCardNum()));
			paymentPostingFileBuffer.append(String.format("%-10s",
					epwfPaymentPostingFile.getCardType()));
			paymentPostingFileBufferedWriter.write(paymentPostingFileBuffer
					.toString());
			paymentPostingFileBufferedWriter.newLine();
			paymentPostingFileBufferedWriter.flush();
		} catch (IOException ioEx) {
			// IOException and other exceptions differ only in the alarm subject and code they
			// send; both return false.
			detailRecordInsertStatus = false;
			log.error(" IO Exception Occured while writing "
					+ epwfPaymentPostingFile.getTransKey() + " to file.",ioEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							epwfPaymentPostingFile.getTransKey(),
							destination + " - " +EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to create Posting file [Exception occured while writing payment record record] : \n"
									+ ioEx,
							paymentPostingFileEmailSubject, 5000);

		} catch (Exception e) {
			detailRecordInsertStatus = false;
			log.error(" Error Occured while writing "
					+ epwfPaymentPostingFile.getTransKey() + " to file.",e);
			AlarmLogger
					.sendEmailandLogAlarm(
							epwfPaymentPostingFile.getTransKey(),
							destination + " - " +EPWFProcessDef.BatchProcesses.PostingRequestFileProc
									.toString(),
							"Failed to create Posting file [Exception occured while writing payment record record] : \n"
									+ e, MiscUtils
									.getApplicationProperty(
											"EPWFPaymentPostingFile",
											"email.subject.triggerwaitfail"), 5087);
		}
		log.info("(-) writeToPaymentPostingFile");
		return detailRecordInsertStatus;
	}

	/**
	 * This method determines the transaction method type depending upon
	 * payment.
	 * 
	 * @param paymentRec
	 * @return transaction method type
	 */
	public static String determineTransactionMethodType(Payment paymentRec) {
		// Maps payment method and schedule to a four-character code. CARD or ACH count only when
		// OneTime or Scheduled (OCC, OACH). CASH, EDI, SHTG and PDEP give CASH, CHK gives CHK, ATM
		// gives OCC, and anything else stays blank.
		log.info("(+) determineTransactionMethodType()");
		String transMethdType = filler;
		String paymentMethdCd = paymentRec.getPaymentMethodCd();
		String paymentSchedule = paymentRec.getPaymentScheduleCd();
		if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equals(
				paymentMethdCd)) {
			if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()
					.equals(paymentSchedule)
					|| EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString()
							.equals(paymentSchedule)) {
				transMethdType = "OCC";
			}			
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
				.equals(paymentMethdCd)) {
			if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()
					.equals(paymentSchedule)
					|| EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString()
							.equals(paymentSchedule)) {
				transMethdType = "OACH";
			}
			
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "CASH";
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "CHK";
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "OCC";
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "CASH";
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.SHTG.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "CASH";
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.PDEP.toString()
				.equals(paymentMethdCd)) {
			transMethdType = "CASH";
		} 
		
		// Recurring overrides the result above, and it uses the payment's own destination code
		// rather than the batch destination: ARMS gives REC, while XCASH, PPP and AVS give RACH
		// for ACH and RCC for CARD. For example, a recurring CARD payment to XCASH skips OCC and
		// becomes RCC.
		if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString()
				.equals(paymentSchedule)) {
			if (EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString().equals(
					paymentRec.getDestApplicationCd())) {
				transMethdType = "REC";
			} else if (EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString()
					.equals(paymentRec.getDestApplicationCd())) {
				if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RACH";
				} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RCC";
				}
			}else if (EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString()
					.equals(paymentRec.getDestApplicationCd())) {
				if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RACH";
				} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RCC";
				}
			}else if (EPWFReferenceDataConstants.APPLICATION_CD.AVS.toString()
					.equals(paymentRec.getDestApplicationCd())) {
				if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RACH";
				} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString()
						.equals(paymentMethdCd)) {
					transMethdType = "RCC";
				}
			}
		}

		log.info("(-) determineTransactionMethodType()");
		return transMethdType;
	}
	
	/**
	 * This method determines transaction voucher type from payment trans type.
	 * 
	 * @param paymentRec
	 * @return transVoucherType
	 */
	public static String determineTransVoucherType(Payment paymentRec) {
		log.info("(+) determineTransVoucherType()");
		String transVoucherType = null;
		// Voucher letters: Payment I, Refund C, Chargeback B, ChargebackReversal R, and N for any
		// other or null type.
		String paymentTransType = paymentRec.getTransactionTypCd();
		if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equals(
				paymentTransType)) {
			transVoucherType = "I";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString()
				.equals(paymentTransType)) {
			transVoucherType = "C";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()
				.equals(paymentTransType)) {
			transVoucherType = "B";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
				.toString().equals(paymentTransType)) {
			transVoucherType = "R";
		} else {
			transVoucherType = "N";
		}
		log.info("(-) determineTransVoucherType()");
		return transVoucherType;
	}

	/**
	 * This method gets the totalTransaction amount for a trigger.
	 * 
	 * @return transaction amount
	 */
	public static Double getTotalTransactionAmt(String destination,String comboAccntInd) {
		// Signed total for the batch row, taken from aggregates grouped by transaction type:
		// Payment and ChargebackReversal are added and every other type is subtracted. For
		// example, Payment 100.00 and Refund 25.50 give 74.50. The second setScale argument, 4, is
		// BigDecimal.ROUND_HALF_UP.
		log.info("(+) getTotalTransactionAmt()");
		BigDecimal totalAmt = new BigDecimal(0.00);
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			List resultList = paymentDao.getAggregateAmountsByTransType(null,null, destination, comboAccntInd);
			log.info("Number of transaction types: " + resultList.size());
			for (int i = 0; i < resultList.size(); i++) {
				Object[] data = (Object[]) resultList.get(i);
				log.info(""+data[0].toString() + "   " + data[1].toString());

				if ((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(data[0]
						.toString()))
						|| (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
								.name().equals(data[0].toString()))) {
					totalAmt = totalAmt.add((BigDecimal) data[1]).setScale(2,
							4);
				}else {
					totalAmt = totalAmt.subtract((BigDecimal) data[1]).setScale(2,
							4);
				}
			}
		} catch (ServiceLocatorException e) {
			log.fatal("Exception while locating bean", e);
		} catch (EPWFDAOException e) {
			log.fatal("Exception whileaccessing the data base", e);
		}
		log.info("(-) getTotalTransactionAmt()");
		return totalAmt.doubleValue();
	}

	/**
	 * This method gets the bank return codes from payment service message.
	 * 
	 * @param paymentId
	 * 
	 * @return bank Return Code
	 */
	public static String determineTransRtnCd(Long paymentId) {
		// Returns the response code of the first Settlement service message for the payment, or
		// null when there are none or the lookup fails.
		log.info("(+) determineTransRtnCd()");
		String returnCd = null;
		try {
			List<PaymentServiceMessage> paymentServiceMsgList = null;
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentServiceMsgList = paymentDao
					.getPaymentServiceMessagesByPaymentAndType(paymentId,
							SERVICE_TYPE_CD.Settlement.name());
			if (paymentServiceMsgList != null && paymentServiceMsgList.size() > 0) {
				returnCd = paymentServiceMsgList.get(0).getServiceResponseCd();
			} else {
				log.error("Bank return codes can't be determined");
				returnCd = null;
			}

		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-) determineTransRtnCd()");
		return returnCd;

	}

	/**
	 * This method determines the Original Status of the payment based on file
	 * format spec.
	 * 
	 * @param associatedPaymentId
	 * @return originalStatus
	 */
	public static String determineOriginalStatus(Long associatedPaymentId) {
		// Translates the associated payment's status into the file's original-status word:
		// Posting_Pending or Posting_Requested give PENDING, Posting_Error gives ERRED, and Posted
		// gives POSTED. Any other status, or a lookup failure, gives the one-space blank.
		log.info("(+) determineOriginalStatus()");
		String paymentStatus = filler;
		String status = filler;
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment paymentDetails = paymentDao.findEntityById(associatedPaymentId);
			paymentStatus = paymentDetails.getPaymentStatusCd();
			if (PAYMENT_STATUS.Posting_Pending.name().equals(paymentStatus)
					|| PAYMENT_STATUS.Posting_Requested.name().equals(paymentStatus)) {
				status = POSTING_REQUEST_STATUS.PENDING.name();
			} else if (PAYMENT_STATUS.Posting_Error.name().equals(
					paymentStatus)) {
				status = POSTING_REQUEST_STATUS.ERRED.name();
			} else if (PAYMENT_STATUS.Posted.name().equals(paymentStatus)) {
				status = POSTING_REQUEST_STATUS.POSTED.name();
			} 
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			AlarmLogger.sendMessage(9001);
		}

		log.info("(-) determineOriginalStatus()");
		return status;
	}

	/**
	 * This method populates the batch transaction record.
	 * 
	 * @param batchTransactionSeqNum
	 * @return batchTransaction
	 */
	public static BatchTransaction createBatchTransactionRecord(
			Long batchTransactionSeqNum, List<Payment> paymentList,
			String epwfPaymentPostingFileName,
			Long epwfPaymentPostingFileListSize, String destination,
			String batchTransactionType,String comboAccntInd) {
		// Builds and persists the Inprogress batch row. If the DAO lookup fails it returns null;
		// if createEntity fails it returns the unsaved object, and the caller continues with
		// whichever it receives.
		log
				.info("createBatchTransactionRecord for the batchTransactionSeqNum :"
						+ batchTransactionSeqNum);
		String destAPP = null;
		BatchTransaction batchTransaction = null;
		try {
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			batchTransaction = new BatchTransaction();
			batchTransaction.setAggregatedTransactionAmt(getTotalTransactionAmt(destination,comboAccntInd));
			batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
			log.info("BatchTransactionSeqNum " + batchTransactionSeqNum);
			batchTransaction.setBatchTransactionTyp(batchTransactionType);
			batchTransaction.setBatchStatusCd(BATCH_STATUS_CD.Inprogress
					.toString());
			// The stored destination differs from the run's destination for two of them: XCASH is
			// recorded as CRIS and ARMS as LATIS, while PPP and AVS keep their own codes.
			if(destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())){
				destAPP = APPLICATION_CD.CRIS.toString();
			}else if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {
				destAPP = APPLICATION_CD.LATIS.toString();
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())) {
				destAPP = APPLICATION_CD.PPP.toString();
			}else if (destination.equalsIgnoreCase(APPLICATION_CD.AVS.toString())) {
				destAPP = APPLICATION_CD.AVS.toString();
			}
			batchTransaction.setDestinationApplicationCd(destAPP);
			batchTransaction.setAuditFields(new AuditingFields());
			batchTransaction.setBatchDeliveryDttm(new Timestamp(new Date().getTime()));
			batchTransaction.setBatchFileNm(epwfPaymentPostingFileName);
			batchTransaction
					.setBatchRecordCnt(epwfPaymentPostingFileListSize);
			batchTransaction.setSourceApplicationCd("EPWF");
			batchTransaction = batchTransactionDao
					.createEntity(batchTransaction);
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm(null,
					destination + " - " +EPWFProcessDef.BatchProcesses.PostingRequestFileProc
							.toString(),
					"Failed to create batch transaction record: \n" + e, emailContent,
					9000);

		} catch (EPWFDAOException e) {
			log.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			AlarmLogger.sendEmailandLogAlarm(null,
					destination + " - " +EPWFProcessDef.BatchProcesses.PostingRequestFileProc
							.toString(),
					"Failed to create batch transaction record: \n" + e, emailContent,
					9001);

		}

		log.info("(-) createBatchTransactionRecord()");
		return batchTransaction;
	}

	/**
	 * This method formats the customer address to the length space specified.
	 * 
	 * @param addressDetails
	 * @return
	 */
	private static String formatCustomerAddress(Address addressDetails) {
		// Joins primary line (up to 19), secondary line (19), city (11), state (2) and postal code
		// (5), putting one space before each non-empty part after the primary line. The longest
		// result, 19+1+19+1+11+1+2+1+5, is 60 characters, exactly the customer address field
		// width.
		log.info("(+) formatCustomerAddress()");
		StringBuffer formattedAddress = new StringBuffer();
		if (!MiscUtils.isStringNullOrEmpty(addressDetails
				.getPrimaryDeliveryAdrs())) {
			if (addressDetails.getPrimaryDeliveryAdrs().length() > 19) {
				formattedAddress = formattedAddress
						.append(addressDetails.getPrimaryDeliveryAdrs()
								.substring(0, 19));
			} else {
				formattedAddress = formattedAddress.append(addressDetails
						.getPrimaryDeliveryAdrs());
			}
		}

		if (!MiscUtils.isStringNullOrEmpty(addressDetails
				.getSecondaryDeliveryAdrs())) {
			formattedAddress = formattedAddress.append(filler);
			if (addressDetails.getSecondaryDeliveryAdrs().length() > 19) {
				formattedAddress = formattedAddress
						.append(addressDetails.getSecondaryDeliveryAdrs()
								.substring(0, 19));
			} else {
				formattedAddress = formattedAddress.append(addressDetails
						.getSecondaryDeliveryAdrs());
			}
		}

		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getCityNm())) {
			formattedAddress = formattedAddress.append(filler);
			if (addressDetails.getCityNm().length() > 11) {
				formattedAddress = formattedAddress.append(addressDetails
						.getCityNm().substring(0, 11));
			} else {
				formattedAddress = formattedAddress.append(addressDetails
						.getCityNm());
			}
		}

		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getStateCd())) {
			formattedAddress = formattedAddress.append(filler);
			if (addressDetails.getStateCd().length() > 2) {
				formattedAddress = formattedAddress.append(addressDetails
						.getStateCd().substring(0, 2));
			} else {
				formattedAddress = formattedAddress.append(addressDetails
						.getStateCd());
			}
		}

		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPostalCd())) {
			formattedAddress = formattedAddress.append(filler);
			if (addressDetails.getPostalCd().length() > 5) {
				formattedAddress = formattedAddress.append(addressDetails
						.getPostalCd().substring(0, 5));
			} else {
				formattedAddress = formattedAddress.append(addressDetails
						.getPostalCd());
			}
		}

		log.info("(+) formatCustomerAddress()");
		return formattedAddress.toString();
	}

	/**
	 * This method creates the posting allocation record.
	 * 
	 * @param paymentDetails
	 * @return newPostingAllocationrecord
	 */

	private static PostingAllocation createPostingAllocationRecord(
			Payment paymentDetails,String destination) {
		// New allocation for the whole payment amount. CRIS variants are stored as plain CRIS so
		// that updatePostingAllocations recognises them later.
		PostingAllocation newPostingAllocationrecord = new PostingAllocation();
		newPostingAllocationrecord.setBillingAppAcctId(paymentDetails
				.getBillingApplicationAccntId());
		newPostingAllocationrecord.setBillingAppCd(
				getTranslatedBillingAppCdForCRIS(paymentDetails.getBillingApplicationCd()));
		newPostingAllocationrecord.setPostingStatusCd(PAYMENT_STATUS.Posting_Requested.name());
		newPostingAllocationrecord.setTotalAmt(paymentDetails.getPaymentAmt());
		newPostingAllocationrecord.setPostingStatusMsg(null);
		newPostingAllocationrecord.setAuditFields(new AuditingFields());
		newPostingAllocationrecord.setPayment(paymentDetails);
		return newPostingAllocationrecord;
	}

	/**
	 * This method updates posting allocation record.
	 * 
	 * @param postingAllocationSet
	 * @param paymentDetails
	 * @return paymentDetails
	 */
	private static Payment updatePostingAllocations(
			Set<PostingAllocation> postingAllocationSet, Payment paymentDetails) {
		AuditingFields auditFields;
		// CRIS, LATIS and PPP allocations become Posting_Requested and AVS allocations become
		// Posted, each with fresh audit fields. Allocations with any other billing code, ENS among
		// them, are left as they are.
		for (PostingAllocation postingAllocation : postingAllocationSet) {
			if (!(Billing_App_Cd.CRIS.name()).equals(postingAllocation
					.getBillingAppCd())
					&& !(Billing_App_Cd.LATIS.name()).equals(postingAllocation
							.getBillingAppCd())
					&& !(Billing_App_Cd.PPP.name()).equals(postingAllocation
							.getBillingAppCd())) {
				
				// AVS allocations are marked Posted.
				if((Billing_App_Cd.AVS.name()).equals(postingAllocation.getBillingAppCd())){
					postingAllocation.setPostingStatusCd(PAYMENT_STATUS.Posted.name());
					auditFields = postingAllocation.getAuditFields();
					auditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					auditFields.setLastUpdatedBy("EPWF_APP");
					postingAllocation.setAuditFields(auditFields);
					paymentDetails.setPostingAllocations(postingAllocationSet);
				}
			} else {
				postingAllocation.setPostingStatusCd((
						PAYMENT_STATUS.Posting_Requested.name()));
				auditFields = postingAllocation.getAuditFields();
				auditFields.setLastUpdateDate(new Timestamp(System
						.currentTimeMillis()));
				auditFields.setLastUpdatedBy("EPWF_APP");
				postingAllocation.setAuditFields(auditFields);
				paymentDetails.setPostingAllocations(postingAllocationSet);
			}
		}

		return paymentDetails;
	}

	/**
	 * This method launches an ENSPostingSubProcess, using the payment id as
	 * the master request id.
	 * 
	 * @param postingAllocationSet
	 * @param paymentDetails
	 */
	private static void launchENSPostingSubProcess(
			Set<PostingAllocation> postingAllocationSet, Payment paymentDetails) {
		try {
			// Looks up the ENSPostingSubProcess definition through the process manager and
			// launches it with the payment id, as text and as a number, for the master request id.
			// Any failure is logged as fatal and not passed on, so the file run continues.
			ProcessManager processMgr = (ProcessManager) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.mdw.services.process.ProcessManager");
			Long processId = processMgr.findProcessId(
					"ENSPostingSubProcess", 0);
			Long masterRequestId = paymentDetails.getPaymentId();
			log.info("Launching ENSPostingSubProcess: MasterRequested ID:"
					+ paymentDetails.getPaymentId());
			processMgr.launchProcess(processId,
					String.valueOf(masterRequestId),
					PaymentPostingFileProcessor.class.getName(),
					masterRequestId, null, null, null);
		} catch (Exception exception) {
			log.fatal("Exception caught while launching ENSPostingSubProcess",
					exception);
		}
	}

	// Maps all CRIS variants to "CRIS"
	private static String getTranslatedBillingAppCdForCRIS(String billingApplCode){
		// Case-insensitive: CRIS, CRIS-C, CRIS-E and CRIS-W all become CRIS, and any other value,
		// null included, is returned unchanged.
		if("CRIS".equalsIgnoreCase(billingApplCode) ||
				"CRIS-C".equalsIgnoreCase(billingApplCode) || 
				"CRIS-E".equalsIgnoreCase(billingApplCode) || 
				"CRIS-W".equalsIgnoreCase(billingApplCode))
			return "CRIS";
		else
			return billingApplCode;
	}
}
