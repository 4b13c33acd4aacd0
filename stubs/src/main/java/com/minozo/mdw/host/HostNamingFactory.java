// The app server's JNDI: `new InitialContext()` (named in jndi.properties) gives the host's naming context,
// in which every data-source name is the one database (ApplicationContext.getContext()).
package com.minozo.mdw.host;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import com.minozo.mdw.common.utilities.ApplicationContext;

public class HostNamingFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return ApplicationContext.getContext();
    }
}
