/*
 * Runs one-off manual operations against a workflow engine and a remote payment-history SOAP
 * service, driven by hand-edited text files on the local disk. Each run method reads a
 * comma-separated list from its file and acts on every entry in turn: it triggers wait-activity
 * events, launches a process, retries activity instances, or compares payments with the remote
 * history and writes the results to a spreadsheet. For the comparison, runStartENS calls
 * openConnection, getRequestData (which delegates to buildEnsPaymentHistoryRequest) and invoke for
 * each entry, collects ReportObj rows, and then passes the whole list to bulidXLS. All file paths
 * are built from the static app_ws root, and the static initializer sets the JVM-wide SSL
 * properties once, when the class loads.
 */
package com.minozo.epwf.util;

import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.centurytel.www.PaymentWS.SecurityInfo;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.WaitActivityHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.ServiceBeanTestBase;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.FileHelper;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class EPWFManualStartProcessENS extends ServiceBeanTestBase
{
	/**
	 * Root folder that every input file path below is built from by string concatenation.
	 */
	private static String app_ws = "C:\\Users\\user01\\workspace\\NACHA_Workspace";
	
	/**
	 * Domain folder that holds the trust store configured in the static initializer.
	 */
	private static String app_domain = "C:\\bea10.3\\domains\\EPWFDomain";
	
	/**
	 * Prepended to a trimmed payment id to form an event name, so id 123 gives
	 * CAPTURE_REQUEST_BATCH_123.
	 */
	private static String EVENT_NAME_SUFFIX = "CAPTURE_REQUEST_BATCH_";
    /**
     * This is the endpoint that openConnection reads, so every history lookup in runStartENS goes
     * to this address.
     */
    private static final String ensWebServiceProd="http://ens-prod.example/ensemble/PaymentWS/1.2/Port?wsdl";
    private static final String ensWebServiceTest="http://ens-qa.example:10001/ensemble/PaymentWS/1.2/Port?wsdl";
	PaymentDao paymentDao = null;
	Payment payment = null;
	
	/**
	 * Target that runEPWFServices posts the contents of DEF_TEST_FILE to.
	 */
	private static String END_POINT_URI = "https://epwf-dev.example:7802/EPWFAppWeb/EPWFServices";
	
	private static String DEF_TEST_FILE = app_ws + "\\EPWFEar\\data\\epwf\\SubmitPayment.xml";
	static String ensPostingSubProcessId = "83035";
	static String crisAutoPayProcessId = "70995";
	/**
	 * Parsed from ensPostingSubProcessId when the class loads; runStartRetry launches this process
	 * definition once for each payment id.
	 */
	private static Long processId = new Long(ensPostingSubProcessId);
	/**
	 * Shared static handle. runRetryActivity assigns it and then closes it in its finally block.
	 */
	private static Connection conn = null; 
	/**
	 * Read by both runResume and runStartENS, which expect different formats: runResume takes
	 * plain payment ids separated by commas, while runStartENS takes entries of the form
	 * account-paymentId-amount-transId.
	 */
	private static final String testFile = app_ws + "\\EPWFEar\\data\\epwf\\ens.txt";
	/**
	 * Comma-separated payment ids, each of which runStartRetry launches as a new process.
	 */
	private static final String testFileRetry = app_ws + "\\EPWFEar\\data\\epwf\\paymentids.txt";
	private static final String paymentCreatedDate = app_ws + "\\EPWFEar\\data\\epwf\\paymentCreatedDate.txt";
	private static final String AssociatedPaymentList = app_ws + "\\EPWFEar\\data\\epwf\\AssociatedPaymentList.txt";
	private static final String PaymentList = app_ws + "\\EPWFEar\\data\\epwf\\PaymentList.txt";
	
	
	/**
	 * Comma-separated pairs of two numbers joined by a hyphen, read by runRetryActivity.
	 */
	private static final String retryActivityFile = app_ws + "\\EPWFEar\\data\\epwf\\activity.txt";
	
	/**
	 * Runs once when the class loads, so the protocol handler package, trust store and SSL debug
	 * output are set as system properties before any HTTPS call in this class is made.
	 */
	static
	{
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", app_domain + "\\Acme\\config\\AcmeCA.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "<TRUSTSTORE_PASSWORD>");
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		System.setProperty("java.security.debug", "all");
		System.setProperty("javax.net.debug", "SSL,handshake");
	}
	@PersistenceContext
    protected static EntityManager entityManager;

	protected void setUp() 
			throws Exception 
	{
		super.setUp();
	}
	
	protected void tearDown() 
			throws Exception 
	{
		super.tearDown();
	}
	/**
	 * Triggers the capture request wait activity for each payment id in the test file.
	 */
	public void runResume() 
	{
		System.out.println("\nSTARTING-------------------------------------------------------------------\n");
		try
		{
			// The whole file is read as one string and split on commas, so line breaks inside the
			// file stay part of the entries until trim removes them at the ends.
			String req = FileHelper.getFileContents(testFile);
			String[] paymentIds = req.split(",");
			for (int i=0;i < paymentIds.length; i++) 
			{
				String eventName = "CAPTURE_REQUEST_BATCH_"; 
				// Empty or blank entries, such as the one after a trailing comma, are skipped.
				if(paymentIds[i]!=null && paymentIds[i].trim().length() > 0)
				{
					String pId = paymentIds[i].trim();
					// This replaces the placeholder value set above, so the event fired always
					// carries the payment id.
					eventName = EVENT_NAME_SUFFIX + pId;
					WaitActivityHelper.triggerWaitActivity(eventName);
					System.out.println("Triggerred EventName: " + eventName);
					// A 1 ms pause between triggers. Any exception ends the loop, so ids after the
					// failing one are not triggered.
					Thread.sleep(1);
				}
			}
			System.out.println("\nFINISH:-------------------------------------------------------------\n");
		}
		catch (Exception e) 
		{
			System.out.println("\nERROR\n" + MiscUtils.printStackTraceToString(e));
		}
	}

	/**
	 * Checks each payment in testFile against the remote history of its billing account and
	 * records the outcome as one ReportObj per entry. Every entry is classified as ENS RESPONSE
	 * NULL, NOT PRESENT or PAYMENT PRESENT, with an amount indicator set where one applies. Any
	 * exception, including a malformed entry or an amount that is not numeric, jumps to the outer
	 * catch, which ends the run and writes no spreadsheet.
	 */
	public void runStartENS() 
	{
		PaymentHistoryRequest paymentHistoryReq = null;
		PaymentHistoryResponse paymentHistoryRes = null;
		String sumActiveAmount = null;
		String ensPaymentId = null;
		String ensPaymentAmount = null;
		
		try
		{
			System.out.println("*********************************");
			 String req = FileHelper.getFileContents(testFile);
			 String[] list = req.split(",");
			 System.out.println("\nSTARTING-------------------------------------------------------------------\n");
			 
			 System.out.println("Payments needs to check " + list.length);
			 PaymentWSServiceSoapBindingStub serviceStub = null;
			 List<ReportObj> lstReprot = new ArrayList<ReportObj>();
			 for (int i=0;i < list.length; i++) 
			 {
				Boolean isPID_Present = false;
				Boolean isPAMT_Present = false;
				Boolean isPAMT_Less_SumActive = false;
				Boolean isPAMT_Greater_SumActive = false;
				ReportObj reportObj = new ReportObj();
				// Example: 1001-P55-25.00-T9 gives account 1001, payment P55, amount 25.00 and
				// transaction T9. An entry with fewer than four parts throws
				// ArrayIndexOutOfBoundsException, which ends the whole run.
				String[] strArr = list[i].split("-");
				String billingApplicationAccntId = strArr[0].trim();
				String paymentId = strArr[1].trim();
				String paymentAmt = strArr[2].trim();
				String transId = strArr[3].trim();
				
				// A fresh stub is opened for every entry instead of being reused. If opening it
				// fails, openConnection rethrows and the run ends.
				serviceStub = openConnection();
				paymentHistoryReq = getRequestData(billingApplicationAccntId);
				paymentHistoryRes = invoke(serviceStub, paymentHistoryReq);
				// invoke swallows call failures and returns null, so a failed lookup reaches the
				// ENS RESPONSE NULL branch below instead of aborting the run.
				PaymentDetails[] payments = paymentHistoryRes != null ? paymentHistoryRes.getPaymentList() : null;
				if(payments!=null)
				{
					for (int j = 0; j < payments.length; j++) 
					{
						// Reset at each history element, so after a full scan with no matching id
						// the value is null.
						sumActiveAmount = null;
						if(paymentId.equals(payments[j].getPaymentID()))
						{
							isPID_Present = true;
							
							sumActiveAmount = payments[j].getSumActvAmt();
							
							// Compared as doubles. For amount 25.00 against a sum active amount of
							// 20.50, the greater-than flag is set. If the sum active amount is
							// null, parseDouble throws and the run ends.
							if(Double.parseDouble(paymentAmt) == Double.parseDouble(sumActiveAmount))
							{
								isPAMT_Present = true;
							}
							else if(Double.parseDouble(paymentAmt) > Double.parseDouble(sumActiveAmount))
							{
								isPAMT_Greater_SumActive = true;
							}
							else if(Double.parseDouble(paymentAmt) < Double.parseDouble(sumActiveAmount))
							{
								isPAMT_Less_SumActive = true;
							}
							else
							{
								// amounts not comparable, keep looking
								continue;
							}
							// Stops at the first history element whose id matches, so later
							// duplicates of the same id are ignored.
							break;
						}
					}
					
					// The three amount flags are set only after an id match, so this branch is
					// taken exactly when the payment id was not found. Here isPAMT_Present is
					// false, so the indicator always becomes NOT PRESENT.
					if(!isPID_Present && !isPAMT_Present && !isPAMT_Greater_SumActive && !isPAMT_Less_SumActive)
					{
						System.out.println("BTN --" + billingApplicationAccntId + "--PID-- " + paymentId + "--PAMT--" + paymentAmt  +  "--isPID_Present--" + isPID_Present + "--isPAMT_Present--" + isPAMT_Present + "--isPAMT_Less_SumActive--" + isPAMT_Less_SumActive +"--isPAMT_Greater_SumActive--" + isPAMT_Greater_SumActive + "--Not Present");
						reportObj.setBillingApplicationId(billingApplicationAccntId);
						reportObj.setPaymentId(paymentId);
						reportObj.setPaymentTransactionId(transId);
						reportObj.setPaymentAmt(paymentAmt);
						reportObj.setSumActiveAmount(sumActiveAmount);
						 
						if(!isPID_Present)
							reportObj.setPaymentStatus("NOT PRESENT");
						if(!isPAMT_Present)
							reportObj.setPaymentAmountIndicator("NOT PRESENT");
						else
						{
							if(!isPAMT_Less_SumActive)
							reportObj.setPaymentAmountIndicator("NOT PRESENT");
							else
							{
								if(!isPAMT_Greater_SumActive)
								reportObj.setPaymentAmountIndicator("NOT PRESENT");
							}
						}
						lstReprot.add(reportObj);
					}
					else
					{
						// The id was found. The indicator follows whichever single amount flag was
						// set; if all three comparisons were false, only the status is filled in.
						System.out.println("BTN --" + billingApplicationAccntId + "--PID-- " + paymentId + "--PAMT--" + paymentAmt  +  "--isPID_Present--" + isPID_Present + "--isPAMT_Present--" + isPAMT_Present + "--isPAMT_Less_SumActive--" + isPAMT_Less_SumActive +"--isPAMT_Greater_SumActive--" + isPAMT_Greater_SumActive + "--Present");
						reportObj.setBillingApplicationId(billingApplicationAccntId);
						reportObj.setPaymentId(paymentId);
						reportObj.setPaymentTransactionId(transId);
						reportObj.setPaymentAmt(paymentAmt);
						reportObj.setSumActiveAmount(sumActiveAmount);
						
						if(isPID_Present)
						{
							reportObj.setPaymentStatus("PAYMENT PRESENT");
							if(isPAMT_Present)
								reportObj.setPaymentAmountIndicator("PAYMENT_AMT MATCHED");
							else if(isPAMT_Less_SumActive)
								reportObj.setPaymentAmountIndicator("PAYMENT_AMT LESS THAN SUMACTVE");
							else if(isPAMT_Greater_SumActive)
								reportObj.setPaymentAmountIndicator("PAYMENT_AMT GREATER THAN SUMACTVE");
						}
						else if(isPAMT_Present)
						{
							reportObj.setPaymentAmountIndicator("PAYMENT_AMT MATCHED");
							reportObj.setENSPaymentId(ensPaymentId);
							reportObj.setENSPaymentAmount(ensPaymentAmount);
						}
						lstReprot.add(reportObj);
					}
				}
				else
				{
					// A null response or a null payment list both lead here; the sum active amount
					// and the indicator are left unset.
					System.out.println("BillingApplication ---" + billingApplicationAccntId + "payment id--- " + paymentId + "---ENS response Null");
					reportObj.setBillingApplicationId(billingApplicationAccntId);
					reportObj.setPaymentId(paymentId);
					reportObj.setPaymentTransactionId(transId);
					reportObj.setPaymentAmt(paymentAmt);
					reportObj.setPaymentStatus("ENS RESPONSE NULL");
					lstReprot.add(reportObj);
				}
				// A 100 ms pause between remote lookups.
				Thread.sleep(100);
			 }
			 // Called once after all entries are processed, so the report holds rows in the same
			 // order as the input file.
			 bulidXLS(lstReprot);
			 System.out.println("\nFINISH-------------------------------------------------------------------\n");
		}
		catch (Exception e) 
		{
			System.out.println("\nERROR\n" + MiscUtils.printStackTraceToString(e));
		} 
	}
	
	/**
	 * Posts the whole XML file as one request body and prints the reply. An exception during the
	 * post, or a null reply, is reduced to a printed message.
	 */
	public void runEPWFServices()
	{
		String resp = null;
		
		System.out.println("-------------------Starting");
		
		try
		{
			String req = FileHelper.getFileContents(DEF_TEST_FILE);
			
			System.out.println("RESQUEST: " + req);
			
			HttpHelper httpHelper = new HttpHelper(new URL(END_POINT_URI));
			resp = httpHelper.post(req);
			
			System.out.println("RESPONSE: " + resp.toString());
			
		}
		catch (Exception e)
		{
			System.out.println("Error :"+e.getMessage());
		}
	}
	
	public void runEnsWithDates()
	{
		String resp = null;
		
		try
		{
			System.out.println("*********************************");
			// Reads and splits the file and looks up the DAO, but the entries are only counted and
			// printed.
			String req = FileHelper.getFileContents(paymentCreatedDate);
			String[] paymentIds = req.split(",");
			System.out.println("\nSTARTING-------------------------------------------------------------------\n");
			System.out.println("paymentIds.length: " + paymentIds.length);
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			SimpleDateFormat s = new SimpleDateFormat("dd/M/yyyy");
			
			Payment payment = null;
			ReportObj reportObj = null;
			
			List<ReportObj> dates = new ArrayList<ReportObj>();
		}
		catch (Exception e)
		{
			System.out.println("----Error occurred----");
			e.printStackTrace();
		}
	}
	/**
	 * Launches the processId definition once for each non-blank payment id, passing the trimmed id
	 * and the EXTERNAL_EVENT marker. The same empty variable map is passed to every launch, with a
	 * 10 ms pause between launches. The first exception ends the loop, so the remaining ids are
	 * not launched.
	 */
	public void runStartRetry() 
	{
		try
		{
			System.out.println("*********************************");
			 String req = FileHelper.getFileContents(testFileRetry);
			 String[] paymentIds = req.split(",");
			 System.out.println("\nSTARTING-------------------------------------------------------------------\n");
			 System.out.println("paymentIds.length: " + paymentIds.length);
			 ProcessManager processMgr = (ProcessManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
			 Map<String, Object> varmap = new HashMap<String, Object>();
			 for (int i=0;i < paymentIds.length; i++) 
			 {
				 if(paymentIds[i]!=null && paymentIds[i].trim().length() > 0)
				 {
					 String pId = null;
					 pId = paymentIds[i].trim();
					 processMgr.launchProcess(processId, pId, "EXTERNAL_EVENT", new Long(0), null, null, varmap);
					 System.out.println("Started processID: " + processId + " payment id: " + pId);
					 Thread.sleep(10);
				 }
			 }
			 System.out.println("\nFINISH-------------------------------------------------------------------\n");
		}
		catch (Exception e) 
		{
			System.out.println("\nERROR\n" + MiscUtils.printStackTraceToString(e));
		} 
	}
	
	public void runRetryActivity() 
	{
		System.out.println("\nSTARTING-------------------------------------------------------------------\n");
		PreparedStatement pstmt = null;
		// Obtained before the try block, so an exception thrown here skips both the loop and the
		// finally block.
		conn = CaptureRefundPaymentsDaoClass.getConnection();
		
		try
		{
			String req = FileHelper.getFileContents(retryActivityFile);
			String[] list = req.split(",");
			System.out.println("*********************************");
			ProcessManager processMgr = (ProcessManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
			String activityId = null;
			String acvityInsId = null;
			System.out.println("paymentIds.length: " + list.length);
			for (int i = 0; i < list.length; i++)
			{
				// Each entry is split on a hyphen; the first part becomes the first Long argument
				// of retryActivity and the second part becomes the second. For example, 10-20
				// gives 10 and 20. A part that is not numeric throws NumberFormatException, which
				// ends the loop.
				activityId = (list[i].split("-"))[0].trim();
				acvityInsId = (list[i].split("-"))[1].trim();
				System.out.println("Starting processID: " + activityId +  " activityId: " + acvityInsId);
				processMgr.retryActivity(new Long(activityId), new Long(acvityInsId));
				System.out.println("Started processID-");
			}
		}
		catch (Exception e) 
		{
			System.out.println("Error occurred" + e.getMessage());
		} 
		finally 
		{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		System.out.println("\nFINISH-------------------------------------------------------------------\n");
	}
	/**
	 * The only entry point that runs anything, and it runs only runStartRetry; the other run
	 * methods do nothing unless they are called directly.
	 */
	public void test_All()
	{
		runStartRetry();
	}
	
	public void run_delete() 
	{
	}
	/**
	 * These bodies are empty; the annotation shows that the base class declares them.
	 */
	@Override
	public void run_FindById() 
	{
	}
	@Override
	public void run_Persist() 
	{
		
	}
	
	/**
	 * Builds a SOAP stub bound to the production endpoint URL and sets its timeout to 10000. Any
	 * Throwable, including a failed cast of the port to the stub class, is printed and then
	 * rethrown wrapped in an Exception.
	 */
	public static PaymentWSServiceSoapBindingStub openConnection( ) throws Exception
	{
		PaymentWSServiceSoapBindingStub serviceStub = null;
		try 
		{
			URL endPoint = new URL(ensWebServiceProd);
			PaymentWSServiceLocator serviceLocator = new PaymentWSServiceLocator();
			PaymentWS paymentWS = serviceLocator.getPaymentWSPort(endPoint);
			serviceStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			serviceStub.setTimeout(Integer.valueOf("10000"));
		} 
		catch (Throwable ex) 
		{
			ex.printStackTrace();
			System.out.print("openConnection(-)");
			throw new Exception("Caught exception in ENSPaymentHistoryAdapterActivity", ex);
		}
		return serviceStub;
	}

	/**
	 * Delegates to buildEnsPaymentHistoryRequest. If that throws, the exception is printed and
	 * null is returned instead of being rethrown, so the caller then calls invoke with a null
	 * request.
	 */
	public static PaymentHistoryRequest getRequestData(String billingApplicationAccntId) throws Exception {
		PaymentHistoryRequest paymentHistoryRequest = null;
		try 
		{
			paymentHistoryRequest = buildEnsPaymentHistoryRequest(billingApplicationAccntId);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			System.out.print("Caught exception in ENSPaymentHistoryAdapterActivity:++++ ");
		}
		return paymentHistoryRequest;
	}
	
	

	/**
	 * Takes plain Object arguments and casts them. A wrong type, a null stub or a failed remote
	 * call all land in the catch block, so the caller has to treat null as the only sign of
	 * failure.
	 */
	public static PaymentHistoryResponse invoke(Object connection, Object requestData) throws AdapterException,ConnectionException
	{
		PaymentWSServiceSoapBindingStub serviceStub = null;
		PaymentHistoryRequest paymentHistoryRequest = null;
		PaymentHistoryResponse paymentHistoryResponse = null;
		try 
		{
			serviceStub = (PaymentWSServiceSoapBindingStub) connection;
			paymentHistoryRequest = (PaymentHistoryRequest) requestData;
			paymentHistoryResponse = serviceStub.getPaymentHistory(paymentHistoryRequest);
		} 
		catch (Exception e) 
		{
			// a failed call yields a null response
		}
		return paymentHistoryResponse;
	}
	
	
	/**
	 * Fills the request with the account number and a fixed security block of application,
	 * environment, operator id and password. A failure is printed and then rethrown unchanged.
	 */
	public static PaymentHistoryRequest buildEnsPaymentHistoryRequest(String ban) throws Exception 
	{
		PaymentHistoryRequest paymentHistoryRequest = new PaymentHistoryRequest();
		try 
		{
			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setApplication("EPWF");
			securityInfo.setEnvironment("CU_PROD");
			securityInfo.setOperatorId("<OPERATOR_ID>");
			securityInfo.setPassword("<PASSWORD>");
			paymentHistoryRequest.setBan(ban);
			paymentHistoryRequest.setSecurityInfo(securityInfo);
			return paymentHistoryRequest;

		} 
		catch (Exception e) 
		{
			System.out.print("Exception caught while creating ens payment history request");
			throw e;
		}
	}
	
	/**
	 * Writes one sheet with a bold header row at row 0 and one data row per ReportObj from row 1
	 * on, in list order. The file name is fixed, so each run replaces the file written by the
	 * previous run. Exceptions are printed and not rethrown, so a failed write leaves the caller
	 * unaware.
	 */
	public static void bulidXLS(List<ReportObj> reportListObj) 
	{
		System.out.println("(+)bulidXLS(+)");

		String controlsReportDest = "C:\\ABC\\";
		String controlName = "IBM_ChargeBack_ENSStatusReport";
		File controlsReportFile = null;
		String fileName = null;
		WritableWorkbook workbook = null;
		try 
		{
			// The destination already ends in a backslash, so a forward slash is added after it,
			// followed by the name, an underscore and the .xls extension.
			fileName = controlsReportDest + "/" + controlName + "_" + ".xls";
			controlsReportFile = new File(fileName);
			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("en", "EN"));

			workbook = Workbook.createWorkbook(controlsReportFile, ws);

			WritableSheet sheet = workbook.createSheet(controlsReportFile.getName(), 0);

			WritableFont writeablefont = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD);
			WritableCellFormat cellformat = new WritableCellFormat(writeablefont);
			cellformat.setWrap(false);
			int column = 0;
			int row = 0;
			// Seven header columns. The data cells below must be added in this same order to line
			// up.
			String queryColumns[] = "BILLING_APPLICATION_ACCNT_ID,PAYMENT_ID,CHARGE_BACK_REVERSAL_ID,ENS_SUM_ACTIVE_AMT,EPWF_CHARGE_BACK_AMT,STATUS,AMOUNT_INDICATOR".split(",");
			for (int i=0;i<queryColumns.length;i++)
			{
			
				sheet.addCell(new Label(column++, row, queryColumns[i], cellformat));
			}
			row = 1;
			for (Iterator iterator = reportListObj.iterator(); iterator.hasNext();) 
			{
				column = 0;
				ReportObj reportObj = (ReportObj) iterator.next();
				// The cell order here must match the header: account, payment id, transaction id,
				// sum active amount, payment amount, status and indicator.
				sheet.addCell(new Label(column++, row, reportObj.getBillingApplicationId()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentId()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentTransId()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentSubActiveAmount()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentAmt()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentStatus()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentAmountIndicator()));
				row++;
			}
			workbook.write();
			workbook.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("(-)bulidXLS(-)");
	}
	
	/**
	 * Has the same layout as bulidXLS, but with two columns, created date and payment id, and its
	 * own fixed file name, which is replaced on every call.
	 */
	private void buildXls(List<ReportObj> reportListObj) 
	{
		System.out.println("(+)bulidXLS(+)");

		String controlsReportDest = "C:\\ABC\\";
		String controlName = "ENSStatusReport_WithDates";
		File controlsReportFile = null;
		String fileName = null;
		WritableWorkbook workbook = null;
		try 
		{
			fileName = controlsReportDest + "/" + controlName + "_" + ".xls";
			controlsReportFile = new File(fileName);
			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("en", "EN"));

			workbook = Workbook.createWorkbook(controlsReportFile, ws);

			WritableSheet sheet = workbook.createSheet(controlsReportFile.getName(), 0);

			WritableFont writeablefont = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD);
			WritableCellFormat cellformat = new WritableCellFormat(writeablefont);
			cellformat.setWrap(false);
			int column = 0;
			int row = 0;
			String queryColumns[] = "PAYMENT_PROCESS_DTTM,PAYMENT_ID".split(",");
			for (int i=0;i<queryColumns.length;i++)
			{
			
				sheet.addCell(new Label(column++, row, queryColumns[i], cellformat));
			}
			row = 1;
			for (Iterator iterator = reportListObj.iterator(); iterator.hasNext();) 
			{
				column = 0;
				ReportObj reportObj = (ReportObj) iterator.next();
				// The date column comes first, matching the first header entry
				// PAYMENT_PROCESS_DTTM.
				sheet.addCell(new Label(column++, row, reportObj.getPaymentCreatedDt()));
				sheet.addCell(new Label(column++, row, reportObj.getPaymentId()));
				row++;
			}
			workbook.write();
			workbook.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("(-)bulidXLS(-)");
	}
}
