/*
 * Wraps a prepared statement taken from a pooled connection and passes each JDBC call straight to
 * it, except getConnection, which returns the pooled connection rather than the wrapped
 * statement's. Four extra setters bind a struct, an array and two zone-carrying timestamp types
 * through the standard JDBC setters.
 */
package com.alipay.oceanbase.obproxy.druid.pool;

import com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype.TIMESTAMPLTZ;
import com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype.TIMESTAMPTZ;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Stand-in for the vendor-modified druid's DruidPooledPreparedStatement: it wraps the statement
 * that stock druid's pooled connection (relocated in deps/) prepares, hands every JDBC call on,
 * and adds the setters 001's parameter handlers cast to it for: STRUCT, ARRAY and the two
 * time-zone timestamps, bound through the served driver's standard setters.
 */
public class DruidPooledPreparedStatement implements PreparedStatement {

    protected final DruidPooledConnection conn;
    protected final PreparedStatement     stmt;

    DruidPooledPreparedStatement(DruidPooledConnection conn, PreparedStatement stmt) {
        this.conn = conn;
        this.stmt = stmt;
    }

    public void setSTRUCT(int parameterIndex, Struct struct) throws SQLException {
        stmt.setObject(parameterIndex, struct);
    }

    public void setARRAY(int parameterIndex, Array array) throws SQLException {
        stmt.setArray(parameterIndex, array);
    }

    public void setTIMESTAMPTZ(int parameterIndex, TIMESTAMPTZ timestamp) throws SQLException {
        stmt.setTimestamp(parameterIndex, timestamp.getTimestamp(),
            Calendar.getInstance(timestamp.getTimeZone()));
    }

    public void setTIMESTAMPLTZ(int parameterIndex, TIMESTAMPLTZ timestamp) throws SQLException {
        stmt.setTimestamp(parameterIndex, timestamp.getTimestamp());
    }

