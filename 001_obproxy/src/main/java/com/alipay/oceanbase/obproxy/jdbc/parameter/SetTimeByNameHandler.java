/*
 * Binds the java.sql.Time in args[1] to the parameter named in args[0], using the driver's default
 * calendar.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;

public class SetTimeByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setTime((String) args[0], (Time) args[1]);
        } else {
            // Only callable statements support setTime by name.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
