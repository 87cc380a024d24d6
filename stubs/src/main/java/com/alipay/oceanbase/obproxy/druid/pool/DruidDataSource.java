package com.alipay.oceanbase.obproxy.druid.pool;

import com.alipay.oceanbase.obproxy.druid.stock.pool.DataSourceClosedException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.Driver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Stand-in for the vendor-modified druid's DruidDataSource. The pooling is stock druid 1.0.18's
 * (relocated in deps/ to ...druid.stock.pool); this class wraps it with the settings 001 makes
 * and adds getConnectionIfNotFull and executeDiscardConnection. Physical connections come from
 * the driver stand-in (jdbc:oceanbase:// and jdbc:mysql:// URLs), whatever the URL names, and
 * are lent as DruidPooledConnection. The pool's timeout and disabled/closed errors come out as
 * GetConnectionTimeoutException and DataSourceDisableException of this package.
 */
public class DruidDataSource implements DataSource {

    private final com.alipay.oceanbase.obproxy.druid.stock.pool.DruidDataSource pool = new com.alipay.oceanbase.obproxy.druid.stock.pool.DruidDataSource();

    public DruidDataSource() {
        pool.setDriverClassName(Driver.class.getName());
    }

    public void setName(String name) {
        pool.setName(name);
    }

    public void setUrl(String jdbcUrl) {
        pool.setUrl(jdbcUrl);
    }

    public void setUsername(String username) {
        pool.setUsername(username);
    }

    public void setPassword(String password) {
        pool.setPassword(password);
    }

    /** "key=value;key=value" handed to the driver. */
    public void setConnectionProperties(String connectionProperties) {
        pool.setConnectionProperties(connectionProperties);
    }

    public void setInitialSize(int initialSize) {
        pool.setInitialSize(initialSize);
    }

    public void setMinIdle(int minIdle) {
        pool.setMinIdle(minIdle);
    }

    public void setMaxActive(int maxActive) {
        pool.setMaxActive(maxActive);
    }

    public void setMaxWait(long maxWaitMillis) {
        pool.setMaxWait(maxWaitMillis);
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        pool.setTestWhileIdle(testWhileIdle);
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        pool.setTestOnBorrow(testOnBorrow);
    }

    public void setTestOnReturn(boolean testOnReturn) {
        pool.setTestOnReturn(testOnReturn);
    }

    public void setTimeBetweenEvictionRunsMillis(long millis) {
        pool.setTimeBetweenEvictionRunsMillis(millis);
    }

    public void setMinEvictableIdleTimeMillis(long millis) {
        pool.setMinEvictableIdleTimeMillis(millis);
    }

    public void setMaxEvictableIdleTimeMillis(long millis) {
        pool.setMaxEvictableIdleTimeMillis(millis);
    }

    public void setQueryTimeout(int seconds) {
        pool.setQueryTimeout(seconds);
    }

    public void setValidationQueryTimeout(int seconds) {
        pool.setValidationQueryTimeout(seconds);
    }

    public void setValidationQuery(String validationQuery) {
        pool.setValidationQuery(validationQuery);
    }

    public void setSharePreparedStatements(boolean sharePreparedStatements) {
        pool.setSharePreparedStatements(sharePreparedStatements);
    }

    public void setMaxOpenPreparedStatements(int maxOpenPreparedStatements) {
        pool.setMaxOpenPreparedStatements(maxOpenPreparedStatements);
    }

    public void setConnectionInitSqls(Collection<? extends Object> connectionInitSqls) {
        pool.setConnectionInitSqls(connectionInitSqls);
    }

    public void setBreakAfterAcquireFailure(boolean breakAfterAcquireFailure) {
        pool.setBreakAfterAcquireFailure(breakAfterAcquireFailure);
    }

    public void setConnectionErrorRetryAttempts(int connectionErrorRetryAttempts) {
        pool.setConnectionErrorRetryAttempts(connectionErrorRetryAttempts);
    }

    public void setLogAbandoned(boolean logAbandoned) {
        pool.setLogAbandoned(logAbandoned);
    }

    public void setRemoveAbandoned(boolean removeAbandoned) {
        pool.setRemoveAbandoned(removeAbandoned);
    }

    /** A null scheduler lets the pool start its own thread. */
    public void setCreateScheduler(ScheduledExecutorService createScheduler) {
        pool.setCreateScheduler(createScheduler);
    }

    public void setDestroyScheduler(ScheduledExecutorService destroyScheduler) {
        pool.setDestroyScheduler(destroyScheduler);
    }

    public void setUseLocalSessionState(boolean useLocalSessionState) {
        pool.setUseLocalSessionState(useLocalSessionState);
    }

    public void setDriverClassLoader(ClassLoader driverClassLoader) {
        pool.setDriverClassLoader(driverClassLoader);
    }

    public void init() throws SQLException {
        pool.init();
    }

    public void close() {
        pool.close();
    }

    @Override
    public DruidPooledConnection getConnection() throws SQLException {
        try {
            return new DruidPooledConnection(this, pool.getConnection());
        } catch (com.alipay.oceanbase.obproxy.druid.stock.pool.GetConnectionTimeoutException e) {
            throw raised(new GetConnectionTimeoutException(e.getMessage(), e.getCause()), e);
        } catch (com.alipay.oceanbase.obproxy.druid.stock.pool.DataSourceDisableException e) {
            throw raised(new DataSourceDisableException("dataSource disabled"), e);
        } catch (DataSourceClosedException e) {
            throw raised(new DataSourceDisableException(e.getMessage()), e);
        }
    }

    /**
     * A connection only when one is idle or the pool may still open one; null when all are lent
     * and the pool is full, instead of waiting.
     */
    public DruidPooledConnection getConnectionIfNotFull() throws SQLException {
        if (0 == pool.getPoolingCount() && pool.getActiveCount() >= pool.getMaxActive()) {
            return null;
        }
        return getConnection();
    }

    /**
     * Closes the physical connection and drops it from the pool instead of taking it back; the
     * pooled connection is disabled, so its close does nothing. A connection already back in the
     * pool or already discarded is left alone.
     */
    public void executeDiscardConnection(DruidPooledConnection conn, Throwable error) {
        com.alipay.oceanbase.obproxy.druid.stock.pool.DruidPooledConnection pooled = conn.pooled;
        if (null != pooled.getConnectionHolder() && !pooled.isDisable()) {
            pool.discardConnection(pooled.getConnection());
            pooled.disable(error);
        }
    }

    private static SQLException raised(SQLException raised, SQLException poolError) {
        raised.setStackTrace(poolError.getStackTrace());
        return raised;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return new DruidPooledConnection(this,
            (com.alipay.oceanbase.obproxy.druid.stock.pool.DruidPooledConnection) pool.getConnection(
                username, password));
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return pool.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        pool.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        pool.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return pool.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public String toString() {
        return pool.getName();
    }
}
