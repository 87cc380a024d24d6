package com.veldevel.obtools.dbdiff.accessor.obmysql;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.datasource.CompositeDataSource;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.stubs.hosts.ObserverRelay;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_HOST;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_PORT;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.mariadb;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.script;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.statements;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.summary;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dump, convert and compare with OB-MySQL as the source, through DbCat. The OB server is the stand-in of
 * stubs: the local MariaDB (host and port from -Dmariadb.host/-Dmariadb.port or MARIADB_HOST/MARIADB_PORT,
 * user root) answers information_schema, and the tables of stubs/dbdiff/obmysql-sys.sql in its database
 * oceanbase hold what the server keeps in its own tables; before 4.0 these are read as the sys tenant, here
 * through an observer relay. Each run recreates the databases obmysql002_v3, obmysql002_v4 and
 * obmysql002_maria, and the stand-in rows of tenant obmysql002.
 */
class ObMySqlJobsTest {
    private static final String V3 = "obmysql002_v3";
    private static final String V4 = "obmysql002_v4";
    private static final String MARIA = "obmysql002_maria";
    /**
     * Used where tablegroups are not wanted: the MySQL and DB2 conversions and the MariaDB
     * comparison.
     */
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW"));
    /**
     * Tablegroups too, for the dumps and for the target that has them.
     */
    private static final Set<String> OB_TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW", "TABLEGROUP"));
    /**
     * The range partitioning of events as both OB-MySQL dumps and the MySQL conversion render it,
     * from PARTITION BY to the closing parenthesis.
     */
    private static final List<String> EVENTS_PARTITIONS = Arrays.asList("PARTITION BY RANGE COLUMNS (`happened`)", "(",
            "\tPARTITION `p2024` VALUES LESS THAN ('2025-01-01'),", "\tPARTITION `pmax` VALUES LESS THAN (MAXVALUE)", ");");
    /**
     * Created in createSchemas and closed in closeRelay; source() reads its host and port, so it
     * must exist before any Configure is built.
     */
    private static ObserverRelay sys;

