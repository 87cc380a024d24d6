/*
 * Each connection is a proxy over one from the wrapped data source, and it swaps in other SQL for
 * the three recognised statements before preparing them. The table name in describe and show index
 * must be one word, optionally in backticks, and is bound as a parameter.
 */
package com.veldevel.stubs.dbdiff;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.DataSource;

/**
 * Stand-in for the SQL endpoint of a Lindorm wide-column database: the tables are those of a
 * MySQL-protocol database (MariaDB on loopback) that the wrapped data source reaches. The three
 * statements dbdiff sends are answered from that database's information_schema under the labels
 * the Lindorm endpoint gives them: "show tables" (TABLE_NAME, TABLE_TYPE "Common" for a base
 * table), "describe t" (COLUMN_NAME, TYPE, IS_PRIMARY_KEY "true"/"false") and "show index from t"
 * (INDEX_NAME, INDEX_TYPE "SECONDARY", INDEX_COVERED "false", INDEX_COLUMN as a comma list). Any
 * other statement goes to the database as it is.
 */
public class LindormSqlDataSource implements DataSource {

    private static final Pattern DESCRIBE = Pattern.compile("(?i)\\s*describe\\s+`?(\\w+)`?\\s*");
    private static final Pattern SHOW_INDEX = Pattern.compile("(?i)\\s*show\\s+index\\s+from\\s+`?(\\w+)`?\\s*");

    private static final String TABLES = "SELECT TABLE_NAME, 'Common' AS TABLE_TYPE FROM information_schema.TABLES"
            + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME";
    private static final String COLUMNS = "SELECT COLUMN_NAME, UPPER(CASE WHEN DATA_TYPE IN"
            + " ('decimal', 'char', 'varchar', 'binary', 'varbinary') THEN COLUMN_TYPE ELSE DATA_TYPE END) AS TYPE,"
            + " CASE WHEN COLUMN_KEY = 'PRI' THEN 'true' ELSE 'false' END AS IS_PRIMARY_KEY"
            + " FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?"
            + " ORDER BY ORDINAL_POSITION";
    private static final String INDEXES = "SELECT INDEX_NAME, 'SECONDARY' AS INDEX_TYPE, 'false' AS INDEX_COVERED,"
            + " GROUP_CONCAT(COLUMN_NAME ORDER BY SEQ_IN_INDEX SEPARATOR ',') AS INDEX_COLUMN"
            + " FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?"
            + " AND INDEX_NAME <> 'PRIMARY' GROUP BY INDEX_NAME ORDER BY INDEX_NAME";

    private final DataSource database;

    public LindormSqlDataSource(DataSource database) {
        this.database = database;
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection conn = database.getConnection();
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    // Only the one-argument prepareStatement is rewritten; createStatement and the
                    // other prepareStatement forms send the text to MariaDB unchanged, with
                    // MariaDB's own column labels.
                    if ("prepareStatement".equals(method.getName()) && args.length == 1) {
                        return prepare(conn, (String) args[0]);
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static PreparedStatement prepare(Connection conn, String sql) throws SQLException {
        if (sql.trim().equalsIgnoreCase("show tables")) {
            return conn.prepareStatement(TABLES);
        }
        Matcher describe = DESCRIBE.matcher(sql);
        Matcher showIndex = SHOW_INDEX.matcher(sql);
        Matcher table = describe.matches() ? describe : showIndex.matches() ? showIndex : null;
        if (table == null) {
            return conn.prepareStatement(sql);
        }
        PreparedStatement ps = conn.prepareStatement(table == describe ? COLUMNS : INDEXES);
        ps.setString(1, table.group(1));
        return ps;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getConnection();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return database.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        database.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        database.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return database.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Not a wrapper for " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
}
