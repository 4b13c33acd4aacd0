/*
 * Stand-alone tool that opens a JDBC connection from application settings, runs one fixed query on
 * PAYMENT, and groups the matching payment ids by billing application account id. main calls the
 * query method with an empty map and prints how many accounts were found. The connection sits in a
 * static field that getConnection overwrites on each call.
 */
package com.minozo.epwf.util;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CaptureRefundPaymentsDaoClass {
	private static Connection conn = null;
	// the program's database, as the settings give it
	private static final String DB = "MDWFramework.ApplicationDetails";
	
	/**
	 * The URL, user and password come from three properties under DB; on SQLException the trace is
	 * printed and the earlier value of conn is returned, which is null on the first call.
	 */
	public static Connection getConnection(){
		try {
			conn = DriverManager.getConnection(MiscUtils.getApplicationProperty(DB, "DatabaseURL"),
					MiscUtils.getApplicationProperty(DB, "DatabaseUser"), MiscUtils.getApplicationProperty(DB, "DatabasePassword"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	public static void main(String[] args) {
		System.out.println("START");
		Map<String, Map<Long, Boolean>> paymentMap = new HashMap<>();
		try {
			paymentMap = CaptureRefundPaymentsDaoClass.getAllSpeedpayPayments( paymentMap);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
		}
		System.out.println(paymentMap.size());
		
		System.out.println("END");
	}
	
	public static Map<String, Map<Long, Boolean>> getAllSpeedpayPayments( Map<String, Map<Long, Boolean>> paymentMap) throws EPWFDAOException {
		StringBuffer searchQuery = new StringBuffer();
		try {
			String query = "select * from PAYMENT where PAYMENT_PROCESS_DT>=TO_DATE ('16-JULY-2016') and PAYMENT_PROCESS_DT<=TO_DATE ('20-JULY-2016') and PAYMENT_PROCESS_DT<sysdate-16 and VENDOR_CD='SPEEDPAY' and PAYMENT_STATUS_CD in('Session_Error','Denied','Session_Expired','Canceled','Capture_Error') ";
			conn = getConnection();
			// Try-with-resources closes the result set, statement and connection when the block
			// ends, so the static conn points at a closed connection afterwards.
			try (Connection c = conn; Statement stmt = c.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			System.out.println(rs.getFetchSize());
			while (rs.next()) {
				String btn = rs.getNString("BILLING_APPLICATION_ACCNT_ID");
				// PAYMENT_ID is read as a string and parsed; a null or non-numeric value throws
				// NumberFormatException, which the outer catch wraps as EPWFDAOException.
				Long paymentId = Long.valueOf(rs.getNString("PAYMENT_ID"));
				
				// An existing inner map is reused for a repeated account so ids add up: rows (A,
				// 5) and (A, 7) give A -> {5=false, 7=false}; a repeated id simply stays false.
				Map<Long, Boolean> paymentIds = new HashMap<>();
				if(paymentMap.containsKey(btn)) {
					paymentIds = paymentMap.get(btn);
				}
				paymentIds.put(paymentId, false);
				paymentMap.put(btn, paymentIds);
			}
			}
			return paymentMap;
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[" + searchQuery + "]", e);
		}
	}

}
