/*
 * Runs DbCat's dump, compare and convert jobs against a live PostgreSQL server and checks the SQL
 * they produce. Setup runs once and builds three databases. The source is loaded from the shop.sql
 * resource. The target is built from the same script and then altered. The replay database holds
 * only an empty schema. Each test builds a Configure per database through configure, which reuses
 * the dbType read during setup. It then flattens the returned defines into statement text through
 * statements and asserts on sorted first lines or on whole statements.
 */
package com.veldevel.obtools.dbdiff.accessor.pgsql;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dump, compare and convert against the local PostgreSQL (host and port from -Dpg.host/-Dpg.port
 * or PGHOST/PGPORT, user postgres). Each run recreates the databases pg002_src, pg002_dst and
 * pg002_replay.
 */
class PostgresJobsTest {
    private static final String HOST = setting("pg.host", "PGHOST", "127.0.0.1");
    /**
     * dataSource passes this to Integer.parseInt, so a value that is not a plain integer makes
     * every connection attempt throw NumberFormatException.
     */
    private static final String PORT = setting("pg.port", "PGPORT", "5432");
    /**
     * Every Configure built here gets this same set, so source, target and replay are filtered
     * alike.
     */
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW", "SEQUENCE", "TABLESPACE"));
    private static DbType dbType;

