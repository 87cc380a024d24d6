/*
 * Binds a java.sql.Date to a named parameter together with a Calendar, reading name, date and
 * calendar from objects[0], objects[1] and objects[2].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

public class SetDateByNameWithCalHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The Calendar is passed to the driver with the date; a java.util.Date in slot 1 or a
            // non-Calendar in slot 2 throws ClassCastException.
            callableStatement.setDate((String) objects[0], (Date) objects[1], (Calendar) objects[2]);
        } else {
            // Non-callable statements cannot bind by name and are rejected here.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
