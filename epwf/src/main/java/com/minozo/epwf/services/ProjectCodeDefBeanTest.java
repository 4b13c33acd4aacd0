/*
 * Looks up the project-code-definition DAO in setUp and, from test_All, reads every definition
 * with findAll and prints each one.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.dao.ProjectCodeDefDao;

import java.util.Iterator;
import java.util.List;

public class ProjectCodeDefBeanTest extends ServiceBeanTestBase {
	
	private ProjectCodeDefDao projectCodeDefDao;
	private ProjectCodeDef projectCodeDef;

	public ProjectCodeDefBeanTest() {
		super();
	}

	protected void setUp() throws Exception {
		super.setUp();
		projectCodeDefDao = (ProjectCodeDefDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.ProjectCodeDefDao");
	}

	public void test_All() {
		run_findAllProjectCodeDefs();
	}

	public void run_FindById() {
	}

	public void run_Persist() {
	}

	public void run_delete() {
	}

	public void run_findAllProjectCodeDefs() {
		List projectCodeDefList = null;
		try {
			projectCodeDefList = projectCodeDefDao.findAll();
			for (final Iterator iterator = projectCodeDefList.iterator(); iterator.hasNext();) {
				final ProjectCodeDef projectCodeDef = (ProjectCodeDef) iterator.next();
				System.out.println(projectCodeDef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
		assertNotNull(projectCodeDefList);
	}
}
