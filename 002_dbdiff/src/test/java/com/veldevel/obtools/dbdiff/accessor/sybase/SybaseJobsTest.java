/*
 * Checks DbCat dump and convert on one Sybase ASE 15 schema, end to end. source() builds a
 * Configure over an H2 database loaded from a system-table script and a shop script. Each test
 * splits DbCat's output with statements() and compares it, in order, with an exact list. The dump
 * keeps Sybase syntax. The convert targets an empty DbType.OBORACLE_40 schema named dbo.
 */
package com.veldevel.obtools.dbdiff.accessor.sybase;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.h2;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.statements;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Dump and convert of a Sybase ASE 15 schema whose system tables are the H2 stand-in
 * stubs/dbdiff/sybase-system.sql, filled by sybase/shop.sql.
 */
class SybaseJobsTest {

    @Test
    void dumpGivesTheSybaseStatements() throws Exception {
        // Lists compare element by element, so a change in statement order fails just as a change
        // in text does: the three tables in name order, then the index, then the view.
        assertEquals(Arrays.asList(
                "create table \"dbo\".\"customer\" (\n\t\"id\" int NOT NULL,\n\t\"name\" varchar(40) NOT NULL,\n"
                        + "\tprimary key (\"id\")\n);",
                "create table \"dbo\".\"events\" (\n\t\"day\" datetime NOT NULL,\n\t\"kind\" char(1)\n)\n"
                        + "partition by range(day)\n(\n\tp2024 VALUES <= ('20241231'),\n\tp2025 VALUES <= ('20251231')\n);",
                "create table \"dbo\".\"orders\" (\n\t\"id\" NUMERIC(10,0) identity NOT NULL,\n\t\"customer_id\" int,\n"
                        + "\t\"amount\" numeric(10,2) NOT NULL,\n\tprimary key (\"id\"),\n"
                        + "\tforeign key (\"customer_id\") references \"dbo\".\"customer\" (\"id\")"
                        + " ON DELETE RESTRICT ON UPDATE RESTRICT\n);",
                "create index \"orders_cust_idx\" on \"orders\" (\"customer_id\" ASC, \"amount\" DESC);",
                "create view big_orders as select id, amount from orders where amount > 100;"),
                statements(new DbCat().dump(source())));
    }

    @Test
    void convertToObOracleMapsTypesAndPartitions() throws Exception {
        // The expected text shows the mapping: int becomes NUMBER(10), varchar(n) becomes
        // VARCHAR2(n BYTE) and datetime becomes DATE. Primary keys get the name table_pk. The
        // identity flag and the foreign key of orders are absent. The DESC index column comes out
        // ASC with schema-qualified names. The view text passes through unchanged.
        assertEquals(Arrays.asList(
                "CREATE TABLE \"dbo\".\"customer\" (\n\t\"id\" NUMBER(10) NOT NULL,\n\t\"name\" VARCHAR2(40 BYTE) NOT NULL,\n"
                        + "\tCONSTRAINT \"customer_pk\" PRIMARY KEY (\"id\")\n);",
                "CREATE TABLE \"dbo\".\"events\" (\n\t\"day\" DATE NOT NULL,\n\t\"kind\" CHAR(1 BYTE)\n)\n"
                        + "PARTITION BY RANGE (\"day\")\n(\n\tPARTITION \"p2024\" VALUES LESS THAN ('20241231'),\n"
                        + "\tPARTITION \"p2025\" VALUES LESS THAN ('20251231')\n);",
                "CREATE TABLE \"dbo\".\"orders\" (\n\t\"id\" NUMBER(10,0) NOT NULL,\n\t\"customer_id\" NUMBER(10),\n"
                        + "\t\"amount\" NUMBER(10,2) NOT NULL,\n\tCONSTRAINT \"orders_pk\" PRIMARY KEY (\"id\")\n);",
                "CREATE INDEX \"dbo\".\"orders_cust_idx\" ON \"dbo\".\"orders\" (\"customer_id\" ASC, \"amount\" ASC);",
                "create view big_orders as select id, amount from orders where amount > 100;"),
                statements(new DbCat().convert(source(), emptyTarget(DbType.OBORACLE_40, "dbo"))));
    }

    /**
     * Builds the source side: type SYBASE_15, schema dbo, the H2 database other002_sybase filled
     * by the two scripts in the order given, and object types limited to the set {TABLE, VIEW}.
     */
    private static Configure source() throws Exception {
        return new Configure(Global.newInstance(), DbType.SYBASE_15, "dbo",
                h2("other002_sybase", "MSSQLServer", "stubs/dbdiff/sybase-system.sql", "sybase/shop.sql"),
                new HashSet<>(Arrays.asList("TABLE", "VIEW")));
    }
}
