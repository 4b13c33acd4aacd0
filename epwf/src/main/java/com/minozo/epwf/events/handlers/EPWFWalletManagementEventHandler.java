/*
 * Handles a wallet-management event by handing it to EPWFDirectWalletMgmtEventHandler and
 * returning that handler's response string as is, with no parsing, validation or error wrapping of
 * its own.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.events.handlers.ps.EPWFDirectWalletMgmtEventHandler;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EPWFWalletManagementEventHandler extends ExternalEventHandlerBase {

	private static Log logger = LogFactory.getLog(EPWFWalletManagementEventHandler.class);

	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo)
											throws EventHandlerException {
		// Passes only the raw XML on to the direct wallet handler, with payment instruments not
		// required.
		boolean paymentInstrumentsRequiredFlag=false;
		// A new direct handler instance is built for each event, not kept in a field.
		EPWFDirectWalletMgmtEventHandler ps = new EPWFDirectWalletMgmtEventHandler();
		// There is no try block here, so any exception from the direct handler propagates to this
		// method's caller.
		return ps.handleEventMessage(inXml,paymentInstrumentsRequiredFlag);
	}

}