    @BeforeAll
    static void createSchemas() throws Exception {
        try (Connection conn = dataSource("postgres").getConnection(); Statement st = conn.createStatement()) {
            // The type is resolved from the version the server reports. It stays null until this
            // runs, and configure depends on it.
            dbType = DbType.valueOf("PGSQL", conn.getMetaData().getDatabaseProductVersion());
            // The session is connected to the postgres database because PostgreSQL refuses to drop
            // the database a session is connected to. Any other open session on these databases
            // also makes the DROP fail.
            for (String db : new String[]{"pg002_src", "pg002_dst", "pg002_replay"}) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
            }
        }
        // The \A delimiter makes the whole stream one token, so the full script reaches a single
        // execute call as one string. A missing resource gives a null stream, and the Scanner
        // constructor rejects it.
        String shop = new Scanner(resource("pgsql/shop.sql"), "UTF-8").useDelimiter("\\A").next();
        execute("pg002_src", Arrays.asList(shop));
        // The target lacks the events table and the view, and has a table the source lacks.
        execute("pg002_dst", Arrays.asList(shop,
                "DROP VIEW shop.big_orders", "DROP TABLE shop.events", "CREATE TABLE shop.legacy (id int)"));
        // The replay database needs only the schema, because every dumped statement qualifies its
        // names with "shop".
        execute("pg002_replay", Arrays.asList("CREATE SCHEMA shop"));
    }

    /**
     * The dump, replayed into an empty database in the order the defines sort to, dumps the same
     * statements again.
     */
    @Test
    void dumpGivesCreateStatementsThatRebuildTheSchema() throws Exception {
        List<String> dumped = statements(new DbCat().dump(configure("pg002_src")));
        // The replay runs in the order statements produces, so a define that sorts before one it
        // depends on fails here with SQLException.
        execute("pg002_replay", dumped);
        // List equality checks order as well as text, so the round trip must reproduce the same
        // sort order too.
        assertEquals(dumped, statements(new DbCat().dump(configure("pg002_replay"))));
        // Only each statement's first line is compared, sorted alphabetically, so multi-line
        // CREATE TABLE bodies reduce to their header. The result is independent of define order.
        assertEquals(Arrays.asList(
                "COMMENT ON COLUMN \"shop\".\"customer\".\"name\" IS 'full name';",
                "COMMENT ON TABLE \"shop\".\"customer\" IS 'buyers';",
                "CREATE INDEX \"orders_customer_idx\" ON \"shop\".\"orders\" USING btree"
                        + " (\"customer_id\" ASC, lower(order_no::text) ASC);",
                "CREATE OR REPLACE VIEW \"shop\".\"big_orders\" AS",
                "CREATE SEQUENCE \"shop\".\"order_no_seq\" AS bigint INCREMENT BY 5 MINVALUE 1"
                        + " MAXVALUE 9223372036854775807 START WITH 100 NO CYCLE;",
                "CREATE TABLE \"shop\".\"customer\" (",
                "CREATE TABLE \"shop\".\"events\" (",
                "CREATE TABLE \"shop\".\"events_2024\" PARTITION OF \"shop\".\"events\""
                        + " FOR VALUES FROM ('2024-01-01') TO ('2025-01-01') PARTITION BY LIST (kind);",
                "CREATE TABLE \"shop\".\"events_2024_a\" PARTITION OF \"shop\".\"events_2024\" FOR VALUES IN ('a');",
                "CREATE TABLE \"shop\".\"events_2025\" PARTITION OF \"shop\".\"events\""
                        + " FOR VALUES FROM ('2025-01-01') TO ('2026-01-01');",
                "CREATE TABLE \"shop\".\"orders\" ("),
                dumped.stream().map(d -> d.split("\n")[0]).sorted().collect(Collectors.toList()));
    }

    /**
     * The target lacks a table and a view, and holds a table the source lacks.
     */
    @Test
    void compareGivesTheStatementsForTheDifference() throws Exception {
        // Source comes first. The events table and the view exist only there and come back MISSING
        // with their CREATE. The legacy table exists only in the target and comes back UNEXPECTED
        // with a DROP.
        List<ObjectDefine> defines = new DbCat().compare(configure("pg002_src"), configure("pg002_dst"));
        assertEquals(Arrays.asList(
                        "MISSING TABLE CREATE TABLE \"shop\".\"events\" (",
                        "MISSING VIEW CREATE OR REPLACE VIEW \"shop\".\"big_orders\" AS",
                        "UNEXPECTED TABLE DROP TABLE \"shop\".\"legacy\";"),
                defines.stream().map(d -> d.getObjectStatus() + " " + d.getObjectType() + " "
                        + d.getObjectGrammar().split("\n")[0]).sorted().collect(Collectors.toList()));
    }

    /**
     * Convert to OB-Oracle against a target with no connection (as an empty set of object types
     * gives): the PostgreSQL converters rewrite types, the serial column's sequence and the
     * partitions; foreign keys and checks are left out of CREATE TABLE with an ALTER to add them.
     */
    @Test
    void convertToObOracleGivesOracleModeDdl() throws Exception {
        // As the expected text shows, the lowercase source schema shop is renamed to SHOP in every
        // qualified name.
        Configure target = emptyTarget(DbType.OBORACLE_420, "SHOP");
        // The result is copied because statements sorts its argument in place with
        // Collections.sort, which needs a modifiable list.
        List<ObjectDefine> defines = new ArrayList<>(new DbCat().convert(configure("pg002_src"), target));
        List<String> converted = statements(defines);
        // The first lines are trimmed, so leading whitespace affects neither the sort nor the
        // match.
        assertEquals(Arrays.asList(
                "COMMENT ON COLUMN \"SHOP\".\"customer\".\"name\" IS 'full name';",
                "COMMENT ON TABLE \"SHOP\".\"customer\" IS 'buyers';",
                "CREATE INDEX \"SHOP\".\"orders_customer_idx\" ON \"SHOP\".\"orders\" (\"customer_id\" ASC, lower(order_no) ASC);",
                "CREATE OR REPLACE VIEW \"SHOP\".\"big_orders\" AS",
                "CREATE SEQUENCE \"SHOP\".\"customer_id_seq\" START WITH 1 INCREMENT BY 1 MINVALUE 1 MAXVALUE 2147483647"
                        + " NOCYCLE CACHE 3000 NOORDER;",
                "CREATE SEQUENCE \"SHOP\".\"order_no_seq\" START WITH 100 INCREMENT BY 5 MINVALUE 1"
                        + " MAXVALUE 9223372036854775807 NOCYCLE CACHE 3000 NOORDER;",
                "CREATE TABLE \"SHOP\".\"customer\" (",
                "CREATE TABLE \"SHOP\".\"events\" (",
                "CREATE TABLE \"SHOP\".\"orders\" ("),
                converted.stream().map(d -> d.split("\n")[0].trim()).sorted().collect(Collectors.toList()));
        // The serial id becomes NUMBER(10), with a default that draws from the generated
        // customer_id_seq. The CREATE SEQUENCE for that sequence is among the first lines checked
        // above.
        assertTrue(converted.contains("CREATE TABLE \"SHOP\".\"customer\" (\n"
                + "\t\"id\" NUMBER(10) DEFAULT \"SHOP\".\"customer_id_seq\".nextval NOT NULL,\n"
                + "\t\"email\" VARCHAR2(120 CHAR) NOT NULL,\n"
                + "\t\"name\" CLOB,\n"
                + "\t\"created\" TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP,\n"
                + "\tCONSTRAINT \"customer_pkey\" PRIMARY KEY (\"id\"),\n"
                + "\tCONSTRAINT \"customer_email_key\" UNIQUE (\"email\")\n"
                + ");"));
        // Each FROM/TO range partition keeps only its upper bound, in VALUES LESS THAN. No line
        // here belongs to the list subpartition events_2024_a.
        assertTrue(converted.contains("CREATE TABLE \"SHOP\".\"events\" (\n"
                + "\t\"id\" NUMBER(10),\n"
                + "\t\"at\" DATE NOT NULL,\n"
                + "\t\"kind\" CLOB\n"
                + ")\n"
                + "PARTITION BY RANGE (\"at\")\n"
                + "(\n"
                + "\tPARTITION \"events_2024\" VALUES LESS THAN ('2025-01-01'),\n"
                + "\tPARTITION \"events_2025\" VALUES LESS THAN ('2026-01-01')\n"
                + ");"));
        // The ALTER statements are held in each ChangeInfo's extra, not in the define's grammar.
        // Null extras are dropped, and the sort makes the comparison independent of order.
        List<String> alters = defines.stream().flatMap(d -> d.getChangeInfos().stream())
                .map(ChangeInfo::getExtra).filter(Objects::nonNull).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "ALTER TABLE \"SHOP\".\"orders\" ADD CHECK (price > (0));",
                "ALTER TABLE \"SHOP\".\"orders\" ADD CONSTRAINT \"orders_customer_id_fkey\" FOREIGN KEY (\"customer_id\")"
                        + " REFERENCES \"SHOP\".\"customer\" (\"id\") ON DELETE CASCADE;"), alters);
    }

    private static Configure configure(String database) {
        return new Configure(Global.newInstance(), dbType, "shop", dataSource(database), TYPES);
    }

    /**
     * Each define followed by its sub-defines, after the defines are sorted as their order says.
     */
    private static List<String> statements(List<ObjectDefine> defines) {
        List<String> result = new ArrayList<>();
        // ObjectDefine has to be Comparable for this sort. The recursive calls sort nested lists
        // the same way.
        Collections.sort(defines);
        for (ObjectDefine define : defines) {
            // Pre-defines come before their owner's statement, so anything they create exists when
            // the owner runs. Unlike the sub-defines, they are not checked for null.
            result.addAll(statements(define.getPreObjectDefines()));
            result.add(define.getObjectGrammar());
            if (define.getSubObjectDefines() != null) {
                result.addAll(statements(define.getSubObjectDefines()));
            }
        }
        return result;
    }

    /**
     * All statements run on one connection in list order. The first failure throws and skips the
     * rest, while earlier statements stay applied under the driver's default auto-commit.
     */
    private static void execute(String database, List<String> sql) throws SQLException {
        try (Connection conn = dataSource(database).getConnection(); Statement st = conn.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /**
     * No password is set, so the server must accept user postgres without one.
     */
    private static PGSimpleDataSource dataSource(String database) {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setServerNames(new String[]{HOST});
        ds.setPortNumbers(new int[]{Integer.parseInt(PORT)});
        ds.setDatabaseName(database);
        ds.setUser("postgres");
        return ds;
    }

    private static InputStream resource(String name) {
        // The resource is resolved from the classpath root. The result is null when it is absent.
        return PostgresJobsTest.class.getClassLoader().getResourceAsStream(name);
    }
}
