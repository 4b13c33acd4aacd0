// Stand-in for the NFS notification service on the bus (not the system): takes a notification with at least one contact address (transaction status S, else F).
package com.minozo.stubs.bus;

import java.util.Calendar;

import com.biopop.alertInputSchema.ContactMethodType;
import com.biopop.alertInputSchema.ContactType;
import com.biopop.alertInputSchema.NotificationTransactionDocument;
import com.minozo.nfs.bim.xmlSchema.MessageStatusT;
import com.minozo.nfs.xmlSchema.InitiateNotificationResponseDocument;
import com.minozo.nfs.xmlSchema.InitiateNotificationResponseT;

public class NfsStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"NotificationTransaction".equals(root)) {
			return null;
		}
		NotificationTransactionDocument.NotificationTransaction in = NotificationTransactionDocument.Factory
				.parse(inNamespace(request, "http://www.biopop.com/AlertInputSchema")).getNotificationTransaction();
		int addresses = 0;
		if (in.getNotificationAlert() != null && in.getNotificationAlert().getNotificationContacts() != null) {
			for (ContactType contact : in.getNotificationAlert().getNotificationContacts().getContactArray()) {
				for (ContactMethodType method : contact.getContactMethodArray()) {
					addresses += method.getAddress() == null || method.getAddress().isEmpty() ? 0 : 1;
				}
			}
		}
		InitiateNotificationResponseDocument reply = InitiateNotificationResponseDocument.Factory.newInstance();
		InitiateNotificationResponseT out = reply.addNewInitiateNotificationResponse();
		MessageStatusT status = out.addNewMessageStatus();
		status.setSrcSystem("NFS");
		status.setTransactionStatus(addresses > 0 ? "S" : "F");
		status.setErrorCode(addresses > 0 ? "0" : "1");
		if (in.getNotificationAlert() != null) {
			out.setRequestId(in.getNotificationAlert().getAlertKeyword());
		}
		out.setCompletedTimeStamp(Calendar.getInstance());
		return reply.xmlText();
	}
}
