/*
 * Builds a readable change history for one Quartz job from its history tables. getHistoryDetails
 * runs a single native SQL query that pairs each history snapshot of the server configuration and
 * job attributes with the next snapshot, or with the live configuration for the newest one. It
 * then turns each returned row into a HistoryVo whose details text holds one line per value that
 * differs. Rows come back newest first, and the result is an empty list when the job has no
 * history.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.admin.HistoryVo;
import com.minozo.epwf.model.quartz.QrtzJobHist;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzJobHistDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Stateless session bean; with REQUIRED every call joins the caller's transaction or starts a new
 * one.
 */
@Stateless(name = "QuartzJobHistDao", mappedName = "com.minozo.epwf.services.dao.QuartzJobHistDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class QuartzJobHistDaoBean extends EpwfAbstractDaoBean<QrtzJobHist, Long> implements QuartzJobHistDao {

	/**
	 * This method is used for getting the list of HistoryVo based on job id
	 * 
	 * @param jobId
	 * @return List of HistoryVo
	 * @throws EPWFDAOException
	 **/

	@Override
	public List<HistoryVo> getHistoryDetails(Long jobId) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		HistoryVo historyVo = null;
		List<HistoryVo> detailHistoryList = new ArrayList<HistoryVo>();
		// The same job id is inserted into the SQL text in four places, so all subqueries and the
		// outer query look at one job only.
		StringBuffer queryStr = new StringBuffer();
		queryStr.append(" select qjh.qrtz_job_hist_id, qsch.crn_run_sched_val old_crn_val,");
		// Each history row holds the old values. LEAD takes the value from the next row by
		// modification time, and NVL falls back to the live qrtz_srvr_config row when there is no
		// next row, so the newest snapshot compares against the current setting.
		queryStr.append(" nvl(LEAD (qsch.crn_run_sched_val,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.crn_run_sched_val from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS new_crn_val,");
		queryStr.append(" qsch.RUN_ON_SRVR_NM old_run_on_SRVR_NM,nvl(LEAD (qsch.RUN_ON_SRVR_NM,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.RUN_ON_SRVR_NM from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS new_RUN_ON_SRVR_NM,");
		queryStr.append(" RUN_ON_SRVR_INSTC_NM old_RUN_ON_SRVR_INSTC_NM,nvl(LEAD (qsch.RUN_ON_SRVR_INSTC_NM,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.RUN_ON_SRVR_INSTC_NM from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS new_RUN_ON_SRVR_INSTC_NM,");
		queryStr.append(" RUN_ON_SRVR_IND old_RUN_ON_SRVR_IND,nvl(LEAD (qsch.RUN_ON_SRVR_IND,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.RUN_ON_SRVR_IND from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS new_RUN_ON_SRVR_IND,");
		queryStr.append(" nvl(LEAD (qsch.LAST_MODIFIED_USER_NM,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.LAST_MODIFIED_USER_NM from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS modified_by,");
		queryStr.append(" nvl(LEAD (qsch.LAST_MODIFIED_DTTM,1) over (ORDER BY qsch.LAST_MODIFIED_DTTM),");
		queryStr.append(" (select qsc.LAST_MODIFIED_DTTM from qrtz_srvr_config qsc where qsc.job_id = qjh.job_id)) AS modified_dt,");
		// attr_dtls joins four lists with colons: this snapshot's attribute names, the next
		// snapshot's names (or the current attribute names), this snapshot's values, and the next
		// values (or the current values).
		queryStr.append(" qjh.chng_dsc reason_desc, (select attr_dtls from (select HIST_ID,");
		queryStr.append(" (ATTR_NM_LIST || ':' || NVL((LEAD (ATTR_NM_LIST,1) over (ORDER BY HIST_ID)),");
		queryStr.append(" (select LISTAGG(qja.attr_nm,',') WITHIN GROUP (ORDER BY qja.attr_nm) AS ATTR_NM_LIST ");
		queryStr.append(" from qrtz_job_attr qja where qja.job_id = " + jobId + ")) || ':' ");
		queryStr.append("||ATTR_VAL_LIST || ':' || NVL((LEAD (ATTR_VAL_LIST,1)");
		queryStr.append(" over (ORDER BY HIST_ID)),(select LISTAGG(qja.attr_value,',') WITHIN GROUP (ORDER BY qja.attr_nm) AS ATTR_NM_LIST");
		queryStr.append(" from qrtz_job_attr qja where qja.job_id = " + jobId + "))) as attr_dtls from (");
		queryStr.append("  select qjah.qrtz_job_hist_id HIST_ID, ");
		// Null names and values in history become the text 'null', which keeps list positions
		// aligned.
		queryStr.append(" LISTAGG(nvl(qjah.attr_nm,'null'),',') WITHIN GROUP (ORDER BY qjah.attr_nm) AS ATTR_NM_LIST, ");
		queryStr.append(" LISTAGG(nvl(qjah.attr_value,'null'),',') WITHIN GROUP (ORDER BY qjah.attr_nm) AS ATTR_VAL_LIST");
		queryStr.append(" from qrtz_job_attr_hist qjah where qjah.qrtz_job_hist_id in (select qjhi.qrtz_job_hist_id from qrtz_job_hist qjhi "
				+ "where qjhi.job_id = " + jobId + ")");
		queryStr.append(" group by qjah.qrtz_job_hist_id order by qjah.qrtz_job_hist_id desc))");
		// The comma join keeps only history entries that have a matching server config history
		// row.
		queryStr.append(" where HIST_ID = qjh.qrtz_job_hist_id) AS ATTR_DTLS from qrtz_job_hist qjh, qrtz_srvr_config_hist qsch ");
		queryStr.append(" where qjh.qrtz_job_hist_id = qsch.qrtz_job_hist_id and qjh.job_id = " + jobId);
		queryStr.append(" order by qjh.qrtz_job_hist_id desc");

		// Result columns by index: 0 history id, 1–8 old/new pairs for cron, server name, instance
		// name and indicator, 9 modifier, 10 modified time, 11 reason, 12 attribute details.
		Query query = this.entityManager.createNativeQuery(queryStr.toString());
		objectsList = query.getResultList();

		for (Object[] objectsArray : objectsList) {
			historyVo = new HistoryVo();
			historyVo.setChngeRsnDesc((String) objectsArray[11]);
			historyVo.setModifiedDate((Timestamp) objectsArray[10]);
			StringBuffer changeDetail = new StringBuffer();

			// Nothing is reported when the old value is null; otherwise a cron change from A to B
			// by user u appends "u Changed Cron timing from A to B".
			if (objectsArray[1] != null && !objectsArray[1].equals(objectsArray[2])) {
				changeDetail.append((String) objectsArray[9] + " Changed ");
				changeDetail.append("Cron timing from " + (String) objectsArray[1] + " to " + (String) objectsArray[2] + "\n");

			}

			if (objectsArray[3] != null && !objectsArray[3].equals(objectsArray[4])) {
				changeDetail.append((String) objectsArray[9] + " Changed ");
				changeDetail.append("Run on server name from " + (String) objectsArray[3] + " to " + (String) objectsArray[4] + "\n");
			}

			if (objectsArray[5] != null && !objectsArray[5].equals(objectsArray[6])) {
				changeDetail.append((String) objectsArray[9] + " Changed ");
				changeDetail.append("Run on server instance name from " + (String) objectsArray[5] + " to " + (String) objectsArray[6]
						+ "\n");
			}

			// String.valueOf turns null into "null", so a null indicator counts as a change only
			// when the other side is not null.
			String OldIndicatorvalue = String.valueOf(objectsArray[7]);
			String newIndicatorvlaue = String.valueOf(objectsArray[8]);
			if (!OldIndicatorvalue.equalsIgnoreCase(newIndicatorvlaue)) {
				System.out.println("inside if");
				changeDetail.append((String) objectsArray[9] + " Changed ");
				changeDetail.append("Run on server indicator from " + objectsArray[7] + " to " + objectsArray[8] + "\n");
			}

			// attr_dtls is built as names:next names:values:next values
			String AttrChangeDetails = (String) objectsArray[12];
			if (!MiscUtils.isStringNullOrEmpty(AttrChangeDetails)) {
				// The limit of -1 keeps empty trailing parts. Element 0 is not used; elements 1, 2
				// and 3 supply the names, old values and new values.
				String AttrSplit[] = AttrChangeDetails.split("\\:", -1);
				String attrNameArryList[] = AttrSplit[1].split("\\,");
				String attrOldValueArryList[] = AttrSplit[2].split("\\,");
				String attrNewValueArryList[] = AttrSplit[3].split("\\,");
				// Attribute lines are skipped when the three lists differ in length, for example
				// when a value itself contains a comma.
				if (attrNameArryList.length == attrOldValueArryList.length
						&& attrNameArryList.length == attrNewValueArryList.length) {
					for (int index = 0; index < attrNameArryList.length; index++) {
						// For "a,b:a,b:1,2:1,3" the names are [a,b], the old values [1,2] and the
						// new values [1,3], so only "b from 2 to 3" is appended; the comparison
						// ignores case.
						if (!attrOldValueArryList[index].equalsIgnoreCase(attrNewValueArryList[index])) {
							changeDetail.append((String) objectsArray[9] + " Changed ");
							changeDetail.append(attrNameArryList[index] + " from " + attrOldValueArryList[index] + " to "
									+ attrNewValueArryList[index] + "\n");
						}
					}
				}
			}
			// A row with no detected differences still adds a HistoryVo, with empty details.
			historyVo.setModifiedDetails(changeDetail.toString());
			detailHistoryList.add(historyVo);
		}

		return detailHistoryList;
	}

}
