package com.alipay.oceanbase.obproxy.resultset;

import java.sql.ResultSet;

/**
 * Wraps the driver result set that ObStatement.getObResultSet hands out. The wrapped result set
 * may be null when the statement produced none.
 */
public class ObResultSet {

    private final ResultSet resultSet;

    public ObResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }
}
