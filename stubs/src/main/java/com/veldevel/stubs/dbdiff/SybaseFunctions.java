package com.veldevel.stubs.dbdiff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the Sybase ASE system functions index_col and index_colorder, for the H2 database
 * of stubs/dbdiff/sybase-system.sql (which declares them as aliases). ASE keeps the key columns of
 * an index in sysindexes.keys1 in its own binary form; the stand-in keeps them there as text, the
 * column ids separated by commas, a minus sign marking a descending key (e.g. "2,-3").
 */
public final class SybaseFunctions {

    private SybaseFunctions() {
    }

    /**
     * The name of the key column at position keyNo (from 1) of index indid on the table, or null
     * past the last key.
     */
    public static String indexCol(Connection conn, String objectName, int indid, int keyNo, int uid)
            throws SQLException {
        Integer colid = keyColid(conn, objectName, indid, keyNo, uid);
        if (colid == null) {
            return null;
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT c.name FROM sysobjects o JOIN syscolumns c ON c.id = o.id"
                        + " WHERE o.name = ? AND o.uid = ? AND c.colid = ?")) {
            ps.setString(1, objectName);
            ps.setInt(2, uid);
            ps.setInt(3, Math.abs(colid));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * ASC or DESC for the key column at position keyNo, or null past the last key.
     */
    public static String indexColorder(Connection conn, String objectName, int indid, int keyNo, int uid)
            throws SQLException {
        Integer colid = keyColid(conn, objectName, indid, keyNo, uid);
        return colid == null ? null : colid < 0 ? "DESC" : "ASC";
    }

    private static Integer keyColid(Connection conn, String objectName, int indid, int keyNo, int uid)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT i.keys1 FROM sysobjects o JOIN sysindexes i ON i.id = o.id"
                        + " WHERE o.name = ? AND o.uid = ? AND i.indid = ?")) {
            ps.setString(1, objectName);
            ps.setInt(2, uid);
            ps.setInt(3, indid);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next() || rs.getString(1) == null) {
                    return null;
                }
                String[] keys = rs.getString(1).split(",");
                return keyNo >= 1 && keyNo <= keys.length ? Integer.valueOf(keys[keyNo - 1].trim()) : null;
            }
        }
    }
}
