/*
 * Base for the DAO tests: setUp starts the application context and only then fetches the service
 * locator that subclasses use for EJB lookups. The abstract methods fix the test_All and run_*
 * shape each subclass fills in.
 */
package com.minozo.epwf.services;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.ServiceLocator;

import junit.framework.TestCase;

public abstract class ServiceBeanTestBase extends TestCase 
{
    protected ServiceLocator serviceLocator;

  protected void setUp() throws Exception
  {
      setUpContext();
  }
    
  private void setUpContext() throws Exception
    {
        try
        {
            ApplicationContext ctx = new ApplicationContext();
            ctx.onStartup();
        }
        catch(Exception ex) 
        {
            ex.printStackTrace();
            throw ex;
        }
       serviceLocator = ServiceLocator.getInstance();
    }

    public abstract void test_All();

    public abstract void run_FindById();

    public abstract void run_Persist();

    public abstract void run_delete();

}
