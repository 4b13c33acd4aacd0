/*
 * Exercises the posting-status DAO against a running container: setUp looks the DAO up through the
 * service locator, and test_All calls the delete-by-batch check and then the status-update check.
 * test_All is the only method JUnit runs, because of its test prefix. Each check turns a caught
 * EPWFDAOException into a test failure.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PostingStatusDao;

public class PostingStatusBeanTest extends ServiceBeanTestBase
{
	PostingStatusDao postingStatusDao = null;
	PostingStatus postingStatus = null; 
    public PostingStatusBeanTest()
    {
		super();
    }
    
    protected void setUp() throws Exception
    {
		super.setUp();
		// The cast needs the object returned for the interface's fully qualified name to implement
		// PostingStatusDao.
		postingStatusDao = (PostingStatusDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PostingStatusDao");
   } 
    
	public void test_All() 
	{
		run_deletePostingStatusRecordsForBatchTxn();
		run_updatePostingRecordStatus();
	}

	public void run_FindById()
	{
	}

	public void run_Persist()
	{
	}

	public void run_delete()
	{
	}
	
	public void run_deletePostingStatusRecordsForBatchTxn() {
		Long batchTransactionId = 0l;
		Integer numOfRecsDeleted = null;
		try {
			numOfRecsDeleted = postingStatusDao.deletePostingStatusRecordsForBatchTxn(batchTransactionId);
			System.out.println("Number of records deleted = "+numOfRecsDeleted);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_updatePostingRecordStatus() {
		Long postingRecId = 0l;
		String newRecStatus = "Pending";
		try {
			postingStatusDao.updatePostingRecordStatus(postingRecId, newRecStatus, "TESTUSER");
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
}
