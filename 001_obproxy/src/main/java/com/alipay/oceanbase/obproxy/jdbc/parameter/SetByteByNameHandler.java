/*
 * Binds a single byte to a named parameter of a callable statement, taking the name from
 * objects[0] and the value from objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetByteByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[1] must be a Byte exactly; an Integer throws ClassCastException, and null
            // throws NullPointerException on unboxing.
            callableStatement.setByte((String) objects[0], (Byte) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
