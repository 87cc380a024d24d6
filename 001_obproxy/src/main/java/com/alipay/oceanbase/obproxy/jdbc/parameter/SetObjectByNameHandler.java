/*
 * Passes args[1] uncast to setObject, so the driver chooses the SQL type; only the name in args[0]
 * has to be a String.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetObjectByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setObject((String) args[0], args[1]);
        } else {
            // Guards against statements that have no named parameters.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
