/*
 * Decides whether a posting allocation retry may run again. It counts the process instances
 * already recorded for the given process id, with the payment id as master request id, and
 * compares that count with a limit. The limit defaults to 10, or comes from the PostingAllocation
 * RetryCount application property when it is set. The result is NO while the count is below the
 * limit and YES once the limit is reached.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.impl.jdbc.EPWFExecuteQuery;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetryCountForPostingAllocation extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(RetryCountForPostingAllocation.class);

	public void evaluate() throws ControlledActivityException {
		
		Long processId = (Long) super.getParameterValue("RetryPostingAllocationSubProcess_ProcessId");
		String paymentId = (String) super.getParameterValue("RetryPostingAllocationSubProcess_PaymentId");
		String returnCode = "YES";
		Long limit = new Long(10);
		if(MiscUtils.getApplicationProperty("PostingAllocation", "RetryCount")!= null){
			limit = Long.parseLong(MiscUtils.getApplicationProperty("PostingAllocation", "RetryCount"));
		}
		
		try {
			
			// count(*) yields exactly one row, so the list holds one element; with a limit of 10,
			// counts 0 through 9 route NO and 10 or more route YES.
			Long count = this.getInstancesCount(paymentId, processId).get(0);
			
			// Retry limit not yet reached
			if(count != null && (count < limit)){
				returnCode = "NO";
			}
				
		} catch (SQLException e) {
			logger.error("RetryCountForPostingAllocation.evaluate():" + e);
			throw new ControlledActivityException(e.getMessage());
		}
		
		setReturnCode(returnCode);		
	}

	/**
	 * Runs the count query through an anonymous EPWFExecuteQuery that binds the process id and
	 * payment id to the two placeholders and adds each row's first column to the returned list.
	 */
	private ArrayList<Long> getInstancesCount(final String paymentId, final Long processId) 
		throws SQLException {
		
		ArrayList<Long> instanceCountList = new ArrayList<Long>();
		
		String getCountSql = "select count(*) from process_instance where process_id = ? and master_request_id = ?";
		
		EPWFExecuteQuery query = new EPWFExecuteQuery(getCountSql) {

			@Override
			public void eachRow(ResultSet rs) throws SQLException {
				instanceCountList.add(rs.getLong(1));
			}
			
			@Override
			public void setParams(PreparedStatement ps) throws SQLException {
				ps.setLong(1, processId);
				ps.setString(2, paymentId);
			}

		};
		
		query.executeQuery();

		return instanceCountList;
	}

}
