package com.minozo.epwf.ext;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Prints the session of each completed SSL handshake on the IBM payment service connection.
 */
public class IBMPaymentServiceSSLListener implements HandshakeCompletedListener {

	public void handshakeCompleted(HandshakeCompletedEvent event) {
		System.out.println("Handshake completed: cipher suite " + event.getCipherSuite()
				+ ", peer " + event.getSession().getPeerHost());
	}
}
