/*
 * Hands out QRULES_ORDER rows and tracks their status as stateless EJB data access, each call
 * running in the caller's transaction or a new one. getNextAvaliableOrderNumber locks one
 * 'Pending' row with SELECT ... FOR UPDATE, then mergeQrulesStatus marks it Used through this same
 * bean looked up by name, so the read and the write share one transaction. The other methods count
 * rows by status, read the first pending order number, mark an order number Used by native update,
 * and bulk-insert new orders.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.QrulesOrder;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QrulesOrderDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name="QrulesOrderDao", mappedName="com.minozo.epwf.services.dao.QrulesOrderDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class QrulesOrderDaoBean extends EpwfAbstractDaoBean<QrulesOrder,  Long > implements QrulesOrderDao {
	
	private static Log logger = LogFactory.getLog(QrulesOrderDaoBean.class);
	
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	
	@Override
	public QrulesOrder getNextAvaliableOrderNumber() throws EPWFDAOException{
		// Stays null until the query runs; on success it holds the single locked row that is both
		// updated and returned.
		List<QrulesOrder> qRulesOrder = null;
		String selectQuery = null;
		boolean updateStatus = false;
		try {
			// rownum < 2 keeps at most one row, and FOR UPDATE holds a lock on it until the
			// transaction ends, so another transaction reading the same row waits instead of
			// taking the same order.
			selectQuery = " select * from qrules_order qr "
						+" where qr.qrules_order_status='Pending'"
						+" and rownum < 2"
						+" for update ";
			Query  query = entityManager.createNativeQuery(selectQuery, QrulesOrder.class);
			logger.debug("QrulesOrder Query "+query.toString());
			qRulesOrder = query.getResultList();
			
			// No pending row means nothing to hand out; like every other failure here it ends in
			// the catch below and reaches the caller as EPWFDAOException with code -1.
			if(qRulesOrder == null || (qRulesOrder != null && qRulesOrder.isEmpty())){
				throw new Exception("No Record Found in QrulesOrderDao Table size is :  "+ qRulesOrder.size());
			}
			
			// The row is marked Used before it is returned, inside the lock, so no later call can
			// pick it while it is still Pending.
			updateStatus = mergeQrulesStatus(qRulesOrder.get(0));
			if(!updateStatus){
				throw new Exception(" QrulesOrder Table Status update failed for "+
							" QrulesOrder Record ID  "+ qRulesOrder.get(0).getqRulesOrderId() + "  Tranasction Rolled Back");
			}
		} catch (Throwable e) {
			// Catching Throwable wraps both the checked exceptions thrown above and any runtime
			// error from the query into the DAO exception, with the cause kept.
			throw new EPWFDAOException(
					-1,
					e.getMessage() + "Failed to execute query["
							+ "QrulesOrder.getQrulesOrderIdByStatus" + "]", e);
		}
		
		return qRulesOrder.get(0);
	}
	
	/**
	 * Sets the status to Used and writes it at once; reports failure as false, not as an
	 * exception, so the caller decides to raise the error.
	 */
	private boolean mergeQrulesStatus(QrulesOrder qrulesOrder){
		boolean dbUpdateStatus = false;
		
		try {
			// The bean is fetched from the container, not called through this, so merge and flush
			// go through its interface; with REQUIRED it joins the transaction already open.
			QrulesOrderDao qrulesOrderDao = (QrulesOrderDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.QrulesOrderDao");
			qrulesOrder.setqRulesOrderStatus(EPWFReferenceDataConstants.QRULES_ORDER_STATUS.Used.toString());
			qrulesOrderDao.merge(qrulesOrder);
			// The flush sends the update now, so a database error is caught here and turned into
			// false instead of appearing at commit.
			qrulesOrderDao.flush();
			dbUpdateStatus = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Exception Occured While Updating the QrulesOrder status Transaction rollback done.", ex);
		}
		
		return dbUpdateStatus;
	}
	
	@Override
	public int getQRulesOrderRecordsCountByRecordStatus(String recordStatus) throws EPWFDAOException{
		
		logger.info("getQRulesOrderRecordsCountByRecordStatus(+)");
		
		logger.info("recordStatus = "+recordStatus);
		
		try {
			// The named query returns one count column; a numeric SQL count arrives as BigDecimal,
			// hence the cast below.
			Query query = entityManager.createNamedQuery("QRulesOrderNumberDao.getQRulesOrderNumberRecordsCountByRecordStatus");
			query.setParameter(1, recordStatus);
			List result = query.getResultList();
			if (result != null ) {
				// A count of 7 returns 7; a null or zero count returns 0. An empty list makes
				// get(0) throw, which the catch turns into EPWFDAOException.
				BigDecimal num = (BigDecimal) result.get(0);
				if(num != null && num.intValue() > 0){
					logger.info("Records Found getQRulesOrderRecordsCountByRecordStatus(-)");
					return num.intValue();
				}else{
					logger.info("No Records Found getQRulesOrderRecordsCountByRecordStatus(-)");
					return 0;	
				}
			}else{
				logger.info("No Records Found getQRulesOrderRecordsCountByRecordStatus(-)");
				return 0;
			}
			
		} catch (Throwable e) {
			logger.error("Exception Occured while Retrieving QRules Records. getQRulesOrderRecordsCountByRecordStatus(-)");
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[QRulesOrderNumberDao.getQRulesOrderNumberRecordsCountByRecordStatus]"
							+" by recordStatus["+recordStatus+"]", e);
		}		
	}
	
	@Override
	public String getQruleOrderNumByStatusPending() throws EPWFDAOException {
		String orderNum = null;
		
		try {
			Query query = entityManager.createNamedQuery("QRulesOrderNumber.getQruleOrderNumByStatusPending");
			List result = query.getResultList();
			// Returns the first value of the named query, or null when it finds no pending order.
			if (result != null && result.size() > 0) {
				orderNum = (String) result.get(0);
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[QRulesOrderNumber.getQruleOrderNumByStatusPending]",
					e);
		}
		logger.info("Order Num Return: "+orderNum);
		return orderNum;
	}
	
	/*
	 * updating QrulesRecord By Order Id
	 * returns boolean value
	 */
	@Override
	public boolean updateQrulesRecordByOrderId(String orderId) throws EPWFDAOException {
		boolean isUpdatedSuccessfully=false;
		String updateQuery =null;
		String orderStatus ="Used";
		try{
		    // Positional parameters ?1 and ?2 bind the status and the order number without joining
		    // them into the SQL text.
		    updateQuery = "update QRULES_ORDER set QRULES_ORDER_STATUS=?1 where QRULES_ORDER_NUM=?2";
             Query query = entityManager.createNativeQuery(updateQuery);
             query.setParameter(1, orderStatus);
             query.setParameter(2, orderId);
             int updtPayment = query.executeUpdate();
             // Any updated row counts as success; zero rows, such as an unknown order number,
             // returns false, not an exception.
             if(updtPayment!=0){
            	 isUpdatedSuccessfully=true;
             }
             return isUpdatedSuccessfully;
             
		}catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to execute query["+updateQuery+"]", e);
		}
	}

	@Override
	public void insertQrulesOrder(List<QrulesOrder> qrulesOrderList) throws EPWFDAOException {
		
		logger.info("QRulesOrderDaoBean insertQrulesOrder Start(+)");
		// Each order is persisted, then flushed once, so insert errors appear in this call;
		// nothing is caught, so they reach the caller unwrapped.
		for(QrulesOrder qrulesOrderObj : qrulesOrderList) {
			entityManager.persist(qrulesOrderObj);			
		}
		entityManager.flush();
		logger.info(qrulesOrderList.size()+" Qrules Orders Inserted Succesfully");
		
		logger.info("QRulesOrderDaoBean insertQrulesOrder End(-)");

	}
	
}
