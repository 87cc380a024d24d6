/*
 * Runs SQL against a DataSource and hands each ResultSet to a caller-supplied handler that turns
 * it into one object, a collection or a map. The plain methods take a connection from the wrapped
 * source and bind args by position. The FromSysTable variants need a CompositeDataSource and use
 * the connection from getProxyroConnection. On it they set the session query timeout first, then
 * bind the tenant ahead of the caller's args. Every failure inside a call is logged with its SQL
 * and rethrown as SQLException.
 */
package com.veldevel.obtools.dbdiff.jdbc.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.veldevel.obtools.dbdiff.datasource.CompositeDataSource;
import com.veldevel.obtools.dbdiff.jdbc.JdbcOperation;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcTemplate implements JdbcOperation {
    private static final Logger log = LoggerFactory.getLogger(JdbcTemplate.class);
    /**
     * Session-scoped, so it only affects the connection it runs on; each FromSysTable method runs
     * it on the same connection just before its query.
     */
    private static final String SET_SESSION_QUERY_TIMEOUT = "set @@session.ob_query_timeout=1000000000000;";

    /**
     * May be any DataSource; only a CompositeDataSource enables the FromSysTable methods, the
     * others fall back to null or empty results.
     */
    private final DataSource dataSource;

    public JdbcTemplate(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * execute SQL statement
     * @param sql SQL string
     */
    @Override
    public void execute(String sql) throws SQLException {
        // Uses a plain Statement, so sql runs exactly as given with no parameters; connection and
        // statement are closed even when execute throws.
        try (Connection conn = dataSource.getConnection(); Statement pstmt = conn.createStatement()) {
            pstmt.execute(sql);
        } catch (Exception ex) {
            log.error("SQL: " + sql, ex);
            throw new SQLException(ex);
        }
    }

    /**
     * @param sql     SQL query string
     * @param handler {@link ResultHandler}
     * @param <T>     Expect single object type
     * @return Object
     */
    @Override
    public <T> T query(String sql, Object[] args, ResultHandler<T> handler) throws SQLException {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so args[0] binds to the first placeholder; a null args
            // array binds nothing, which suits SQL without placeholders.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    pstmt.setObject(i + 1, args[i]);
                }
            }
            // The result set is closed before the connection and before this method returns, so
            // the handler must read everything it needs inside extract and must not keep rs.
            try (ResultSet rs = pstmt.executeQuery()) {
                return handler.extract(rs);
            }
        } catch (Exception ex) {
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    @Override
    public <T> T queryFromSysTable(String sql, Object[] args, ResultHandler<T> handler) throws SQLException {
        // Guard before the cast below; without a CompositeDataSource the call logs and returns
        // null instead of throwing, so callers must check for null.
        if (!isCompositeDataSource()) {
            log.error("Query object from system table failed as without xxx@sys");
            return null;
        }
        CompositeDataSource compositeDataSource = (CompositeDataSource) dataSource;
        // The tenant always takes the first placeholder and caller args shift by one: args {"t1"}
        // gives argList [tenant, "t1"], bound to positions 1 and 2, so the SQL's first ? must be
        // the tenant.
        List<Object> argList = Lists.newArrayList(compositeDataSource.getTenant());
        if (args != null) {
            argList.addAll(Arrays.stream(args).collect(Collectors.toList()));
        }
        try (Connection conn = compositeDataSource.getProxyroConnection()) {
            try (Statement stmt = conn.createStatement()) {
                // Runs on the same connection before the prepared query so the session timeout
                // applies to it; a failure here aborts the query and is wrapped like any other.
                stmt.execute(SET_SESSION_QUERY_TIMEOUT);
            }
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < argList.size(); i++) {
                    pstmt.setObject(i + 1, argList.get(i));
                }
                try (ResultSet rs = pstmt.executeQuery()) {
                    return handler.extract(rs);
                }
            }
        } catch (Exception ex) {
            // Logs the caller's args, not argList, so the tenant value does not appear in this
            // message.
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    /**
     * @param sql     SQL query string
     * @param handler {@link ResultsHandler}
     * @param <T>     Expect multiple object type
     * @return Collection of objects
     */
    @Override
    public <T> Collection<T> queryList(String sql, Object[] args, ResultsHandler<T> handler) throws SQLException {
        // Same binding and cleanup as query; the handler decides how rows become elements,
        // including what an empty result set yields.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql);) {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    pstmt.setObject(i + 1, args[i]);
                }
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                return handler.extract(rs);
            }
        } catch (Exception ex) {
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    @Override
    public <T> Collection<T> queryListFromSysTable(String sql, Object[] args, ResultsHandler<T> handler) throws SQLException {
        // Unlike queryFromSysTable, a missing CompositeDataSource yields a new empty mutable list
        // instead of null.
        if (!isCompositeDataSource()) {
            log.error("Query object list from system table failed as without xxx@sys");
            return Lists.newArrayList();
        }
        CompositeDataSource compositeDataSource = (CompositeDataSource) dataSource;
        List<Object> argList = Lists.newArrayList(compositeDataSource.getTenant());
        if (args != null) {
            argList.addAll(Arrays.stream(args).collect(Collectors.toList()));
        }
        try (Connection conn = compositeDataSource.getProxyroConnection()) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute(SET_SESSION_QUERY_TIMEOUT);
            }
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < argList.size(); i++) {
                    pstmt.setObject(i + 1, argList.get(i));
                }
                try (ResultSet rs = pstmt.executeQuery()) {
                    return handler.extract(rs);
                }
            }
        } catch (Exception ex) {
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    /**
     * @param sql     SQL query string
     * @param handler {@link ResultMapHandler}
     * @param <K>     Expect key type
     * @param <V>     Expect value type
     * @return Dict of {@code K}-{@code V}
     */
    @Override
    public <K, V> Map<K, V> queryMap(String sql, Object[] args, ResultMapHandler<K, V> handler) throws SQLException {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql);) {
            // Null or empty args both bind nothing.
            if (args != null && args.length != 0) {
                for (int i = 0; i < args.length; i++) {
                    pstmt.setObject(i + 1, args[i]);
                }
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                return handler.extract(rs);
            }
        } catch (Exception ex) {
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    @Override
    public <K, V> Map<K, V> queryMapFromSysTable(String sql, Object[] args, ResultMapHandler<K, V> handler) throws SQLException {
        // Without a CompositeDataSource the result is a new empty mutable map, not null.
        if (!isCompositeDataSource()) {
            log.error("Query object map from system table failed as without xxx@sys");
            return Maps.newLinkedHashMap();
        }
        CompositeDataSource compositeDataSource = (CompositeDataSource) dataSource;
        List<Object> argList = Lists.newArrayList(compositeDataSource.getTenant());
        if (args != null && args.length != 0) {
            argList.addAll(Arrays.stream(args).collect(Collectors.toList()));
        }
        // Same sequence as the other FromSysTable methods: timeout statement, then the prepared
        // query with tenant-first parameters, all on one connection.
        try (Connection conn = compositeDataSource.getProxyroConnection()) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute(SET_SESSION_QUERY_TIMEOUT);
            }
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < argList.size(); i++) {
                    pstmt.setObject(i + 1, argList.get(i));
                }
                try (ResultSet rs = pstmt.executeQuery()) {
                    return handler.extract(rs);
                }
            }
        } catch (Exception ex) {
            log.error("SQL: {}, Args: {}", sql, args, ex);
            throw new SQLException(ex);
        }
    }

    /**
     * Tells callers whether the FromSysTable methods can run; each of them checks this before
     * casting dataSource.
     */
    public boolean isCompositeDataSource() {
        return dataSource instanceof CompositeDataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
