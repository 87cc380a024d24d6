package com.veldevel.examples;

import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.datasource.ObGroupDataSource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 001_obproxy example: an ObGroupDataSource on a cluster's config server routes each statement to
 * the observer holding the leader of the partition its key falls in. Arguments (defaults are the
 * README's stand-in cluster): config URL, cluster, tenant.
 */
public class ObproxyExample {

    private static final long TABLE_ID = 1100611139403777L;

    public static void main(String[] args) throws SQLException {
        String cluster = args.length > 1 ? args[1] : "obcluster";
        String configUrl = args.length > 0 ? args[0]
            : "http://127.0.0.1:8080/services?Action=ObRootServiceInfo&ObRegion=" + cluster;
        String tenant = args.length > 2 ? args[2] : "obtenant";

        ObGroupDataSource ds = new ObGroupDataSource();
        ds.setUrl(configUrl);
        ds.setClustername(cluster);
        ds.setTenantname(tenant);
        ds.setUsername("root");
        ds.setPassword("");
        ds.setDatabase("oceanbase");
        ds.init();
        try {
            describeTable(ds, tenant);
            try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
                stmt.execute("DROP TABLE IF EXISTS example_orders");
                stmt.execute("CREATE TABLE example_orders (id BIGINT PRIMARY KEY, item VARCHAR(64))");
                stmt.execute("DROP PROCEDURE IF EXISTS example_count");
                stmt.execute("CREATE PROCEDURE example_count(IN lo BIGINT, OUT n BIGINT)"
                    + " SELECT COUNT(*) INTO n FROM example_orders WHERE id >= lo");
            }
            // A group connection keeps the observer its first statement was routed to until it
            // is closed, so each routed statement here takes a connection of its own.
            for (long id = 1; id <= 2; id++) {
                try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
                    stmt.executeUpdate("INSERT INTO example_orders (id, item) VALUES (" + id + ", 'plain')");
                    print(conn, "plain insert id=" + id);
                }
            }
            for (long id = 3; id <= 4; id++) {
                try (Connection conn = ds.getConnection(); PreparedStatement ps = conn
                    .prepareStatement("INSERT INTO example_orders (id, item) VALUES (?, ?)")) {
                    ps.setLong(1, id);
                    ps.setString(2, "prepared");
                    ps.executeUpdate();
                    print(conn, "prepared insert id=" + id);
                }
            }
            for (long id = 1; id <= 4; id++) {
                try (Connection conn = ds.getConnection(); PreparedStatement ps = conn
                    .prepareStatement("SELECT id, item FROM example_orders WHERE id = ?")) {
                    ps.setLong(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        print(conn, "row " + rs.getLong(1) + " " + rs.getString(2));
                    }
                }
            }
            try (Connection conn = ds.getConnection(); CallableStatement cs = conn
                .prepareCall("{call example_count(?, ?)}")) {
                cs.setLong(1, 2);
                cs.registerOutParameter(2, java.sql.Types.BIGINT);
                cs.execute();
                print(conn, "callable example_count(2) = " + cs.getLong(2));
            }
        } finally {
            ds.destroy();
        }
    }

    /**
     * Writes the system-table rows of example_orders: hash-partitioned on id into as many
     * partitions as there are observers, partition i led by observer i, the others followers (the rows of partition 0 are also the
     * table's own entry).
     */
    private static void describeTable(ObGroupDataSource ds, String tenant) throws SQLException {
        List<String[]> servers = new ArrayList<String[]>();
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery(
                "SELECT svr_ip, svr_port FROM __all_virtual_proxy_server_stat ORDER BY svr_port")) {
                while (rs.next()) {
                    servers.add(new String[] { rs.getString(1), rs.getString(2) });
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM __all_virtual_proxy_schema WHERE tenant_name = ? AND table_name = 'example_orders'")) {
                ps.setString(1, tenant);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM __all_virtual_proxy_partition_info WHERE table_id = ?")) {
                ps.setLong(1, TABLE_ID);
                ps.executeUpdate();
            }
            int n = servers.size();
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_schema"
                + " (tenant_name, database_name, table_name, partition_id, svr_ip, sql_port, table_id,"
                + " table_type, role, part_num, replica_num) VALUES (?, 'oceanbase', 'example_orders',"
                + " ?, ?, ?, ?, 3, ?, ?, ?)")) {
                for (int part = 0; part < n; part++) {
                    for (int s = 0; s < n; s++) {
                        ps.setString(1, tenant);
                        ps.setLong(2, part);
                        ps.setString(3, servers.get(s)[0]);
                        ps.setLong(4, Long.parseLong(servers.get(s)[1]));
                        ps.setLong(5, TABLE_ID);
                        ps.setInt(6, s == part ? 1 : 2);
                        ps.setInt(7, n);
                        ps.setInt(8, n);
                        ps.executeUpdate();
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_partition_info"
                + " (table_id, part_level, part_num, part_type, part_expr, part_key_name, part_key_type,"
                + " part_key_idx) VALUES (?, 1, ?, 0, 'id', 'id', 5, 0)")) {
                ps.setLong(1, TABLE_ID);
                ps.setInt(2, n);
                ps.executeUpdate();
            }
        }
    }

    private static void print(Connection conn, String what) throws SQLException {
        System.out.println(what + "  <- observer " + conn.unwrap(ObGroupConnection.class).getLastUsedAddrString());
    }
}
