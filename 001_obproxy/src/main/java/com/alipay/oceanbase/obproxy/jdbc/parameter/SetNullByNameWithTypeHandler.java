/*
 * Works like the plain null handler, but passes the String in args[2] as the type name, the third
 * argument of setNull.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNullByNameWithTypeHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNull((String) args[0], ((Integer) args[1]).intValue(),
                (String) args[2]);
        } else {
            // Other statement types cannot bind by name, so the call fails with SQLException
            // rather than a ClassCastException.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
