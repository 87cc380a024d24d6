/*
 * Shows the calculator's two parts. It first evaluates five MySQL expressions with Abs, Ceil,
 * Floor, Month and Year registered on druid's evaluator and prints each value. It then starts a
 * two-observer StandinCluster on the local MariaDB and writes proxy schema and partition info rows
 * for table shop.orders of tenant calc003_example. Finally it reads the table's TableEntry and
 * partition leaders with TableEntryExtractor through a Druid pool connected to the first observer.
 */
package com.veldevel.examples;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.SQLEvalVisitorUtils;
import com.alibaba.druid.util.JdbcConstants;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.veldevel.partition.calculator.function.Abs;
import com.veldevel.partition.calculator.function.Ceil;
import com.veldevel.partition.calculator.function.Floor;
import com.veldevel.partition.calculator.function.mysql.Month;
import com.veldevel.partition.calculator.function.mysql.Year;
import com.veldevel.partition.calculator.helper.TableEntryExtractor;
import com.veldevel.stubs.hosts.ObserverRelay;
import com.veldevel.stubs.hosts.StandinCluster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;

/**
 * 003_calculator: MySQL functions on druid's evaluator, then a table's entry and the leaders of its
 * partitions read from a stand-in OB cluster (two observers) on the local MariaDB (port from the
 * mariadb.port property or MARIADB_PORT, 3306 by default), which takes over that MariaDB's zone and
 * server rows.
 */
public class CalculatorExample {

    public static void main(String[] args) throws Exception {
        SQLEvalVisitor visitor = SQLEvalVisitorUtils.createEvalVisitor(JdbcConstants.MYSQL);
        visitor.registerFunction("abs", Abs.instance);
        visitor.registerFunction("ceil", Ceil.instance);
        visitor.registerFunction("floor", Floor.instance);
        visitor.registerFunction("month", Month.instance);
        visitor.registerFunction("year", Year.instance);
        // Only month(?) has a placeholder, so this single parameter feeds it and month prints 7.
        visitor.setParameters(Collections.<Object>singletonList("2021-07-15 10:20:30"));
        // The values printed follow the functions' rules: 3.5, 2, -2 (floor rounds down), 2020 and
        // 7.
        for (String sql : new String[] { "abs(-3.5)", "ceil(1.2)", "floor(-1.2)", "year('2020-12-31 23:59:59')",
                "month(?)" }) {
            SQLExpr expr = SQLUtils.toMySqlExpr(sql);
            expr.accept(visitor);
            System.out.println(sql + " = " + expr.getAttribute("eval.value"));
        }

        // The property comes first, then MARIADB_PORT, then 3306; a value that is not a number
        // makes parseInt throw.
        int port = Integer.parseInt(System.getProperty("mariadb.port", System.getenv().getOrDefault("MARIADB_PORT", "3306")));
        // start(2) gives the two observers that getObservers() returns below. The try closes the
        // cluster after both parts finish.
        try (StandinCluster cluster = new StandinCluster("127.0.0.1", port, "calc003_example").start(2)) {
            // Table shop.orders of tenant calc003_example: 4 hash partitions, led by the observers in turn.
            try (Connection conn = cluster.connect();
                 PreparedStatement clear = conn.prepareStatement(
                     "DELETE FROM __all_virtual_proxy_schema WHERE tenant_name = 'calc003_example'");
                 PreparedStatement replica = conn.prepareStatement("INSERT INTO __all_virtual_proxy_schema"
                     + " (tenant_name, database_name, table_name, partition_id, svr_ip, sql_port, table_id, role,"
                     + " part_num, replica_num) VALUES ('calc003_example', 'shop', 'orders', ?, ?, ?, 3003900, ?, 4, 2)");
                 PreparedStatement partInfo = conn.prepareStatement("REPLACE INTO __all_virtual_proxy_partition_info"
                     + " (table_id, part_level, part_num, part_type, part_expr, part_key_name, part_key_type)"
                     + " VALUES (3003900, 1, 4, 0, 'id', 'id', 5)")) {
                // Deleting the tenant's rows first, and using REPLACE for the partition info, lets
                // reruns write the same rows again without duplicates.
                clear.executeUpdate();
                partInfo.executeUpdate();
                for (int part = 0; part < 4; part++) {
                    for (int i = 0; i < 2; i++) {
                        // (part + i) % 2 rotates the observers: partition 0 is led by observer 0
                        // with observer 1 following, partition 1 the reverse, and so on.
                        ObserverRelay observer = cluster.getObservers().get((part + i) % 2);
                        replica.setInt(1, part);
                        replica.setString(2, observer.getHost());
                        replica.setInt(3, observer.getPort());
                        // The first row of each partition gets role 1, the leader role in the rows
                        // the extractor reads, and the second gets role 2.
                        replica.setInt(4, i == 0 ? 1 : 2);
                        replica.executeUpdate();
                    }
                }
            }

            // The pool's URL points at the first observer's host and port with database oceanbase,
            // so every read goes through that observer.
            ObserverRelay observer = cluster.getObservers().get(0);
            DruidDataSource ds = new DruidDataSource();
            ds.setUrl("jdbc:mariadb://" + observer.getHost() + ":" + observer.getPort() + "/oceanbase");
            ds.setUsername("root");
            ds.setPassword("");
            ds.setValidationQuery("SELECT 1");
            // The connection serves queryLeaderLocationMap, while queryTableEntry takes the pool
            // itself.
            try (Connection conn = ds.getConnection()) {
                TableEntryExtractor extractor = new TableEntryExtractor();
                TableEntry entry = extractor.queryTableEntry(ds,
                    new TableEntryKey(cluster.getClusterName(), "calc003_example", "shop", "orders"));
                // The entry should report table id 3003900 and 4 partitions, as written above.
                System.out.println("table " + entry.getTableName() + ": id " + entry.getTableId() + ", "
                                   + entry.getPartitionNum() + " partitions");
                // The leaders for ids 0 to 3 alternate between the first and second observer's
                // host:port.
                System.out.println("leaders: "
                                   + extractor.queryLeaderLocationMap(conn, entry, Arrays.asList(0L, 1L, 2L, 3L)));
            } finally {
                // The pool is closed before the outer try closes the cluster.
                ds.close();
            }
        }
    }
}
