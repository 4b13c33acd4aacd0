/*
 * Standalone program that asks a SOAP 1.2 initialization service for a session ID and prints it.
 * It gets the service port from a locator for a fixed endpoint and casts it to the SOAP 1.2 stub
 * so it can set a timeout. It then calls postAccountInformation with fixed profile, screen,
 * function and URL arguments. A bad URL, a failed service lookup and a failed remote call are each
 * caught, and their stack traces are printed, with no retry.
 */
package com.minozo.epwf.ext;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.InitSrvLocator;
import com.centurylink.speedpay.InitSrvSoap;
import com.centurylink.speedpay.InitSrvSoap12Stub;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class SpeedpayInitWebServiceTest {
	
	public static void main(String[] args){

		try{

		URL userProfileEndPoint = new URL("https://paytest1.example/Initialization/InitSrv.asmx");
		
		InitSrvLocator initSrvLocator = new InitSrvLocator();
		InitSrvSoap soapService = initSrvLocator.getInitSrvSoap12(userProfileEndPoint);
		
		// The cast relies on the port having come from the SOAP 1.2 getter on the line above.
		InitSrvSoap12Stub soapServiceStub = (InitSrvSoap12Stub) soapService;
		// Set before the call, so the timeout governs postAccountInformation.
		soapServiceStub.setTimeout(30000);
		
        AuthenticationInformation authenticationInformation = new AuthenticationInformation();
        authenticationInformation.setUsername("WEBSVC");
        authenticationInformation.setPassword("PASSWORD_PLACEHOLDER");
        
        String siteProfileID = "SITE_PROFILE_ID_PLACEHOLDER";
        String screenIndicator = "Y";
        String paymentFunction = "RECURRINGWALLET";
        String successNotificationURL = "http://www.def.com&lt;/xs:SuccessNotificationURL>";
        String failureNotificationURL = "http://www.def.com&lt;/xs:SuccessNotificationURL>";
        String statusURL = "http://www.def.com&lt;/xs:SuccessNotificationURL>";
        String styleSheetURL = "http://www.abc.com&lt;/xs:StyleSheetURL>";
        
        // The returned string is printed as the session ID, and a remote fault arrives as
        // RemoteException, which is caught below.
        String sessionId = soapServiceStub.postAccountInformation(siteProfileID, screenIndicator, paymentFunction, successNotificationURL, failureNotificationURL, 
        		statusURL, styleSheetURL);
        
        
        System.out.println("sessionId: " + sessionId);
    
		}catch(MalformedURLException mue){
        mue.printStackTrace();
		}catch(ServiceException se){
			se.printStackTrace();
		}catch(RemoteException re){
		
			re.printStackTrace();	
		}
		
	}
}
