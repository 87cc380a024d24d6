package com.veldevel.obtools.dbdiff.accessor.mysql;

import com.veldevel.obtools.dbdiff.comparator.DatabaseComparatorImpl;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.InvalidStatementException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

import java.sql.Connection;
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
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Dump and compare against the local MariaDB (host and port from -Dmariadb.host/-Dmariadb.port or
 * MARIADB_HOST/MARIADB_PORT, user root). Each run recreates the databases core002_src, core002_dst and
 * core002_replay.
 */
class MySqlJobsTest {
    private static final String HOST = setting("mariadb.host", "MARIADB_HOST", "127.0.0.1");
    private static final String PORT = setting("mariadb.port", "MARIADB_PORT", "3306");
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW", "FUNCTION", "PROCEDURE", "TRIGGER"));
    private static DbType dbType;

    @BeforeAll
    static void createSchemas() throws Exception {
        try (Connection conn = dataSource("").getConnection(); Statement st = conn.createStatement()) {
            dbType = DbType.valueOf("MARIADB", conn.getMetaData().getDatabaseProductVersion());
            for (String db : new String[]{"core002_src", "core002_dst", "core002_replay"}) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
            }
        }
        List<String> shop = Arrays.asList(new Scanner(MySqlJobsTest.class.getClassLoader()
                .getResourceAsStream("mysql/shop.sql"), "UTF-8").useDelimiter("\\A").next().split("\n;;\n"));
        execute("core002_src", shop);
        // The target lacks the events table and the view, and has a table the source lacks.
        List<String> target = new ArrayList<>(shop);
        target.addAll(Arrays.asList("DROP VIEW big_orders", "DROP TABLE events", "CREATE TABLE legacy (id INT)"));
        execute("core002_dst", target);
    }

    /**
     * The dump, pointed at another database and replayed there in the order the defines sort to, dumps
     * the same statements again.
     */
    @Test
    void dumpGivesCreateStatementsThatRebuildTheSchema() throws Exception {
        List<String> dumped = new ArrayList<>();
        for (String statement : statements(load("core002_src").buildDefinition())) {
            dumped.add(statement.replace("`core002_src`", "`core002_replay`"));
        }
        // as mysqldump does: a foreign key may name a table that comes later
        List<String> replay = new ArrayList<>(dumped);
        replay.add(0, "SET FOREIGN_KEY_CHECKS = 0");
        execute("core002_replay", replay);
        List<String> again = statements(load("core002_replay").buildDefinition());
        Collections.sort(dumped);
        Collections.sort(again);
        assertEquals(dumped, again);
        assertEquals(Arrays.asList(
                "CREATE FUNCTION `core002_replay`.`add_tax` (`x` decimal(10,2)) RETURNS decimal(10,2)",
                "CREATE INDEX `idx_status` ON `core002_replay`.`orders` (`status`(4) ASC) USING BTREE;",
                "CREATE OR REPLACE VIEW `core002_replay`.`big_orders` AS select `core002_replay`.`orders`.`id` AS `id`,"
                        + "`core002_replay`.`orders`.`amount` AS `amount` from `core002_replay`.`orders`"
                        + " where `core002_replay`.`orders`.`amount` > 100;",
                "CREATE PROCEDURE `core002_replay`.`touch_customer` (IN `cid` int(11)) ",
                "CREATE TRIGGER `core002_replay`.`orders_bi` BEFORE INSERT ON `core002_replay`.`orders` FOR EACH ROW"
                        + " SET NEW.status = COALESCE(NEW.status, 'new');",
                "create table if not exists `core002_replay`.`customer` (",
                "create table if not exists `core002_replay`.`events` (",
                "create table if not exists `core002_replay`.`orders` ("),
                dumped.stream().map(d -> d.split("\n")[0]).collect(Collectors.toList()));
        String orders = dumped.get(dumped.size() - 1);
        assertEquals(Arrays.asList("\t`amount` decimal(10,2) NOT NULL DEFAULT 0.00,",
                        "\tCONSTRAINT `chk_amount` CHECK  (`amount` >= 0),",
                        "\tCONSTRAINT `fk_orders_customer` FOREIGN KEY (`customer_id`) REFERENCES `core002_replay`.`customer`"
                                + " (`id`) ON DELETE CASCADE ON UPDATE RESTRICT"),
                Arrays.asList(orders.split("\n")[3], orders.split("\n")[6], orders.split("\n")[7]));
    }

    /**
     * The target lacks a table and a view, and holds a table the source lacks; the statements name the
     * target's schema.
     */
    @Test
    void compareGivesTheStatementsForTheDifference() throws Exception {
        List<ObjectDefine> defines = new DatabaseComparatorImpl(load("core002_src"), load("core002_dst")).compare();
        assertEquals(Arrays.asList(
                        "MISSING TABLE create table if not exists `core002_dst`.`events` (",
                        "MISSING VIEW CREATE OR REPLACE VIEW `core002_dst`.`big_orders` AS select"
                                + " `core002_dst`.`orders`.`id` AS `id`,`core002_dst`.`orders`.`amount` AS `amount`"
                                + " from `core002_dst`.`orders` where `core002_dst`.`orders`.`amount` > 100;",
                        "UNEXPECTED TABLE DROP TABLE `core002_dst`.`legacy`;"),
                defines.stream().map(d -> d.getObjectStatus() + " " + d.getObjectType() + " "
                        + d.getObjectGrammar().split("\n")[0]).sorted().collect(Collectors.toList()));
    }

    /**
     * Black-listed names are left out of the dump; the other objects of their types stay.
     */
    @Test
    void blackListedNamesAreLeftOut() throws Exception {
        Configure configure = configure("core002_src");
        Map<ObjectType, Set<String>> blackList = new HashMap<>();
        blackList.put(ObjectType.TABLE, new HashSet<>(Arrays.asList("events", "orders")));
        blackList.put(ObjectType.PROCEDURE, Collections.singleton("touch_customer"));
        configure.setBlackListMap(blackList);
        AbstractDatabase database = ((MySqlMetadataAccessor) new MySqlMetadataAccessor(configure).init()).queryMetadata();
        assertEquals(Collections.singleton("customer"), database.acquireTableMapping().keySet());
        assertEquals(Collections.emptySet(), database.acquireProcedureMapping().keySet());
        assertEquals(Collections.singleton("add_tax"), database.acquireFunctionMapping().keySet());
    }

    @Test
    void unknownStatementIdFails() {
        MySqlMetadataAccessor accessor = (MySqlMetadataAccessor) new MySqlMetadataAccessor(configure("core002_src")).init();
        assertThrows(InvalidStatementException.class, () -> accessor.getSqlMapper().getSql("getNothing"));
    }

    private static AbstractDatabase load(String database) throws Exception {
        return ((MySqlMetadataAccessor) new MySqlMetadataAccessor(configure(database)).init()).queryMetadata();
    }

    private static Configure configure(String database) {
        try {
            return new Configure(Global.newInstance(), dbType, database, dataSource(database), TYPES);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each define followed by its sub-defines, after the defines are sorted as their order says.
     */
    private static List<String> statements(List<ObjectDefine> defines) {
        List<String> result = new ArrayList<>();
        Collections.sort(defines);
        for (ObjectDefine define : defines) {
            result.add(define.getObjectGrammar());
            if (define.getSubObjectDefines() != null) {
                result.addAll(statements(define.getSubObjectDefines()));
            }
        }
        return result;
    }

    private static void execute(String database, List<String> sql) throws SQLException {
        try (Connection conn = dataSource(database).getConnection(); Statement st = conn.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    private static MariaDbDataSource dataSource(String database) throws SQLException {
        MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://" + HOST + ":" + PORT + "/" + database);
        ds.setUser("root");
        return ds;
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? fallback : value;
    }
}
