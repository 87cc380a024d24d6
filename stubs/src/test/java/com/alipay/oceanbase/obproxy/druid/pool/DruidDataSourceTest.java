/*
 * Runs against the MariaDB at HOST:PORT through the jdbc:oceanbase URL. A one-time setup creates
 * database stubs001, table t and procedure twice. Each test then builds a pool with open and
 * exercises it, and the AfterEach hook closes the pool.
 */
package com.alipay.oceanbase.obproxy.druid.pool;

import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;
import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.MySQLTimeoutException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The pool and driver stand-ins on the local MariaDB, taken and cast the way 001 does. */
class DruidDataSourceTest {

    private static final String HOST = setting("mariadb.host", "MARIADB_HOST", "127.0.0.1");
    private static final String PORT = setting("mariadb.port", "MARIADB_PORT", "3306");
    private static final String URL  = "jdbc:oceanbase://" + HOST + ":" + PORT + "/";

    private DruidDataSource     ds;

    private static String setting(String property, String env, String otherwise) {
        // A system property wins over the environment variable; the default applies only when both
        // are missing.
        String value = System.getProperty(property, System.getenv(env));
        return null == value ? otherwise : value;
    }

    @BeforeAll
    static void createSchema() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "root", "");
             Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE DATABASE IF NOT EXISTS stubs001");
            stmt.execute("CREATE TABLE IF NOT EXISTS stubs001.t (id INT PRIMARY KEY, v VARCHAR(20))");
            stmt.execute("CREATE OR REPLACE PROCEDURE stubs001.twice(IN x INT, OUT y INT) SET y = 2 * x");
        }
    }

    private DruidDataSource open(int maxActive) throws SQLException {
        ds = new DruidDataSource();
        ds.setUrl(URL + "stubs001");
        ds.setUsername("root@sys");
        ds.setPassword("");
        // As 001's DruidProperties sets them.
        ds.setConnectionProperties("emulateUnsupportedPstmts=true;characterEncoding=UTF-8;useServerPrepStmts=false"
                                   + ";socketTimeout=5000;enableQueryTimeouts=false;");
        ds.setMaxActive(maxActive);
        ds.setMaxWait(300);
        ds.setValidationQuery("select 0");
        ds.init();
        return ds;
    }

    @AfterEach
    void close() {
        ds.close();
    }

    private static long serverConnectionId(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT CONNECTION_ID()")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void lendsConnectionsThat001CastsAndReadsStatusFrom() throws SQLException {
        Connection druidConn = open(2).getConnection();
        ConnectionImpl conn = (ConnectionImpl) ((DruidPooledConnection) druidConn).getConnection();
        DruidConnectionHolder holder = ((DruidPooledConnection) druidConn).getConnectionHolder();
        assertSame(ds, (DruidDataSource) holder.getDataSource());
        assertEquals(1, holder.getUseCount());
        assertEquals(serverConnectionId(druidConn), conn.getId());

        druidConn.setAutoCommit(false);
        int commands = conn.getIO().getCommandCount();
        PreparedStatement ps = druidConn.prepareStatement("REPLACE INTO t VALUES (?, ?)");
        ((DruidPooledPreparedStatement) ps).setInt(1, 1);
        ps.setString(2, "one");
        assertEquals(1, ps.executeUpdate());
        assertEquals(commands + 1, conn.getIO().getCommandCount());
        // Bit 0x0001 of the MySQL server status is the in-transaction flag. It is set after the
        // first write with autocommit off and cleared by commit.
        assertEquals(1, conn.getIO().getServerStatus() & 1, "in transaction");
        druidConn.commit();
        assertEquals(0, conn.getIO().getServerStatus() & 1, "committed");

        CallableStatement cs = druidConn.prepareCall("{call twice(?, ?)}");
        assertTrue(cs instanceof DruidPooledCallableStatement);
        cs.setInt(1, 21);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.execute();
        assertEquals(42, cs.getInt(2));
        try (Statement stmt = druidConn.createStatement()) {
            stmt.execute("SET time_zone = '+03:00'");
        }
        assertEquals("+03:00", conn.getServerVariable("time_zone"));
        assertNull(conn.getServerVariable("ob_server_version"));
        druidConn.close();

        DruidPooledConnection again = ds.getConnection();
        assertEquals(conn.getId(), ((ConnectionImpl) again.getConnection()).getId(), "back in the pool");
        assertEquals(2, again.getConnectionHolder().getUseCount());
        again.close();
    }

    @Test
    void fullPoolLendsNothingUntilAConnectionIsDiscarded() throws SQLException {
        DruidPooledConnection first = open(1).getConnection();
        assertNull(ds.getConnectionIfNotFull());
        GetConnectionTimeoutException timeout = assertThrows(GetConnectionTimeoutException.class, ds::getConnection);
        assertNull(timeout.getCause(), "only busy");

        long firstId = ((ConnectionImpl) first.getConnection()).getId();
        ds.executeDiscardConnection(first, null);
        DruidPooledConnection second = ds.getConnectionIfNotFull();
        assertNotEquals(firstId, ((ConnectionImpl) second.getConnection()).getId());
        second.close();

        ds.close();
        assertThrows(DataSourceDisableException.class, ds::getConnection);
    }

    @Test
    void brokenLinkAndTimeoutComeOutAsTheDriverErrors001Handles() throws SQLException {
        Connection druidConn = open(2).getConnection();
        PreparedStatement sleep = druidConn.prepareStatement("SELECT SLEEP(3)");
        sleep.setQueryTimeout(1);
        assertThrows(MySQLTimeoutException.class, sleep::executeQuery);

        try (Connection other = DriverManager.getConnection(URL, "root", "");
             Statement kill = other.createStatement()) {
            kill.execute("KILL " + serverConnectionId(druidConn));
        }
        Statement stmt = druidConn.createStatement();
        assertThrows(CommunicationsException.class, () -> stmt.executeQuery("SELECT 1"));
        ds.executeDiscardConnection((DruidPooledConnection) druidConn, null);
    }
}
