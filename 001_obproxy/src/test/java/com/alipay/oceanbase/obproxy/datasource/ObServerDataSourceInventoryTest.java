/*
 * Checks ObServerDataSourceInventory against a MariaDB host: one pool is kept per server address,
 * a reloaded pool setting reaches a pool already lent out, and destroy releases the pools and
 * refuses later requests. The use count in ObServerThreadPoolManager is expected to rise with the
 * pool and drop back to 0 on destroy.
 */
package com.alipay.oceanbase.obproxy.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.thread.ObServerThreadPoolManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Needs the MariaDB host (stubs/bin/start-mariadb.sh); MARIADB_HOST/MARIADB_PORT or -Dmariadb.host/port. */
class ObServerDataSourceInventoryTest {

    private static final String HOST = System.getProperty("mariadb.host",
        null == System.getenv("MARIADB_HOST") ? "127.0.0.1" : System.getenv("MARIADB_HOST"));
    /**
     * Parsed as a long because ObServerAddr takes the port as one.
     */
    private static final long   PORT = Long.parseLong(System.getProperty("mariadb.port",
        null == System.getenv("MARIADB_PORT") ? "3306" : System.getenv("MARIADB_PORT")));

    @Test
    void keepsOnePoolPerServerPushesAReloadAndDestroysThePools() throws SQLException {
        Map<String, String> props = new HashMap<String, String>();
        props.put("username", "stmt001");
        props.put("password", "");
        props.put("tenantname", "t1");
        props.put("clustername", "c1");
        props.put("database", "information_schema");
        props.put("maxActive", "2");
        ObServerDataSourceInventory inventory = new ObServerDataSourceInventory();
        inventory.setDatasourceProps(props);
        ObServerAddr addr = new ObServerAddr(HOST, PORT);

        ObServerDataSourceHolder holder = inventory.getDataSource(addr);
        // A new but equal address must return the same holder, so the inventory keys its pools by
        // address value.
        assertSame(holder, inventory.getDataSource(new ObServerAddr(HOST, PORT)));
        // Creating the pool registered the address once with the thread pool manager.
        assertEquals(1, ObServerThreadPoolManager.getInstance().getUseCount(addr));
        DruidDataSource pool = (DruidDataSource) holder.getDataSource();
        try (Connection conn = pool.getConnection();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("select database()")) {
            rs.next();
            assertEquals("information_schema", rs.getString(1));

            // the live pool follows a reload: with one connection lent, a limit of 1 is full
            inventory.reloadDataSourceProperty("maxActive", "1");
            assertEquals(1, inventory.getMaxActive());
            assertNull(pool.getConnectionIfNotFull());
        }
        inventory.destroy();
        // Destroy gives up the address's use of the thread pool manager.
        assertEquals(0, ObServerThreadPoolManager.getInstance().getUseCount(addr));
        assertThrows(SQLException.class, () -> pool.getConnection());
        // The destroyed inventory no longer creates pools, even for an address it knew.
        assertThrows(SQLException.class, () -> inventory.getDataSource(addr));
    }
}
