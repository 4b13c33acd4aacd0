/*
 * Makes the Axis JSSE socket factory build its sockets from a TLSv1.2 SSLContext rather than the
 * base class's own factory. initFactory creates and initializes the context and stores its socket
 * factory in the inherited sslFactory field. Any setup failure surfaces as an IOException.
 */
package com.minozo.epwf.common.utils;

import java.io.IOException;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.axis.components.net.JSSESocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomAxisTLSLSSocketSecureFactory extends JSSESocketFactory {
          private static Log logger = LogFactory.getLog(CustomAxisTLSLSSocketSecureFactory.class);
            /**
             * The attribute table is handed unchanged to the JSSESocketFactory constructor.
             */
            public CustomAxisTLSLSSocketSecureFactory(Hashtable attributes){
            super(attributes);
            
    	 }

            protected void initFactory()throws IOException{
                 try {
                       logger.info("CustomAxisTLSLSSocketSecureFactory:initFactory(+)");        
                              SSLContext context = SSLContext.getInstance("TLSv1.2");               
                              logger.info("CustomAxisTLSLSSocketSecureFactory : TLS version set to TLSv1.2");             
                              // Passing null key managers, trust managers and random source makes
                              // JSSE use its defaults for all three.
                              context.init(null, null,null);                
                              SSLSocketFactory factory = context.getSocketFactory();                
                              // sslFactory is the inherited field the base class uses to create
                              // sockets, so this assignment is what applies TLSv1.2.
                              sslFactory = factory;
                              logger.info("CustomAxisTLSLSSocketSecureFactory:initFactory(-)");
                            } catch (Exception e) {
                   e.printStackTrace();                
                              
                   // The failure is wrapped because initFactory may declare only IOException. The
                   // cause stays attached.
                   throw new IOException("Exception when creating CustomAxisTLSLSSocketSecureFactory",e);
                 }           
          }

}
