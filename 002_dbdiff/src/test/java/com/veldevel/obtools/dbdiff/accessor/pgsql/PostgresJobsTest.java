package com.veldevel.obtools.dbdiff.accessor.pgsql;

import com.veldevel.obtools.dbdiff.comparator.DatabaseComparatorImpl;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Dump, compare and convert against the local PostgreSQL (host and port from -Dpg.host/-Dpg.port
 * or PGHOST/PGPORT, user postgres). Each run recreates the databases pg002_src, pg002_dst and
 * pg002_replay.
 */
class PostgresJobsTest {
    private static final String HOST = setting("pg.host", "PGHOST", "127.0.0.1");
    private static final String PORT = setting("pg.port", "PGPORT", "5432");
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW", "SEQUENCE", "TABLESPACE"));
    private static DbType dbType;

    @BeforeAll
    static void createSchemas() throws Exception {
        try (Connection conn = dataSource("postgres").getConnection(); Statement st = conn.createStatement()) {
            dbType = DbType.valueOf("PGSQL", conn.getMetaData().getDatabaseProductVersion());
            for (String db : new String[]{"pg002_src", "pg002_dst", "pg002_replay"}) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
            }
        }
        String shop = new Scanner(resource("pgsql/shop.sql"), "UTF-8").useDelimiter("\\A").next();
        execute("pg002_src", Arrays.asList(shop));
        // The target lacks the events table and the view, and has a table the source lacks.
        execute("pg002_dst", Arrays.asList(shop,
                "DROP VIEW shop.big_orders", "DROP TABLE shop.events", "CREATE TABLE shop.legacy (id int)"));
        execute("pg002_replay", Arrays.asList("CREATE SCHEMA shop"));
    }

    /**
     * The dump, replayed into an empty database in the order the defines sort to, dumps the same
     * statements again.
     */
    @Test
    void dumpGivesCreateStatementsThatRebuildTheSchema() throws Exception {
        List<String> dumped = statements(load("pg002_src").buildDefinition());
        execute("pg002_replay", dumped);
        assertEquals(dumped, statements(load("pg002_replay").buildDefinition()));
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
        List<ObjectDefine> defines = new DatabaseComparatorImpl(load("pg002_src"), load("pg002_dst")).compare();
        assertEquals(Arrays.asList(
                        "MISSING TABLE CREATE TABLE \"shop\".\"events\" (",
                        "MISSING VIEW CREATE OR REPLACE VIEW \"shop\".\"big_orders\" AS",
                        "UNEXPECTED TABLE DROP TABLE \"shop\".\"legacy\";"),
                defines.stream().map(d -> d.getObjectStatus() + " " + d.getObjectType() + " "
                        + d.getObjectGrammar().split("\n")[0]).sorted().collect(Collectors.toList()));
    }

    private static AbstractDatabase load(String database) throws Exception {
        Configure configure = new Configure(Global.newInstance(), dbType, "shop", dataSource(database), TYPES);
        return ((PostgresMetadataAccessor) new PostgresMetadataAccessor(configure).init()).queryMetadata();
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

    private static PGSimpleDataSource dataSource(String database) {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setServerNames(new String[]{HOST});
        ds.setPortNumbers(new int[]{Integer.parseInt(PORT)});
        ds.setDatabaseName(database);
        ds.setUser("postgres");
        return ds;
    }

    private static InputStream resource(String name) {
        return PostgresJobsTest.class.getClassLoader().getResourceAsStream(name);
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? fallback : value;
    }
}
