/*
 * A property manager that reads its properties through PropertyManagerDatabase, started with or
 * without an explicit database URL. When the class is first loaded, a static block starts an
 * ApplicationContext once, before any constructor can run.
 */
package com.minozo.epwf.common;

import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerDatabase;

public class EPWFPropertyManager extends PropertyManagerDatabase
{
	private static final long serialVersionUID = -733879721045385101L;

	/**
	 * Runs once, at class initialization. A StartupException is printed rather than rethrown, so
	 * the class still loads and its constructors can still be called after a failed startup.
	 */
	static
	{
		ApplicationContext ctx = new ApplicationContext();
		try
		{
			ctx.onStartup();
		}
		catch (StartupException e)
		{
			System.out.println("Error Loading Startup Class ApplicationContext in EPWFPropertyManager.");
			e.printStackTrace();
		}
	}
	
	/**
	* Constructor for EPWFPropertyManager
	*/
	public EPWFPropertyManager() throws PropertyException{
		super();
	}
	
	/**
	 * Hands the given URL to the parent instead of using the parent's default source.
	 */
	public EPWFPropertyManager(String dburl) throws PropertyException {
		super(dburl);
	}


}
