/*
 * Runs TableEntryExtractor against a local MariaDB loaded with the oceanbase schema script.
 * putRows() applies the script, deletes and reinserts this test's tenant, resource pool, partition
 * info and proxy schema rows, and then opens the Druid pool that every test reads through and
 * closePool() closes. The tests cover a table entry read by partition id and by tablet id, leader
 * lookup over 250 partitions of a two-unit tenant, reuse of one leader for a one-unit tenant, and
 * an empty id list that returns without touching the connection.
 */
package com.veldevel.partition.calculator.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Table entries and partition leaders read from the stand-in OB server's system tables (the local
 * MariaDB with stubs' oceanbase schema). The rows are this test's own: tenants, tables and ids
 * named calc003_* / 3003..., replaced on each run.
 */
class TableEntryExtractorTest {

    /**
     * Host and port come from the system property, then the environment variable, then the
     * default.
     */
    private static final String HOST = setting("mariadb.host", "MARIADB_HOST", "127.0.0.1");
    private static final String PORT = setting("mariadb.port", "MARIADB_PORT", "3306");
    private static final String URL  = "jdbc:mariadb://" + HOST + ":" + PORT + "/";
    /**
     * Every inserted replica row uses this database name, and key() looks tables up under it.
     */
    private static final String DB   = "calc003_db";

    private static DruidDataSource ds;

    private static String setting(String property, String env, String otherwise) {
        // The environment value is only the fallback for the property, and the default applies
        // when both are unset.
        String value = System.getProperty(property, System.getenv(env));
        return null == value ? otherwise : value;
    }

