/*
 * Sets the parameter named in args[0] to SQL NULL, with args[1] an Integer SQL type code unboxed
 * to int; a null there throws NullPointerException.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNullByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNull((String) args[0], ((Integer) args[1]).intValue());
        } else {
            // PreparedStatement has no name-based setNull.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
