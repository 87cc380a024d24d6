/*
 * Drives ObGroupDataSource through its jobs against a cluster of two observer relays, and checks
 * where each statement was served by comparing the connection's last used address with the
 * observers' "host:port" strings. startCluster creates the tables and procedure, then writes the
 * rows of the proxy system tables that describe how the tables are partitioned and which observer
 * leads each partition; stopCluster removes them. The tests run in a fixed order: reads expect
 * rows written by earlier tests, and test 9 closes observer 1 for good, so only test 10 runs after
 * it. Each test makes its own data source, calls init and destroys it in a finally block.
 */
package com.alipay.oceanbase.obproxy.datasource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.oceanbase.obproxy.config.ObConfigProcessor;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.datatype.ARRAY;
import com.alipay.oceanbase.obproxy.datatype.ArrayDescriptor;
import com.alipay.oceanbase.obproxy.datatype.STRUCT;
import com.alipay.oceanbase.obproxy.datatype.StructDescriptor;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.exception.UninitializedException;
import com.alipay.oceanbase.obproxy.util.ObPartitionIdCalculator;
import com.alipay.oceanbase.obproxy.util.ObServerVersion;
import com.veldevel.stubs.hosts.ObserverRelay;
import com.veldevel.stubs.hosts.StandinCluster;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of ObGroupDataSource as a user drives them, against a stand-in cluster of two observers
 * (relays in front of the MariaDB host, -Dmariadb.host/-Dmariadb.port or MARIADB_HOST/MARIADB_PORT,
 * default 127.0.0.1:3306). Table e001_t is hash-partitioned on id into two partitions, partition i
 * led by observer i; e001_range and e001_list are range- and list-partitioned on k into three, partition p
 * led by observer p % 2. Their rows in the system tables are written here and removed afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ObGroupDataSourceJobsTest {

    /**
     * A system property wins over the environment variable, which wins over the default; the port
     * follows the same order.
     */
    private static final String  HOST     = System.getProperty("mariadb.host",
        null == System.getenv("MARIADB_HOST") ? "127.0.0.1" : System.getenv("MARIADB_HOST"));
    private static final int     PORT     = Integer.parseInt(System.getProperty("mariadb.port",
        null == System.getenv("MARIADB_PORT") ? "3306" : System.getenv("MARIADB_PORT")));
    private static final String  CLUSTER  = "e001_cluster";
    private static final String  TENANT   = "e001_tenant";
    private static final String  DATABASE = "e001_db";
    /**
     * The four table ids must stay inside the range from TABLE_ID to LIST_TABLE_ID, because
     * removeTables deletes by that range.
     */
    private static final long    TABLE_ID = 1100611139503001L;
    private static final long    CALC_TABLE_ID = 1100611139503002L;
    private static final long    RANGE_TABLE_ID = 1100611139503003L;
    private static final long    LIST_TABLE_ID = 1100611139503004L;

    private static StandinCluster cluster;
    /**
     * Filled in startCluster as "host:port", the same form getLastUsedAddrString returns.
     */
    private static String[]       observers = new String[2];

    @BeforeAll
    public static void startCluster() throws Exception {
        // Set before the cluster or any proxy class starts, so logs land under target.
        System.setProperty("obproxy.log.home", new File("target").getAbsolutePath());
        cluster = new StandinCluster(HOST, PORT, CLUSTER).start(2);
        cluster.addTenant(TENANT);
        for (int i = 0; i < 2; i++) {
            ObserverRelay o = cluster.getObservers().get(i);
            observers[i] = o.getHost() + ":" + o.getPort();
        }
        try (Connection conn = cluster.connect(); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE DATABASE IF NOT EXISTS " + DATABASE);
            // CREATE OR REPLACE starts each run with an empty e001_t, so the plain INSERTs of ids
            // 11 and 12 in test 4 cannot hit existing keys.
            stmt.execute("CREATE OR REPLACE TABLE " + DATABASE + ".e001_t (id BIGINT PRIMARY KEY, v VARCHAR(32))");
            stmt.execute("CREATE OR REPLACE PROCEDURE " + DATABASE + ".e001_get(IN k BIGINT, OUT r VARCHAR(32))"
                + " SELECT v INTO r FROM " + DATABASE + ".e001_t WHERE id = k");
            stmt.execute("CREATE OR REPLACE TABLE " + DATABASE + ".e001_range (k BIGINT PRIMARY KEY)");
            stmt.execute("CREATE OR REPLACE TABLE " + DATABASE + ".e001_list (k BIGINT PRIMARY KEY)");
            // Clears rows left by an earlier run before writing new ones, so each table is
            // described only once.
            removeTables(conn);
            describeTable(conn, "e001_t", TABLE_ID, 0);
            // e001_calc has only system-table rows and no real table; test 8 reads only its
            // partition description.
            describeTable(conn, "e001_calc", CALC_TABLE_ID, 0);
            // the high_bound_val forms of oceanbase-schema.sql: a range's upper bound, a list's values
            describeTable(conn, "e001_range", RANGE_TABLE_ID, 2, "(100)", "(200)", "(MAXVALUE)");
            describeTable(conn, "e001_list", LIST_TABLE_ID, 4, "(1,2,3)", "(DEFAULT)", "(10,20)");
        }
    }

    @AfterAll
    public static void stopCluster() throws SQLException {
        // Stays null if startCluster failed before starting, and then there is nothing to clean
        // up.
        if (null != cluster) {
            try (Connection conn = cluster.connect(); Statement stmt = conn.createStatement()) {
                removeTables(conn);
                stmt.execute("DROP DATABASE IF EXISTS " + DATABASE);
                try (PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM __all_virtual_proxy_schema WHERE tenant_name = ?")) {
                    ps.setString(1, TENANT);
                    ps.executeUpdate();
                }
            } finally {
                // Closed in finally so the relays stop even if the cleanup statements fail.
                cluster.close();
            }
        }
    }

    /**
     * Part type 0 (hash) on id into two partitions, or 2 (range) or 4 (list) on k with one partition per
     * high_bound_val; partition p has observer p % 2 as leader, the other as follower.
     */
    private static void describeTable(Connection conn, String table, long tableId, int partType, String... bounds)
        throws SQLException {
        // Hash tables always get two partitions and no bounds; the others get one partition for
        // each bound.
        int parts = 0 == partType ? 2 : bounds.length;
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_schema"
            + " (tenant_name, database_name, table_name, partition_id, svr_ip, sql_port, table_id, table_type,"
            + " role, part_num, replica_num) VALUES (?, ?, ?, ?, ?, ?, ?, 3, ?, ?, 2)")) {
            // Writes two rows per partition, one for each observer, so every partition has a
            // leader and a follower.
            for (int part = 0; part < parts; part++) {
                for (int s = 0; s < 2; s++) {
                    ObserverRelay o = cluster.getObservers().get(s);
                    ps.setString(1, TENANT);
                    ps.setString(2, DATABASE);
                    ps.setString(3, table);
                    ps.setLong(4, part);
                    ps.setString(5, o.getHost());
                    ps.setLong(6, o.getPort());
                    ps.setLong(7, tableId);
                    // The leader is observer part % 2: for part 1, observer 1 gets role 1 and
                    // observer 0 role 2; for part 2 observer 0 leads again.
                    ps.setInt(8, s == part % 2 ? 1 : 2);
                    ps.setInt(9, parts);
                    ps.executeUpdate();
                }
            }
        }
        // The key column is id for the hash table and k for the range and list tables.
        String key = 0 == partType ? "id" : "k";
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_partition_info"
            + " (table_id, part_level, part_num, part_type, part_expr, part_range_type, part_key_name, part_key_type,"
            + " part_key_idx) VALUES (?, 1, ?, ?, ?, ?, ?, 5, 0)")) {
            ps.setLong(1, tableId);
            ps.setInt(2, parts);
            ps.setInt(3, partType);
            ps.setString(4, key);
            // Only range tables get a part_range_type; the others get an empty string.
            ps.setString(5, 2 == partType ? "5" : "");
            ps.setString(6, key);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_partition"
            + " (table_id, part_id, part_name, high_bound_val) VALUES (?, ?, ?, ?)")) {
            // For the hash table bounds is empty, so no partition rows are written.
            for (int part = 0; part < bounds.length; part++) {
                ps.setLong(1, tableId);
                ps.setInt(2, part);
                ps.setString(3, "p" + part);
                ps.setString(4, bounds[part]);
                ps.executeUpdate();
            }
        }
    }

    private static void removeTables(Connection conn) throws SQLException {
        for (String systemTable : new String[] { "partition_info", "partition" }) {
            try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM __all_virtual_proxy_" + systemTable + " WHERE table_id BETWEEN ? AND ?")) {
                ps.setLong(1, TABLE_ID);
                ps.setLong(2, LIST_TABLE_ID);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Returns an uninitialised data source; each caller must call init before use and destroy
     * afterwards.
     */
    private static ObGroupDataSource newDataSource() {
        ObGroupDataSource ds = new ObGroupDataSource();
        ds.setUrl(cluster.getConfigUrl());
        ds.setClustername(CLUSTER);
        ds.setTenantname(TENANT);
        ds.setUsername("e001_user");
        ds.setPassword("");
        ds.setDatabase(DATABASE);
        return ds;
    }

    private static String served(Connection conn) {
        // The address of the observer that served the connection's last statement.
        return ((ObGroupConnection) conn).getLastUsedAddrString();
    }

    private static String write(ObGroupDataSource ds, long id) throws SQLException {
        // REPLACE so that writing an id that is already there does not fail, and the row always
        // ends up as ("id", "v" + id).
        return write(ds, "REPLACE INTO e001_t (id, v) VALUES (" + id + ", 'v" + id + "')");
    }

    private static String write(ObGroupDataSource ds, String sql) throws SQLException {
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate(sql);
            // Read before the connection closes, so it names the observer that ran this statement.
            return served(conn);
        }
    }

    private static String read(ObGroupDataSource ds, long id) throws SQLException {
        try (Connection conn = ds.getConnection();
                PreparedStatement ps = conn.prepareStatement("SELECT v FROM e001_t WHERE id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // Fails the test if the row is missing, so reads depend on earlier writes of the
                // same id.
                assertTrue(rs.next(), "row " + id);
                assertEquals("v" + id, rs.getString(1));
            }
            return served(conn);
        }
    }

    private static long count(ObGroupDataSource ds) throws SQLException {
        // Opens its own connection, so inside a transaction it shows only what other sessions can
        // see.
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM e001_t")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    @Order(1)
    public void initReadsTheConfigServerAndFailsCleanlyWithoutRsList() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        // The first half checks a normal init: the session's current database is the one
        // configured.
        ds.init();
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT DATABASE()")) {
            rs.next();
            assertEquals(DATABASE, rs.getString(1));
        } finally {
            ds.destroy();
        }

        // A static setting, so it is restored in finally; otherwise later data sources would wait
        // only 500 ms for their cluster.
        ObGroupDataSource.setMaxWaitOfCreateClusterResourceMs(500);
        try {
            ObGroupDataSource other = newDataSource();
            other.setClustername("e001_nocluster");
            // Points the config URL at a cluster name that does not exist, so init cannot find a
            // server list and throws.
            other.setUrl(cluster.getConfigUrl().replace(CLUSTER, "e001_nocluster"));
            assertThrows(SQLException.class, other::init);
            // After a failed init, getting a connection throws instead of returning a connection.
            assertThrows(UninitializedException.class, other::getConnection);
        } finally {
            ObGroupDataSource.setMaxWaitOfCreateClusterResourceMs(5000);
        }
    }

    @Test
    @Order(2)
    public void statementsGoToTheLeaderOfTheirPartition() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.init();
        try {
            // hash on id: odd ids in partition 1 (observer 1), even ids in partition 0 (observer 0)
            assertEquals(observers[1], write(ds, 1));
            assertEquals(observers[0], write(ds, 2));
            assertEquals(observers[1], read(ds, 1));
            assertEquals(observers[0], read(ds, 2));
            // the key column qualified by an alias in capitals
            assertEquals(observers[1], write(ds, "UPDATE e001_t T SET T.v = 'v1' WHERE T.id = 1"));
            assertEquals(observers[0], write(ds, "UPDATE e001_t T SET T.v = 'v2' WHERE T.id = 2"));
            CallableStatement cs;
            try (Connection conn = ds.getConnection()) {
                cs = conn.prepareCall("{call e001_get(?, ?)}");
                cs.setLong(1, 2);
                cs.registerOutParameter(2, Types.VARCHAR);
                cs.execute();
                assertEquals("v2", cs.getString(2));
            }
            // Checked after the try block: closing the connection must also close the statement
            // created from it.
            assertTrue(cs.isClosed(), "closed with its connection");
            // range bounds (100), (200), (MAXVALUE): partitions 0, 1, 2
            for (long k : new long[] { 0, 5, 99, 100, 150, 199, 200, 99999 }) {
                // k below 100 is partition 0; 100 to 199 is partition 1, led by observer 1; 200
                // and above is MAXVALUE, partition 2, led by observer 2 % 2 = 0.
                assertEquals(observers[k < 100 || k >= 200 ? 0 : 1],
                    write(ds, "REPLACE INTO e001_range (k) VALUES (" + k + ")"), "range k = " + k);
            }
            // list values (1,2,3), (DEFAULT), (10,20): partitions 0, 1 (any other k), 2
            for (long k : new long[] { 1, 3, 10, 20, 4, 99 }) {
                // 1 and 3 are in partition 0 and 10 and 20 in partition 2, both led by observer 0;
                // 4 and 99 match no list, so they go to the DEFAULT partition 1, led by observer
                // 1.
                assertEquals(observers[k == 4 || k == 99 ? 1 : 0],
                    write(ds, "REPLACE INTO e001_list (k) VALUES (" + k + ")"), "list k = " + k);
            }
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(3)
    public void weakReadGoesToAFollower() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.setWeakRead();
        // Both settings are made before init, so the data source starts in weak-read,
        // follower-only mode.
        ds.setOnlyFollowRandomRoute();
        ds.init();
        try {
            // Row 1 is in partition 1, led by observer 1; with two observers its only follower is
            // observer 0.
            assertEquals(observers[0], read(ds, 1));
            try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT v, @ob_read_consistency FROM e001_t WHERE id = 2")) {
                rs.next();
                // Row 2 is in partition 0, led by observer 0, so its follower is observer 1.
                assertEquals(observers[1], served(conn));
                // the observer took the session's read consistency (the relay keeps it as @ob_*)
                assertEquals("WEAK", rs.getString(2));
            }
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(4)
    public void transactionStaysOnOneConnectionUntilCommitOrRollback() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.init();
        try {
            long before = count(ds);
            // Rolls back first, then commits, so one loop checks both ends of a transaction.
            for (boolean commit : new boolean[] { false, true }) {
                try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
                    conn.setAutoCommit(false);
                    stmt.executeUpdate("INSERT INTO e001_t (id, v) VALUES (11, 'v11')");
                    String first = served(conn);
                    // Id 12 hashes to partition 0 and id 11 to partition 1, yet both must run on
                    // the first statement's connection while the transaction is open.
                    stmt.executeUpdate("INSERT INTO e001_t (id, v) VALUES (12, 'v12')");
                    assertEquals(first, served(conn));
                    // Counted on another connection, so the uncommitted rows must not show yet.
                    assertEquals(before, count(ds), "not visible before the end");
                    if (commit) {
                        conn.commit();
                    } else {
                        conn.rollback();
                    }
                }
                // Rollback leaves the count unchanged; commit adds the two rows.
                assertEquals(commit ? before + 2 : before, count(ds));
            }
            // Row 12 must be readable after the commit, with value "v12".
            read(ds, 12);
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(5)
    public void connectionApi() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.init();
        try (Connection conn = ds.getConnection()) {
            ObGroupConnection group = (ObGroupConnection) conn;
            // These settings come before any statement, while no server connection is chosen yet,
            // so they must be kept and applied once one is.
            conn.setCatalog("oceanbase");
            assertEquals("oceanbase", conn.getCatalog());
            conn.setReadOnly(true);
            assertTrue(conn.isReadOnly());
            conn.setAutoCommit(false);
            assertFalse(conn.getAutoCommit());
            try (Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT DATABASE(), @@autocommit")) {
                rs.next();
                assertEquals("oceanbase", rs.getString(1));
                // 0 means autocommit is off on the server session.
                assertEquals(0, rs.getInt(2));
            }
            // the settings made before the first statement were replayed on the server connection
            assertTrue(group.getLastUsedConnection().isUnderlyingReadOnly());
            assertFalse(group.getLastUsedConnection().isUnderlyingAutoCommit());
            // Rolls back since autocommit is off, so no transaction stays open when the connection
            // closes.
            conn.rollback();
            assertNotNull(conn.getMetaData().getDatabaseProductVersion());
            // the stand-in cluster's version, 3.2.3 unless started with another
            ObServerVersion version = group.getServerVersion();
            assertEquals(3, version.getMajorVersion());
            assertEquals(2, version.getMinorVersion());
            assertEquals(3, version.getSubMinorVersion());
            assertNotNull(group.getObSessionTimezone());
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(6)
    public void reloadChangesThePoolSettingOfTheLivePools() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        // maxActive 2 leaves room to grow while one connection is lent; the reload below shrinks
        // it to 1.
        ds.setMaxActive(2);
        ds.init();
        try (Connection held = ds.getConnection(); Statement stmt = held.createStatement()) {
            // a transaction keeps the one connection of observer 1's pool lent; with maxActive 2
            // the pool could still grow, with 1 it is full
            held.setAutoCommit(false);
            // Id 21 hashes to partition 1, so the held connection comes from observer 1's pool.
            stmt.executeUpdate("REPLACE INTO e001_t (id, v) VALUES (21, 'v21')");
            assertEquals(observers[1], served(held));
            // The same pool object the held connection came from, looked up through the data
            // source's inventory.
            DruidDataSource pool = (DruidDataSource) ds.getInventory()
                .getDataSource(new ObServerAddr(observers[1])).getDataSource();
            Map<String, String> props = new HashMap<String, String>();
            props.put("maxActive", "1");
            // The reload must reach the already running pool, not only pools created later.
            ds.reloadDataSourceProperties(props);
            // With the limit at 1 and one connection lent, the pool counts as full and returns
            // null.
            assertNull(pool.getConnectionIfNotFull());
            // Undoes the REPLACE of row 21.
            held.rollback();
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(7)
    public void configFileLineIsApplied() throws Exception {
        File file = new File("target/e001_obproxy_config.bin");
        // Saved so the global threshold can be restored in finally for the tests that follow.
        long old = ObGlobalConfig.getInstance().getSlowQueryThreshold(java.util.concurrent.TimeUnit.MICROSECONDS);
        // The single string holds a newline, so the file gets a comment line and then the setting
        // line.
        Files.write(file.toPath(), Collections.singletonList("# e001\nsetSlowQueryThresholdUs = 123456"),
            StandardCharsets.UTF_8);
        ObConfigProcessor.getInstance().setConfigFileName(file.getAbsolutePath());
        // A 100 ms interval so the file is read again soon.
        ObConfigProcessor.getInstance().updateTaskInterval(100);
        try {
            long deadline = System.currentTimeMillis() + 10000;
            // Polls every 50 ms for up to 10 s, since the file is applied by a background task and
            // not at once.
            while (123456 != ObGlobalConfig.getInstance().getSlowQueryThreshold(
                java.util.concurrent.TimeUnit.MICROSECONDS) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(123456, ObGlobalConfig.getInstance().getSlowQueryThreshold(
                java.util.concurrent.TimeUnit.MICROSECONDS));
        } finally {
            // Clearing the file name stops the task from applying the file again after the
            // threshold is restored.
            ObConfigProcessor.getInstance().setConfigFileName(null);
            ObGlobalConfig.getInstance().setSlowQueryThresholdUs(String.valueOf(old));
        }
    }

    @Test
    @Order(8)
    public void partitionIdCalculatorReadsThePartitionedTableFromAnObserver() throws SQLException {
        // Reads e001_calc's partition description from observer 0, through the system-table rows
        // written in startCluster.
        ObPartitionIdCalculator calc = new ObPartitionIdCalculator(observers[0],
            new TableEntryKey(CLUSTER, TENANT, DATABASE, "e001_calc"));
        assertTrue(calc.isPartitionTable());
        // The column name is matched to id despite the backquotes; 7 gives 7 mod 2 = 1.
        calc.addColumn("`id`", 7L);
        // v is not a key column, so its value has no effect on the id.
        calc.addColumn("v", "ignored");
        assertEquals(Long.valueOf(1), calc.calculate());
        // ID in capitals is also id, and the new value replaces 7: 10 mod 2 = 0.
        calc.addColumn("ID", 10L);
        assertEquals(Long.valueOf(0), calc.calculate());
    }

    @Test
    @Order(9)
    public void statementIsRetriedOnAnotherObserverWhenOneGoesDown() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.init();
        try {
            // Row 1 is led by observer 1.
            assertEquals(observers[1], read(ds, 1));
            // Closing the relay takes observer 1 down for all tests after this one.
            cluster.getObservers().get(1).close();
            // The read must still succeed, served by the other observer.
            assertNotEquals(observers[1], read(ds, 1));
        } finally {
            ds.destroy();
        }
    }

    @Test
    @Order(10)
    public void userDefinedTypeValuesAreReadFromTheirText() throws SQLException {
        ObGroupDataSource ds = newDataSource();
        ds.init();
        try (Connection conn = ds.getConnection()) {
            // an array of a basic element type; each value is wrapped once per level
            ArrayDescriptor ints = ArrayDescriptor.createDescriptor("INTEGER", conn);
            // Each element becomes an array holding an array with one value, given back as text: 1
            // becomes {{"1"}}.
            assertArrayEquals(new Object[] { new Object[] { new Object[] { "1" } },
                new Object[] { new Object[] { "2" } } }, ints.unpackArrayResult("{1,2}"));
            // a string with a comma, parentheses and a quote is one value, given back as stored
            String name = "O'Neil, Pat (Jr.)";
            // The array's text form must quote the name, so its comma, parentheses and quote
            // survive the unpacking below.
            ARRAY names = (ARRAY) conn.createArrayOf("STRING", new Object[] { name, "b" });
            assertArrayEquals(new Object[] { new Object[] { new Object[] { name } },
                new Object[] { new Object[] { "b" } } },
                ArrayDescriptor.createDescriptor("STRING", conn).unpackArrayResult(names.stringValue()));
            // the same in a struct, its type read through the connection (dictionary views as tables)
            try (Connection admin = cluster.connect(); Statement stmt = admin.createStatement()) {
                // The type dictionary is given as plain tables in the test database, reachable
                // through conn; they are dropped with the database in stopCluster.
                stmt.execute("CREATE OR REPLACE TABLE " + DATABASE + ".ALL_TYPES"
                    + " (OWNER VARCHAR(30), TYPE_NAME VARCHAR(30), TYPECODE VARCHAR(30))");
                stmt.execute("CREATE OR REPLACE TABLE " + DATABASE + ".ALL_TYPE_ATTRS (OWNER VARCHAR(30),"
                    + " TYPE_NAME VARCHAR(30), ATTR_NO INT, ATTR_TYPE_NAME VARCHAR(30), ATTR_TYPE_OWNER VARCHAR(30))");
                stmt.execute("INSERT INTO " + DATABASE + ".ALL_TYPES VALUES ('E001', 'E001_PAIR', 'OBJECT')");
                stmt.execute("INSERT INTO " + DATABASE + ".ALL_TYPE_ATTRS VALUES"
                    + " ('E001', 'E001_PAIR', 1, 'NUMBER', NULL), ('E001', 'E001_PAIR', 2, 'VARCHAR2', NULL)");
            }
            STRUCT pair = new STRUCT(StructDescriptor.createDescriptor("E001_PAIR", conn), conn,
                "(1,'O''Neil, Pat (Jr.)')");
            // One array for the struct, with each attribute wrapped in its own array: "1" and the
            // name.
            assertArrayEquals(new Object[] { new Object[] { new Object[] { "1" }, new Object[] { name } } },
                pair.getAttributes());
        } finally {
            ds.destroy();
        }
    }
}
