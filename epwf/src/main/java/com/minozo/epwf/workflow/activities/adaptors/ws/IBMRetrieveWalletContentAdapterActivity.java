/*
 * Workflow activity that looks up the contents of a customer's payment wallet through an IBM web
 * service. getRequestData reads the wallet request document from the process, chooses a lookup key
 * (the wallet reference number, or else an invariant id taken from an account-management response)
 * and stores the resulting path in requestURL, which getQueryString later returns.
 * handleAdapterSuccess first parses the reply as a PRO document of cards and bank accounts and, if
 * that throws XmlException, as an ERR document, then maps it into a WalletManagementSubServiceData
 * document. Card and bank data, service errors, null replies and adapter failures are all written
 * to the same process variable, WalletManagementServiceProcess_WalletMngSubSvcData.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesPROWrapper;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.BankAcctDetails;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class IBMRetrieveWalletContentAdapterActivity extends IBMPaymentServcieAdapterActivityBase
{

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IBMRetrieveWalletContentAdapterActivity.class);

	/**
	 * Holds the path built by getRequestData; as an instance field it keeps its earlier value,
	 * null at first, whenever a call builds no new path, and getQueryString returns it as it
	 * stands.
	 */
	String requestURL = null;

	@Override
	protected Object openConnection() throws ConnectionException
	{
		return super.openConnection();
	}

	protected Object getRequestData() throws ControlledActivityException
	{

		logger.info("(+)getRequestData ");
		// The wallet request document is mandatory; without it the activity fails before any
		// lookup key is chosen.
		DocumentReference docref = (DocumentReference) super.getParameterValue("WalletManagementServiceProcess_WalletMngSvcReq");
		if (docref == null)
		{
			logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
			throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
		}
		WalletMgmtSvcRequestDocument walletReqDoc = (WalletMgmtSvcRequestDocument) super.getDocument(docref);
		WalletManagementServiceRequestWrapper walletReqWrapper = new WalletManagementServiceRequestWrapper(walletReqDoc);

		String walletReferenceNumber = null;
		String invariantId = null;
		// A wallet reference number takes precedence; the account-management response is read only
		// when that number is null or empty.
		if (!MiscUtils.isStringNullOrEmpty(walletReqWrapper.getWalletReferenceNumber()))
		{
			walletReferenceNumber = walletReqWrapper.getWalletReferenceNumber();
			logger.debug("WalletReferenceNumber : " + walletReferenceNumber);

		}
		else
		{
			// This fallback needs the account-management response as an XML string; a null value
			// stops the activity with ControlledActivityException.
			String accountMngmtResp = (String) super.getParameterValue("WalletManagementServiceProcess_AcctMgmntResponseData");
			if (accountMngmtResp == null)
			{
				logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
				throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
			}
			try
			{
				AccountManagementInvariantIdResponseWrapper accountMangeResponse = new AccountManagementInvariantIdResponseWrapper(accountMngmtResp);
				logger.info("AccountManagementInvariantIdResponseWrapper :   " + accountMangeResponse.getXml());
				// The key is the payment invariant id with the suffix ACT, e.g. 12345 becomes
				// 12345ACT.
				invariantId = accountMangeResponse.getPaymentInvariantID() + "ACT";
				logger.debug("InvariantId : " + invariantId);

			}
			catch (Exception e)
			{
				// A response that cannot be wrapped is only logged; invariantId then stays null,
				// so the invariant-id branch below cannot be taken.
				logger.info("Unable to TypeCast the AccountManagementResponse ----> " + e);

			}

		}

		String billingAccountId = walletReqWrapper.getBillingAccountId();
		String billingAppId = walletReqWrapper.getBillingApplicationId().toString();
		String custType = walletReqWrapper.getCustomerType().toString();
		String billingAcctRegion = walletReqWrapper.getBillingAcctRegion().toString();
		String requestTyp = walletReqWrapper.getRequestType().toString();
		ProjectCodeDefCache prjcache = ProjectCodeDefCache.getInstance();
		// A path is built only for the RetrieveWalletContent request type, compared ignoring case;
		// any other type leaves requestURL unchanged.
		if (!(MiscUtils.isStringNullOrEmpty(requestTyp)) && requestTyp.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.toString()))
		{
			if (!(MiscUtils.isStringNullOrEmpty(walletReferenceNumber)))
			{
				// The path is "MINOZO/" plus the key, e.g. "MINOZO/WR123".
				requestURL = "MINOZO".trim() + "/" + walletReferenceNumber;
				logger.info("requestURL : " + requestURL);
			}
			else if (!MiscUtils.isStringNullOrEmpty(billingAccountId) && !MiscUtils.isStringNullOrEmpty(invariantId))
			{
				// Reached only when no wallet reference number was given and both the billing
				// account id and the invariant id are non-empty, e.g. giving MINOZO/12345ACT.
				requestURL = "MINOZO".trim() + "/" + invariantId;
				logger.info("requestURL : " + requestURL);
			}
			else
			{
				// With neither key the method only logs at debug level and returns requestURL as
				// it already was.
				logger.debug("WalletReferenceNumber or BillingAccountId is mandatory for retrying the Wallet Information");
			}
		}
		logger.info("(-)getRequestData ");
		return requestURL;
	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.info("(+)handleAdapterSuccess ");
		IBMWebservicesPROWrapper proRespWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementSubServiceDataDocument walletManagementSubServiceDataDocument = WalletManagementSubServiceDataDocument.Factory.newInstance();
		WalletManagementSubServiceData walletManagementSubServiceData = WalletManagementSubServiceData.Factory.newInstance();

		try
		{
			if (response == null)
			{
				logger.info("Null Response From IBM");
				// A null reply raises the same alarm as an adapter failure and is reported as a
				// single error entry with an empty code.
				sendAlarm();

				WalletManagementSubServiceData.ErrorList[] errorList = new WalletManagementSubServiceData.ErrorList[1];
				errorList[0] = WalletManagementSubServiceData.ErrorList.Factory.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("Null response from IBM");
				walletManagementSubServiceData.setErrorListArray(errorList);
				walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
				super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);

			}

			else
			{
				logger.info("Response From IBM : " + response.toString());
				// add the IBM schema namespace to the root element
				proRespWrapper = new IBMWebservicesPROWrapper(new StringBuffer((String) response).insert(((String) response).indexOf("<PRO") + 4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());
			
			// Card entries are copied only when the PRO reply has a non-empty card list; otherwise
			// the result has no card details.
			if (proRespWrapper.getCRDList() != null && !(proRespWrapper.getCRDList().isEmpty()))
			{

				ArrayList<CardDetails> respCardDtlsList = new ArrayList<WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails>();
				List<CRD> subCardDtlsList = proRespWrapper.getCRDList();
				CardDetails respCardDtls = null;
				Date date = null;
				// Expiry arrives as MMyy and is re-emitted as MM-yyyy, e.g. 0526 becomes 05
				// followed by a four-digit year; SimpleDateFormat resolves the two-digit year to
				// the one lying within 80 years before and 20 years after the current time.
				DateFormat formatter = new SimpleDateFormat("MMyy");
				// One Calendar is reused for every card; setTime replaces its value on each pass.
				Calendar cal = Calendar.getInstance();
				for (int i = 0; i < subCardDtlsList.size(); i++)
				{
					respCardDtls = CardDetails.Factory.newInstance();
					respCardDtls.setInstrumentId(subCardDtlsList.get(i).getIID());
					respCardDtls.setMaskedPaymentAcctId(subCardDtlsList.get(i).getSCN());
					try
					{
						date = formatter.parse(subCardDtlsList.get(i).getEXP());
						cal.setTime(date);
						SimpleDateFormat ibmFormatter = new SimpleDateFormat("MM-yyyy");
						respCardDtls.setExpiryDate(ibmFormatter.format(cal.getTime()));
					}

					catch (ParseException e)
					{
						// An unparseable expiry is only printed; the card is still added, without
						// an expiry date.
						e.printStackTrace();
					}
					// Brand, issuer and level are set only when non-empty, leaving those elements
					// absent otherwise.
					if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getCBR()))
					{
						respCardDtls.setCardBrand(subCardDtlsList.get(i).getCBR());
					}
					if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getISU()))
					{
						respCardDtls.setCardIssuer(subCardDtlsList.get(i).getISU());
					}
					if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getCLV()))
					{
						respCardDtls.setCardLevel(subCardDtlsList.get(i).getCLV());
					}
					// The boolean default marker maps to flag value Y or N, so every card gets a
					// flag.
					if (subCardDtlsList.get(i).getDEF() == true)
					{

						respCardDtls.setDefaultPaymentFlag(CardDetails.DefaultPaymentFlag.Enum.forString("Y"));
					}
					else
					{

						respCardDtls.setDefaultPaymentFlag(CardDetails.DefaultPaymentFlag.Enum.forString("N"));
					}
					respCardDtlsList.add(respCardDtls);
				}
				walletManagementSubServiceData.setCardDetailsArray(respCardDtlsList.toArray(new CardDetails[respCardDtlsList.size()]));
			}
			// Bank accounts follow the same rule as cards: entries are copied only from a
			// non-empty BAC list.
			if (proRespWrapper.getBACList() != null && !(proRespWrapper.getBACList().isEmpty()))
			{

				ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.BankAcctDetails>();
				List<BAC> subBankAcctDtlsList = proRespWrapper.getBACList();
				BankAcctDetails respBankAcctDtls = null;
				for (int i = 0; i < subBankAcctDtlsList.size(); i++)
				{
					respBankAcctDtls = BankAcctDetails.Factory.newInstance();
					// Unlike the card instrument id, which is always set, each bank field here,
					// including the instrument id, is copied only when non-empty.
					if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getIID()))
					{
						respBankAcctDtls.setInstrumentId(subBankAcctDtlsList.get(i).getIID());
					}

					if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getATP()))
					{
						respBankAcctDtls.setAccountType(subBankAcctDtlsList.get(i).getATP());
					}
					if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getBNM()))
					{
						respBankAcctDtls.setBankName(subBankAcctDtlsList.get(i).getBNM());
					}
					if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getSAN()))
					{
						respBankAcctDtls.setMaskedPaymentAcctId(subBankAcctDtlsList.get(i).getSAN());
					}
					if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getRTN()))
					{
						respBankAcctDtls.setRoutingNumber(subBankAcctDtlsList.get(i).getRTN());
					}

					// Same Y/N mapping as for cards, so every bank account gets a flag.
					if (subBankAcctDtlsList.get(i).getDEF() == true)
					{

						respBankAcctDtls.setDefaultPaymentFlag(BankAcctDetails.DefaultPaymentFlag.Enum.forString("Y"));
					}
					else
					{

						respBankAcctDtls.setDefaultPaymentFlag(BankAcctDetails.DefaultPaymentFlag.Enum.forString("N"));
					}
					respbankAcctDtlsList.add(respBankAcctDtls);
				}
				walletManagementSubServiceData.setBankAcctDetailsArray(respbankAcctDtlsList.toArray(new BankAcctDetails[respbankAcctDtlsList.size()]));
			}
			// A reply with neither cards nor bank accounts still yields an empty
			// WalletManagementSubServiceData, stored in the same process variable as the error
			// cases.
			walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
			logger.info("Parsed WalletManagementSubServiceDataDocument : " + walletManagementSubServiceDataDocument);
			super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
			}

		}

		catch (XmlException e)
		{
			// A failure while parsing the ERR body is raised as a ControlledActivityException
			// wrapping that failure.
			try
			{
				// Reached when the parsing in the try block above throws XmlException: the body is
				// re-read as an ERR reply after the same namespace insertion, placed right after
				// the four characters of <ERR.
				StringBuffer errRespBuffer = new StringBuffer((String) response);
				int startsAt = errRespBuffer.indexOf("<ERR");
				errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(startsAt + 4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());
				WalletManagementSubServiceData.ErrorList[] errorList = new WalletManagementSubServiceData.ErrorList[1];
				errorList[0] = WalletManagementSubServiceData.ErrorList.Factory.newInstance();
				// The service's return code and message become the single error entry, so the
				// process receives the service error as data rather than as an exception.
				errorList[0].setErrorCode(errWrapper.getReturnCode());
				errorList[0].setErrorMessage(errWrapper.getErrorMessage());
				walletManagementSubServiceData.setErrorListArray(errorList);
				walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
				super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
			}
			catch (XmlException ex)
			{
				throw new ControlledActivityException("Exception caught in IBMRetrieveWalletContentAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			}
			catch (Exception ex)
			{
				throw new ControlledActivityException("Exception caught in IBMRetrieveWalletContentAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as a response that is not a String failing the cast, is
			// wrapped in ControlledActivityException.
			throw new ControlledActivityException("Exception caught in IBMRetrieveWalletContentAdapterActivity - handleAdapterSuccess: ", e);
		}

		logger.info("(-)handleAdapterSuccess ");
	}

	/**
	 * Adapter failures are recorded rather than rethrown: after the alarm, the numeric code
	 * becomes the error code text (e.g. 500 becomes "500") and the cause's message becomes the
	 * error text.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		logger.info("(+)handleAdapterFailure ");
		WalletManagementSubServiceDataDocument walletManagementSubServiceDataDocument = WalletManagementSubServiceDataDocument.Factory.newInstance();
		WalletManagementSubServiceData walletManagementSubServiceData = WalletManagementSubServiceData.Factory.newInstance();
		sendAlarm();

		WalletManagementSubServiceData.ErrorList[] errorList = new WalletManagementSubServiceData.ErrorList[1];
		errorList[0] = WalletManagementSubServiceData.ErrorList.Factory.newInstance();
		errorList[0].setErrorCode(String.valueOf(errorCode));
		errorList[0].setErrorMessage(errorCause.getMessage());
		walletManagementSubServiceData.setErrorListArray(errorList);
		walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
		super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);

		logger.info("(-)handleAdapterFailure ");
	}

	@Override
	public String getQueryString()
	{
		return requestURL;
	}

	@Override
	protected void sendAlarm()
	{
		// Raised from this class for null replies and for adapter failures.
		AlarmLogger.sendMessage("4000");
	}

	@Override
	public String getResourceType()
	{
		// Fixed resource type that does not depend on the request data.
		return "pro";
	}

}
