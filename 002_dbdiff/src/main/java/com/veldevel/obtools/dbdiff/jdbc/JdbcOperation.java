/*
 * Declares SQL execution plus three query shapes, each returning what a caller-supplied handler
 * builds from the ResultSet: one object, a collection or a map. Each shape has a FromSysTable twin
 * with the same parameters, and args are positional bind values.
 */
package com.veldevel.obtools.dbdiff.jdbc;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

public interface JdbcOperation {
    void execute(String sql) throws SQLException;

    <T> T query(String sql, Object[] args, ResultHandler<T> handler) throws SQLException;

    <T> T queryFromSysTable(String sql, Object[] args, ResultHandler<T> handler) throws SQLException;

    <T> Collection<T> queryList(String sql, Object[] args, ResultsHandler<T> handler) throws SQLException;

    <T> Collection<T> queryListFromSysTable(String sql, Object[] args, ResultsHandler<T> handler) throws SQLException;

    <K, V> Map<K, V> queryMap(String sql, Object[] args, ResultMapHandler<K, V> handler) throws SQLException;

    <K, V> Map<K, V> queryMapFromSysTable(String sql, Object[] args, ResultMapHandler<K, V> handler) throws SQLException;
}
