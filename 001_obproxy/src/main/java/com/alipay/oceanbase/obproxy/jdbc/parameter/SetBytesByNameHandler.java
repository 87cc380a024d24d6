/*
 * Binds a byte array to a named parameter of a callable statement, using objects[0] as the
 * parameter name and objects[1] as the array.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBytesByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The array reference is passed to the driver as is; a null passes the cast unchanged.
            callableStatement.setBytes((String) objects[0], (byte[])objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
