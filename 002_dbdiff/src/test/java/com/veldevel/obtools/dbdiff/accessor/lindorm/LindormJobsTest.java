/*
 * Converts two kinds of Lindorm source with DbCat.convert and compares the rendered statements
 * with exact expected text. The HBase test creates a table with two column families through the
 * Admin of an HbaseDataSource, then converts it to OBKV. The wide-column test rebuilds the
 * other002_lindorm database on MariaDB over a plain JDBC connection, then reads it through
 * LindormSqlDataSource and converts it to OB-MySQL. Each test creates its objects before building
 * the Configure, so the conversion reads them.
 */
package com.veldevel.obtools.dbdiff.accessor.lindorm;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.datasource.HbaseConnection;
import com.veldevel.obtools.dbdiff.datasource.HbaseDataSource;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.stubs.dbdiff.LindormSqlDataSource;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.mariadb;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.statements;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Convert of Lindorm tables: HBase tables (through HbaseDataSource to the HBase stand-in of stubs/,
 * named in the test hbase-site.xml) to OBKV, and wide-column tables (through the SQL stand-in of
 * stubs/ over the local MariaDB, host and port from -Dmariadb.host/-Dmariadb.port or
 * MARIADB_HOST/MARIADB_PORT, user root; database other002_lindorm, recreated each run) to OB-MySQL.
 */
class LindormJobsTest {

    @Test
    void convertHBaseToObKvGivesATablePerColumnFamily() throws Exception {
        HbaseDataSource ds = new HbaseDataSource();
        ds.setIp("127.0.0.1");
        ds.setPort("2181");
        ds.setUser("root");
        ds.setPassword("");
        // The cast requires getConnection to return an HbaseConnection for this data source, and
        // events must exist before convert runs.
        Admin admin = ((HbaseConnection) ds.getConnection()).getAdmin();
        HTableDescriptor events = new HTableDescriptor(TableName.valueOf("events"));
        // Family d sets a TimeToLive of 86400 and 3 versions, which reappear in the comment JSON
        // of events$d. Family m keeps its defaults, so its comment shows TimeToLive 2147483647 and
        // MaxVersions 1.
        events.addFamily(new HColumnDescriptor("d").setTimeToLive(86400).setMaxVersions(3));
        events.addFamily(new HColumnDescriptor("m"));
        admin.createTable(events);
        Configure source = new Configure(Global.newInstance(), DbType.LINDORM_HASE_2019, "default", ds,
                Collections.singleton("TABLE"));
        // Every family table gets these same four columns with a three-part primary key. Its name
        // joins the HBase table and the family with a dollar sign: events and d give events$d.
        String columns = " (\n\t`K` varbinary(4096),\n\t`Q` varbinary(4096),\n\t`T` bigint,\n\t`V` mediumblob,\n"
                + "\tprimary key  (`K`, `Q`, `T`)\n);";
        // Each family yields a create followed by an alter that carries its descriptor settings,
        // with d coming before m.
        assertEquals(Arrays.asList(
                "create table if not exists `events$d`" + columns,
                "alter table `events$d` comment='{\"HColumnDescriptor\": {\"TimeToLive\":86400,\"MinVersions\":0,"
                        + "\"MaxVersions\":3}';",
                "create table if not exists `events$m`" + columns,
                "alter table `events$m` comment='{\"HColumnDescriptor\": {\"TimeToLive\":2147483647,\"MinVersions\":0,"
                        + "\"MaxVersions\":1}';"),
                statements(new DbCat().convert(source, emptyTarget(DbType.OBKV_22X, "default"))));
    }

    @Test
    void convertWideColumnToObMySqlMapsTypesAndIndexes() throws Exception {
        // Dropping and recreating the database first keeps tables left by an earlier run out of
        // the conversion.
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS other002_lindorm");
            st.execute("CREATE DATABASE other002_lindorm");
            st.execute("CREATE TABLE other002_lindorm.orders (id BIGINT PRIMARY KEY, customer VARCHAR(64),"
                    + " amount DECIMAL(10,2), note CHAR(10), KEY orders_customer_idx (customer, amount))");
        }
        // CHAR(10) note becomes VARCHAR(65535), while customer, a column of orders_customer_idx,
        // gets VARCHAR(4096). The secondary key becomes a separate create index statement after
        // the table, with every column ASC.
        Configure source = new Configure(Global.newInstance(), DbType.LINDORM_WILDCOLUMN_2536, "other002_lindorm",
                new LindormSqlDataSource(mariadb("other002_lindorm")), Collections.singleton("TABLE"));
        // VARCHAR takes the longest length OB-MySQL allows, shorter when the column is indexed.
        assertEquals(Arrays.asList(
                "create table if not exists `other002_lindorm`.`orders` (\n\t`id` BIGINT,\n\t`customer` VARCHAR(4096),\n"
                        + "\t`amount` DECIMAL(10,2),\n\t`note` VARCHAR(65535),\n\tprimary key (`id`)\n);",
                "create index if not exists `orders_customer_idx` on `other002_lindorm`.`orders` (`customer` ASC, `amount` ASC);"),
                statements(new DbCat().convert(source, emptyTarget(DbType.OBMYSQL_40, "other002_lindorm"))));
    }
}