    @BeforeAll
    static void createSchemas() throws Exception {
        // The relay's host and port, not MariaDB's, are what source() uses for the oceanbase
        // database.
        sys = new ObserverRelay(0, MARIADB_HOST, MARIADB_PORT);
        List<String> shop = script("obmysql/shop.sql", "\n;;\n");
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            // This script is cut at each semicolon followed by a newline, which can leave blank
            // pieces; those are skipped instead of being sent to the server.
            for (String statement : script("stubs/dbdiff/obmysql-sys.sql", ";\n")) {
                if (!statement.trim().isEmpty()) {
                    st.execute(statement);
                }
            }
            // The sys rows follow the table definitions they fill.
            for (String statement : script("obmysql/sys-rows.sql", "\n;;\n")) {
                st.execute(statement);
            }
            for (String db : new String[]{V3, V4, MARIA}) {
                // Each database is dropped and created again so objects from an earlier run do not
                // linger.
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
                // USE selects the database for unqualified statements. The last one leaves MARIA
                // selected, which is where legacy is created below.
                st.execute("USE " + db);
                // MARIA gets only the first two shop statements, so events and the view are absent
                // from it, as compareWithMariaDb expects.
                for (String statement : db.equals(MARIA) ? shop.subList(0, 2) : shop) {
                    st.execute(statement);
                }
            }
            // MariaDB lacks the events table and the view, and has a table the source lacks.
            st.execute("CREATE TABLE legacy (id INT)");
        }
    }

    @AfterAll
    static void closeRelay() {
        sys.close();
    }

    /**
     * Before 4.0 the sys tenant's tables give the index types, the enum values, the partitions and the
     * foreign keys; checks come from 3.2.3 on.
     */
    @Test
    void dumpOfObMySql3x() {
        List<String> dumped = statements(new DbCat().dump(source(V3, "3.2.3.1", OB_TYPES)));
        String s = "`" + V3 + "`.";
        assertEquals(Arrays.asList("create table if not exists " + s + "`customer` (",
                "\t`id` int(11) NOT NULL auto_increment,",
                "\t`name` varchar(50) NOT NULL COMMENT 'full name',",
                "\t`email` varchar(100) NOT NULL,",
                "\t`kind` enum ('retail','trade') NOT NULL,",
                "\tprimary key (`id`),",
                "\tconstraint `uk_email` unique key (`email`) LOCAL",
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin AUTO_INCREMENT=1 COMMENT='buyers';"),
                lines(dumped, "create table if not exists " + s + "`customer`"));
        // amount's default stays quoted with a lowercase default keyword, and the check and
        // foreign key come out as named constraints.
        assertEquals(Arrays.asList("create table if not exists " + s + "`orders` (",
                "\t`id` int(11) NOT NULL,",
                "\t`customer_id` int(11) NOT NULL,",
                "\t`amount` decimal(10,2) NOT NULL default '0.00',",
                "\tprimary key (`id`),",
                "\tconstraint `chk_amount` check (`amount` >= 0),",
                "\tconstraint `fk_orders_customer` foreign key (`customer_id`) references " + s + "`customer` (`id`)"
                        + " ON DELETE CASCADE ON UPDATE RESTRICT",
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;"),
                lines(dumped, "create table if not exists " + s + "`orders`"));
        assertEquals(Collections.singletonList(
                "create index if not exists `idx_customer` on " + s + "`orders` (`customer_id` ASC) GLOBAL;"),
                lines(dumped, "create index"));
        assertEquals(EVENTS_PARTITIONS, partitions(dumped, s + "`events`"));
    }

    /**
     * From 4.0 on the tenant's own views give a global index its partitions.
     */
    @Test
    void dumpOfObMySql4x() {
        // The same schema read as 4.2.1 gives the index a second line with GLOBAL and hash
        // partitioning into 2 partitions.
        List<String> dumped = statements(new DbCat().dump(source(V4, "4.2.1", OB_TYPES)));
        String s = "`" + V4 + "`.";
        assertEquals(Arrays.asList("create index if not exists `idx_customer` on " + s + "`orders` (`customer_id` ASC)",
                "GLOBAL PARTITION BY HASH (`customer_id`) PARTITIONS 2;"), lines(dumped, "create index"));
        // get(6) is the seventh line of orders; the foreign key keeps the same actions as in the
        // 3.x dump.
        assertEquals("\tconstraint `fk_orders_customer` foreign key (`customer_id`) references " + s + "`customer` (`id`)"
                        + " ON DELETE CASCADE ON UPDATE RESTRICT",
                lines(dumped, "create table if not exists " + s + "`orders`").get(6));
        assertEquals("\t`kind` enum('retail','trade') NOT NULL,",
                lines(dumped, "create table if not exists " + s + "`customer`").get(4));
        assertEquals(EVENTS_PARTITIONS, partitions(dumped, s + "`events`"));
    }

    /**
     * MySQL has no global index.
     */
    @Test
    void convertToMySql() {
        // In the MySQL output the index loses GLOBAL and IF NOT EXISTS and is written as uppercase
        // CREATE INDEX, while the events partitioning stays as dumped.
        List<ObjectDefine> converted = new DbCat().convert(source(V3, "3.2.3.1", TYPES),
                emptyTarget(DbType.valueOf("MYSQL", "5.7"), "shop"));
        List<String> statements = statements(converted);
        assertEquals(Collections.singletonList("CREATE INDEX `idx_customer` ON `shop`.`orders` (`customer_id` ASC);"),
                lines(statements, "CREATE INDEX"));
        assertEquals(EVENTS_PARTITIONS, partitions(statements, "`shop`.`events`"));
        assertEquals(Arrays.asList("MISSING TABLE create table if not exists `shop`.`customer` (",
                "MISSING TABLE create table if not exists `shop`.`events` (",
                "MISSING TABLE create table if not exists `shop`.`orders` (",
                "MISSING VIEW CREATE OR REPLACE VIEW `shop`.`big_orders` AS select `shop`.`orders`.`id` AS `id`,"
                        + "`shop`.`orders`.`amount` AS `amount` from `shop`.`orders` where `shop`.`orders`.`amount` > 100;"),
                summary(converted));
    }

    /**
     * Tablegroups go along, from the sys tenant's tables before 4.0 and from the tenant's views after; the
     * check keeps its condition.
     */
    @Test
    void convertToObOracle() {
        DbType obOracle = DbType.valueOf("OBORACLE", "4.2.0.0");
        // The defines are kept so that their change infos can be read below as well as their
        // statements.
        List<ObjectDefine> defines3x = new DbCat().convert(source(V3, "3.2.3.1", OB_TYPES), emptyTarget(obOracle, "SHOP"));
        List<String> from3x = statements(defines3x);
        // The tablegroup read from 3.x carries a partitioning clause with the same two bounds as
        // events, while the one read from 4.x below is a bare CREATE TABLEGROUP.
        assertEquals(Arrays.asList("CREATE TABLEGROUP \"obmysql002_tg\"",
                "PARTITION BY RANGE COLUMNS 1",
                "(",
                "\tPARTITION \"p2024\" VALUES LESS THAN ('2025-01-01'),",
                "\tPARTITION \"pmax\" VALUES LESS THAN (MAXVALUE)",
                ");"), lines(from3x, "CREATE TABLEGROUP"));
        // int(11) becomes NUMBER(10,0), and varchar(50) and varchar(100) become VARCHAR2 of four
        // times as many bytes, 200 and 400. The enum becomes VARCHAR2(32767), and the primary key
        // is named PRIMARY.
        assertEquals(Arrays.asList("CREATE TABLE \"SHOP\".\"customer\" (",
                "\t\"id\" NUMBER(10,0) NOT NULL,",
                "\t\"name\" VARCHAR2(200 BYTE) NOT NULL,",
                "\t\"email\" VARCHAR2(400 BYTE) NOT NULL,",
                "\t\"kind\" VARCHAR2(32767) NOT NULL,",
                "\tCONSTRAINT \"PRIMARY\" PRIMARY KEY (\"id\"),",
                "\tCONSTRAINT \"uk_email\" UNIQUE (\"email\")",
                ");"), lines(from3x, "CREATE TABLE \"SHOP\".\"customer\""));
        // The index name is qualified with the schema, and GLOBAL stays.
        assertEquals(Collections.singletonList(
                "CREATE INDEX \"SHOP\".\"idx_customer\" ON \"SHOP\".\"orders\" (\"customer_id\" ASC) GLOBAL;"),
                lines(from3x, "CREATE INDEX"));
        // RANGE COLUMNS from the OB-MySQL side becomes RANGE, with the same bounds.
        assertEquals(Arrays.asList("PARTITION BY RANGE (\"happened\")", "(",
                "\tPARTITION \"p2024\" VALUES LESS THAN ('2025-01-01'),",
                "\tPARTITION \"pmax\" VALUES LESS THAN (MAXVALUE)", ");"),
                partitions(from3x, "\"SHOP\".\"events\""));
        // the check and the foreign key follow the tables
        assertEquals(Arrays.asList("ALTER TABLE \"SHOP\".\"orders\" ADD CHECK (\"amount\" >= 0);",
                "ALTER TABLE \"SHOP\".\"orders\" ADD CONSTRAINT \"fk_orders_customer\" FOREIGN KEY (\"customer_id\")"
                        + " REFERENCES \"SHOP\".\"customer\" (\"id\") ON DELETE CASCADE;"),
                defines3x.stream().flatMap(d -> d.getChangeInfos().stream()).map(ChangeInfo::getExtra)
                        .filter(e -> e != null && e.startsWith("ALTER")).sorted().collect(Collectors.toList()));
        List<String> from4x = statements(new DbCat().convert(source(V4, "4.2.1", OB_TYPES), emptyTarget(obOracle, "SHOP")));
        assertEquals(Collections.singletonList("CREATE TABLEGROUP \"obmysql002_tg4\";"), lines(from4x, "CREATE TABLEGROUP"));
    }

    /**
     * Range partitions get DB2's bounds; DB2 has no enum.
     */
    @Test
    void convertToDb2Luw() {
        // Each DB2 partition runs from an inclusive start to an exclusive end: p2024 from MINVALUE
        // to '2025-01-01', and pmax from there to MAXVALUE.
        List<ObjectDefine> converted = new DbCat().convert(source(V3, "3.2.3.1", TYPES),
                emptyTarget(DbType.valueOf("DB2LUW", "10.5.0"), "SHOP"));
        List<String> statements = statements(converted);
        assertEquals(Arrays.asList("PARTITION BY RANGE (\"happened\")", "(",
                "\tPARTITION \"p2024\" STARTING (MINVALUE) INCLUSIVE ENDING ('2025-01-01') EXCLUSIVE,",
                "\tPARTITION \"pmax\" STARTING ('2025-01-01') INCLUSIVE ENDING (MAXVALUE) EXCLUSIVE", ");"),
                partitions(statements, "\"SHOP\".\"events\""));
        // subList(0, 4) compares the create line and the first three columns; int(11) maps to
        // INTEGER and the quoted default stays.
        assertEquals(Arrays.asList("CREATE TABLE \"SHOP\".\"orders\" (",
                "\t\"id\" INTEGER NOT NULL,",
                "\t\"customer_id\" INTEGER NOT NULL,",
                "\t\"amount\" DECIMAL(10,2) NOT NULL DEFAULT '0.00',"),
                lines(statements, "CREATE TABLE \"SHOP\".\"orders\"").subList(0, 4));
        // As for MySQL, DB2 gets the index without GLOBAL.
        assertEquals(Collections.singletonList(
                "CREATE INDEX \"SHOP\".\"idx_customer\" ON \"SHOP\".\"orders\" (\"customer_id\" ASC);"),
                lines(statements, "CREATE INDEX"));
        assertEquals("CREATE OR REPLACE VIEW \"SHOP\".\"big_orders\" AS select \"SHOP\".\"orders\".\"id\" AS \"id\","
                        + "\"SHOP\".\"orders\".\"amount\" AS \"amount\" from \"SHOP\".\"orders\""
                        + " where \"SHOP\".\"orders\".\"amount\" > 100;",
                lines(statements, "CREATE OR REPLACE VIEW").get(0));
        // customer, which holds the enum column, is the only define reported UNSUPPORTED, and its
        // grammar is a warning comment compared after trimming.
        assertEquals(Collections.singletonList("UNSUPPORTED TABLE -- [WARNING] The data type: \"ENUM\" is unsupported in"
                        + " DB2LUW_10.5.0(10.5.0). Object: \"SHOP\".\"customer\""),
                converted.stream().filter(d -> "UNSUPPORTED".equals(d.getObjectStatus()))
                        .map(d -> d.getObjectStatus() + " " + d.getObjectType() + " " + d.getObjectGrammar().trim())
                        .collect(Collectors.toList()));
    }

    /**
     * ADB MySQL takes the column types by name.
     */
    @Test
    void convertToAdbMySql() {
        // With TABLE only, ADB drops the lengths from int and varchar and turns the enum into
        // varchar. It leaves out the unique key and the charset and collation while keeping
        // AUTO_INCREMENT and the comment.
        List<String> statements = statements(new DbCat().convert(source(V4, "4.2.1", Collections.singleton("TABLE")),
                emptyTarget(DbType.ADB_MYSQL_30, "shop")));
        assertEquals(Arrays.asList("CREATE TABLE `shop`.`customer`(",
                "\t`id` int NOT NULL auto_increment,",
                "\t`name` varchar NOT NULL COMMENT 'full name',",
                "\t`email` varchar NOT NULL,",
                "\t`kind` varchar NOT NULL,",
                "\tPRIMARY KEY (`id`)",
                ") ENGINE=InnoDB AUTO_INCREMENT=1 COMMENT='buyers';"), lines(statements, "CREATE TABLE `shop`.`customer`"));
    }

    /**
     * MariaDB lacks a table and the view, and has a table the source lacks.
     */
    @Test
    void compareWithMariaDb() throws SQLException {
        Configure maria;
        // The connection is opened only to read MariaDB's version for the DbType; the Configure
        // reaches MARIA through its own data source.
        try (Connection conn = mariadb("").getConnection()) {
            maria = new Configure(Global.newInstance(),
                    DbType.valueOf("MARIADB", conn.getMetaData().getDatabaseProductVersion()), MARIA, mariadb(MARIA),
                    TYPES);
        }
        String m = "`" + MARIA + "`.";
        // The 4.2.1 source is compared with MARIA, so the statements name MARIA, and legacy,
        // created in createSchemas, shows as UNEXPECTED.
        assertEquals(Arrays.asList("MISSING TABLE create table if not exists " + m + "`events` (",
                "MISSING VIEW CREATE OR REPLACE VIEW " + m + "`big_orders` AS select " + m + "`orders`.`id` AS `id`,"
                        + m + "`orders`.`amount` AS `amount` from " + m + "`orders` where " + m + "`orders`.`amount` > 100;",
                "UNEXPECTED TABLE DROP TABLE " + m + "`legacy`;"),
                summary(new DbCat().compare(source(V4, "4.2.1", TYPES), maria)));
    }

    /**
     * An index whose columns differ in the target is dropped and created again as the source has it.
     */
    @Test
    void compareRecreatesAChangedIndexAsTheSourceHasIt() {
        // Both indexes are built by hand on one schema object, with no server, and differ only in
        // their single key column.
        ObMySql14xSchema schema = new ObMySql14xSchema(Global.newInstance(), DbType.valueOf("OBMYSQL", "4.2.1"), "shop");
        ObMySql14xIndex source = new ObMySql14xIndex(schema);
        ObMySql14xIndex target = new ObMySql14xIndex(schema);
        for (ObMySql14xIndex index : Arrays.asList(source, target)) {
            index.setObjectName("orders");
            index.setIndexName("idx_orders");
        }
        source.getIndexColumns().add(new KeyColumn("customer_id", 1));
        target.getIndexColumns().add(new KeyColumn("amount", 1));
        // Exactly two statements are expected, and the second must list customer_id, so the create
        // follows the source rather than the target.
        List<String> statements = statements(source.compareTo(target));
        assertEquals(2, statements.size(), statements.toString());
        assertTrue(statements.get(1).contains("(`customer_id`"), statements.toString());
    }

    /**
     * The lines of the first statement that starts with the given text.
     */
    private static List<String> lines(List<String> statements, String start) {
        // Gives an empty list when nothing matches, so a missing statement fails the equality
        // check rather than throwing.
        return statements.stream().filter(d -> d.startsWith(start)).findFirst()
                .map(d -> Arrays.asList(d.split("\n"))).orElse(Collections.emptyList());
    }

    /**
     * The partitioning lines of a table's create statement.
     */
    private static List<String> partitions(List<String> statements, String table) {
        // Takes the first CREATE TABLE, in any case, whose first line names the table, or an empty
        // string when none matches.
        String create = statements.stream().filter(d -> d.toUpperCase().startsWith("CREATE TABLE")
                && d.split("\n")[0].contains(table)).findFirst().orElse("");
        // Without PARTITION BY, indexOf gives -1 and Math.max turns it into 0, so the whole
        // statement is returned; an empty string yields a list holding one empty string.
        return Arrays.asList(create.substring(Math.max(0, create.indexOf("PARTITION BY"))).split("\n"));
    }

    /**
     * An OB-MySQL source of that version: the tenant's database, with the sys tenant behind the relay.
     */
    private static Configure source(String database, String version, Set<String> types) {
        try {
            // The tenant name obmysql002 pairs the tenant database with the relay's oceanbase
            // database, and the checked SQLException is rethrown unchecked so tests can call this
            // inline.
            return new Configure(Global.newInstance(), DbType.valueOf("OBMYSQL", version), database,
                    new CompositeDataSource("obmysql002", mariadb(database), mariadb(sys.getHost(), sys.getPort(),
                            "oceanbase")), types);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
