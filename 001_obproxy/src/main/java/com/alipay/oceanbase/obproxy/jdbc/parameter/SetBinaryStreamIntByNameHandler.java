/*
 * Binds a binary InputStream to a named parameter with an int length: name in objects[0], stream
 * in objects[1], length in objects[2] as an Integer.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBinaryStreamIntByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The length is unboxed to int, so a null objects[2] throws NullPointerException and a
            // Long there throws ClassCastException.
            callableStatement.setBinaryStream((String) objects[0], (InputStream) objects[1], (Integer) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
