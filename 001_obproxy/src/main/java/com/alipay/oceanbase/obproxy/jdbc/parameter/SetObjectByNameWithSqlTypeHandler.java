/*
 * Binds args[1] with setObject under the name in args[0], using args[2] as an Integer SQL type
 * code; it is unboxed, so it must not be null.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetObjectByNameWithSqlTypeHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setObject((String) args[0], args[1],
                ((Integer) args[2]).intValue());
        } else {
            // Raises the same error as the other by-name handlers.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
