/*
 * Gives Gson a starting SubmitPaymentRequestWrapper whose XML bean is a fresh, empty
 * SubmitPaymentRequestDocument, so a wrapper built by Gson begins with a non-null bean.
 */
package com.minozo.epwf.loggers;

import com.google.gson.InstanceCreator;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;

import java.lang.reflect.Type;

public class SubmitPaymentCreator implements
		InstanceCreator<SubmitPaymentRequestWrapper> {

	@Override
	public SubmitPaymentRequestWrapper createInstance(Type type) {
		SubmitPaymentRequestWrapper submitPaymentRequestWrapper = new SubmitPaymentRequestWrapper();
		submitPaymentRequestWrapper.setXmlBean(SubmitPaymentRequestDocument.Factory.newInstance());
		return submitPaymentRequestWrapper;
	}

}
