/*
 * Exercises DbCat's dump, compare, convert and run entry points, MySqlMetadataAccessor and DbType
 * lookup against MariaDB. createSchemas resolves dbType from the server's version string and
 * creates three databases sharing the RUN suffix. SRC gets the shop script, DST gets the same
 * script plus three changes, and REPLAY stays empty until the dump test fills it. Every test
 * builds its Configure through configure(), which reads dbType and TYPES, so createSchemas must
 * run first; dropSchemas removes all three databases afterwards. Several assertions index into
 * sorted or dumped lists by position and so depend on a fixed statement order.
 */
package com.veldevel.obtools.dbdiff.accessor.mysql;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.IncompleteMetadataException;
import com.veldevel.obtools.dbdiff.exception.InvalidStatementException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedProductException;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Database;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.mariadb;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.script;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.statements;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.summary;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Dump, compare and convert against the local MariaDB (host and port from -Dmariadb.host/-Dmariadb.port
 * or MARIADB_HOST/MARIADB_PORT, user root). Each run creates the databases core002_src_N, core002_dst_N
 * and core002_replay_N (N drawn per run, so parallel runs do not meet) and drops them at the end.
 */
class MySqlJobsTest {
    /**
     * nanoTime modulo 1e9 written in base 36 gives at most six characters. For example, 123456789
     * becomes 21i3v9, which is short enough to append to database names and differs between runs
     * started at different moments.
     */
    private static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    private static final String SRC = "core002_src_" + RUN;
    private static final String DST = "core002_dst_" + RUN;
    private static final String REPLAY = "core002_replay_" + RUN;
    /**
     * These object types are read from every source and target that configure() builds.
     */
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW", "FUNCTION", "PROCEDURE", "TRIGGER"));
    /**
     * Set once in createSchemas and read by configure(), so any Configure built before then would
     * lack a type.
     */
    private static DbType dbType;

