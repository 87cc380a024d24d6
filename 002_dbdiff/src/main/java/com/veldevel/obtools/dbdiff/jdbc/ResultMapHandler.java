/*
 * Contract for turning a whole ResultSet into one key-value map.
 */
package com.veldevel.obtools.dbdiff.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public interface ResultMapHandler<K, V> {
    Map<K, V> extract(ResultSet rs) throws SQLException;
}
