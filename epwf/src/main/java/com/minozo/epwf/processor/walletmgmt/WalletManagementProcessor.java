/*
 * Contract for vendor-specific wallet processors that create, update, retrieve and delete stored
 * wallet content; encoded payment-method and scheduled-payment strings travel beside the request
 * wrapper, and every operation may throw.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;

import java.util.Set;

public interface WalletManagementProcessor {

	public WalletManagementServiceResponseWrapper createWalletContent(WalletManagementServiceRequestWrapper request,
			String encodedPaymentMethod, String encodedScheduledPayment) throws Exception;

	/**
	 * Takes the response wrapper from an earlier call in addition to the encoded values.
	 */
	public WalletManagementServiceResponseWrapper updateWalletContent(WalletManagementServiceRequestWrapper request,
			String encodedPaymentMethod, String encodedScheduledPayment,
			WalletManagementServiceResponseWrapper previousWrapper) throws Exception;

	public WalletManagementServiceResponseWrapper retriveWalletContent(WalletManagementServiceRequestWrapper request,
			Set<String> walletKeys, Boolean upgradeWallet) throws Exception;

	public WalletManagementServiceResponseWrapper deleteWalletContent(WalletManagementServiceRequestWrapper request,
			String encodedPaymentMethod) throws Exception;

}
