package com.minozo.epwf.workflow.activities.general;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.minozo.epwf.workflow.activities.general.notification.CreatePaymentSrvMsgForNotification;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.ActivityRun;

/** A general activity's database work, run as the host runs one step. */
public class GeneralActivitiesTest {

    @Test
    public void mailNotificationStepQueuesAServiceMessageForThePayment() throws Exception {
        new ActivityRun(CreatePaymentSrvMsgForNotification.class.getName()).arguments(new String[] { "-m", "7001" }, 0).run();
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT SERVICE_ACTION_CD, SERVICE_STATUS_CD, SERVICE_TYPE_CD"
                    + " FROM PAYMENT_SERVICE_MESSAGE WHERE PAYMENT_ID = 7001");
            rs.next();
            assertEquals("US_Mail", rs.getString(1));
            assertEquals("Notification_Pending", rs.getString(2));
            assertEquals("Notification", rs.getString(3));
        } finally {
            con.close();
        }
    }
}
