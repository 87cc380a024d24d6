package com.alipay.oceanbase.obproxy.mysql.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the vendor-modified MySQL driver's Driver: takes jdbc:oceanbase:// and
 * jdbc:mysql:// URLs and hands the wire work to MariaDB Connector/J (as jdbc:mariadb://), giving
 * back its connection as a ConnectionImpl. Registered with DriverManager when loaded, and listed
 * in META-INF/services so DriverManager finds it by URL.
 */
public class Driver implements java.sql.Driver {

    private static final String[]       PREFIXES = { "jdbc:oceanbase:", "jdbc:mysql:" };

    private final org.mariadb.jdbc.Driver served   = new org.mariadb.jdbc.Driver();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** null for a URL of another driver, as DriverManager expects. */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        String servedUrl = servedUrl(url);
        if (null == servedUrl) {
            return null;
        }
        org.mariadb.jdbc.Connection conn;
        try {
            conn = served.connect(servedUrl, info);
        } catch (SQLException e) {
            throw ServedCalls.translate(e, null);
        }
        return new ConnectionImpl(conn);
    }

    @Override
    public boolean acceptsURL(String url) {
        return null != servedUrl(url);
    }

    private static String servedUrl(String url) {
        if (null != url) {
            for (String prefix : PREFIXES) {
                if (url.startsWith(prefix)) {
                    return "jdbc:mariadb:" + url.substring(prefix.length());
                }
            }
        }
        return null;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return served.getPropertyInfo(servedUrl(url), info);
    }

    @Override
    public int getMajorVersion() {
        return served.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return served.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return served.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