    @BeforeAll
    static void createSchemas() throws Exception {
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            // valueOf maps the product name and the version the driver reports to a DbType, so the
            // tests follow whichever MariaDB release answers.
            dbType = DbType.valueOf("MARIADB", conn.getMetaData().getDatabaseProductVersion());
            for (String db : new String[]{SRC, DST, REPLAY}) {
                // There is no IF NOT EXISTS here, so the create fails if the name is already
                // taken; the per-run suffix keeps names apart.
                st.execute("CREATE DATABASE " + db);
            }
        }
        // shop holds the statements of the resource cut at the given separator. It is replayed
        // into SRC and, with three changes appended, into DST.
        List<String> shop = script("mysql/shop.sql", "\n;;\n");
        execute(SRC, shop);
        // The target lacks the events table and the view, and has a table the source lacks.
        List<String> target = new ArrayList<>(shop);
        // These run after the shop script on DST, so the view and table they drop must already
        // exist there. The result is what the compare test expects as missing and unexpected.
        target.addAll(Arrays.asList("DROP VIEW big_orders", "DROP TABLE events", "CREATE TABLE legacy (id INT)"));
        execute(DST, target);
    }

    @AfterAll
    static void dropSchemas() throws SQLException {
        // IF EXISTS lets the drop go through even when createSchemas stopped part way and some
        // databases were never made.
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            for (String db : new String[]{SRC, DST, REPLAY}) {
                st.execute("DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    /**
     * The dump, pointed at another database and replayed there in the order the defines sort to, dumps
     * the same statements again.
     */
    @Test
    void dumpGivesCreateStatementsThatRebuildTheSchema() throws Exception {
        List<String> dumped = new ArrayList<>();
        for (String statement : statements(new DbCat().dump(configure(SRC)))) {
            // Each statement names SRC in backquotes, so replacing the quoted name retargets it to
            // REPLAY. A mention of SRC without backquotes would stay as it is.
            dumped.add(statement.replace("`" + SRC + "`", "`" + REPLAY + "`"));
        }
        // The statements run in the order dump returned them, so that order must create each
        // referenced object before anything that refers to it, or the replay fails.
        execute(REPLAY, dumped);
        // A second dump of REPLAY must match the first, so any clause the dump loses or alters
        // shows up as a difference.
        List<String> again = statements(new DbCat().dump(configure(REPLAY)));
        // Sorting removes the dependence on dump order. It also fixes the positions 5, 6 and 7
        // used below: uppercase CREATE sorts before lowercase create, and the tables then sort by
        // name as events, orders, users.
        Collections.sort(dumped);
        Collections.sort(again);
        assertEquals(dumped, again);

        String r = "`" + REPLAY + "`.";
        // Only the first line of each statement is compared here; table bodies are checked
        // separately below.
        assertEquals(Arrays.asList(
                "CREATE FUNCTION " + r + "`add_tax` (`x` decimal(10,2)) RETURNS decimal(10,2)",
                "CREATE INDEX `idx_status` ON " + r + "`orders` (`status`(4) ASC) USING BTREE;",
                "CREATE OR REPLACE VIEW " + r + "`big_orders` AS select " + r + "`orders`.`id` AS `id`,"
                        + r + "`orders`.`amount` AS `amount` from " + r + "`orders` where " + r + "`orders`.`amount` > 100;",
                "CREATE PROCEDURE " + r + "`touch_user` (IN `cid` int(11)) ",
                "CREATE TRIGGER " + r + "`orders_bi` BEFORE INSERT ON " + r + "`orders` FOR EACH ROW"
                        + " SET NEW.status = COALESCE(NEW.status, 'new');",
                "create table if not exists " + r + "`events` (",
                "create table if not exists " + r + "`orders` (",
                "create table if not exists " + r + "`users` ("),
                dumped.stream().map(d -> d.split("\n")[0]).collect(Collectors.toList()));
        // Element 3 of the split is the fourth line of the events create, a generated column whose
        // expression is kept.
        assertEquals("\t`yr` int(11) GENERATED ALWAYS AS (year(`day`)) VIRTUAL,", dumped.get(5).split("\n")[3]);
        // users keeps a column comment, a column collation that differs from the table's, a
        // function default, a named unique constraint and AUTO_INCREMENT=1 among the table
        // options.
        assertEquals(Arrays.asList("create table if not exists " + r + "`users` (",
                        "\t`id` int(11) NOT NULL auto_increment,",
                        "\t`name` varchar(50) NOT NULL COMMENT 'full name',",
                        "\t`email` varchar(100) COLLATE utf8mb4_general_ci,",
                        "\t`created` timestamp NOT NULL DEFAULT current_timestamp(),",
                        "\tPRIMARY KEY (`id`),",
                        "\tCONSTRAINT `uk_email` UNIQUE KEY (`email`)",
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin AUTO_INCREMENT=1 COMMENT='buyers';"),
                Arrays.asList(dumped.get(7).split("\n")));
        // In orders, the note default shows a quote doubled inside the literal. The check and the
        // foreign key come out as named constraints, and the referenced table is qualified with
        // the schema.
        assertEquals(Arrays.asList("create table if not exists " + r + "`orders` (",
                        "\t`id` int(11) NOT NULL,",
                        "\t`user_id` int(11) NOT NULL,",
                        "\t`amount` decimal(10,2) NOT NULL DEFAULT '0.00',",
                        "\t`status` varchar(10) DEFAULT 'new',",
                        "\t`note` varchar(20) DEFAULT 'it''s',",
                        "\tPRIMARY KEY (`id`),",
                        "\tCONSTRAINT `chk_amount` CHECK  (`amount` >= 0),",
                        "\tCONSTRAINT `fk_orders_user` FOREIGN KEY (`user_id`) REFERENCES " + r + "`users`"
                                + " (`id`) ON DELETE CASCADE ON UPDATE RESTRICT",
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;"),
                Arrays.asList(dumped.get(6).split("\n")));
    }

    /**
     * The target lacks a table and a view, and holds a table the source lacks; the statements name the
     * target's schema. The deprecated entry points give the same result.
     */
    @Test
    void compareGivesTheStatementsForTheDifference() throws Exception {
        String d = "`" + DST + "`.";
        // Each entry is a status, an object type and the first line of a statement. Each names DST
        // because the statements apply to the target.
        List<String> expected = Arrays.asList(
                "MISSING TABLE create table if not exists " + d + "`events` (",
                "MISSING VIEW CREATE OR REPLACE VIEW " + d + "`big_orders` AS select " + d + "`orders`.`id` AS `id`,"
                        + d + "`orders`.`amount` AS `amount` from " + d + "`orders` where " + d + "`orders`.`amount` > 100;",
                "UNEXPECTED TABLE DROP TABLE " + d + "`legacy`;");
        // The same expected list is checked against compare, run, run with a consumer, and
        // runAsync, so all four must return equal defines in the same order.
        DbCat dbCat = new DbCat();
        assertEquals(expected, summary(dbCat.compare(configure(SRC), configure(DST))));
        assertEquals(expected, summary(dbCat.run(configure(SRC), configure(DST))));
        // The reference captures the collection run passes to the consumer. The assertion after it
        // needs run to have called the consumer before returning.
        AtomicReference<Collection<ObjectDefine>> called = new AtomicReference<>();
        dbCat.run(configure(SRC), configure(DST), called::set);
        assertEquals(expected, summary(called.get()));
        // get() blocks until the asynchronous run finishes, so its result is compared like the
        // others.
        assertEquals(expected, summary(dbCat.runAsync(configure(SRC), configure(DST)).get()));
    }

    /**
     * A target without a server (no object types to read) gets the source converted into its DDL.
     */
    @Test
    void convertGivesDdlForTheTarget() {
        // With nothing read from the target, every source object comes back MISSING, with DDL
        // written for OB-MySQL 4.2 under schema shop.
        List<ObjectDefine> toObMySql = new DbCat().convert(configure(SRC),
                emptyTarget(DbType.OBMYSQL_420, "shop"));
        // The entries come grouped by type in the order FUNCTION, PROCEDURE, TABLE, TRIGGER, VIEW,
        // and the assertion depends on that order.
        assertEquals(Arrays.asList(
                        "MISSING FUNCTION CREATE FUNCTION `shop`.`add_tax` (`x` decimal(10,2)) RETURNS decimal(10,2)",
                        "MISSING PROCEDURE CREATE PROCEDURE `shop`.`touch_user` (IN `cid` int(11)) ",
                        "MISSING TABLE create table if not exists `shop`.`events` (",
                        "MISSING TABLE create table if not exists `shop`.`orders` (",
                        "MISSING TABLE create table if not exists `shop`.`users` (",
                        "MISSING TRIGGER CREATE TRIGGER `shop`.`orders_bi` BEFORE INSERT ON `shop`.`orders` FOR EACH ROW"
                                + " SET NEW.status = COALESCE(NEW.status, 'new');",
                        "MISSING VIEW CREATE OR REPLACE VIEW `shop`.`big_orders` AS select `shop`.`orders`.`id` AS `id`,"
                                + "`shop`.`orders`.`amount` AS `amount` from `shop`.`orders` where `shop`.`orders`.`amount` > 100;"),
                summary(toObMySql));
        // Names are schema-qualified with a dot. findFirst().get() throws NoSuchElementException
        // if no orders define is present.
        String orders = toObMySql.stream().filter(e -> e.getObjectName().equals("shop.orders")).findFirst().get()
                .getObjectGrammar();
        // Element 8 is the ninth line of orders. There the foreign key uses lowercase keywords
        // while its referential actions stay uppercase.
        assertEquals("\tconstraint `fk_orders_user` foreign key (`user_id`) references `shop`.`users` (`id`)"
                + " ON DELETE CASCADE ON UPDATE RESTRICT", orders.split("\n")[8]);

        // For OB-Oracle the schema becomes SHOP, and table names keep their case in double quotes.
        List<ObjectDefine> toObOracle = new DbCat().convert(configure(SRC),
                emptyTarget(DbType.OBORACLE_420, "SHOP"));
        // Routines and triggers come back UNSUPPORTED with an empty first line, and the view's
        // first line ends after AS. In the check below, the default '0.00' becomes the bare number
        // 0.00 before NOT NULL, and decimal(10,2) becomes NUMBER(10,2).
        assertEquals(Arrays.asList(
                        "MISSING TABLE CREATE TABLE \"SHOP\".\"events\" (",
                        "MISSING TABLE CREATE TABLE \"SHOP\".\"orders\" (",
                        "MISSING TABLE CREATE TABLE \"SHOP\".\"users\" (",
                        "MISSING VIEW CREATE OR REPLACE VIEW \"SHOP\".\"big_orders\" AS ",
                        "UNSUPPORTED FUNCTION ",
                        "UNSUPPORTED PROCEDURE ",
                        "UNSUPPORTED TRIGGER "),
                summary(toObOracle));
        // a numeric default is carried over
        assertEquals("\t\"amount\" NUMBER(10,2) DEFAULT 0.00 NOT NULL,", toObOracle.stream().filter(e -> e.getObjectName().equals("SHOP.orders")).findFirst().get()
                .getObjectGrammar().split("\n")[3]);
    }

    /**
     * Black-listed names are left out of the dump; the other objects of their types stay.
     */
    @Test
    void blackListedNamesAreLeftOut() {
        Configure configure = configure(SRC);
        // Keys are object types and values are exact names to leave out; types without an entry,
        // such as VIEW, are not filtered.
        Map<ObjectType, Set<String>> blackList = new HashMap<>();
        blackList.put(ObjectType.TABLE, new HashSet<>(Arrays.asList("events", "orders")));
        blackList.put(ObjectType.PROCEDURE, Collections.singleton("touch_user"));
        configure.setBlackListMap(blackList);
        // Of the tables only users remains, and of the routines only add_tax. Names come back
        // qualified with SRC and are sorted here, so dump order does not matter.
        assertEquals(Arrays.asList("FUNCTION " + SRC + ".add_tax", "TABLE " + SRC + ".users",
                        "TRIGGER " + SRC + ".orders_bi", "VIEW " + SRC + ".big_orders"),
                new DbCat().dump(configure).stream().map(e -> e.getObjectType() + " " + e.getObjectName()).sorted()
                        .collect(Collectors.toList()));

        // A black list that holds every white-listed name leaves no object of that type.
        Configure none = configure(SRC);
        // events is both the only white-listed table and black-listed, and no TABLE define
        // results. The count covers TABLE defines only and says nothing about other types.
        none.setWhiteListMap(Collections.singletonMap(ObjectType.TABLE, Collections.singleton("events")));
        none.setBlackListMap(Collections.singletonMap(ObjectType.TABLE, Collections.singleton("events")));
        assertEquals(0, new DbCat().dump(none).stream().filter(e -> "TABLE".equals(e.getObjectType())).count());
    }

    /**
     * Views depend on what they read, triggers on their table, tables on the tables their foreign keys
     * name; a view read without the tables it needs is refused.
     */
    @Test
    void dependenciesNameWhatEachObjectNeeds() throws Exception {
        // The cast is needed to call queryMetadata on what init returns; the result holds every
        // type in TYPES read from SRC.
        MySql56Database database = ((MySqlMetadataAccessor) new MySqlMetadataAccessor(configure(SRC)).init()).queryMetadata();
        // Each dependency reads as object -> what it needs: orders' foreign key on users, the
        // trigger on its table, and the view on the table it selects from.
        assertEquals(Arrays.asList("[TABLE]orders -> [TABLE]users", "[TRIGGER]orders_bi -> [TABLE]orders",
                        "[VIEW]big_orders -> [TABLE]orders"),
                database.getDependencies().stream().map(e -> "[" + e.getObjType() + "]" + e.getObjName() + " -> ["
                        + e.getRefObjType() + "]" + e.getRefObjName()).sorted().collect(Collectors.toList()));

        // Built directly instead of through configure() so that VIEW is the only type read, which
        // leaves big_orders without the orders table it names.
        Configure viewsOnly = new Configure(Global.newInstance(), dbType, SRC, mariadb(SRC), Collections.singleton("VIEW"));
        assertThrows(IncompleteMetadataException.class, () -> new MySqlMetadataAccessor(viewsOnly).init().queryMetadata());
    }

    /**
     * A partition whose subpartitions carry comments is dumped once.
     */
    @Test
    void subpartitionedTableGivesEachPartitionOnce() throws Exception {
        // A separate database with the run suffix keeps this table out of SRC, whose dumps other
        // tests compare in full.
        String db = "core002_sub_" + RUN;
        execute("", Collections.singletonList("CREATE DATABASE " + db));
        try {
            execute(db, Collections.singletonList("CREATE TABLE t (id INT, d DATE) PARTITION BY RANGE (YEAR(d))"
                    + " SUBPARTITION BY HASH (id) (PARTITION p0 VALUES LESS THAN (2025)"
                    + " (SUBPARTITION s0 COMMENT 'a', SUBPARTITION s1 COMMENT 'b'))"));
            // The dump of this database holds the one table t, read here as the first statement.
            String table = statements(new DbCat().dump(configure(db))).get(0);
            // Two commented subpartitions must not produce two copies of p0, and counting the
            // lines that open the partition clause catches a repeat.
            assertEquals(1, Arrays.stream(table.split("\n")).filter(l -> l.startsWith("\tPARTITION `p0`")).count());
        } finally {
            // The drop sits in finally, so a failed assertion still removes the database.
            execute("", Collections.singletonList("DROP DATABASE " + db));
        }
    }

    @Test
    void unknownStatementIdFails() {
        MySqlMetadataAccessor accessor = (MySqlMetadataAccessor) new MySqlMetadataAccessor(configure(SRC)).init();
        // getSql looks up SQL by id in the accessor's mapper, and an id with no entry throws
        // InvalidStatementException.
        assertThrows(InvalidStatementException.class, () -> accessor.getSqlMapper().getSql("getNothing"));
    }

    /**
     * Defines of one group whose sequence runs against their priorities, among a define of no group,
     * sort to one order whatever order they come in: priority first, then sequence.
     */
    @Test
    void definesSortToOneOrderWhateverTheirInputOrder() {
        // Named c, b and i: the constraint and the column share group g, the column with sequence
        // 1; the index has no group.
        ObjectDefine constraint = new CreateObjectDefine(ObjectType.CONSTRAINT, "c", "c");
        ObjectDefine column = new CreateObjectDefine(ObjectType.COLUMN, "b", "b");
        ObjectDefine index = new CreateObjectDefine(ObjectType.INDEX, "i", "i");
        constraint.setGroupId("g");
        column.setGroupId("g");
        column.setSequenceId(1);
        // The three inputs put each define first once, so a sort that kept input order would fail
        // at least one of them.
        for (List<ObjectDefine> input : Arrays.asList(Arrays.asList(constraint, column, index),
                Arrays.asList(column, index, constraint), Arrays.asList(index, constraint, column))) {
            // Sorting a copy leaves each input list unchanged for the check of the next one.
            List<ObjectDefine> sorted = new ArrayList<>(input);
            Collections.sort(sorted);
            assertEquals(Arrays.asList("b", "i", "c"),
                    sorted.stream().map(ObjectDefine::getObjectName).collect(Collectors.toList()));
        }
    }

    /**
     * A native MySQL version that no constant covers is unsupported, not an OceanBase release; an
     * OceanBase version given as MYSQL still resolves to its OceanBase type.
     */
    @Test
    void nativeMySqlVersionsResolveToNoOceanBaseType() {
        // Each of these versions must throw, so none falls back to an OceanBase type.
        for (String version : new String[]{"8.1.0", "8.4.0", "5.1.73"}) {
            assertThrows(UnsupportedProductException.class, () -> DbType.valueOf("MYSQL", version));
        }
        assertEquals(DbType.OBMYSQL_324, DbType.valueOf("MYSQL", "3.2.4.0"));
    }

    /**
     * Wraps the checked SQLException in IllegalStateException so tests and lambdas can call this
     * without a throws clause; every result shares dbType and TYPES.
     */
    private static Configure configure(String database) {
        try {
            return new Configure(Global.newInstance(), dbType, database, mariadb(database), TYPES);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the statements in order on one connection and stops at the first that throws; the ones
     * already run are not undone.
     */
    private static void execute(String database, List<String> sql) throws SQLException {
        try (Connection conn = mariadb(database).getConnection(); Statement st = conn.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }
}
