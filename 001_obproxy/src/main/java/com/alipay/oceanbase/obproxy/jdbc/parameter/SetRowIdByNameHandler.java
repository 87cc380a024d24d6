package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.RowId;
import java.sql.SQLException;

/**
 * args[1] must be a java.sql.RowId. Only a CallableStatement can bind it by parameter name.
 */
public class SetRowIdByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setRowId((String) args[0], (RowId) args[1]);
        } else {
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
