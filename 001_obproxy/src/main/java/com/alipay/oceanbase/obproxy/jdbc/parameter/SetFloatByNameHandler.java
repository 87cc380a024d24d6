/*
 * Binds a float to a named parameter of a callable statement, using objects[0] as the name and
 * objects[1] as the value.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetFloatByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The exact cast requires a Float; a Double such as 1.5 throws ClassCastException, and
            // a null fails on unboxing.
            callableStatement.setFloat((String) objects[0], (Float)objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
