package com.minozo.epwf.processor.walletmgmt;

/**
 * Factory for the vendor specific Wallet Management Processor.
 */
public class WalletManagementVendorFactory {

	public WalletManagementVendorFactory() {
	}


	/**
	 * Get the vendor specific instance of Wallet Management Processor.
	 * 
	 * @param vendorName The wallet vendor.
	 * 
	 * @return WalletManagementProcessor
	 *             The wallet management processor, or null for an unknown vendor
	 */
	public WalletManagementProcessor getInstance(String vendorName) {
		WalletManagementProcessor walletManagementProcessor = null;
		
		// vendorName must not be null, since it is dereferenced. Names match ignoring case. An
		// unknown name returns null, and each call builds a new processor.
		if(vendorName.equalsIgnoreCase("IBM")){
			walletManagementProcessor = new IBMWalletManagementProcessor();
		}else if(vendorName.equalsIgnoreCase("SPEEDPAY")){
			walletManagementProcessor = new SPEEDPAYWalletManagementProcessor();
		}else if(vendorName.equalsIgnoreCase("JPMC")){
			walletManagementProcessor = new JPMCWalletManagementProcessor();
		}
		
		return walletManagementProcessor;
	}
	
}
