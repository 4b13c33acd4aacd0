/*
 * Reads the message status from a virtual CSR reply with Commons Digester and builds it as an
 * XmlBeans MessageStatusT. Parsing runs from the constructor, and Digester calls back
 * buildMessageStatus, buildErrorList and buildHostErrorList on this object as matching elements
 * close. Error entries gather in the shared hel field until their enclosing HostErrorList closes,
 * which appends that holder to the list. getMessageStat then returns the result.
 */
package com.minozo.epwf.wrappers.vcsr;

import com.minozo.xmlSchema.bim.ErrorListDocument.ErrorList;
import com.minozo.xmlSchema.bim.HostErrorListDocument.HostErrorList;
import com.minozo.xmlSchema.bim.MessageStatusT;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class VCSRResponseParser {
	private MessageStatusT messageStat = null;
	private List<HostErrorList> hostErrorl = null;
	private HostErrorList hel = null;

	private String responseXml;

	/**
	 * Parse failures propagate from here as IOException or SAXException, so a caller never gets a
	 * half-built parser.
	 */
	VCSRResponseParser(String xml) throws IOException, SAXException {
		this.responseXml = xml;
		this.messageStat = MessageStatusT.Factory.newInstance();
		// Adding one entry and then clearing it leaves the live host error list attached and
		// empty, ready for buildHostErrorList to append to.
		this.messageStat.addNewHostErrorList();
		this.hostErrorl = this.messageStat.getHostErrorListList();
		this.hostErrorl.clear();
		parseMessageStatus();
	}

	void parseMessageStatus() throws IOException, SAXException {
		StringReader reader = new StringReader(responseXml);
		Digester digester = new Digester();
		// Keep the parser from resolving external entities in the response
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// parser does not support these features; parse as before
		}
		// Pushing this parser makes it the object the call-method rules invoke. The build methods
		// must therefore stay public and keep these String parameters.
		digester.push(this);
		digester.addCallMethod("VirtualCSRReply/MessageStatus",
				"buildMessageStatus", 2);
		digester.addCallParam("VirtualCSRReply/MessageStatus/ErrorCode", 0);
		digester.addCallParam("VirtualCSRReply/MessageStatus/ErrorMessage", 1);

		digester.addCallMethod("VirtualCSRReply/MessageStatus/HostErrorList",
				"buildHostErrorList", 1);
		digester.addCallParam(
				"VirtualCSRReply/MessageStatus/HostErrorList/Id", 0);

		// Call-method rules fire when their element ends, so each ErrorList inside a HostErrorList
		// is handled before that HostErrorList's own rule, and hel fills up first.
		digester.addCallMethod(
				"VirtualCSRReply/MessageStatus/HostErrorList/ErrorList",
				"buildErrorList", 2);
		digester
				.addCallParam(
						"VirtualCSRReply/MessageStatus/HostErrorList/ErrorList/ErrorCode",
						0);
		digester
				.addCallParam(
						"VirtualCSRReply/MessageStatus/HostErrorList/ErrorList/ErrorMessage",
						1);
		digester.parse(reader);
	}

	/**
	 * A missing child element arrives as null and leaves the matching status field unset.
	 */
	public void buildMessageStatus(String ErrorCode, String ErrorMessage) {
		if (ErrorCode != null) {
			messageStat.setErrorCode(ErrorCode);
		}
		if (ErrorMessage != null) {
			messageStat.setErrorMessage(ErrorMessage);
		}

	}

	public void buildHostErrorList(String Id) {

		if (hel == null) {
			hel = HostErrorList.Factory.newInstance();
		}
		if (Id != null) {
			hel.setId(Id);
		}

		// hel is reset after appending so the next HostErrorList starts a new holder. A
		// HostErrorList with no ErrorList children gets a fresh empty holder here.
		hostErrorl.add(hel);
		hel = null;
	}

	public void buildErrorList(String ErrorCode, String ErrorMessage) {
		if (hel == null) {
			hel = HostErrorList.Factory.newInstance();
		}
		ErrorList el = hel.addNewErrorList();
		if (ErrorCode != null) {
			el.setErrorCode(ErrorCode);
		}
		if (ErrorMessage != null) {
			el.setErrorMessage(ErrorMessage);
		}
	}

	public MessageStatusT getMessageStat() {
		return messageStat;
	}

}
