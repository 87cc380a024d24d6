/*
 * Supplies one shared HbaseConnection through the DataSource interface. The connection is created
 * lazily from the ip, port, user and password setters on the first getConnection call, and later
 * calls return the same instance. close shuts that instance down if it was created. Every other
 * DataSource method throws UnsupportedOperationException.
 */
package com.veldevel.obtools.dbdiff.datasource;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.ConnectionFactory;

public class HbaseDataSource implements DataSource, Closeable {


    /**
     * Volatile so a thread that sees a non-null value also sees a fully constructed connection;
     * the double-checked creation in getConnection depends on this.
     */
    private volatile HbaseConnection connection;

    private String ip;
    private String port;
    private String user;
    private String password;

    @SneakyThrows
    @Override
    public Connection getConnection() throws SQLException {

        // The unsynchronized check keeps the common path lock-free once the connection exists; the
        // second check inside the lock stops two racing first callers from both creating a
        // connection.
        if (connection == null){

            synchronized (this){

                if (connection == null){

                    Configuration conf = HBaseConfiguration.create();

                    conf.set("hbase.zookeeper.quorum", ip + ":" + port);
                    conf.set("hbase.client.username", user);
                    conf.set("hbase.client.password", password);

                    connection = new HbaseConnection(ConnectionFactory.createConnection(conf));
                }

            }

        }

        return connection;

    }

    /**
     * Does not reset the field, so getConnection after close returns the same closed instance
     * instead of building a new one.
     */
    @Override
    public void close() throws IOException {
        if (connection != null){
            connection.close();
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException("not implements");

    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedOperationException("not implements");

    }

    /**
     * Changes through these setters after the first getConnection have no effect, because the
     * connection is built only once and never rebuilt.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
