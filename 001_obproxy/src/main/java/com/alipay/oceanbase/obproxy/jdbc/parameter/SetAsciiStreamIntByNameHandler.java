/*
 * Binds an ASCII InputStream to a named parameter together with an int length, read as objects[0]
 * name, objects[1] stream and objects[2] length.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetAsciiStreamIntByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[2] must be an Integer; it is unboxed to int, so null throws
            // NullPointerException and a Long there throws ClassCastException.
            callableStatement.setAsciiStream((String) objects[0], (InputStream) objects[1], (Integer) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
