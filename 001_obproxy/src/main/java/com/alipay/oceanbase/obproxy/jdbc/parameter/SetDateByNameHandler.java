/*
 * Binds a java.sql.Date to a named parameter of a callable statement, using objects[0] as the name
 * and objects[1] as the date.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetDateByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The cast is to java.sql.Date, so a plain java.util.Date in objects[1] throws
            // ClassCastException; a null passes the cast unchanged.
            callableStatement.setDate((String) objects[0], (Date) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
