/*
 * Builds an XML request for an intake web service from workflow parameters and stored records, and
 * acts on the service's reply. getRequestData picks a builder from the Called_By parameter.
 * notifyDocsForFailedPayment works from a payment id, while buildRequest works from an enrollment
 * request id and splits again on who created the enrollment. Each builder fills one shared request
 * wrapper with ARTIS headers, routing and company fields, misc attributes and an HTML report
 * inside CDATA marker text, and getRequestData then serializes that wrapper. handleAdapterSuccess
 * reads the reply status and, for an acknowledged enrollment, saves a new record status;
 * handleAdapterFailure raises an alarm and fails the activity.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.docs.bim.xmlSchema.ARTISHeaderDocument.ARTISHeader;
import com.minozo.docs.bim.xmlSchema.ARTISInfoObjectDocument.ARTISInfoObject;
import com.minozo.docs.bim.xmlSchema.ARTISRequestHeaderDocument.ARTISRequestHeader;
import com.minozo.docs.bim.xmlSchema.ARTISResponseHeaderDocument.ARTISResponseHeader;
import com.minozo.docs.bim.xmlSchema.ARTISResponseHeaderDocument.ARTISResponseHeader.ResponderId;
import com.minozo.docs.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.docs.bim.xmlSchema.HostErrorListDocument.HostErrorList;
import com.minozo.docs.bim.xmlSchema.TNType;
import com.minozo.docs.xmlSchema.CompanyCodeDocument.CompanyCode;
import com.minozo.docs.xmlSchema.DataOrFileDetailsDocument.DataOrFileDetails;
import com.minozo.docs.xmlSchema.DataStringDocument.DataString;
import com.minozo.docs.xmlSchema.DataStringListDocument.DataStringList;
import com.minozo.docs.xmlSchema.MiscAttributeDocument.MiscAttribute;
import com.minozo.docs.xmlSchema.MiscAttributeListDocument.MiscAttributeList;
import com.minozo.docs.xmlSchema.SvcTypeDocument.SvcType;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.NocReasonCodesDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.NocReasonCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.epwf.wrappers.docs.DocsIntakeSvcRequestWrapper;
import com.minozo.epwf.wrappers.docs.DocsIntakeSvcResponseWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

	/**
	 * Builds the DOCS intake request and handles its reply. There are three request kinds: failed
	 * payment when Called_By is PMT, autopay enrollment, and enrollment created by EPWF_NACHA. An
	 * ACK for an enrollment marks it SentToDOCS.
	 */
	public class DocsIntakeSvcAdapterActivity extends EPWFAdapterActivityBase
{

	private static final long	serialVersionUID	= 1L;
	/**
	 * One logger for all instances. At info level it records the wrapper XML at builder entry,
	 * routing and lookup decisions, and each reply. At debug level it marks method entry and exit
	 * through EPWFLogFormatter.
	 */
	private static Log logger=LogFactory.getLog(DocsIntakeSvcAdapterActivity.class);
	/**
	 * One property manager per activity instance. It serves the R0XCodes, NOCCodes,
	 * RoutingAttribute and DocsNotationForFailedPayments groups.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	
	
	/**
	 * Delegates unchanged to the base class.
	 */
	protected Object openConnection() throws ConnectionException
	{

		// Has no setup of its own, so any ConnectionException here comes from the base class.
		return super.openConnection();
	}
	
	
	/*
	 * Request xml to be sent to Web service
	*/
	protected Object getRequestData() throws ControlledActivityException
	{
		// Paired with the end marker before the return. If either builder throws, only this start
		// marker is logged.
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// A new wrapper is made on every call, so nothing from an earlier request carries over.
		// Whichever builder runs writes into this one instance, and it is the instance serialized
		// at the end.
		DocsIntakeSvcRequestWrapper docsIntakeSvcReqWrapper= new DocsIntakeSvcRequestWrapper();
		// The wrapper's own options object is changed here and is the one used to serialize the
		// request below.
		XmlOptions options = docsIntakeSvcReqWrapper.getXmlOptions();
		// The map holds a single entry that pairs the schema namespace with the empty string. It
		// goes to the load-substitution option of the same options object that is used for
		// serializing below.
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		// Save option that writes the namespace as a default xmlns instead of a prefix.
		options.setUseDefaultNamespace();
		// Only the exact, case-sensitive value PMT takes the failed-payment path. A null or any
		// other value builds the enrollment request.
		String calledBy = (String) super.getParameterValue("Called_By");
		if(calledBy != null && "PMT".equals(calledBy))

		{
			try
			{
				// Every exception from the failed-payment build is wrapped, including a
				// ControlledActivityException, which buildRequest would rethrow unchanged.
				notifyDocsForFailedPayment(docsIntakeSvcReqWrapper);
			}
			catch (Exception e)
			{
				// The stack trace goes to standard error, not to the logger.
				e.printStackTrace();
				// The new exception carries the caught one as its cause and reuses its message. An
				// exception thrown without a message, such as a plain NullPointerException, gives
				// a null message here.
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}

		else
		{
			// buildRequest declares only ControlledActivityException and wraps everything else
			// itself, so nothing here needs wrapping.
			buildRequest(docsIntakeSvcReqWrapper);

		}
		// The request is serialized with the options set above, whichever branch filled it.
		String docsIntakeSvcReq = docsIntakeSvcReqWrapper.getXmlBean().xmlText(options);
		logger.debug(EPWFLogFormatter.formatEndMethod());

		// The return type is Object, but the value is always a String.
		return docsIntakeSvcReq;
	}
	
	/**
	 * Fills the wrapper for an enrollment request loaded by the master request id. Both branches
	 * follow the same outline: header, scalar fields, company code, misc attributes, then an HTML
	 * report. They differ in request type, routing, misc attribute content and report columns. The
	 * NACHA branch also reads a stage vendor transaction, and it may fill in a missing bank
	 * account type from earlier payments on the same billing account.
	 */
	private void buildRequest(DocsIntakeSvcRequestWrapper docsIntakeSvcReqWrapper)
	                                                                              throws ControlledActivityException
	{
		
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// Logged before this method adds anything, so it shows only what the new wrapper started
		// with.
		logger.info("DocsIntakeSvcReqWrapper::" + docsIntakeSvcReqWrapper.getXml());
		// Everything from here on runs under one catch, so lookup, property, parse and decryption
		// failures all leave this method as ControlledActivityException.
		try
		{
			// Both times come from the EPWF.DOCSService group and are passed into every ARTIS
			// header built here. Each must resolve to a non-null Integer, because
			// createArtisInfoObject unboxes them.
			Integer totalTime = MiscUtils.convertStringToInteger(MiscUtils.getApplicationProperty("EPWF.DOCSService",
			                                                                                      "docs.totalTime"));
			Integer overheadTime = MiscUtils.convertStringToInteger(MiscUtils.getApplicationProperty("EPWF.DOCSService",
			                                                                                         "docs.overheadTime"));


			// The master request id is the enrollment request id and is parsed with Long.valueOf.
			// Non-numeric text throws NumberFormatException, which the outer catch wraps. A null
			// id skips every step, and the request is serialized with nothing added by this
			// method.
			String masterRequestID = getMasterRequestId();

			if (masterRequestID != null)
			{
				// The DAO is looked up by its interface name on every call. A failed lookup throws
				// ServiceLocatorException, which the outer catch wraps.
				EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
				// Example: a master request id of "4512" loads enrollment 4512, while " 4512" with
				// a leading space throws NumberFormatException. A record that is not found is not
				// treated as an error here.
				EnrollmentRequest enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));

				// The two branches split on the creator recorded in the audit fields, compared
				// ignoring case with EPWF_NACHA. Audit fields and creator must both be present. A
				// null enrollment request matches neither branch and adds nothing to the request.
				if (enrollmentRequest != null
					&& !enrollmentRequest.getAuditFields().getCreatedBy().equalsIgnoreCase("EPWF_NACHA"))
				{
					// The header, the request header and the response header all carry the master
					// request id as correlation id.
					ARTISHeader artisHeader = docsIntakeSvcReqWrapper.getRequest().addNewARTISHeader();
					String reqtCorrelationId = getMasterRequestId();
					artisHeader.setARTISCorrelationId(reqtCorrelationId);
					// The request header is created as a child of the header just made. The
					// response header below is its sibling under the same header.
					ARTISRequestHeader artisReqHeader = artisHeader.addNewARTISRequestHeader();
					artisReqHeader.setARTISCorrelationId(reqtCorrelationId);
					// The hierarchy callout flag is always false in every request this class
					// builds.
					artisReqHeader.setHierarchyCalloutFlag(false);
					artisHeader.setARTISRequestHeader(artisReqHeader);
					ARTISResponseHeader artisResHeader = artisHeader.addNewARTISResponseHeader();
					artisResHeader.setARTISCorrelationId(reqtCorrelationId);
					// Built fresh for this request from the local host's name and address. See
					// createResponderId for what happens when the host cannot be resolved.
					artisResHeader.setResponderId(createResponderId());
					artisResHeader.setARTISInfoObject(createArtisInfoObject(totalTime, overheadTime));
					artisHeader.setARTISResponseHeader(artisResHeader);
					docsIntakeSvcReqWrapper.setARTISHeader(artisHeader);

					// The message source is FTS and the request type AUTOPAY. The NACHA branch
					// differs only in using NACHA as the type.
					docsIntakeSvcReqWrapper.setBillingAcctNumber(enrollmentRequest.getBillingAppAccntId());
					docsIntakeSvcReqWrapper.setMessageSrcSystem("FTS");
					docsIntakeSvcReqWrapper.setRequestSrcSystem("EPWF");
					docsIntakeSvcReqWrapper.setRequestTypeCode("AUTOPAY");

					// CompanyCode chosen by billing application
						if(!MiscUtils.isStringNullOrEmpty(enrollmentRequest.getBillingAppCd()))
						{
							// The company code follows the billing application code, matched
							// case-sensitively. CRIS, CRIS-E, CRIS-W, CRIS-C and LATIS give LQ,
							// and ENS gives LC. Any other code, or a null or empty one, leaves the
							// company code unset.
							if ("CRIS".equals(enrollmentRequest.getBillingAppCd())
							    || "CRIS-E".equals(enrollmentRequest.getBillingAppCd())
							    || "CRIS-W".equals(enrollmentRequest.getBillingAppCd())
							    || "CRIS-C".equals(enrollmentRequest.getBillingAppCd())
							    || "LATIS".equals(enrollmentRequest.getBillingAppCd()))

								{
									docsIntakeSvcReqWrapper.setCompanyCode(CompanyCode.LQ);
								}
								else if ("ENS".equals(enrollmentRequest.getBillingAppCd()))
								{
									docsIntakeSvcReqWrapper.setCompanyCode(CompanyCode.LC);
								}
						}


					// RESIDENCE is the service type in all three kinds of request this class
					// builds.
					docsIntakeSvcReqWrapper.setSvcType(SvcType.RESIDENCE);
					String qrulesOrderNumber = enrollmentRequest.getResponseOrdernumber();
					// The order number is set only when non-null, so an empty string is passed
					// through.
					if (qrulesOrderNumber != null)
						docsIntakeSvcReqWrapper.setServiceOrderNumber(qrulesOrderNumber);
					// The request date is the moment the request is built, not any stored date.
					docsIntakeSvcReqWrapper.setRequestDate(Calendar.getInstance());

					// Adding MiscAttributes to request
					MiscAttributeList miscAttrList = docsIntakeSvcReqWrapper.getMiscAttrList();
					// In this branch Misc2 is the only attribute added, and it carries the
					// enrollment request id.
					MiscAttribute miscAttrObj = miscAttrList.addNewMiscAttribute();
					miscAttrObj.setAttributeName("Misc2");
					// StringBuilder turns the id into its text form, so an id of 4512 becomes
					// "4512".
					miscAttrObj.setAttributeValue(new StringBuilder().append(enrollmentRequest.getEnrollmentRequetId()).toString());
					// The list has to be on the request before the enrollReqId lookup below, which
					// reads it back from there.
					docsIntakeSvcReqWrapper.getRequest().setMiscAttributeList(miscAttrList);

					// Creates one data string that holds one details element. Its text is set only
					// at the end of the branch, once the HTML is built. If anything in between
					// throws, the half-filled wrapper leaves with the exception and is never
					// serialized.
					DataStringList docsDataStringList = docsIntakeSvcReqWrapper.getRequest().addNewDataStringList();
					DataString docsDataString = docsDataStringList.addNewDataString();
					DataOrFileDetails docsDataOrFileDetails = docsDataString.addNewDataOrFileDetails();

					// CData wrapping the output xml

					String createDOCSSVCRequestOpen = "<![CDATA[";
					// The closing marker begins with a newline, and the builder appends one more
					// before it. The body therefore ends with two newlines followed by "]]>".
					String createDOCSSVCRequestClose = "\n" + "]]>";

					// The action is "I" for EnrollAutopay or ModifyEnrollAutoPay and "O" for
					// UnEnrollAutopay, compared ignoring case with the enum names. Any other or
					// null service action leaves it empty.
					String action = "";

					if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())
					    || EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))

