package com.alipay.oceanbase.obproxy.mysql.jdbc;

import com.veldevel.stubs.jdbc.ConnectionDelegate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the vendor-modified MySQL driver's ConnectionImpl: a MariaDB Connector/J
 * connection, every call handed on (see ServedCalls for the errors it raises), with the members
 * 001 reads: the server's connection id, the protocol layer (getIO), server variables, the
 * connection's stats, and the id of the 001 data source that uses it.
 */
public class ConnectionImpl extends ConnectionDelegate {

    private final org.mariadb.jdbc.Connection served;
    private final MysqlIO                     io;
    private final boolean                     lowerCaseTableNames;
    private volatile long                     obGroupDatasourceId;

    ConnectionImpl(org.mariadb.jdbc.Connection served) throws SQLException {
        this(served, new MysqlIO(served));
    }

    private ConnectionImpl(org.mariadb.jdbc.Connection served, MysqlIO io) throws SQLException {
        super(ServedCalls.wrap(java.sql.Connection.class, served, io));
        this.served = served;
        this.io = io;
        io.setConnection(this);
        try {
            String value = getServerVariable("lower_case_table_names");
            lowerCaseTableNames = null != value && !"0".equals(value);
        } catch (SQLException e) {
            served.close();
            throw e;
        }
    }

    /** The server's id of this connection. */
    public long getId() {
        return served.getThreadId();
    }

    public MysqlIO getIO() {
        return io;
    }

    /** Whether the server keeps table names in lower case (read when connecting). */
    public boolean lowerCaseTableNames() {
        return lowerCaseTableNames;
    }

    /** The session value of a server variable, null if the server has no such variable. */
    public String getServerVariable(String variableName) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(
            "SELECT VARIABLE_VALUE FROM information_schema.SESSION_VARIABLES WHERE VARIABLE_NAME = ?");
        try {
            stmt.setString(1, variableName);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            stmt.close();
        }
    }

    public boolean isAlive() {
        return !served.isClosed();
    }

    public ConnectionStats getConnectionStats() {
        return io.getStats();
    }

    public long getObGroupDatasourceId() {
        return obGroupDatasourceId;
    }

    public void setObGroupDatasourceId(long obGroupDatasourceId) {
        this.obGroupDatasourceId = obGroupDatasourceId;
    }
}
