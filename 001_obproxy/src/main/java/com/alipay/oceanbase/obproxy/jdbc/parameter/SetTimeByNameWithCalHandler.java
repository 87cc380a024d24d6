/*
 * Works like the plain time handler, but args[2] supplies the Calendar that setTime uses to build
 * the value, so args needs three elements.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class SetTimeByNameWithCalHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setTime((String) args[0], (Time) args[1], (Calendar) args[2]);
        } else {
            // Other statements cannot address parameters by name.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
