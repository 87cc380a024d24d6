/*
 * Binds the Timestamp in args[1] to the parameter named by args[0]; a value that is not a
 * Timestamp, such as a java.util.Date, fails the cast.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SetTimestampByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setTimestamp((String) args[0], (Timestamp) args[1]);
        } else {
            // Applies the same guard as the other by-name handlers here.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
