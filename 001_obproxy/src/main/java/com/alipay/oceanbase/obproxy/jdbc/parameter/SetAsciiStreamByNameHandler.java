/*
 * Binds an ASCII InputStream to a named parameter of a callable statement, using objects[0] as the
 * name and objects[1] as the stream, with no length given.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetAsciiStreamByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The stream object is handed to the driver as is; its consumption and closing are
            // left to the driver and the caller.
            callableStatement.setAsciiStream((String) objects[0], (InputStream) objects[1]);
        } else {
            // Rejects non-callable statements, since binding by name exists only on
            // CallableStatement.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
