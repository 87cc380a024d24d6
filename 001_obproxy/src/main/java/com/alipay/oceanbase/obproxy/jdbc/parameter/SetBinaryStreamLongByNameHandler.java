/*
 * Binds a binary InputStream to a named parameter with a long length, reading name, stream and
 * length from objects[0], objects[1] and objects[2].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBinaryStreamLongByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The length slot must hold a Long, since the cast is exact; an Integer there throws
            // ClassCastException and a null throws NullPointerException on unboxing.
            callableStatement.setBinaryStream((String) objects[0], (InputStream) objects[1], (Long) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
