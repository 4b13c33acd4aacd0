/*
 * Command-line tool that builds one RefreshProcessCache action request with a RefreshType
 * parameter of Caches and serializes it to XML once. It posts that same text to every service URL
 * in a fixed list and prints each response. Nothing is returned or retried, so results appear only
 * on standard output and in stack traces.
 */
package com.minozo.epwf.common.utils;

import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.services.Action;
import com.minozo.mdw.services.ActionRequestDocument;
import com.minozo.mdw.services.Parameter;

import java.net.URL;

/**
 * Refresh the MDW Cache
 * 
 */
public class RefreshMDWCache {

	/**
	 * These are the service endpoints that receive the refresh request, posted in array order.
	 * Editing this array is the only way to change which nodes get refreshed.
	 */
	static  String[] urls = {
		"http://node-a.example:7531/EPWFWeb/Services",
		"http://node-a.example:7533/EPWFWeb/Services",
		"http://node-a.example:7559/EPWFWeb/Services",
		"http://node-a.example:7561/EPWFWeb/Services",
		"http://node-b.example:7531/EPWFWeb/Services",
		"http://node-b.example:7533/EPWFWeb/Services",
		"http://node-b.example:7561/EPWFWeb/Services",
		"http://node-b.example:7563/EPWFWeb/Services",
		"http://node-c.example:7531/EPWFWeb/Services",
		"http://node-c.example:7533/EPWFWeb/Services",
		"http://node-c.example:7561/EPWFWeb/Services",
		"http://node-d.example:7531/EPWFWeb/Services",
		"http://node-d.example:7533/EPWFWeb/Services",		
		"http://node-c.example:7263/EPWFWeb/Services",
		"http://node-c.example:7265/EPWFWeb/Services",
		"http://node-d.example:7263/EPWFWeb/Services",
		"http://node-d.example:7265/EPWFWeb/Services"
			
	};
	
	public static void main(String[] args) {
		// Each URL has its own try, so a bad URL or a failed post is reported and the run
		// goes on to the remaining URLs.
		try{
			ActionRequestDocument actionRequestDoc = ActionRequestDocument.Factory.newInstance();
			ActionRequestDocument.ActionRequest actionRequest = actionRequestDoc.addNewActionRequest();
			Action action = actionRequest.addNewAction();
			action.setName("RefreshProcessCache");
		    	Parameter param = action.addNewParameter();
		    	param.setName("RefreshType");  
		    	param.setStringValue("Caches");
		    	
		    	// The message is the same for every node, so it is serialized once before the
		    	// loop.
		    	String message = actionRequestDoc.xmlText();
		    	for(int i=0;i < urls.length;i++)
		    	{
		    		String httpServletUrl = urls[i];
		    		try{
		    	
			    	// Create the HttpHelper
				HttpHelper httpHelper = new HttpHelper(new URL(httpServletUrl));
				String response = httpHelper.post(message);
			
				System.out.println("********************************************************");
				System.out.println("Cache Refresh Response for :"+urls[i]+"\n"+response);
				System.out.println("********************************************************");
		    		}
		    		catch(Exception e)
		    		{
		    			System.out.println("Cache Refresh failed for :"+urls[i]);
		    			e.printStackTrace();
		    		}
		    	}

		   }
		catch(Exception e)
		{
			// Catches failures while building the request document; such a failure ends the run
			// before any URL is contacted.
			e.printStackTrace();
		
		}
		
	}

}
