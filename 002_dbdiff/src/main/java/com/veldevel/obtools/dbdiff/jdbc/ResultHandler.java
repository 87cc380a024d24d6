package com.veldevel.obtools.dbdiff.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the open result set into one value. The caller closes the set after this returns.
 */
public interface ResultHandler<T> {
    /**
     * @param rs JDBC {@link ResultSet}
     */
    T extract(ResultSet rs) throws SQLException;
}
