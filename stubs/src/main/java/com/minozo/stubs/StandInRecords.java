// Stand-in helper for the outside systems' clients: the records a stand-in keeps (e.g. the payments made, the
// postings taken) are kept in the program's database, table STAND_IN_RECORD (made on first use), each a
// serialized object under its stand-in's name and a key, so that a later run of the program finds them.
package com.minozo.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.minozo.mdw.common.utilities.ApplicationContext;

public final class StandInRecords {

    private static volatile boolean made;

    private StandInRecords() {
    }

    /** Keeps the record under the stand-in's name and the key, in place of the one kept there before. */
    public static void put(String standIn, String key, Serializable record) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot keep the record " + key + " of " + standIn, e);
        }
        update("MERGE INTO STAND_IN_RECORD (STAND_IN, RECORD_KEY, CONTENT) KEY (STAND_IN, RECORD_KEY) VALUES (?, ?, ?)", standIn, key,
                bytes.toByteArray());
    }

    public static void remove(String standIn, String key) {
        update("DELETE FROM STAND_IN_RECORD WHERE STAND_IN = ? AND RECORD_KEY = ?", standIn, key);
    }

    /** The stand-in's records by key, in the order they were first kept. */
    public static <T> Map<String, T> all(String standIn) {
        return read("SELECT RECORD_KEY, CONTENT FROM STAND_IN_RECORD WHERE STAND_IN = ? ORDER BY RECORD_NO", standIn);
    }

    /** The record kept under the stand-in's name and the key, or null. */
    public static <T> T get(String standIn, String key) {
        return StandInRecords.<T>read("SELECT RECORD_KEY, CONTENT FROM STAND_IN_RECORD WHERE STAND_IN = ? AND RECORD_KEY = ?", standIn, key).get(key);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> read(String sql, String... args) {
        Map<String, T> records = new LinkedHashMap<String, T>();
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                records.put(rs.getString(1), (T) new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(2))).readObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the records of " + args[0], e);
        }
        return records;
    }

    private static void update(String sql, Object... args) {
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot keep the record " + args[1] + " of " + args[0], e);
        }
    }

    private static Connection connect() throws Exception {
        Connection con = ApplicationContext.getDataSource().getConnection();
        if (!made) {
            con.createStatement().execute("CREATE TABLE IF NOT EXISTS STAND_IN_RECORD (RECORD_NO NUMBER(19) AUTO_INCREMENT,"
                    + " STAND_IN VARCHAR2(100), RECORD_KEY VARCHAR2(200), CONTENT BLOB, PRIMARY KEY (STAND_IN, RECORD_KEY))");
            made = true;
        }
        return con;
    }
}
