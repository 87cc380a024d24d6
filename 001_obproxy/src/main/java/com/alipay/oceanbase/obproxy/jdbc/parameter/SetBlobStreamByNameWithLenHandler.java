/*
 * Supplies Blob content from an InputStream plus a long length to a named parameter, reading name,
 * stream and length from objects[0] to objects[2].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBlobStreamByNameWithLenHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[2] must be a Long; it is unboxed to long, so an Integer throws
            // ClassCastException and a null throws NullPointerException.
            callableStatement.setBlob((String) objects[0], (InputStream) objects[1], (Long) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