    @BeforeAll
    static void putRows() throws Exception {
        // allowMultiQueries lets the script and the semicolon-separated DELETE and INSERT block
        // each run in one execute. The URL names no database, and setCatalog switches to oceanbase
        // only after the script has run.
        try (Connection conn = DriverManager.getConnection(URL + "?allowMultiQueries=true", "root", "");
             Statement stmt = conn.createStatement();
             InputStream schema = TableEntryExtractorTest.class
                 .getResourceAsStream("/com/veldevel/stubs/hosts/oceanbase-schema.sql")) {
            // The \A delimiter makes the Scanner return the whole resource as one token.
            stmt.execute(new Scanner(schema, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            conn.setCatalog("oceanbase");
            // Deletes by tenant prefix and by id range 3003001 to 3003999, so reruns start from
            // the same rows and rows outside those ranges stay untouched.
            stmt.execute("DELETE FROM __all_virtual_proxy_schema WHERE tenant_name LIKE 'calc003%';"
                         + "DELETE FROM __all_tenant WHERE tenant_id BETWEEN 3003001 AND 3003999;"
                         + "DELETE FROM __all_resource_pool WHERE resource_pool_id BETWEEN 3003001 AND 3003999;"
                         + "DELETE FROM __all_virtual_proxy_partition_info WHERE table_id BETWEEN 3003001 AND 3003999;"
                         // calc003_multi: two units per zone; calc003_one: one unit, primary zone z1
                         + "INSERT INTO __all_tenant VALUES (3003001, 'calc003_multi', 'z1'), (3003002, 'calc003_one', 'z1');"
                         + "INSERT INTO __all_resource_pool VALUES (3003001, 2, 3003001), (3003002, 1, 3003002);"
                         + "INSERT INTO __all_virtual_proxy_partition_info (table_id, part_level, part_num, part_type,"
                         + " part_expr, part_key_name, part_key_type) VALUES (3003011, 1, 250, 0, 'id', 'id', 5),"
                         + " (3003021, 1, 3, 0, 'id', 'id', 5)");
            // svr_ip, replica_num 2 and schema_version 7 are fixed for all rows; the test later
            // reads back the 7 as the schema version.
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_schema (tenant_name,"
                    + " database_name, table_name, partition_id, tablet_id, svr_ip, sql_port, table_id, role, part_num,"
                    + " replica_num, schema_version) VALUES (?, ?, ?, ?, ?, '127.0.0.1', ?, ?, ?, ?, 2, 7)")) {
                // One partition each for the two plain tables, 250 for orders and 3 for items.
                addReplicas(ps, "calc003_multi", "calc003_plain", 1, 3003001);
                addReplicas(ps, "calc003_multi", "calc003_plain4", 1, 3003002);
                addReplicas(ps, "calc003_multi", "calc003_orders", 250, 3003011);
                addReplicas(ps, "calc003_one", "calc003_items", 3, 3003021);
                ps.executeBatch();
            }
        }
        // The pool is created only after the rows exist.
        ds = new DruidDataSource();
        ds.setUrl(URL + "oceanbase");
        ds.setUsername("root");
        ds.setPassword("");
        ds.setValidationQuery("SELECT 1");
    }

    /**
     * Partition (for a 4.x table, named *4, tablet) i of partNum: leader on port 2881 + i % 3 (on
     * 2881 for all in the one-unit tenant), a follower on the next port.
     */
    private static void addReplicas(PreparedStatement ps, String tenant, String table, int partNum, long tableId)
            throws SQLException {
        // For a table whose name ends in 4, the index goes into tablet_id with partition_id 0;
        // other tables get the reverse.
        boolean tablets = table.endsWith("4");
        for (int id = 0; id < partNum; id++) {
            // In the multi-unit tenant, partition 4 is led on 2881 + 4 % 3 = 2882. The one-unit
            // tenant always leads on 2881.
            int leaderPort = "calc003_one".equals(tenant) ? 2881 : 2881 + id % 3;
            for (int role = 1; role <= 2; role++) {
                ps.setString(1, tenant);
                ps.setString(2, DB);
                ps.setString(3, table);
                ps.setLong(4, tablets ? 0 : id);
                ps.setLong(5, tablets ? id : 0);
                // Role 1, the leader, sits on leaderPort, and role 2 on the next port; partition 4
                // thus has replicas on 2882 and 2883.
                ps.setLong(6, leaderPort + role - 1);
                ps.setLong(7, tableId);
                ps.setInt(8, role);
                ps.setInt(9, partNum);
                ps.addBatch();
            }
        }
    }

    @AfterAll
    static void closePool() {
        ds.close();
    }

    private static TableEntryKey key(String tenant, String table) {
        // The cluster name appears in none of the inserted rows.
        return new TableEntryKey("calc003_cluster", tenant, DB, table);
    }

    @Test
    void queryTableEntryBeforeAndFrom4x() throws Exception {
        TableEntryExtractor extractor = new TableEntryExtractor();
        // Partition 0 is led on 2881. One leader and one follower row give 2 replicas, and schema
        // version 7 comes from the insert.
        TableEntry entry = extractor.queryTableEntry(ds, key("calc003_multi", "calc003_plain"));
        assertEquals(3003001L, entry.getTableId().longValue());
        assertEquals(1L, entry.getPartitionNum().longValue());
        assertEquals(7L, entry.getSchemaVersion().longValue());
        assertEquals("127.0.0.1:2881", entry.getLeader().getAddr().getAddrString());
        assertEquals(2, entry.getReplicas().size());

        // The extra true argument is passed for the table whose rows carry tablet ids rather than
        // partition ids.
        TableEntry entry4 = extractor.queryTableEntry(ds, key("calc003_multi", "calc003_plain4"), true);
        assertEquals(3003002L, entry4.getTableId().longValue());
        assertEquals("127.0.0.1:2881", entry4.getLeader().getAddr().getAddrString());
        assertEquals(2, entry4.getReplicas().size());
    }

    @Test
    void leadersOfMultiUnitTableInBatches() throws Exception {
        TableEntryExtractor extractor = new TableEntryExtractor();
        TableEntry entry = extractor.queryTableEntry(ds, key("calc003_multi", "calc003_orders"));
        assertTrue(entry.isPartitionTable());
        List<Long> ids = new ArrayList<Long>();
        Map<Long, String> expected = new HashMap<Long, String>();
        // The leader port cycles with the id; for example, id 248 maps to 2881 + 2 = 2883.
        for (long id = 0; id < 250; id++) {
            ids.add(id);
            expected.put(id, "127.0.0.1:" + (2881 + id % 3));
        }
        // Id 999 has no rows and is absent from the expected map, so an unknown id must simply be
        // missing from the result.
        ids.add(999L); // no such partition: left out
        try (Connection conn = ds.getConnection()) {
            assertEquals(expected, extractor.queryLeaderLocationMap(conn, entry, ids));
        }
    }

    @Test
    void leaderOfOneUnitTableServesAllPartitions() throws Exception {
        TableEntryExtractor extractor = new TableEntryExtractor();
        TableEntry entry = extractor.queryTableEntry(ds, key("calc003_one", "calc003_items"));
        try (Connection conn = ds.getConnection()) {
            // one leader row is read and stands for every partition
            Map<Long, String> leaders = extractor.queryLeaderLocationMap(conn, entry, Arrays.asList(2L, 1L, 0L));
            assertEquals(3, leaders.size());
            assertEquals(Collections.singleton("127.0.0.1:2881"), new HashSet<String>(leaders.values()));
            // later calls take the cached leader without a query, even for ids without rows
            assertEquals(Collections.singletonMap(9L, "127.0.0.1:2881"),
                extractor.queryLeaderLocationMap(conn, entry, Collections.singletonList(9L)));
            // a repeated id gets its one entry
            assertEquals(Collections.singletonMap(9L, "127.0.0.1:2881"),
                extractor.queryLeaderLocationMap(conn, entry, Arrays.asList(9L, 9L)));
        }
    }

    @Test
    void emptyIdListNeedsNoQuery() throws Exception {
        // A null connection and entry work here because the list is empty; any non-empty list
        // would use them.
        assertTrue(new TableEntryExtractor().queryLeaderLocationMap(null, null, Collections.<Long>emptyList()).isEmpty());
    }
}
