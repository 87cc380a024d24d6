/*
 * Binds a Blob object to a named parameter of a callable statement, using objects[0] as the
 * parameter name and objects[1] as the Blob.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBlobByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The Blob reference is cast, not copied, so the same object reaches the driver; a
            // null passes the cast unchanged.
            callableStatement.setBlob((String) objects[0], (Blob) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
