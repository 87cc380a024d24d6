/*
 * Binds an ASCII InputStream to a named parameter with a long length, reading objects[0] as name,
 * objects[1] as stream and objects[2] as the length.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetAsciiStreamLongByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[2] must be a Long, not an Integer, because the cast is exact; a null length
            // fails on unboxing with NullPointerException.
            callableStatement.setAsciiStream((String) objects[0], (InputStream) objects[1], (Long) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
