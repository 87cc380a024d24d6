package com.veldevel.stubs.hosts;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for an OB cluster on this machine: the system tables of database {@code oceanbase} on a
 * MariaDB server (schema {@code oceanbase-schema.sql} beside this class), N observers (an {@link ObserverRelay}
 * each, in front of that MariaDB) registered in {@code __all_virtual_proxy_server_stat} and
 * {@code __all_virtual_zone_stat} (one zone), each giving the cluster's server version (default
 * {@value #SERVER_VERSION}) as {@code ob_server_version}, and a {@link ConfigServer} listing them. Loopback only;
 * MariaDB is expected to run with grant tables skipped (stubs/bin/start-mariadb.sh), so no password
 * is checked. The cluster owns the server and zone rows of its MariaDB: clusters that run at the same
 * time use different MariaDB servers.
 * <p>
 * In a test: {@code StandinCluster c = new StandinCluster("127.0.0.1", 3306, "c1").start(2);
 * c.addTenant("t1"); ... c.getConfigUrl() ... c.close();}. From the shell: stubs/bin/start-ob-cluster.sh.
 */
public class StandinCluster implements Closeable {

    public static final String ZONE = "z1";
    public static final String REGION = "r1";
    public static final String IDC = "idc1";
    public static final String SERVER_VERSION = "3.2.3";

    private final String mariadbHost;
    private final int mariadbPort;
    private final String clusterName;
    private final String serverVersion;
    private final List<ObserverRelay> observers = new ArrayList<ObserverRelay>();
    private ConfigServer configServer;

    public StandinCluster(String mariadbHost, int mariadbPort, String clusterName) {
        this(mariadbHost, mariadbPort, clusterName, SERVER_VERSION);
    }

    public StandinCluster(String mariadbHost, int mariadbPort, String clusterName, String serverVersion) {
        this.mariadbHost = mariadbHost;
        this.mariadbPort = mariadbPort;
        this.clusterName = clusterName;
        this.serverVersion = serverVersion;
    }

    /**
     * Loads the schema, starts the observers on observerPorts (as many as given) and the config
     * server on configPort (0 picks free ports), and registers the observers.
     */
    public StandinCluster start(List<Integer> observerPorts, int configPort) throws IOException, SQLException {
        try (Connection conn = open(""); Statement stmt = conn.createStatement()) {
            stmt.execute(readSchema());
        }
        for (int port : observerPorts) {
            observers.add(new ObserverRelay(port, mariadbHost, mariadbPort, serverVersion));
        }
        configServer = new ConfigServer(configPort, clusterName, 1);
        List<String> addrs = new ArrayList<String>();
        for (ObserverRelay o : observers) {
            addrs.add(o.getHost() + ":" + o.getPort());
        }
        configServer.setObservers(addrs);
        configServer.setIdcRegions(Collections.singletonMap(IDC, REGION));
        registerObservers();
        return this;
    }

    /** Starts n observers on free ports, the config server on a free port too. */
    public StandinCluster start(int n) throws IOException, SQLException {
        return start(Collections.nCopies(n, 0), 0);
    }

    /** Replaces the zone and server rows with one active zone and the running observers. */
    public void registerObservers() throws SQLException {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("DELETE FROM __all_virtual_zone_stat");
            stmt.executeUpdate("DELETE FROM __all_virtual_proxy_server_stat");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_zone_stat"
                    + " (zone, is_merging, status, region, spare4, spare5) VALUES (?, 0, 'ACTIVE', ?, ?, 'ReadWrite')")) {
                ps.setString(1, ZONE);
                ps.setString(2, REGION);
                ps.setString(3, IDC);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_server_stat"
                    + " (svr_ip, svr_port, zone, status, start_service_time, stop_time) VALUES (?, ?, ?, 'ACTIVE', ?, 0)")) {
                for (ObserverRelay o : observers) {
                    ps.setString(1, o.getHost());
                    ps.setLong(2, o.getPort());
                    ps.setString(3, ZONE);
                    ps.setLong(4, System.currentTimeMillis() * 1000);
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * Registers a tenant: one {@code __all_dummy} row per observer in {@code __all_virtual_proxy_schema}
     * (the first observer leader, the others followers), replacing the tenant's earlier rows.
     */
    public void addTenant(String tenant) throws SQLException {
        try (Connection conn = connect()) {
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM __all_virtual_proxy_schema"
                    + " WHERE tenant_name = ? AND table_name = '__all_dummy'")) {
                ps.setString(1, tenant);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO __all_virtual_proxy_schema"
                    + " (tenant_name, database_name, table_name, partition_id, svr_ip, sql_port, table_id, table_type,"
                    + " role, part_num, replica_num, schema_version, spare1)"
                    + " VALUES (?, 'oceanbase', '__all_dummy', 0, ?, ?, 1099511627911, 0, ?, 1, ?, 0, 0)")) {
                for (int i = 0; i < observers.size(); i++) {
                    ps.setString(1, tenant);
                    ps.setString(2, observers.get(i).getHost());
                    ps.setLong(3, observers.get(i).getPort());
                    ps.setInt(4, i == 0 ? 1 : 2);
                    ps.setInt(5, observers.size());
                    ps.executeUpdate();
                }
            }
        }
    }

    /** A connection to database oceanbase of the MariaDB behind the observers, to set up rows. */
    public Connection connect() throws SQLException {
        return open("oceanbase");
    }

    private Connection open(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://" + mariadbHost + ":" + mariadbPort + "/" + database
                + "?allowMultiQueries=true", "root", "");
    }

    public List<ObserverRelay> getObservers() {
        return Collections.unmodifiableList(observers);
    }

    /** The root-service list URL to configure the data source with. */
    public String getConfigUrl() {
        return configServer.getRsListUrl();
    }

    public String getClusterName() {
        return clusterName;
    }

    @Override
    public void close() {
        for (ObserverRelay o : observers) {
            o.close();
        }
        if (configServer != null) {
            configServer.close();
        }
    }

    private static String readSchema() throws IOException {
        try (InputStream in = StandinCluster.class.getResourceAsStream("oceanbase-schema.sql")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts a cluster and runs until killed. Options (defaults): --mariadb-port (3306), --cluster
     * (obcluster), --tenant (obtenant; may repeat), --observers (2), --observer-port (2881; observer i
     * listens on it + i, 0 = free ports), --config-port (8080), --server-version (3.2.3). Prints the config
     * URL and the observers.
     */
    public static void main(String[] args) throws Exception {
        int mariadbPort = 3306;
        String cluster = "obcluster";
        List<String> tenants = new ArrayList<String>();
        int n = 2;
        int observerPort = 2881;
        int configPort = 8080;
        String serverVersion = SERVER_VERSION;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--mariadb-port": mariadbPort = Integer.parseInt(v); break;
                case "--cluster": cluster = v; break;
                case "--tenant": tenants.add(v); break;
                case "--observers": n = Integer.parseInt(v); break;
                case "--observer-port": observerPort = Integer.parseInt(v); break;
                case "--config-port": configPort = Integer.parseInt(v); break;
                case "--server-version": serverVersion = v; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (tenants.isEmpty()) {
            tenants.add("obtenant");
        }
        List<Integer> ports = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            ports.add(observerPort == 0 ? 0 : observerPort + i);
        }
        StandinCluster c = new StandinCluster("127.0.0.1", mariadbPort, cluster, serverVersion)
            .start(ports, configPort);
        for (String t : tenants) {
            c.addTenant(t);
        }
        System.out.println("config url: " + c.getConfigUrl());
        for (ObserverRelay o : c.getObservers()) {
            System.out.println("observer: " + o.getHost() + ":" + o.getPort());
        }
        System.out.println("tenants: " + tenants);
        System.out.flush();
        Thread.currentThread().join();
    }
}