						action = "I";
					else if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))
						action = "O";
					// The order number is read back from the wrapper, which was set above only
					// when the order number was non-null. Null or empty becomes "", so the table
					// cell never shows "null".
					String servOrdNo = docsIntakeSvcReqWrapper.getServiceOrderNumber();
					if (MiscUtils.isStringNullOrEmpty(servOrdNo))
					{
						servOrdNo = "";

					}
					// Nothing in this method sets a service order type, so this is whatever the
					// wrapper already holds, or "".
					String servOrdType = docsIntakeSvcReqWrapper.getServiceOrderType();
					if (MiscUtils.isStringNullOrEmpty(servOrdType))
					{
						servOrdType = "";

					}

					// The error code and description are read from the enrollment record, not from
					// any reply. Blank values become "", so the message cell then reads "FTS
					// Response ERROR Code= and FTS Response Error Description=" with nothing after
					// either equals sign.
					String resErrCd = enrollmentRequest.getResposeErrorCd();
					if (MiscUtils.isStringNullOrEmpty(resErrCd))
					{
						resErrCd = "";

					}
					String resErrDesc = enrollmentRequest.getResponseErrorDesc();
					if (MiscUtils.isStringNullOrEmpty(resErrDesc))
					{
						resErrDesc = "";

					}
					// Used only when the payment method is CARD. The reference is shown as stored,
					// with no decryption.
					String walletRefVal = enrollmentRequest.getWalletReferenceVal();
					if (MiscUtils.isStringNullOrEmpty(walletRefVal))
					{
						walletRefVal = "";
					}
					// FID and value depend on the payment method code, matched case-sensitively.
					// CARD gives APT with the wallet reference. ACH gives TCK with the composed
					// bank value. Any other method gives empty strings for both.
					String fidVal = null;
					// Every branch below assigns both, so neither one reaches the report as null.
					String value = null;

					// Example: "Card" or "card" does not match and falls through to the empty
					// case.
					if ("CARD".equals(enrollmentRequest.getPaymentMethodCode()))
					{
						fidVal = "APT";
						value = walletRefVal;

					}
					else if ("ACH".equals(enrollmentRequest.getPaymentMethodCode()))
					{
						// For ACH, the Value cell is built from the routing number, the type
						// letter and the account number.
						fidVal = "TCK";

						// The account type becomes the letter C, S or M, matched against the enum
						// names ignoring case. An unknown type is logged and a null type is not,
						// and in both cases the letter stays empty.
						String bankAccntType = "";

						if (enrollmentRequest.getBankAccountType() != null)
						{
							if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{
								bankAccntType = "C";
							}
							else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{
								bankAccntType = "S";
							}
							else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{

								bankAccntType = "M";
							}
							else
							{
								// The raw, unrecognised type text is logged, and the letter stays
								// empty. For example, routing 102000021 and account 987654 then
								// give "102000021(DAN)987654".
								logger.info("Not Valid bankAccntType  EPWF Enrollment Request ::" + enrollmentRequest.getBankAccountType());
							}
						}
						// A null account number is replaced on the entity itself before
						// decryption. Later reads in this method, including the table below, see
						// the empty string.
						if (enrollmentRequest.getBankAccountNumber() == null)
						{
							enrollmentRequest.setBankAccountNumber("");
						}

						// The value is the routing number, then "(DAN)", then the type letter,
						// then the decrypted account number. Example: routing 102000021, Savings
						// and account 987654 give "102000021(DAN)S987654". A null routing number
						// is appended as the text "null".
						value = new StringBuilder().append(
						                                   CryptographyUtil.decryptData(enrollmentRequest.getBankAccountNumber())).toString();
						// Only the account number goes through decryption. The routing number is
						// used as stored.
						value = new StringBuilder().append(enrollmentRequest.getRoutingNumber()).append(
						                                                                                "(DAN)").append(bankAccntType).append(
						                                                                                                                      value).toString();
					}
					else
					{
						// Reached for any other payment method, including null, so both the FID
						// and Value cells are empty.
						fidVal = "";
						value = "";
					}

					// Stays "" when the request has no misc attributes, which leaves the first
					// cell empty.
					String enrollReqId = "";

					if (
					    docsIntakeSvcReqWrapper.getRequest() != null
					            && docsIntakeSvcReqWrapper.getRequest().getMiscAttributeList() != null
					            && docsIntakeSvcReqWrapper.getRequest().getMiscAttributeList().getMiscAttributeArray() != null
					            && docsIntakeSvcReqWrapper.getRequest().getMiscAttributeList().getMiscAttributeArray().length > 0)
					{
						// enrollReqId is read back from the first misc attribute on the request,
						// not from the entity. This relies on Misc2 having been added first, and
						// on the list having been stored on the request before this point. Adding
						// another attribute ahead of Misc2 would put its value into the Enrollment
						// Request Id column.
						enrollReqId = docsIntakeSvcReqWrapper.getRequest().getMiscAttributeList().getMiscAttributeArray()[0].getAttributeValue();
					}
					
					// The first table holds Enrollment Request Id, Service Order Type and a
					// message made of the FTS error code and description. The second table holds
					// order number, FID, value and action. Values go in as they are, with no
					// escaping.
					StringBuffer htmlContentStrBuffer = new StringBuffer(createDOCSSVCRequestOpen).append("\n").append("<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append("<TR style='background-color:green;color:white'>").append(
					                                                                                                                                                                                                                              "<TD>Enrollment Request Id</TD><TD>Service Order Type</TD><TD>Message</TD></TR>").append(
					                                                                                                                                                                                                                                                                                                                                       "<TR><TD>").append(
					                                                                                                                                                                                                                                                                                                                                                          enrollReqId).append(
					                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                              "<TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                             servOrdType).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                 "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                 "<TD>FTS Response ERROR Code=").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        resErrCd).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         " and FTS Response Error Description=").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        resErrDesc).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            "</TR></TABLE></TD></TR></TABLE><BR>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "<TR style='background-color:green;color:white'>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "<TD>FTS Order Number</TD><TD>FID</TD><TD>Value</TD><TD>Action</TD></TR>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "<TR><TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      servOrdNo).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "<TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         fidVal).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "<TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  value).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           "<TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            action).append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                             "</TR></TABLE></TD></TR></TABLE>").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            "\n").append(
					                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                 createDOCSSVCRequestClose);
					
					

					// The HTML, together with its literal CDATA marker text, becomes the text
					// content of the details element created above. This is the last step of the
					// branch.
					docsDataOrFileDetails.setDataContents(htmlContentStrBuffer.toString());
				}
				else if (enrollmentRequest != null
					&& enrollmentRequest.getAuditFields().getCreatedBy().equalsIgnoreCase("EPWF_NACHA"))
				{

					// Enrollments whose creator is EPWF_NACHA take this branch. The billing
					// account id logged here is also where the BTN parts below are cut from.
					logger.info("Order is of nacha--> " + enrollmentRequest.getBillingAppAccntId());
					// The process instance owner id is used as the stage vendor transaction id.
					// Only the first record returned is used. With no id, or an empty result,
					// doesSVTExist stays false and every step that depends on the transaction is
					// skipped.
					Long svtRecordId = super.getProcessInstanceOwnerId();
					// A null id is logged as "null" and then skips the lookup.
					logger.info("svtRecordId--> " + svtRecordId);
					boolean doesSVTExist = false;
					StageVendorTransaction svtRec = null;
					boolean isCOXCode = false;

					// paymentAmt is filled from the stage vendor transaction further down and is
					// shown only in the layout with a transaction.
					Double paymentAmt = null;

					String ackType =null;

					if (svtRecordId != null)
					{
						// Looked up only when there is an owner id, so a missing id costs no
						// lookup.
						StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
						List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(svtRecordId);


						if (stageVendorTransList != null && stageVendorTransList.size() > 0)
						{
							svtRec = stageVendorTransList.get(0);
							doesSVTExist = true;
						}
						
					}
					
					// Everything that follows checks this flag rather than testing svtRec for
					// null. The two are set together, so a true flag means svtRec is non-null.
					logger.info("doesSVTExist--> " + doesSVTExist);

					// Built the same way as in the AUTOPAY branch, with the enrollment id as
					// correlation id on all three header levels. The two copies are separate code,
					// so a change to one does not reach the other.
					ARTISHeader artisHeader = docsIntakeSvcReqWrapper.getRequest().addNewARTISHeader();
					String reqtCorrelationId = getMasterRequestId();
					artisHeader.setARTISCorrelationId(reqtCorrelationId);
					ARTISRequestHeader artisReqHeader = artisHeader.addNewARTISRequestHeader();
					artisReqHeader.setARTISCorrelationId(reqtCorrelationId);
					artisReqHeader.setHierarchyCalloutFlag(false);
					artisHeader.setARTISRequestHeader(artisReqHeader);
					ARTISResponseHeader artisResHeader = artisHeader.addNewARTISResponseHeader();
					artisResHeader.setARTISCorrelationId(reqtCorrelationId);
					artisResHeader.setResponderId(createResponderId());
					artisResHeader.setARTISInfoObject(createArtisInfoObject(totalTime, overheadTime));
					artisHeader.setARTISResponseHeader(artisResHeader);
					docsIntakeSvcReqWrapper.setARTISHeader(artisHeader);

					// Nacha change
					docsIntakeSvcReqWrapper.setBillingAcctNumber(enrollmentRequest.getBillingAppAccntId());
					docsIntakeSvcReqWrapper.setMessageSrcSystem("FTS");
					docsIntakeSvcReqWrapper.setRequestSrcSystem("EPWF");
					// This request type is what distinguishes these requests from the AUTOPAY ones
					// built in the other branch.
					docsIntakeSvcReqWrapper.setRequestTypeCode("NACHA");
					TNType btnInfo;
					// BTN build
					logger.info("btn==> " + enrollmentRequest.getBillingAppAccntId());
					// The billing account id is cut by fixed positions: characters 0-3 become NPA,
					// 3-6 NXX and 6-10 the line number. Example: "3035551234ABC" gives NPA 303,
					// NXX 555, line 1234 and customer code ABC. Any id shorter than 10 characters,
					// or 11 or 12 characters long, makes a substring call throw, and the catch
					// turns that into "buildBTN Error: BTN is missing". So the accepted lengths
					// are exactly 10, or 13 and more, and anything past position 13 is dropped.
					btnInfo = docsIntakeSvcReqWrapper.getRequest().addNewBTN();
					// The try covers only the BTN cut and the customer code. Every other failure
					// in this branch goes straight to the outer catch.
					try
					{
						// A null billing account id throws NullPointerException on this first
						// substring, and that too ends as the BTN error.
						btnInfo.setNPA(enrollmentRequest.getBillingAppAccntId().substring(0, 3));
						btnInfo.setNXX(enrollmentRequest.getBillingAppAccntId().substring(3, 6));
						btnInfo.setLineNumber(enrollmentRequest.getBillingAppAccntId().substring(6, 10));

						// With exactly 10 characters the customer code is sent as an empty string
						// rather than left out.
						if (enrollmentRequest.getBillingAppAccntId().length() > 10)
						{
							docsIntakeSvcReqWrapper.getRequest().setCustomerCode(enrollmentRequest.getBillingAppAccntId().substring(10, 13));
						}
						else
						{
							docsIntakeSvcReqWrapper.getRequest().setCustomerCode("");
						}
						docsIntakeSvcReqWrapper.getRequest().setBTN(btnInfo);
					}
					catch (Exception e)
					{
						logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
						// The original exception is only logged here. The thrown exception carries
						// a fixed message and no cause, and the outer catch in this method
						// rethrows it unchanged.
						throw new ControlledActivityException("buildBTN Error: BTN is missing");
					}

					// Nacha change ends

					// Setting nacha routing attribute based on the pc response code
					if(doesSVTExist)
					{

						// The routing attribute is chosen in a fixed order: a NOC fallout category
						// code wins, then a priority R0X code, then the NACHA default. The
						// property values are only lists of response codes. The attribute actually
						// sent is read from the RoutingAttribute group under the keys NOC,
						// PRIORITY or NACHA. No routing attribute is set at all when there is no
						// stage vendor transaction.
						boolean routingAttributeSet=false;
						// svtRec is non-null here because doesSVTExist is only ever set together
						// with it.
						String paymentProcessorRespCd = svtRec.getPaymentProcessorResponseCd();
						// Both code lists are read before either check. A null value skips that
						// list's check and leaves its list null.
						String priorityR0XCodes = propMgr.getStringProperty("R0XCodes", "PriorityCodes");
						String nocFalloutCategoryCodes = propMgr.getStringProperty("NOCCodes","NOCFalloutCategoryCodes");
						List<String> priorityR0XCodeList = null;
						List<String> nocFalloutCategoryCodesList = null;

						if(nocFalloutCategoryCodes != null)
						{
							// The list comes from a plain comma split with no trimming, so
							// "R01,R02" matches "R02" but "R01, R02" holds " R02", which does not.
							// A null response code never matches, because contains(null) is false
							// for a list of split strings.
							nocFalloutCategoryCodesList = new ArrayList<String>(Arrays.asList(nocFalloutCategoryCodes.split(",")));
							// split always returns at least one element, so the size test always
							// passes. An empty property gives [""], which matches only an empty
							// response code.
							if(nocFalloutCategoryCodesList.size()>0 && nocFalloutCategoryCodesList.contains(paymentProcessorRespCd))
							{
				    			String routingAttribute = propMgr.getStringProperty("RoutingAttribute","NOC");
				    			docsIntakeSvcReqWrapper.getRequest().setRoutingAttribute(routingAttribute);
				    			routingAttributeSet=true;
				    			// isCOXCode is true only when the NOC list matched. Further down
				    			// it makes the message text come from the NOC reason code cache
				    			// instead of the processor description.
				    			isCOXCode=true;
							}
						}
						// This check runs only if the NOC list did not match, so a code present in
						// both lists is routed as NOC.
						if(priorityR0XCodes != null && routingAttributeSet==false)
						{
								// Same split rules as the NOC list: no trimming, and an empty
								// property matches only an empty code.
								priorityR0XCodeList = new ArrayList<String>(Arrays.asList(priorityR0XCodes.split(",")));
								if(priorityR0XCodeList.size()>0 && priorityR0XCodeList.contains(paymentProcessorRespCd))
								{
						    			String routingAttribute = propMgr.getStringProperty("RoutingAttribute","PRIORITY");
						    			docsIntakeSvcReqWrapper.getRequest().setRoutingAttribute(routingAttribute);
						    			routingAttributeSet=true;
						    	}
						}

						// Reached when neither list matched, including when both properties are
						// null. For example, a code that is in neither list gets the NACHA
						// attribute.
						if(routingAttributeSet == false)
						{
				    			logger.info("Nacha category code ==> " + paymentProcessorRespCd);
				    			String routingAttribute = propMgr.getStringProperty("RoutingAttribute","NACHA");
				    			docsIntakeSvcReqWrapper.getRequest().setRoutingAttribute(routingAttribute);
				    	}
					}
					// Ends

					// CompanyCode chosen by billing application
					if (!MiscUtils.isStringNullOrEmpty(enrollmentRequest.getBillingAppCd()))
					{
						// Same mapping as the AUTOPAY branch: CRIS-W gives LQ and ENS gives LC.
						// Lower-case cris gives no company code, because the match is
						// case-sensitive.
						if ("CRIS".equals(enrollmentRequest.getBillingAppCd())
						    || "CRIS-E".equals(enrollmentRequest.getBillingAppCd())
						    || "CRIS-W".equals(enrollmentRequest.getBillingAppCd())
						    || "CRIS-C".equals(enrollmentRequest.getBillingAppCd())
						    || "LATIS".equals(enrollmentRequest.getBillingAppCd()))
						{
							docsIntakeSvcReqWrapper.setCompanyCode(CompanyCode.LQ);

						}
						else if ("ENS".equals(enrollmentRequest.getBillingAppCd()))
						{
							docsIntakeSvcReqWrapper.setCompanyCode(CompanyCode.LC);
						}
					}
					docsIntakeSvcReqWrapper.setSvcType(SvcType.RESIDENCE);
					String qrulesOrderNumber = enrollmentRequest.getResponseOrdernumber();
					if (qrulesOrderNumber != null)
						docsIntakeSvcReqWrapper.setServiceOrderNumber(qrulesOrderNumber);
					docsIntakeSvcReqWrapper.setRequestDate(Calendar.getInstance());

					// Adding MiscAttributes to request
					MiscAttributeList miscAttrList = docsIntakeSvcReqWrapper.getMiscAttrList();
					// Both stay null when there is no transaction, but in that case neither one is
					// added to the list.
					String	formattedDate = null;
					String transType = null;
					
					
					if(doesSVTExist)
					{
						Date depositDate = null;
						// The deposit date comes from the transaction, not from the enrollment.
						depositDate = svtRec.getDepositDate();
						if (depositDate != null)
						{
							// The date is formatted as two-digit month, two-digit day and
							// four-digit year, in the JVM's default time zone. A new formatter is
							// made for each use.
							formattedDate = new SimpleDateFormat("MM/dd/yyyy").format(depositDate);
						}
						
						// A payment amount of exactly zero marks the transaction as a Pre-Note.
						// Every other amount, and a null amount, is reported as Payment.
						if(isPaymentAmountZero(svtRec.getPaymentAmt()))
						{
							// Example: an amount of 0.0 gives Pre-Note, while 12.5 or a missing
							// amount gives Payment.
							transType="Pre-Note";
						}
						else
						{
							transType="Payment";
						}
					}
					
					if (doesSVTExist)
					{
						// With a stage vendor transaction, Misc1 holds the deposit date, Misc2 the
						// transaction type and Misc3 the processor response code. Without one,
						// Misc2 alone holds the enrollment request id. Misc2 therefore carries
						// different data depending on the path. A null deposit date is appended by
						// StringBuilder as the text "null".
						MiscAttribute miscAttrObj = miscAttrList.addNewMiscAttribute();
						miscAttrObj.setAttributeName("Misc1");
						miscAttrObj.setAttributeValue(new StringBuilder().append(formattedDate).toString());
						
						miscAttrObj = miscAttrList.addNewMiscAttribute();
						miscAttrObj.setAttributeName("Misc2");
						miscAttrObj.setAttributeValue(new StringBuilder().append(transType).toString());
						
						miscAttrObj = miscAttrList.addNewMiscAttribute();
						miscAttrObj.setAttributeName("Misc3");
						// The raw processor response code, the same one that chose the routing
						// attribute above. A null code is appended as "null".
						miscAttrObj.setAttributeValue(new StringBuilder().append(svtRec.getPaymentProcessorResponseCd()).toString());

						
					}
					else
					{
						// Without a transaction, this branch adds Misc2 and nothing else.
						MiscAttribute miscAttrObj = miscAttrList.addNewMiscAttribute();
						miscAttrObj.setAttributeName("Misc2");
						miscAttrObj.setAttributeValue(new StringBuilder().append(
					                                                             String.valueOf(enrollmentRequest.getEnrollmentRequetId())).toString());
					}
					

					// Stored on the request before the report is built. Nothing below reads it
					// back.
					docsIntakeSvcReqWrapper.getRequest().setMiscAttributeList(miscAttrList);

					// The same single data string and details element as in the AUTOPAY branch,
					// filled at the end.
					DataStringList docsDataStringList = docsIntakeSvcReqWrapper.getRequest().addNewDataStringList();
					DataString docsDataString = docsDataStringList.addNewDataString();
					DataOrFileDetails docsDataOrFileDetails = docsDataString.addNewDataOrFileDetails();

					// CData wrapping the output xml
					String createDOCSSVCRequestOpen = "<![CDATA[";
					String createDOCSSVCRequestClose = "\n" + "]]>";
					String action = "";

					if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())
					    || EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))
						action = "I";
					else if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))
						action = "O";
					String servOrdNo = docsIntakeSvcReqWrapper.getServiceOrderNumber();
					if (MiscUtils.isStringNullOrEmpty(servOrdNo))
					{
						servOrdNo = "";
					}
					String servOrdType = docsIntakeSvcReqWrapper.getServiceOrderType();
					if (MiscUtils.isStringNullOrEmpty(servOrdType))
					{
						servOrdType = "";
					}
					// Used only in the layout without a transaction. The other layout's message
					// cell shows just the description.
					String resErrCd = enrollmentRequest.getResposeErrorCd();
					if (MiscUtils.isStringNullOrEmpty(resErrCd))
					{
						resErrCd = "";
					}
					// The message text has three possible sources. With a stage vendor transaction
					// and a NOC code, it is the cached NOC reason description. With a stage vendor
					// transaction and any other code, it is the processor response description.
					// Without one, it is the enrollment request's response error description.
					// Whichever applies is reduced to "" below when null or empty.
					String resErrDesc = enrollmentRequest.getResponseErrorDesc();
					if (doesSVTExist)
					{
						if(isCOXCode)
						{

							// The cache is a singleton obtained on demand, and its map is read
							// directly by response code.
							NocReasonCodeDefCache nocReasonCodeDefCache = null;
			    			nocReasonCodeDefCache = NocReasonCodeDefCache.getInstance();

			    		  
			    			// isCOXCode is set only when a split list entry equalled the code, so
			    			// the code is non-null whenever this check runs.
			    			if(svtRec.getPaymentProcessorResponseCd() !=null)
			    		  {

				    		    // The cache is keyed by the processor response code, the same code
				    		    // that matched the NOC fallout list above.
				    		    NocReasonCodesDef nocReasonCodesDef = nocReasonCodeDefCache.getNocReasonCodeDefCache()
				    			    .get(svtRec.getPaymentProcessorResponseCd()); 
				    		    // When the cache has no entry for the code, resErrDesc keeps the
				    		    // enrollment's own description.
				    		    if (nocReasonCodesDef != null)
				    		    	resErrDesc = nocReasonCodesDef.getNocReasonDesc();

								// The chosen description is logged before the empty check below,
								// so a null shows as "null" in the log.
								logger.info("resErrDesc for c0x==> "+resErrDesc);

			    		  }
						}
						else
						resErrDesc = svtRec.getPaymentProcessorRespDesc();
					}

					// Example: a null processor description with no NOC match ends as an empty
					// message cell.
					if (MiscUtils.isStringNullOrEmpty(resErrDesc))
					{
						resErrDesc = "";
					}
					String walletRefVal = enrollmentRequest.getWalletReferenceVal();
					if (MiscUtils.isStringNullOrEmpty(walletRefVal))
					{
						walletRefVal = "";
					}
					String fidVal = null;
					String value = null;

					if ("CARD".equals(enrollmentRequest.getPaymentMethodCode()))
					{
						fidVal = "APT";
						value = walletRefVal;
					}

					else if ("ACH".equals(enrollmentRequest.getPaymentMethodCode()))
					{
						// TCK is the FID shown in this branch's report. The account and routing
						// columns come straight from the enrollment fields, not from the composed
						// value.
						fidVal = "TCK";

						String bankAccntType = "";

						if (enrollmentRequest.getBankAccountType() != null)
						{
							if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{
								bankAccntType = "C";
							}
							else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{
								bankAccntType = "S";
							}
							else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.toString().equalsIgnoreCase(enrollmentRequest.getBankAccountType()))
							{

								bankAccntType = "M";
							}
							else
							{
								logger.info("Not Valid bankAccntType  EPWF Enrollment Request ::" + bankAccntType);
							}
						}
						if (enrollmentRequest.getBankAccountNumber() == null)
						{
							// The bank account number column below decrypts this same field again,
							// so this "" replacement also reaches the report, but only when the
							// method is ACH.
							enrollmentRequest.setBankAccountNumber("");
						}
						// Same composition as in the enrollment branch. In this branch only fidVal
						// reaches the table, while value is built but not shown.
						value = new StringBuilder().append(
						                                 CryptographyUtil.decryptData(enrollmentRequest.getBankAccountNumber())).toString();
						value = new StringBuilder().append(enrollmentRequest.getRoutingNumber()).append(
						                                                                              "(DAN)").append(bankAccntType).append(
						                                                                                                                    value).toString();
					}
					else
					{
						fidVal = "";
						value = "";
					}

					// In this branch the id comes straight from the entity. With a stage vendor
					// transaction the first misc attribute is Misc1, the deposit date, so reading
					// it back as the enrollment branch does would give the wrong value.
					String enrollReqId = String.valueOf(enrollmentRequest.getEnrollmentRequetId());

					// Stays null when there is no transaction, and the layout for that case has no
					// date column.
					String reportProcessDate = null;

					if (doesSVTExist)
					{

						// The cell shows Double's own text form: 25.0 prints as "25.0" and
						// 10000000.0 as "1.0E7" in the PAYMENT AMT cell.
						paymentAmt = svtRec.getPaymentAmt();

						Date createdDate = null;

						// The report process date is the transaction's creation date, or today if
						// that date is null. With no audit fields at all it stays null and appears
						// as the text "null" in the table.
						if(svtRec.getAuditFields() !=null)
						{

							createdDate = svtRec.getAuditFields().getCreationDate();

							if (createdDate != null)
							{
								// Uses the same MM/dd/yyyy pattern as the deposit date.
								reportProcessDate = new SimpleDateFormat("MM/dd/yyyy").format(createdDate);
							}
							else
							{
								// The date at build time is used when the transaction has audit
								// fields but no creation date.
								reportProcessDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

							}

						}

						// When the enrollment has no bank account type, one is taken from the
						// payments for the same billing account. The first payment whose decrypted
						// account number matches the stage vendor transaction's decrypted number,
						// ignoring case, and that has a non-empty type code sets the type on the
						// entity. If none matches, the type stays null or empty.
						if(enrollmentRequest.getBankAccountType() == null || "".equals(enrollmentRequest.getBankAccountType()))
						{

							// Looked up only when the enrollment has no bank account type, so the
							// extra query and decryptions are skipped otherwise.
							PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

							logger.info("payment id is --> "+svtRec.getOriginalPaymentId());

							// The search is by billing account id. The original payment id logged
							// above is not used to pick the payment.
							List<Payment> paymentList = paymentDao.getInvarientIdByBillingApplicationAcntNum(svtRec.getBillingApplicationAccntId());

							// A null or empty list leaves the type as it was. The ACCOUNT TYPE
							// cell then shows empty text or "null".
							if(paymentList !=null && paymentList.size()>0)
							{
								// Take the account type from the first payment with the same bank account
								for(Payment payment : paymentList)
								{
									// Each candidate payment costs one decryption of its own
									// number and one of the transaction's number. The loop stops
									// at the first usable match.
									if(payment.getBankAcctNum() !=null && svtRec.getBankAcctNum() != null 
											&& CryptographyUtil.decryptData(payment.getBankAcctNum()).equalsIgnoreCase(
											                                                            CryptographyUtil.decryptData(svtRec.getBankAcctNum())))
										if( !MiscUtils.isStringNullOrEmpty(payment.getBankAcctTypeCd()))
											{

												logger.info("payment to fetch bankAckType: "+payment.getPaymentId());

												// The type is changed on the entity itself. The
												// ACCOUNT TYPE column below shows this raw type
												// code, not the C, S or M letter. This lookup has to
												// stay ahead of the table build.
												enrollmentRequest.setBankAccountType(payment.getBankAcctTypeCd());
												// Stops at the first match, so later payments with
												// the same account never override the type.
												break;

											}
								}
							}

						}

					}

					// There are two layouts. With a stage vendor transaction, the message cell
					// holds only the description, and the second table adds account type, payment
					// amount and report process date. Without one, the message cell shows both
					// error code and description, and those three columns are absent.
					StringBuffer htmlContentStrBuffer = null;
					
					if (doesSVTExist)
					{
					 																				// Values are appended as they are, with no HTML
					 																				// escaping. The bank account number column shows the
					 																				// decrypted enrollment account number, and a null
					 																				// payment amount or report date appears as "null".
					 																				htmlContentStrBuffer = new StringBuffer(createDOCSSVCRequestOpen).append("\n").append("<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append("<TR style='background-color:green;color:white'>").append(
							                                                                                                                                                                                                                              "<TD>Enrollment Request Id</TD><TD>Service Order Type</TD><TD>Message</TD></TR>").append(
							                                                                                                                                                                                                                                                                                                                                       "<TR><TD>").append(
							                                                                                                                                                                                                                                                                                                                                                          enrollReqId).append(
							                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                              "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                             servOrdType).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                 "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                 "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                resErrDesc).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "</TR></TABLE></TD></TR></TABLE><BR>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                     "<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                     "<TR style='background-color:green;color:white'>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                             "<TD>FTS Order Number</TD><TD>FID</TD><TD>BANK ACCOUNT NUMBER</TD><TD>BANK ROUTING CD</TD><TD>ACCOUNT TYPE</TD><TD>PAYMENT AMT</TD><TD>Report Process Date</TD><TD>Action</TD></TR>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "<TR><TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           servOrdNo).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                 "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                fidVal).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                CryptographyUtil.decryptData(enrollmentRequest.getBankAccountNumber())).append( 
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       enrollmentRequest.getRoutingNumber()).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                     "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    enrollmentRequest.getBankAccountType()).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      paymentAmt).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                 reportProcessDate).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      action).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                     "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    "</TR></TABLE></TD></TR></TABLE>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "\n").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        createDOCSSVCRequestClose);
					}
					else
					{
					 																				// In this layout resErrDesc is the enrollment's own
					 																				// description. The account and routing columns are
					 																				// filled from the enrollment whatever the payment
					 																				// method is.
					 																				htmlContentStrBuffer = new StringBuffer(createDOCSSVCRequestOpen).append("\n").append("<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append("<TR style='background-color:green;color:white'>").append(
							                                                                                                                                                                                                                              "<TD>Enrollment Request Id</TD><TD>Service Order Type</TD><TD>Message</TD></TR>").append(
							                                                                                                                                                                                                                                                                                                                                       "<TR><TD>").append(
							                                                                                                                                                                                                                                                                                                                                                          enrollReqId).append(
							                                                                                                                                                                                                                                                                                                                                                                              "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                              "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                             servOrdType).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                 "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                 "<TD>FTS Response ERROR Code=").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                        resErrCd).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         " and FTS Response Error Description=").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        resErrDesc).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            "</TR></TABLE></TD></TR></TABLE><BR>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "<TR style='background-color:green;color:white'>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          "<TD>FTS Order Number</TD><TD>FID</TD><TD>BANK ACCOUNT NUMBER</TD><TD>BANK ROUTING CD</TD><TD>Action</TD></TR>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "<TR><TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      servOrdNo).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               fidVal).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               CryptographyUtil.decryptData(enrollmentRequest.getBankAccountNumber())).append( 
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               enrollmentRequest.getRoutingNumber()).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "<TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               action).append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "</TD>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "</TR></TABLE></TD></TR></TABLE>").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               "\n").append(
							                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               createDOCSSVCRequestClose);
					}





					// As in the AUTOPAY branch, the report becomes the details element's text as
					// the last step.
					docsDataOrFileDetails.setDataContents(htmlContentStrBuffer.toString());

				}
			}
		}
		catch (Exception e)
		{
			// A ControlledActivityException, such as the BTN error, is rethrown unchanged. Any
			// other exception is wrapped with its message and cause.
			logger.info(e.getMessage());

			if (e instanceof ControlledActivityException)
				throw (ControlledActivityException) e;
			throw new ControlledActivityException(e.getMessage(), e);
		}

		// Not reached when an exception leaves the method.
		logger.debug(EPWFLogFormatter.formatEndMethod());
		
		
	}

    /** Builds the DOCS request for a failed payment
     * 
     * @param docsIntakeSvcReqWrapper
     * @throws ControlledActivityException
     * @throws EPWFDAOException 
     * @throws ServiceLocatorException 
     * @throws PropertyException 
     */
    private void notifyDocsForFailedPayment(DocsIntakeSvcRequestWrapper docsIntakeSvcReqWrapper)
                                                                                                throws ControlledActivityException, ServiceLocatorException, EPWFDAOException, PropertyException
    {
    	
    	logger.debug(EPWFLogFormatter.formatStartMethod());
		// As in buildRequest, this shows the wrapper before anything is added.
		logger.info("DocsIntakeSvcReqWrapper::" + docsIntakeSvcReqWrapper.getXml());
		
		// Same timing properties as in buildRequest, with the same need for non-null values.
		Integer totalTime = MiscUtils.convertStringToInteger(MiscUtils.getApplicationProperty("EPWF.DOCSService",
				                                                                                      "docs.totalTime"));
		Integer overheadTime = MiscUtils.convertStringToInteger(MiscUtils.getApplicationProperty("EPWF.DOCSService",
				                                                                                         "docs.overheadTime"));
		// The master request id here is a payment id, not an enrollment request id. The Long
		// constructor throws NumberFormatException on null or non-numeric text, so paymentId is
		// never null after this line.
		Long paymentId = new Long(getMasterRequestId());
		// The StageVendorTransId parameter must hold a Long, or the cast throws
		// ClassCastException.
		Long stageVendorTransId = (Long)getParameterValue("StageVendorTransId");
		
		logger.info("stageVendorTransId  notifyDocsForFailedPayment ::"+stageVendorTransId);

		StageVendorTransaction svtRec = null;
		Payment payment = null;
		String paymentProcessDt = null;
		// The response error description comes from the first stage vendor transaction found. With
		// none, or a null or empty description, it becomes "".
		String responseErrorDesc =null; 
		
		
		// Both DAOs are looked up before any query, so a lookup failure stops the build before
		// anything is added to the wrapper.
		StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// The transaction is found through the StageVendorTransId parameter, separately from the
		// payment id taken from the master request id.
		List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);

		if (stageVendorTransList != null && stageVendorTransList.size() > 0)
		{
			svtRec = stageVendorTransList.get(0);
			// Only this processor description is taken from the transaction. No other field of
			// svtRec is read in this path.
			responseErrorDesc=svtRec.getPaymentProcessorRespDesc();
		}
		
		if (MiscUtils.isStringNullOrEmpty(responseErrorDesc))
		{
			responseErrorDesc = "";
		}
		if(paymentId != null)
		{
			// Loads the payment named by the master request id. Its billing account id, schedule
			// code, dates, names and amounts drive the rest of this request.
			payment = paymentDao.findEntityById(paymentId);
		}
		
		
		ARTISHeader artisHeader = docsIntakeSvcReqWrapper.getRequest().addNewARTISHeader();
		// In this path the correlation id on all three headers is the payment id.
		String reqtCorrelationId = paymentId.toString();
		artisHeader.setARTISCorrelationId(reqtCorrelationId);
		ARTISRequestHeader artisReqHeader = artisHeader.addNewARTISRequestHeader();
		artisReqHeader.setARTISCorrelationId(reqtCorrelationId);
		artisReqHeader.setHierarchyCalloutFlag(false);
		artisHeader.setARTISRequestHeader(artisReqHeader);
		ARTISResponseHeader artisResHeader = artisHeader.addNewARTISResponseHeader();
		artisResHeader.setARTISCorrelationId(reqtCorrelationId);
		artisResHeader.setResponderId(createResponderId());
		artisResHeader.setARTISInfoObject(createArtisInfoObject(totalTime, overheadTime));
		artisHeader.setARTISResponseHeader(artisResHeader);
		docsIntakeSvcReqWrapper.setARTISHeader(artisHeader);
		
		
		// Only this path reads the message source system from the DocsNotationForFailedPayments
		// property group. The enrollment paths always send FTS.
		String messageSourceSystem = propMgr.getStringProperty("DocsNotationForFailedPayments", "MessageSourceSystem");
		
		docsIntakeSvcReqWrapper.setBillingAcctNumber(payment.getBillingApplicationAccntId());
		docsIntakeSvcReqWrapper.setMessageSrcSystem(messageSourceSystem);
		docsIntakeSvcReqWrapper.setRequestSrcSystem("EPWF");
		// The company code is always LQ here, whatever the billing application, and the request
		// type is PPPINVOLDIS.
		docsIntakeSvcReqWrapper.setRequestTypeCode("PPPINVOLDIS");
		docsIntakeSvcReqWrapper.setCompanyCode(CompanyCode.LQ);
		docsIntakeSvcReqWrapper.setSvcType(SvcType.RESIDENCE);
		// Set to the time of building, as in the enrollment paths.
		docsIntakeSvcReqWrapper.setRequestDate(Calendar.getInstance());
		
		MiscAttributeList miscAttrList = docsIntakeSvcReqWrapper.getMiscAttrList();
		
		// The routing attribute is the payment's schedule code when present. Otherwise no routing
		// attribute is set.
		if (payment.getPaymentScheduleCd() != null)
		{
			// The schedule code is sent as stored. It is not mapped through the RoutingAttribute
			// property group that the NACHA branch uses.
			docsIntakeSvcReqWrapper.getRequest().setRoutingAttribute(payment.getPaymentScheduleCd());
		}

		if (payment != null)
		{
			// Misc3 is added only when audit fields and a last update date exist, and it is added
			// before Misc1. The list order is therefore Misc3, Misc1, Misc2, Misc4, or Misc1,
			// Misc2, Misc4 without it. Code that reads attributes by position depends on this.
			if(payment.getAuditFields() != null && payment.getAuditFields().getlastUpdateDate() != null)
			{
			MiscAttribute miscAttrObj = miscAttrList.addNewMiscAttribute();
			miscAttrObj.setAttributeName("Misc3");
			// Formatted with the same MM/dd/yyyy pattern as the process date.
			String lastUpdateDt =new SimpleDateFormat("MM/dd/yyyy").format(payment.getAuditFields().getlastUpdateDate());
			miscAttrObj.setAttributeValue(lastUpdateDt);
			}
			
			MiscAttribute miscAttrObj = miscAttrList.addNewMiscAttribute();
			miscAttrObj.setAttributeName("Misc1");
			// The same formatted process date fills both Misc1 and the Current Payment Failure
			// Date cell.
			paymentProcessDt =new SimpleDateFormat("MM/dd/yyyy").format(payment.getPaymentProcDt());
			miscAttrObj.setAttributeValue(paymentProcessDt);
			
			miscAttrObj = miscAttrList.addNewMiscAttribute();
			miscAttrObj.setAttributeName("Misc2");
			// The payment id as text, the same id shown in the Payment ID cell.
			miscAttrObj.setAttributeValue(new StringBuilder().append(payment.getPaymentId()).toString());
			
			miscAttrObj = miscAttrList.addNewMiscAttribute();
			miscAttrObj.setAttributeName("Misc4");
			// The amount as text through StringBuilder. A null amount appears as "null", the same
			// text the Payment Amt cell would show.
			miscAttrObj.setAttributeValue(new StringBuilder().append(payment.getPaymentAmt()).toString());
			
		}
		
		docsIntakeSvcReqWrapper.getRequest().setMiscAttributeList(miscAttrList);

        // Null names become "" so the name cells and the request fields never hold null.
        String firstNm=payment.getFirstNm();
        String lastNm=payment.getLastNm();

        if(payment.getFirstNm() ==null)
        {
        	firstNm="";
        }
        if(payment.getLastNm() ==null)
        {
        	lastNm="";

        }

		// The null-safe names go into request fields here and into the second report table below.
		docsIntakeSvcReqWrapper.getRequest().setFirstName(firstNm);
		docsIntakeSvcReqWrapper.getRequest().setLastName(lastNm);

		String fisrtFailedDate = null;

		// The first failure date is the process date of the first payment in the list from
		// getFailedPaymentsByBTN. Which payment comes first is decided by that query's ordering. A
		// null first entry leaves the date null, and it prints as "null".
		List<Payment> pay = paymentDao.getFailedPaymentsByBTN(payment.getBillingApplicationAccntId());

		// Only index 0 is read. An empty list leaves the date null, and the cell shows "null".
		if (!pay.isEmpty() && pay.get(0) != null)
        {
            fisrtFailedDate = new SimpleDateFormat("MM/dd/yyyy").format(pay.get(0).getPaymentProcDt());
        }

		logger.info("fisrtFailedDate of doc is= " + fisrtFailedDate);


		// The same single data string and details element as in the enrollment paths.
		DataStringList docsDataStringList = docsIntakeSvcReqWrapper.getRequest().addNewDataStringList();
		DataString docsDataString = docsDataStringList.addNewDataString();
		DataOrFileDetails docsDataOrFileDetails = docsDataString.addNewDataOrFileDetails();

		// CData wrapping the output xml
		String createDOCSSVCRequestOpen = "<![CDATA[";
		String createDOCSSVCRequestClose = "\n" + "]]>";


		
		StringBuffer htmlContentStrBuffer = null;
		
			// Two tables. The first holds account id, current failure date, payment id, amount,
			// error description, convenience fee and first failure date. The second holds the
			// first and last name. Amount and fee are appended with their own toString.
			htmlContentStrBuffer = new StringBuffer(createDOCSSVCRequestOpen).append("\n").append("<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append("<TR style='background-color:green;color:white'>").append("<TD>Billing Application Accnt Id</TD><TD>Current Payment Failure Date</TD><TD>Payment ID</TD><TD>Payment Amt</TD>").append("<TD>Response Error Desc</TD><TD>Convenience Fee</TD><TD>First Payment Failure Date</TD></TR>").append("<TR><TD>").append(payment.getBillingApplicationAccntId()).append("</TD>").append("<TD>").append(paymentProcessDt).append("</TD>").append("<TD>").append(payment.getPaymentId()).append("</TD>").append("<TD>").append(payment.getPaymentAmt()).append("</TD>").append("<TD>").append(responseErrorDesc).append("</TD>").append("<TD>").append(payment.getConvenienceFeeAmt()).append("</TD>").append("<TD>").append(fisrtFailedDate).append("</TD>").append("</TR></TABLE></TD></TR></TABLE><BR>").append("<TABLE border='0'><TR><TD><TABLE border='1' style='font-family:Arial Narrow,Arial;border:1 solid black;'>").append("<TR style='background-color:green;color:white'>").append("<TD>First Name</TD><TD>Last Name</TD></TR>").append("<TR><TD>").append(firstNm).append("</TD>").append("<TD>").append(lastNm).append("</TD>").append("</TR></TABLE></TD></TR></TABLE>").append("\n").append( createDOCSSVCRequestClose);

			// The report becomes the details element's text as the last step. This path has only
			// one layout.
			docsDataOrFileDetails.setDataContents(htmlContentStrBuffer.toString());
    	

    }
    
    
    	/**
    	 * Returns true only for an amount equal to 0.0 under Double.compareTo. Null returns false,
    	 * and so does -0.0, because compareTo orders -0.0 below 0.0. NaN also returns false.
    	 */
    	private boolean isPaymentAmountZero(Double paymentAmt) throws ControlledActivityException
	{
		try
		{
			// Logged before the null check, so a missing amount shows as "null" in the log.
			logger.info("paymentAmt in Record--> " + paymentAmt);
			if (paymentAmt == null)
			{
				return false;

			}
			else if (paymentAmt.compareTo(new Double(0)) == 0)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			logger.error("Exception occured in DocsIntakeSvcAdapter activity");
			// The wrapper keeps the caught exception as its cause, unlike the BTN error in
			// buildRequest.
			throw new ControlledActivityException("Caught exception in DocsIntakeSvcAdapter activity", e);
		}
	}

      
	/**
	 * Builds a new info object on each call. Both times are unboxed, so each must be non-null, or
	 * a NullPointerException follows.
	 */
	private ARTISInfoObject createArtisInfoObject(Integer totalTime, Integer overheadTime)
	{
		ARTISInfoObject docsArtisInfo = null;

		docsArtisInfo = ARTISInfoObject.Factory.newInstance();
		// BigInteger.valueOf widens the int, so a property value of 30000 becomes 30000.
		docsArtisInfo.setTotalTime(BigInteger.valueOf(totalTime.intValue()));
		docsArtisInfo.setOverheadTime(BigInteger.valueOf(overheadTime.intValue()));
		return docsArtisInfo;
	}
	
	
	/*
	 * Create Xmlbeans of type ResponderId
	*/
	private ResponderId createResponderId()
	{
		// The service name is set inside the try, after the host lookup. If the local host cannot
		// be resolved, the responder id is returned with no host name, IP or service name, and
		// only an info line is logged.
		ResponderId docsResId = null;

		// A new responder element on every call. It is not attached to any header until the caller
		// sets it on one.
		docsResId = ResponderId.Factory.newInstance();
		try
		{
			// The local host is resolved on every call, once for each request built.
			InetAddress localaddr = InetAddress.getLocalHost();
			docsResId.setHostName(localaddr.getHostName());
			// getHostAddress gives the address in text form, separate from the host name set
			// above.
			docsResId.setPhysicalHostIP(localaddr.getHostAddress());
			// All three request kinds identify themselves with the service name
			// AUTOPAY_ENROLLMENT.
			docsResId.setServiceName("AUTOPAY_ENROLLMENT");
		}
		catch (UnknownHostException e)
		{
			// The exception is neither logged in detail nor rethrown, so the request still goes
			// out with this partly filled responder.
			logger.info("Exception Occurred while creating Responder Details");
		}
		return docsResId;
	}
	
	
	/*
	 * Handle success for Adapter Response. Retrieve the error information from the DOCS
	 * Response Wrapper.
	*/
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.debug(EPWFLogFormatter.formatStartMethod());
        // Read again here so that reply handling follows the same PMT-or-enrollment split that
        // getRequestData used.
        String calledBy = (String) super.getParameterValue("Called_By");
		if (response != null)
		{
			// The response must be a String, or this cast throws ClassCastException. A null
			// response does nothing and raises no error.
			super.loginfo((String) response);
			// Only XmlException and ServiceLocatorException are caught below. A
			// NumberFormatException from a non-numeric id, or any other runtime exception, leaves
			// this method unwrapped.
			try
			{
				// A parse failure surfaces as an XmlException, which the catch below turns into a
				// ControlledActivityException without the cause.
				DocsIntakeSvcResponseWrapper docsIntakeSvcResponseWrapper = new DocsIntakeSvcResponseWrapper(response.toString());
				// These defaults are reported only when the response has no host error list, or an
				// empty one.
				String errorCd = "Unkown";
				String errorMessage = "Unknown";		
				// Read before the status check, although only the failed-transaction case uses the
				// result.
				HostErrorList hostErrorList = docsIntakeSvcResponseWrapper.getErrorLists();
				if (hostErrorList != null)
				{
					ErrorList[] errorList = hostErrorList.getErrorListArray();
					// Only the last error entry survives. Earlier codes and messages are
					// overwritten.
					for (ErrorList errorListObj : errorList)
					{
						errorCd = errorListObj.getErrorCode();
						errorMessage=errorListObj.getErrorMessage();
					}
				}

				// The transaction status must be non-null and is compared with ACK ignoring case.
				// ACK on an enrollment call marks the enrollment SentToDOCS and saves it. ACK on a
				// PMT call only logs. A failed transaction throws. Any other status returns
				// without error.
				if (docsIntakeSvcResponseWrapper.getTransactionStatus().equalsIgnoreCase("ACK") && (calledBy == null || !"PMT".toString().equals(calledBy)))
				{
					// The id is trimmed here before parsing, while buildRequest parses it
					// untrimmed.
					String masterReqid = getMasterRequestId().trim();
    				EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
    				// Example: a master id of " 4512 " is trimmed to "4512" and loads enrollment
    				// 4512.
    				EnrollmentRequest enrollReq = enrollmentRequestDao.findById(Long.valueOf(masterReqid));
    				// Status, last updater and last update time are all set on the loaded entity
    				// before the single merge call.
    				enrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString());

    				// The existing audit fields object is changed in place and set back on the
    				// entity, so it must be non-null.
    				AuditingFields auditFields = enrollReq.getAuditFields();
    				// EPWF_APP is recorded as the last updater, which is separate from the
    				// EPWF_NACHA creator checked in buildRequest.
    				auditFields.setLastUpdatedBy("EPWF_APP");
    				// The current time to the millisecond, as a Timestamp.
    				auditFields.setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
    				enrollReq.setAuditFields(auditFields);
    				// merge is the only save in this class. The entity changes made in
    				// buildRequest are not passed to it.
    				enrollmentRequestDao.merge(enrollReq);

				}
				else if (docsIntakeSvcResponseWrapper.getTransactionStatus().equalsIgnoreCase("ACK") && calledBy != null && "PMT".equals(calledBy))
				{
					// A PMT reply has no enrollment record to update, so an ACK is only logged.
					logger.info("Successfully able to post order to DOCS System");
				}
				else if (docsIntakeSvcResponseWrapper.isTransactionFailed())
				{			
					// The code and message are those of the last host error entry, or the Unknown
					// defaults.
					StringBuffer message = new StringBuffer();
					message.append("DocsIntakeSvcAdapterActivity Failed in handleAdapterSuccess() in DocsIntakeSvcAdapterActivity\n");
					message.append("DOCS ErrorCode: " + errorCd + "\n");
					message.append("DOCS ErrorMessage: " + errorMessage + "\n");
					
					logger.info(message.toString());					
					// Thrown with the message only and no cause, so the host's code and text reach
					// the workflow inside the message.
					throw new ControlledActivityException(message.toString());

				}

			}
			catch (XmlException e)
			{
				// The parse error is logged with its stack trace, and the exception thrown next
				// has a fixed message and no cause.
				logger.info("Exception Occurred While Retrieving Response Wrapper from response String", e);
				throw new ControlledActivityException("Exception Occurred While Retrieving Response Wrapper from response String");
			}
			catch (ServiceLocatorException e) {
				// Raised by the enrollment DAO lookup in the ACK branch.
				logger.info("ServiceLocatorException Occurred While Retrieving Response from response String", e);
				throw new ControlledActivityException("ServiceLocatorException Occurred While Retrieving Response from response String");
			}

			



		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/*
	 * Fails the activity. A duplicate request is rethrown as is,
	 * any other failure raises an alarm first.
	*/
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		// Entry marker. The exit marker below is logged only on the path that is not a duplicate.
		logger.info("DocsIntakeSvcAdapterActivity::handleAdapterFailure()(+)");
		

        // The cause's message is checked directly; a null message is not a duplicate. The
        // message DuplicateRequestAtSameTime, compared ignoring case, is
        // rethrown without an alarm and without the error code or cause.
        if("DuplicateRequestAtSameTime".equalsIgnoreCase(errorCause.getMessage()))

        	throw new ControlledActivityException("DuplicateRequestAtSameTime");
		String message = "DocsIntakeSvcAdapterActivity Failed.";
		// Logged at fatal level, before the alarm is sent.
		logger.fatal(message);
		// The alarm is sent before the throw, so each failure other than a duplicate raises
		// exactly one alarm per call.
		sendAlarm("6128");
		logger.info("DocsIntakeSvcAdapterActivity::handleAdapterFailure()(-)");					
		// Unlike the duplicate case, this exception keeps the adapter's error code and the
		// original cause.
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	
	/**
	 * Protected so a subclass can change how the code is delivered. The code is passed through
	 * unchanged.
	 */
	protected void sendAlarm(String alarmCode)
	{
		// The code is passed to AlarmLogger as given. "6128" is the only code this class sends.
		AlarmLogger.sendMessage(alarmCode);				
	}
}
