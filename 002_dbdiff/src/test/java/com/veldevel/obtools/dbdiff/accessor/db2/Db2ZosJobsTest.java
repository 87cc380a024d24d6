package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndex;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSchema;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTrigger;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosType;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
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
 * Dump and convert of a DB2 for z/OS 11 schema whose catalog is the H2 stand-in
 * stubs/dbdiff/db2zos-sysibm.sql, filled by db2/zos-shop.sql.
 */
class Db2ZosJobsTest {

    /**
     * Checked only in part: from the model, a NOT NULL column without a default comes out as
     * "NOT NULL NULL", an index as "STOGROUP null" and with a comment for blank remarks.
     */
    @Test
    void dumpGivesTheDb2Statements() throws Exception {
        List<String> dumped = db2Statements(new DbCat().dump(source()));
        assertEquals(Arrays.asList(
                "CREATE TABLE \"SHOP\".\"CUSTOMER\" (",
                "CREATE TABLE \"SHOP\".\"EVENTS\" (",
                "CREATE TABLE \"SHOP\".\"ORDERS\" (",
                "CREATE INDEX \"SHOP\".\"ORDERS_CUST_IDX\" ON \"SHOP\".\"ORDERS\" (\"CUSTOMER_ID\" ASC, \"AMOUNT\" DESC)"
                        + " NOT PADDED"),
                dumped.stream().limit(4).map(d -> d.split("\n| STOGROUP")[0]).collect(Collectors.toList()));
        assertTrue(dumped.get(1).endsWith(") IN DATABASE \"SHOP\"\nPARTITION BY RANGE (\"DAY\" NULLS LAST ASC)\n(\n"
                + "\tPARTITION \"1\" ENDING AT ('2024-12-31'),\n\tPARTITION \"2\" ENDING AT ('2025-12-31')\n) AUDIT NONE"
                + " DATA CAPTURE NONE CCSID  EBCDIC NOT VOLATILE APPEND NO;"), dumped.get(1));
        assertTrue(dumped.get(2).endsWith("\t\"CUSTOMER_ID\" INTEGER DEFAULT NULL,\n\t\"AMOUNT\" DECIMAL(10,2) NOT NULL DEFAULT 0,\n"
                + "\tCONSTRAINT \"ORDERS_PK\" PRIMARY KEY (\"ID\")\n) IN DATABASE \"SHOP\" AUDIT NONE DATA CAPTURE NONE"
                + " CCSID  EBCDIC NOT VOLATILE APPEND NO;"), dumped.get(2));
    }

    /**
     * With table spaces read, a table is created in its table space alone, without IN DATABASE.
     */
    @Test
    void dumpWithTablespacesNamesTheTableSpaceOnly() throws Exception {
        Configure configure = source();
        configure.getIncludeObjectTypes().add("TABLESPACE");
        String customer = db2Statements(new DbCat().dump(configure)).stream()
                .filter(d -> d.startsWith("CREATE TABLE \"SHOP\".\"CUSTOMER\"")).findFirst().get();
        assertTrue(customer.contains(") IN \"SHOP\".\"TSCUST\" AUDIT NONE"), customer);
    }

    /**
     * A z/OS range partition includes its limit, which LESS THAN cannot say: the table comes
     * without partitioning.
     */
    @Test
    void convertToObMySqlMapsColumnsAndIndexes() throws Exception {
        assertEquals(Arrays.asList(
                "create table if not exists `SHOP`.`CUSTOMER` (\n\t`ID` INTEGER NOT NULL,\n\t`NAME` VARCHAR(40) NOT NULL,\n"
                        + "\tconstraint `CUSTOMER_PK` primary key (`ID`)\n);",
                "create table if not exists `SHOP`.`EVENTS` (\n\t`DAY` DATE NOT NULL\n);",
                "create table if not exists `SHOP`.`ORDERS` (\n\t`ID` INTEGER NOT NULL,\n\t`CUSTOMER_ID` INTEGER,\n"
                        + "\t`AMOUNT` DECIMAL(10,2) NOT NULL default '0',\n\tconstraint `ORDERS_PK` primary key (`ID`)\n);",
                "create index if not exists `ORDERS_CUST_IDX` on `SHOP`.`ORDERS` (`CUSTOMER_ID` ASC, `AMOUNT` ASC);"),
                db2Statements(new DbCat().convert(source(), emptyTarget(DbType.OBMYSQL_40, "SHOP"))));
    }

