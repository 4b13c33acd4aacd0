// The host's own records, in place of the workflow framework's tables: process ids by name
// (HOST_PROCESS), documents and incoming messages (HOST_DOCUMENT), process launches and
// notifications (HOST_PROCESS_LAUNCH), and the activities run (ACTIVITY_INSTANCE). Each launch is also logged.
package com.minozo.mdw.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.utilities.ApplicationContext;

public class HostRecords {

    private static final Log logger = LogFactory.getLog(HostRecords.class);

    /** The id of a process name, given on first use. */
    public static synchronized Long processId(String processName) throws DataAccessException {
        Connection con = connect();
        try {
            Long id = queryLong(con, "SELECT PROCESS_ID FROM HOST_PROCESS WHERE PROCESS_NAME = ?", processName);
            if (id == null) {
                id = nextId(con);
                update(con, "INSERT INTO HOST_PROCESS (PROCESS_ID, PROCESS_NAME) VALUES (?, ?)", id, processName);
            }
            return id;
        } catch (SQLException e) {
            throw failed("process id of " + processName, e);
        } finally {
            close(con);
        }
    }

    public static String processName(Long processId) throws DataAccessException {
        Connection con = connect();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT PROCESS_NAME FROM HOST_PROCESS WHERE PROCESS_ID = ?");
            ps.setObject(1, processId);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw failed("process " + processId, e);
        } finally {
            close(con);
        }
    }

    /**
     * Keeps a document of the given type and gives its id: an XmlObject as its text, a String as it is, any
     * other object serialized (Base64) when it can be, else as its text.
     */
    public static Long saveDocument(String documentType, Object document, String ownerType, Long ownerId,
            String masterRequestId) throws DataAccessException {
        Connection con = connect();
        try {
            Long id = nextId(con);
            update(con, "INSERT INTO HOST_DOCUMENT (DOCUMENT_ID, DOCUMENT_TYPE, OWNER_TYPE, OWNER_ID, MASTER_REQUEST_ID,"
                    + " CONTENT, CREATE_DT) VALUES (?, ?, ?, ?, ?, ?, SYSDATE)", id, documentType, ownerType, ownerId,
                    masterRequestId, content(document));
            return id;
        } catch (SQLException e) {
            throw failed("document of " + ownerType + " " + ownerId, e);
        } finally {
            close(con);
        }
    }

    /** The type and text of a kept document, or null. */
    public static String[] document(Long documentId) throws DataAccessException {
        Connection con = connect();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT DOCUMENT_TYPE, CONTENT FROM HOST_DOCUMENT WHERE DOCUMENT_ID = ?");
            ps.setObject(1, documentId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Clob content = rs.getClob(2);
            return content == null ? null : new String[] { rs.getString(1), content.getSubString(1, (int) content.length()) };
        } catch (SQLException e) {
            throw failed("document " + documentId, e);
        } finally {
            close(con);
        }
    }

    /** Keeps the new content of a kept document, as saveDocument keeps it. */
    public static void updateDocument(Long documentId, Object document) throws DataAccessException {
        Connection con = connect();
        try {
            update(con, "UPDATE HOST_DOCUMENT SET CONTENT = ? WHERE DOCUMENT_ID = ?", content(document), documentId);
        } catch (SQLException e) {
            throw failed("document " + documentId, e);
        } finally {
            close(con);
        }
    }

    /** Records a launch (kind LAUNCH, SERVICE, NOTIFY, RETRY or ACTIVITY) and gives its id. */
    public static Long recordLaunch(String kind, String processName, String masterRequestId, String owner, Long ownerId,
            Map<String, ?> variables) throws DataAccessException {
        StringBuilder vars = new StringBuilder();
        if (variables != null) {
            for (Map.Entry<String, ?> variable : variables.entrySet()) {
                vars.append(variable.getKey()).append('=').append(text(variable.getValue())).append('\n');
            }
        }
        Connection con = connect();
        try {
            Long id = nextId(con);
            update(con, "INSERT INTO HOST_PROCESS_LAUNCH (LAUNCH_ID, LAUNCH_KIND, PROCESS_NAME, MASTER_REQUEST_ID, OWNER,"
                    + " OWNER_ID, VARIABLES, CREATE_DT) VALUES (?, ?, ?, ?, ?, ?, ?, SYSDATE)", id, kind, processName,
                    masterRequestId, owner, ownerId, vars.toString());
            logger.info(kind + " " + processName + " (launch " + id + ", master request " + masterRequestId + ", owner "
                    + owner + " " + ownerId + ")" + (variables == null ? "" : " variables " + variables.keySet()));
            return id;
        } catch (SQLException e) {
            throw failed(kind + " of " + processName, e);
        } finally {
            close(con);
        }
    }

    /** Records an activity run of a process instance: its status, message (may be null) and start. */
    public static void recordActivity(Long processInstanceId, String status, String message, Timestamp started)
            throws DataAccessException {
        Connection con = connect();
        try {
            update(con, "INSERT INTO ACTIVITY_INSTANCE (ACTIVITY_INSTANCE_ID, PROCESS_INSTANCE_ID, STATUS_CD, STATUS_MESSAGE,"
                    + " START_DT) VALUES (?, ?, ?, ?, ?)", nextId(con), processInstanceId, status, message, started);
        } catch (SQLException e) {
            throw failed("activity of process instance " + processInstanceId, e);
        } finally {
            close(con);
        }
    }

    private static String content(Object document) {
        if (document instanceof Serializable && !(document instanceof String) && !(document instanceof XmlObject)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(document);
                return Base64.getEncoder().encodeToString(bytes.toByteArray());
            } catch (IOException e) {
                logger.debug("The document is kept as its text: " + e);
            }
        }
        return text(document);
    }

    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            return java.util.Arrays.toString((Object[]) value);
        }
        return value instanceof XmlObject ? ((XmlObject) value).xmlText() : value.toString();
    }

    private static Long nextId(Connection con) throws SQLException {
        return queryLong(con, "SELECT HOST_ID_SEQ.NEXTVAL FROM DUAL");
    }

    private static Long queryLong(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            bind(ps, args);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        } finally {
            ps.close();
        }
    }

    private static void update(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            bind(ps, args);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else {
                ps.setObject(i + 1, args[i]);
            }
        }
    }

    private static Connection connect() throws DataAccessException {
        try {
            return ApplicationContext.getDataSource().getConnection();
        } catch (Exception e) {
            throw new DataAccessException(-1, "Cannot open the database: " + e.getMessage(), e);
        }
    }

    private static void close(Connection con) {
        try {
            con.close();
        } catch (SQLException e) {
            logger.warn("Cannot close a connection", e);
        }
    }

    private static DataAccessException failed(String what, SQLException e) {
        return new DataAccessException(e.getErrorCode(), "Cannot record the " + what + ": " + e.getMessage(), e);
    }
}
