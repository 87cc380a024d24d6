/*
 * Binds an int to a named parameter of a callable statement, reading the name from objects[0] and
 * the value from objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetIntByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // Only an Integer is accepted; a Long or Short throws ClassCastException, and null
            // throws NullPointerException on unboxing.
            callableStatement.setInt((String) objects[0], (Integer)objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
