/*
 * Presents an HBase client connection as both a JDBC Connection and an HBase Connection, so it can
 * travel through DataSource-based plumbing while callers use the HBase half. The HBase methods
 * pass straight through to the wrapped client connection. On the JDBC side only close does real
 * work, and a few getters return fixed values. Every other JDBC method throws
 * UnsupportedOperationException. Callers are expected to reach tables and admin through the HBase
 * methods, not through SQL statements.
 */
package com.veldevel.obtools.dbdiff.datasource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.BufferedMutator;
import org.apache.hadoop.hbase.client.BufferedMutatorParams;
import org.apache.hadoop.hbase.client.RegionLocator;
import org.apache.hadoop.hbase.client.Table;

public class HbaseConnection implements Connection, org.apache.hadoop.hbase.client.Connection {


    /**
     * The only state; every HBase-side call and close act on this client connection, whose
     * lifecycle this wrapper takes over once close is called.
     */
    private final org.apache.hadoop.hbase.client.Connection connection;

    /**
     * No null check is made here; a null argument only fails later, on the first delegated call.
     */
    public HbaseConnection(org.apache.hadoop.hbase.client.Connection connection) {
        this.connection = connection;
    }

    /**
     * The HBase-interface methods from here through isAborted are pure pass-throughs with no extra
     * checks, caching or exception translation, so IOExceptions from the client reach the caller
     * unchanged.
     */
    @Override
    public Configuration getConfiguration() {
        return connection.getConfiguration();
    }

    @Override
    public Table getTable(TableName tableName) throws IOException {
        return connection.getTable(tableName);
    }

    @Override
    public Table getTable(TableName tableName, ExecutorService executorService) throws IOException {
        return connection.getTable(tableName, executorService);
    }

    @Override
    public BufferedMutator getBufferedMutator(TableName tableName) throws IOException {
        return connection.getBufferedMutator(tableName);
    }

    @Override
    public BufferedMutator getBufferedMutator(BufferedMutatorParams bufferedMutatorParams) throws IOException {
        return connection.getBufferedMutator(bufferedMutatorParams);
    }

    @Override
    public RegionLocator getRegionLocator(TableName tableName) throws IOException {
        return connection.getRegionLocator(tableName);
    }

    @Override
    public Admin getAdmin() throws IOException {
        return connection.getAdmin();
    }

    /**
     * This abort belongs to the HBase interface and delegates; the JDBC abort(Executor) further
     * down has the same name but throws instead.
     */
    @Override
    public void abort(String why, Throwable throwable) {
        connection.abort(why, throwable);
    }

    @Override
    public boolean isAborted() {
        return connection.isAborted();
    }

    /**
     * The JDBC methods that throw use UnsupportedOperationException, an unchecked exception, not
     * SQLException, so callers that only catch SQLException will not intercept these failures.
     */
    @Override
    public Statement createStatement() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        // Returns a constant false, so JDBC callers see autocommit as off even though
        // setAutoCommit, commit and rollback all throw.
        return false;
    }

    @Override
    public void commit() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void rollback() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    /**
     * One method serves both interfaces: the JDBC close declares SQLException and the HBase one
     * IOException, so this version declares neither. An IOException from the client is rethrown as
     * UncheckedIOException, which callers of either interface must be ready to catch.
     */
    @Override
    public void close() {
        try {
            connection.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isClosed()  {
        // Returns a fixed false and does not consult the wrapped connection, so it keeps reporting
        // false after close has run.
        return false;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        // Returns a fixed false; setReadOnly throws, so the value can never change.
        return false;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public String getCatalog() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        // 0 is the value of Connection.TRANSACTION_NONE, so JDBC callers read this as "no
        // transactions".
        return 0;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public int getHoldability() throws SQLException {
        // Fixed 0, which matches neither JDBC holdability constant (1 and 2); setHoldability
        // throws, so the value cannot be changed.
        return 0;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    /**
     * Always answers false whatever the timeout, so a pool that validates connections with isValid
     * would discard this one each time.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        // The timeout argument is not read.
        return false;
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Declared to throw SQLClientInfoException, but what actually reaches the caller is
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public String getSchema() throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // The JDBC abort; unlike the HBase abort(String, Throwable) above, it does not touch the
        // wrapped connection.
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        // 0 means no timeout under the JDBC contract; setNetworkTimeout throws, so it stays 0.
        return 0;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwrapping is not offered; callers that need the HBase API can use this object directly,
        // since it already implements the HBase Connection interface.
        throw new UnsupportedOperationException("not implements");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Consistent with unwrap: reports that no interface can be unwrapped.
        return false;
    }
}
