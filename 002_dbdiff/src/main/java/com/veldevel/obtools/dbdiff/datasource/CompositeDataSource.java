/*
 * Wraps two DataSource instances belonging to one tenant. Every standard DataSource call,
 * including both getConnection variants, is passed to the direct source. getProxyroConnection is
 * the only way to reach the second pool. close shuts the two sources down one after the other, so
 * a failure on the first does not keep the second open.
 */
package com.veldevel.obtools.dbdiff.datasource;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组合的DataSource，其中包含两种Datasource实例，包括直连和代理ro用户的连接池
 */
public class CompositeDataSource implements DataSource, Closeable {

    private static final Logger log = LoggerFactory.getLogger(CompositeDataSource.class);

    private final String tenant;
    private final DataSource directDataSource;
    private final DataSource proxyroDataSource;


    public CompositeDataSource(@NonNull String tenant, @NonNull DataSource directDataSource, @NonNull DataSource proxyroDataSource) {
        this.tenant = tenant;
        this.directDataSource = directDataSource;
        this.proxyroDataSource = proxyroDataSource;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.directDataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.directDataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.directDataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return this.directDataSource.getLoginTimeout();
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.directDataSource.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return this.directDataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return this.directDataSource.isWrapperFor(iface);
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Plain connection requests are always served by the direct source; code that needs a
        // connection from the proxyro pool must call getProxyroConnection explicitly.
        return this.directDataSource.getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return this.directDataSource.getConnection(username, password);
    }

    /*-----------------------------------------------------------------------------------
     * Extension method of CompositeDataSource
     *-----------------------------------------------------------------------------------*/

    /**
     * 获取代理ro用户连接池中的连接
     */
    public Connection getProxyroConnection() throws SQLException {
        // Takes no credentials, so whatever user the proxyro pool was configured with is the one
        // the connection runs as.
        return this.proxyroDataSource.getConnection();
    }

    /**
     * 释放DataSource持有的连接池资源
     */
    @Override
    public void close() throws IOException {

        // A source is closed only if it implements Closeable, otherwise it is left alone. Any
        // exception is caught and logged at info level without its cause, so close never
        // propagates a delegate failure and the proxyro source is still attempted after the direct
        // one fails.
        if (directDataSource != null && directDataSource instanceof Closeable) {
            try {
                ((Closeable) directDataSource).close();
            } catch (Exception ex) {
                log.info("Close direct DataSource failed, ignore it");
            }
        }

        if (proxyroDataSource != null && proxyroDataSource instanceof Closeable) {
            try {
                ((Closeable) proxyroDataSource).close();
            } catch (Exception ex) {
                log.info("Close proxyro DataSource failed, ignore it");
            }
        }

    }

    public String getTenant() {
        return tenant;
    }
}
