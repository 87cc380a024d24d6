/*
 * Sets the String in args[1] on the parameter named in args[0]; a null value passes through the
 * cast to the driver unchanged.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetStringByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setString((String) args[0], (String) args[1]);
        } else {
            // Refuses the statement the same way as the other by-name handlers.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
