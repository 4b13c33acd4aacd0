// Stand-in for DVAR's order activation service (REST, XML), which can't be had here: an
// OrderActivationRequest posted under /dvar is answered with return code 0 and the activated order and
// account; a request without an order number or billing account gets return code -1. The host's
// listener serves it.
package com.minozo.dvar;

import java.util.Collections;

import org.apache.xmlbeans.XmlOptions;

import com.minozo.dvar.orderActivation.xmlSchema.OrderActivation;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationRequestDocument;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationResponse;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationResponseDocument;

public final class OrderActivationService {

    private OrderActivationService() {
    }

    public static String answer(String request) throws Exception {
        OrderActivation order = OrderActivationRequestDocument.Factory.parse(request, new XmlOptions()
                .setLoadSubstituteNamespaces(Collections.singletonMap("", "http://www.minozo.com/XMLSchema")))
                .getOrderActivationRequest().getOrderActivation();
        OrderActivationResponseDocument document = OrderActivationResponseDocument.Factory.newInstance();
        OrderActivationResponse response = document.addNewOrderActivationResponse();
        boolean complete = order != null && order.isSetOrderNumber() && order.isSetBillerInfo()
                && order.getBillerInfo().getBillingAccount() != null && order.getBillerInfo().getBillingAccount().length() > 0;
        response.setReturnCode(complete ? 0 : -1);
        response.addNewError().setErrorCode(complete ? "0" : "-1");
        response.getError().setErrorMessage(complete ? "Order " + order.getOrderNumber() + " activated for account "
                + order.getBillerInfo().getBillingAccount() : "No order number or billing account");
        return document.xmlText();
    }
}
