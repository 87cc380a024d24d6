/*
 * Contract for turning a whole ResultSet into one collection.
 */
package com.veldevel.obtools.dbdiff.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public interface ResultsHandler<T> {
    Collection<T> extract(ResultSet rs) throws SQLException;
}
