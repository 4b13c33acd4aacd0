/*
 * Standalone program that asks a SOAP 1.2 wallet service about a fixed context identifier, then
 * prints the status code and the debit account of the first wallet record. The stub comes from a
 * locator for a fixed endpoint and is cast so it can set a timeout. getWalletInfo returns an int
 * status and passes the wallet result back through a holder object, which is checked before it is
 * read. URL, lookup and remote failures are caught, and their stack traces are printed.
 */
package com.minozo.epwf.ext;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.holders.WalletResultHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class SpeedpayRetrieveWebServiceTest {
	
	public static void main(String[] args){

		try{
			
		URL userProfileEndPoint = new URL("https://paytest2.example/WalletService/ExtendedService.asmx");
		
		SpeedpayExtendedServiceLocator wifiServiceLocator = new SpeedpayExtendedServiceLocator();
		SpeedpayExtendedServiceSoap wifiService = wifiServiceLocator.getSpeedpayExtendedServiceSoap12(userProfileEndPoint);
		
		// The cast only holds because the port came from the SOAP 1.2 getter.
		SpeedpayExtendedServiceSoap12Stub wifiServiceSoapStub = (SpeedpayExtendedServiceSoap12Stub) wifiService;
		wifiServiceSoapStub.setTimeout(30000);
		
        AuthenticationInformation authenticationInformation = new AuthenticationInformation();
        authenticationInformation.setUsername("WEBSVC");
        authenticationInformation.setPassword("PASSWORD_PLACEHOLDER");
       
        String contextIdentifier = "111222333";
        int walletRecordLevel = 0;
        // The call writes the wallet result into this holder's value field, alongside the int
        // status it returns.
        WalletResultHolder walletResultHolder = new WalletResultHolder();
        
        
        // The credentials, the context identifier and record level 0 are sent together, and the
        // holder is filled as a side result.
        int statusCode = wifiServiceSoapStub.getWalletInfo(authenticationInformation, contextIdentifier, walletRecordLevel, walletResultHolder);
       
        // The status is printed before the holder is checked, so it appears even when no record
        // came back.
        System.out.println("result: " + statusCode);
        
        
        // Reads only the first wallet record. A null value or an empty record array is reported
        // instead of read.
        if (walletResultHolder.value != null && walletResultHolder.value.getWalletRecord() != null
                && walletResultHolder.value.getWalletRecord().length > 0) {
            System.out.println("walletResultHolder: " + walletResultHolder.value.getWalletRecord()[0].getDebitAccount());
        } else {
            System.out.println("walletResultHolder: no wallet records");
        }
    
		}catch(MalformedURLException mue){
        mue.printStackTrace();
		}catch(ServiceException se){
			se.printStackTrace();
		}catch(RemoteException re){
		
			re.printStackTrace();	
		}
		
	}
}
