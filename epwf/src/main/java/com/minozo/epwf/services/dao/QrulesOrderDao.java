/*
 * Remote EJB contract for QrulesOrder rows: it fetches the next available order, counts rows by
 * record status, finds a pending order number, updates a row by order number and inserts in bulk.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.QrulesOrder;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface QrulesOrderDao extends EpwfAbstractDao<QrulesOrder, Long>{
	
	public QrulesOrder getNextAvaliableOrderNumber()throws EPWFDAOException;

	public int getQRulesOrderRecordsCountByRecordStatus(String recordStatus) throws EPWFDAOException;

	public String getQruleOrderNumByStatusPending() throws EPWFDAOException;
	
	/**
	 * Takes the order number as a String and reports the outcome as a boolean.
	 */
	public boolean updateQrulesRecordByOrderId(String orderNum)throws EPWFDAOException;

	public void insertQrulesOrder(List<QrulesOrder> qrulesOrderList) throws EPWFDAOException;
}
