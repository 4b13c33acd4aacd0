/*
 * Handles an incoming refund event by parsing and validating its XML and looking up the original
 * payment by the id the request carries. When that payment is found, it builds and saves a new
 * refund payment copied from it, then runs the refund as a workflow sub-process and returns the
 * sub-process's response XML. When no original record is loaded, it builds a refund record for the
 * remote SOAP payment service from the request's sections through the set* methods, calls
 * refundPayment directly and maps the returned result into the response. The parsed request is
 * held in an instance field that callRefundPaymentService and every set* method read, so
 * handleEventMessage must assign it before they run. Failures at each stage become a response from
 * createFailedResponseWrapper, whose result is -1 and which carries a numeric error code.
 */
package com.minozo.epwf.events.handlers;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.CustomPaymentInformation;
import com.centurylink.speedpayServices.CustomerInformation;
import com.centurylink.speedpayServices.DebitInformation;
import com.centurylink.speedpayServices.PaymentInformation;
import com.centurylink.speedpayServices.PaymentProcessingDirections;
import com.centurylink.speedpayServices.PaymentRefundRecord;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.SpeedpayFeeChargeType;
import com.centurylink.speedpayServices.SpeedpayPaymentType;
import com.centurylink.speedpayServices.SpeedpayTranstype;
import com.centurylink.speedpayServices.Split;
import com.centurylink.speedpayServices.holders.SpeedpayPaymentPostResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.EnsRefundRequestWrapper;
import com.minozo.epwf.wrappers.epwf.EnsRefundResponseWrapper;
import com.minozo.epwf.xmlSchema.SpeedpayPaymentPostResult;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Event handler that turns a refund request into either a saved refund payment plus a sub-process
 * launch, or a direct call to the remote payment service; connection setup, document creation and
 * process launching come from the base class.
 */
public class EnsRefundPaymentHandler extends SpeedpayServicesBase {
	private static Log logger = LogFactory.getLog(EnsRefundPaymentHandler.class);

	/**
	 * Looked up in handleEventMessage after the request validates, and used by createRefundRecord
	 * to load the original payment and save the refund, so it is null until that lookup has run.
	 */
	private PaymentDao paymentDAO = null;

	/**
	 * Parsed request shared between handleEventMessage and the helper methods; it is reassigned on
	 * every event, so the helpers only see the request of the event currently being handled.
	 */
	private EnsRefundRequestWrapper request = null;
	
