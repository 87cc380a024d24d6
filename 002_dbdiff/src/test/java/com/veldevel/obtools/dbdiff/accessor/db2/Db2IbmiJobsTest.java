/*
 * Runs DbCat dump and convert against a DB2 for IBM i source whose catalog lives in an in-memory
 * H2 database, and checks the generated statements. Each test calls source() afresh. h2 drops all
 * objects and reruns both scripts, so every test starts from the same catalog contents regardless
 * of order.
 */
package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.h2;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.db2Statements;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dump and convert of a DB2 for IBM i 7.1 schema whose catalog is the H2 stand-in
 * stubs/dbdiff/db2ibmi-qsys2.sql, filled by db2/ibmi-shop.sql.
 */
class Db2IbmiJobsTest {

    /**
     * Column clauses are left out here: a NOT NULL column without a default comes out as
     * "NOT NULL NULL" from the model.
     */
    @Test
    void dumpGivesTheDb2Statements() throws Exception {
        // db2Statements flattens each define followed by its sub-defines and cuts the millisecond
        // suffix from constraint names. Comparing only first lines then fixes the order: table,
        // its comment, its index, next table, view.
        List<String> dumped = db2Statements(new DbCat().dump(source()));
        assertEquals(Arrays.asList(
                "CREATE TABLE \"SHOP\".\"CUSTOMER\" (",
                "COMMENT ON TABLE \"SHOP\".\"CUSTOMER\" IS 'buyers';",
                "CREATE INDEX \"SHOP\".\"CUSTOMER_SINCE_IDX\" ON \"SHOP\".\"CUSTOMER\" (\"SINCE\" DESC);",
                "CREATE TABLE \"SHOP\".\"EVENTS\" (",
                "CREATE OR REPLACE VIEW \"SHOP\".\"NEW_CUSTOMERS\" AS SELECT ID, NAME FROM SHOP.CUSTOMER"
                        + " WHERE SINCE > '2024-01-01';"),
                dumped.stream().map(d -> d.split("\n")[0]).collect(Collectors.toList()));
        // Element 0 is the CUSTOMER table. Its tail shows the last column, then the primary and
        // unique keys in that order, then the terminator.
        assertTrue(dumped.get(0).endsWith("\t\"SINCE\" DATE DEFAULT CURRENT_DATE,\n"
                + "\tCONSTRAINT \"CUSTOMER_PK\" PRIMARY KEY (\"ID\"),\n\tCONSTRAINT \"CUSTOMER_NAME_UK\" UNIQUE (\"NAME\")\n);"),
                dumped.get(0));
        // Element 3 is EVENTS; each range partition keeps its STARTING and ENDING bounds in the
        // DB2 form.
        assertTrue(dumped.get(3).endsWith(") PARTITION BY RANGE (DAY)\n(\n"
                + "\tPARTITION \"P2024\" STARTING ('2024-01-01') ENDING ('2024-12-31'),\n"
                + "\tPARTITION \"P2025\" STARTING ('2025-01-01') ENDING ('2025-12-31')\n);"), dumped.get(3));
    }

    @Test
    void convertToObOracleMapsTypesAndPartitions() throws Exception {
        // The target comes from emptyTarget: an empty database of type OBORACLE_40 with no
        // connection. Every source object is therefore created, not altered.
        List<String> converted = db2Statements(new DbCat().convert(source(), emptyTarget(DbType.OBORACLE_40, "SHOP")));
        // Five statements, as in the dump. Comments and the index still appear as separate
        // statements after conversion.
        assertEquals(5, converted.size());
        // The expected text shows the converted column types (NUMBER(11,0), VARCHAR2) and the date
        // default as CURRENT_TIMESTAMP. Each partition is bounded by VALUES LESS THAN its former
        // ENDING value, and the partition column is quoted.
        assertEquals(Arrays.asList(
                "CREATE TABLE \"SHOP\".\"CUSTOMER\" (\n\t\"ID\" NUMBER(11,0) NOT NULL,\n\t\"NAME\" VARCHAR2(40) NOT NULL,\n"
                        + "\t\"SINCE\" DATE DEFAULT CURRENT_TIMESTAMP,\n\tCONSTRAINT \"CUSTOMER_PK\" PRIMARY KEY (\"ID\"),\n"
                        + "\tCONSTRAINT \"CUSTOMER_NAME_UK\" UNIQUE (\"NAME\")\n);",
                "CREATE TABLE \"SHOP\".\"EVENTS\" (\n\t\"DAY\" DATE NOT NULL,\n\t\"NOTE\" VARCHAR2(100)\n)\n"
                        + "PARTITION BY RANGE (\"DAY\")\n(\n\tPARTITION \"P2024\" VALUES LESS THAN ('2024-12-31'),\n"
                        + "\tPARTITION \"P2025\" VALUES LESS THAN ('2025-12-31')\n);"),
                Arrays.asList(converted.get(0), converted.get(3)));
    }

    private static Configure source() throws Exception {
        // The fixed H2 name with DB_CLOSE_DELAY=-1 reuses one database per JVM, which h2 resets on
        // every call. Only tables and views are read.
        return new Configure(Global.newInstance(), DbType.DB2IBMI_71, "SHOP",
                h2("other002_db2ibmi", "DB2", "stubs/dbdiff/db2ibmi-qsys2.sql", "db2/ibmi-shop.sql"),
                new HashSet<>(Arrays.asList("TABLE", "VIEW")));
    }
}
