/*
 * Builds a separate in-memory H2 database in Oracle mode for each test, loads dictionary tables
 * from a DDL script, and fills them so they describe schema SHOP. DbCat's dump, convert and
 * compare then run on it, and the tests check the SQL they produce. A test gets the base schema
 * from shop, changes rows through execute, insert, column, constraint, index, views or
 * globalIndex, and reads the result through source or convert, which wrap the DataSource in a
 * Configure for schema SHOP. The output goes through statements, then describe, firstLines or
 * find. describe and firstLines sort their results, so those assertions ignore output order;
 * assertions on plain statement lists check order as well.
 */
package com.veldevel.obtools.dbdiff.accessor.oracle;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import javax.sql.DataSource;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.statements;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Dump, convert and compare with Oracle and OB-Oracle as the source, through DbCat. The source is
 * the dictionary stand-in of stubs/oracle/dictionary.sql on an in-memory H2 database in Oracle
 * mode, filled with the description of schema SHOP.
 */
class OracleJobsTest {
    /**
     * The object types that source passes to dump and compare, ten in all. A dump lists only
     * objects of these types, so each type here needs a matching statement in the expected lists.
     */
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "TABLE", "VIEW", "SEQUENCE", "SYNONYM", "FUNCTION", "TRIGGER", "DBLINK", "TABLESPACE", "MVIEW",
            "TABLEGROUP"));
    /**
     * The object types that the converters between the products carry.
     */
    private static final Set<String> CONVERTED_TYPES = new HashSet<>(Arrays.asList("TABLE", "VIEW"));
    /**
     * The range partitions of ORDERS as both MySQL targets write them.
     */
    private static final String MYSQL_PARTITIONS = "PARTITION BY RANGE COLUMNS (`ORDERED`)\n"
            + "(\n"
            + "\tPARTITION `P2024` VALUES LESS THAN (TO_DATE(' 2025-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')),\n"
            + "\tPARTITION `PMAX` VALUES LESS THAN (MAXVALUE)\n"
            + ");";
    private static final DbType ORACLE = DbType.valueOf("ORACLE", "11.2.0.4");
    private static final DbType OBORACLE = DbType.valueOf("OBORACLE", "3.2.3");

    @Test
    void dumpOfOracle11g() throws Exception {
        // The database name passed to shop must differ between tests. Its databases outlive their
        // connections, so a reused name would reach a database that already holds the dictionary
        // tables.
        List<String> dumped = statements(new DbCat().dump(source(ORACLE, shop("ora002_dump11g"))));
        // The first lines are compared after sorting, so this checks which objects are dumped and
        // not the order they come in. The trigger and function lines are "CREATE OR REPLACE "
        // followed by the first ALL_SOURCE line that shop inserts for each.
        assertEquals(Arrays.asList(
                "COMMENT ON COLUMN \"SHOP\".\"CUSTOMER\".\"NAME\" IS 'full name';",
                "COMMENT ON TABLE \"SHOP\".\"CUSTOMER\" IS 'buyers';",
                "CREATE DATABASE LINK \"HQ\" CONNECT TO \"SALES\" IDENTIFIED BY xxx USING 'hq.example';",
                "CREATE INDEX \"SHOP\".\"IDX_ORDERS_CUSTOMER\" ON \"SHOP\".\"ORDERS\" (\"CUSTOMER_ID\" ASC) LOCAL;",
                "CREATE OR REPLACE FUNCTION F_TOTAL RETURN NUMBER IS",
                "CREATE OR REPLACE SYNONYM \"SHOP\".\"CUST\" FOR \"SHOP\".\"CUSTOMER\";",
                "CREATE OR REPLACE TRIGGER TRG_ORDERS BEFORE INSERT ON ORDERS FOR EACH ROW",
                "CREATE OR REPLACE VIEW \"SHOP\".\"BIG_ORDERS\" AS ",
                "CREATE SEQUENCE \"SHOP\".\"ORDER_SEQ\" START WITH 101 INCREMENT BY 1 MINVALUE 1 MAXVALUE 9999999999"
                        + " NOCYCLE CACHE 20 NOORDER",
                "CREATE TABLE \"SHOP\".\"CUSTOMER\" (",
                "CREATE TABLE \"SHOP\".\"ORDERS\" (",
                "CREATE TABLESPACE \"USERS\" DATAFILE",
                "CREATE UNIQUE INDEX \"SHOP\".\"UK_CUSTOMER_NAME\" ON \"SHOP\".\"CUSTOMER\" (\"NAME\" ASC);"),
                firstLines(dumped));
        // The types show how precision and scale are rendered: ID has precision 12 and no scale,
        // giving NUMBER(12), while AMOUNT has 12 and 2, giving NUMBER(12,2). The primary key lists
        // both columns that shop gives PK_ORDERS, in their POSITION order.
        assertEquals("CREATE TABLE \"SHOP\".\"ORDERS\" (\n"
                        + "\t\"ID\" NUMBER(12) NOT NULL,\n"
                        + "\t\"CUSTOMER_ID\" NUMBER(10),\n"
                        + "\t\"AMOUNT\" NUMBER(12,2),\n"
                        + "\t\"ORDERED\" DATE NOT NULL,\n"
                        + "\tCONSTRAINT \"PK_ORDERS\" PRIMARY KEY (\"ID\", \"ORDERED\")\n"
                        + ") PCTFREE 10 TABLESPACE \"USERS\"\n"
                        + "PARTITION BY RANGE (\"ORDERED\")\n"
                        + "(\n"
                        + "\tPARTITION \"P2024\" VALUES LESS THAN (TO_DATE(' 2025-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')),\n"
                        + "\tPARTITION \"PMAX\" VALUES LESS THAN (MAXVALUE)\n"
                        + ");",
                find(dumped, "CREATE TABLE \"SHOP\".\"ORDERS\""));
        // the autoextend increment is counted in blocks
        assertEquals("CREATE TABLESPACE \"USERS\" DATAFILE\n\t'/data/users01.dbf' SIZE 104857600 AUTOEXTEND ON"
                + " NEXT 1310720 MAXSIZE 1073741824 BLOCKSIZE 8192 LOGGING;", find(dumped, "CREATE TABLESPACE"));
    }

    @Test
    void dumpOfObOracle() throws Exception {
        // The same base schema read as OBORACLE 3.2.3, which places the unique key and the check
        // inside the table.
        List<String> dumped = statements(new DbCat().dump(source(OBORACLE, shop("ora002_dumpob"))));
        // The DATA_DEFAULT that shop stores has a trailing space ("SYSDATE "), yet the expected
        // line reads "DEFAULT SYSDATE,", so the value is trimmed. The check SYS_C0011 with a
        // generated name is absent, and NOT NULL stays on the column itself.
        assertEquals("CREATE TABLE \"SHOP\".\"CUSTOMER\" (\n"
                        + "\t\"ID\" NUMBER(10,0) NOT NULL,\n"
                        + "\t\"NAME\" VARCHAR2(50 CHAR),\n"
                        + "\t\"CREATED\" DATE DEFAULT SYSDATE,\n"
                        + "\tCONSTRAINT \"PK_CUSTOMER\" PRIMARY KEY (\"ID\"),\n"
                        + "\tCONSTRAINT \"UK_CUSTOMER_NAME\" UNIQUE (\"NAME\"),\n"
                        + "\tCONSTRAINT \"CK_CUSTOMER_NAME\" CHECK (LENGTH(NAME) > 1) ENABLE VALIDATE\n"
                        + ") PCTFREE 10 TABLESPACE \"USERS\";",
                find(dumped, "CREATE TABLE \"SHOP\".\"CUSTOMER\""));
    }

    @Test
    void convertOracleToObMySql() throws Exception {
        // The check added below goes to the source database before conversion, so it appears in
        // the converted table next to CK_CUSTOMER_NAME.
        DataSource source = shop("ora002_toobmysql");
        // a check of two parenthesized parts, as Oracle stores it
        insert(source, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "CONSTRAINT_NAME", "CK_ID_RANGE",
                "CONSTRAINT_TYPE", "C", "SEARCH_CONDITION", "(ID > 0) AND (ID < 100)");
        // convert keeps the output order: each table is followed by its index, then the view. The
        // expected text wraps the two-part condition in one more pair of parentheses, so both
        // parts stay inside the check. The unique key becomes a separate UNIQUE index statement,
        // and the column comment moves into the column definition.
        assertEquals(Arrays.asList(
                "create table if not exists `SHOP`.`CUSTOMER` (\n"
                        + "\t`ID` NUMERIC(10, 0) NOT NULL,\n"
                        + "\t`NAME` VARCHAR(50) binary COMMENT 'full name',\n"
                        + "\t`CREATED` DATETIME default CURRENT_TIMESTAMP,\n"
                        + "\tconstraint `PK_CUSTOMER` primary key (`ID`),\n"
                        + "\tconstraint `CK_CUSTOMER_NAME` check (LENGTH(NAME) > 1),\n"
                        + "\tconstraint `CK_ID_RANGE` check ((ID > 0) AND (ID < 100))\n"
                        + ") COMMENT='buyers';",
                "create UNIQUE index if not exists `UK_CUSTOMER_NAME` on `SHOP`.`CUSTOMER` (`NAME` ASC);",
                "create table if not exists `SHOP`.`ORDERS` (\n"
                        + "\t`ID` NUMERIC(12) NOT NULL,\n"
                        + "\t`CUSTOMER_ID` NUMERIC(10),\n"
                        + "\t`AMOUNT` NUMERIC(12, 2),\n"
                        + "\t`ORDERED` DATETIME NOT NULL,\n"
                        + "\tconstraint `PK_ORDERS` primary key (`ID`, `ORDERED`),\n"
                        + "\tconstraint `FK_ORDERS_CUSTOMER` foreign key (`CUSTOMER_ID`) references `SHOP`.`CUSTOMER` (`ID`)"
                        + " ON DELETE CASCADE\n"
                        + ")\n"
                        + MYSQL_PARTITIONS,
                "create index if not exists `IDX_ORDERS_CUSTOMER` on `SHOP`.`ORDERS` (`CUSTOMER_ID` ASC) LOCAL;",
                "CREATE OR REPLACE VIEW `SHOP`.`BIG_ORDERS` AS SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT > 1000;"),
                convert(ORACLE, source, DbType.valueOf("OBMYSQL", "3.2.3")));
    }

    /**
     * An INTEGER column, which the dictionary gives as NUMBER without precision and with scale 0,
     * stays an integer.
     */
    @Test
    void convertOracleIntegerToObMySql() throws Exception {
        // Uses its own database because the extra column changes CUSTOMER for every later read.
        DataSource source = shop("ora002_inttoobmysql");
        // Position 4, type NUMBER, length 22, no precision, scale 0, nullable.
        column(source, "CUSTOMER", "VISITS", 4, "NUMBER", 22, null, 0, "Y", null);
        assertEquals("\t`VISITS` NUMERIC(38, 0),", find(convert(ORACLE, source, DbType.valueOf("OBMYSQL", "3.2.3")),
                "create table if not exists `SHOP`.`CUSTOMER`").split("\n")[4]);
    }

    /**
     * LONG becomes CLOB; the check is left out of the table (OB-Oracle adds it after the table).
     */
    @Test
    void convertOracleToObOracle() throws Exception {
        DataSource source = shop("ora002_tooboracle");
        // A LONG column with data length 0 at position 4. In the expected table it follows CREATED
        // as CLOB.
        column(source, "CUSTOMER", "NOTE", 4, "LONG", 0, null, null, "Y", null);
        // Only the primary key stays inline. The unique key and both checks of CUSTOMER are
        // missing from this statement.
        assertEquals("CREATE TABLE \"SHOP\".\"CUSTOMER\" (\n"
                        + "\t\"ID\" NUMBER(10,0) NOT NULL,\n"
                        + "\t\"NAME\" VARCHAR2(50 CHAR),\n"
                        + "\t\"CREATED\" DATE DEFAULT SYSDATE,\n"
                        + "\t\"NOTE\" CLOB,\n"
                        + "\tCONSTRAINT \"PK_CUSTOMER\" PRIMARY KEY (\"ID\")\n"
                        + ") PCTFREE 10 TABLESPACE \"USERS\";",
                find(convert(ORACLE, source, OBORACLE), "CREATE TABLE \"SHOP\".\"CUSTOMER\""));
    }

    @Test
    void convertObOracleToMySql() throws Exception {
        // The same extra check as in the OBMYSQL conversion, this time from an OBORACLE source.
        DataSource source = shop("ora002_tomysql");
        // a check of two parenthesized parts, as Oracle stores it
        insert(source, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "CONSTRAINT_NAME", "CK_ID_RANGE",
                "CONSTRAINT_TYPE", "C", "SEARCH_CONDITION", "(ID > 0) AND (ID < 100)");
        // For MYSQL 5.7 the NUMBER(10,0) of CUSTOMER.ID becomes INT(10), while the ORDERS numbers
        // without scale stay NUMERIC. The primary key loses its name, and the unique key is
        // written inline as UNIQUE KEY, so the list holds no separate unique index. The ORDERS
        // index also loses LOCAL.
        assertEquals(Arrays.asList(
                "create table if not exists `SHOP`.`CUSTOMER` (\n"
                        + "\t`ID` INT(10) NOT NULL,\n"
                        + "\t`NAME` VARCHAR(50) binary COMMENT 'full name',\n"
                        + "\t`CREATED` DATETIME DEFAULT CURRENT_TIMESTAMP,\n"
                        + "\tPRIMARY KEY (`ID`),\n"
                        + "\tCONSTRAINT `CK_CUSTOMER_NAME` CHECK (LENGTH(NAME) > 1),\n"
                        + "\tCONSTRAINT `CK_ID_RANGE` CHECK ((ID > 0) AND (ID < 100)),\n"
                        + "\tCONSTRAINT `UK_CUSTOMER_NAME` UNIQUE KEY (`NAME`)\n"
                        + ") COMMENT='buyers';",
                "create table if not exists `SHOP`.`ORDERS` (\n"
                        + "\t`ID` NUMERIC(12) NOT NULL,\n"
                        + "\t`CUSTOMER_ID` NUMERIC(10),\n"
                        + "\t`AMOUNT` NUMERIC(12, 2),\n"
                        + "\t`ORDERED` DATETIME NOT NULL,\n"
                        + "\tPRIMARY KEY (`ID`, `ORDERED`),\n"
                        + "\tCONSTRAINT `FK_ORDERS_CUSTOMER` FOREIGN KEY (`CUSTOMER_ID`) REFERENCES `SHOP`.`CUSTOMER` (`ID`)"
                        + " ON DELETE CASCADE\n"
                        + ")\n"
                        + MYSQL_PARTITIONS,
                "CREATE INDEX `IDX_ORDERS_CUSTOMER` ON `SHOP`.`ORDERS` (`CUSTOMER_ID` ASC);",
                "CREATE OR REPLACE VIEW `SHOP`.`BIG_ORDERS` AS SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT > 1000;"),
                convert(OBORACLE, source, DbType.valueOf("MYSQL", "5.7")));
    }

    /**
     * The range partitions become DB2's STARTING/ENDING bounds.
     */
    @Test
    void convertObOracleToDb2Luw() throws Exception {
        // Only tables and views are converted, and the ORDERS statement is picked by its prefix.
        String orders = find(convert(OBORACLE, shop("ora002_todb2"), DbType.valueOf("DB2LUW", "10.5.0")),
                "CREATE TABLE \"SHOP\".\"ORDERS\"");
        // The substring starts at the first "IN ", so the check covers the tablespace and
        // partition clauses and not the columns. PMAX starts at the same bound where P2024 ends,
        // the first partition starts at MINVALUE, and the last ends at MAXVALUE, inclusive.
        assertEquals("IN \"USERS\"\n"
                        + "PARTITION BY RANGE (\"ORDERED\")\n"
                        + "(\n"
                        + "\tPARTITION \"P2024\" STARTING (MINVALUE) INCLUSIVE ENDING ('2025-01-01 00:00:00') EXCLUSIVE,\n"
                        + "\tPARTITION \"PMAX\" STARTING ('2025-01-01 00:00:00') INCLUSIVE ENDING (MAXVALUE) INCLUSIVE\n"
                        + ");",
                orders.substring(orders.indexOf("IN ")));
    }

    /**
     * From 12c on the columns come with identity and DEFAULT ON NULL; an identity column takes the
     * attributes of its sequence.
     */
    @Test
    void dumpOfOracle12cIdentityColumn() throws Exception {
        // Marks ORDERS.ID as an identity column and gives AMOUNT a DEFAULT ON NULL of 0. These
        // columns are then read back because the version is 12.1.0.2.
        DataSource ds = shop("ora002_dump12c");
        execute(ds, "UPDATE ALL_TAB_COLS SET IDENTITY_COLUMN = 'YES' WHERE TABLE_NAME = 'ORDERS' AND COLUMN_NAME = 'ID'",
                "UPDATE ALL_TAB_COLS SET DEFAULT_ON_NULL = 'YES', DATA_DEFAULT = '0'"
                        + " WHERE TABLE_NAME = 'ORDERS' AND COLUMN_NAME = 'AMOUNT'");
        // Links the identity column to sequence ISEQ$$_1. The attributes of that sequence,
        // inserted next, form the IDENTITY clause.
        insert(ds, "ALL_TAB_IDENTITY_COLS", "OWNER", "SHOP", "TABLE_NAME", "ORDERS", "COLUMN_NAME", "ID",
                "GENERATION_TYPE", "ALWAYS", "SEQUENCE_NAME", "ISEQ$$_1");
        // START WITH is taken from LAST_NUMBER. Here 1 gives START WITH 1, just as ORDER_SEQ's 101
        // gives START WITH 101 in the 11g dump.
        insert(ds, "ALL_SEQUENCES", "SEQUENCE_OWNER", "SHOP", "SEQUENCE_NAME", "ISEQ$$_1", "MIN_VALUE", 1,
                "MAX_VALUE", 999999, "INCREMENT_BY", 1, "CACHE_SIZE", 20, "LAST_NUMBER", 1);
        String orders = find(statements(new DbCat().dump(source(DbType.valueOf("ORACLE", "12.1.0.2"), ds))),
                "CREATE TABLE \"SHOP\".\"ORDERS\"");
        assertEquals(Arrays.asList(
                "\t\"ID\" NUMBER(12) GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1 MINVALUE 1"
                        + " MAXVALUE 999999 NOCYCLE CACHE 20 NOORDER) NOT NULL,",
                "\t\"AMOUNT\" NUMBER(12,2) DEFAULT ON NULL 0,"),
                Arrays.asList(orders.split("\n")[1], orders.split("\n")[3]));
    }

    /**
     * The target lacks the view, the unique key and the foreign key, names the check otherwise,
     * has a shorter NAME, a column more and an extra table.
     */
    @Test
    void compareTwoObOracleSchemas() throws Exception {
        // The source is a fresh shop, and only this target is changed, so every difference below
        // points from target to source.
        DataSource target = shop("ora002_cmpdst");
        // Deleting the dependency row together with the view leaves nothing in the target that
        // refers to BIG_ORDERS.
        execute(target, "DELETE FROM ALL_VIEWS", "DELETE FROM ALL_DEPENDENCIES");
        insert(target, "ALL_TABLES", "OWNER", "SHOP", "TABLE_NAME", "LEGACY");
        // LEGACY needs a column row besides its ALL_TABLES row.
        column(target, "LEGACY", "ID", 1, "NUMBER", 22, null, null, "Y", null);
        column(target, "CUSTOMER", "EMAIL", 5, "VARCHAR2", 100, null, null, "Y", null);
        // These run in order on one statement. Constraint types U and R are the unique and foreign
        // keys, and the index of the unique key is deleted with it. CHAR_LENGTH 40 gives the
        // shorter NAME.
        execute(target, "UPDATE ALL_TAB_COLS SET CHAR_LENGTH = 40 WHERE COLUMN_NAME = 'NAME'",
                "DELETE FROM ALL_CONSTRAINTS WHERE CONSTRAINT_TYPE IN ('U', 'R')",
                "DELETE FROM ALL_INDEXES WHERE INDEX_NAME = 'UK_CUSTOMER_NAME'",
                "UPDATE ALL_CONSTRAINTS SET CONSTRAINT_NAME = 'CK_OLD' WHERE CONSTRAINT_NAME = 'CK_CUSTOMER_NAME'");
        List<ObjectDefine> defines = new DbCat().compare(source(OBORACLE, shop("ora002_cmpsrc")), source(OBORACLE, target));
        // describe sorts its lines, so the list is alphabetical and says nothing about execution
        // order. The foreign key the target lacks is reported as unsupported, not as a constraint
        // to add.
        assertEquals(Arrays.asList(
                "MISMATCH CONSTRAINT ALTER TABLE \"SHOP\".\"CUSTOMER\" ADD CONSTRAINT \"UK_CUSTOMER_NAME\" UNIQUE (\"NAME\");",
                "MISMATCH CONSTRAINT ALTER TABLE \"SHOP\".\"CUSTOMER\" RENAME CONSTRAINT \"CK_OLD\" TO \"CK_CUSTOMER_NAME\";",
                "MISMATCH TABLE ALTER TABLE \"SHOP\".\"CUSTOMER\" MODIFY \"NAME\" VARCHAR2(50 CHAR);",
                "MISSING VIEW CREATE OR REPLACE VIEW \"SHOP\".\"BIG_ORDERS\" AS ",
                "UNEXPECTED TABLE ALTER TABLE \"SHOP\".\"CUSTOMER\" DROP COLUMN \"EMAIL\";",
                "UNEXPECTED TABLE DROP TABLE \"SHOP\".\"LEGACY\";",
                // OB-Oracle adds a foreign key only after the table is built
                "UNSUPPORTED CONSTRAINT -- The constraint \"FK_ORDERS_CUSTOMER\" is left out"), describe(defines));
    }

    /**
     * The target's primary key has another name and a column more: it is dropped under its own name
     * and added again under the source's, with no rename between.
     */
    @Test
    void compareReplacesARenamedPrimaryKeyWithOtherColumns() throws Exception {
        DataSource target = shop("ora002_cmppkdst");
        // The constraint and its column rows are renamed together, so the renamed key still has
        // its ID column.
        execute(target, "UPDATE ALL_CONSTRAINTS SET CONSTRAINT_NAME = 'PK_OLD' WHERE CONSTRAINT_NAME = 'PK_CUSTOMER'",
                "UPDATE ALL_CONS_COLUMNS SET CONSTRAINT_NAME = 'PK_OLD' WHERE CONSTRAINT_NAME = 'PK_CUSTOMER'");
        // PK_OLD then covers ID and NAME, unlike the source's PK_CUSTOMER on ID alone, so the key
        // is replaced rather than renamed.
        insert(target, "ALL_CONS_COLUMNS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "CONSTRAINT_NAME", "PK_OLD",
                "COLUMN_NAME", "NAME", "POSITION", 2);
        // Sorted by describe: ADD comes before UNEXPECTED in the alphabet, which is not
        // necessarily the order in which the statements run. The drop uses the target's name with
        // CASCADE, and the add uses the source's name.
        assertEquals(Arrays.asList(
                "MISMATCH CONSTRAINT ALTER TABLE \"SHOP\".\"CUSTOMER\" ADD CONSTRAINT \"PK_CUSTOMER\" PRIMARY KEY (\"ID\");",
                "UNEXPECTED CONSTRAINT ALTER TABLE \"SHOP\".\"CUSTOMER\" DROP CONSTRAINT \"PK_OLD\" CASCADE;",
                "UNSUPPORTED CONSTRAINT -- The constraint \"FK_ORDERS_CUSTOMER\" is left out"),
                describe(new DbCat().compare(source(OBORACLE, shop("ora002_cmppksrc")), source(OBORACLE, target))));
    }

    /**
     * The target's primary key has only another name: it is renamed, as a change and not a drop.
     */
    @Test
    void compareRenamesAPrimaryKey() throws Exception {
        DataSource target = shop("ora002_cmppkrendst");
        // Only the name differs. The ALL_INDEXES row and the INDEX_NAME of the constraint keep
        // PK_CUSTOMER.
        execute(target, "UPDATE ALL_CONSTRAINTS SET CONSTRAINT_NAME = 'PK_OLD' WHERE CONSTRAINT_NAME = 'PK_CUSTOMER'",
                "UPDATE ALL_CONS_COLUMNS SET CONSTRAINT_NAME = 'PK_OLD' WHERE CONSTRAINT_NAME = 'PK_CUSTOMER'");
        // The rename is reported with object type TABLE, not CONSTRAINT.
        assertEquals(Arrays.asList(
                "MISMATCH TABLE ALTER TABLE \"SHOP\".\"CUSTOMER\" RENAME CONSTRAINT \"PK_OLD\" TO \"PK_CUSTOMER\";",
                "UNSUPPORTED CONSTRAINT -- The constraint \"FK_ORDERS_CUSTOMER\" is left out"),
                describe(new DbCat().compare(source(OBORACLE, shop("ora002_cmppkrensrc")), source(OBORACLE, target))));
    }

    /**
     * The materialized view comes with its refresh and query, and not again as the table of its rows;
     * the read-only view ends WITH READ ONLY.
     */
    @Test
    void dumpOfOracleMaterializedAndReadOnlyViews() throws Exception {
        // views adds the materialized view, the table that holds its rows, and the read-only
        // marker to the base schema.
        List<String> dumped = statements(new DbCat().dump(source(ORACLE, views(shop("ora002_mview")))));
        // REFRESH_METHOD FAST and REFRESH_MODE COMMIT give "REFRESH FAST ON COMMIT", and the
        // stored QUERY follows AS on its own line.
        assertEquals("CREATE MATERIALIZED VIEW \"SHOP\".\"ORDER_TOTALS\"\n"
                + "REFRESH FAST ON COMMIT\n"
                + "AS\n"
                + "SELECT CUSTOMER_ID, SUM(AMOUNT) AS TOTAL FROM ORDERS GROUP BY CUSTOMER_ID;",
                find(dumped, "CREATE MATERIALIZED VIEW"));
        // The marker is a constraint of type O on BIG_ORDERS, and it turns into WITH READ ONLY
        // after the query.
        assertEquals("CREATE OR REPLACE VIEW \"SHOP\".\"BIG_ORDERS\" AS \n"
                + "SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT > 1000 WITH READ ONLY;",
                find(dumped, "CREATE OR REPLACE VIEW"));
        // ORDER_TOTALS is listed in ALL_TABLES but must not come out as a CREATE TABLE of its own.
        assertEquals(Arrays.asList("CREATE TABLE \"SHOP\".\"CUSTOMER\" (", "CREATE TABLE \"SHOP\".\"ORDERS\" ("),
                firstLines(dumped).stream().filter(l -> l.startsWith("CREATE TABLE ")).collect(Collectors.toList()));
    }

    /**
     * A 9i source, on a dictionary without the columns that came with 10g, dumps as the same schema
     * read as 11g.
     */
    @Test
    void dumpOfOracle9i() throws Exception {
        // Both databases get the same views additions so that their dumps can match.
        DataSource ds = views(shop("ora002_dump9i"));
        execute(ds, "ALTER TABLE ALL_DEPENDENCIES DROP COLUMN DEPENDENCY_TYPE",
                "ALTER TABLE DBA_TABLESPACES DROP COLUMN BIGFILE", "ALTER TABLE ALL_TABLES DROP COLUMN DROPPED",
                "ALTER TABLE ALL_PART_TABLES DROP COLUMN STATUS");
        // The expected value is a second, unchanged database with the same content, read as
        // 11.2.0.4. A separate database is needed because ds has already lost its columns.
        assertEquals(statements(new DbCat().dump(source(ORACLE, views(shop("ora002_dump9as11g"))))),
                statements(new DbCat().dump(source(DbType.valueOf("ORACLE", "9.2.0.8"), ds))));
    }

    /**
     * From 4.0 on an OB-Oracle source reads its tablegroups: a table names its group in a dump with
     * the extra metadata, and a compare creates the group the target lacks but not the one it has.
     */
    @Test
    void tableGroupsOfObOracle4() throws Exception {
        DbType obOracle4 = DbType.valueOf("OBORACLE", "4.2.1");
        DataSource source = shop("ora002_tgsrc");
        DataSource target = shop("ora002_tgdst");
        // TG_SHOP exists on both sides, so the compare must not create it.
        for (DataSource ds : new DataSource[]{source, target}) {
            insert(ds, "DBA_OB_TABLEGROUPS", "TABLEGROUP_NAME", "TG_SHOP");
        }
        // TG_ORDERS exists only in the source. It gets two range-columns partitions, inserted next
        // with positions 1 and 2.
        insert(source, "DBA_OB_TABLEGROUPS", "TABLEGROUP_NAME", "TG_ORDERS", "PARTITIONING_TYPE", "RANGE COLUMNS",
                "PARTITION_COUNT", 2, "PARTITIONING_KEY_COUNT", 1);
        insert(source, "DBA_OB_TABLEGROUP_PARTITIONS", "TABLEGROUP_NAME", "TG_ORDERS", "PARTITION_NAME", "P2024",
                "PARTITION_POSITION", 1, "HIGH_VALUE", "TO_DATE(' 2025-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')");
        insert(source, "DBA_OB_TABLEGROUP_PARTITIONS", "TABLEGROUP_NAME", "TG_ORDERS", "PARTITION_NAME", "PMAX",
                "PARTITION_POSITION", 2, "HIGH_VALUE", "MAXVALUE");
        // Places table ORDERS in TG_ORDERS, which the dump shows as a TABLEGROUP clause.
        insert(source, "DBA_OB_TABLEGROUP_TABLES", "TABLEGROUP_NAME", "TG_ORDERS", "OWNER", "SHOP",
                "TABLE_NAME", "ORDERS");
        // Built here rather than through source, because the TABLEGROUP clause depends on
        // setWithExtra(true).
        String orders = find(statements(new DbCat().dump(new Configure(Global.newInstance().setWithExtra(true),
                obOracle4, "SHOP", source, TYPES))), "CREATE TABLE \"SHOP\".\"ORDERS\"");
        // The eighth line of the ORDERS statement closes the column list and carries the physical
        // attributes. TABLEGROUP comes last.
        assertEquals(") PCTFREE 10 TABLESPACE \"USERS\" TABLEGROUP \"TG_ORDERS\"", orders.split("\n")[7]);
        // The compare yields exactly one statement, so neither TG_SHOP nor the group membership of
        // ORDERS produces anything else.
        assertEquals(Collections.singletonList("CREATE TABLEGROUP \"TG_ORDERS\"\n"
                        + "PARTITION BY RANGE COLUMNS 1\n"
                        + "(\n"
                        + "\tPARTITION \"P2024\" VALUES LESS THAN (TO_DATE(' 2025-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')),\n"
                        + "\tPARTITION \"PMAX\" VALUES LESS THAN (MAXVALUE)\n"
                        + ");"),
                statements(new DbCat().compare(source(obOracle4, source), source(obOracle4, target))));
    }

    /**
     * A check whose condition the target has otherwise is dropped and added again with the source's
     * condition.
     */
    @Test
    void compareReAddsACheckWithAnotherCondition() throws Exception {
        DataSource target = shop("ora002_cmpckdst");
        // Only the condition changes; name, table and type of the check stay as in the source.
        execute(target, "UPDATE ALL_CONSTRAINTS SET SEARCH_CONDITION = 'LENGTH(NAME) > 2'"
                + " WHERE CONSTRAINT_NAME = 'CK_CUSTOMER_NAME'");
        // Filtered to statements on CUSTOMER. The null guard skips any entry without text. Drop
        // comes before add here, since this list is not sorted.
        assertEquals(Arrays.asList(
                "ALTER TABLE \"SHOP\".\"CUSTOMER\" DROP CONSTRAINT \"CK_CUSTOMER_NAME\" CASCADE;",
                "ALTER TABLE \"SHOP\".\"CUSTOMER\" ADD CONSTRAINT \"CK_CUSTOMER_NAME\" CHECK (LENGTH(NAME) > 1)"
                        + " ENABLE VALIDATE;"),
                statements(new DbCat().compare(source(OBORACLE, shop("ora002_cmpcksrc")), source(OBORACLE, target)))
                        .stream().filter(s -> s != null && s.startsWith("ALTER TABLE \"SHOP\".\"CUSTOMER\""))
                        .collect(Collectors.toList()));
    }

    /**
     * The target's index on the same column under another name is renamed to the source's name.
     */
    @Test
    void compareRenamesAnIndexOnTheSameColumns() throws Exception {
        DataSource target = shop("ora002_cmpidxdst");
        // Renames the index in its row, its column rows and its partition row, so that all three
        // still refer to one index.
        for (String table : new String[]{"ALL_INDEXES", "ALL_IND_COLUMNS", "ALL_PART_INDEXES"}) {
            execute(target, "UPDATE " + table + " SET INDEX_NAME = 'IDX_OLD' WHERE INDEX_NAME = 'IDX_ORDERS_CUSTOMER'");
        }
        // Same column and same partitioning under another name give one rename and no drop or
        // create.
        assertEquals(Collections.singletonList(
                "MISMATCH INDEX ALTER INDEX \"SHOP\".\"IDX_OLD\" RENAME TO \"IDX_ORDERS_CUSTOMER\";"),
                describe(new DbCat().compare(source(OBORACLE, shop("ora002_cmpidxsrc")), source(OBORACLE, target))));
    }

    /**
     * The partitions of a global range-partitioned index: one of the same name with another bound
     * is dropped and added again with the source's bound, one only the source has is added with
     * its bound, and one only the target has is dropped.
     */
    @Test
    void compareSyncsTheRangePartitionsOfAGlobalIndex() throws Exception {
        // Source partitions: P1 below 100, P2 below 200, PSRC below 400.
        DataSource source = globalIndex(shop("ora002_cmpgisrc"), "IDX_AMOUNT", "AMOUNT", "P1", "100", "P2", "200",
                "PSRC", "400");
        // Target: P1 is equal and gives no statement. P2 has bound 300 instead of 200 and is
        // dropped and re-added. PDST exists only in the target and is dropped; PSRC exists only in
        // the source and is added.
        DataSource target = globalIndex(shop("ora002_cmpgidst"), "IDX_AMOUNT", "AMOUNT", "P1", "100", "P2", "300",
                "PDST", "500");
        // Filtered to partition statements in output order: first the drop and add for P2, then
        // PDST dropped, then PSRC added.
        assertEquals(Arrays.asList(
                "ALTER TABLE \"SHOP\".\"ORDERS\" DROP PARTITION \"P2\";",
                "ALTER TABLE \"SHOP\".\"ORDERS\" ADD PARTITION \"P2\" VALUES LESS THAN (200);",
                "ALTER TABLE \"SHOP\".\"ORDERS\" DROP PARTITION \"PDST\";",
                "ALTER TABLE \"SHOP\".\"ORDERS\" ADD PARTITION \"PSRC\" VALUES LESS THAN (400);"),
                statements(new DbCat().compare(source(OBORACLE, source), source(OBORACLE, target))).stream()
                        .filter(s -> s != null && s.contains(" PARTITION ")).collect(Collectors.toList()));
    }

    /**
     * An index that the target has on another column, or partitioned otherwise, is dropped and
     * created again as the source has it.
     */
    @Test
    void compareRecreatesAChangedIndexAsTheSourceHasIt() throws Exception {
        DataSource source = shop("ora002_cmpchsrc");
        // In the source IDX_AMOUNT is local range partitioned without partition rows, while the
        // target has it global with one partition. So the two differ in partitioning only.
        index(source, "ORDERS", "IDX_AMOUNT", "NONUNIQUE", "AMOUNT");
        execute(source, "UPDATE ALL_INDEXES SET PARTITIONED = 'YES' WHERE INDEX_NAME = 'IDX_AMOUNT'");
        insert(source, "ALL_PART_INDEXES", "OWNER", "SHOP", "INDEX_NAME", "IDX_AMOUNT", "TABLE_NAME", "ORDERS",
                "PARTITIONING_TYPE", "RANGE", "PARTITION_COUNT", 2, "PARTITIONING_KEY_COUNT", 1, "LOCALITY", "LOCAL",
                "ALIGNMENT", "NON_PREFIXED");
        DataSource target = globalIndex(shop("ora002_cmpchdst"), "IDX_AMOUNT", "AMOUNT", "P1", "100");
        // Moves the target's IDX_ORDERS_CUSTOMER onto AMOUNT. It keeps its name, so it differs
        // from the source in the column only.
        execute(target, "UPDATE ALL_IND_COLUMNS SET COLUMN_NAME = 'AMOUNT' WHERE INDEX_NAME = 'IDX_ORDERS_CUSTOMER'");
        // Both indexes are recreated. All drops come before all creates, and each create is
        // written as the source has it, LOCAL included.
        assertEquals(Arrays.asList(
                "DROP INDEX \"SHOP\".\"IDX_AMOUNT\";",
                "DROP INDEX \"SHOP\".\"IDX_ORDERS_CUSTOMER\";",
                "CREATE INDEX \"SHOP\".\"IDX_AMOUNT\" ON \"SHOP\".\"ORDERS\" (\"AMOUNT\" ASC) LOCAL;",
                "CREATE INDEX \"SHOP\".\"IDX_ORDERS_CUSTOMER\" ON \"SHOP\".\"ORDERS\" (\"CUSTOMER_ID\" ASC) LOCAL;"),
                statements(new DbCat().compare(source(OBORACLE, source), source(OBORACLE, target))).stream()
                        .filter(s -> s != null && s.contains(" INDEX ")).collect(Collectors.toList()));
    }

    /**
     * A global temporary table gives its ON COMMIT clause right after the column list, before the
     * physical attributes, in a dump and in a convert to OB-Oracle.
     */
    @Test
    void dumpOfOracle11gGlobalTemporaryTable() throws Exception {
        DataSource ds = shop("ora002_dumptemp");
        // Marks CUSTOMER as a session-duration temporary table. With TABLESPACE_NAME set to NULL
        // the expected last line has no TABLESPACE clause, while INI_TRANS and MAX_TRANS appear as
        // INITRANS and MAXTRANS.
        execute(ds, "UPDATE ALL_TABLES SET TEMPORARY = 'Y', DURATION = 'SYS$SESSION', TABLESPACE_NAME = NULL,"
                + " INI_TRANS = 1, MAX_TRANS = 255 WHERE TABLE_NAME = 'CUSTOMER'");
        // The same last line is expected from a dump and from a conversion to OBORACLE.
        for (List<String> statements : Arrays.asList(statements(new DbCat().dump(source(ORACLE, ds))),
                convert(ORACLE, ds, OBORACLE))) {
            String[] lines = find(statements, "CREATE GLOBAL TEMPORARY TABLE \"SHOP\".\"CUSTOMER\"").split("\n");
            // The last line of the statement, because the ON COMMIT clause comes right after the
            // closing parenthesis.
            assertEquals(") ON COMMIT PRESERVE ROWS PCTFREE 10 INITRANS 1 MAXTRANS 255;", lines[lines.length - 1]);
        }
    }

    /**
     * Adds to ORDERS the index on that column, globally range partitioned on it: partition names and
     * bounds alternate.
     */
    private static DataSource globalIndex(DataSource ds, String name, String column, String... partitions)
            throws SQLException {
        // Adds one index row and one column row, both at position 1, so the index covers only that
        // column.
        index(ds, "ORDERS", name, "NONUNIQUE", column);
        execute(ds, "UPDATE ALL_INDEXES SET PARTITIONED = 'YES' WHERE INDEX_NAME = '" + name + "'");
        // PARTITION_COUNT is half the varargs length. For example, six values, three name and
        // bound pairs, give 3. An odd count makes the last partitions[i + 1] read past the end of
        // the array.
        insert(ds, "ALL_PART_INDEXES", "OWNER", "SHOP", "INDEX_NAME", name, "TABLE_NAME", "ORDERS",
                "PARTITIONING_TYPE", "RANGE", "PARTITION_COUNT", partitions.length / 2, "PARTITIONING_KEY_COUNT", 1,
                "LOCALITY", "GLOBAL", "ALIGNMENT", "PREFIXED");
        // Declares the indexed column as the single partition key of the index.
        insert(ds, "ALL_PART_KEY_COLUMNS", "OWNER", "SHOP", "NAME", name, "OBJECT_TYPE", "INDEX",
                "COLUMN_NAME", column, "COLUMN_POSITION", 1);
        // Steps over the pairs. The position is i / 2 + 1, so i = 0, 2 and 4 give positions 1, 2
        // and 3, in the order the pairs were passed.
        for (int i = 0; i < partitions.length; i += 2) {
            insert(ds, "ALL_IND_PARTITIONS", "INDEX_OWNER", "SHOP", "INDEX_NAME", name, "PARTITION_NAME", partitions[i],
                    "HIGH_VALUE", partitions[i + 1], "PARTITION_POSITION", i / 2 + 1);
        }
        return ds;
    }

    /**
     * Reads only the types in CONVERTED_TYPES, so converted output holds tables with their
     * indexes, and views, but no sequences, synonyms or code.
     */
    private static List<String> convert(DbType sourceType, DataSource source, DbType targetType) {
        Configure sourceConfigure = new Configure(Global.newInstance(), sourceType, "SHOP", source, CONVERTED_TYPES);
        // The second argument, from emptyTarget, carries the target product and schema SHOP.
        return statements(new DbCat().convert(sourceConfigure, emptyTarget(targetType, "SHOP")));
    }

    private static Configure source(DbType dbType, DataSource dataSource) {
        // Each call makes a new Global, so settings made for one Configure do not reach another.
        return new Configure(Global.newInstance(), dbType, "SHOP", dataSource, TYPES);
    }

    /**
     * A fresh stand-in database describing schema SHOP: CUSTOMER (primary key, unique key with its
     * index, a check, the NOT NULL check Oracle names itself, comments), ORDERS (range partitioned,
     * foreign key to CUSTOMER, a local index), the view BIG_ORDERS, the sequence ORDER_SEQ, the synonym
     * CUST and the function F_TOTAL.
     */
    private static DataSource shop(String name) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection closes. That
        // matters here, since every insert and execute opens and closes its own connection, and
        // without it the data would be lost between calls.
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        // The system property oracle.dictionary can point to another script. The default path is
        // relative to the working directory.
        String ddl = new String(Files.readAllBytes(Paths.get(System.getProperty("oracle.dictionary",
                "../stubs/oracle/dictionary.sql"))), StandardCharsets.UTF_8);
        // Strips whole lines that start with --, then splits on every semicolon. A statement in
        // the script must therefore hold no semicolon of its own, not even inside a literal. Empty
        // pieces, such as the text after the last semicolon, are skipped.
        execute(ds, Arrays.stream(ddl.replaceAll("(?m)^--.*$", "").split(";"))
                .map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new));
        insert(ds, "ALL_USERS", "USERNAME", "SHOP", "USER_ID", 100);
        // Block size 8192 is what scales the INCREMENT_BY of the data file below into bytes.
        insert(ds, "DBA_TABLESPACES", "TABLESPACE_NAME", "USERS", "BLOCK_SIZE", 8192, "CONTENTS", "PERMANENT",
                "LOGGING", "LOGGING", "BIGFILE", "NO");
        // The dump shows SIZE 104857600 and MAXSIZE 1073741824 as given. INCREMENT_BY 160 is
        // multiplied by the block size 8192, giving NEXT 1310720.
        insert(ds, "DBA_DATA_FILES", "TABLESPACE_NAME", "USERS", "FILE_NAME", "/data/users01.dbf", "BYTES", 104857600,
                "AUTOEXTENSIBLE", "YES", "MAXBYTES", 1073741824, "INCREMENT_BY", 160);
        insert(ds, "ALL_DB_LINKS", "OWNER", "SHOP", "DB_LINK", "HQ", "USERNAME", "SALES", "HOST", "hq.example");
        // Only ORDERS is marked as partitioned; its partition rows follow further down.
        for (String table : new String[]{"CUSTOMER", "ORDERS"}) {
            insert(ds, "ALL_TABLES", "OWNER", "SHOP", "TABLE_NAME", table, "TABLESPACE_NAME", "USERS",
                    "PCT_FREE", 10, "PARTITIONED", "ORDERS".equals(table) ? "YES" : "NO");
        }
        insert(ds, "ALL_TAB_COMMENTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "COMMENTS", "buyers");
        // Arguments after the name: position, type, data length, precision, scale, nullable flag
        // and default. Here the values are 10 and 0, which dump as NUMBER(10,0).
        column(ds, "CUSTOMER", "ID", 1, "NUMBER", 22, 10, 0, "N", null);
        // Inserted directly because column does not set CHAR_LENGTH or CHAR_USED. CHAR_USED 'C'
        // with CHAR_LENGTH 50 gives VARCHAR2(50 CHAR) in the dumps.
        insert(ds, "ALL_TAB_COLS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "COLUMN_NAME", "NAME", "COLUMN_ID", 2,
                "INTERNAL_COLUMN_ID", 2,
                "DATA_TYPE", "VARCHAR2", "DATA_LENGTH", 200, "CHAR_LENGTH", 50, "CHAR_USED", "C");
        column(ds, "CUSTOMER", "CREATED", 3, "DATE", 7, null, null, "Y", "SYSDATE ");
        insert(ds, "ALL_COL_COMMENTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "COLUMN_NAME", "NAME",
                "COMMENTS", "full name");
        // Scale null, so the dump writes NUMBER(12), without a scale.
        column(ds, "ORDERS", "ID", 1, "NUMBER", 22, 12, null, "N", null);
        column(ds, "ORDERS", "CUSTOMER_ID", 2, "NUMBER", 22, 10, null, "Y", null);
        column(ds, "ORDERS", "AMOUNT", 3, "NUMBER", 22, 12, 2, "Y", null);
        column(ds, "ORDERS", "ORDERED", 4, "DATE", 7, null, null, "N", null);

        // The primary and unique keys get an INDEX_NAME equal to their own name, and the matching
        // index rows follow below.
        constraint(ds, "CUSTOMER", "PK_CUSTOMER", "P", "ID");
        constraint(ds, "CUSTOMER", "UK_CUSTOMER_NAME", "U", "NAME");
        constraint(ds, "ORDERS", "PK_ORDERS", "P", "ID", "ORDERED");
        // A foreign key gets no INDEX_NAME. What it references is set by the UPDATE that follows.
        constraint(ds, "ORDERS", "FK_ORDERS_CUSTOMER", "R", "CUSTOMER_ID");
        // Points the foreign key at PK_CUSTOMER. That is how converts write references to CUSTOMER
        // (ID) with ON DELETE CASCADE.
        execute(ds, "UPDATE ALL_CONSTRAINTS SET R_OWNER = 'SHOP', R_CONSTRAINT_NAME = 'PK_CUSTOMER',"
                + " DELETE_RULE = 'CASCADE' WHERE CONSTRAINT_NAME = 'FK_ORDERS_CUSTOMER'");
        insert(ds, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "CONSTRAINT_NAME", "CK_CUSTOMER_NAME",
                "CONSTRAINT_TYPE", "C", "SEARCH_CONDITION", "LENGTH(NAME) > 1");
        // A check with a generated name. The expected dumps and converts leave it out, and NOT
        // NULL stays on the ID column.
        insert(ds, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", "CUSTOMER", "CONSTRAINT_NAME", "SYS_C0011",
                "CONSTRAINT_TYPE", "C", "SEARCH_CONDITION", "\"ID\" IS NOT NULL", "GENERATED", "GENERATED NAME");
        index(ds, "CUSTOMER", "PK_CUSTOMER", "UNIQUE", "ID");
        index(ds, "CUSTOMER", "UK_CUSTOMER_NAME", "UNIQUE", "NAME");
        index(ds, "ORDERS", "PK_ORDERS", "UNIQUE", "ID");
        index(ds, "ORDERS", "IDX_ORDERS_CUSTOMER", "NONUNIQUE", "CUSTOMER_ID");
        // Marks the ORDERS index as partitioned. The LOCAL row that follows makes the dump end its
        // CREATE INDEX with LOCAL.
        execute(ds, "UPDATE ALL_INDEXES SET PARTITIONED = 'YES' WHERE INDEX_NAME = 'IDX_ORDERS_CUSTOMER'");
        insert(ds, "ALL_PART_INDEXES", "OWNER", "SHOP", "INDEX_NAME", "IDX_ORDERS_CUSTOMER", "TABLE_NAME", "ORDERS",
                "PARTITIONING_TYPE", "RANGE", "PARTITION_COUNT", 2, "PARTITIONING_KEY_COUNT", 1, "LOCALITY", "LOCAL",
                "ALIGNMENT", "PREFIXED");

        // One partition key column, ORDERED. The two partitions follow with positions 1 and 2,
        // which fix their order in the partition clause.
        insert(ds, "ALL_PART_TABLES", "OWNER", "SHOP", "TABLE_NAME", "ORDERS", "PARTITIONING_TYPE", "RANGE",
                "PARTITION_COUNT", 2, "PARTITIONING_KEY_COUNT", 1);
        insert(ds, "ALL_PART_KEY_COLUMNS", "OWNER", "SHOP", "NAME", "ORDERS", "OBJECT_TYPE", "TABLE",
                "COLUMN_NAME", "ORDERED", "COLUMN_POSITION", 1);
        insert(ds, "ALL_TAB_PARTITIONS", "TABLE_OWNER", "SHOP", "TABLE_NAME", "ORDERS", "PARTITION_NAME", "P2024",
                "HIGH_VALUE", "TO_DATE(' 2025-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')", "PARTITION_POSITION", 1);
        insert(ds, "ALL_TAB_PARTITIONS", "TABLE_OWNER", "SHOP", "TABLE_NAME", "ORDERS", "PARTITION_NAME", "PMAX",
                "HIGH_VALUE", "MAXVALUE", "PARTITION_POSITION", 2);

        insert(ds, "ALL_VIEWS", "OWNER", "SHOP", "VIEW_NAME", "BIG_ORDERS",
                "TEXT", "SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT > 1000");
        // Ties BIG_ORDERS to ORDERS. Tests that delete the view also delete this row.
        insert(ds, "ALL_DEPENDENCIES", "OWNER", "SHOP", "NAME", "BIG_ORDERS", "TYPE", "VIEW",
                "REFERENCED_OWNER", "SHOP", "REFERENCED_NAME", "ORDERS", "REFERENCED_TYPE", "TABLE");
        // The long literal is needed because 9999999999 is larger than the maximum int.
        // LAST_NUMBER 101 turns into START WITH 101.
        insert(ds, "ALL_SEQUENCES", "SEQUENCE_OWNER", "SHOP", "SEQUENCE_NAME", "ORDER_SEQ", "MIN_VALUE", 1,
                "MAX_VALUE", 9999999999L, "INCREMENT_BY", 1, "CACHE_SIZE", 20, "LAST_NUMBER", 101);
        insert(ds, "ALL_SYNONYMS", "OWNER", "SHOP", "SYNONYM_NAME", "CUST", "TABLE_OWNER", "SHOP",
                "TABLE_NAME", "CUSTOMER");
        insert(ds, "ALL_SOURCE", "OWNER", "SHOP", "NAME", "TRG_ORDERS", "TYPE", "TRIGGER", "LINE", 1,
                "TEXT", "TRIGGER TRG_ORDERS BEFORE INSERT ON ORDERS FOR EACH ROW\n");
        insert(ds, "ALL_SOURCE", "OWNER", "SHOP", "NAME", "TRG_ORDERS", "TYPE", "TRIGGER", "LINE", 2,
                "TEXT", "BEGIN :NEW.ID := ORDER_SEQ.NEXTVAL; END;\n");
        insert(ds, "ALL_SOURCE", "OWNER", "SHOP", "NAME", "F_TOTAL", "TYPE", "FUNCTION", "LINE", 1,
                "TEXT", "FUNCTION F_TOTAL RETURN NUMBER IS\n");
        insert(ds, "ALL_SOURCE", "OWNER", "SHOP", "NAME", "F_TOTAL", "TYPE", "FUNCTION", "LINE", 2,
                "TEXT", "BEGIN RETURN 1; END;\n");
        return ds;
    }

    /**
     * Adds the materialized view ORDER_TOTALS (refreshed fast on commit), with the table of its rows
     * that ALL_TABLES lists under its name, and makes BIG_ORDERS read-only.
     */
    private static DataSource views(DataSource ds) throws SQLException {
        // The QUERY becomes the AS part of the CREATE MATERIALIZED VIEW in the dump.
        insert(ds, "ALL_MVIEWS", "OWNER", "SHOP", "MVIEW_NAME", "ORDER_TOTALS", "REFRESH_METHOD", "FAST",
                "REFRESH_MODE", "COMMIT",
                "QUERY", "SELECT CUSTOMER_ID, SUM(AMOUNT) AS TOTAL FROM ORDERS GROUP BY CUSTOMER_ID");
        // The table that holds the rows of the materialized view carries the same name. The dump
        // must not emit it as a table.
        insert(ds, "ALL_TABLES", "OWNER", "SHOP", "TABLE_NAME", "ORDER_TOTALS", "TABLESPACE_NAME", "USERS");
        column(ds, "ORDER_TOTALS", "CUSTOMER_ID", 1, "NUMBER", 22, 10, null, "Y", null);
        // A generated-name constraint of type O on BIG_ORDERS. The dump shows it as WITH READ
        // ONLY.
        insert(ds, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", "BIG_ORDERS", "CONSTRAINT_NAME", "SYS_C0012",
                "CONSTRAINT_TYPE", "O", "GENERATED", "GENERATED NAME");
        return ds;
    }

    /**
     * Writes one ALL_TAB_COLS row. Precision, scale and default may be null, and all other
     * arguments are always set.
     */
    private static void column(DataSource ds, String table, String name, int id, String type, int length,
                               Integer precision, Integer scale, String nullable, String dataDefault) throws SQLException {
        // INTERNAL_COLUMN_ID is given the same value as COLUMN_ID.
        insert(ds, "ALL_TAB_COLS", "OWNER", "SHOP", "TABLE_NAME", table, "COLUMN_NAME", name, "COLUMN_ID", id,
                "DATA_TYPE", type, "DATA_LENGTH", length, "DATA_PRECISION", precision, "DATA_SCALE", scale,
                "NULLABLE", nullable, "DATA_DEFAULT", dataDefault, "INTERNAL_COLUMN_ID", id);
    }

    /**
     * Writes the constraint row, then one ALL_CONS_COLUMNS row for each column passed.
     */
    private static void constraint(DataSource ds, String table, String name, String type, String... columns)
            throws SQLException {
        // Type R, the foreign key, has no index name; every other type names an index after
        // itself, which index must add separately.
        insert(ds, "ALL_CONSTRAINTS", "OWNER", "SHOP", "TABLE_NAME", table, "CONSTRAINT_NAME", name,
                "CONSTRAINT_TYPE", type, "INDEX_NAME", "R".equals(type) ? null : name);
        // POSITION is i + 1, so the columns keep the order they were passed in. For example,
        // PK_ORDERS gets ID at 1 and ORDERED at 2.
        for (int i = 0; i < columns.length; i++) {
            insert(ds, "ALL_CONS_COLUMNS", "OWNER", "SHOP", "TABLE_NAME", table, "CONSTRAINT_NAME", name,
                    "COLUMN_NAME", columns[i], "POSITION", i + 1);
        }
    }

    /**
     * A single-column index. Its column always goes in at position 1.
     */
    private static void index(DataSource ds, String table, String name, String uniqueness, String column)
            throws SQLException {
        insert(ds, "ALL_INDEXES", "OWNER", "SHOP", "INDEX_NAME", name, "TABLE_OWNER", "SHOP", "TABLE_NAME", table,
                "UNIQUENESS", uniqueness);
        insert(ds, "ALL_IND_COLUMNS", "INDEX_OWNER", "SHOP", "INDEX_NAME", name, "TABLE_OWNER", "SHOP",
                "TABLE_NAME", table, "COLUMN_NAME", column, "COLUMN_POSITION", 1);
    }

    /**
     * One row: column names and values alternate.
     */
    private static void insert(DataSource ds, String table, Object... namesAndValues) throws SQLException {
        // The even slots hold column names and the odd slots hold values. An odd-length array
        // leaves its last name without a value.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            names.add((String) namesAndValues[i]);
        }
        // Table and column names are joined into the SQL text, while values go in through
        // placeholders, one "?" per name.
        String sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + names.stream().map(n -> "?").collect(Collectors.joining(", ")) + ")";
        try (Connection conn = ds.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // Odd index i maps to parameter i / 2 + 1, so i = 1 and i = 3 fill parameters 1 and 2.
            for (int i = 1; i < namesAndValues.length; i += 2) {
                ps.setObject(i / 2 + 1, namesAndValues[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Runs all statements on one connection and one statement object, in the order given. Each
     * statement therefore sees the changes of those before it.
     */
    private static void execute(DataSource ds, String... sql) throws SQLException {
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /**
     * Status, type and first line of each define; a define without a statement of its own stands
     * for the statements it wraps.
     */
    private static List<String> describe(List<ObjectDefine> defines) {
        // Flattens and sorts the defines, so assertions on it ignore the order in which compare
        // returns them.
        List<String> result = new ArrayList<>();
        for (ObjectDefine define : defines) {
            // A define without text of its own is replaced by its sub-defines, recursively, at any
            // depth.
            if (define.getObjectGrammar() == null) {
                result.addAll(describe(define.getSubObjectDefines()));
            } else {
                // Only the first line of the text is kept. For example, a view shows as "CREATE OR
                // REPLACE VIEW ... AS " without its query.
                result.add(define.getObjectStatus() + " " + define.getObjectType() + " "
                        + define.getObjectGrammar().split("\n")[0]);
            }
        }
        Collections.sort(result);
        return result;
    }

    private static List<String> firstLines(List<String> statements) {
        // Keeps the first line of each statement and sorts, so the assertions check which
        // statements exist and not their bodies or order.
        return statements.stream().map(s -> s.split("\n")[0]).sorted().collect(Collectors.toList());
    }

    private static String find(List<String> statements, String prefix) {
        // If no statement starts with the prefix, every statement is returned, separated by "---"
        // lines. The failing assertEquals then shows everything that was produced.
        return statements.stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(String.join("\n---\n", statements));
    }
}