	/**
	 * Returns response XML on every path except one: the exceptions its two try blocks catch are
	 * all turned into a failed response instead of being thrown.
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
		logger.info("(+)EnsRefundPaymentHandler - handleEventMessage()");
		String origPaymentId = null;
		String refundPaymentId = null;
		EnsRefundResponseWrapper response = null;
		Long eventInstanceId = null;

		boolean isSpeedpayToBeCalledDirectly = false;

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));
		}

		Payment origPaymentRec = null;


		// This line sits outside any try, so a missing or non-numeric DocumentID throws
		// NumberFormatException out of the method instead of producing a failed response.
		eventInstanceId = new Long(metaInfo.get("DocumentID"));
		try {

			// Parse the request
			request = new EnsRefundRequestWrapper(inXml);

			// Validate the request
			if (!request.validate()) {
				logger.info("INVALID XML in Refund Request.");
				// origPaymentId has not been read yet, so the failed response for invalid XML
				// carries a null payment id.
				response = createFailedResponseWrapper(origPaymentId, "10000", "Invalid Xml refund will not be processed.");
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				}
				logger.info("(-)EnsRefundPaymentHandler - handleEventMessage()");
				return response.getXml();
			}

			// The DAO must be in place before createRefundRecord runs, because that method saves
			// through this field.
			paymentDAO = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Only a non-empty original payment id leads to a lookup; otherwise origPaymentId
			// stays null and no record is loaded.
			if (request != null && request.getPaymentRefundRecord() != null && !MiscUtils.isStringNullOrEmpty(request.getPaymentRefundRecord().getOriginalPaymentId())) {
				origPaymentId = request.getPaymentRefundRecord().getOriginalPaymentId();

				// A non-numeric id makes Long.valueOf throw NumberFormatException, handled below
				// as error 10003; a null result from the DAO sends control to the direct-call
				// branch further down.
				origPaymentRec = paymentDAO.getCompletePayment(Long.valueOf(origPaymentId));
			}
			else {
				// The method does not return here: origPaymentRec stays null, so execution
				// continues into the direct-call branch with this failed response already
				// assigned.
				response = createFailedResponseWrapper(origPaymentId, "10003", "Invalid orig payment id");
			}
		}
		catch (NumberFormatException e) {
			logger.error("Caught NumberFormatException in EnsRefundPaymentHandler", e);
			response = createFailedResponseWrapper(origPaymentId, "10003", "Invalid orig payment id");
			return response.getXml();
		}
		catch (Exception e) {
			// Parse, lookup and DAO failures all report the same 10003 code as a bad id, with
			// whatever origPaymentId had been read by then.
			logger.error("Caught exception in EnsRefundPaymentHandler", e);
			response = createFailedResponseWrapper(origPaymentId, "10003", "Invalid orig payment id");
			return response.getXml();
		}

		try {
			if (origPaymentRec != null) {
				// createRefundRecord catches its own exceptions and returns null, so a failed save
				// shows up here as a null id rather than an exception.
				Long refundId = createRefundRecord(origPaymentRec, request);
				refundPaymentId = refundId == null ? null : String.valueOf(refundId);
				logger.info("PaymentId of the New Refund Payment Record=" + refundPaymentId);
				if (refundPaymentId != null) {
					
						// The new refund payment's id is passed as the master request id, which
						// ties the stored document and the launched sub-process to that refund
						// record.
						response = this.callRefundPaymentService(eventInstanceId, refundPaymentId);

						if (response != null) {

							// A sub-process reply that parses but lacks a refund result element
							// counts as a sub-service failure and is replaced with a 10002
							// response.
							if (response.getRequest().getRefundPaymentResult() == null) {
								response = createFailedResponseWrapper(origPaymentId, "10002", "Received an Error calling EPWF Sub Service, the order was not processed.");
								if (logger.isInfoEnabled()) {
									logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
								}
								logger.info("(-)handleEventMessage()");
								return response.getXml();
							}

							// A reply that has a result is returned as the sub-process produced
							// it, including failed responses built inside
							// callRefundPaymentService.
							return response.getXml();
						}
						else {
							response = createFailedResponseWrapper(origPaymentId, "10002", "Received an Error calling EPWF Sub Service, the order was not processed.");
							if (logger.isInfoEnabled()) {
								logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", refundPaymentId));
							}
							logger.info("(-)handleEventMessage()");
							return response.getXml();
						}
				
				}
				else {
					response = createFailedResponseWrapper(origPaymentId, "10002", "Received an Error calling EPWF Sub Service, the order was not processed.");
					if (logger.isInfoEnabled()) {
						logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
					}
					logger.info("(-)handleEventMessage()");
					return response.getXml();
				}
			}
			else {

				// Direct-call branch, reached only when no original payment record was loaded:
				// either the id was missing or the DAO found nothing for it.
				PropertyManager propertyManager = PropertyManagerImpl.getInstance();

				/* retrieve userName and password */
				AuthenticationInformation authInfo = new AuthenticationInformation();
				// Both credentials are read from the same property group on each call to this
				// branch.
				authInfo.setUsername(propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.UserName"));
				authInfo.setPassword(propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.Password"));

				/* Set the parameters */

				PaymentRefundRecord payRefRec = new PaymentRefundRecord();

				// Each setter copies one section of the parsed request into payRefRec and skips it
				// entirely when that section is absent, so their order here does not matter.
				this.setCustomerInformation(payRefRec);

				this.setDebitInfo(payRefRec);

				this.setPaymentInformation(payRefRec);

				this.setPaymentProcessingDirections(payRefRec);

				this.setSplits(payRefRec);

				this.setCustomPaymentInformationArray(payRefRec);
				
				// The original id from the request is forwarded as is; on this branch it may be
				// null when the request lacked one.
				payRefRec.setOriginalPaymentId(origPaymentId);
				
				SpeedpayPaymentPostResultHolder spPayPostResHolder = new SpeedpayPaymentPostResultHolder();

				// openConnection comes from the base class, and the cast assumes it returns this
				// stub type; a null stub skips the remote call entirely.
				SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)openConnection();
				int i = 0;
				if (speedpayExtendedServiceSoap12Stub != null) {
					// The int return value is the service's overall result, while the detailed
					// post result comes back through the holder's value field.
					i = speedpayExtendedServiceSoap12Stub.refundPayment(authInfo, payRefRec, spPayPostResHolder);
					// A failed response may already be assigned when the original id was missing;
					// it is reused, and its result fields are overwritten below if the holder was
					// filled.
					if (response == null) {
						response = new EnsRefundResponseWrapper();
					}
					// The holder itself is never null here; what matters is whether the service
					// filled its value, and if not, the response keeps whatever result it already
					// had.
					if (spPayPostResHolder != null && spPayPostResHolder.value != null) {

						// Example: a return value of 0 is stored as BigInteger 0 in the response's
						// refund result.
						response.setRefundPaymentResult(BigInteger.valueOf(i));

						SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();
						spPayPostRes.setPaymentId(spPayPostResHolder.value.getPaymentId());
						// The service's int response code is widened to BigInteger to fit the XML
						// schema type; the remaining fields are copied one to one.
						spPayPostRes.setResponseCode(BigInteger.valueOf(spPayPostResHolder.value.getResponseCode()));
						spPayPostRes.setResultValue(spPayPostResHolder.value.getResultValue());
						spPayPostRes.setErrorText(spPayPostResHolder.value.getErrorText());
						spPayPostRes.setBankName(spPayPostResHolder.value.getBankName());
						spPayPostRes.setAuthCode(spPayPostResHolder.value.getAuthCode());
						spPayPostRes.setAchGuaranteeCode(spPayPostResHolder.value.getAchGuaranteeCode());
						spPayPostRes.setCheckNumber(spPayPostResHolder.value.getCheckNumber());
						spPayPostRes.setFeeCheckNumber(spPayPostResHolder.value.getFeeCheckNumber());
						spPayPostRes.setRecurringScheduleId(spPayPostResHolder.value.getRecurringScheduleId());

						response.setSpeedpayPaymentPostResult(spPayPostRes);
					}
				}

				logger.info("(-)EnsRefundPaymentHandler - handleEventMessage()");
				return response.getXml();
			}
		}
		catch (Exception e) {
			AlarmLogger.sendMessage("6124");
			logger.error("Exception occured while processing Ens refund : ", e);
			response = createFailedResponseWrapper(origPaymentId, "10002", "Received an Error calling EPWF Sub Service, the order was not processed.");
			if (logger.isInfoEnabled()) {
				// String.valueOf turns a null origPaymentId into the text "null" in this log
				// entry.
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(origPaymentId)));
				logger.info("(-)handleEventMessage()");
			}

			logger.info("(-)handleEventMessage()");
			return response.getXml();
		}
	}

	/**
	 * Runs the refund sub-process synchronously. It stores the request XML as a document owned by
	 * the event instance, passes that document's reference as a process variable, launches the
	 * process found by name and parses the named output variable as the response. A null reply or
	 * any exception gives a 10002 failed response, so callers always receive a non-null wrapper.
	 */
	private EnsRefundResponseWrapper callRefundPaymentService(Long eventInstanceId, String masterRequestId) {

		String resp = null;
		EnsRefundResponseWrapper responseWrapper = null;

		try {
			Map<String, Object> processVarMap = new HashMap<String, Object>();

			// Reads this.request, so handleEventMessage must have parsed the request before
			// calling here; the document is linked to the event instance and tagged with the
			// refund id as master request id.
			DocumentReference docRef = super.createDocument(XmlObject.class.getName(), this.request.getXmlBean(),
					"EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0), masterRequestId, null);
			// When no document reference comes back, the variable is left out of the map and the
			// process starts without the submitted request.
			if (docRef != null) {
				processVarMap.put("RefundPaymentService_SubmitRefundReq", docRef);
			}

			// The process id is looked up by name on every call through the base class.
			Long processId = getProcessId("RefundPaymentService");

			// The last argument names the process variable whose value is returned as the response
			// string.
			resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap, "RefundPaymentService_SubmitRefundSubSvcData");

			// A null reply means the sub-process produced no output in that variable, and it is
			// reported as a sub-service failure with the original payment id.
			if (resp == null) {
				responseWrapper = createFailedResponseWrapper(this.request.getPaymentRefundRecord().getOriginalPaymentId(), "10002",
						"Received an Error calling EPWF Sub Service, the order was not processed.");
				return responseWrapper;
			}
			logger.info("\nResp from RefundPaymentService=\n" + resp);

			// A reply that is not valid for the wrapper throws here and falls into the catch
			// below, which also yields a 10002 response.
			responseWrapper = new EnsRefundResponseWrapper(resp);

		}
		catch (Exception e) {
			AlarmLogger.sendMessage("6124");
			logger.error("Exception Occured processing Refund : ", e);

			responseWrapper = createFailedResponseWrapper(this.request.getPaymentRefundRecord().getOriginalPaymentId(), "10002",
					"Received an Error calling EPWF Sub Service, the order was not processed.");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
		}

		return responseWrapper;
	}

	/**
	 * Builds a refund payment mirroring the original and saves it with its child records through
	 * the DAO, returning the new payment id. The amounts and most codes are copied from the
	 * original, while the source, channel, created and last-modified application codes, the
	 * reason, the status and the transaction type are fixed values. Any exception raises alarm
	 * 6124, is logged and makes the method return null, which the caller treats as a failure.
	 */
	private Long createRefundRecord(Payment origPaymentRec, EnsRefundRequestWrapper ensRefundRequestWrapper) {
		Payment newRefPayment = new Payment();
		try {

			// The refund takes the original's full payment, fee and tax amounts; amounts in the
			// incoming request are not read on this path.
			newRefPayment.setConvenienceFeeAmt(origPaymentRec.getConvenienceFeeAmt());
			newRefPayment.setPaymentAmt(origPaymentRec.getPaymentAmt());
			newRefPayment.setTotalTaxAmt(origPaymentRec.getTotalTaxAmt());
			newRefPayment.setSourceApplicationCd((EPWFReferenceDataConstants.APPLICATION_CD.CSM).toString());
			newRefPayment.setInputChannelCd((EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CSM).toString());
			newRefPayment.setRefundRequestReasonCd("ENJ Initiated Refund");
			// The processing date is computed by the shared validation helper from the refund
			// transaction type, the original's schedule code, the fixed application code, the
			// original's payment method and the original's processing date.
			newRefPayment.setPaymentProcDt(PaymentValidationsHelper.determinePaymentProcessingDate(
					(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund).toString(), origPaymentRec.getPaymentScheduleCd(),
					(EPWFReferenceDataConstants.APPLICATION_CD.CSM).toString(), origPaymentRec.getPaymentMethodCd(), origPaymentRec.getPaymentProcDt()));
			newRefPayment.setPaymentStatusCd((EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready).toString());
			newRefPayment.setTransactionTypCd((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund).toString());

			// This one auditing object is shared by the payment, its addresses and its entity
			// allocations, whereas each posting allocation below gets its own new instance.
			AuditingFields af = new AuditingFields();
			newRefPayment.setAuditFields(af);
			// Links the refund back to the payment it reverses through the associated payment id.
			newRefPayment.setAssociatedPaymentId(origPaymentRec.getPaymentId());
			newRefPayment.setPaymentTypeCd(origPaymentRec.getPaymentTypeCd());
			newRefPayment.setBillingApplicationCd(origPaymentRec.getBillingApplicationCd());
			newRefPayment.setCardTypeCd(origPaymentRec.getCardTypeCd());
			newRefPayment.setDestApplicationCd(origPaymentRec.getDestApplicationCd());
			newRefPayment.setCreatedApplicationCd((EPWFReferenceDataConstants.APPLICATION_CD.CSM).toString());
			newRefPayment.setLastModApplicationCd((EPWFReferenceDataConstants.APPLICATION_CD.EPWF).toString());
			newRefPayment.setPaymentMethodCd(origPaymentRec.getPaymentMethodCd());
			newRefPayment.setPaymentScheduleCd(origPaymentRec.getPaymentScheduleCd());
			newRefPayment.setConsentMediumCd(origPaymentRec.getConsentMediumCd());
			newRefPayment.setCustomerTypeCd(origPaymentRec.getCustomerTypeCd());
			newRefPayment.setVendorCustomerTypeCd(origPaymentRec.getVendorCustomerTypeCd());
			newRefPayment.setProjectCd(origPaymentRec.getProjectCd());
			newRefPayment.setAcctRegionTypeCd(origPaymentRec.getAcctRegionTypeCd());
			newRefPayment.setCardLevelVal(origPaymentRec.getCardLevelVal());
			newRefPayment.setBankAcctTypeCd(origPaymentRec.getBankAcctTypeCd());
			newRefPayment.setPaymentVerificationRefVal(origPaymentRec.getPaymentVerificationRefVal());
			newRefPayment.setCheckNo(origPaymentRec.getCheckNo());
			newRefPayment.setVendorPaymentId(origPaymentRec.getVendorPaymentId());
			newRefPayment.setBillingApplicationAccntId(origPaymentRec.getBillingApplicationAccntId());

			newRefPayment.setBusinessNm(origPaymentRec.getBusinessNm());
			newRefPayment.setEmailAdrs(origPaymentRec.getEmailAdrs());
			newRefPayment.setFirstNm(origPaymentRec.getFirstNm());
			newRefPayment.setLastNm(origPaymentRec.getLastNm());

			newRefPayment.setInitiatingIp(origPaymentRec.getInitiatingIp());
			newRefPayment.setMaskedPaymentAcctNo(origPaymentRec.getMaskedPaymentAcctNo());
			newRefPayment.setOrderNo(origPaymentRec.getOrderNo());
			newRefPayment.setPayerFirstName(origPaymentRec.getPayerFirstName());
			newRefPayment.setPayerLastName(origPaymentRec.getPayerLastName());
			newRefPayment.setPaymentProcessMethodCd(origPaymentRec.getPaymentProcessMethodCd());
			newRefPayment.setCardAllowedInd(origPaymentRec.getCardAllowedInd());
			newRefPayment.setSecCd(origPaymentRec.getSecCd());
			newRefPayment.setStatusReasonCd(origPaymentRec.getStatusReasonCd());
			newRefPayment.setTaxExemptCd(origPaymentRec.getTaxExemptCd());
			newRefPayment.setAchAllowedInd(origPaymentRec.getAchAllowedInd());
			newRefPayment.setSourceSysTransactionId(origPaymentRec.getSourceSysTransactionId());
			newRefPayment.setTarCd(origPaymentRec.getTarCd());
			newRefPayment.setVendorCustomerId(origPaymentRec.getVendorCustomerId());
			newRefPayment.setWalletReferenceVal(origPaymentRec.getWalletReferenceVal());
			newRefPayment.setPaymentInstrumentRefVal(origPaymentRec.getPaymentInstrumentRefVal());
			newRefPayment.setWalletTypeCd(origPaymentRec.getWalletTypeCd());

			PaymentAddress refundPaymentAddress = null;
			EntityAllocation refundEntityAllocation = null;
			Address address = null;
			/* Payment Address */
			Set<PaymentAddress> refundPaymentAddresses = new HashSet<PaymentAddress>();
			// Each original address entry becomes a new entry owned by the refund payment, keeping
			// its type code and effective and end dates; a null set on the original yields an
			// empty set.
			Set<PaymentAddress> paymentAddresses = origPaymentRec.getPaymentAddresses();
			if (paymentAddresses != null) {
				for (PaymentAddress paymentAddress : paymentAddresses) {
					if (paymentAddress.getAddress() != null) {
						address = paymentAddress.getAddress();
					}
					refundPaymentAddress = new PaymentAddress();
					refundPaymentAddress.setPayment(newRefPayment);
					refundPaymentAddress.setAddress(address);
					refundPaymentAddress.setAddressTypeCd(paymentAddress.getAddressTypeCd());
					refundPaymentAddress.setAuditFields(af);
					refundPaymentAddress.setEffectiveDt(paymentAddress.getEffectiveDt());
					refundPaymentAddress.setEndDt(paymentAddress.getEndDt());
					refundPaymentAddresses.add(refundPaymentAddress);
				}
			}
			newRefPayment.setPaymentAddresses(refundPaymentAddresses);
			/* Entity Allocation */
			Set<EntityAllocation> refundEntityAllocationSet = new HashSet<EntityAllocation>();
			// Entity allocations are copied with the same amount and entity code and re-parented
			// to the refund; a null set yields an empty set.
			Set<EntityAllocation> entityAllocations = origPaymentRec.getEntityAllocations();
			if (entityAllocations != null) {
				for (EntityAllocation entity : entityAllocations) {
					refundEntityAllocation = new EntityAllocation();
					refundEntityAllocation.setAllocationAmt(entity.getAllocationAmt());
					refundEntityAllocation.setAuditFields(af);
					refundEntityAllocation.setEntityCd(entity.getEntityCd());
					refundEntityAllocation.setPayment(newRefPayment);
					refundEntityAllocationSet.add(refundEntityAllocation);
				}
			}
			newRefPayment.setEntityAllocations(refundEntityAllocationSet);
			newRefPayment.setVendorCd(origPaymentRec.getVendorCd());

			/* Posting Allocation: copy the original's, or build one from the original payment */
			Set<PostingAllocation> postingAllocationSet = new HashSet<PostingAllocation>();
			PostingAllocation refundPosAlloc = null;
			if (origPaymentRec != null) {
				// When the original has posting allocations, each is copied with its account id,
				// billing code and total and re-parented to the refund, each with fresh auditing
				// fields.
				if (origPaymentRec.getPostingAllocations() != null && !origPaymentRec.getPostingAllocations().isEmpty()) {
					for (PostingAllocation origPmtPosAlloc : origPaymentRec.getPostingAllocations()) {
						refundPosAlloc = new PostingAllocation();
						refundPosAlloc.setPayment(newRefPayment);
						refundPosAlloc.setBillingAppAcctId(origPmtPosAlloc.getBillingAppAcctId());
						refundPosAlloc.setBillingAppCd(origPmtPosAlloc.getBillingAppCd());
						refundPosAlloc.setTotalAmt(origPmtPosAlloc.getTotalAmt());
						refundPosAlloc.setAuditFields(new AuditingFields());

						postingAllocationSet.add(refundPosAlloc);

					}
				}
				else {

					// When the original has no posting allocations, one is built from the original
					// payment itself. Example: a payment of 50.00 on billing account X with no
					// allocations yields a single refund allocation of 50.00 for account X.
					refundPosAlloc = new PostingAllocation();
					refundPosAlloc.setPayment(newRefPayment);
					refundPosAlloc.setBillingAppAcctId(origPaymentRec.getBillingApplicationAccntId());
					refundPosAlloc.setBillingAppCd(origPaymentRec.getBillingApplicationCd());
					refundPosAlloc.setTotalAmt(origPaymentRec.getPaymentAmt());
					refundPosAlloc.setAuditFields(new AuditingFields());

					postingAllocationSet.add(refundPosAlloc);
				}
			}

			newRefPayment.setPostingAllocations(postingAllocationSet);
			
			logger.info("Payment=\n" + newRefPayment.toString());

			/* Save the Refund Payment */
			if (origPaymentRec.getComboAcctInd() != null) {
				newRefPayment.setComboAcctInd(origPaymentRec.getComboAcctInd());
			}
			if (origPaymentRec.getBankAcctNum() != null) {
				newRefPayment.setBankAcctNum(origPaymentRec.getBankAcctNum());
			}
			if (origPaymentRec.getBankRoutingCd() != null) {
				newRefPayment.setBankRoutingCd(origPaymentRec.getBankRoutingCd());
			}
			// Depends on paymentDAO having been looked up in handleEventMessage; the returned id
			// becomes the master request id for the sub-process.
			return paymentDAO.createCompletePayment(newRefPayment);
		}
		catch (Exception e) {
			AlarmLogger.sendMessage("6124");
			logger.error("Exception occured while creating refund record for Original payment with paymentId:" + origPaymentRec, e);
		}
		return null;
	}

	/**
	 * Fills the service's customer section from the request's customer section, copying each field
	 * only when it is non-null, so absent fields stay unset; when the request has no customer
	 * section, payRefRec gets none.
	 */
	public void setCustomerInformation(PaymentRefundRecord payRefRec) {

		CustomerInformation custInfo = null;

		if (request.getCustomerInformation() != null) {
			custInfo = new CustomerInformation();
			if (request.getCustomerInformation().getCreditAccount() != null) {
				custInfo.setCreditAccount(request.getCustomerInformation().getCreditAccount());
			}
			if (request.getCustomerInformation().getDebitAddress1() != null) {
				custInfo.setDebitAddress1(request.getCustomerInformation().getDebitAddress1());
			}
			if (request.getCustomerInformation().getDebitAddress2() != null) {
				custInfo.setDebitAddress2(request.getCustomerInformation().getDebitAddress2());
			}
			if (request.getCustomerInformation().getDebitCity() != null) {
				custInfo.setDebitCity(request.getCustomerInformation().getDebitCity());
			}
			if (request.getCustomerInformation().getDebitState() != null) {
				custInfo.setDebitState(request.getCustomerInformation().getDebitState());
			}
			if (request.getCustomerInformation().getDebitZip() != null) {
				custInfo.setDebitZip(request.getCustomerInformation().getDebitZip());
			}
			if (request.getCustomerInformation().getDebitName() != null) {
				custInfo.setDebitName(request.getCustomerInformation().getDebitName());
			}
			if (request.getCustomerInformation().getDebitJointName() != null) {
				custInfo.setDebitJointName(request.getCustomerInformation().getDebitJointName());
			}
			if (request.getCustomerInformation().getCreditFirstname() != null) {
				custInfo.setCreditFirstname(request.getCustomerInformation().getCreditFirstname());
			}
			if (request.getCustomerInformation().getCreditMiddle() != null) {
				custInfo.setCreditMiddle(request.getCustomerInformation().getCreditMiddle());
			}
			if (request.getCustomerInformation().getCreditLastname() != null) {
				custInfo.setCreditLastname(request.getCustomerInformation().getCreditLastname());
			}
			if (request.getCustomerInformation().getCreditCity() != null) {
				custInfo.setCreditCity(request.getCustomerInformation().getCreditCity());
			}
			if (request.getCustomerInformation().getCreditState() != null) {
				custInfo.setCreditState(request.getCustomerInformation().getCreditState());
			}
			if (request.getCustomerInformation().getCreditZip() != null) {
				custInfo.setCreditZip(request.getCustomerInformation().getCreditZip());
			}
			if (request.getCustomerInformation().getPhone() != null) {
				custInfo.setPhone(request.getCustomerInformation().getPhone());
			}
			if (request.getCustomerInformation().getPhone2() != null) {
				custInfo.setPhone2(request.getCustomerInformation().getPhone2());
			}
			if (request.getCustomerInformation().getDebitFirstName() != null) {
				custInfo.setDebitFirstName(request.getCustomerInformation().getDebitFirstName());
			}
			if (request.getCustomerInformation().getDebitLastName() != null) {
				custInfo.setDebitLastName(request.getCustomerInformation().getDebitLastName());
			}
			payRefRec.setCustomerInformation(custInfo);
		}
	}

	/**
	 * Builds the debit section. The payment type and transaction type are converted to the
	 * service's enum types through their string form with fromString, text fields are copied only
	 * when non-empty, and the skip flag is copied unconditionally. Nothing is attached when the
	 * request has no debit section.
	 */
	public void setDebitInfo(PaymentRefundRecord payRefRec) {

		DebitInformation debtInfo = null;

		if (request.getDebitInformation() != null) {
			debtInfo = new DebitInformation();
			// The type is checked for null before toString is called, then its text is checked for
			// emptiness before conversion.
			if (request.getDebitInformation().getPaymentType() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getPaymentType().toString())) {
				debtInfo.setPaymentType(SpeedpayPaymentType.fromString(request.getDebitInformation().getPaymentType().toString()));
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getDebitRouting())) {
				debtInfo.setDebitRouting(request.getDebitInformation().getDebitRouting());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getDebitAccount())) {
				debtInfo.setDebitAccount(request.getDebitInformation().getDebitAccount());
			}
			if (request.getDebitInformation().getExpDate() != null) {
				debtInfo.setExpDate(request.getDebitInformation().getExpDate());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getCvv())) {
				debtInfo.setCvv(request.getDebitInformation().getCvv());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getCheckNumber())) {
				debtInfo.setCheckNumber(request.getDebitInformation().getCheckNumber());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getFeeCheckNumber())) {
				debtInfo.setFeeCheckNumber(request.getDebitInformation().getFeeCheckNumber());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getFeeCheckNumber())) {
				debtInfo.setFeeCheckNumber(request.getDebitInformation().getFeeCheckNumber());
			}
			if (request.getDebitInformation().getTranstype() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getTranstype().toString())) {
				debtInfo.setTranstype(SpeedpayTranstype.fromString(request.getDebitInformation().getTranstype().toString()));
			}
			if (request.getDebitInformation().getTranstype() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getDebitInformation().getTranstype().toString())) {
				debtInfo.setTranstype(SpeedpayTranstype.fromString(request.getDebitInformation().getTranstype().toString()));
			}
			// This flag is copied without any null or empty check, unlike every other field in
			// this section.
			debtInfo.setSkipCcOverAtm(request.getDebitInformation().getSkipCcOverAtm());
			payRefRec.setDebitInformation(debtInfo);
		}
	}

	/**
	 * Builds the payment section from the request. The date and amounts are copied when non-null,
	 * the fee charge type is converted through its string form, and the collector fields are
	 * copied only when non-empty. Nothing is attached when the section is absent.
	 */
	public void setPaymentInformation(PaymentRefundRecord payRefRec) {

		PaymentInformation payInfo = null;
		if (request.getPaymentInformation() != null) {
			payInfo = new PaymentInformation();
			if (request.getPaymentInformation().getScheduledPaymentDate() != null) {
				payInfo.setScheduledPaymentDate(request.getPaymentInformation().getScheduledPaymentDate());
			}
			if (request.getPaymentInformation().getPaymentAmount() != null) {
				payInfo.setPaymentAmount(request.getPaymentInformation().getPaymentAmount());
			}
			if (request.getPaymentInformation().getFeeAmount() != null) {
				payInfo.setFeeAmount(request.getPaymentInformation().getFeeAmount());
			}
			if (request.getPaymentInformation().getFeeChargeType() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getPaymentInformation().getFeeChargeType().toString())) {
				payInfo.setFeeChargeType(SpeedpayFeeChargeType.fromString(request.getPaymentInformation().getFeeChargeType().toString()));
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentInformation().getCollectorId())) {
				payInfo.setCollectorId(request.getPaymentInformation().getCollectorId());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentInformation().getCollectorGroup())) {
				payInfo.setCollectorGroup(request.getPaymentInformation().getCollectorGroup());
			}
			payRefRec.setPaymentInformation(payInfo);
		}
	}

	/**
	 * Converts the request's custom field list into an array of the same size and order, each
	 * entry carrying a name and value; a null or empty list leaves payRefRec without custom
	 * payment information.
	 */
	public void setCustomPaymentInformationArray(PaymentRefundRecord payRefRec) {
		CustomPaymentInformation[] custPayInfo = null;
		if (request.getArrayOfCustomPaymentInformation() != null) {
			List<com.minozo.epwf.xmlSchema.CustomPaymentInformation> custPayList = request.getArrayOfCustomPaymentInformation().getCustomPaymentInformationList();
			if (custPayList != null && custPayList.size() > 0) {
				custPayInfo = new CustomPaymentInformation[custPayList.size()];
				// Entry i of the array always comes from entry i of the list, so field order is
				// preserved for the service.
				for (int i = 0; i < custPayList.size(); i++) {
					CustomPaymentInformation custPaymentInfo = new CustomPaymentInformation();
					custPaymentInfo.setCustomFieldName(custPayList.get(i).getCustomFieldName());
					custPaymentInfo.setCustomFieldValue(custPayList.get(i).getCustomFieldValue());
					custPayInfo[i] = custPaymentInfo;
				}
				payRefRec.setCustomPaymentInformation(custPayInfo);
			}
		}
	}

	/**
	 * Copies the processing directions: string fields only when non-empty, and track 2 data
	 * whenever it is non-null, even if empty. Nothing is attached when the request has no such
	 * section.
	 */
	public void setPaymentProcessingDirections(PaymentRefundRecord payRefRec) {
		PaymentProcessingDirections payProcDir = null;
		if (request.getPaymentProcessingDirections() != null) {
			payProcDir = new PaymentProcessingDirections();
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getCreditSiteId())) {
				payProcDir.setCreditSiteId(request.getPaymentProcessingDirections().getCreditSiteId());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getCreditInstId())) {
				payProcDir.setCreditInstId(request.getPaymentProcessingDirections().getCreditInstId());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getPayeecode())) {
				payProcDir.setPayeecode(request.getPaymentProcessingDirections().getPayeecode());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getTerminalType())) {
				payProcDir.setTerminalType(request.getPaymentProcessingDirections().getTerminalType());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getEntryBatchNumber())) {
				payProcDir.setEntryBatchNumber(request.getPaymentProcessingDirections().getEntryBatchNumber());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getReferenceId())) {
				payProcDir.setReferenceId(request.getPaymentProcessingDirections().getReferenceId());
			}
			if (request.getPaymentProcessingDirections().getTrack2Data() != null) {
				payProcDir.setTrack2Data(request.getPaymentProcessingDirections().getTrack2Data());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getPaymentProcessingDirections().getPinData())) {
				payProcDir.setPinData(request.getPaymentProcessingDirections().getPinData());
			}
			payRefRec.setPaymentProcessingDirections(payProcDir);
		}
	}

	/**
	 * Converts the request's split list into a same-length array, copying each split's account and
	 * posting fields only when non-empty and its amount when non-null; a null or empty list
	 * attaches nothing.
	 */
	public void setSplits(PaymentRefundRecord payRefRec) {

		Split[] splits = null;

		if (request.getSplits() != null) {

			List<com.minozo.epwf.xmlSchema.Split> splitList = request.getSplits().getSplitAccountList();
			if (splitList != null && splitList.size() > 0) {
				splits = new Split[splitList.size()];
				for (int i = 0; i < splitList.size(); i++) {
					// A null list entry leaves a null slot at the same index, so positions stay
					// aligned. Example: entries a, null, b give the array split a, null, split b.
					if (splitList.get(i) != null) {
						Split split = new Split();
						if (!MiscUtils.isStringNullOrEmpty(splitList.get(i).getSplitAccount())) {
							split.setSplitAccount(splitList.get(i).getSplitAccount());
						}
						if (splitList.get(i).getSplitAmount() != null) {
							split.setSplitAmount(splitList.get(i).getSplitAmount());
						}
						if (!MiscUtils.isStringNullOrEmpty(splitList.get(i).getPostingInfoAccount())) {
							split.setPostingInfoAccount(splitList.get(i).getPostingInfoAccount());
						}
						if (!MiscUtils.isStringNullOrEmpty(splitList.get(i).getPostingInfoMapAccount())) {
							split.setPostingInfoMapAccount(splitList.get(i).getPostingInfoMapAccount());
						}
						splits[i] = split;
					}
				}
				payRefRec.setSplits(splits);
			}
		}
	}

	/*
	 * Generates a failed response wrapper with associated error code & msg
	 */
	private EnsRefundResponseWrapper createFailedResponseWrapper(String paymentId, String errorCd, String errorMsg) {
		EnsRefundResponseWrapper responseWrapper = new EnsRefundResponseWrapper();
		// A result of -1 marks the response as failed for every caller that builds one here.
		responseWrapper.setRefundPaymentResult(new BigInteger("-1"));

		SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();

		spPayPostRes.setErrorText(errorMsg);
		// errorCd must be a numeric string, or BigInteger throws NumberFormatException; every call
		// in this class passes one of the numeric codes 10000, 10002 or 10003.
		spPayPostRes.setResponseCode(new BigInteger(errorCd));
		spPayPostRes.setResultValue("Failed");
		spPayPostRes.setAuthCode(null);
		spPayPostRes.setAchGuaranteeCode(null);
		spPayPostRes.setBankName(null);
		spPayPostRes.setCheckNumber(null);
		spPayPostRes.setFeeCheckNumber(null);
		// The payment id is the original payment's id as the request supplied it, and it may be
		// null when it was never read.
		spPayPostRes.setPaymentId(paymentId);
		spPayPostRes.setRecurringScheduleId(null);

		responseWrapper.setSpeedpayPaymentPostResult(spPayPostRes);

		return responseWrapper;
	}
}
