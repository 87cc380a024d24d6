/*
 * Timestamp variant that takes a Calendar in args[2] for setTimestamp to use with the value; args
 * needs at least three elements.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class SetTimestampByNameWithCalHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setTimestamp((String) args[0], (Timestamp) args[1],
                (Calendar) args[2]);
        } else {
            // Name-based setTimestamp exists only on CallableStatement, hence this error.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
