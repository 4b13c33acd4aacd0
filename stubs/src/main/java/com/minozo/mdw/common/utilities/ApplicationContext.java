// Stand-in for the app server's context: one H2 database (URL from the settings) behind every data-source
// name, created from the program's DDL script when empty, and one JPA persistence unit over it.
package com.minozo.mdw.common.utilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.host.H2OracleSqlInterceptor;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.common.utilities.startup.StartupClass;

public class ApplicationContext implements StartupClass {

    public static final String GROUP = "MDWFramework.ApplicationDetails";
    public static final String PERSISTENCE_UNIT = "epwf";

    private static final Log logger = LogFactory.getLog(ApplicationContext.class);
    private static DataSource dataSource;
    private static EntityManagerFactory entityManagerFactory;

    public void onStartup() throws StartupException {
        try {
            getDataSource();
        } catch (Exception e) {
            throw new StartupException(-1, "Cannot open the database: " + e.getMessage(), e);
        }
    }

    public void onShutdown() {
        synchronized (ApplicationContext.class) {
            if (entityManagerFactory != null) {
                entityManagerFactory.close();
                entityManagerFactory = null;
            }
            dataSource = null;
        }
    }

    /** The app server's naming context: every data-source name gives the one database. */
    public static Context getContext() throws NamingException {
        final DataSource ds;
        try {
            ds = getDataSource();
        } catch (Exception e) {
            NamingException ne = new NamingException(e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    // Any name, including one bound to nothing, gives the same data source here,
                    // whereas a JNDI context throws NameNotFoundException for a name that is not
                    // bound.
                    if (method.getName().equals("lookup")) {
                        return ds;
                    }
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    // Only lookup and close are served here; any other Context method, bind, list
                    // and getEnvironment included, throws NamingException.
                    throw new NamingException(method.getName() + " is not supported");
                });
    }

    public static synchronized DataSource getDataSource() throws Exception {
        if (dataSource == null) {
            PropertyManager settings = PropertyManagerImpl.getInstance();
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(settings.getStringProperty(GROUP, "DatabaseURL"));
            ds.setUser(settings.getStringProperty(GROUP, "DatabaseUser"));
            ds.setPassword(settings.getStringProperty(GROUP, "DatabasePassword"));
            createSchemaIfEmpty(ds, settings.getStringProperty(GROUP, "DatabaseScript"));
            dataSource = oracleForms(ds);
        }
        return dataSource;
    }

    public static synchronized EntityManagerFactory getEntityManagerFactory() throws Exception {
        if (entityManagerFactory == null) {
            PropertyManager settings = PropertyManagerImpl.getInstance();
            getDataSource();
            Map<String, String> props = new HashMap<String, String>();
            props.put("hibernate.connection.driver_class", "org.h2.Driver");
            props.put("hibernate.connection.url", settings.getStringProperty(GROUP, "DatabaseURL"));
            props.put("hibernate.connection.username", settings.getStringProperty(GROUP, "DatabaseUser"));
            props.put("hibernate.connection.password", settings.getStringProperty(GROUP, "DatabasePassword"));
            entityManagerFactory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, props);
        }
        return entityManagerFactory;
    }

    /** The data source whose statements get the Oracle forms H2 can't run rewritten, as the persistence unit's do. */
    private static DataSource oracleForms(final DataSource ds) {
        return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
                (proxy, method, args) -> {
                    Object result = invoke(ds, method, args);
                    if (!(result instanceof Connection)) {
                        return result;
                    }
                    final Connection con = (Connection) result;
                    return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                            (conProxy, conMethod, conArgs) -> {
                                String name = conMethod.getName();
                                if ((name.equals("prepareStatement") || name.equals("prepareCall")) && conArgs[0] instanceof String) {
                                    conArgs[0] = H2OracleSqlInterceptor.toH2((String) conArgs[0]);
                                }
                                return invoke(con, conMethod, conArgs);
                            });
                });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static void createSchemaIfEmpty(DataSource ds, String script) throws Exception {
        Connection con = ds.getConnection();
        try {
            ResultSet tables = con.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
            boolean empty = true;
            while (tables.next()) {
                if (!"INFORMATION_SCHEMA".equalsIgnoreCase(tables.getString("TABLE_SCHEM"))) {
                    empty = false;
                    break;
                }
            }
            tables.close();
            InputStream in = script == null ? null : ApplicationContext.class.getClassLoader().getResourceAsStream(script);
            if (empty && in != null) {
                logger.info("Empty database: running " + script);
                RunScript.execute(con, new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } finally {
            con.close();
        }
    }
}
