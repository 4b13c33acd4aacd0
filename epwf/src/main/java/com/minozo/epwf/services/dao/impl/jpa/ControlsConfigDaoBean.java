/*
 * Serves configuration lookups in two ways. getControlsConfigList reads ControlsConfig entities
 * through JPA. getFirstResult and getAllResult run caller-supplied SQL text over a JDBC connection
 * from DatabaseHelper.getMDWConnection. Both JDBC methods hand the connection, statement and
 * result set to DatabaseHelper.closeConnections in a finally block, so all three are released on
 * success or failure. Exceptions are wrapped in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.model.ControlsConfig;
import com.minozo.epwf.services.dao.ControlsConfigDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "ControlsConfigDao", mappedName = "com.minozo.epwf.services.dao.ControlsConfigDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)

public class ControlsConfigDaoBean extends EpwfAbstractDaoBean<ControlsConfig, Long> implements ControlsConfigDao {

	private static Log logger = LogFactory.getLog(ControlsConfigDaoBean.class);
	

	/**
	 * Binds the whole list of control names to position 1 of the named query; the result order is
	 * whatever that query defines.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ControlsConfig> getControlsConfigList(final List<String> controlNMList) throws EPWFDAOException 
	{
		logger.info("(+)getControlsConfig");
	        
		List<ControlsConfig> result = null;
		try
		{
			Query query = entityManager.createNamedQuery("ControlsConfig.getControlsConfigList");
			query.setParameter(1, controlNMList);
			
			result =  query.getResultList();
		}
		catch (Throwable t)
		{
			throw new EPWFDAOException(-1, "Failed to execute query[ControlsConfig.getControlsConfigList]", t);
		}
		
		logger.info("(-)getControlsConfig");
		return result;
	}

	/**
	 * Runs the given query and returns the first column of the last row as a Long.
	 */
	@Override
		public Long getFirstResult(final String inputvalue) throws EPWFDAOException {
			logger.info("(+)getFirstResult");
			Long result = null;
			Connection connection = null;
		    PreparedStatement preparedstmt= null;
		    ResultSet resultset = null;
			try
			{
			    connection = DatabaseHelper.getMDWConnection();
			    // The caller's string is prepared as the complete SQL text, with no parameters
			    // bound.
			    preparedstmt= connection.prepareStatement(inputvalue);
			    resultset = preparedstmt.executeQuery();
			    // Each row overwrites result. An empty result set therefore returns null, and a
			    // non-numeric value throws NumberFormatException, which is wrapped below.
			    while (resultset.next())
					{
						result = Long.valueOf(resultset.getString(1));
					}
			}
			catch (Throwable t)
			{
				throw new EPWFDAOException(-1, "Failed to execute query["+inputvalue+"]", t);
			}
			finally
			{
				DatabaseHelper.closeConnections(connection, resultset, preparedstmt);
			}
			
			logger.info("(+)getFirstResult");
			return result;
		}

	/**
	 * Runs the given query; the first map holds the column labels, each further map one row.
	 */
		@Override
		public List<HashMap<Integer, String>> getAllResult(final String inputvalue) throws EPWFDAOException {
			logger.info("(+)getAllResult");
			Connection connection = null;
		    PreparedStatement preparedstmt= null;
		    ResultSet resultset = null;
		    List<HashMap<Integer, String>> report = new LinkedList<HashMap<Integer, String>>();
			try
			{
			    connection = DatabaseHelper.getMDWConnection();
				preparedstmt= connection.prepareStatement(inputvalue);
		        resultset = preparedstmt.executeQuery();
		        // JDBC columns are 1-based, so every map is keyed 1 to noOfColumns. For example, a
		        // two-column query returning two rows yields three maps: the labels, then one map
		        // per row.
		        int noOfColumns = resultset.getMetaData().getColumnCount();
		        HashMap<Integer, String> columnName = new HashMap<Integer, String>();
		        for (int i = 1; i <= noOfColumns; i++)
		        {
		        	columnName.put(i,resultset.getMetaData().getColumnLabel(i));
		        }
		        report.add(columnName);
		        HashMap<Integer, String> columnarray = null;
		        while ( resultset.next()) 
		        {
		        	columnarray = new HashMap<Integer, String>();
		            for (int column = 1; column <= noOfColumns; column++)
		            {
		                // Every value is read with getString, so SQL NULL becomes a null map
		                // value.
		                columnarray.put(column, resultset.getString(column));
		            }
		            report.add(columnarray);
		        }		
			}
			catch (Exception t)
			{
				// Only Exception is caught here, so an Error propagates unwrapped, unlike in
				// getFirstResult.
				throw new EPWFDAOException(-1, "Failed to execute query["+inputvalue+"]", t);
			}
			finally
			{
				DatabaseHelper.closeConnections(connection, resultset, preparedstmt);
			}
			
			logger.info("(+)getAllResult");
			return report;
		}

	}