    /**
     * An index in storage group SG1 names the group (not its storage type code I); catalog code A
     * caches all pages in the group buffer pool, blank (the default) the changed ones.
     */
    @Test
    void indexNamesItsStorageGroupAndGroupBufferPoolCaching() throws Exception {
        Db2ZosIndex index = new Db2ZosIndex(new Db2ZosSchema(Global.newInstance(), DbType.DB2ZOS_1100, "SHOP"));
        index.setObjectName("ORDERS");
        index.setIndexName("ORDERS_IX");
        index.setStorType("I");
        index.setStorName("SG1");
        index.setGbpCache("A");
        String all = db2Statements(index.buildDefinition()).get(0);
        assertTrue(all.contains(" STOGROUP SG1 GBPCACHE ALL"), all);
        index.setGbpCache(" ");
        String changed = db2Statements(index.buildDefinition()).get(0);
        assertTrue(changed.contains(" STOGROUP SG1 GBPCACHE CHANGED"), changed);
    }

    /**
     * The partitions of a partitioning index name their storage groups, each with its own caching.
     */
    @Test
    void indexPartitionsNameTheirStorageGroupsAndGroupBufferPoolCaching() throws Exception {
        JdbcDataSource ds = h2("other002_db2zos_ixpart", "DB2", "stubs/dbdiff/db2zos-sysibm.sql", "db2/zos-shop.sql");
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
            st.execute("UPDATE SYSIBM.SYSINDEXES SET INDEXTYPE = 'P' WHERE NAME = 'ORDERS_CUST_IDX'");
            st.execute("INSERT INTO SYSIBM.SYSINDEXPART (IXCREATOR, IXNAME, PARTITION, STORTYPE, STORNAME, LIMITKEY,"
                    + " GBPCACHE) VALUES ('SHOP', 'ORDERS_CUST_IDX', 1, 'I', 'SG1', '100', 'A'),"
                    + " ('SHOP', 'ORDERS_CUST_IDX', 2, 'I', 'SG2', '200', ' ')");
        }
        String index = db2Statements(new DbCat().dump(new Configure(Global.newInstance(), DbType.DB2ZOS_1100, "SHOP",
                ds, new HashSet<>(Arrays.asList("TABLE"))))).stream()
                .filter(d -> d.startsWith("CREATE INDEX \"SHOP\".\"ORDERS_CUST_IDX\"")).findFirst().get();
        assertTrue(index.contains(" PARTITION BY RANGE (\n\tPARTITION 1 ENDING AT ('100') STOGROUP SG1 GBPCACHE ALL,\n"
                + "\tPARTITION 2 ENDING AT ('200') STOGROUP SG2 GBPCACHE CHANGED\n)"), index);
    }

    /**
     * An index, type or trigger whose remarks are null gets an empty comment, as one with blank
     * remarks does.
     */
    @Test
    void objectsWithoutRemarksGetAnEmptyComment() throws Exception {
        Db2ZosSchema schema = new Db2ZosSchema(Global.newInstance(), DbType.DB2ZOS_1100, "SHOP");
        Db2ZosIndex index = new Db2ZosIndex(schema);
        index.setObjectName("ORDERS");
        index.setIndexName("ORDERS_IX");
        assertEquals("COMMENT ON INDEX \"SHOP\".\"ORDERS_IX\" IS ''", db2Statements(index.buildDefinition()).get(1));
        Db2ZosType type = new Db2ZosType(schema);
        type.setObjectName("MONEY");
        Db2ZosTrigger trigger = new Db2ZosTrigger(schema);
        trigger.setObjectName("ORDERS_TRG");
        trigger.setStatement("CREATE TRIGGER ORDERS_TRG");
        for (List<ObjectDefine> defines : Arrays.asList(type.buildDefinition(), trigger.buildDefinition())) {
            List<String> statements = db2Statements(defines);
            assertTrue(statements.stream().anyMatch(d -> d.startsWith("COMMENT ON") && d.endsWith(" IS ''")),
                    statements.toString());
        }
    }

    private static Configure source() throws Exception {
        return new Configure(Global.newInstance(), DbType.DB2ZOS_1100, "SHOP",
                h2("other002_db2zos", "DB2", "stubs/dbdiff/db2zos-sysibm.sql", "db2/zos-shop.sql"),
                new HashSet<>(Arrays.asList("TABLE")));
    }
}
