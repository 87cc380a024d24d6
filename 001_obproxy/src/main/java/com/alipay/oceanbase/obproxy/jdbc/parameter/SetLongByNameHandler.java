/*
 * Binds a long to a named parameter of a callable statement, with the name in objects[0] and the
 * value in objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetLongByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[1] must be a Long; an Integer such as 5 throws ClassCastException rather
            // than widening, and null fails on unboxing.
            callableStatement.setLong((String) objects[0], (Long)objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
