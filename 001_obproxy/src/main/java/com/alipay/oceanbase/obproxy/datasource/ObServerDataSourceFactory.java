/*
 * Builds one Druid connection pool for a server location and wraps it in a holder whose destroy
 * closes that pool. createDruidDataSource derives url, username, password and pool name from the
 * DataSourceLocation, takes every other setting from the props map, and hands each value to the
 * matching DruidProperties constant in declaration order before calling init. Callers can pass
 * shared create and destroy schedulers; if either is null a warning is logged and the null is
 * still passed to the pool.
 */
package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.data.DataSourceLocation;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.alipay.oceanbase.obproxy.util.StringParser;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

public class ObServerDataSourceFactory {

    private static final Log logger = LogFactory.getLog("commonLogger");

    public static ObServerDataSourceHolder createDruidHolder(DataSourceLocation dsLocation,
                                                              Map<String, String> props) throws SQLException {
        // Passing null schedulers means this overload always logs the scheduler warning.
        return createDruidHolder(dsLocation, props, null, null);
    }

    public static ObServerDataSourceHolder createDruidHolder(final DataSourceLocation dsLocation,
                                                        final Map<String, String> props,
                                                        ScheduledExecutorService createScheduler,
                                                        ScheduledExecutorService destroyScheduler) throws SQLException {
        final DruidDataSource ds = createDruidDataSource(dsLocation, props, createScheduler, destroyScheduler);
        // The anonymous holder captures the single pool built above, so getDataSource returns the
        // same instance each time and destroy closes it; the props map is stored with the server
        // address.
        return new ObServerDataSourceHolder(dsLocation.getServer(), props) {
            @Override
            public DataSource getDataSource() {
                return ds;
            }
            @Override
            public void destroy() {
                ds.close();
            }
        };
    }

    private static DruidDataSource createDruidDataSource(DataSourceLocation dsLocation,
                                                         Map<String, String> inputProps,
                                                         ScheduledExecutorService createScheduler,
                                                         ScheduledExecutorService destroyScheduler)
                                                                                                   throws SQLException {

        if (null == createScheduler || null == destroyScheduler) {
            logger.warn("connection pool customer scheduler not set, it will be created by druid self.");
        }

        DruidDataSource druid = new DruidDataSource();
        druid.setCreateScheduler(createScheduler);
        druid.setDestroyScheduler(destroyScheduler);

        for (DruidProperties prop : DruidProperties.values()) {
            String value = null;
            // Comparing by name() is equivalent to comparing the constants themselves, since enum
            // names are unique.
            if (prop.name().equals(DruidProperties.url.name())) {
                value = StringParser.getMySqlConURL(dsLocation.getServer().getIp(), dsLocation.getServer().getPort(),
                                                   dsLocation.getDatabase());
            } else if (prop.name().equals(DruidProperties.username.name())) {
                value = dsLocation.getUsername();
                // A username without '@' gets "@" plus the non-blank tenantname prop, for example
                // "root" with tenant "t1" becomes "root@t1"; a name already containing '@' is kept
                // as given.
                if (-1 == value.indexOf('@')) {
                    String tenant = inputProps.get("tenantname");
                    if (StringUtils.isNotBlank(tenant)) {   // 补上租户名
                        value += ("@"+ tenant);
                    }
                }
            } else if (prop.name().equals(DruidProperties.password.name())) {
                value = dsLocation.getPassword();
            } else if (prop.name().equals(DruidProperties.name.name())) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM_dd HH_mm_ss");
                // Pool name pattern is ip_port[MM_dd HH_mm_ss][identity hash], so two pools for
                // the same server created in the same second still differ by the hash of the pool
                // object.
                value = String.format("%s_%s[%s][%d]", dsLocation.getServer().getIp(), dsLocation.getServer().getPort(),
                                      sdf.format(new Date()), System.identityHashCode(druid));
            } else if (prop.name().equals(DruidProperties.initialSize.name())) {
                value = inputProps.get(prop.name());
                String maxActive = inputProps.get(DruidProperties.maxActive.name());
                // With no initialSize but a maxActive, the initial size becomes a quarter of
                // maxActive with a floor of 1: maxActive 20 gives 5, maxActive 3 gives 0 and then
                // 1. A non-numeric maxActive throws NumberFormatException here, before maxActive's
                // own setter runs.
                if (StringUtils.isBlank(value) && StringUtils.isNotBlank(maxActive)) {
                    // 设置默认值
                    int defaultInitialSize = Integer.parseInt(maxActive)/4;
                    defaultInitialSize = (defaultInitialSize <= 0)? 1 : defaultInitialSize;
                    value = String.valueOf(defaultInitialSize);
                }
            } else {
                // Other settings are looked up under the constant's name; a missing key gives
                // null, which each setter treats as blank and replaces with its default.
                value = inputProps.get(prop.name());
            }

            prop.setValue(druid, value);
        }

        try {
            // These fixed settings are applied after the loop so no prop can override them before
            // init.
            druid.setUseLocalSessionState(false);
            druid.setDriverClassLoader(DruidDataSource.class.getClassLoader());
            druid.init();
            return druid;
        } catch (SQLException e) {
            // A pool whose init fails is closed before the exception is rethrown, so the caller
            // gets no holder and the failed pool is not left open.
            druid.close();
            throw e;
        }
    }

    @SuppressWarnings("unused")
    private static MysqlDataSource createMysqlDataSource(ObServerAddr server, Map<String, String> props)
                                                                                                        throws SQLException {
        return null;
    }

}