    @Override public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : stmt.unwrap(iface); }
    @Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || stmt.isWrapperFor(iface); }
    /**
     * The calls here go straight through, with no check that the statement is still open and no
     * handling of SQLExceptions. Druid's pooled statement checks that it is open, counts
     * executions and passes a failure to its pooled connection, which may then discard the
     * connection.
     */
    @Override public void addBatch(String a0) throws SQLException { stmt.addBatch(a0); }
    @Override public void cancel() throws SQLException { stmt.cancel(); }
    @Override public void clearBatch() throws SQLException { stmt.clearBatch(); }
    @Override public void clearWarnings() throws SQLException { stmt.clearWarnings(); }
    /**
     * This closes the wrapped statement outright and closes it again on a repeated call. Druid's
     * pooled statement returns at once when already closed, and otherwise hands itself back to its
     * connection, which may keep the statement in a cache rather than close it.
     */
    @Override public void close() throws SQLException { stmt.close(); }
    @Override public void closeOnCompletion() throws SQLException { stmt.closeOnCompletion(); }
    @Override public boolean execute(String a0, int[] a1) throws SQLException { return stmt.execute(a0, a1); }
    @Override public boolean execute(String a0, String[] a1) throws SQLException { return stmt.execute(a0, a1); }
    @Override public boolean execute(String a0, int a1) throws SQLException { return stmt.execute(a0, a1); }
    @Override public boolean execute(String a0) throws SQLException { return stmt.execute(a0); }
    @Override public int[] executeBatch() throws SQLException { return stmt.executeBatch(); }
    @Override public ResultSet executeQuery(String a0) throws SQLException { return stmt.executeQuery(a0); }
    @Override public int executeUpdate(String a0, int[] a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
    @Override public int executeUpdate(String a0, String[] a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
    @Override public int executeUpdate(String a0, int a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
    @Override public int executeUpdate(String a0) throws SQLException { return stmt.executeUpdate(a0); }
    @Override public Connection getConnection() throws SQLException { return conn; }
    @Override public int getFetchDirection() throws SQLException { return stmt.getFetchDirection(); }
    @Override public int getFetchSize() throws SQLException { return stmt.getFetchSize(); }
    @Override public ResultSet getGeneratedKeys() throws SQLException { return stmt.getGeneratedKeys(); }
    @Override public int getMaxFieldSize() throws SQLException { return stmt.getMaxFieldSize(); }
    @Override public int getMaxRows() throws SQLException { return stmt.getMaxRows(); }
    @Override public boolean getMoreResults() throws SQLException { return stmt.getMoreResults(); }
    @Override public boolean getMoreResults(int a0) throws SQLException { return stmt.getMoreResults(a0); }
    @Override public int getQueryTimeout() throws SQLException { return stmt.getQueryTimeout(); }
    @Override public ResultSet getResultSet() throws SQLException { return stmt.getResultSet(); }
    @Override public int getResultSetConcurrency() throws SQLException { return stmt.getResultSetConcurrency(); }
    @Override public int getResultSetHoldability() throws SQLException { return stmt.getResultSetHoldability(); }
    @Override public int getResultSetType() throws SQLException { return stmt.getResultSetType(); }
    @Override public int getUpdateCount() throws SQLException { return stmt.getUpdateCount(); }
    @Override public SQLWarning getWarnings() throws SQLException { return stmt.getWarnings(); }
    @Override public boolean isCloseOnCompletion() throws SQLException { return stmt.isCloseOnCompletion(); }
    @Override public boolean isClosed() throws SQLException { return stmt.isClosed(); }
    @Override public boolean isPoolable() throws SQLException { return stmt.isPoolable(); }
    @Override public void setCursorName(String a0) throws SQLException { stmt.setCursorName(a0); }
    @Override public void setEscapeProcessing(boolean a0) throws SQLException { stmt.setEscapeProcessing(a0); }
    @Override public void setFetchDirection(int a0) throws SQLException { stmt.setFetchDirection(a0); }
    @Override public void setFetchSize(int a0) throws SQLException { stmt.setFetchSize(a0); }
    @Override public void setMaxFieldSize(int a0) throws SQLException { stmt.setMaxFieldSize(a0); }
    @Override public void setMaxRows(int a0) throws SQLException { stmt.setMaxRows(a0); }
    @Override public void setPoolable(boolean a0) throws SQLException { stmt.setPoolable(a0); }
    @Override public void setQueryTimeout(int a0) throws SQLException { stmt.setQueryTimeout(a0); }
    @Override public void addBatch() throws SQLException { stmt.addBatch(); }
    @Override public void clearParameters() throws SQLException { stmt.clearParameters(); }
    @Override public boolean execute() throws SQLException { return stmt.execute(); }
    @Override public ResultSet executeQuery() throws SQLException { return stmt.executeQuery(); }
    @Override public int executeUpdate() throws SQLException { return stmt.executeUpdate(); }
    @Override public ResultSetMetaData getMetaData() throws SQLException { return stmt.getMetaData(); }
    @Override public ParameterMetaData getParameterMetaData() throws SQLException { return stmt.getParameterMetaData(); }
    @Override public void setArray(int a0, Array a1) throws SQLException { stmt.setArray(a0, a1); }
    @Override public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setAsciiStream(a0, a1, a2); }
    @Override public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { stmt.setAsciiStream(a0, a1, a2); }
    @Override public void setAsciiStream(int a0, InputStream a1) throws SQLException { stmt.setAsciiStream(a0, a1); }
    @Override public void setBigDecimal(int a0, BigDecimal a1) throws SQLException { stmt.setBigDecimal(a0, a1); }
    @Override public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setBinaryStream(a0, a1, a2); }
    @Override public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { stmt.setBinaryStream(a0, a1, a2); }
    @Override public void setBinaryStream(int a0, InputStream a1) throws SQLException { stmt.setBinaryStream(a0, a1); }
    @Override public void setBlob(int a0, InputStream a1, long a2) throws SQLException { stmt.setBlob(a0, a1, a2); }
    @Override public void setBlob(int a0, InputStream a1) throws SQLException { stmt.setBlob(a0, a1); }
    @Override public void setBlob(int a0, Blob a1) throws SQLException { stmt.setBlob(a0, a1); }
    @Override public void setBoolean(int a0, boolean a1) throws SQLException { stmt.setBoolean(a0, a1); }
    @Override public void setByte(int a0, byte a1) throws SQLException { stmt.setByte(a0, a1); }
    @Override public void setBytes(int a0, byte[] a1) throws SQLException { stmt.setBytes(a0, a1); }
    @Override public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { stmt.setCharacterStream(a0, a1, a2); }
    @Override public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { stmt.setCharacterStream(a0, a1, a2); }
    @Override public void setCharacterStream(int a0, Reader a1) throws SQLException { stmt.setCharacterStream(a0, a1); }
    @Override public void setClob(int a0, Reader a1, long a2) throws SQLException { stmt.setClob(a0, a1, a2); }
    @Override public void setClob(int a0, Reader a1) throws SQLException { stmt.setClob(a0, a1); }
    @Override public void setClob(int a0, Clob a1) throws SQLException { stmt.setClob(a0, a1); }
    @Override public void setDate(int a0, Date a1, Calendar a2) throws SQLException { stmt.setDate(a0, a1, a2); }
    @Override public void setDate(int a0, Date a1) throws SQLException { stmt.setDate(a0, a1); }
    @Override public void setDouble(int a0, double a1) throws SQLException { stmt.setDouble(a0, a1); }
    @Override public void setFloat(int a0, float a1) throws SQLException { stmt.setFloat(a0, a1); }
    @Override public void setInt(int a0, int a1) throws SQLException { stmt.setInt(a0, a1); }
    @Override public void setLong(int a0, long a1) throws SQLException { stmt.setLong(a0, a1); }
    @Override public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { stmt.setNCharacterStream(a0, a1, a2); }
    @Override public void setNCharacterStream(int a0, Reader a1) throws SQLException { stmt.setNCharacterStream(a0, a1); }
    @Override public void setNClob(int a0, Reader a1, long a2) throws SQLException { stmt.setNClob(a0, a1, a2); }
    @Override public void setNClob(int a0, Reader a1) throws SQLException { stmt.setNClob(a0, a1); }
    @Override public void setNClob(int a0, NClob a1) throws SQLException { stmt.setNClob(a0, a1); }
    @Override public void setNString(int a0, String a1) throws SQLException { stmt.setNString(a0, a1); }
    @Override public void setNull(int a0, int a1, String a2) throws SQLException { stmt.setNull(a0, a1, a2); }
    @Override public void setNull(int a0, int a1) throws SQLException { stmt.setNull(a0, a1); }
    @Override public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { stmt.setObject(a0, a1, a2, a3); }
    @Override public void setObject(int a0, Object a1, int a2) throws SQLException { stmt.setObject(a0, a1, a2); }
    @Override public void setObject(int a0, Object a1) throws SQLException { stmt.setObject(a0, a1); }
    @Override public void setRef(int a0, Ref a1) throws SQLException { stmt.setRef(a0, a1); }
    @Override public void setRowId(int a0, RowId a1) throws SQLException { stmt.setRowId(a0, a1); }
    @Override public void setSQLXML(int a0, SQLXML a1) throws SQLException { stmt.setSQLXML(a0, a1); }
    @Override public void setShort(int a0, short a1) throws SQLException { stmt.setShort(a0, a1); }
    @Override public void setString(int a0, String a1) throws SQLException { stmt.setString(a0, a1); }
    @Override public void setTime(int a0, Time a1, Calendar a2) throws SQLException { stmt.setTime(a0, a1, a2); }
    @Override public void setTime(int a0, Time a1) throws SQLException { stmt.setTime(a0, a1); }
    @Override public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { stmt.setTimestamp(a0, a1, a2); }
    @Override public void setTimestamp(int a0, Timestamp a1) throws SQLException { stmt.setTimestamp(a0, a1); }
    @Override public void setURL(int a0, URL a1) throws SQLException { stmt.setURL(a0, a1); }
    @Override public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setUnicodeStream(a0, a1, a2); }

    @Override
    public String toString() {
        return stmt.toString();
    }
}
